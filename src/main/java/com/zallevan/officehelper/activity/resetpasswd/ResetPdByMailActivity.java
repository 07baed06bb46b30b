/*
 * Takes an account, sends a mail-type password-reset request for it and reports the outcome to the
 * screen that started it. The toolbar's reset button or the keyboard's done action runs
 * resetPasswd. It rejects an empty field, or else shows a progress dialog and sends the request
 * with resetPasswordResult as callback. That callback dismisses the dialog in all three outcomes.
 * Only success finishes with RESULT_OK, while failure and error leave the screen open for another
 * try. Back in the toolbar or on the progress dialog finishes with RESULT_CANCELED.
 */
package com.zallevan.officehelper.activity.resetpasswd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class ResetPdByMailActivity extends BaseActivityWithPattern {

    private EditText mailEditText;
    /**
     * A new dialog replaces this one on each send, and the callbacks dismiss whichever dialog was
     * shown last.
     */
    private ProgressDialog progressDialog;

    private View.OnClickListener resetByMail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            resetPasswd();
        }
    };

    private View.OnClickListener returnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResetPdByMailActivity.this.setResult(Activity.RESULT_CANCELED);
            ResetPdByMailActivity.this.finish();
        }
    };

    private RequestResult resetPasswordResult = new RequestResult() {
        @Override
        public void onSuccess(Object result) {
            // Success shows a toast and closes this screen with RESULT_OK for the caller.
            Util.sendToast(R.string.reset_passwd_by_mail_success);
            progressDialog.dismiss();
            ResetPdByMailActivity.this.setResult(Activity.RESULT_OK);
            ResetPdByMailActivity.this.finish();
        }

        @Override
        public void onFailure(CharSequence failure) {
            // The server's own failure text is shown here, while the error case below shows a
            // fixed message.
            Util.sendToast(failure);
            progressDialog.dismiss();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            Util.sendToast(R.string.reset_passwd_by_mail_failed);
            progressDialog.dismiss();
        }
    };

    private DialogInterface.OnClickListener successDialogOk = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            ResetPdByMailActivity.this.setResult(Activity.RESULT_OK);
            ResetPdByMailActivity.this.finish();
        }
    };

    private DialogInterface.OnKeyListener progressDialogKey = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Backing out while the request is pending ends the screen as cancelled; returning
            // false lets the dialog handle the key as well.
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                ResetPdByMailActivity.this.setResult(Activity.RESULT_CANCELED);
                ResetPdByMailActivity.this.finish();
            }
            return false;
        }
    };

    private EditText.OnEditorActionListener onEnterPress = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the done action submits and is consumed; any other action falls through to the
            // default handling.
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                resetPasswd();
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pd_by_mail);
        mailEditText = (EditText) findViewById(R.id.reset_paswd_by_mail_value_et);
        mailEditText.setOnEditorActionListener(onEnterPress);
        initToolBar();
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.title_activity_reset_pd_by_mail));
        // The left button cancels, and the right text button, labelled reset, runs the same path
        // as the keyboard's done key.
        ToolBar.left_btn.setOnClickListener(returnBack);
        toolBar.showRightTextButton();
        ToolBar.right_text_btn.setText(R.string.reset);
        ToolBar.right_text_btn.setOnClickListener(resetByMail);
    }

    protected void resetPasswd() {
        String mailString = mailEditText.getText().toString();

        // Only an exactly empty field is rejected; text made only of spaces is sent as is.
        if("".equals(mailString)) {
            mailEditText.setError(getString(R.string.mail_null_error));
        } else {
            ResetPassword resetPassword = new ResetPassword();
            // Type 1 marks a mail reset; the phone screens send type 2 to the same verification
            // endpoint.
            resetPassword.setResetType(1);
            resetPassword.setUserId(mailString);
            // The dialog is created before sending, so every callback finds a dialog in
            // progressDialog to dismiss.
            showProgress();

            sendRequest(PrefName.getServerUrl() + "/helper/password/verificationPasswordReset", resetPassword, "GET", ProtocolType.BASE, resetPasswordResult);
        }
    }

    private void showProgress() {
        // Its key listener is what lets back cancel the whole screen during a request.
        progressDialog = new ProgressDialog(ResetPdByMailActivity.this);
        progressDialog.setMessage(getString(R.string.reset_passwd_progress));
        progressDialog.setOnKeyListener(progressDialogKey);
        progressDialog.show();
    }

}
