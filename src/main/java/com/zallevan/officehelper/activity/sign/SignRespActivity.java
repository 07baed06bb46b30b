/*
 * Receipt form for one task. The user answers accept or refuse with two checkboxes kept as an
 * exclusive pair, may type a remark, and the toolbar's right button posts the answer to the
 * receiptTask endpoint. The task id comes from the launching intent under EXT_TASK_ID. On success
 * the screen returns RESULT_OK and closes, which is what SignTaskDetailActivity waits for before
 * reloading.
 */
package com.zallevan.officehelper.activity.sign;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.ReceiptTask;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

public class SignRespActivity extends BaseActivityWithPattern implements View.OnClickListener,
        android.widget.CompoundButton.OnCheckedChangeListener {

    /**
     * Intent extra key for the task id; sendReceipt reads it with 0 as the default when it is
     * absent.
     */
    public static final String EXT_TASK_ID = "taskId";

    private CheckBox yesCheckBox, noCheckBox;

    private RelativeLayout desLayout;

    private Drawable checkDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_resp);
        // Loaded before initViews because initViews checks the accept box, and that fires
        // onCheckedChanged, which attaches this drawable.
        checkDrawable = getResources().getDrawable(R.drawable.ico_check);
        initViews();
        initToolBar();
    }

    private void initViews() {
        yesCheckBox = (CheckBox) findViewById(R.id.accept_cb);
        noCheckBox = (CheckBox) findViewById(R.id.refused_cb);
        // Each box gets two listeners: checked-change draws or clears the icon, and click keeps
        // the pair exclusive.
        yesCheckBox.setOnCheckedChangeListener(this);
        noCheckBox.setOnCheckedChangeListener(this);
        yesCheckBox.setOnClickListener(this);
        noCheckBox.setOnClickListener(this);
        desLayout = (RelativeLayout) findViewById(R.id.des_rl);
        // Accept is the default. Only the checked state changes here, so the remark area keeps the
        // visibility set in the layout until the user first taps a box.
        yesCheckBox.setChecked(true);
    }

    protected void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        ToolBar.left_btn.setOnClickListener(this);
        toolBar.setToolbarCentreText(getString(R.string.sign_reception));
        toolBar.showRightButton();
        ToolBar.right_text_btn.setVisibility(View.VISIBLE);
        ToolBar.right_text_btn.setText(R.string.sign_submit_caption);
        ToolBar.right_text_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_back_btn:
                finish();
                break;
            // CheckBox toggles itself before onClick runs, so tapping an already checked accept
            // box first unchecks it; changeSelect(true) then checks it again, and one box stays
            // checked.
            case R.id.accept_cb:
                changeSelect(true);
                break;
            case R.id.refused_cb:
                changeSelect(false);
                break;
            case R.id.toolbar_right_button:
                sendReceipt(); // 发送回执
                break;
            default:
                break;
        }
    }

    private void sendReceipt() {
        ReceiptTask receiptTask = new ReceiptTask();
        int id = getIntent().getIntExtra(EXT_TASK_ID, 0);
        // The status is taken from the accept box alone; because the pair is exclusive, an
        // unchecked accept box means refusal.
        int stat = yesCheckBox.isChecked() ? ReceiptTask.STATUS_YES : ReceiptTask.STATUS_NO;
        // The remark is read even when its area is hidden, so text typed before switching back to
        // accept is still sent.
        String des = ((EditText) findViewById(R.id.des_et)).getText().toString();
        receiptTask.settId(id);
        receiptTask.setStat(stat);
        receiptTask.setRem(des);
        sendRequest(PrefName.getServerUrl() + "/helper/task/receiptTask", receiptTask, "POST",
                ProtocolType.ONETASK, sendReceiptResult);
    }

    /**
     * 接受、拒绝选择
     */
    private void changeSelect(boolean status) {
        // The remark area is shown only for refusal: false gives VISIBLE, true gives GONE.
        desLayout.setVisibility(status ? View.GONE : View.VISIBLE);
        yesCheckBox.setChecked(status);
        noCheckBox.setChecked(!status);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null, checkDrawable, null);
        } else {
            // Passing nulls removes the check icon from a box that has just been unchecked.
            buttonView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Only onSuccess sets the result and finishes. Both failure paths leave the form open so the
     * user can resubmit. onFailure shows the server's message, while OnErrorResult shows a fixed
     * text and logs the detail.
     */
    private RequestResult sendReceiptResult = new RequestResult() {

        @Override
        public void onSuccess(Object result) {
            Util.sendToast(R.string.send_receipt_success);
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(CharSequence error_desc) {
            Util.sendToast(error_desc);
        }

        @Override
        public void OnErrorResult(CharSequence error_desc) {
            Util.sendToast(R.string.send_receipt_failed);
            Util.print(error_desc);
        }
    };

}
