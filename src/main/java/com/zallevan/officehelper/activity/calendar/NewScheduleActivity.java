/*
 * Screen for creating or editing one calendar entry: an edit starts from a CalenderQuery passed as
 * the "calInfo" extra, and a new entry starts now and ends an hour later. Both paths fill the
 * single CalendarUpdate held in calendarUpdate, and picked times live as Long millisecond tags on
 * the time views, which the save step reads back. Saving checks the title and times and builds the
 * alert, share and repeat strings. It then posts either the CalendarUpdate to the modify path or a
 * CalendarSend copy to the add path, and finishes with RESULT_OK on success. Sharers come from the
 * contact picker, the server's usual share list or contacts passed in by the caller, and the
 * delete button posts a delete for the edited entry.
 */
package com.zallevan.officehelper.activity.calendar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.activity.task.TaskRepeatActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.calendar.CalenderDataUpdate;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.CalendarAlert;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.CalenderQuery;
import com.zallevan.officehelper.protocol.result.CalenderQueryResult;
import com.zallevan.officehelper.protocol.result.CalenderShareResult;
import com.zallevan.officehelper.protocol.result.CreateSchedulResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.CalendarEdit;
import com.zallevan.officehelper.protocol.send.CalendarSend;
import com.zallevan.officehelper.protocol.send.CalendarUpdate;
import com.zallevan.officehelper.protocol.send.CancelCalendar;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller reads the result to learn what happened: RESULT_OK with EXT_CALENDAR_INFO after a
 * save, or RESULT_OK with an intent whose type is SCHEDULE_HAS_DELETE after a delete.
 */
public class NewScheduleActivity extends BaseActivityWithPattern {

    /**
     * Set as the result intent's type by cancelResult, so the caller can tell a delete from a
     * save, since both return RESULT_OK.
     */
    public static final String SCHEDULE_HAS_DELETE = "schedule.has.delete";

    /**
     * Request code for TaskRepeatActivity; its result carries the chosen repeat index and weekday
     * list.
     */
    public static final int REQUEST_CODE_SELECT_REPEAT = 10;

    /**
     * Request code for ContactSelectTabActivity; its result replaces the whole sharer list.
     */
    public static final int REQUEST_CODE_ADD_RECEVER = 20;

    /**
     * Result extra holding the CalenderQuery that the server returns after an add or modify.
     */
    public static final String EXT_CALENDAR_INFO = "ext.calendar.info";

    /**
     * Contacts passed under this key are filtered to those whose isAdType is true and pre-filled
     * as sharers for a new entry.
     */
    public static final String EXT_CALLER_CONTACTS = "ext.caller_contacts"; // 从通讯录里点击新建日历

    /**
     * Used by both the save and the delete requests; each creates a new non-cancelable dialog, and
     * the matching callback dismisses it.
     */
    private ProgressDialog progressDialog;

    // 日历共享人
    private List<Contacts> shContactsList = new ArrayList<Contacts>();

    /**
     * timeLayout holds the start and end pickers shown for timed entries; remindLayout holds the
     * reminder input, shown only while the reminder switch is on.
     */
    private LinearLayout timeLayout, remindLayout;

    /**
     * Date-only picker row, shown in place of timeLayout for all-day entries.
     */
    private RelativeLayout dateLayout;

    private RelativeLayout sharerLayout;

    private SlideSwitch daySw, remindSw;

    private TextView startTimetv, endTimetv, datetv, repeattv;

    /**
     * Chip container built in initViews or initUpdateView and added inside sharerLayout;
     * updateReceivers rebuilds it from shContactsList.
     */
    private MessageViewGroup shViewGroup;

    private EditText nameEditText, contentEditText, remindEditText;

    private ImageView addImage;

    /**
     * deleteBtn is made visible only by initUpdateView; shareBtn fetches the usual sharers and is
     * hidden once any sharer is set.
     */
    private Button deleteBtn, shareBtn;

    /**
     * Labels from task_repeat_types, indexed by repeatType.
     */
    private String[] repeatTypes;

    /**
     * Repeat JSON built in atempSaveCalendar; it is the empty string when no repeat is chosen.
     */
    private String repeateString = "";

    private LayoutInflater mInflater;

    private ContactDataUpdate contactDataUpdate;

    private CalenderDataUpdate calenderDataUpdate;

    /**
     * Sharer ids in the form id,1 joined by ';', rebuilt by updateIds from shContactsList.
     * atempSaveCalendar recomputes it before saving, so chip removals are counted.
     */
    private String inviteList = "";

    /**
     * Index into repeatTypes: 0 is no repeat, 1 weekly and 2 monthly, as mapped in initUpdateView
     * and atempSaveCalendar.
     */
    private int repeatType = 0;

    /**
     * Comma-separated weekday list without brackets or the trailing 99, passed to and read back
     * from TaskRepeatActivity.
     */
    private String weekRepDays = "";

    /**
     * Entry being edited, or null for a new one; whether it is null picks the toolbar title, the
     * view setup and the save path.
     */
    private CalenderQuery calInfo = null;
    /**
     * The one object that all edits write into; the switch listeners update it directly, and the
     * save step fills in the rest.
     */
    private CalendarUpdate calendarUpdate = null;
    private boolean isUpdate = false;
    /**
     * Caller contacts from EXT_CALLER_CONTACTS; null when the extra is absent, which initViews
     * checks.
     */
    private List<Contacts> contactses = new ArrayList<>();
    /**
     * Optional text from the caller, used as the initial title of a new entry.
     */
    private String textMsg = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_new);
        // A failed cast only prints the trace; if the calInfo cast fails, calInfo stays null and
        // the screen opens in create mode.
        try {
            calInfo = (CalenderQuery) getIntent().getSerializableExtra("calInfo");
            textMsg = getIntent().getStringExtra("textMsg");
            contactses = (List<Contacts>) getIntent().getSerializableExtra(EXT_CALLER_CONTACTS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initToolbar reads calInfo for its title, so the extras must be read first, and init must
        // run before either setup method because both use the views it looks up.
        initToolbar();



        init();

        if (calInfo != null) {
            calendarUpdate = getEditData();
            initUpdateView(calendarUpdate);
        } else {
            calendarUpdate = getDefaultCalend();
            initViews(calendarUpdate);
        }
        // Listeners are attached last because the switch listeners write into calendarUpdate,
        // which must exist by then.
        setListener();
    }

    ToolBar toolBar;

    /**
     * The left button closes without setting a result; the right text button runs
     * atempSaveCalendar.
     */
    private void initToolbar(){
        toolBar = new ToolBar(this);
        if (calInfo != null) {
            toolBar.setToolbarCentreText(getString(R.string.new_todo_edit)); // 修改日历
        }else {
            toolBar.setToolbarCentreText(getString(R.string.new_calendar_title));
        }
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewScheduleActivity.this.finish();
            }
        });
        toolBar.showRightTextButton();
        ToolBar.right_text_btn.setText(getString(R.string.save));
        ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atempSaveCalendar();
            }
        });
    }

    private void init() {
        contactDataUpdate = ContactDataUpdate.getInstance();
        calenderDataUpdate = CalenderDataUpdate.getInstance();

        nameEditText = (EditText) findViewById(R.id.schedule_new_name_value);
        contentEditText = (EditText) findViewById(R.id.schedule_new_content_value);
        daySw = (SlideSwitch) findViewById(R.id.schedule_new_sw);
        remindSw = (SlideSwitch) findViewById(R.id.schedule_new_remind_sw);
        startTimetv = (TextView) findViewById(R.id.schedule_new_start_time_value);
        endTimetv = (TextView) findViewById(R.id.schedule_new_end_time_value);
        datetv = (TextView) findViewById(R.id.schedule_new_time_value);
        timeLayout = (LinearLayout) findViewById(R.id.schedule_new_time_ly);
        remindLayout = (LinearLayout) findViewById(R.id.schedule_new_remind_time_ly);
        sharerLayout = (RelativeLayout) findViewById(R.id.schedule_new_sharer_group_container);
        dateLayout = (RelativeLayout) findViewById(R.id.schedule_new_date_ly);
        addImage = (ImageView) findViewById(R.id.add_sharer_iv);
        deleteBtn = (Button) findViewById(R.id.schedule_new_cancel_button);
        repeattv = (TextView) findViewById(R.id.schedule_new_repet_value_tv);
        remindEditText = (EditText) findViewById(R.id.schedule_new_remind_time_value);
        shareBtn = (Button) findViewById(R.id.add_sharer_btn);
    }

    /**
     * Starts now and ends one hour later, e.g. opened at 10:20 it spans 10:20 to 11:20, timed,
     * with the reminder off and the default alert list. Token and lang are not set here because
     * the add path copies the fields into a CalendarSend that carries them.
     */
    private CalendarUpdate getDefaultCalend() {
        CalendarUpdate calendarS = new CalendarUpdate();
        calendarS.setStartTime(getDefaultStartTime().getTimeInMillis());
        calendarS.setEndTime(getDefaultEndTime().getTimeInMillis());
        calendarS.setIsAllDay(0);
        calendarS.setCalType(1);
        calendarS.setBelongs(1);
        calendarS.setContentType(6);
        calendarS.setAlertList("2,0,0");
        calendarS.setRemindType(0);
        return calendarS;

    }

    /**
     * Copies the edited entry into a fresh CalendarUpdate and adds token and lang, because the
     * modify request sends this object as it is. Repeat, reminder and sharers are filled in later
     * by initUpdateView and the save step.
     */
    private CalendarUpdate getEditData() {
        CalendarUpdate update = new CalendarUpdate();
        update.setCalId(calInfo.getId());
        update.setTitle(calInfo.getReTitle());
        update.setContent(calInfo.getContent());
        update.setIsAllDay(calInfo.getIsAllDay());
        update.setStartTime(calInfo.getStartTime());
        update.setEndTime(calInfo.getEndTime());
        update.setBelongs(calInfo.getBelongs());
        update.setCalType(calInfo.getCalType());
        update.setEditAll(0);
        update.setContentType(6);
        update.setToken(token);
        update.setLang(langString);
        return update;
    }

    private Calendar getDefaultStartTime() {
        return Calendar.getInstance();
    }

    /**
     * Adding to HOUR_OF_DAY carries into the next day, so a start after 23:00 gives an end on the
     * following date.
     */
    private Calendar getDefaultEndTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, +1);
        return calendar;
    }

    /**
     * Sets up the form for a new entry from the defaults, plus any caller contacts and text.
     */
    private void initViews(CalendarUpdate calendar) {
        shViewGroup = new MessageViewGroup(this);
        sharerLayout.addView(shViewGroup);

        findViewById(R.id.repet_ly).setOnClickListener(listener);

        // Each time view shows formatted text and keeps the raw milliseconds as its tag; the
        // pickers and the save step cast the tag to Long, so it must stay a Long.
        String startTime = TimeUtil.getDateWeekTime(calendar.getStartTime());
        String endTime = TimeUtil.getDateWeekTime(calendar.getEndTime());
        startTimetv.setText(startTime);
        startTimetv.setTag(calendar.getStartTime());
        endTimetv.setText(endTime);
        endTimetv.setTag(calendar.getEndTime());


        // The date row holds the start day for all-day mode; its tag comes from parsing the shown
        // text back with getDateFormat, and setDate and the save step cast it to Long.
        String date = TimeUtil.getDateData(calendar.getStartTime());
        datetv.setText(date);
        datetv.setTag(TimeUtil.getDateFormat(date, 0));


        repeatTypes = getResources().getStringArray(R.array.task_repeat_types);
        // repeatType is still 0 here, so the first label is shown.
        repeattv.setText(repeatTypes[repeatType]);

        // A nonzero all-day flag or remind type turns the matching switch on.
        daySw.setStatus(calendar.getIsAllDay() != 0);
        remindSw.setStatus(calendar.getRemindType() != 0);

        // Only contacts with isAdType true become sharers; the source list is then cleared and the
        // fetch-share button hidden, since sharers are already set.
        if (contactses != null && contactses.size() > 0) {

            List<Contacts> cons = new ArrayList<>();
            for (Contacts con : contactses) {
                if (con.isAdType()) {
                    cons.add(con);
                }
            }

            updateReceivers(cons);
            contactses.clear();
            shareBtn.setVisibility(View.GONE);
        }
        if (StringUtil.isNotBlank(textMsg)) {
            nameEditText.setText(textMsg);
        }
    }

    /**
     * Fills the form for edit mode from calendarUpdate and calInfo: title, content, times, all-day
     * layout, repeat index and weekdays, sharers and the newest reminder, then shows delete and
     * hides the fetch-share button.
     */
    private void initUpdateView(CalendarUpdate calendar) {
        shViewGroup = new MessageViewGroup(this);
        sharerLayout.addView(shViewGroup);

        findViewById(R.id.repet_ly).setOnClickListener(listener);

        String startTime = TimeUtil.getDateWeekTime(calendar.getStartTime());
        String endTime = TimeUtil.getDateWeekTime(calendar.getEndTime());
        nameEditText.setText(calendar.getTitle());
        if (StringUtil.isNotBlank(calendar.getContent())) {
            contentEditText.setText(calendar.getContent());
        }
        startTimetv.setText(startTime);
        startTimetv.setTag(calendar.getStartTime());
        endTimetv.setText(endTime);
        endTimetv.setTag(calendar.getEndTime());


        String date = TimeUtil.getDateData(calendar.getStartTime());
        datetv.setText(date);
        datetv.setTag(TimeUtil.getDateFormat(date, 0));

        // Only the layouts are switched here; the switch state set further down matches them.
        if (calInfo.getIsAllDay() == 1) {
            timeLayout.setVisibility(View.GONE);
            dateLayout.setVisibility(View.VISIBLE);
        }
        // repeateTime is read whatever the repeat type, and the substring cuts the brackets, e.g.
        // [1,3,99] gives 1,3,99. For a monthly entry the day number ends up in weekRepDays. A
        // parse failure prints the trace and leaves weekRepDays empty.
        String repeat = calInfo.getRepeateString();
        if (StringUtil.isNotBlank(repeat)) {
            try {
                JSONObject json = new JSONObject(repeat);
                String repeateTime = json.getString("repeateTime");
                weekRepDays = repeateTime.substring(1, repeateTime.length() - 1);
                // The trailing 99 marker is dropped here because save appends it again.
                if (weekRepDays.endsWith(",99")) {
                    weekRepDays = weekRepDays.substring(0, weekRepDays.length() - 3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Server repeat type 4 maps to index 1 (weekly) and 5 to index 2 (monthly); any other
        // value or a parse failure keeps index 0.
        if (calInfo.getRepeateString() != null){
            try {
                String jsonString = calInfo.getRepeateString();
                JSONObject json = new JSONObject(jsonString);
                if (json.getInt("repeatType") == 4) {
                    repeatType = 1;
                } else if (json.getInt("repeatType") == 5) {
                    repeatType = 2;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        repeatTypes = getResources().getStringArray(R.array.task_repeat_types);
        repeattv.setText(repeatTypes[repeatType]);

        daySw.setStatus(calendar.getIsAllDay() != 0);
        remindSw.setStatus(calendar.getRemindType() != 0);
        // The server's shareIds go straight to getContactsListByIds, and updateReceivers then
        // rebuilds inviteList in its own id,1 form.
        inviteList = calInfo.getShareIds();
        List<Contacts> contactses =  contactDataUpdate.getContactsListByIds(inviteList);
        updateReceivers(contactses);

        // Only one alert is shown: the one with the largest id, skipping null entries. Its alert
        // time fills the reminder field, and the reminder is turned on in both the switch and the
        // model so that save rebuilds the alert list.
        if (calInfo.getCalendarAlertSet() != null) {
            List<CalendarAlert> list = calInfo.getCalendarAlertSet();
            if (list != null && list.size() > 0) {
                CalendarAlert lastAlert = null;

                for (CalendarAlert alert : list) {
                    if (alert != null) {
                        if (lastAlert == null || lastAlert.getId() < alert.getId()) {
                            lastAlert = alert;
                        }
                    }
                }
                if (lastAlert != null) {
                    remindEditText.setText(lastAlert.getAlertTime()+"");
                    remindSw.setStatus(true);
                    remindLayout.setVisibility(View.VISIBLE);
                    calendarUpdate.setRemindType(1);
                }
            }
        }
        shareBtn.setVisibility(View.GONE);
        deleteBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the sharers with newRecList rather than merging, drops the current user with a
     * toast, rebuilds inviteList and redraws the chips. A null list leaves everything unchanged.
     */
    private void updateReceivers(List<Contacts> newRecList) {
        if (newRecList == null) {
            return;
        }

        // 将新的数据添加进列表中
        if (shContactsList == null) {
            shContactsList = new ArrayList<Contacts>();
        } else {
            shContactsList.clear();
        }

        // Only the first match is removed, and the list passed in is changed. The break is needed
        // because removing from newRecList inside this loop would make the next step of the loop
        // throw.
        for (Contacts contacts : newRecList) {
            if (contacts != null && PrefName.getCurrUserId().equals(contacts.getId())) {
                newRecList.remove(contacts);
                Util.sendToast(R.string.can_not_share_to_self);
                break;
            }
        }
        shContactsList.addAll(newRecList);
        inviteList = updateIds(shContactsList);

        // 更新视图
        shViewGroup.removeAllViews();
        for (Contacts contacts : shContactsList) {
            addContactToGroup(contacts, shViewGroup, shContactsList);
        }
    }

    /**
     * 由contactList生成共享人id串
     *
     * @param contactList
     */
    private String updateIds(List<Contacts> contactList) {
        // Each contact becomes its id followed by ",1", joined by ';' with the leading separator
        // cut, e.g. ids 7 and 9 give "7,1;9,1"; a null or empty list gives the empty string.
        String s;
        if (contactList == null || contactList.size() == 0) {
            s = "";
        } else {
            StringBuffer sb = new StringBuffer();
            for (Contacts contacts : contactList) {
                sb.append(";").append(contacts.getId() + ",1");
            }
            s = sb.substring(1);
        }
        return s;
    }

    /**
     * 将接收人contacts添加到分享群组
     *
     * @param contacts
     * @param viewGroup
     */
    private void addContactToGroup(final Contacts contacts, final MessageViewGroup viewGroup,
                                   final List<Contacts> contactsList) {

        // Tapping the chip removes the first contact with the same id from contactsList, which is
        // shContactsList itself, and removes the chip. Once the list is empty the fetch-share
        // button shows again. inviteList is not touched here; the save step recomputes it.
        final TextView nameView = (TextView) mInflater.inflate(R.layout.task_name_view, null);
        nameView.setText(contacts.getName());
        nameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (Contacts cont : contactsList) {
                    if (cont.getId().equals(contacts.getId())) {
                        contactsList.remove(cont);
                        break;
                    }
                }

                viewGroup.removeView(nameView);
                if (contactsList == null || contactsList.size() < 1) {
                    shareBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        viewGroup.addView(nameView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results other than RESULT_OK are ignored entirely, including the superclass call.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT_REPEAT:
                    // repeatMode indexes repeatTypes directly, and atempSaveCalendar builds a
                    // repeat only for 1 and 2.
                    repeatType = data.getIntExtra("repeatMode", 0);
                    weekRepDays = data.getStringExtra("weekRepeatDays");
                    repeattv.setText(repeatTypes[repeatType]);
                    break;
                case REQUEST_CODE_ADD_RECEVER:// 添加共享人
                    // The picker returns the full selection, which replaces the current sharers.
                    List<Contacts> newRecList = (List<Contacts>) data
                            .getSerializableExtra("selectContactsList");
                    updateReceivers(newRecList);
                    shareBtn.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setListener() {
        startTimetv.setOnClickListener(listener);
        endTimetv.setOnClickListener(listener);
        addImage.setOnClickListener(listener);
        deleteBtn.setOnClickListener(listener);
        datetv.setOnClickListener(listener);
        shareBtn.setOnClickListener(listener);
        // The SlideSwitch status is stored unchanged as the all-day flag; atempSaveCalendar treats
        // 0 as timed.
        daySw.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

            public void onSwitchChanged(SlideSwitch slideButton, int status) {
                if (status == SlideSwitch.SWITCH_OFF) {
                    timeLayout.setVisibility(View.VISIBLE);
                    dateLayout.setVisibility(View.GONE);
                } else if (status == SlideSwitch.SWITCH_ON) {
                    timeLayout.setVisibility(View.GONE);
                    dateLayout.setVisibility(View.VISIBLE);
                }
                calendarUpdate.setIsAllDay(status);
            }
        });
        // Likewise stored unchanged as the remind type; save builds an alert list only when it
        // equals 1, and otherwise calendarUpdate keeps whatever alert list it already had.
        remindSw.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

            @Override
            public void onSwitchChanged(SlideSwitch slideButton, int status) {
                if (status == SlideSwitch.SWITCH_OFF) {
                    remindLayout.setVisibility(View.GONE);
                } else if (status == SlideSwitch.SWITCH_ON) {
                    remindLayout.setVisibility(View.VISIBLE);
                }
                calendarUpdate.setRemindType(status);
            }
        });
    }

    /**
     * One click handler for all form views, dispatched on view id; the intent is built fresh for
     * each click and used only by the repeat and sharer branches.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.repet_ly:// 重复
                    intent.setClass(NewScheduleActivity.this, TaskRepeatActivity.class);
                    intent.putExtra("repeatMode", repeatType);
                    intent.putExtra("weekRepeatDays", weekRepDays);

                    Calendar calendar = Calendar.getInstance(); // 默认每月重复当日, 每周重复星期几
                    // Reads the start view's tag, not the date row, even in all-day mode.
                    calendar.setTimeInMillis((Long) startTimetv.getTag()); // 从开始时间中获取
                    intent.putExtra("monthRepeatDays", calendar.get(Calendar.DATE));
                    startActivityForResult(intent, REQUEST_CODE_SELECT_REPEAT);
                    break;
                case R.id.schedule_new_start_time_value:
                    setTime(startTimetv);
                    break;
                case R.id.schedule_new_end_time_value:
                    setTime(endTimetv);
                    break;
                case R.id.schedule_new_time_value:
                    setDate(datetv);
                    break;
                case R.id.schedule_new_cancel_button:
                    // Uses calInfo's id; the button is made visible only in edit mode, where
                    // calInfo is set.
                    cancelCal(calInfo.getId());
                    break;
                case R.id.add_sharer_iv:// 共享人
                    isUpdate = true;
                    intent.setClass(NewScheduleActivity.this, ContactSelectTabActivity.class);
                    intent.putExtra("isShare", true);
                    // Current sharers go in under the same key that the result is read back from.
                    intent.putExtra("selectContactsList", (Serializable) shContactsList);
                    startActivityForResult(intent, REQUEST_CODE_ADD_RECEVER);
                    break;
                case R.id.add_sharer_btn:
                    // Asks the server for the usual share list; shareResult fills in the sharers.
                    getShareUser();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置时间
     */
    private void setTime(final TextView view) {
        // Opens the picker at the view's stored milliseconds and writes the chosen time back as
        // both text and tag. Start and end are set separately, so their order is only checked at
        // save.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((Long) view.getTag());
        new DateTimePickerDialog(this, calendar, new DateTimePickerDialog.ValueSetCallback() {

            @Override
            public void setValue(Calendar calendar) {
                view.setText(TimeUtil.getDateWeekTime(calendar.getTimeInMillis()));
                view.setTag(calendar.getTimeInMillis());
            }
        }).show();
    }

    /**
     * Same as setTime, but with the picker's extra true flag and date-only text; the tag keeps the
     * full milliseconds of the picked value.
     */
    private void setDate(final TextView view) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((Long) view.getTag());
        new DateTimePickerDialog(this, calendar, true, new DateTimePickerDialog.ValueSetCallback() {

            @Override
            public void setValue(Calendar calendar) {
                view.setText(TimeUtil.getDateData(calendar.getTimeInMillis()));
                view.setTag(calendar.getTimeInMillis());
            }

        }).show();
    }


    /**
     * Checks the form and writes it into calendarUpdate, then calls service. It returns early with
     * a toast on a blank title or an end before the start; equal times pass.
     */
    private void atempSaveCalendar() {
        String name = nameEditText.getText().toString();
        if (StringUtil.isBlank(name)) {
            Util.sendToast(R.string.new_calendar_alert_name);
            return;
        } else {
            calendarUpdate.setTitle(name);
        }

        // Blank content leaves the model's content as it was.
        if (StringUtil.isNotBlank(contentEditText.getText().toString())) {
            calendarUpdate.setContent(contentEditText.getText().toString());
        }

        long startTime = (Long) startTimetv.getTag();
        long endTime = (Long) endTimetv.getTag();

        // Timed entries take start and end from the two time views; all-day entries take both from
        // the date row, so start equals end.
        if (calendarUpdate.getIsAllDay() == 0) {
            if (startTime > endTime) {
                Util.sendToast(R.string.end_time_can_not_before_start_time);
                return;
            }
        } else {
            startTime = (Long) datetv.getTag();
            endTime = (Long) datetv.getTag();
        }

        if (startTime > endTime) {
            Util.sendToast(R.string.end_time_can_not_before_start_time);
            return;
        }

        calendarUpdate.setStartTime(startTime);
        calendarUpdate.setEndTime(endTime);

        // The alert list keeps the form 2,x,0 with the reminder field's text in the middle, e.g.
        // 15 gives "2,15,0"; a blank field gives "2,0,0".
        if (calendarUpdate.getRemindType() == 1) {
            String alertList;
            if (StringUtil.isNotBlank(remindEditText.getText().toString())) {
                alertList = "2," + remindEditText.getText().toString() + ",0";
            } else {
                alertList = "2,0,0";
            }
            calendarUpdate.setAlertList(alertList);
        }

        inviteList = updateIds(shContactsList);

        // Any sharer sets belongs to 2; with none, belongs keeps its earlier value.
        if (StringUtil.isNotBlank(inviteList)) {
            calendarUpdate.setInviteList(inviteList);
            calendarUpdate.setBelongs(2);
        }
        // Builds the repeat JSON from repeatType. Index 0 sends an empty string. Weekly puts
        // weekRepDays into the array with 99 always appended, e.g. "1,3" gives [1,3,99]; monthly
        // puts the start's day of month the same way, e.g. the 15th gives [15,99]. Both
        // repeating forms set calEndTimeR one year after the start via getNextYeardate(start, 1).
        if (repeatType == 0) {
            repeateString = "";
        } else if (repeatType == 1) {// 每周
            repeateString = "{\"repeatType\":4,\"repetition\":1,\"repeateTime\":[" + weekRepDays
                    + ",99],\"endType\":3,\"calEndTimeRe\":\""
                    + calendarUpdate.getStartTime() + "\",\"calEndTimeR\":\""
                    + TimeUtil.getNextYeardate(calendarUpdate.getStartTime(), 1) + "\"}";
        } else if (repeatType == 2) {// 每月
            repeateString = "{\"repeatType\":5,\"repetition\":1,\"repeateTime\":[" + TimeUtil.getDay(calendarUpdate.getStartTime())
                    + ",99],\"endType\":3,\"calEndTimeRe\":\""
                    + calendarUpdate.getStartTime()
                    + "\",\"calEndTimeR\":\""
                    + TimeUtil.getNextYeardate(calendarUpdate.getStartTime(), 1) + "\"}";
        }
        // Set on every save, so the empty string is sent when no repeat is chosen.
        calendarUpdate.setRepeateString(repeateString);

        service();
    }

    /**
     * Shows a blocking spinner, then posts. Edit mode sends calendarUpdate itself to the modify
     * path; create mode copies its fields into a CalendarSend for the add path. The server base
     * comes from the serverURL preference, with a built-in default, and both use CALENDERNEW and
     * the result callback.
     */
    private void service() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.save_progress));
        progressDialog.setCancelable(false);
        progressDialog.show();
        if (calInfo != null) { // 修改
            sendRequest(mSharedPreferences.getString("serverURL", "https://office-server.example") + "/helper/calendarInfo/modify", calendarUpdate, "POST",
                    ProtocolType.CALENDERNEW, result);
        } else {
            // 添加
            CalendarSend saveCal = new CalendarSend();

            saveCal.setTitle(calendarUpdate.getTitle());
            saveCal.setContent(calendarUpdate.getContent());
            saveCal.setIsAllDay(calendarUpdate.getIsAllDay());
            saveCal.setStartTime(calendarUpdate.getStartTime());
            saveCal.setCalType(calendarUpdate.getCalType());
            saveCal.setEndTime(calendarUpdate.getEndTime());
            saveCal.setBelongs(calendarUpdate.getBelongs());
            saveCal.setContentType(6);
            saveCal.setInviteList(calendarUpdate.getInviteList());
            saveCal.setAlertList(calendarUpdate.getAlertList());
            saveCal.setRepeateString(calendarUpdate.getRepeateString());
            saveCal.setToken(token);
            saveCal.setLang(langString);

            sendRequest(mSharedPreferences.getString("serverURL", "https://office-server.example") + "/helper/calendarInfo/add", saveCal, "POST",
                    ProtocolType.CALENDERNEW, result);
        }
    }

    private void updateCalData() {
        CalendarEdit query = new CalendarEdit();
        query.setCalId(calInfo.getId());
        sendRequest(
                mSharedPreferences.getString("serverURL", "https://office-server.example")
                        + "/helper/calendarInfo/search", query, "GET",
                ProtocolType.CALENDERUPDATE, resultUpdae);
    }

    /**
     * Handles both add and modify replies. On success it returns the server's saved entry under
     * EXT_CALENDAR_INFO with RESULT_OK and finishes; on either failure it dismisses the spinner,
     * shows a toast and keeps the form open for another try.
     */
    RequestResult result = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.CALENDERNEW;
        }

        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);
            CreateSchedulResult result = (CreateSchedulResult) data;
            CalenderQuery calendarQueryInfo = result.getCalendarInfo();

            progressDialog.dismiss();
            Util.sendToast(NewScheduleActivity.this,
                    getString(R.string.add_calendar_succeed));
            Intent intent = new Intent();
            intent.putExtra(EXT_CALENDAR_INFO, calendarQueryInfo);
            setResult(RESULT_OK, intent);
            NewScheduleActivity.this.finish();
        }

        @Override
        public void onFailure(CharSequence errMsg) {
            super.onFailure(errMsg);
            progressDialog.dismiss();
            Util.sendToast(NewScheduleActivity.this, getString(R.string.update_calendar_failed));
        }

        @Override
        public void OnErrorResult(CharSequence errMsg) {
            super.OnErrorResult(errMsg);
            progressDialog.dismiss();
            Util.sendToast(NewScheduleActivity.this, getString(R.string.save_new_calendar_failed));
        }
    };

    RequestResult resultUpdae = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.CALENDERUPDATE;
        }

        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);
            CalenderQueryResult result = (CalenderQueryResult) data;

            progressDialog.dismiss();
            Util.sendToast(NewScheduleActivity.this,
                    NewScheduleActivity.this.getString(R.string.save_calendar_succeed));
            setResult(RESULT_OK);
            NewScheduleActivity.this.finish();
        }

        @Override
        public void onFailure(CharSequence errMsg) {
            super.onFailure(errMsg);
            progressDialog.dismiss();
            Util.sendToast(NewScheduleActivity.this,
                    getString(R.string.update_calendar_failed));
        }

        @Override
        public void OnErrorResult(CharSequence errMsg) {
            super.OnErrorResult(errMsg);
            progressDialog.dismiss();
            Util.sendToast(NewScheduleActivity.this,
                    getString(R.string.update_calendar_failed));
        }
    };

    /**
     * Requests the user's usual share list, sending only token and lang; no spinner is shown for
     * this request.
     */
    private void getShareUser() {
        BaseSend send = new BaseSend();
        send.setToken(token);
        send.setLang(langString);
        sendRequest(mSharedPreferences.getString("serverURL", "https://office-server.example")
                + "/helper/calendarInfo/getPopShare", send, "GET",
                ProtocolType.GETCALENDERSHAREUSER, shareResult);
    }

    /**
     * Joins the returned user ids with ';', e.g. 5 and 8 give "5;8", looks them up as contacts and
     * replaces the sharers. An empty or missing list changes nothing and leaves the button
     * visible.
     */
    RequestResult shareResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.GETCALENDERSHAREUSER;
        }

        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);
            CalenderShareResult share = (CalenderShareResult) data;
            StringBuffer sb = new StringBuffer();
            if (share.getCals() != null && share.getCals().size() > 0) {
                for (int i = 0; i < share.getCals().size(); i++) {
                    String shareUserId = share.getCals().get(i).getUserID();
                    sb.append(";").append(shareUserId);
                }
                inviteList = sb.toString().substring(1);
                List<Contacts> contactses =  contactDataUpdate.getContactsListByIds(inviteList);
                updateReceivers(contactses);
                shareBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(CharSequence errMsg) {
            super.onFailure(errMsg);
        }

        @Override
        public void OnErrorResult(CharSequence errMsg) {
            super.OnErrorResult(errMsg);
        }
    };

    /**
     * 取消记录
     */
    private void cancelCal(int id) {
        // Posts a delete for the given id, with delAll set to 1, behind a blocking spinner;
        // cancelResult handles the reply.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.is_canceling));
        progressDialog.setCancelable(false);
        progressDialog.show();

        CancelCalendar send = new CancelCalendar();
        send.setToken(token);
        send.setLang(langString);
        send.setCalId(id);
        send.setDelAll(1);

        sendRequest(mSharedPreferences.getString("serverURL", "https://office-server.example")
                + "/helper/calendarInfo/del", send, "POST", ProtocolType.CANCELCAL, cancelResult);
    }

    /**
     * On success it returns RESULT_OK with type SCHEDULE_HAS_DELETE and finishes; either failure
     * dismisses the spinner and shows a toast, leaving the entry on screen.
     */
    RequestResult cancelResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.CANCELCAL;
        }

        @Override
        public void onSuccess(Object data) {
            super.onSuccess(data);
            progressDialog.dismiss();
            Util.sendToast(NewScheduleActivity.this, getString(R.string.success_to_cancel));

            Intent intent = new Intent();
            intent.setType(SCHEDULE_HAS_DELETE);
            setResult(RESULT_OK, intent);
            NewScheduleActivity.this.finish();
        }

        @Override
        public void onFailure(CharSequence errMsg) {
            super.onFailure(errMsg);
            progressDialog.dismiss();
            Util.sendToast(NewScheduleActivity.this, getString(R.string.filed_to_cancel));
        }

        @Override
        public void OnErrorResult(CharSequence errMsg) {
            super.OnErrorResult(errMsg);
            progressDialog.dismiss();
            Util.sendToast(NewScheduleActivity.this, getString(R.string.filed_to_cancel));
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

}
