/*
 * Edits the "cfwprefix" value in the private "smartofficepreferences" file. The field starts from
 * the stored value, or "0" when none is stored. Every text change is committed at once, so there
 * is no separate save step.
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
 * 办公门户的设置页面.
 */
public class SettingPortalActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_portal);
        initToolBar();
        initViews();
    }

    private void initViews() {
        // The preferences instance is captured by the watcher and reused for each write.
        final SharedPreferences pref = getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
        ((EditText) findViewById(R.id.prefix_et)).setText(pref.getString("cfwprefix", "0"));
        ((EditText) findViewById(R.id.prefix_et)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
               // Any text, including an empty field, is written as typed, with no checking.
               pref.edit().putString("cfwprefix", s.toString()).commit();
            }
        });
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.office_portal));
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
