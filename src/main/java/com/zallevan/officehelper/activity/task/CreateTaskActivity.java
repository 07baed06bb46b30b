/*
 * Builds the task creation screen. It fills the form from a default Task that starts now, ends one
 * hour later and does not repeat. The user picks receivers, CC contacts and a repeat mode through
 * other activities, and start and end times through a picker dialog. On send it checks the form,
 * copies it into mTask and posts it to the server. Start and end times are kept as Long
 * millisecond tags on their TextViews and are cast back on every read, so initValues must run
 * before any click handler. A subclass reuses the form by overriding saveTask and calling
 * initValues with another task.
 */
package com.zallevan.officehelper.activity.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Task;
import com.zallevan.officehelper.protocol.result.OneTaskResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.DateTimePickerDialog;
import com.zallevan.officehelper.widget.MessageViewGroup;
import com.zallevan.officehelper.widget.SlideSwitch;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 创建任务
 */
public class CreateTaskActivity extends BaseActivityWithPattern implements OnClickListener {
    /**
     * Request codes passed to startActivityForResult in onClick and matched again in
     * onActivityResult to tell which screen returned.
     */
    public static final int REQUEST_CODE_SELECT_REPEAT = 10;
    public static final int REQUEST_CODE_ADD_RECEVER = 20;
    public static final int REQUEST_CODE_ADD_CC = 30;

    /**
     * Extra key under which saveTask's result intent carries the saved task, with the id the
     * server assigned.
     */
    public static final String EXT_ADDED_TASK = "addedTask";

    /**
     * Task the form is built from and written back into: initValues reads it, atempSaveTask fills
     * it and saveTask sends it. It is protected so a subclass can replace it with the task it is
     * editing.
     */
    protected Task mTask;

    private int repeatType = Task.NO_REPEAT; // 0 单次任务 1 每周 2每月
    /**
     * Week-day string returned by TaskRepeatActivity. It is passed back when that screen reopens
     * and is copied into the task only for weekly repeat.
     */
    private String weekRepDays = "";

    private EditText nameEditText;

    private TextView startTimeView;
    private TextView endTimeView;
    private TextView repeatView;
    /**
     * Labels loaded from R.array.task_repeat_types in initValues and indexed directly by
     * repeatType.
     */
    private String[] repeatTypes;

    private LayoutInflater mInflater;

    private MessageViewGroup recViewGroup;
    private MessageViewGroup ccViewGroup;
    /**
     * Selected contacts, which may include the current user. The chip click handlers keep a
     * reference to these lists, so the update methods refill them in place rather than replacing
     * them.
     */
    private List<Contacts> recContactsList = new ArrayList<Contacts>();
    private List<Contacts> ccContactsList = new ArrayList<Contacts>();
    private RelativeLayout recGroupContainer;
    private RelativeLayout ccGroupContainer;

    private EditText contentEditText;

    private SlideSwitch respSwitch;
    /**
     * All selected ids joined with ';' by updateIds, current user included.
     */
    private String recIds;
    private String ccIds;

    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_task);

        // Used by addContactToGroup to inflate one name chip per contact.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initToolBar(getString(R.string.create_task_title_text));
        initViews();
        // Views must exist before initValues writes into them, and initValues is what stores the
        // time tags the click handlers later cast.
        mTask = getDefaultTask();
        initValues(mTask);

    }

    @SuppressWarnings("deprecation")
    protected void initToolBar(String title) {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(title);
        // The back and send buttons both route to onClick, which tells them apart by the toolbar
        // view ids.
        ToolBar.left_btn.setOnClickListener(this);
        ToolBar.right_text_btn.setText(R.string.send);
        ToolBar.right_text_btn.setVisibility(View.VISIBLE);
        ToolBar.right_text_btn.setOnClickListener(this);
    }

    private void initViews() {
        nameEditText = (EditText) findViewById(R.id.name_et);
        contentEditText = (EditText) findViewById(R.id.content_et);

        // The groups are created in code and added to the layout containers; each one holds the
        // name chips for one contact list.
        recViewGroup = new MessageViewGroup(this);
        ccViewGroup = new MessageViewGroup(this);

        recGroupContainer = (RelativeLayout) findViewById(R.id.reciever_group_container);
        ccGroupContainer = (RelativeLayout) findViewById(R.id.cc_group_container);

        recGroupContainer.addView(recViewGroup);
        ccGroupContainer.addView(ccViewGroup);

        findViewById(R.id.add_receiver_iv).setOnClickListener(this);
        findViewById(R.id.add_cc_iv).setOnClickListener(this);
        findViewById(R.id.repet_ly).setOnClickListener(this);

        startTimeView = (TextView) findViewById(R.id.start_value_tv);
        endTimeView = (TextView) findViewById(R.id.end_value_tv);
        repeatView = (TextView) findViewById(R.id.repet_value_tv);

        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        respSwitch = (SlideSwitch) findViewById(R.id.resp_sw);

    }

    /**
     * Resolves the task's receiver and CC id strings through ContactDataUpdate, rebuilds both chip
     * groups, fills the text fields and stores the times as Long tags. A null task leaves the form
     * as it is.
     */
    protected void initValues(Task task) {

        if (task == null) {
            return;
        }

        List<Contacts> defaultRecs = ContactDataUpdate.getInstance().getContactsListByIds(task.gettRcps());
        List<Contacts> defaultCcs = ContactDataUpdate.getInstance().getContactsListByIds(task.gettCcs());

        updateReceivers(defaultRecs);

        updateCcs(defaultCcs);

        nameEditText.setText(task.gettN());
        contentEditText.setText(task.gettCt());

        String startTime = TimeUtil.getDateWeekTime(task.gettSt());
        String endTime = TimeUtil.getDateWeekTime(task.gettEt());

        startTimeView.setText(startTime);
        startTimeView.setTag(Long.valueOf(task.gettSt()));

        endTimeView.setText(endTime);
        endTimeView.setTag(Long.valueOf(task.gettEt()));

        repeatType = task.gettRpt();
        repeatTypes = getResources().getStringArray(R.array.task_repeat_types);
        // repeatType is used directly as the array index, so it must fall inside the label array;
        // for example, 2 shows the third label.
        repeatView.setText(repeatTypes[repeatType]);

        // Any nonzero value turns the switch on.
        respSwitch.setStatus(task.gettIsRcp() != 0);
    }

    /**
     * Checks name, content and receivers in that order; the first blank one shows a toast and
     * stops the send. CCs are optional. Receivers also count as blank when only the current user
     * was picked, because getNames drops that id.
     */
    private void atempSaveTask() {
        String name = nameEditText.getText().toString();
        if (StringUtil.isBlank(name)) {
            Util.sendToast(R.string.task_name_null_error);
            return;
        }

        String content = contentEditText.getText().toString();
        if (StringUtil.isBlank(content)) {
            Util.sendToast(R.string.task_content_null_error);
            return;
        }

        String receivers = getNames(recContactsList);
        if (StringUtil.isBlank(receivers)) {
            Util.sendToast(R.string.task_receiver_null_error);
            return;
        }

        String ccs = getNames(ccContactsList);

        // The tags hold whatever initValues or the time picker stored last.
        long startTime = (Long) startTimeView.getTag();
        long endTime = (Long) endTimeView.getTag();

        // The switch state is sent to the server as 1 for on and 0 for off.
        int respStatus = respSwitch.getStatus() ? 1 : 0;

        mTask.settN(name);
        mTask.settCt(content);

        // 重复设置
        mTask.settRpt(repeatType);
        // Week days are written only for weekly repeat and the month day only for monthly repeat.
        // The other repeat field keeps whatever value the task already had.
        if (repeatType == Task.WEEK_REPEAT) {
            mTask.settWs(weekRepDays);
        }
        if (repeatType == Task.MOUNTH_REPEAT) {
            // The month day is taken from the start time, not from the repeat screen.
            mTask.settDs(getMonthRepDay());
        }

        // The Sd/Ed pair and the St/Et pair both receive the same picked times.
        mTask.settSd(startTime);
        mTask.settEd(endTime);
        mTask.settSt(startTime);
        mTask.settEt(endTime);
        mTask.settRcpt(0);
        mTask.settRcps(receivers);
        mTask.settCc(ccs);
        mTask.settIsR(respStatus);
        saveTask(mTask);
    }

    /**
     * Shows the progress dialog, then posts the task. On success it stores the server id on the
     * task, returns the task to the caller under EXT_ADDED_TASK and finishes. Failure and error
     * show a toast and keep the screen open. Every path dismisses the dialog.
     */
    protected void saveTask(final Task addTask) {
        final RequestResult addTaskResult = new RequestResult() {
            @Override
            public void onSuccess(Object o) {
                OneTaskResult result = (OneTaskResult) o;
                // The response must carry data and a result object; their task id becomes the id
                // of the local task.
                int taskId = result.getData().getResObj().gettId();
                addTask.settId(taskId);

                Intent data = new Intent();
                data.putExtra(EXT_ADDED_TASK, addTask);
                Util.sendToast(R.string.save_task_successful);
                setResult(RESULT_OK, data);
                finish();

                dismissProgress();
            }

            @Override
            public void onFailure(CharSequence failure) {
                Util.sendToast(failure);
                dismissProgress();
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                Util.sendToast(R.string.save_task_error);
                Util.print(error);
                dismissProgress();
            }
        };

        showProgress();
        sendRequest(PrefName.getServerUrl() + "/helper/task/addTask", addTask, "POST",
                ProtocolType.ONETASK, addTaskResult);
    }

    /**
     * Day of month of the chosen start time as a string; a start on the 17th gives "17".
     */
    private String getMonthRepDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((Long)startTimeView.getTag());
        return "" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Joins selected ids with ';' and skips the current user. For example, ids 5 and 7 with
     * current user 5 build "7;", and the trailing ';' is cut to give "7". A list holding only the
     * current user, or a null list, gives "".
     */
    private String getNames(List<Contacts> contactsList) {
        if (contactsList == null) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (Contacts contacts : contactsList) {
            if (!PrefName.getCurrUserId().equals(contacts.getId())) {
                sb.append(contacts.getId()).append(";");
            }
        }

        // 如果只有自己会返回"";
        return sb.length() < 2 ? sb.toString() : sb.substring(0, sb.length() - 1);
    }

    @Override
    public void onClick(View v) {
        // One intent is shared by every case; only the cases that launch a screen set its class.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.add_receiver_iv:
                intent.setClass(this, ContactSelectTabActivity.class);
                intent.putExtra("selectContactsList", (Serializable) recContactsList);
                startActivityForResult(intent, REQUEST_CODE_ADD_RECEVER);
                break;

            case R.id.add_cc_iv:
                intent.setClass(this, ContactSelectTabActivity.class);
                intent.putExtra("selectContactsList", (Serializable) ccContactsList);
                startActivityForResult(intent, REQUEST_CODE_ADD_CC);
                break;

            case R.id.start_value_tv:
                setTime(startTimeView);
                break;

            case R.id.end_value_tv:
                setTime(endTimeView);
                break;

            // The repeat screen receives the current mode, the week days and the start time's day
            // of month as an int.
            case R.id.repet_ly:
                intent.setClass(this, TaskRepeatActivity.class);
                intent.putExtra("repeatMode", repeatType);
                intent.putExtra("weekRepeatDays", weekRepDays);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis((Long)startTimeView.getTag());
                intent.putExtra("monthRepeatDays", calendar.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, REQUEST_CODE_SELECT_REPEAT);
                break;

            case R.id.toolbar_left_back_btn:
                finish();
                break;

            case R.id.toolbar_right_button:
                atempSaveTask();
                break;

            default:
                break;
        }
    }

    /**
     * Opens the picker seeded with the millis stored in the view's tag. The chosen time replaces
     * both the shown text and the tag.
     */
    private void setTime(final TextView view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((Long)view.getTag());
        new DateTimePickerDialog(this, calendar, new DateTimePickerDialog.ValueSetCallback() {
            @Override
            public void setValue(Calendar calendar) {
                view.setText(TimeUtil.getDateWeekTime(calendar.getTimeInMillis()));
                // The tag is updated together with the text so that atempSaveTask sends the time
                // that was picked.
                view.setTag(calendar.getTimeInMillis());
            }
        }).show();
    }

    /**
     * With the clock at 09:15, start is 09:15 and end is 10:15. Each setter calls the helper
     * again, so St and Sd come from separate clock reads.
     */
    private Task getDefaultTask() {
        Task task = new Task();
        task.settSt(getDefaultStartTime().getTimeInMillis());
        task.settEt(getDefaultEndTime().getTimeInMillis());
        task.settSd(getDefaultStartTime().getTimeInMillis());
        task.settEd(getDefaultEndTime().getTimeInMillis());
        task.settRpt(Task.NO_REPEAT);

        return task;
    }

    private Calendar getDefaultStartTime() {
        return Calendar.getInstance();
    }

    private Calendar getDefaultEndTime() {
        Calendar calendar = Calendar.getInstance();
        // Adding an hour rolls over into the next day when needed; 23:30 becomes 00:30 the
        // following day.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        return calendar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored entirely, including the call to the superclass.
        if (resultCode == RESULT_OK) {
            List<Contacts> newRecList;
            List<Contacts> newCcList;
            switch (requestCode) {
                case REQUEST_CODE_SELECT_REPEAT:
                    // Falls back to NO_REPEAT when the extra is absent. Only mode and week days
                    // come back; the month day is worked out again at send time.
                    repeatType = data.getIntExtra("repeatMode", Task.NO_REPEAT);
                    weekRepDays = data.getStringExtra("weekRepeatDays");
                    repeatView.setText(repeatTypes[repeatType]);
                    break;

                case REQUEST_CODE_ADD_RECEVER:
                    // Same extra key as the one sent in onClick; the returned list replaces the
                    // whole current selection.
                    newRecList = (List<Contacts>) data.getSerializableExtra("selectContactsList");
                    updateReceivers(newRecList);
                    break;

                case REQUEST_CODE_ADD_CC:
                    newCcList = (List<Contacts>) data.getSerializableExtra("selectContactsList");
                    updateCcs(newCcList);

                    break;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A null list keeps the current selection. Otherwise the list is cleared and refilled in
     * place, its ids are rejoined into ccIds and the chips are rebuilt. The current user stays in
     * the list but gets no chip.
     */
    private void updateCcs(List<Contacts> newCcList) {

        if (newCcList == null) {
            return;
        }

        if (ccContactsList == null) {
            ccContactsList = new ArrayList<Contacts>();
        }
        else {
            ccContactsList.clear();
        }

        ccContactsList.addAll(newCcList);
        ccIds = updateIds(ccContactsList);

        ccViewGroup.removeAllViews();

        String currUserId = PrefName.getCurrUserId();
        for (final Contacts contacts : ccContactsList) {

            if (currUserId.equals(contacts.getId())) {
                continue;
            }

            addContactToGroup(contacts, ccViewGroup, ccContactsList);
        }
    }

    /**
     * Same steps as updateCcs, applied to the receiver list, recIds and the receiver chips.
     */
    private void updateReceivers(List<Contacts> newRecList) {

        if (newRecList == null) {
            return;
        }

        if (recContactsList == null) {
            recContactsList = new ArrayList<Contacts>();
        }
        else {
            recContactsList.clear();
        }

        recContactsList.addAll(newRecList);
        recIds = updateIds(recContactsList);

        recViewGroup.removeAllViews();
        String currUserId = PrefName.getCurrUserId();

        for (final Contacts contacts : recContactsList) {

            if (currUserId.equals(contacts.getId())) {
                continue;
            }

            addContactToGroup(contacts, recViewGroup, recContactsList);
        }

    }

    /**
     * Each id is prefixed with ';' and the first character is then dropped; ids 3 and 5 give
     * ";3;5", then "3;5". A null or empty list gives "".
     */
    private String updateIds(List<Contacts> contactList) {
        if(contactList == null || contactList.size() == 0){
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (Contacts contacts : contactList) {
            sb.append(";").append(contacts.getId());
        }

        return sb.substring(1);
    }

    /**
     * Adds a chip showing the contact's name. Tapping it removes the first list entry with the
     * same id and then removes the chip itself.
     */
    private void addContactToGroup(final Contacts contacts, final MessageViewGroup viewGroup, final List<Contacts> contactsList) {
        final TextView nameView = (TextView) mInflater.inflate(R.layout.task_name_view, null);

        nameView.setText(contacts.getName());

        nameView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // 删除联系人列表中的对象
                for (Contacts cont : contactsList) {
                    if (cont.getId().equals(contacts.getId())) {
                        contactsList.remove(cont);
                        // Breaking right after the removal stops the for-each from advancing over
                        // the changed list, which would throw ConcurrentModificationException.
                        break;
                    }
                }

                viewGroup.removeView(nameView);

            }
        });

        viewGroup.addView(nameView);
    }

    private void showProgress() {
        // Each call creates a new dialog; dismissProgress closes the one created most recently.
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.send_message_progress));
        progress.show();
    }

    private void dismissProgress() {
        progress.dismiss();
    }

}
