/*
 * Shows the task responses passed in the intent as a serializable list, with a NoDataView placed
 * as a header when the list is null or empty. The toolbar's left button simply closes the screen.
 */
package com.zallevan.officehelper.activity.task;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.TaskRespInfoAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.TaskRespInfo;
import com.zallevan.officehelper.widget.NoDataView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.List;

public class TaskRespListActivity extends BaseActivityWithPattern {
    public static final String EXT_RESP_INFOS = "respInfos";

    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_resp_list);
        noDataView = new NoDataView(this);
        initToolBar();
        initList();
    }

    /**
     * 初始化列表
     */
    private void initList() {
        @SuppressWarnings("unchecked")
        List<TaskRespInfo> taskRespInfos = (List<TaskRespInfo>) getIntent().getSerializableExtra(EXT_RESP_INFOS);
        TaskRespInfoAdapter taskRespAdapter = new TaskRespInfoAdapter(this, taskRespInfos);
        ListView respListView = (ListView) findViewById(R.id.resp_lv);
        // The header is added before setAdapter, which older platform versions require; the
        // adapter still receives the list even when it is null.
        if (taskRespInfos == null || taskRespInfos.size() == 0) {
            respListView.addHeaderView(noDataView);
        }
        respListView.setAdapter(taskRespAdapter);
    }

    /**
     * 设置导航条
     */
    protected void initToolBar() {
        ToolBar toolbar = new ToolBar(this);
        toolbar.setToolbarCentreText(getString(R.string.task_resp_list_title));
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
