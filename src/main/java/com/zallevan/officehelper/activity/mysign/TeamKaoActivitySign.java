/*
 * Shows the team's attendance for one selected day as a pull-to-refresh list. It posts the user
 * token and the day's time to the attendance list endpoint, and the shared requestResult callback
 * copies the returned records into the list behind SignAdapter. The day starts as now and changes
 * only through the date picker dialog, which updates the title and reloads; pulling the list also
 * reloads. The two header columns sort the loaded records in place by work time or free time,
 * toggling one shared direction flag and showing an arrow on the active column. Tapping a row
 * opens TeamSignDetailActivity with the day and that record.
 */
package com.zallevan.officehelper.activity.mysign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.adapter.SignAdapter;
import com.zallevan.officehelper.activity.mysign.mode.UserSignInfoResult;
import com.zallevan.officehelper.activity.mysign.mode.UserSignMessageResult;
import com.zallevan.officehelper.activity.mysign.mode.UserSignRequest;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.MySignDateTimePickerDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class TeamKaoActivitySign extends BaseActivityWithPattern implements View.OnClickListener {
    private ToolsBar toolsBar;
    /**
     * Selected day. It starts as the moment the screen opens and is replaced by the date picker's
     * value. Its milliseconds go into every request, and it is passed on to the detail screen.
     */
    private Calendar today;
    private LinearLayout sort_by_on_duty;
    private LinearLayout sort_by_off_duty;
    private ImageView image_off;
    private ImageView image_on;
    private PullToRefreshListView message_all_sign_listview;
    /**
     * Backing data shared with adapter. It is only cleared and refilled, never reassigned, so the
     * adapter keeps seeing the same list object.
     */
    private ArrayList<UserSignInfoResult> list;
    private SignAdapter adapter;
    /**
     * One direction flag shared by both sort columns, so each tap flips whatever the last sort
     * used. For example, an on-duty tap sets it true (ascending); a following off-duty tap sets it
     * false and sorts free times descending.
     */
    private boolean ascending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_kao);
        // initToolBar runs first because it creates today, which initData reads when building the
        // request. initViews must also come before initData so the list and adapter exist when the
        // response arrives.
        initToolBar();
        initViews();
        initData();
    }

    private void initData() {
        // Arrows are hidden on every load because fresh data comes back in server order, not the
        // last chosen sort.
        image_on.setVisibility(View.GONE);
        image_off.setVisibility(View.GONE);
        UserSignRequest userRequest = new UserSignRequest();
        userRequest.setToken(MyApplication.getPref().getString("currenttoken", ""));
        userRequest.setJobtime(today.getTimeInMillis());
        // The response goes to requestResult, a field initialized before onCreate runs, so it is
        // already set here.
        HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl() + "/saa/smart/attendance/findAttendanceListByApp", userRequest, "POST",
                ProtocolType.USERSIGRESULT, requestResult);
    }

    private void initViews() {
        list = new ArrayList<UserSignInfoResult>();
        sort_by_on_duty = (LinearLayout) findViewById(R.id.sort_on_duty);
        sort_by_off_duty = (LinearLayout) findViewById(R.id.sort_off_duty);
        image_on = (ImageView) findViewById(R.id.image_on);
        image_off = (ImageView) findViewById(R.id.image_off);
        message_all_sign_listview = (PullToRefreshListView) findViewById(R.id.message_all_sign_listview);

        //setListener
        sort_by_on_duty.setOnClickListener(this);
        sort_by_off_duty.setOnClickListener(this);
        message_all_sign_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh repeats the same request for the currently selected day.
                initData();
            }
        });
        message_all_sign_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("date", today);
                // Subtracts one because the pull-to-refresh list counts a header row ahead of the
                // data, so tapped position 1 is list element 0.
                intent.putExtra("user", (Serializable) list.get(position - 1));
                intent.setClass(TeamKaoActivitySign.this, TeamSignDetailActivity.class);
                TeamKaoActivitySign.this.startActivity(intent);
            }
        });

        adapter = new SignAdapter(this, list);
        message_all_sign_listview.setAdapter(adapter);
    }

    private void initToolBar() {
        today = Calendar.getInstance();
        toolsBar = new ToolsBar(this);
        toolsBar.setToolbarCentreText(ContactsCache.getInstance().getNameById(PrefName.getCurrUserId()));
        toolsBar.setToolbarCentreText(getString(R.string.attendance_team_tv) + "(" + TimeUtil.getKaoNameDate(today.getTimeInMillis()) + " " + TimeUtil.getWeekOfDate
                (today.getTimeInMillis()) + ")");
        toolsBar.setimage(ToolsBar.right_calendar_btn, R.drawable.calendar_kao);
        toolsBar.setimage(ToolsBar.right_myself_btn, R.drawable.person_kao);
        toolsBar.showRightCalendarButton();
        toolsBar.showRightMyselfButton();
        // Listeners are attached through ToolsBar's static button fields after the instance is
        // built; all three route into onClick below.
        ToolsBar.left_btn.setOnClickListener(this);
        ToolsBar.right_myself_btn.setOnClickListener(this);
        ToolsBar.right_calendar_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_back_btn:
                this.finish();
                break;
            case R.id.toolbar_right_calendar:
                dialog();
                break;
            // The "myself" button also just closes this screen.
            case R.id.toolbar_right_myself:
                this.finish();
                break;
            case R.id.sort_on_duty:
                // Tapping a column with nothing loaded changes neither the flag nor the arrows.
                if (list == null || list.size() == 0) {
                    // nothing to sort
                } else {
                    image_on.setVisibility(View.VISIBLE);
                    image_off.setVisibility(View.GONE);
                    if (ascending) {// 若为升序转换为降序
                        ascending = false;
                        image_on.setImageResource(R.drawable.arrow_down);
                    } else { // 若为降序转换为升序
                        ascending = true;
                        image_on.setImageResource(R.drawable.arrow_up);
                    }
                    // Sorts list in place; notifyDataSetChanged then redraws the rows in the new
                    // order.
                    sortListView(1); // 排序
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.sort_off_duty:
                if (list == null || list.size() == 0) {
                    // nothing to sort
                } else {
                    image_on.setVisibility(View.GONE);
                    image_off.setVisibility(View.VISIBLE);
                    if (ascending) {// 若为升序转换为降序
                        ascending = false;
                        image_off.setImageResource(R.drawable.arrow_down);
                    } else { // 若为降序转换为升序
                        ascending = true;
                        image_off.setImageResource(R.drawable.arrow_up);
                    }
                    sortListView(2); // 排序
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /*
   * 根据条件对列表项进行排序
   * i：1上班时间 2是下班时间 3考核点数
   * */
    private void sortListView(final int i) {
        // Direction is read from ascending at compare time, so onClick sets it before calling.
        // Collections.sort is stable, so records with equal times keep their server order relative
        // to each other.
        Collections.sort(list, new Comparator<UserSignInfoResult>() {

            @Override
            public int compare(UserSignInfoResult first, UserSignInfoResult second) {
                // A criterion code outside 1 to 3 leaves l at 0, treating all records as equal so
                // the order stays as it was.
                int l = 0;
                switch (i) {
                    case 1:
                        if (ascending)
                            l = Long.valueOf(first.getWorkTime()).compareTo(second.getWorkTime());
                        else
                            l = Long.valueOf(second.getWorkTime()).compareTo(first.getWorkTime());
                        break;
                    case 2:
                        if (ascending)
                            l = Long.valueOf(first.getFreeTime()).compareTo(second.getFreeTime());
                        else
                            l = Long.valueOf(second.getFreeTime()).compareTo(first.getFreeTime());
                        break;
                    case 3:
                        if (ascending)
                            l = second.getPoints() - first.getPoints();
                        else
                            l = first.getPoints() - second.getPoints();
                        break;
                    default:
                        break;
                }
                return l;
            }
        });
    }

    /**
     * Opens the picker seeded with the current day. On a chosen value, the title is rebuilt with
     * the new date and weekday, and the list is reloaded for that day.
     */
    private void dialog() {
        MySignDateTimePickerDialog.ValueSetCallback valueSetCallback = new MySignDateTimePickerDialog.ValueSetCallback() {

            @Override
            public void setValue(Calendar calendar) {
                today = calendar;
                toolsBar.setToolbarCentreText(getString(R.string.attendance_team_tv) + "(" + TimeUtil.getKaoNameDate(calendar.getTimeInMillis()) + " " + TimeUtil
                        .getWeekOfDate(calendar.getTimeInMillis()) + ")");
                initData();
            }

        };

        new MySignDateTimePickerDialog(this, today, valueSetCallback).show();
    }

    /**
     * Exposes the selected day to callers outside this activity.
     */
    public Calendar getCalendar() {
        return today;
    }

    RequestResult requestResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.USERSIGRESULT;
        }

        @Override
        public void onSuccess(Object obj) {
            super.onSuccess(obj);
            // The refresh indicator is stopped first in each of the three outcomes so the list
            // does not stay in its loading state.
            message_all_sign_listview.onRefreshComplete();
            UserSignMessageResult result = (UserSignMessageResult) obj;
            // Null data, an empty array or a null first element all count as no records. A toast
            // is shown, and the previous day's rows are cleared rather than left on screen.
            if (result.getData() == null || result.getData().size() == 0 || (result.getData()).get(0) == null) {
                Util.sendToast(TeamKaoActivitySign.this, getString(R.string.attendance_no_data));
                list.clear();
                adapter.notifyDataSetChanged();
            } else {
                list.clear();
                list.addAll(result.getData());
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(CharSequence msg) {
            super.onFailure(msg);
            message_all_sign_listview.onRefreshComplete();
            // Failure and error only toast, each with its own message; the current rows are kept.
            Util.sendToast(getString(R.string.attendance_loding__data_failed));
        }

        @Override
        public void OnErrorResult(CharSequence message) {
            super.OnErrorResult(message);
            message_all_sign_listview.onRefreshComplete();
            Util.sendToast(getString(R.string.attendance_loding__data_error));
        }
    };

}
