/*
 * Edits the idoc server address, user name and password kept in the private
 * "smartofficepreferences" file. Each field is filled from its stored value or a default and is
 * written back on every text change. Every change also sets "idocloginsign" to false, so a
 * recorded successful login no longer stands for the edited values.
 */
package com.zallevan.officehelper.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * idoc的设置页面.
 */
public class SettingIdocActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_idoc);
        initToolBar();
        initViews();
    }

    private void initViews() {
        // One preferences instance is captured by all three watchers below.
        final SharedPreferences pref = getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
        ((EditText) findViewById(R.id.server_et)).setText(pref.getString("idocserverurl",
                "http://idoc.example:8099"));
        ((EditText) findViewById(R.id.server_et)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The value is committed on each keystroke, so the stored text always matches the
                // field, including when it is empty.
                pref.edit().putString("idocserverurl", s.toString()).commit();
                // 修改IP地址时，清除上次是否登录成功的标志信息
                pref.edit().putBoolean("idocloginsign", false).commit();
            }
        });

        // Default user name: the stored "useremail" if present, otherwise userid + "@" +
        // lastdomain. For example, userid "a" and lastdomain "b" give "a@b", and with neither
        // stored the result is "@". A stored "idocuser" overrides this default.
        String defaultIdocUserName = pref.getString("useremail", pref.getString("userid", "")
                + "@" + pref.getString("lastdomain", ""));
        ((EditText) findViewById(R.id.user_et)).setText(pref.getString("idocuser", defaultIdocUserName));
        ((EditText) findViewById(R.id.user_et)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                pref.edit().putString("idocuser", s.toString()).commit();
                // 修改用户名时，清除上次是否登录成功的标志信息
                pref.edit().putBoolean("idocloginsign", false).commit();
            }
        });

        ((EditText) findViewById(R.id.passwd_et)).setText(pref.getString("idocpasswd", "PASSWORD_PLACEHOLDER"));
        ((EditText) findViewById(R.id.passwd_et)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The password is stored exactly as typed, under the "idocpasswd" key.
                pref.edit().putString("idocpasswd", s.toString()).commit();
                // 修改密码时，清除上次是否登录成功的标志信息
                pref.edit().putBoolean("idocloginsign", false).commit();
            }
        });
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.setting_idoc_title));
        // Hides the toolbar's right button, leaving only the left button, which closes the screen.
        ToolBar.hideRightButton();
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
