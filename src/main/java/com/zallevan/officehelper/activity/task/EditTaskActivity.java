/*
 * Reuses the creation form to edit an existing task passed in through EXT_EDIT_TASK. The parent
 * onCreate first builds a default form, which is then retitled and refilled with the passed task.
 * A cancel button sends the task id to the cancel endpoint, and a successful cancel returns an
 * intent whose action is ACTION_CANCEL_TASK. The saveTask override posts to the update endpoint
 * instead of the add endpoint and returns the edited task under EXT_EDIT_TASK, without showing a
 * progress dialog.
 */
package com.zallevan.officehelper.activity.task;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Task;
import com.zallevan.officehelper.protocol.result.OneTaskResult;
import com.zallevan.officehelper.protocol.send.CancelTask;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.Util;

/**
 * 修改任务
 */
public class EditTaskActivity extends CreateTaskActivity {

    /**
     * Key used both to receive the task to edit and to return the saved task.
     */
    public static final String EXT_EDIT_TASK = "editTask";
    /**
     * Action of the result intent after a successful cancel, letting the caller tell a cancel
     * apart from a save.
     */
    public static final String ACTION_CANCEL_TASK = "cancelTask";
    private ProgressDialog cancelProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent has already filled the form from a default task; the lines below override its
        // title and values.
        super.onCreate(savedInstanceState);
        initToolBar(getString(R.string.edit_task_title));

        // This task's id is what the cancel request sends and what the update keeps.
        mTask = (Task) getIntent().getSerializableExtra(EXT_EDIT_TASK);
        initValues(mTask);
        initCancel();
    }

    private void initCancel() {
        Button cancelButton = (Button) findViewById(R.id.task_cancel_button);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a cancel dialog is still showing, so only one cancel
                // request is in flight at a time.
                if (cancelProgress != null && cancelProgress.isShowing()) {
                    return;
                }
                CancelTask cancelTask = new CancelTask();
                cancelTask.settId(mTask.gettId());
                showCancelProgress();
                sendRequest(PrefName.getServerUrl() + "/helper/task/cancelTask", cancelTask, "GET", ProtocolType.CANCELTASK,
                        cancelTaskResult);
            }
        });
    }

    /**
     * Created with the activity; on success it returns RESULT_OK with ACTION_CANCEL_TASK and
     * finishes, and every path closes the cancel dialog.
     */
    private RequestResult cancelTaskResult = new RequestResult() {

        @Override
        public void onSuccess(Object o) {
            Intent intent = new Intent(ACTION_CANCEL_TASK);
            setResult(RESULT_OK, intent);
            finish();
            dismissCancelProgress();
        }

        @Override
        public void onFailure(CharSequence failure) {
            Util.sendToast(failure);
            dismissCancelProgress();

        }

        @Override
        public void OnErrorResult(CharSequence error) {
            Util.sendToast(R.string.cancel_task_failed);
            dismissCancelProgress();

        }
    };

    @Override
    protected void saveTask(final Task task) {
        final RequestResult addTaskResult = new RequestResult() {
            @Override
            public void onSuccess(Object o) {
                OneTaskResult result = (OneTaskResult) o;
                int taskId = result.getData().getResObj().gettId();
                task.settId(taskId);
                Intent data = new Intent();
                data.putExtra(EXT_EDIT_TASK, task);
                Util.sendToast(R.string.save_task_successful);
                setResult(RESULT_OK, data);
                finish();

            }

            @Override
            public void onFailure(CharSequence failure) {
                Util.sendToast(failure);
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                Util.sendToast(R.string.save_task_error);
                Util.print(error);
            }
        };

        sendRequest(PrefName.getServerUrl() + "/helper/task/updateTask", task, "POST",
                ProtocolType.ONETASK, addTaskResult);
    }

    private void showCancelProgress() {
        cancelProgress = new ProgressDialog(this);
        cancelProgress.setMessage(getString(R.string.cancel_task_progress));
        cancelProgress.show();
    }

    private void dismissCancelProgress() {
        cancelProgress.dismiss();
    }

}
