/*
 * Lets the user pick a start and end time when booking a meeting and checks that pick against the
 * room's booked times. A TouchSelectView shows booked blocks fetched from the server by
 * getUsedData, and a side strip of 24 hour labels scrolls that view to the touched hour. A time
 * bar shows the chosen range and opens a date-time picker. Every accepted choice is written into
 * mMeetingContent through updateTimeBar, and every rejected one is zeroed through clearTimeBar;
 * the Next button reads only that object. Next rejects an empty range and, when an interval is
 * set, a padded overlap. It then starts the next screen according to the intent's action and
 * passes an OK result back up the chain.
 */
package com.zallevan.officehelper.activity.meeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.IdleTime;
import com.zallevan.officehelper.protocol.result.IdleTimeResult;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.protocol.send.MeetingIdelTime;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.MeetingDateTimePickerDialog;
import com.zallevan.officehelper.widget.ToolBar;
import com.zallevan.officehelper.widget.TouchSelectView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * <p/>
 * 定时预订 视窗
 * <p/>
 * <br>
 * <p/>
 * 使用滑动窗口显示已预订<br>
 * 使用时间控件选择时间<br>
 * <p/>
 */
public class MeetingTimeActivity extends BaseActivityWithPattern {
    /**
     * 函数:起始时间栏，详情顯示
     */
    private TextView startTextView;
    /**
     * 函数:结束时间栏，详情顯示
     */
    private TextView endTextView;
    /**
     * 函数:选择型式
     */
    private String addMeetingType;
    /**
     * 函数:会议内容
     */

    private Meeting mMeetingContent;

    /**
     * The side strip; its 24 equal-weight children make each hour exactly 1/24 of its height,
     * which is the ratio that scrollStart and scrollTo use to turn a touch Y into an hour.
     */
    private LinearLayout scrollLayout;

    /**
     * Shows the hour under the finger while the strip is touched; it is hidden and emptied on
     * release.
     */
    private TextView tipTextView;

    private TouchSelectView selectView;

    /**
     * Replaced by each getUsedData response and handed to selectView.setBusytimes; onBlockClick
     * and isTimeOut index into it. It starts empty so those two work before any response arrives.
     */
    private List<IdleTime> idleTimes = new ArrayList<>();
    /* 会议间隔时间(分钟) */
    private int intervalTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meeting_time);

        // The action chooses the flow, and startNextActivity compares it against
        // "addmeetingbyroom" and "addmeetingbytime".
        this.addMeetingType = this.getIntent().getAction();
        // Must be present: initTimeBar calls updateTimeBar, which writes into this object straight
        // away.
        this.mMeetingContent = (Meeting) this.getIntent().getSerializableExtra("meetingObject");
        try {
            this.intervalTime = this.getIntent().getIntExtra("intervalTime", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Order matters: initTimeBar posts a task that uses selectView and starts a request whose
        // callback uses it, so initTimeSelectView has to run first.
        initToolBar();
        initTimeSelectView();
        initTimeBar();
        initScorllBar();
    }

    @SuppressLint("ClickableViewAccessibility")
    private View.OnTouchListener onScrollViewTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final float touchY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    scrollTo(touchY < 0 ? 0 : (touchY > scrollLayout.getHeight() ? scrollLayout.getHeight() : touchY));
                    break;

                case MotionEvent.ACTION_DOWN:
                    scrollStart(touchY);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollEnd(touchY);
                    break;
            }
            return true;
        }
    };

    private void initScorllBar() {
        tipTextView = (TextView) findViewById(R.id.meeting_time_scroll_tip_text_view);
        scrollLayout = (LinearLayout) findViewById(R.id.meeting_time_scroll_layout);

        // One label per hour, 0 to 23; each label's tag holds its hour.
        for (int i = 0; i < 24; i++) {
            String timeStr = getTimeStr(i);

            TextView tv = new TextView(this);
            tv.setText(timeStr);
            tv.setTag(i);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setGravity(Gravity.CENTER);

            // A height of 0 with weight 1 splits the strip into 24 equal rows.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
            scrollLayout.addView(tv, lp);
        }

        scrollLayout.setOnTouchListener(onScrollViewTouch);
    }

    private String getTimeStr(int i) {
        // Zero-pads single-digit hours: 7 gives "07:00" and 15 gives "15:00".
        return i < 10 ? "0" + i + ":00" : i + ":00";
    }

    /**
     * 函数:初始化工具条
     */
    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        ToolBar.hideRightButton();

        toolBar.showRightTextButton();

        toolBar.setToolbarCentreText(getString(R.string.meeting_time_title_string));
        toolBar.setToolbarRightText(getString(R.string.meeting_time_title_next_button_caption));

        ToolBar.left_btn.setOnClickListener(listener);
        ToolBar.right_text_btn.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_back_btn:
                    finish();
                    break;
                case R.id.time_rl:
                    setMeetingTime(v);
                    break;
                case R.id.toolbar_right_button:// 下一步
                    // Zero is the "no selection" value that clearTimeBar writes, so a cleared bar
                    // cannot go forward.
                    if (mMeetingContent.getBeginTime() == 0 || mMeetingContent.getBeginTime() == 0) {
                        Util.sendToast(R.string.book_meeting_error_time_null);
                        return;
                    }
                    // Pads the range by intervalTime minutes on each side. With 15 minutes and a
                    // 10:00–11:00 booking, start is 9:45 and end is 11:15, since 15 * 60 * 1000 =
                    // 900000 ms.
                    long start = mMeetingContent.getBeginTime() - intervalTime * 60 * 1000;
                    long end = mMeetingContent.getStopTime() + intervalTime * 60 * 1000;
                    if (intervalTime > 0 && isTimeOut(start, end)) {
                        String s = getString(R.string.meeting_interval_time);
                        s = String.format(s, intervalTime);
                        Util.sendToast(MeetingTimeActivity.this, s);
                        return;
                    }
                    startNextActivity();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * touchY is ignored here; releasing the finger only hides the tip.
     */
    protected void scrollEnd(float touchY) {
        tipTextView.setVisibility(View.GONE);
        tipTextView.setText("");

    }

    protected void scrollStart(float touchY) {
        // Truncates to a whole hour: with a height of 480 and y = 250, 24 * 250 / 480 = 12.5,
        // which gives 12. A y clamped to the full height gives 24.
        int touchHour = (int) (24 * touchY / scrollLayout.getHeight());
        tipTextView.setText(getTimeStr(touchHour));
        tipTextView.setVisibility(View.VISIBLE);

        selectView.scrollToHour(touchHour);
    }

    protected void scrollTo(float touchY) {
        int touchHour = (int) (24 * touchY / scrollLayout.getHeight());
        tipTextView.setText(getTimeStr(touchHour));

        selectView.scrollToHour(touchHour);
    }

    private void initTimeSelectView() {
        selectView = (TouchSelectView) findViewById(R.id.time_select_view);

        /* 设置时间预订窗口元件点击事件 */
        selectView.setOnBlockClickListener(onBlockClickListener);
        /* 设置时间窗口选择点击事件 */
        selectView.setOnTimeSelectListener(onTimeSelectListener);
    }

    private TouchSelectView.OnTimeSelectListener onTimeSelectListener = new TouchSelectView.OnTimeSelectListener() {
        @Override
        public void onTimeSelect(long start, long end) {
            updateTimeBar(start, end);
        }
    };

    private TouchSelectView.OnBlockClickListener onBlockClickListener = new TouchSelectView.OnBlockClickListener() {
        @Override
        public void onBlockClick(int position) {
            // The position comes from the view, so it is checked against the current list, which a
            // later response may have replaced.
            if (position < 0 || position >= idleTimes.size()) {
                return;
            }
            final IdleTime idleTime = idleTimes.get(position);
            if (idleTime == null) {
                return;
            }
            String timeStr = TimeUtil.getTimeStrByLong(idleTime.getStartTime()) + " - "
                    + TimeUtil.getTimeStrByLong(idleTime.getEndTime());
            String userName = ContactDataUpdate.getInstance().getNameById(idleTime.getCreatorId());
            // Three rows: time range, creator name and contact; the contact is row index 2, which
            // the click handler below dials.
            String[] content = new String[]{getString(R.string.msg_default_time) + ":  " + timeStr,
                    getString(R.string.meeting_time_user) + ": " + userName,
                    getString(R.string.host_contact_info) + ": " + StringUtil.null2blank(idleTime.getContact()),};

            /** 会议详情列表点击事件处理 */
            DialogInterface.OnClickListener onMeetingDetailItemClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int which) {
                    if (which == 2) {
                        PhoneUtil.callNumber(MeetingTimeActivity.this, idleTime.getContact());
                    }
                }
            };
            AlertDialog meetingDetailDialog = new AlertDialog.Builder(MeetingTimeActivity.this)
                    .setTitle(getString(R.string.meeting_detail_meeting_info_title)).setItems(content, onMeetingDetailItemClick)
                    .setNegativeButton(getString(R.string.alert_ok_button_caption), null).create();
            meetingDetailDialog.show();
        }
    };

    /**
     * 函数：启动下个视窗
     */
    protected void startNextActivity() {
        // Booking by room goes to the submit screen with confirmation set to 1 and tip1 set to
        // "30"; booking by time goes on to room choice. Any other action sets no class, so the
        // intent is resolved by its action string alone.
        Intent intent = new Intent(addMeetingType);

        if ("addmeetingbyroom".equals(addMeetingType)) {
            mMeetingContent.setIsNeedConfirm(1);
            mMeetingContent.setTip1("30");
            intent.setClass(this, MeetingSubmitActivity.class);
        } else if ("addmeetingbytime".equals(addMeetingType)) {
            intent.setClass(this, MeetingRoomActivity.class);
        }

        intent.putExtra("meetingObject", mMeetingContent);
        intent.setAction(addMeetingType);
        // Request code 10 is the one onActivityResult matches.
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK from the next step closes this screen with OK as well, which unwinds the
        // booking chain to its starter; a cancelled result leaves this screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initTimeBar() {
        startTextView = (TextView) findViewById(R.id.start_value_tv);
        endTextView = (TextView) findViewById(R.id.end_value_tv);

        // Default range: one minute from now to one hour after that, so 9:30:20 gives
        // 9:31:20–10:31:20.
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.MINUTE, 1);
        final long start = calendar.getTimeInMillis();

        calendar.add(Calendar.HOUR_OF_DAY, 1);
        final long end = calendar.getTimeInMillis();

        updateTimeBar(start, end);
        // Loads today's booked times for the room.
        getUsedData(System.currentTimeMillis());

        // The conflict check is queued on the main looper so that it runs after onCreate returns.
        // If setSelectBlock refuses the default range, the user is told and the bar is emptied.
        Handler handler = new Handler(Looper.myLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean updateTimeView = selectView.setSelectBlock(start, end);
                if (!updateTimeView) {
                    Util.sendToast(R.string.has_meeting_in_current_time);
                    clearTimeBar();
                }
            }
        });
        findViewById(R.id.time_rl).setOnClickListener(listener);
    }

    /**
     * 函数：设定会议时间
     *
     * @param v
     */
    private void setMeetingTime(View v) {
        final TextView startValueTextView = (TextView) v.findViewById(R.id.start_value_tv);
        final TextView endValueTextView = (TextView) v.findViewById(R.id.end_value_tv);

        // The picker opens at the stored range; if none is stored, it opens at now to now plus one
        // hour.
        final Calendar defaultStartcalendar = Calendar.getInstance();
        if (mMeetingContent.getBeginTime() != 0) {
            defaultStartcalendar.setTimeInMillis(mMeetingContent.getBeginTime());
        }

        Calendar defaultEndCalendar = Calendar.getInstance();
        if (mMeetingContent.getStopTime() == 0) {
            defaultEndCalendar.add(Calendar.HOUR_OF_DAY, 1);
        } else {
            defaultEndCalendar.setTimeInMillis(mMeetingContent.getStopTime());
        }

        MeetingDateTimePickerDialog meetingDatePickerDialog = new MeetingDateTimePickerDialog(this, defaultStartcalendar, defaultEndCalendar,
                new MeetingDateTimePickerDialog.ValueSetCallback() {
                    @Override
                    public void setValue(Calendar start1, Calendar end) {
                        // Start must be strictly before end; equal times are rejected as well.
                        if (!start1.before(end)) {
                            Util.sendToast(R.string.end_time_can_not_before_start_time);
                            return;
                        }

                        // A different day needs that day's bookings, so the range is stored, the
                        // view switches day, and the conflict check waits for the getUsedData
                        // callback. On the same day, the range is checked at once against the
                        // blocks already loaded and is stored only if it fits.
                        if (!TimeUtil.isOnday(defaultStartcalendar.getTimeInMillis(), start1.getTimeInMillis())) {
                            updateTimeBar(start1.getTimeInMillis(), end.getTimeInMillis());
                            selectView.setDay(start1.getTimeInMillis());
                            getUsedData(start1.getTimeInMillis());
                        } else {
                            boolean updateTimeView = selectView.setSelectBlock(start1.getTimeInMillis(), end.getTimeInMillis());
                            if (!updateTimeView) {
                                Util.sendToast(R.string.meeting_time_confict);
                                clearTimeBar();
                            } else {
                                updateTimeBar(start1.getTimeInMillis(), end.getTimeInMillis());
                            }
                        }
                    }
                });
        meetingDatePickerDialog.show();
    }

    /**
     * The single place a range is stored, so the bar and mMeetingContent always agree.
     */
    protected void updateTimeBar(long start, long end) {
        mMeetingContent.setBeginTime(start);
        mMeetingContent.setStopTime(end);

        startTextView.setText(TimeUtil.getDateWeekTime(start));
        endTextView.setText(TimeUtil.getDateWeekTime(end));
    }

    /**
     * Zeros mean "nothing chosen", which the Next handler rejects.
     */
    protected void clearTimeBar() {
        mMeetingContent.setBeginTime(0L);
        mMeetingContent.setStopTime(0L);

        startTextView.setText("");
        endTextView.setText("");
    }

    /**
     * Posts the room id, day, token and language; no request is sent without mMeetingContent.
     */
    private void getUsedData(long time) {
        RequestResult result = new RequestResult() {
            @Override
            public ProtocolType getType() {
                return ProtocolType.GETIDLETIME;
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                // The range is read when the response arrives, so a pick made while the request
                // was pending is the one that gets checked.
                Long startTime = mMeetingContent.getBeginTime();
                Long endTime = mMeetingContent.getStopTime();
                IdleTimeResult idleTimeResult = (IdleTimeResult) object;
                // Replaces the list rather than merging, so blocks from a previous day are
                // dropped.
                idleTimes = idleTimeResult.getTimes();
                selectView.setBusytimes(idleTimes);
                boolean updateTimeView = selectView.setSelectBlock(startTime, endTime);
                if (!updateTimeView) {
                    Util.sendToast(R.string.meeting_time_confict);
                    clearTimeBar();
                }
            }

            @Override
            public void onFailure(CharSequence errorMessage) {
                super.onFailure(errorMessage);
            }

            @Override
            public void OnErrorResult(CharSequence errorMessage) {
                super.OnErrorResult(errorMessage);
            }
        };

        MeetingIdelTime idetime = new MeetingIdelTime();
        if (mMeetingContent != null) {

            String roomid = mMeetingContent.getMeetingRoomId();
            idetime.setRoomId(roomid);
            idetime.setDate(time);
            idetime.setToken(token);
            idetime.setLang(this.langString);
            // The base address comes from the "serverURL" preference, with a fixed default when it
            // is absent.
            sendRequest(mSharedPreferences.getString("serverURL", "https://server.example") + "/helper/meeting/getIdleTime",
                    idetime, "POST", ProtocolType.GETIDLETIME, result);
        }

    }

    /**
     * Returns true if any booked block comes within the padded range start..end, given the real
     * range begin..stop. That is the case when a block starts exactly at start and ends at or
     * after begin; ends after start and before begin; ends exactly at begin; or starts at or after
     * stop and before end. Otherwise the next block is tested for starting at or after stop and at
     * or before end. With 15 minutes and 10:00–11:00, a 9:00–9:50 block or an 11:10–12:00 block
     * hits. A match is never reset, and an empty list gives false.
     */
    private boolean isTimeOut(long start, long end) { // 检查选择的时间是否和新建会议间隔时间重合
        boolean b = false;
        if (idleTimes != null && idleTimes.size() > 0) {
            for (int i = 0; i < idleTimes.size(); i++) {
                if (idleTimes.get(i).getStartTime() == start && idleTimes.get(i).getEndTime() >= mMeetingContent.getBeginTime()) {
                    b = true;
                } else if (idleTimes.get(i).getEndTime() > start && idleTimes.get(i).getEndTime() < mMeetingContent.getBeginTime()) {
                    b = true;
                } else if (idleTimes.get(i).getEndTime() == mMeetingContent.getBeginTime()) {
                    b = true;
                } else if (end > idleTimes.get(i).getStartTime() && idleTimes.get(i).getStartTime() >= mMeetingContent.getStopTime()) {
                    b = true;
                } else if (i != idleTimes.size() - 1) {
                    if (end >= idleTimes.get(i + 1).getStartTime() && idleTimes.get(i + 1).getStartTime() >= mMeetingContent.getStopTime()) {
                        b = true;
                    }
                }
            }
        }
        return b;

    }
}
