/*
 * Shows the detail of one approval item passed in through the intent and lets the current user act
 * on it. onCreate reads the MyDoObject and the list-origin type, builds the toolbar and views,
 * then initData posts a findApproval request whose callback fills the header fields, refills the
 * shared approver list, decides whether the action buttons show and refreshes the adapter. Agree
 * and reject post ratifyApproval with status 1 or 2. Forwarding picks a contact in
 * ContactOneActivity, confirms it in a dialog, checks it against the creator and the approver
 * list, then posts status 3. A successful ratify returns RESULT_OK and closes the screen.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.adapter.DetailExamineAdapter;
import com.zallevan.officehelper.activity.examineapprove.medol.ApproverListObject;
import com.zallevan.officehelper.activity.examineapprove.medol.DetailDataObj;
import com.zallevan.officehelper.activity.examineapprove.medol.DetailResquest;
import com.zallevan.officehelper.activity.examineapprove.medol.DetailResultExamine;
import com.zallevan.officehelper.activity.examineapprove.medol.DoResultObject;
import com.zallevan.officehelper.activity.examineapprove.medol.MyDoObject;
import com.zallevan.officehelper.activity.examineapprove.medol.MyResutlBase;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoScrollListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假,外出详情获取
 */
public class DetailQingJiaWaiActivity extends BaseActivityExamine implements View.OnClickListener {
    // UI
    private Button agree_bt;
    private Button back_bt;
    private Button to_others_bt;
    private TextView no_data;
    private ScrollView view_scroll;

    private TextView biaoti_tv;
    private TextView create_time_tv;
    private TextView content_tv;

    private TextView do_type_tv;
    private TextView do_day_tv;
    private TextView do_hours_tv;
    private TextView do_location_tv;
    private RelativeLayout type_rl;
    private RelativeLayout day_rl;
    private RelativeLayout hour_rl;
    private RelativeLayout location_rl;

    private TextView do_start_tv;
    private TextView do_end_tv;
    private TextView result_et;

    private NoScrollListView all_examine;
    private ImageView yes_iv;
    private ImageView no_iv;
    /**
     * Holds the agree, reject and forward controls; only initButton changes its visibility,
     * otherwise it keeps the state from the layout.
     */
    private LinearLayout show_do_layout;
    private DetailExamineAdapter adapter;

    /**
     * Item received under the intent key "obj"; its id keys every request, and its type (1, 2 or
     * 3) picks which detail rows show and how times are formatted.
     */
    private MyDoObject obj;
    private int type; // 我的审批来自哪个列表
    /**
     * Approver nodes from the last detail response; this same instance is given to the adapter, so
     * it is cleared and refilled in place, and both initButton and the forward dialog read it.
     */
    private List<ApproverListObject> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_qing_jia_wai);
        // The extra must be present, since initViews and initData call obj at once.
        obj = (MyDoObject) getIntent().getSerializableExtra("obj");
        // With the default 0, type matches neither 1 nor 2, so initButton and the tick/cross block
        // in updateView leave their views untouched.
        type = getIntent().getIntExtra("type", 0);
        initToolBar();
        // initViews must run before initData because the request callback writes into these views
        // and into list.
        initViews();
        initData();
    }

    private void initData() {
        DetailResquest res = new DetailResquest();
        res.setId(obj.getId());
        res.setToken(PrefName.getToken());

        // Not cancelable; every callback branch of getTaskListResult hides it again.
        showProgressDialog("正在加载...", false);
        String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/findApproval";
        // The reply is delivered to getTaskListResult, whose getType returns the same
        // DETAILRESULTEXAMINE protocol type.
        HttpProtocolService.sendProtocol(url, res, "POST", ProtocolType.DETAILRESULTEXAMINE,
                getTaskListResult);
    }

    // 根据规则,决定是否显示同意和拒绝
    protected void initButton() {
        // On an empty list nothing runs and the button layout keeps its layout-defined visibility.
        if (list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                // Only nodes whose account equals the current user id matter; if the user appears
                // in several nodes, the last one decides. Example: type 2 with nodes [me, status
                // 0] then [other, status 1] shows the buttons.
                if (PrefName.getCurrUserId().equals(list.get(i).getAccount())) {
                    // 自己在此审批节点
                    int sts = list.get(i).getStatus();
                    // Items opened from list type 1 never show the buttons, whatever the node
                    // status.
                    if (type == 1) {
                        show_do_layout.setVisibility(View.GONE);
                    } else if (type == 2) {
                        if (sts == 0) { // 待审批状态才显示按钮
                            show_do_layout.setVisibility(View.VISIBLE);
                        } else {
                            show_do_layout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    private void updateView(DetailDataObj res) { // 更新view

        biaoti_tv.setText(res.getName());
        create_time_tv.setText(TimeUtil.getSimpleExamineStrCreate(res.getCreateTime()));
        content_tv.setText(res.getRemark());
        res.getComplex().getType();
        // getOther fills a different row per type (days, hours or location), and the start and end
        // times use a different TimeUtil formatter for each type.
        if (obj.getType() == 1) { // 请假
            do_type_tv.setText(res.getComplex().getName());
            do_day_tv.setText(res.getComplex().getOther());
            do_start_tv.setText(TimeUtil.getSimpleDateStr(res.getComplex().getStartTime()));
            do_end_tv.setText(TimeUtil.getSimpleDateStr(res.getComplex().getEndTime()));
        } else if (obj.getType() == 2) { // 加班
            do_hours_tv.setText(res.getComplex().getOther());
            do_start_tv.setText(TimeUtil.getTimeZh(res.getComplex().getStartTime()));
            do_end_tv.setText(TimeUtil.getTimeZh(res.getComplex().getEndTime()));
        } else if (obj.getType() == 3) { // 外出
            do_location_tv.setText(res.getComplex().getOther());
            do_start_tv.setText(TimeUtil.getSimpleExamineStr(res.getComplex().getStartTime()));
            do_end_tv.setText(TimeUtil.getSimpleExamineStr(res.getComplex().getEndTime()));
        }

        // The tick or cross uses the status of the intent's item, not of the fetched detail: 1
        // shows the tick, 2 the cross, any other value hides both.
        if (this.type == 1) {
            // 根据当前状态显示对号或者叉号,否则都不显示
            if (obj.getStatus() == 1) {
                yes_iv.setVisibility(View.VISIBLE);
                no_iv.setVisibility(View.GONE);
            } else if (obj.getStatus() == 2) {
                yes_iv.setVisibility(View.GONE);
                no_iv.setVisibility(View.VISIBLE);
            } else {
                yes_iv.setVisibility(View.GONE);
                no_iv.setVisibility(View.GONE);
            }
        }
    }

    // 初始化View
    private void initViews() {
        // Created before the adapter so that the adapter and this activity share one list.
        list = new ArrayList<>();
        yes_iv = (ImageView) findViewById(R.id.yes_iv);
        no_iv = (ImageView) findViewById(R.id.no_iv);

        view_scroll = (ScrollView) findViewById(R.id.view_scroll);
        no_data = (TextView) findViewById(R.id.no_data);

        biaoti_tv = (TextView) findViewById(R.id.biaoti_tv);
        create_time_tv = (TextView) findViewById(R.id.create_time_tv);
        content_tv = (TextView) findViewById(R.id.content_tv);

        do_type_tv = (TextView) findViewById(R.id.do_type_tv);
        do_day_tv = (TextView) findViewById(R.id.do_day_tv);
        do_hours_tv = (TextView) findViewById(R.id.do_hours_tv);
        do_location_tv = (TextView) findViewById(R.id.do_location_tv);
        type_rl = (RelativeLayout) findViewById(R.id.type_rl);
        day_rl = (RelativeLayout) findViewById(R.id.day_rl);
        hour_rl = (RelativeLayout) findViewById(R.id.hour_rl);
        location_rl = (RelativeLayout) findViewById(R.id.location_rl);

        // Only the row set for the item's type is made visible; a type outside 1 to 3 leaves all
        // four rows as the layout defines them.
        if (obj.getType() == 1) {
            type_rl.setVisibility(View.VISIBLE);
            day_rl.setVisibility(View.VISIBLE);
            hour_rl.setVisibility(View.GONE);
            location_rl.setVisibility(View.GONE);
        } else if (obj.getType() == 2) {
            type_rl.setVisibility(View.GONE);
            day_rl.setVisibility(View.GONE);
            hour_rl.setVisibility(View.VISIBLE);
            location_rl.setVisibility(View.GONE);
        } else if (obj.getType() == 3) {
            type_rl.setVisibility(View.GONE);
            day_rl.setVisibility(View.GONE);
            hour_rl.setVisibility(View.GONE);
            location_rl.setVisibility(View.VISIBLE);
        }
        do_start_tv = (TextView) findViewById(R.id.do_start_tv);
        do_end_tv = (TextView) findViewById(R.id.do_end_tv);

        all_examine = (NoScrollListView) findViewById(R.id.all_examine);
        adapter = new DetailExamineAdapter(this, list);
        all_examine.setAdapter(adapter);

        result_et = (TextView) findViewById(R.id.result_et);
        show_do_layout = (LinearLayout) findViewById(R.id.show_do_layout);
        agree_bt = (Button) findViewById(R.id.agree_bt);
        agree_bt.setOnClickListener(this);
        back_bt = (Button) findViewById(R.id.back_bt);
        back_bt.setOnClickListener(this);
        to_others_bt = (Button) findViewById(R.id.to_others_bt);
        to_others_bt.setOnClickListener(this);
    }

    private void initToolBar() {
        new ToolBar(this).setToolbarCentreText("审批");
        // left_btn is read from the ToolBar class only after the constructor above has run; its
        // clicks reach onClick below.
        ToolBar.left_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_back_btn:
                finish();
                break;
            case R.id.agree_bt:
                // Status 1 for agree, 2 for reject, in the code scheme noted in sendResquest.
                sendResquest(1);
                break;
            case R.id.back_bt:
                sendResquest(2);
                break;
            case R.id.to_others_bt:
                Intent intent = new Intent(this, ContactOneActivity.class);
                // Request code 20 is the one onActivityResult turns into the forward confirmation.
                startActivityForResult(intent, 20);
                break;
            default:
                break;
        }
    }

    // 发给其他人
    private void sendResquest(Contacts contacts) {
        // The text typed in result_et is sent as the approver's remark, and it may be empty.
        String result = result_et.getText().toString();
        DoResultObject res = new DoResultObject();
        res.setId(obj.getId());
        res.setAccount(PrefName.getCurrUserId());
        res.setToken(PrefName.getToken());
        res.setResult(result);
        res.setStatus(3); // 1同意2驳回3透传
        // The chosen contact's id becomes the account the approval is passed on to.
        res.setToAccount(contacts.getId());

        showProgressDialog("正在提交...", false);
        String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/ratifyApproval";
        // Shares getTaskListResult1 with agree and reject, so a successful forward also closes the
        // screen.
        HttpProtocolService.sendProtocol(url, res, "POST", ProtocolType.MYRESULTBASE,
                getTaskListResult1);
    }

    // 发送同意或拒绝
    private void sendResquest(int status) {
        String result = result_et.getText().toString();
        DoResultObject res = new DoResultObject();
        res.setId(obj.getId());
        res.setAccount(PrefName.getCurrUserId());
        res.setToken(PrefName.getToken());
        res.setResult(result);
        res.setStatus(status); // 1同意2驳回3透传
        String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/ratifyApproval";

        showProgressDialog("正在提交...", false);
        HttpProtocolService.sendProtocol(url, res, "POST", ProtocolType.MYRESULTBASE,
                getTaskListResult1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning with no data, for example after backing out of the contact picker, does
        // nothing.
        if (data != null) {
            Contacts contacts = (Contacts) data.getSerializableExtra("selectContact");
            // The contact is read before this check, but it is used only when the picker reports
            // RESULT_OK for request 20.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 20:
                        DialogDelOrNot(contacts);
                        break;
                    default:
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 确认是否授权给所选联系人
    protected void DialogDelOrNot(final Contacts contacts) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(DetailQingJiaWaiActivity.this);
        mDialog.setMessage("确定要授权给[" + contacts.getName() + "]吗？");
        mDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Forwarding to the item's creator is refused with a toast and no request is sent.
                if (obj.getCreator().equals(contacts.getId())) { // 发起人
                    Util.sendToast("授权人不能是创建者");
                } else {
                    if (list.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            // A contact already among the approver nodes is refused; the return
                            // leaves the click handler, so sendResquest is skipped. Example: nodes
                            // [A, B] and contact B shows the toast.
                            if (list.get(i).getAccount().equals(contacts.getId())) {
                                Util.sendToast("授权人在审批列表已存在");
                                return;
                            }
                        }
                    }
                    sendResquest(contacts);
                }
            }
        });
        mDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mDialog.create().show();
    }

    /**
     * Handles the findApproval reply; the three methods are its success, failure and error paths.
     */
    private RequestResult getTaskListResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.DETAILRESULTEXAMINE;
        }

        @Override
        public void onSuccess(Object object) {
            no_data.setVisibility(View.GONE);
            view_scroll.setVisibility(View.VISIBLE);
            DetailResultExamine res = (DetailResultExamine) object;
            // This local obj is the fetched DetailDataObj and hides the intent item field;
            // updateView still reads the field for type and status.
            DetailDataObj obj = res.getData();
            updateView(obj);
            list.clear();
            // initButton must come after this refill, since it reads list to find the current
            // user's node.
            list.addAll(obj.getApproverList());
            initButton();
            // Refreshes the approver list view, which is backed by the same list.
            adapter.notifyDataSetChanged();
            hideProgressDialog();
        }

        @Override
        public void onFailure(CharSequence failure) {
            hideProgressDialog();
            // On failure the detail is replaced by the no_data view, so old content never shows.
            no_data.setVisibility(View.VISIBLE);
            view_scroll.setVisibility(View.GONE);
            Util.sendToast("操作失败！");
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            hideProgressDialog();
            // The error path hides the detail the same way, with a different toast.
            no_data.setVisibility(View.VISIBLE);
            view_scroll.setVisibility(View.GONE);
            Util.sendToast("网络异常！");
        }
    };
    private RequestResult getTaskListResult1 = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.MYRESULTBASE;
        }

        @Override
        public void onSuccess(Object object) {
            // The reply body is not inspected; any success closes the screen.
            MyResutlBase res = (MyResutlBase) object;
            hideProgressDialog();
            // RESULT_OK is set before finish so that the launching activity gets it in its
            // onActivityResult.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(CharSequence failure) {
            // On failure the screen stays open with the remark intact, so the user can submit
            // again.
            hideProgressDialog();
            Util.sendToast("操作失败！");
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            hideProgressDialog();
            Util.sendToast("网络异常！");
        }
    };

}
