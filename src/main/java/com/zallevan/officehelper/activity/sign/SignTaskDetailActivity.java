/*
 * Detail screen for sign tasks. It reuses TaskDetailActivity's layout and data loading but
 * replaces the toolbar, the check-in title, the edit button and the receipt row. The receipt row
 * opens SignRespActivity only when the task requires a receipt and the current user is not yet in
 * its response list. The right toolbar button opens SignCreateActivity, and the check-in row opens
 * TaskSinginListActivity. When either activity started for a result returns RESULT_OK, the details
 * are reloaded and RESULT_OK is passed back to this screen's caller.
 */
package com.zallevan.officehelper.activity.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.task.TaskDetailActivity;
import com.zallevan.officehelper.activity.task.TaskSinginListActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Task;
import com.zallevan.officehelper.model.TaskRespInfo;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.List;

public class SignTaskDetailActivity extends TaskDetailActivity implements View.OnClickListener {

    /**
     * Request code for SignCreateActivity; onActivityResult handles it the same way as the receipt
     * code below.
     */
    public static final int REQUEST_CODE_SIGN_TASK = 30;

    public static final int REQUEST_CODE_RECP_TASK = 40;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initCheckinTitle(TextView checkinTitleTv) {
        checkinTitleTv.setText(R.string.update_task_status);
    }

    @Override
    protected void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(this.getString(R.string.task_detial_title));
        ToolBar.left_btn.setOnClickListener(this);
    }

    @Override
    protected void showEditBt() {
        // The right toolbar button is relabelled here, and clicking it is routed to the
        // toolbar_right_button case in onClick.
        ToolBar.right_text_btn.setText(R.string.sign_create_title);
        ToolBar.right_text_btn.setVisibility(View.VISIBLE);
        ToolBar.right_text_btn.setOnClickListener(this);
    }

    @Override
    protected void initRespLayout() {
        Task currTask = getCurrTask();
        // A value of 1 means a receipt is required. Any other value shows "not needed" text and
        // adds no click listener to the row here.
        if (currTask.gettIsRcp() == 1) {
            // 是否已经回执
            if (hasReceipte(currTask.getRespInfos())) {
                ((TextView) findViewById(R.id.resp_value_tv)).setCompoundDrawables(null, null, null,
                        null);
                ((TextView) findViewById(R.id.resp_value_tv)).setText(R.string.task_had_send_resp);
                // Removing the listener stops a second receipt form from opening once this user
                // has answered.
                findViewById(R.id.resp_rl).setOnClickListener(null);
            } else {
                findViewById(R.id.resp_rl).setOnClickListener(this);
            }
        } else {
            ((TextView) findViewById(R.id.resp_value_tv)).setCompoundDrawables(null, null, null,
                    null);
            ((TextView) findViewById(R.id.resp_value_tv)).setText(R.string.task_not_need_resp);
        }
    }

    /**
     * 是不是已经发送过回执
     */
    private boolean hasReceipte(List<TaskRespInfo> respInfos) {
        // A null list counts as no receipt. For example, current user "u1" with response user ids
        // ["u2","u1"] returns true at the second entry.
        if (respInfos != null) {
            String currUserId = PrefName.getCurrUserId();
            for (TaskRespInfo taskRespInfo : respInfos) {
                if (currUserId.equals(taskRespInfo.getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // A fresh Intent is built on every click; the back-button case never uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.toolbar_left_back_btn:
                finish();
                break;
            case R.id.resp_rl:
                intent.setClass(this, SignRespActivity.class);
                intent.putExtra(SignRespActivity.EXT_TASK_ID, getCurrTask().gettId());
                startActivityForResult(intent, REQUEST_CODE_RECP_TASK);
                break;
            case R.id.checkin_rl:
                intent.setClass(this, TaskSinginListActivity.class);
                intent.putExtra("taskId", getCurrTask().gettId());
                startActivity(intent);
                break;
            case R.id.toolbar_right_button:
                intent.setClass(this, SignCreateActivity.class);
                // SignCreateActivity receives the task id under SignRespActivity's key, "taskId".
                intent.putExtra(SignRespActivity.EXT_TASK_ID, getCurrTask().gettId());
                startActivityForResult(intent, REQUEST_CODE_SIGN_TASK);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reaches this branch, and super.onActivityResult is also called only
        // inside it, so cancelled results are ignored entirely.
        if (resultCode == RESULT_OK) {
            // 判断请求码，与发出的请求码一致是才进行处理以防响应错误
            switch (requestCode) {
                case REQUEST_CODE_SIGN_TASK:
                case REQUEST_CODE_RECP_TASK:
                    getDetailData();
                    // Passes the change on to the screen that opened this one, so it can refresh
                    // as well.
                    setResult(RESULT_OK);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
