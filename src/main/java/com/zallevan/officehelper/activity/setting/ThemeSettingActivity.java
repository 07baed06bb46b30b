/*
 * Lets the user pick one of three themes and marks the pick with a check image. Each row click
 * goes through selectTheme. It updates the marks, stores and applies the theme through
 * ThemeSetting, re-runs onCreate so the layout is inflated again under the new theme, and sets
 * themeHasChange. The toolbar back button and the hardware back key both leave through
 * finishThemeSetting. That method returns RESULT_OK only when a theme was picked, so the caller
 * can tell whether anything changed.
 */
package com.zallevan.officehelper.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.setting.ThemeSetting;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 主题设置界面
 * 
 */
public class ThemeSettingActivity extends BaseActivityWithPattern implements OnClickListener {
    private ImageView defaultSelectView;// 默认选择
    private ImageView blueSelectView;// 蓝色选择
    private ImageView blackSelectView;// 黑色选择

    /**
     * Once any row is clicked this stays true for the rest of the activity instance, even if the
     * already active theme is picked again.
     */
    private boolean themeHasChange = false;// 主题是否已更改，如改变则在退出时返回结果

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_setting);

        initToolBar();
        initViews();
    }

    private void initViews() {
        findViewById(R.id.default_rl).setOnClickListener(this);
        findViewById(R.id.blue_rl).setOnClickListener(this);
        findViewById(R.id.black_rl).setOnClickListener(this);

        defaultSelectView = (ImageView) findViewById(R.id.default_select_iv);
        blueSelectView = (ImageView) findViewById(R.id.blue_select_iv);
        blackSelectView = (ImageView) findViewById(R.id.black_select_iv);
        // Marks the theme stored in ThemeSetting. Because selectTheme re-runs onCreate, this line
        // also restores the mark on the newly inflated views after every pick.
        showSelectImage(ThemeSetting.getCurrTheme());

    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.theme_title));
        ToolBar.hideRightButton();
        ToolBar.left_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finishThemeSetting();
            }
        });

    }

    protected void finishThemeSetting() {
        // When no theme was picked, no result is set, and the caller receives Android's default of
        // RESULT_CANCELED.
        if (themeHasChange) {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back takes the same exit path as the toolbar button so the result is set. Every other
        // key returns false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishThemeSetting();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.default_rl:
                selectTheme(ThemeSetting.THEME_DEFAULT);
                break;
            case R.id.blue_rl:
                selectTheme(ThemeSetting.THEME_BLUE);
                break;
            case R.id.black_rl:
                selectTheme(ThemeSetting.THEME_BLACK);
                break;
            default:
                break;
        }

    }

    /**
     * Shows exactly one check image for a known id. An unknown id leaves all three images as they
     * were.
     */
    private void showSelectImage(int selectThemeId) {
        switch (selectThemeId) {
            case ThemeSetting.THEME_DEFAULT:
                defaultSelectView.setVisibility(View.VISIBLE);
                blueSelectView.setVisibility(View.INVISIBLE);
                blackSelectView.setVisibility(View.INVISIBLE);
                break;
            case ThemeSetting.THEME_BLUE:
                defaultSelectView.setVisibility(View.INVISIBLE);
                blueSelectView.setVisibility(View.VISIBLE);
                blackSelectView.setVisibility(View.INVISIBLE);
                break;
            case ThemeSetting.THEME_BLACK:
                defaultSelectView.setVisibility(View.INVISIBLE);
                blueSelectView.setVisibility(View.INVISIBLE);
                blackSelectView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void selectTheme(int selectThemeId) {
        showSelectImage(selectThemeId);
        ThemeSetting.setTheme(selectThemeId);
        ThemeSetting.updateTheme();
        // Re-running onCreate inflates the layout again and rebinds the toolbar and rows, so the
        // theme applied above shows without restarting the activity. initViews then marks the
        // stored theme on the new views.
        onCreate(null);// 重新绘画
        // Set after the redraw. onCreate does not reset this field, so the flag survives the
        // redraw.
        themeHasChange = true;
    }
}
