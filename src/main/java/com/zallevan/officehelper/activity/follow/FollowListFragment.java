/*
 * Shows one list of contacts, either those the user follows or those following the user, depending
 * on an integer argument set by the hosting FollowActivity. The contacts live in a list owned by
 * this fragment and shared with the adapter, and the list is changed in place. The fragment asks
 * the activity to reload when its view is built and on pull-to-refresh. The activity then calls
 * updateList with user ids, which are resolved to contacts through ContactDataUpdate. Tapping a
 * row opens the contact's details. A long press on the my-follow list hands off to the activity's
 * unfollow dialog, and removeByUnfollow later drops that row. The fragment casts getActivity to
 * FollowActivity, so it must be hosted there.
 */
package com.zallevan.officehelper.activity.follow;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.adapter.FollowAdapter;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.widget.ListEmptyView;

import java.util.ArrayList;
import java.util.List;

/*
* 关注列表 fragment
* */
public class FollowListFragment extends Fragment {


    private View rootView;
    private FollowAdapter adapter;
    private PullToRefreshListView listView;

    /**
     * The same instance is handed to the adapter, so updates go through clear/addAll/remove
     * followed by notifyDataSetChanged instead of replacing the reference.
     */
    private List<Contacts> follows = new ArrayList<Contacts>();
    private Integer followType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance and its follows list survive configuration changes; only the view is
        // rebuilt, and onCreateView then requests a refresh again.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_follow_list, container, false);
        // Read on each view creation; it is compared with MY_FOLLOW to decide whether long press
        // is handled.
        followType = getArguments().getInt(FollowActivity.ARG_INT_FOLLOW_TYPE);
        initList();

		/*刷新数据*/
        ((FollowActivity) getActivity()).refreshData();
        return rootView;
    }

    /*初始化列表*/
    private void initList() {
        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.follow_lv);
        adapter = new FollowAdapter(getActivity(), follows);
        listView.setAdapter(adapter);
        listView.setEmptyView(new ListEmptyView(getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The pull-to-refresh list counts its header views in the position; with one
                // header, a click at position 1 maps to follows index 0.
                position -= listView.getRefreshableView()
                        .getHeaderViewsCount();
                // 打开联系人详情界面
                ContactDetialActivity.start(getActivity(),
                        follows.get(position).getId());
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                ((FollowActivity) getActivity()).refreshData();
            }
        });
        listView.getRefreshableView().setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {
                        // Returning false on the follow-me list leaves the long press unconsumed,
                        // and that list shows no dialog.
                        boolean result = false;
                        if (followType == FollowActivity.MY_FOLLOW) {
                            ((FollowActivity) getActivity()).popupUnfollowDialog(
                                    follows, position
                                            - listView.getRefreshableView()
                                            .getHeaderViewsCount());
                            result = true;
                        }
                        return result;
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * update list
     *
     * @param list list contains users' ids
     */
    protected void updateList(List<String> list) {
        // The refresh indicator is stopped first, so it also ends when the activity passes null
        // after a failed request.
        listView.onRefreshComplete();
        if (list != null) {
            List<Contacts> contacts = ContactDataUpdate
                    .getInstance().getContactsListByIds(list);
            // Rows are replaced only when the lookup returns a list; an empty result clears the
            // rows, while null leaves the old rows in place.
            if (contacts != null) {
                follows.clear();
                follows.addAll(contacts);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * remove unfollow user
     *
     * @param position position
     */
    public void removeByUnfollow(int position) {
        // The position is an index into follows with headers already removed, as passed on by the
        // activity's unfollow flow.
        follows.remove(position);
        adapter.notifyDataSetChanged();
    }

}
