/*
 * Sets a new gesture pattern in two steps. The first completed pattern is captured in a closure,
 * and the listener is then swapped for one that compares the second entry against it. A match
 * saves the pattern through PatternUtil and calls modifyComplate, while a mismatch shows an error
 * and returns to the first step. When the view reports onError, the length error is shown and the
 * current step is kept.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import android.os.Bundle;

import com.syveza.locus.LocusPassWordView.OnCompleteListener;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

public class PatternModifyActivity extends BasePatternActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTip(getString(R.string.pattern_input_tip));

        initFirstPassword();

    }

    private void initFirstPassword() {
        setComplateCallback(new OnCompleteListener() {

            @Override
            public void onComplete(String inputPasswd) {
                Util.print("输入第一次密码完成");
                // The listener is swapped before the view is cleared, so the next pattern drawn
                // counts as the confirmation.
                reInputPassword(inputPasswd);
                resetView();
            }

            @Override
            public void onError() {
                setError(getString(R.string.pattern_password_lenth_error));
                resetView();
            }
        });
    }

    /**
     * 重新输入手势密码
     * 
     * @param firstPasswd
     *            第一次输入的手势密码
     */
    protected void reInputPassword(final String firstPasswd) {
        setTip(getString(R.string.pattern_re_input_tip));
        setComplateCallback(new OnCompleteListener() {

            @Override
            public void onComplete(String reInputPasswd) {

                if (StringUtil.null2blank(firstPasswd)
                        .equals(reInputPasswd)) {
                    Util.print("两次手势密码一致，密码有效");
                    // 密码有效
                    PatternUtil.savePassword(reInputPasswd);
                    modifyComplate();
                } else {
                    resetView();
                    setError(getString(R.string.pattern_password_re_input_error));
                    // Reinstalls the first-step listener, so both patterns must be entered again.
                    // No new tip is set here; the red mismatch error is shown until the next touch
                    // hides it.
                    initFirstPassword();
                }

            }

            @Override
            public void onError() {
                setError(getString(R.string.pattern_password_lenth_error));
                resetView();
            }
        });

    }

    /**
     * Default completion: a success toast, RESULT_OK and an unanimated close. PatternInitActivity
     * overrides it to open another screen instead.
     */
    protected void modifyComplate() {
        Util.print("手势密码修改完成，关闭手势密码页面");
        Util.sendToast(R.string.pattern_password_modify_success);
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0, 0);
    }

}
