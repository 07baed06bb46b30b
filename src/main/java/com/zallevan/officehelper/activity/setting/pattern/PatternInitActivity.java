/*
 * First-time pattern set-up. It reuses PatternModifyActivity's enter-twice flow, adds the skip
 * link, and marks the user as initialised as soon as the screen opens. On completion, whether by
 * saving or skipping, it opens the next screen and closes itself.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import android.content.Intent;
import android.os.Bundle;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.ModifyDefaultPasswordActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.Util;

public class PatternInitActivity extends PatternModifyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSkip();
        PatternUtil.setPasswordHadInit();// 设置该用户已经初始化

    }

    @Override
    protected void modifyComplate() {
        Intent intent = new Intent();
        Class<?> jumpTarget = MainActivity.class;
        // Guest users always go to the main screen. Other users go to the default-password change
        // screen when their stored password equals the default_password preference, or the literal
        // fallback if that preference is absent.
        boolean isGuest = mSharedPreferences.getBoolean("isGuestUser", false);
        if (!isGuest) {
            String password = PrefName.getCurrUserPasswd();
            if (mSharedPreferences.getString("default_password", "wafer").equals(password)) {// 如果当前密码为默认密码，则跳转到更改密码界面去 
                jumpTarget = ModifyDefaultPasswordActivity.class;
            }
        }
        Util.print("手势密码设置完成跳转到下个页面");
        intent.setClass(this, jumpTarget);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_zoom_in,
                R.anim.activity_zoom_out);
    }

}
