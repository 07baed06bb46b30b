/*
 * Shows two tabs, copied-to-me attendance and team attendance, as two fragments in one container
 * that are switched by show and hide. The date held in `today` drives one POST request, and its
 * response carries both lists: entry 0 feeds the copy fragment and its count badge, and entry 1
 * feeds the team fragment and its dot. Tab rows, tab buttons and badges all route through onClick.
 * The calendar button reloads the data for a newly picked date, and a child activity that returns
 * RESULT_OK with request code 20 also triggers a reload. onCreate must run initToolBar before
 * initData because initToolBar creates `today`, and initViews before addAllFragment because
 * addAllFragment sets the selection state on those views.
 */
package com.zallevan.officehelper.activity.mysign;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.fragment.CopyFragmentNew;
import com.zallevan.officehelper.activity.mysign.fragment.TeamFragmentNew;
import com.zallevan.officehelper.activity.mysign.mode.TeamCopyObj;
import com.zallevan.officehelper.activity.mysign.mode.TeamCopyResult;
import com.zallevan.officehelper.activity.mysign.mode.UserSignRequest;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.MySignDateTimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 考勤抄送和团队考勤首页页面
 */

public class TeamKaoActivitySignNew extends BaseActivityWithPattern implements View.OnClickListener {

    /**
     * The activity keeps its own copy and team lists. Each successful load clears and refills
     * them, then hands them to the fragments.
     */
    private List<TeamCopyObj> copy = new ArrayList<TeamCopyObj>();
    private List<TeamCopyObj> team = new ArrayList<TeamCopyObj>();
    private FragmentManager fragmentManager;
    private TeamFragmentNew teamFragment;
    private LinearLayout add_fragment;
    private CopyFragmentNew chaoFragment;
    private ToolsBar toolsBar;
    /**
     * Set to the current time in initToolBar and replaced by the date picker. initData reads it as
     * the job time, and getCalendar exposes it.
     */
    private Calendar today;
    private TextView countChao, count_team_tv;
    private Button chao_rb, team_rb;
    private RelativeLayout chao_layout, team_loayout;
    /**
     * onActivityResult matches the literal 20, which equals this value.
     */
    public static int UPDATESTATUS = 20;// 请求码-更新数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_kao_new);

        // Must be fetched before addAllFragment, showTeam or showCopy use it.
        fragmentManager = getFragmentManager();// 获得fragment管理器
        /**
         * 初始化视图
         */
        initToolBar();
        initViews();

        // Runs after initViews because it reads the tab views, and before initData because the
        // success callback calls update on both fragment fields.
        addAllFragment();
        initData();
    }

    /**
     * Looks each fragment up by tag first and adds only those not already in the manager, so an
     * existing instance is reused instead of a second one being stacked in R.id.add_fragment. Both
     * fragments sit in the same container. The copy fragment starts visible and the team fragment
     * starts hidden.
     */
    private void addAllFragment() {
        /**
         * 初始化fragment
         */
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 初始化考勤抄送
        chaoFragment = (CopyFragmentNew) fragmentManager.findFragmentByTag("chao");
        if (chaoFragment == null) {
            chaoFragment = new CopyFragmentNew();
            transaction.add(R.id.add_fragment, chaoFragment, "chao");
        }
        // 初始化团队考勤
        teamFragment = (TeamFragmentNew) fragmentManager.findFragmentByTag("team");
        if (teamFragment == null) {
            teamFragment = new TeamFragmentNew();
            transaction.add(R.id.add_fragment, teamFragment, "team");
        }

        // Sets the same tab state as showCopy but leaves the toolbar title alone, because
        // initToolBar already set it to the copy title.
        chao_layout.setSelected(true);
        chao_rb.setSelected(true);
        team_loayout.setSelected(false);
        team_rb.setSelected(false);
        transaction.show(chaoFragment);
        transaction.hide(teamFragment);
        transaction.commit();
    }

    /**
     * 显示团队
     */
    private void showTeam() {
        // The team title adds the date and weekday of `today`, both formatted by TimeUtil.
        toolsBar.setToolbarCentreText(getString(R.string.attendance_team_tv) + "(" + TimeUtil.getKaoNameDate(today.getTimeInMillis())
                + " " + TimeUtil.getWeekOfDate(today.getTimeInMillis()) + ")");
        chao_layout.setSelected(false);
        chao_rb.setSelected(false);
        team_loayout.setSelected(true);
        team_rb.setSelected(true);
        // 显示
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is found by tag. It is the instance stored in teamFragment by
        // addAllFragment.
        TeamFragmentNew fragment = (TeamFragmentNew) fragmentManager.findFragmentByTag("team");
        transaction.show(fragment);
        transaction.hide(chaoFragment);
        transaction.commit();
    }

    /**
     * 显示抄送
     */
    private void showCopy() {
        toolsBar.setToolbarCentreText(getString(R.string.focus_title));
        chao_layout.setSelected(true);
        chao_rb.setSelected(true);
        team_loayout.setSelected(false);
        team_rb.setSelected(false);
        // 显示
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        CopyFragmentNew fragment = (CopyFragmentNew) fragmentManager.findFragmentByTag("chao");
        transaction.show(fragment);
        transaction.hide(teamFragment);
        transaction.commit();
    }

    /**
     * Reloads both lists for the date currently held in `today`.
     */
    public void update() {
        initData();
    }

    private void initData() {
        UserSignRequest userRequest = new UserSignRequest();
        // The request carries the stored token and `today` in milliseconds as the job time.
        // requestResult handles the reply as TEAMCOPYRESULT.
        userRequest.setToken(PrefName.getToken());
        userRequest.setJobtime(today.getTimeInMillis());
        HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl() + "/saa/smart/attendance/findAttendanceListByAppNew",
                userRequest, "POST", ProtocolType.TEAMCOPYRESULT, requestResult);
    }

    RequestResult requestResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.TEAMCOPYRESULT;
        }

        @Override
        public void onSuccess(Object o) {
            super.onSuccess(o);
            TeamCopyResult res = (TeamCopyResult) o;
            // 标记考勤-抄送界面数字
            if (res != null) {
                // Reads entry 0 of the response data as the copy list.
                List<TeamCopyObj> copyList = res.getData().get(0).getList();
                copy.clear();
                copy.addAll(copyList);
                // The badge shows the sum of CCFrom over the copy list. For example, items with 2,
                // 0 and 1 show "3", and a sum of 0 hides the badge.
                if (getCount(copyList) > 0) {
                    countChao.setVisibility(View.VISIBLE);
                    countChao.setText("" + getCount(copyList));
                } else {
                    countChao.setVisibility(View.GONE);
                }
                // 标记团队考勤界面点点
                boolean upstate = false;
                // Reads entry 1 of the response data as the team list.
                List<TeamCopyObj> teamList = res.getData().get(1).getList();
                team.clear();
                team.addAll(teamList);
                upstate = getUpstate(teamList);

                // The team badge is a dot with empty text. It is shown when any team item has
                // update status "1".
                if (upstate) {
                    count_team_tv.setVisibility(View.VISIBLE);
                    count_team_tv.setText("");
                } else {
                    count_team_tv.setVisibility(View.GONE);
                }
                // Both fragments receive the activity's own lists, which were just refilled above.
                chaoFragment.update(copy);
                teamFragment.update(team);
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            super.onFailure(failure);
            // Failure and error differ only in the toast text. The badges and lists keep their
            // previous contents.
            Util.sendToast(getString(R.string.attendance_loding__data_failed));
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
            Util.sendToast(getString(R.string.connect_server_error));
        }
    };

    /**
     * 抄送数
     */
    private int getCount(List<TeamCopyObj> list) {
        // Returns 0 for an empty list.
        int count = 0;
        for (TeamCopyObj obj : list) {
            count += obj.getCCFrom();
        }
        return count;
    }

    /**
     * 是否显示小红点
     */
    private boolean getUpstate(List<TeamCopyObj> list) {
        for (TeamCopyObj obj : list) {
            // Calling equals on the literal "1" means a null status counts as not updated.
            if ("1".equals(obj.getUpdateStatus())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化控件与变量
     */
    private void initViews() {
        countChao = (TextView) findViewById(R.id.count_chao_tv);
        countChao.setOnClickListener(this);
        count_team_tv = (TextView) findViewById(R.id.count_team_tv);
        count_team_tv.setOnClickListener(this);
        chao_rb = (Button) findViewById(R.id.chao_rb);
        chao_rb.setOnClickListener(this);
        team_rb = (Button) findViewById(R.id.team_rb);
        team_rb.setOnClickListener(this);
        chao_layout = (RelativeLayout) findViewById(R.id.chao_layout);
        chao_layout.setOnClickListener(this);
        team_loayout = (RelativeLayout) findViewById(R.id.team_loayout);
        team_loayout.setOnClickListener(this);
        add_fragment = (LinearLayout) findViewById(R.id.add_fragment);
        // Clears the fragment container before addAllFragment adds the fragments to it.
        add_fragment.removeAllViews();
    }

    private void initToolBar() {
        // `today` starts as the current time, so the first load is for the current date.
        today = Calendar.getInstance();
        toolsBar = new ToolsBar(this);
        toolsBar.setToolbarCentreText(getString(R.string.focus_title));
        toolsBar.setimage(ToolsBar.right_calendar_btn, R.drawable.calendar_kao);
        toolsBar.setimage(ToolsBar.right_myself_btn, R.drawable.person_kao);
        toolsBar.showRightCalendarButton();
        toolsBar.showRightMyselfButton();
        // Listeners are attached through static button fields on ToolsBar.
        ToolsBar.left_btn.setOnClickListener(this);
        ToolsBar.right_myself_btn.setOnClickListener(this);
        ToolsBar.right_calendar_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tapping a badge switches tabs just as tapping its row or button does.
        switch (v.getId()) {
            case R.id.chao_layout:
            case R.id.chao_rb:
            case R.id.count_chao_tv:
                showCopy();
                break;
            case R.id.team_loayout:
            case R.id.team_rb:
            case R.id.count_team_tv:
                showTeam();
                break;
            case R.id.toolbar_right_calendar:
                dialog();
                break;
            // The myself button closes the activity, the same as the back button.
            case R.id.toolbar_right_myself:
                finish();
                break;
            case R.id.toolbar_left_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void dialog() {
        MySignDateTimePickerDialog.ValueSetCallback valueSetCallback = new MySignDateTimePickerDialog.ValueSetCallback() {

            @Override
            public void setValue(Calendar st) {
                // The picked Calendar replaces `today`. The title is rebuilt for whichever tab is
                // selected, using the new date only on the team tab.
                today = st;
                if (chao_layout != null && chao_rb != null && team_loayout != null && team_rb != null) {
                    if (team_loayout.isSelected() || team_rb.isSelected()) {
                        toolsBar.setToolbarCentreText(getString(R.string.attendance_team_tv) + "("
                                + TimeUtil.getKaoNameDate(st.getTimeInMillis()) + " "
                                + TimeUtil.getWeekOfDate(st.getTimeInMillis()) + ")");
                    } else {
                        toolsBar.setToolbarCentreText(getString(R.string.focus_title));
                    }
                }
                // Reloads both lists for the new date.
                update();
            }
        };
        // The picker opens on the date currently held in `today`.
        MySignDateTimePickerDialog dialog = new MySignDateTimePickerDialog(TeamKaoActivitySignNew.this, today, valueSetCallback);
        dialog.show();
    }

    /**
     * Returns the Calendar object held in `today`, so a caller that changes it also changes the
     * date of the next request.
     */
    public Calendar getCalendar() {
        return today;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the result is RESULT_OK and the request code is 20. Every other
        // combination is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:
                    // 更新界面数据
                    update();
                    break;
                default:
                    break;
            }
        }
    }

}
