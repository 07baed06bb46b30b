/*
 * Handles the first step of the phone reset. It takes an account, sends the verification request
 * with reset type 2 and, on success, opens SetPdByPhoneActivity with that account. submitAccount
 * validates the field and shows a progress dialog before sending. resetPasswordResult moves on
 * through toNext on success, or shows a toast on failure or error. When the next screen returns
 * RESULT_OK, this screen passes RESULT_OK up and finishes, so the whole chain closes; any other
 * result leaves it open.
 */
package com.zallevan.officehelper.activity.resetpasswd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.ResetPassword;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

public class ResetPdByPhoneActivity extends BaseActivityWithPattern {

    /**
     * Holds the account typed on this screen; submitAccount validates it and toNext reads it again
     * to pass it on.
     */
    private EditText mailEditText;
    private ProgressDialog progressDialog;

    private View.OnClickListener resetByMail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            submitAccount();
        }
    };

    private View.OnClickListener returnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResetPdByPhoneActivity.this.setResult(Activity.RESULT_CANCELED);
            ResetPdByPhoneActivity.this.finish();
        }
    };

    private RequestResult resetPasswordResult = new RequestResult() {
        @Override
        public void onSuccess(Object result) {
            // The next screen is started first and then the dialog is dismissed; failure and error
            // keep the user here to correct the account.
            toNext();
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(CharSequence failure) {
            Util.sendToast(failure);
            progressDialog.dismiss();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            // Errors show a fixed message rather than the error text passed in.
            Util.sendToast(R.string.get_verification_code);
            progressDialog.dismiss();
        }
    };

    private DialogInterface.OnKeyListener progressDialogKey = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Back during the request cancels this screen, and as RESULT_CANCELED that leaves the
            // chooser open.
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                ResetPdByPhoneActivity.this.setResult(Activity.RESULT_CANCELED);
                ResetPdByPhoneActivity.this.finish();
            }
            return false;
        }
    };

    private EditText.OnEditorActionListener onEnterPress = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                submitAccount();
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pd_by_phone);
        mailEditText = (EditText) findViewById(R.id.reset_paswd_by_phone_value_et);
        mailEditText.setOnEditorActionListener(onEnterPress);
        initToolBar();
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.title_activity_reset_pd_by_phone));
        ToolBar.left_btn.setOnClickListener(returnBack);
        toolBar.showRightTextButton();
        ToolBar.right_text_btn.setText(R.string.meeting_time_title_next_button_caption);
        ToolBar.right_text_btn.setOnClickListener(resetByMail);
    }

    /**
     * Only one child screen is started from here, so a single code is enough to recognise its
     * result.
     */
    private static final int RESET_PASSWD_REQUEST_CODE = 10;

    protected void submitAccount() {
        String mailString = mailEditText.getText().toString();

        // Only an exactly empty field is rejected, and it gets the account-missing message.
        if("".equals(mailString)) {
            mailEditText.setError(getString(R.string.user_null_error));
        } else {
            ResetPassword resetPassword = new ResetPassword();
            // Type 2 marks a phone reset; SetPdByPhoneActivity sends the same type for the resend
            // and for the final reset.
            resetPassword.setResetType(2);
            resetPassword.setUserId(mailString);
            showProgress();

            sendRequest(PrefName.getServerUrl() + "/helper/password/verificationPasswordReset", resetPassword, "GET", ProtocolType.BASE, resetPasswordResult);
        }
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(ResetPdByPhoneActivity.this);
        progressDialog.setMessage(getString(R.string.reset_passwd_progress));
        progressDialog.setOnKeyListener(progressDialogKey);
        progressDialog.show();
    }

    public void toNext() {
        // The field is read again when the reply arrives, so the account passed on is whatever the
        // field holds at that moment.
        String mailString = mailEditText.getText().toString();
        // The account is handed to the next screen as the intent action
        Intent intent = new Intent(mailString);
        intent.setClass(ResetPdByPhoneActivity.this, SetPdByPhoneActivity.class);
        // Started for a result so that onActivityResult can close this screen after a successful
        // reset.
        startActivityForResult(intent, RESET_PASSWD_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For example, SetPdByPhoneActivity finishes with RESULT_OK, so this screen sets RESULT_OK
        // and finishes, and ResetPasswdActivity in turn finishes on that result.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESET_PASSWD_REQUEST_CODE: {
                    ResetPdByPhoneActivity.this.setResult(Activity.RESULT_OK);
                    ResetPdByPhoneActivity.this.finish();
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
