/*
 * Lets the user choose between following the system language, Chinese or English, and applies the
 * choice immediately. Each row click goes through selectLang, which stores the choice in
 * LanguageSetting, updates the locale configuration and re-runs onCreate so the layout and toolbar
 * are rebuilt with the new strings. Leaving by the toolbar back button or the hardware back key
 * ends in finishLangSetting, which reports RESULT_OK only if some row was tapped.
 */
package com.zallevan.officehelper.activity.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 语言设置
 */
public class LanguageSettingActivity extends BaseActivityWithPattern
    implements View.OnClickListener {
  private ImageView sysSelectView;//系统选择
  private ImageView zhSelectView;//中文选择
  private ImageView enSelectView;//英文选择
  /**
   * Set on any row tap, including a tap on the language already in use.
   */
  private boolean langHasChange = false;//是否改变语言

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_language_setting);
    initToolBar();
    initViews();
  }

  /**
   * 初始化控件
   */
  private void initViews() {
    findViewById(R.id.system_rl).setOnClickListener(this);
    findViewById(R.id.zh_rl).setOnClickListener(this);
    findViewById(R.id.en_rl).setOnClickListener(this);
    
    sysSelectView = (ImageView) findViewById(R.id.system_select_iv);
    zhSelectView = (ImageView) findViewById(R.id.zh_select_iv);
    enSelectView = (ImageView) findViewById(R.id.en_select_iv);
    ((TextView) findViewById(R.id.zh_tv)).setText("\u4e2d\u6587");
    ((TextView) findViewById(R.id.en_tv)).setText("English");
    // The check mark starts on the stored language; a value matching none of the three constants
    // leaves the marks as the layout defines them.
    showSelectImage(LanguageSetting.getCurrLang());
  }

  /**
   * 初始化头部控件
   */
  private void initToolBar() {
    ToolBar toolBar = new ToolBar(this);
    toolBar.setToolbarCentreText(getString(R.string.setting_language_dialog_title));
    ToolBar.hideRightButton();
    ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finishLangSetting();
      }
    });
  }

  /**
   * 完成语言设置
   */
  protected void finishLangSetting() {
    if (langHasChange) {
      // Without this call the activity finishes with Android's default result, RESULT_CANCELED, so
      // the caller can tell that no row was picked.
      setResult(RESULT_OK);
    }
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Only the back key is consumed; other keys return false and are not passed to the superclass.
    boolean flag = false;
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      finishLangSetting();
      flag = true;
    }
    return flag;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.system_rl:
        selectLang(LanguageSetting.LANG_TYPE_SYSTEM);
        break;
      case R.id.zh_rl:
        selectLang(LanguageSetting.LANG_TYPE_CN);
        break;
      case R.id.en_rl:
        selectLang(LanguageSetting.LANG_TYPE_EN);
        break;
      default:
        break;
    }
  }

  /**
   * 显示被选中图片
   * @param i 0 跟随系统，1 中文，2 英文
   */
  private void showSelectImage(int i) {
    switch (i) {
      case LanguageSetting.LANG_TYPE_SYSTEM:
        sysSelectView.setVisibility(View.VISIBLE);
        zhSelectView.setVisibility(View.INVISIBLE);
        enSelectView.setVisibility(View.INVISIBLE);
        break;
      case LanguageSetting.LANG_TYPE_CN:
        sysSelectView.setVisibility(View.INVISIBLE);
        zhSelectView.setVisibility(View.VISIBLE);
        enSelectView.setVisibility(View.INVISIBLE);
        break;
      case LanguageSetting.LANG_TYPE_EN:
        sysSelectView.setVisibility(View.INVISIBLE);
        zhSelectView.setVisibility(View.INVISIBLE);
        enSelectView.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  /**
   * 选择语言
   * @param i 0 跟随系统，1 中文，2 英文
   */
  private void selectLang(int i) {
    showSelectImage(i); //显示图片
    LanguageSetting.setLang(i);//设置语言
    LanguageSetting.updateLocaleConfig(this);//更新语言配置
    // Calling onCreate again re-inflates the layout under the updated locale and re-attaches every
    // listener. langHasChange is a field, so it survives this rebuild and is set afterwards.
    onCreate(null);
    langHasChange = true;
  }
}
