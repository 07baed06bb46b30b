/*
 * Handles the last step of the phone reset for the account received as the intent action. It
 * collects the verification code and the new password, and lets the code be requested again after
 * a countdown. onCreate starts a 60-tick countdown that ReSendTask runs on a shared Timer. Each
 * tick moves to the UI thread to update the resend link, which is enabled at zero. Tapping the
 * link sends the verification request again. submitNewPasswd checks the fields in order, then
 * posts the code and password with reset type 2 and finishes with RESULT_OK on success.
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

import java.util.Timer;
import java.util.TimerTask;

public class SetPdByPhoneActivity extends BaseActivityWithPattern {

    /**
     * A new password of 5 characters fails this check; 6 or more passes.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final String RESET_TYPE_PHONE = "2";
    private static final int ONE_SECOND = 1000;
    /**
     * Number of ticks per countdown; with one-second ticks the link unlocks after about 60
     * seconds.
     */
    private static final int RE_SEND_TIME = 60;

    private TextView reSendTextView;
    private EditText codeEditText;
    private EditText newPdEditText;
    private EditText repeatPdEditText;
    private ProgressDialog progressDialog;

    /**
     * One Timer thread serves every countdown. Tasks are cancelled, and the timer itself is
     * cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * Set in onDestroy so that a late success reply does not schedule on the cancelled timer,
     * which Timer.schedule rejects with IllegalStateException.
     */
    private boolean destroyed;
    /**
     * The countdown currently scheduled, kept so that a restart can cancel it first.
     */
    private ReSendTask reSendTask;
    /**
     * Seconds left. startReSendTimer resets it to 60, and it is decremented only inside the
     * UI-thread runnable of ReSendTask.
     */
    private int timeCount;
    /**
     * The account taken from the intent action, sent as the user id in both the resend and the
     * final reset.
     */
    private String mailString;

    private View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reSendCode();
        }
    };

    private View.OnClickListener returnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SetPdByPhoneActivity.this.setResult(Activity.RESULT_CANCELED);
            SetPdByPhoneActivity.this.finish();
        }
    };

    private View.OnClickListener submitPasswd = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitNewPasswd();
        }
    };

    private RequestResult getCodeResult = new RequestResult() {
        @Override
        public void onSuccess(Object result) {
            // The countdown restarts only when the server accepts the request. On failure only a
            // toast is shown and the link is enabled again.
            if(!destroyed) {
                startReSendTimer();
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            // reSendCode disabled the link; it is enabled again here so the user can retry at
            // once.
            reSendTextView.setText(getString(R.string.re_send_SMS));
            reSendTextView.setEnabled(true);
            Util.sendToast(failure);
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            reSendTextView.setText(getString(R.string.re_send_SMS));
            reSendTextView.setEnabled(true);
            Util.sendToast(R.string.get_verification_code);
        }
    };

    private RequestResult resetPasswordResult = new RequestResult() {
        @Override
        public void onSuccess(Object result) {
            progressDialog.dismiss();
            Util.sendToast(R.string.reset_passwd_by_phone_success);
            SetPdByPhoneActivity.this.setResult(Activity.RESULT_OK);
            SetPdByPhoneActivity.this.finish();
        }

        @Override
        public void onFailure(CharSequence failure) {
            progressDialog.dismiss();
            Util.sendToast(failure);
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            progressDialog.dismiss();
            Util.sendToast(R.string.reset_passwd_by_mail_failed);
        }
    };

    private DialogInterface.OnKeyListener successDialogKey = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                SetPdByPhoneActivity.this.setResult(Activity.RESULT_OK);
                SetPdByPhoneActivity.this.finish();
            }
            return false;
        }
    };

    private DialogInterface.OnKeyListener progressDialogKey = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                // Back while the reset is pending finishes this screen as cancelled, so
                // ResetPdByPhoneActivity stays open.
                SetPdByPhoneActivity.this.setResult(Activity.RESULT_CANCELED);
                SetPdByPhoneActivity.this.finish();
            }
            return false;
        }
    };

    private EditText.OnEditorActionListener onEnterPress = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the repeat-password field has this listener, so done on the last input submits
            // the form.
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                submitNewPasswd();
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pd_by_phone);
        // The account arrives as the intent action
        mailString = getIntent().getAction();
        reSendTextView = (TextView) findViewById(R.id.set_passwd_by_phone_resend_tv);
        codeEditText = (EditText) findViewById(R.id.set_passwd_by_phone_code_et);
        newPdEditText = (EditText) findViewById(R.id.set_passwd_by_phone_new_password_et);
        repeatPdEditText = (EditText) findViewById(R.id.set_passwd_by_phone_repeat_password_et);

        reSendTextView.setOnClickListener(resendClickListener);
        repeatPdEditText.setOnEditorActionListener(onEnterPress);

        // The countdown starts as soon as the screen opens, because the previous screen has just
        // sent the verification request.
        startReSendTimer();
        initToolBar();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Cancelling the Timer drops its pending tasks and ends its thread.
        timer.cancel();
        super.onDestroy();
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.title_activity_reset_pd_by_phone));
        ToolBar.left_btn.setOnClickListener(returnBack);
        toolBar.showRightTextButton();
        ToolBar.right_text_btn.setText(R.string.reset);
        ToolBar.right_text_btn.setOnClickListener(submitPasswd);
    }

    private void submitNewPasswd() {
        String codeString = codeEditText.getText().toString();
        String newPdString = newPdEditText.getText().toString();
        String repeatPdString = repeatPdEditText.getText().toString();

        // Checks run in order and only the first failure is flagged. For example, code "1234" with
        // password "abc12" marks the new-password field as too short, and the repeat field is not
        // checked.
        if("".equals(codeString)) {
            codeEditText.setError(getString(R.string.code_null_error));
        } else if("".equals(newPdString)) {
            newPdEditText.setError(getString(R.string.personal_null_password));
        } else if(newPdString.length() < PASSWORD_MIN_LENGTH) {
            newPdEditText.setError(getString(R.string.personal_password_shorter));
        } else if(!newPdString.equals(repeatPdString)) {
            repeatPdEditText.setError(getString(R.string.personal_diffrence_password));
        } else {
            ResetPassword resetPassword = new ResetPassword();
            resetPassword.setResetType(2);
            resetPassword.setUserId(mailString);
            resetPassword.setPhoneUnique(codeString);
            resetPassword.setPassword(newPdString);
            showProgress();
            // Unlike the verification request, this one is sent as POST and carries the code as
            // phoneUnique along with the new password.
            sendRequest(PrefName.getServerUrl() + "/helper/password/passwordReset", resetPassword, "POST", ProtocolType.BASE, resetPasswordResult);
        }
    }

    private void reSendCode() {
        ResetPassword resetPassword = new ResetPassword();
        resetPassword.setResetType(2);
        resetPassword.setUserId(mailString);
        // The link is disabled and relabelled before sending, so a second tap cannot send another
        // request while this one is pending.
        reSendTextView.setEnabled(false);
        reSendTextView.setText(getString(R.string.sending_SMS));
        sendRequest(PrefName.getServerUrl() + "/helper/password/verificationPasswordReset", resetPassword, "GET", ProtocolType.BASE, getCodeResult);
    }

    private void startReSendTimer() {
        // timeCount is reset before the new task exists, so its first tick shows 59.
        timeCount = RE_SEND_TIME;
        if(reSendTask != null) {
            // Without this, two tasks would decrement the same counter and the countdown would run
            // twice as fast.
            reSendTask.cancel();
        }
        // A TimerTask cannot be scheduled twice, so every restart needs a new instance.
        reSendTask = new ReSendTask();
        // The first tick comes one second after scheduling, then one every second.
        timer.schedule(reSendTask, ONE_SECOND, ONE_SECOND);
    }

    private void showProgress() {
        progressDialog = new ProgressDialog(SetPdByPhoneActivity.this);
        progressDialog.setMessage(getString(R.string.reset_passwd_progress));
        progressDialog.setOnKeyListener(progressDialogKey);
        progressDialog.show();
    }

    // Counts down the seconds until the code may be requested again
    private class ReSendTask extends TimerTask {

        @Override
        public void run() {
            // Timer runs tasks on its own background thread, so the view updates are posted to the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeCount--;
                    // Starting at 60, the sixtieth tick brings the count to 0. That tick restores
                    // the resend label, enables the link and cancels the task, so no further ticks
                    // run.
                    if (timeCount == 0) {
                        reSendTextView.setText(getString(R.string.re_send_SMS));
                        reSendTextView.setEnabled(true);
                        reSendTask.cancel();
                    } else {
                        // Shows the seconds left as a bare number, for example 42.
                        reSendTextView.setText("" + timeCount);
                    }

                }
            });
        }
    }
}
