/*
 * Runs the first registration step: checking a mobile number with an SMS code, guarded by an image
 * captcha. At start, after failures and after each completed step, it fetches a temporary token
 * and loads the captcha image for that token. Sending a code submits the token, the number and the
 * typed image code, then starts a 60-second countdown before the send button can be used again.
 * The next button, enabled only while the phone and SMS fields hold text, submits the number and
 * SMS code. A returned token opens the password screen for a result. When that screen returns,
 * this activity may pass an auto-login result back with the phone number, and then it finishes.
 */
package com.zallevan.officehelper.activity.regist;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.regist.dto.result.GetTempTokenResult;
import com.zallevan.officehelper.activity.regist.dto.result.VerifyCodeResult;
import com.zallevan.officehelper.activity.regist.dto.send.RegistUser;
import com.zallevan.officehelper.activity.regist.dto.send.SendVerifyCode;
import com.zallevan.officehelper.activity.regist.dto.send.VerifyCode;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class RegistActivity extends BaseActivity {
    /**
     * Extra key under which the entered phone number is returned to the caller for auto-login.
     */
    public static final String REGISTED_USERID = "registed.userid";

    public static final String REGISTED_PASSWD = "registed.passwd";

    private EditText mobileEt;

    private EditText smsCodeEt;

    private EditText imgNumberEt;

    private Button sendCodeBt;

    private Button nextBt;

    private ImageView verifyIv;

    /**
     * Token from the latest getTempToken response. It links the captcha image shown to the
     * send-code request, and it stays null until the first fetch succeeds.
     */
    private String tempToken = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regist);

        findViews();

        initViews();

        initToolbar();

        refreshNextBtStatus();

        initImageVerifyCode();
    }

    private void initToolbar() {
        ToolBar myBar = new ToolBar(this);

        // title
        myBar.setToolbarCentreText(getString(R.string.regist_activity_title));

        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * One listener serves all three clickable views. Tapping the captcha image fetches a fresh
     * token and image, the send button requests an SMS code, and the next button checks the SMS
     * code.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.number_iv:
                    initImageVerifyCode();
                    break;
                case R.id.send_code_bt:
                    attempSendCode();
                    break;
                case R.id.regist_next_button:
                    attempVerifyCode();
                    break;

                default:
                    break;
            }
        }
    };

    private void findViews() {
        mobileEt = (EditText) findViewById(R.id.mobile_et);
        smsCodeEt = (EditText) findViewById(R.id.sms_code_et);
        imgNumberEt = (EditText) findViewById(R.id.img_number_et);
        sendCodeBt = (Button) findViewById(R.id.send_code_bt);
        nextBt = (Button) findViewById(R.id.regist_next_button);
        verifyIv = (ImageView) findViewById(R.id.number_iv);
    }

    private void initViews() {
        sendCodeBt.setOnClickListener(onClickListener);
        nextBt.setOnClickListener(onClickListener);

        // Looks up the same view id that findViews stored in verifyIv.
        findViewById(R.id.number_iv).setOnClickListener(onClickListener);

        mobileEt.addTextChangedListener(textWatcher);
        smsCodeEt.addTextChangedListener(textWatcher);
    }

    /**
     * Requests a new temporary token. On success the image-code field is cleared and the captcha
     * for the new token is loaded. On failure or error the image shows the failed drawable. Each
     * call replaces tempToken, so an image code typed for the earlier image should not be reused.
     */
    private void initImageVerifyCode() {
        String surl = PrefName.getServerUrl() + "/out/trial/getTempToken";

        HttpProtocolService.sendProtocol(surl, null, "GET", ProtocolType.GET_TEMP_TOKEN,
                new RequestResult() {
                    @Override
                    public ProtocolType getType() {
                        return super.getType();
                    }

                    @Override
                    public void onSuccess(Object res) {
                        GetTempTokenResult result = (GetTempTokenResult) res;
                        tempToken = result.getData();
                        imgNumberEt.setText("");
                        refreshVerifyImage(tempToken);
                    }

                    @Override
                    public void onFailure(CharSequence errorString) {
                        Util.print(errorString);
                        Util.sendToast(errorString);
                        verifyIv.setImageDrawable(getResources().getDrawable(
                                R.drawable.verify_failed));
                    }

                    @Override
                    public void OnErrorResult(CharSequence errorString) {
                        super.OnErrorResult(errorString);
                        verifyIv.setImageDrawable(getResources().getDrawable(
                                R.drawable.verify_failed));
                    }

                });
    }

    private void refreshVerifyImage(String tempToken) {
        // The current time in milliseconds is appended as an extra query part, so repeated loads
        // for the same token each use a different URL.
        String imageUrl = PrefName.getServerUrl() + "/out/trial/getKaptchaImage?tempToken="
                + tempToken + "&" + System.currentTimeMillis();
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

        // A non-null return is shown at once. A null return shows the loading drawable until the
        // callback delivers the bitmap, and a null bitmap in the callback shows the failed
        // drawable.
        Bitmap cacheImage = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                if (imageDrawable == null) {
                    verifyIv.setImageDrawable(getResources().getDrawable(R.drawable.verify_failed));
                }
                else {
                    verifyIv.setImageBitmap(imageDrawable);
                }
            }
        });

        if (cacheImage == null) {
            verifyIv.setImageDrawable(getResources().getDrawable(R.drawable.verify_loading));
        }
        else {
            verifyIv.setImageBitmap(cacheImage);
        }

    }

    /**
     * Only the phone format is checked locally. The image code is sent as typed, together with
     * tempToken, in the same request.
     */
    private void attempSendCode() {
        String number = mobileEt.getText().toString();
        if (!checkMobileNumFormat(number)) {
            Util.sendToast(R.string.regist_mobile_not_valid);
        }
        else {
            String imgCode = imgNumberEt.getText().toString();

            SendVerifyCode send = new SendVerifyCode();
            send.setTempToken(tempToken);
            send.setMobile(number);
            send.setImgCode(imgCode);

            showProgBar(getString(R.string.send_verify_code_progress));

            String surl = PrefName.getServerUrl() + "/out/trial/generateRemoteCode";

            HttpProtocolService.sendProtocol(surl, send, "GET", ProtocolType.GET_TEMP_TOKEN,
                    new RequestResult() {
                        @Override
                        public ProtocolType getType() {
                            return super.getType();
                        }

                        @Override
                        public void onSuccess(Object res) {
                            // On success the countdown takes over the send button: it keeps it
                            // disabled and replaces its text with the remaining seconds.
                            startShowReSendCount();
                            hideProgBar();
                            Util.sendToast(R.string.regist_mobile_send_success);
                        }

                        @Override
                        public void onFailure(CharSequence errorString) {
                            Util.print(errorString);
                            Util.sendToast(errorString);
                            // After a failure the button is re-enabled and a new captcha is
                            // fetched, so the user types the code from a new image before
                            // retrying.
                            enableSendBt();
                            initImageVerifyCode();
                            hideProgBar();
                        }

                        @Override
                        public void OnErrorResult(CharSequence errorString) {
                            super.OnErrorResult(errorString);
                            enableSendBt();
                            initImageVerifyCode();
                            hideProgBar();
                        }

                    });

            // Disables the button right after the request is handed off, so repeated taps cannot
            // send twice while waiting. The failure callbacks re-enable it, or the countdown does
            // after a success.
            disableSendBt();
        }
    }

    private void disableSendBt() {
        sendCodeBt.setEnabled(false);
    }

    private void enableSendBt() {
        sendCodeBt.setEnabled(true);
        sendCodeBt.setText(R.string.get_regist_code);
    }

    /**
     * Seconds to wait after a successful send before another code can be requested.
     */
    private static final int RE_SEND_VERIFY_CODE_TIME_DURING = 60;

    /**
     * Remaining seconds. It is decremented on the Timer's thread and read on the main thread
     * inside the posted runnable.
     */
    private int leftTime = RE_SEND_VERIFY_CODE_TIME_DURING;

    private Timer showSendTimeTimer;

    /**
     * Cancels any earlier countdown so two timers never decrement leftTime together. Ticks start
     * one second after scheduling and repeat every second, and each tick posts its UI update to
     * the main looper. Example: starting at 60, the button first reads 60, the first tick shows
     * 59, and so on down to 1. The tick that reaches 0 re-enables the button, fetches a new
     * captcha and cancels the timer.
     */
    private void startShowReSendCount() {
        if (showSendTimeTimer != null) {
            showSendTimeTimer.cancel();
        }

        showSendTimeTimer = new Timer();
        leftTime = RE_SEND_VERIFY_CODE_TIME_DURING;

        showResendText(leftTime);

        showSendTimeTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's thread. Views are only touched inside the runnable posted to
                // handle.
                leftTime--;

                handle.post(new Runnable() {

                    @Override
                    public void run() {
                        if (leftTime > 0) {
                            showResendText(leftTime);
                        }
                        else {
                            enableSendBt();

                            // fetch a new image verify code
                            initImageVerifyCode();

                            // Stops further ticks once the countdown has reached zero.
                            showSendTimeTimer.cancel();
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Handler bound to the main looper, used to move each timer tick onto the UI thread.
     */
    private Handler handle = new Handler(Looper.getMainLooper());

    private void showResendText(int leftCount) {
        sendCodeBt.setText(getString(R.string.get_regist_code_wating, leftCount));
    }

    /**
     * Request code used to open the password screen; onActivityResult matches on it.
     */
    private static final int SET_REGISTER_PASSWD = 10;

    /**
     * Checks the phone format and that the SMS code contains only digits, then sends both to
     * validateRemoteCode. On a non-null result it fetches a fresh captcha, clears the SMS field
     * and passes the returned data string to the password step. A null result only hides the
     * progress bar without moving on.
     */
    private void attempVerifyCode() {
        String mobileNumber = mobileEt.getText().toString();

        if (!checkMobileNumFormat(mobileNumber)) {
            Util.sendToast(R.string.regist_mobile_not_valid);
        }
        else {
            String code = smsCodeEt.getText().toString();

            if (!checkVerifyCode(code)) {
                Util.sendToast(R.string.regist_verify_code_not_valid);
            }
            else {
                VerifyCode verifyCode = new VerifyCode();
                verifyCode.setMobile(mobileNumber);
                verifyCode.setRemoteCode(code);

                showProgBar(getString(R.string.send_verify_code_progress));

                String surl = PrefName.getServerUrl() + "/out/trial/validateRemoteCode";

                HttpProtocolService.sendProtocol(surl, verifyCode, "GET",
                        ProtocolType.VERIFY_CODE, new RequestResult() {
                            @Override
                            public ProtocolType getType() {
                                return super.getType();
                            }

                            @Override
                            public void onSuccess(Object res) {
                                VerifyCodeResult result = (VerifyCodeResult) res;

                                if (result != null) {
                                    initImageVerifyCode();
                                    smsCodeEt.setText("");
                                    verifySuccess(result.getData());
                                }

                                hideProgBar();
                            }

                            @Override
                            public void onFailure(CharSequence errorString) {
                                Util.sendToast(errorString);
                                hideProgBar();
                            }

                            @Override
                            public void OnErrorResult(CharSequence errorString) {
                                super.OnErrorResult(errorString);
                                hideProgBar();
                            }

                        });
            }
        }
    }

    /**
     * Wraps the token returned by verification in a RegistUser and opens the password screen with
     * SET_REGISTER_PASSWD, so its outcome comes back to onActivityResult.
     */
    private void verifySuccess(String verifyStr) {
        RegistUser registUser = new RegistUser();
        registUser.setToken(verifyStr);

        RegistPasswordActivity.start(this, registUser, SET_REGISTER_PASSWD);
    }

    /**
     * The pattern "[0-9]*" also matches an empty string, so only non-digit characters fail here.
     * For example, "0123" passes and "12a4" fails. The next button stays disabled while the field
     * is blank.
     */
    private boolean checkVerifyCode(String code) {
        if (code == null) {
            return false;
        }

        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(code).matches();
    }

    private void refreshNextBtStatus() {
        // Enabled only when the phone and SMS-code fields both hold non-blank text. The image code
        // is not part of the SMS-code check, so its field does not affect this.
        nextBt.setEnabled(StringUtil.isNotBlank(mobileEt.getText().toString())
                && StringUtil.isNotBlank(smsCodeEt.getText().toString()));
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshNextBtStatus();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Whatever the password screen returns, this activity finishes. Only an intent whose
        // action is "action_auto_login" is passed on as RESULT_OK, with the phone number added
        // under REGISTED_USERID.
        switch (requestCode) {
            case SET_REGISTER_PASSWD:
                if (data != null && "action_auto_login".equals(data.getAction())) {
                    data.putExtra(REGISTED_USERID, mobileEt.getText().toString());
                    setResult(RESULT_OK, data);
                }

                finish();

                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a running countdown so its timer thread stops once the screen is destroyed.
        if (showSendTimeTimer != null) {
            showSendTimeTimer.cancel();
            showSendTimeTimer = null;
        }
    }

    /**
     * Accepts exactly 11 digits starting with 1. For example, "12345678901" passes, "1234567890"
     * fails on length, and "22345678901" fails on the first digit. A null number returns false.
     */
    public static boolean checkMobileNumFormat(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }

        Pattern pattern = Pattern.compile("[0-9]*");

        return pattern.matcher(phoneNumber).matches()
                && phoneNumber.length() == 11
                && phoneNumber.startsWith("1");
    }
}
