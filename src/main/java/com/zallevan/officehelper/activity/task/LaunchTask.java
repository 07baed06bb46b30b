/*
 * Loads one task from the server by id while showing a progress dialog, then opens a detail screen
 * chosen by the current user's role on that task. A creator gets TaskDetailActivity, a receiver
 * gets SignTaskDetailActivity and anyone else gets the read-only TaskDetailROActivity. The given
 * context is used for the dialog, the strings and starting the chosen screen.
 */
package com.zallevan.officehelper.activity.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.sign.SignTaskDetailActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Task;
import com.zallevan.officehelper.protocol.result.OneTaskResult;
import com.zallevan.officehelper.protocol.send.GetTaskInfo;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;

import java.util.Arrays;

/**
 * 启动任务页面
 */
public class LaunchTask {

    private Context mContext;
    private ProgressDialog progress;

    /**
     * The context is used for the progress dialog, string lookups and startActivity.
     */
    public LaunchTask(Context context) {
        this.mContext = context;
    }

    /**
     * Shows progress, then posts a GetTaskInfo holding the id to the getTask endpoint. Every
     * callback path dismisses the dialog.
     */
    public void openTask(int taskId) {
        showProgress();
        RequestResult getTaskInfoResult = new RequestResult() {

            @Override
            public void onSuccess(Object o) {
                OneTaskResult result = (OneTaskResult) o;
                // A response without data or a result object throws NullPointerException here,
                // which is turned into the error toast.
                try {
                    jumpActivity(result.getData().getResObj());
                    dismissProgress();
                }
                catch (NullPointerException e) {
                    Util.sendToast(R.string.get_task_info_error);
                    dismissProgress();
                }
            }

            @Override
            public void onFailure(CharSequence failure) {
                Util.sendToast(failure);
                dismissProgress();
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                Util.sendToast(R.string.get_task_info_error);
                Util.print(error);
                dismissProgress();
            }
        };

        GetTaskInfo getTaskInfo = new GetTaskInfo();
        getTaskInfo.settId(taskId);

        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/task/getTask",
                getTaskInfo, "POST", ProtocolType.ONETASK, getTaskInfoResult);
    }

    // 跳转到任务详情页面
    @SuppressWarnings("deprecation")
    protected void jumpActivity(Task task) {

        // A null task opens nothing.
        if (task != null) {
            String creater = task.gettC();
            String receiver = task.gettRcps();

            // The detail screens receive the task under the extra key "task".
            Intent intent = new Intent();
            intent.putExtra("task", task);

            // The creator check comes first, so a user who is both creator and receiver gets
            // TaskDetailActivity. Matching takes whole ids from the ';' or ',' separated lists.
            if (creater != null && Arrays.asList(creater.split("[;,]")).contains(PrefName.getCurrUserId())) {
                intent.setClass(mContext, TaskDetailActivity.class);
            }
            else if (receiver != null && Arrays.asList(receiver.split("[;,]")).contains(PrefName.getCurrUserId())) {
                intent.setClass(mContext, SignTaskDetailActivity.class);
            }
            else {
                // A user who is neither creator nor receiver gets the read-only detail screen.
                intent.setClass(mContext, TaskDetailROActivity.class);
            }

            mContext.startActivity(intent);
        }
    }

    /**
     * A new dialog is created per request; dismissProgress closes the latest one.
     */
    private void showProgress() {
        progress = new ProgressDialog(mContext);
        progress.setMessage(mContext.getString(R.string.load_sign_info_progress));
        progress.show();
    }

    private void dismissProgress() {
        progress.dismiss();
    }
}
