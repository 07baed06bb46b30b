/*
 * Shows one task's details: name, content, time and date range with repeat type, creator,
 * receivers, CC, reply count and status. The task either arrives whole as a serialized extra or is
 * fetched from the server by id, and both routes end in initViewsValue. Only the creator gets the
 * edit button and the contact menu, which can start a voice notice or multi-call, or send an SMS
 * or mail to the receivers. Edit results update the view and are passed back to the caller, while
 * a cancelled task closes the screen with RESULT_OK.
 */
package com.zallevan.officehelper.activity.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.AppManager;
import com.zallevan.officehelper.activity.smartphone.notice.NewVoiceNoticeActivity;
import com.zallevan.officehelper.activity.smartphone.phone.NewMultiCallActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Task;
import com.zallevan.officehelper.model.TaskRespInfo;
import com.zallevan.officehelper.protocol.result.OneTaskResult;
import com.zallevan.officehelper.protocol.send.GetTaskInfo;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.MailUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.List;

public class TaskDetailActivity extends BaseActivityWithPattern implements
        View.OnClickListener {

    /**
     * Extra keys: EXT_TASK_ID carries only an int id to fetch from the server, while EXT_TASK
     * carries a full serialized Task that is used when no id is given.
     */
    public static final String EXT_TASK = "task";
    public static final String EXT_TASK_ID = "taskId";

    public static final int REQUEST_CODE_EDIT_TASK = 10;

    private Task mTask;

    private ProgressDialog progress;

    /**
     * Receiver contacts looked up from the task's gettRcps string in initViewsValue; the contact
     * menu actions use them as the people to reach.
     */
    private List<Contacts> respContacts;

    /**
     * On success the server copy replaces mTask and the screen is drawn. Both failure paths show a
     * toast and close the activity, since there is no task to show.
     */
    private RequestResult getTaskInfoResult = new RequestResult() {

        @Override
        public void onSuccess(Object res) {
            OneTaskResult result = (OneTaskResult) res;
            mTask = result.getData().getResObj();
            initViewsValue();
            dismissProgress();
        }

        @Override
        public void onFailure(CharSequence results) {
            Util.sendToast(results);
            dismissProgress();
            finish();
        }

        @Override
        public void OnErrorResult(CharSequence results) {
            Util.sendToast(R.string.get_task_info_error);
            Util.print(results);
            dismissProgress();
            finish();
        }
    };

    /**
     * An id of -1 means no id was passed, so the task must come in as the EXT_TASK extra.
     * Otherwise a Task holding only the id is created and the real data is loaded asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_detail);
        initToolBar();
        int taskId = getIntent().getIntExtra(TaskDetailActivity.EXT_TASK_ID, -1);
        if (taskId == -1) {
            mTask = (Task) getIntent().getSerializableExtra(
                    TaskDetailActivity.EXT_TASK);
            initViewsValue();
        } else {
            mTask = new Task();
            mTask.settId(taskId);
            getDetailData();
        }
    }

    /**
     * Called once on load and again after each successful edit, so every field is rewritten from
     * the current mTask and the click listeners are attached again.
     */
    protected void initViewsValue() {
        ContactDataUpdate update = ContactDataUpdate.getInstance();
        respContacts = update.getContactsListByIds(mTask.gettRcps());

        ((TextView) findViewById(R.id.name_value_tv)).setText(mTask.gettN());
        ((TextView) findViewById(R.id.content_value_tv)).setText(mTask.gettCt());
        ((TextView) findViewById(R.id.time_value_tv)).setText(getTimeDuration());
        ((TextView) findViewById(R.id.date_value_tv)).setText(getDateDuration());
        ((TextView) findViewById(R.id.creater_value_tv)).setText(getUserName(mTask.gettC()));
        ((TextView) findViewById(R.id.receiver_value_tv)).setText(getUserName(mTask.gettRcps()));
        ((TextView) findViewById(R.id.cc_value_tv)).setText(getUserName(mTask.gettCcs()));

        initRespLayout();
        initSignLayout();

        // A status of -1 leaves the edit button hidden; showEditBt then also requires the user to
        // be the creator.
        if (mTask.gettStat() != -1) {
            showEditBt();
        }

        // The contact-action entry is shown and clickable only when the current user id equals the
        // creator id.
        String currentUser = PrefName.getCurrUserId();
        if (currentUser.equals(mTask.gettC())) {
            findViewById(R.id.smart_phone_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.smart_phone_tv).setOnClickListener(this);
        } else {
            findViewById(R.id.smart_phone_tv).setVisibility(View.GONE);
        }
        initCheckinTitle((TextView) findViewById(R.id.checkin_tv));
    }

    /**
     * Subclasses can override this to give the check-in row a different title.
     */
    protected void initCheckinTitle(TextView checkinTitleTv) {
        checkinTitleTv.setText(R.string.view_task_status);
    }

    private void initSignLayout() {
        ((RelativeLayout) findViewById(R.id.checkin_rl)).setOnClickListener(this);
        ((TextView) findViewById(R.id.checkin_value_tv)).setText(mTask.getStatusStr());
    }

    /**
     * The reply count label is set only when respInfos is non-null; for example, three replies
     * format receipt_in_count with 3.
     */
    protected void initRespLayout() {
        RelativeLayout respRl = (RelativeLayout) findViewById(R.id.resp_rl);
        respRl.setOnClickListener(this);
        List<TaskRespInfo> respInfos = mTask.getRespInfos();
        if (respInfos != null) {
            String recTimes = String.format(
                    getString(R.string.receipt_in_count), respInfos.size());
            ((TextView) findViewById(R.id.resp_value_tv)).setText(recTimes);
        }
    }

    private CharSequence getUserName(String ids) {
        ContactDataUpdate update = ContactDataUpdate.getInstance();
        return update.getNamesByIds(ids);
    }

    /**
     * The repeat label is picked by using gettRpt as an index into task_repeat_types, so 0 picks
     * the first entry. The result reads "start date_to end repeat".
     */
    private CharSequence getDateDuration() {
        String start = TimeUtil.getDateStr(mTask.gettSd());
        String end = TimeUtil.getDateStr(mTask.gettEd());
        String[] repTypes = getResources().getStringArray(R.array.task_repeat_types);
        return start + " " + getString(R.string.date_to) + " " + end + " "
                + repTypes[mTask.gettRpt()];
    }

    private CharSequence getTimeDuration() {
        String start = TimeUtil.getTimeStrByLong(mTask.gettSt());
        String end = TimeUtil.getTimeStrByLong(mTask.gettEt());

        return start + " - " + end;
    }

    /**
     * Posts the task id to the server's getTask path with ProtocolType.ONETASK; the reply is
     * handled by getTaskInfoResult, which also closes the progress dialog.
     */
    protected void getDetailData() {
        showProgress();
        GetTaskInfo info = new GetTaskInfo();
        info.settId(mTask.gettId());
        String url = PrefName.getServerUrl() + "/helper/task/getTask";
        sendRequest(url, info, "POST", ProtocolType.ONETASK,
                getTaskInfoResult);
    }

    /**
     * The toolbar buttons are reached through static ToolBar fields, so they point at whatever
     * ToolBar was built last.
     */
    protected void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.task_detial_title));
        ToolBar.left_btn.setOnClickListener(this);
    }

    /**
     * The button is shown only to the creator and only while the task's start time, compared with
     * System.currentTimeMillis() in epoch milliseconds, is still in the future.
     */
    protected void showEditBt() {
        String currentUser = PrefName.getCurrUserId();
        if (!currentUser.equals(mTask.gettC())) {
            return;
        }
        if (mTask != null && mTask.gettSt() > System.currentTimeMillis()) {
            ToolBar.right_text_btn.setText(R.string.edit_caption);
            ToolBar.right_text_btn.setVisibility(View.VISIBLE);
            ToolBar.right_text_btn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.toolbar_left_back_btn:
            finish();
            break;
        case R.id.smart_phone_tv:
            popupContactDialog();
            break;
        case R.id.resp_rl:
            Intent respIntent = new Intent(TaskDetailActivity.this,
                    TaskRespListActivity.class);
            respIntent.putExtra("respInfos",
                    (Serializable) mTask.getRespInfos());
            startActivity(respIntent);
            break;
        // needShowAudit is true only for the task's creator.
        case R.id.checkin_rl:
            Intent checkinIntent = new Intent(TaskDetailActivity.this,
                    TaskSinginListActivity.class);
            checkinIntent.putExtra("taskId",
                    mTask.gettId());
            boolean showAudit = PrefName.getCurrUserId()
                    .equals(mTask.gettC());
            checkinIntent.putExtra("needShowAudit", showAudit);
            startActivity(checkinIntent);
            break;
        // The edit screen reports back through REQUEST_CODE_EDIT_TASK, which is handled in
        // onActivityResult.
        case R.id.toolbar_right_button:
            Intent intent = new Intent(this, EditTaskActivity.class);
            intent.putExtra("editTask", mTask);
            startActivityForResult(intent, REQUEST_CODE_EDIT_TASK);
            break;
        }
    }

    /**
     * Lists the entries of caas_alert_types; each choice uses the receiver contacts and content
     * made from the task name.
     */
    protected void popupContactDialog() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                String content = getString(R.string.voice_notice_task_content_pre)
                        + mTask.gettN();
                // item order follows R.array.caas_alert_types
                switch (which) {
                // The voice notice (0) and multi-call (1) choices need Caas to be active; when it
                // is not, they show a toast and return without starting anything.
                case 0:
                    if (!AppManager.isCaasActive()) {
                        Util.sendToast(R.string.function_not_active);
                        return;
                    }
                    intent.setClass(TaskDetailActivity.this,
                            NewVoiceNoticeActivity.class);
                    intent.putExtra("callerContacts",
                            (Serializable) respContacts);
                    intent.putExtra("content", content);
                    intent.putExtra("callStartType", 1);
                    startActivity(intent);
                    break;
                case 1:
                    if (!AppManager.isCaasActive()) {
                        Util.sendToast(R.string.function_not_active);
                        return;
                    }
                    intent.setClass(TaskDetailActivity.this,
                            NewMultiCallActivity.class);
                    intent.putExtra("callerContacts",
                            (Serializable) respContacts);
                    intent.putExtra("callStartType", 1);
                    startActivity(intent);
                    break;
                case 2:
                    PhoneUtil.sendSms(TaskDetailActivity.this,
                            getMemberMobiles(respContacts), content);
                    break;
                case 3:
                    MailUtil.sendMailTo(TaskDetailActivity.this,
                            getMemberMails(respContacts), content);
                    break;
                }
            }

            // Returns one email per contact, in list order, or null when there are no contacts.
            private String[] getMemberMails(List<Contacts> mContacts) {
                String[] mailAddress;
                if (mContacts == null) {
                    mailAddress = null;
                } else {
                    mailAddress = new String[mContacts.size()];
                    for (int i = 0; i < mailAddress.length; i++) {
                        mailAddress[i] = mContacts.get(i).getEmail();
                    }
                }
                return mailAddress;
            }

            // Puts PhoneUtil.splite before each mobile number, then substring(1) drops the first
            // character to remove the leading separator. With two contacts the buffer holds
            // separator, m1, separator, m2. If the list is empty the buffer is empty and null is
            // returned.
            private String getMemberMobiles(List<Contacts> contacts) {
                String mobiles = null;
                if (contacts == null) {
                    mobiles = null;
                } else {
                    StringBuffer buffer = new StringBuffer();
                    for (Contacts m : contacts) {
                        buffer.append(PhoneUtil.splite).append(
                                m.getMobileNumber());
                    }
                    if (buffer.length() > 1) {
                        mobiles = buffer.substring(1);
                    }
                }

                return mobiles;
            }
        };

        new AlertDialog.Builder(this)
                .setItems(getResources().getStringArray(R.array.caas_alert_types),
                        onClickListener).show();
    }

    /**
     * A "cancelTask" action means the task was cancelled, so this screen closes with RESULT_OK.
     * Otherwise the edited task replaces mTask, is drawn again, and the same data is passed back
     * to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case REQUEST_CODE_EDIT_TASK:
            if ("cancelTask".equals(data.getAction())) {
                setResult(RESULT_OK);
                finish();
                break;
            }
            mTask = (Task) data.getSerializableExtra("editTask");
            initViewsValue();
            setResult(RESULT_OK, data);
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gives subclasses the task currently on screen, which may be the id-only placeholder until
     * loading finishes.
     */
    protected Task getCurrTask() {
        return mTask;
    }

    /**
     * A new dialog is made on each call, and dismissProgress closes the most recent one.
     */
    private void showProgress() {
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.load_sign_info_progress));
        progress.show();
    }

    private void dismissProgress() {
        progress.dismiss();
    }
}
