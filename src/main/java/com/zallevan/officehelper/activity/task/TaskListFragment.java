/*
 * Shows a pull-to-refresh list of tasks of one type and opens a task's detail screen when it is
 * tapped. onCreateView reads the type from the arguments, initList binds the adapter to the shared
 * taskList, and getData posts a request using the host TaskActivity's filter. The RequestResult
 * callback refills taskList in place through updateList, or just stops the refresh indicator on
 * failure. Pulling the list calls getData again, so the same callback handles every reload.
 */
package com.zallevan.officehelper.activity.task;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.sign.SignTaskDetailActivity;
import com.zallevan.officehelper.adapter.TaskListAdapter;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Task;
import com.zallevan.officehelper.protocol.result.GetTaskListResult;
import com.zallevan.officehelper.protocol.send.GetTaskList;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ListEmptyView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TaskListFragment extends Fragment {
    public static final String EXT_ARG_TYPE = "typeArgument";

    private TaskListAdapter taskListAdapter;

    private PullToRefreshListView taskListView;

    protected List<Task> taskList;

    private View rootView;

    private int taskType = GetTaskList.MINE_TASK;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps fields across configuration changes, but onCreateView still
        // runs again, rebuilding taskList and fetching again.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_refresh_list, container,
                false);
        // getArguments() is dereferenced directly, so arguments must be set before the fragment is
        // shown; the type picks the adapter mode, the click target and the request's sType.
        taskType = getArguments().getInt("arg.int.task.type");
        // initList must run before getData, which uses taskListView to show the refresh indicator.
        initList();
        getData();
        return rootView;
    }

    protected void initList() {
        // The adapter keeps this same list instance, so later updates mutate it rather than
        // reassigning the field.
        taskList = new ArrayList<Task>();
        taskListView = (PullToRefreshListView) rootView
                .findViewById(R.id.refresh_lv);
        taskListAdapter = new TaskListAdapter(getActivity(), taskList, taskType);
        taskListView.setAdapter(taskListAdapter);
        taskListView.setEmptyView(new ListEmptyView(getActivity()));
        taskListView.setOnRefreshListener(onPullRefreshListener);
        taskListView.setOnItemClickListener(onTaskClick);
        taskListView.getRefreshableView().setOnItemLongClickListener(onTaskLongClick);
    }

    /**
     * Only MINE_TASK and TO_ME_TASK open a screen; any other type ignores the tap. The request
     * goes through the host activity, so result code 10 arrives in the activity's
     * onActivityResult.
     */
    protected void taskClick(int position) {
        if(taskType == GetTaskList.MINE_TASK) {
            Intent intent = new Intent(getActivity(),
                    TaskDetailActivity.class);
            intent.putExtra("taskId", taskList.get(position).gettId());
            getActivity().startActivityForResult(intent, 10);
        }else if(taskType == GetTaskList.TO_ME_TASK){
            Intent intent = new Intent(getActivity(),
                    SignTaskDetailActivity.class);
            intent.putExtra("taskId",
                    taskList.get(position).gettId());
            getActivity().startActivityForResult(intent, 10);
        }
    }

    /**
     * Hook for subclasses; returning false here leaves the long press unhandled.
     */
    protected boolean taskLongClick(int position){
        return false;
    }

    /**
     * Clearing and refilling keeps the list reference the adapter holds, then the refresh
     * indicator is stopped.
     */
    protected void updateList(List<Task> tasks) {
        taskList.clear();
        taskList.addAll(tasks);
        taskListAdapter.notifyDataSetChanged();
        taskListView.onRefreshComplete();
    }

    protected Task getTaskByIndex(int index) {
        return taskList.get(index);
    }

    public void filterList() {
    };

    /**
     * getActivity() is cast to TaskActivity, so this fragment only works inside that host; the
     * response comes back through getTaskListResult.
     */
    public void getData() {
        taskListView.setRefreshing();
        GetTaskList gt = new GetTaskList();
        gt.setStat(((TaskActivity) getActivity()).getFilterType());
        gt.setsType(taskType);
        HttpProtocolService.sendProtocol(
                PrefName.getServerUrl() + "/helper/task/getTasks", gt,
                "POST", ProtocolType.GETTASKLIST, getTaskListResult);
    }

    private PullToRefreshBase.OnRefreshListener<ListView> onPullRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            getData();
        }
    };

    private RequestResult getTaskListResult = new RequestResult() {

        @Override
        public void onSuccess(Object result) {
            GetTaskListResult tlResult = (GetTaskListResult) result;
            List<Task> tasks = tlResult.getData().getResObjs();
            updateList(tasks);
        }

        @Override
        public void onFailure(CharSequence error) {
            Util.sendToast(error);
            taskListView.onRefreshComplete();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            Util.print(error);
            taskListView.onRefreshComplete();
        }
    };

    private AdapterView.OnItemClickListener onTaskClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Positions from the pull-to-refresh list count its header views, so they are shifted:
            // with one header, position 3 becomes task index 2. The bounds check drops taps on
            // headers or footers.
            position -= taskListView.getRefreshableView().getHeaderViewsCount();
            if (position >= 0 && position < taskList.size()) {
                taskClick(position);
            }
        }
    };

    private AdapterView.OnItemLongClickListener onTaskLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, final View view, int position,
                                       long id) {
            // The position is checked as given, without the header shift used for taps.
            if (position >= 0 && position < taskList.size()) {
                taskLongClick(position);
            }
            // Always returns false, whatever taskLongClick returns, so the long press is never
            // reported as consumed.
            return false;
        }
    };
}
