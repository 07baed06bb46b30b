/*
 * Lists one person's attendance records and lets the viewer send a reply on one record. Intent
 * extras choose the person (the current user or the passed TeamCopyObj), the day and the mode:
 * type 0 loads one day bounded by its start and end, and type 1 sends no time range and is titled
 * as a copy view. The adapter posts messages to the handler that choose the record index pos and
 * show or hide the reply bar. Sending uses the record at pos and, on success, refills that
 * record's result list in place. Both the back button and a successful reply set RESULT_OK for the
 * opener.
 */
package com.zallevan.officehelper.activity.mysign;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.adapter.MySignDetailAdapter;
import com.zallevan.officehelper.activity.mysign.mode.DetailMessageResult;
import com.zallevan.officehelper.activity.mysign.mode.SendDetailMessageRequest;
import com.zallevan.officehelper.activity.mysign.mode.SignDetailRequest;
import com.zallevan.officehelper.activity.mysign.mode.TeamCopyObj;
import com.zallevan.officehelper.activity.mysign.mode.UserDetailInfoNew;
import com.zallevan.officehelper.activity.mysign.mode.UserDetailResultNew;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 团队考勤和我的考勤页面
 */
public class TeamSignDetailActivityNew extends BaseActivityWithPattern {

    /**
     * The person from the "user" extra. The name and account used come from it whenever isCurrUser
     * is false, and type 1 always takes its title name from it.
     */
    private TeamCopyObj msg;

    /**
     * Boxed so that type 1 can send null bounds. Only type 0 sends these values.
     */
    private Long startTime, endTime;

    /**
     * Epoch milliseconds from the "date" extra, or 0 when the extra is absent.
     */
    private long date;

    /**
     * 0 means a one-day detail and 1 means a copy view. For any other value the title is not set,
     * and the request is sent without times or a flag.
     */
    private int type;

    /**
     * True when the "isMy" extra is set. The current user's id and cached name are then used
     * instead of msg.
     */
    private boolean isCurrUser;

    private ListView listview;

    private List<UserDetailInfoNew> list;

    private MySignDetailAdapter adapter;

    private TextView noData;

    private LinearLayout msgLayout;

    private EditText msgEdText;

    private Button seedButton;

    /**
     * Index into list of the record that a reply applies to. It is set from arg1 of the handler's
     * messages and stays 0 until the first message arrives.
     */
    private int pos = 0;// 用户点击某个条

    /**
     * Replaced by a new dialog on each showProgressDialog call. Each request callback dismisses
     * the most recent one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_detail_home_new);

        // Extras must be read first, because initDate needs date and initToolBar needs type and
        // msg.
        initParm();
        initDate();
        initToolBar();
        initViews();
        initData();
    }

    private void initParm() {
        msg = (TeamCopyObj) getIntent().getSerializableExtra("user");
        date = getIntent().getLongExtra("date", 0L);
        type = getIntent().getIntExtra("type", 0);
        isCurrUser = getIntent().getBooleanExtra("isMy", false);
    }

    private void initDate() {
        // Start and end of the day that contains date, as computed by TimeUtil.
        startTime = TimeUtil.getDayStart(date);
        endTime = TimeUtil.getDayEnd(date);
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        if (type == 0) {
            if (isCurrUser) {
                // For the current user, the name comes from the contacts cache by the stored user
                // id, followed by the date and weekday.
                toolBar.setToolbarCentreText(ContactsCache.getInstance().getNameById(PrefName.getCurrUserId()) + "("
                        + TimeUtil.getKaoNameDate(date) + " " + TimeUtil.getWeekOfDate(date) + ")");
            } else {
                toolBar.setToolbarCentreText(msg.getName() + "(" + TimeUtil.getKaoNameDate(date) + " "
                        + TimeUtil.getWeekOfDate(date) + ")");
            }
        } else if (type == 1) {
            // The copy view's title is the copy label followed by the person's name, with no date.
            toolBar.setToolbarCentreText(getString(R.string.cc_title) + "-" + msg.getName());
        }
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back always reports RESULT_OK, so the opener gets RESULT_OK even when nothing
                // changed.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void initViews() {
        list = new ArrayList<UserDetailInfoNew>();
        noData = (TextView) findViewById(R.id.no_data);
        msgLayout = (LinearLayout) findViewById(R.id.msg_layout);
        msgEdText = (EditText) findViewById(R.id.message_et);
        seedButton = (Button) findViewById(R.id.message_send_btn);
        seedButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendUserMessage();
            }
        });
        listview = (ListView) findViewById(R.id.detail_listview);
        // The adapter shares this list instance, so refilling the list and calling
        // notifyDataSetChanged updates the rows. The handler lets rows post messages with what 1
        // or 2.
        adapter = new MySignDetailAdapter(this, list, handler, type);
        listview.setAdapter(adapter);
    }

    private void initData() {
        showProgressDialog();
        SignDetailRequest request = new SignDetailRequest();
        if (type == 0) {
            request.setStarttime(startTime);
            request.setEndtime(endTime);
            // The flag is the type as text, for example "0".
            request.setFlag(type + "");
        } else if (type == 1) {
            request.setStarttime(null);
            request.setEndtime(null);
            request.setFlag(type + "");
        }

        if (isCurrUser) {
            // The account is the current user's id or msg's account, matching the title chosen in
            // initToolBar.
            request.setAccount(PrefName.getCurrUserId());
        } else {
            request.setAccount(msg.getAccount());
        }
        HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl() + "/saa/smart/attendance/getDetailAttendanceForUserByAppNew", request,
                "GET", ProtocolType.TEAMUSERDETAILNEW, requestResult);
    }

    RequestResult requestResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.TEAMUSERDETAILNEW;
        }

        @Override
        public void onSuccess(final Object o) {
            super.onSuccess(o);
            // An exception from dismiss is printed and ignored, so the list still updates.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            UserDetailResultNew res = (UserDetailResultNew) o;
            if (res != null) {
                // An empty list shows the no-data view and leaves the previous records in place.
                if (ifShowNoData(res.getData())) {// 显示没有
                    noData.setVisibility(View.VISIBLE);
                } else {
                    noData.setVisibility(View.GONE);
                    list.clear();
                    list.addAll(res.getData());
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            super.onFailure(failure);
            // Both failure paths show the no-data view and close the dialog. They differ only in
            // the toast text.
            noData.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
            Util.sendToast(getString(R.string.attendance_loding__data_failed));
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
            noData.setVisibility(View.VISIBLE);
            progressDialog.dismiss();
            Util.sendToast(getString(R.string.attendance_loding__data_error));
        }
    };

    /**
     * True only for an empty list.
     */
    protected boolean ifShowNoData(List<UserDetailInfoNew> data) {
        return data.size() == 0;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    pos = msg.arg1;
                    msgLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    pos = msg.arg1;
                    msgLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 发送消息的方法
     */
    private void sendUserMessage() {
        SendDetailMessageRequest request = new SendDetailMessageRequest();
        // The reply targets the record at pos, and its id is sent with the typed text unchanged,
        // even when the text is empty.
        request.setId(list.get(pos).getId());
        System.out.println("统一的意见的id====" + list.get(pos).getId());
        String result = msgEdText.getText().toString();
        request.setResult(result);
        showProgressDialog();
        HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl() + "/saa/smart/attendance/ratifyAttendanceByIdForApp", request,
                "GET", ProtocolType.DETAILMSGRESULT, requestMsgResult);

    }

    RequestResult requestMsgResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.DETAILMSGRESULT;
        }

        @Override
        public void onSuccess(final Object o) {
            super.onSuccess(o);
            progressDialog.dismiss();
            DetailMessageResult obj = (DetailMessageResult) o;
            // A null response or null data leaves the reply bar and its text as they were. Only
            // the dialog is closed.
            if (obj == null || obj.getData() == null) {
                return;
            }
            // A successful reply also reports RESULT_OK to the opener.
            setResult(RESULT_OK);
            // The contents of the record's result list are replaced rather than the record itself,
            // so the adapter sees the new replies after notifyDataSetChanged.
            list.get(pos).getResult().clear();
            list.get(pos).getResult().addAll(obj.getData().getResult());
            adapter.notifyDataSetChanged();
            // Hides the reply bar and clears the text once the reply has been saved.
            msgLayout.setVisibility(View.GONE);
            msgEdText.setText("");
        }

        @Override
        public void onFailure(CharSequence failure) {
            super.onFailure(failure);
            progressDialog.dismiss();
            Util.sendToast(getString(R.string.attendance_loding__data_failed));
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
            progressDialog.dismiss();
            Util.sendToast(getString(R.string.attendance_loding__data_error));
        }
    };

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.is_loading));
        // A non-cancelable spinner, so it closes only when a callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
