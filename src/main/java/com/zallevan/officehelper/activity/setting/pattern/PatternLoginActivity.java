/*
 * Unlocks the app with the stored gesture pattern. onCreate reads the saved pattern once and
 * installs a listener. A match ends the screen with RESULT_OK, and any other entry uses up one of
 * five attempts. The last failure clears the pattern, logs the user off and opens LoginActivity.
 * The forgot link opens a dialog that accepts the account password instead and clears the pattern
 * on success. Back asks before exiting. Both the success and cancel paths call
 * BaseActivityWithPattern.removeBgStartTime before finishing.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syveza.locus.LocusPassWordView.OnCompleteListener;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

public class PatternLoginActivity extends BasePatternActivity {

    public static final String EXT_LOGIN_SUCCESS = "login.seccess";
    private static final int MAX_ERROR_TIMES = 5;
    /**
     * Holds the remaining attempts. onCreate sets it to MAX_ERROR_TIMES, and the error text shows
     * it.
     */
    private int errorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        errorCount = MAX_ERROR_TIMES;
        // Read once, so a pattern changed while this screen is open is not seen. null2blank turns
        // a missing pattern into a non-null string so the equals call below cannot throw.
        final String passwd = StringUtil.null2blank(PatternUtil.getPassword());

        setComplateCallback(new OnCompleteListener() {

            @Override
            public void onComplete(String passString) {
                if (passwd.equals(passString)) {
                    finishSuccess();
                } else {
                    onEnterError();
                }
            }

            @Override
            public void onError() {
                // An error reported by the pattern view uses up an attempt exactly as a wrong
                // pattern does.
                onEnterError();

            }

            private void onEnterError() {
                // Example: the count starts at 5, and the first wrong entry leaves 4 and shows
                // that number. The fifth wrong entry leaves 0 and takes the log-off branch, so
                // five failures in total are allowed.
                errorCount--;
                if (errorCount == 0) {
                    // 登陆错误达到到最大值，清除密码
                    PatternUtil.clearPasswd();
                    LogOff.startLogoff(null);// 清除用户登录信息
                    // finishCancel runs before the toast and the LoginActivity start, so the
                    // caller gets RESULT_CANCELED while the login screen opens.
                    finishCancel();

                    Util.sendToast(R.string.pattern_password_error_to_logoff);
                    startActivity(new Intent(PatternLoginActivity.this, LoginActivity.class));
                } else {
                    setError(getString(
                            R.string.pattern_password_error, errorCount));
                    // Clears the wrong pattern. The red count message stays until the next touch
                    // hides it.
                    resetView();
                }
            }
        });

        TextView forgotView = enableForgotView();
        forgotView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupPasswdDialog();
            }
        });

    }

    /**
     * 弹出忘记手势密码，验证密码的对话框
     */
    protected void popupPasswdDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        final LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.alert_verify_passwd, null);
        TextView title = (TextView) layout.findViewById(R.id.title_tv);
        title.setText(R.string.pattern_skip_title);
        layout.findViewById(R.id.confirm).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Checks the account password rather than the pattern. On a match the
                        // stored pattern is cleared before the screen finishes with success.
                        String passwd = PrefName.getCurrUserPasswd();
                        String inputPassw = ((EditText) layout
                                .findViewById(R.id.passwd_et)).getText()
                                .toString();
                        if (passwd.equals(inputPassw)) {
                            alertDialog.dismiss();
                            PatternUtil.clearPasswd();

                            finishSuccess();
                        } else {
                            // A wrong password empties the field and keeps the dialog open for
                            // another try. It does not use up a pattern attempt.
                            Util.sendToast(R.string.pattern_input_passwd_error);
                            ((EditText) layout.findViewById(R.id.passwd_et)).setText("");
                        }

                    }
                });
        layout.findViewById(R.id.cancel).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog.setView(layout);
        // The keyboard is requested for the password field before the dialog is shown.
        Util.showKeyboard(layout.findViewById(R.id.passwd_et), this);
        alertDialog.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back never closes the screen directly. It asks first, and only the positive button
            // calls finishCancel.
            dialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_app));
        builder.setPositiveButton(getString(R.string.exit_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        finishCancel();
                    }
                });

        builder.setNegativeButton(getString(R.string.exit_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        // Neither the back key nor an outside touch closes the dialog, so the user must choose one
        // of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    private void finishSuccess() {
        Util.print("手势认证成功，清除计数");
        BaseActivityWithPattern.removeBgStartTime();// 清除计数
        setResult(RESULT_OK);
        finish();
        // Zero animations make the unlock screen close without a transition.
        overridePendingTransition(0, 0);
    }

    private void finishCancel() {
        BaseActivityWithPattern.removeBgStartTime();
        setResult(RESULT_CANCELED);
        finish();
    }

}
