/*
 * Runs the settings screen. It fills the views from stored preferences and package info, sends
 * taps to sub-screens or to one of two share dialogs, and reports back to the activity that opened
 * it. onCreate wires the views, then the toolbar, then the stored values, while onResume reloads
 * the user name and photo each time the screen comes back to the front. Rows in the share dialogs
 * route to the same onClick, which posts to a server path and, on success, hands the returned text
 * to the chosen channel. The caller receives RESULT_OK after a language or theme change, or
 * RESULT_OK with a "logout" extra after a logoff.
 */
package com.zallevan.officehelper.activity.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.personal.PersonalActivity;
import com.zallevan.officehelper.activity.setting.pattern.SettingPatternActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.constants.Theme;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.ShereMessageResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.setting.AppUpdate;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.setting.ThemeSetting;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.MailUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SlideSwitch;
import com.zallevan.officehelper.widget.SlideSwitch.OnSwitchChangedListener;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * Serves as the single click listener both for its own rows and for the rows of whichever share
 * dialog is open, so ids from three layouts meet in one switch.
 */
public class SettingActivity extends BaseActivityWithPattern implements OnClickListener{
    /**
     * App-wide preferences from MyApplication, used here for user info and the theme id; the
     * switch listeners and initNotifyStatus call MyApplication.getPref() again instead of using
     * this field.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Request codes that onActivityResult matches to decide between reloading the screen and
     * finishing with a logoff.
     */
    private static final int SET_LANG_REQUEST_CODE = 10;//语言设置
    private static final int SET_THEME_REQUEST_CODE = 20;//皮肤设置
    private static final int LOGO_OFF_REQUEST_CODE = 30;//注销

    // 设置是否改变过。 改变过都RESULT_OK;
    private boolean cfgHasChange = false;

    private SlideSwitch msgAlertSwitch, msgSoundSwitch;

    private ImageView photoImageView, themeImageView, supportPhotoImageView;

    private TextView nameTextView, jobTextView, supportNameTextView;
    private TextView versionTextView,langTextView,themeTextView;

    /**
     * Contact id passed to ContactDataUpdate in initSupportUser.
     */
    public static final String SUPPORT_USER_ID = "sws";
    /**
     * Counts long presses on the version value; checkToShowVersionCode resets it at 3.
     */
    private int clickVersionTimes = 0;
    /**
     * Counts long presses on the toolbar's right button, up to 3; onCreate resets it.
     */
    private int showLogActivityTimes;
    
    /**
     * The share dialog currently open, replaced each time one is built. The cancel cases in
     * onClick and the success handlers dismiss it, so they rely on a dialog having been shown
     * first.
     */
    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and initViews must run before
        // initSettingValue writes into the fields it assigns.
        setContentView(R.layout.activity_setting);
        mSharedPreferences = MyApplication.getPref();
        // Reset here because onActivityResult calls onCreate again after a language or theme
        // change.
        showLogActivityTimes= 0;
        initViews();
        initToolBar();
        initSettingValue();
    }

    private void initViews() {
        findViewById(R.id.personal_layout).setOnClickListener(this);
        findViewById(R.id.office_portal_rl).setOnClickListener(this);
        findViewById(R.id.wifi_rl).setOnClickListener(this);
        findViewById(R.id.idoc_rl).setOnClickListener(this);
        findViewById(R.id.theme_rl).setOnClickListener(this);
        findViewById(R.id.language_rl).setOnClickListener(this);
        findViewById(R.id.support_rl).setOnClickListener(this);
        findViewById(R.id.version_action_tv).setOnClickListener(this);
        findViewById(R.id.share_rl).setOnClickListener(this);
        findViewById(R.id.to_friend_rl).setOnClickListener(this);
        findViewById(R.id.pattern_rl).setOnClickListener(this);

        themeImageView =  (ImageView) findViewById(R.id.theme_color_iv);
        photoImageView = (ImageView) findViewById(R.id.personal_photo_iv);
        nameTextView = (TextView) findViewById(R.id.personal_name_value);
        jobTextView = (TextView) findViewById(R.id.personal_job_value);
        versionTextView = (TextView) findViewById(R.id.version_value_tv);
        langTextView = (TextView) findViewById(R.id.language_tv);
        themeTextView = (TextView) findViewById(R.id.theme_name_tv);
        msgAlertSwitch = (SlideSwitch) findViewById(R.id.msg_alert_switch);
        msgSoundSwitch = (SlideSwitch) findViewById(R.id.msg_sound_switch);
        // Each listener commits its own preference key whenever its switch changes.
        msgAlertSwitch.setOnSwitchChangedListener(msgNotifySwitchChange);
        msgSoundSwitch.setOnSwitchChangedListener(msgSoundSwitchChange);

        findViewById(R.id.version_value_tv).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                checkToShowVersionCode();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    /**
     * 长按3次查看version code
     */
    private void checkToShowVersionCode() {
        // On the 3rd long press a toast shows the version code and the count returns to 0, so the
        // 6th, 9th and later multiples of 3 show it again.
        clickVersionTimes++;
        if (clickVersionTimes == 3) {
            Util.sendToast("Version Code: " + Util.getVersionCode());
            clickVersionTimes = 0;
        }
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.setting_title_string));
        toolBar.showRightButton();
        // Clearing the image leaves the right button with no picture while it still takes long
        // presses for the log screen.
        ToolBar.right_btn.setImageBitmap(null);
        ToolBar.right_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The first three long presses only raise the count from 0 to 3. The fourth and
                // every later one open LogActivity, because the count stays at 3 until onCreate
                // runs again.
                if (showLogActivityTimes < 3) {
                    ++showLogActivityTimes;
                } else {
                    SettingActivity.this.startActivity(new Intent(SettingActivity.this, LogActivity.class));
                }
                return true;
            }
        });
        // The toolbar back button goes through finishSetting, so a pending change still sets the
        // result.
        ToolBar.left_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSetting();
            }
        });
    }

    /**
     * 结束设置。
     */
    private void finishSetting() {
        // RESULT_OK is set only after a language or theme change came back; otherwise no result is
        // set and the caller receives the platform default, RESULT_CANCELED.
        if (cfgHasChange) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     *  返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key takes the same path as the toolbar back button; any other key returns
        // false.
        boolean res = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
            finishSetting();
            res = true;
        }
        return res;
    }

    /**
     *  初始化设置的值
     */
    private void initSettingValue() {
        // User info is loaded in onResume instead, so that it is refreshed after returning from
        // the personal screen.
        initNotifyStatus();
        initTheme();
        initLang();
        initSupportUser();
        initVersion();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, which picks up a name or photo changed elsewhere.
        initUserInfo();
        super.onResume();
    }

    //提示消息状态初始化
    private void initNotifyStatus() {
        // Both flags default to true when their key is absent. The keys must match the ones the
        // switch listeners write.
        msgAlertSwitch.setStatus(MyApplication.getPref().getBoolean("msgNotify", true));
        msgSoundSwitch.setStatus(MyApplication.getPref().getBoolean("msgSound", true));
    }

    //用户信息初始化
    private void initUserInfo() {
        // The display name comes from the contacts cache, keyed by the current user id.
        nameTextView.setText(ContactsCache.getInstance().getNameById(PrefName.getCurrUserId()));
        mSharedPreferences.getString("userdept", "");
        mSharedPreferences.getString("userjob", "");

        // The photo URL is the server URL followed by the stored path, so an empty stored path
        // leaves only the server URL.
        String iconUrl = mSharedPreferences.getString("userphotoweb", "");
        AsyncImageLoader loader = new AsyncImageLoader();
        // A non-null return is shown at once. loadPhotoCallBack also sets the photo when the
        // loader calls it with a bitmap.
        Bitmap bitmap = loader.loadDrawable(PrefName.getServerUrl() + iconUrl, loadPhotoCallBack);
        if (bitmap != null) {
            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
        }
    }

    /**
     * 客服人员信息初始化
     */
    private void initSupportUser() {
        // Asks ContactDataUpdate for the contact with SUPPORT_USER_ID; the return value is not
        // read here.
        ContactDataUpdate.getInstance().getContacts(SUPPORT_USER_ID);
    }

    //初始化皮肤信息
    private void initTheme() {
        // Falls back to ThemeSetting.THEME_DEFAULT when no theme id is stored. If Theme.getFrome
        // returns null, the name and colour views keep their layout values.
        int themeId = mSharedPreferences.getInt("themeId", ThemeSetting.THEME_DEFAULT);
        Theme theme = Theme.getFrome(themeId);
        if (null != theme) {
            themeTextView.setText(getString(theme.getNameResId()));
            themeImageView.setBackgroundColor(theme.getColor());
        }
    }

    //初始化语言信息
    private void initLang() {
        // The language id serves as an index into the names array and is also stored as the view's
        // tag, so it has to lie within that array.
        int langId = LanguageSetting.getCurrLang();
        langTextView.setText(LanguageSetting.getLangNames()[langId]);
        langTextView.setTag(langId);
    }

    //初始化版本信息
    private void initVersion() {
        PackageInfo info = null;
        try {
            // Reads this app's own package info with no flags and shows its version name; if the
            // lookup throws NameNotFoundException, the text keeps its layout value.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = info.versionName;// 版本名
            versionTextView.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_layout://我的信息标签
                // Opened for a result; a RESULT_OK coming back under LOGO_OFF_REQUEST_CODE is
                // treated as a logoff.
                startActivityForResult(new Intent(SettingActivity.this, PersonalActivity.class), LOGO_OFF_REQUEST_CODE);
                break;

            case R.id.pattern_rl://手势锁屏标签
                startActivity(new Intent(SettingActivity.this, SettingPatternActivity.class));
                break;

            case R.id.office_portal_rl://办公门户设置标签
                JumpToActivity(SettingPortalActivity.class);
                break;

            case R.id.idoc_rl://idoc设置标签
                JumpToActivity(SettingIdocActivity.class);
                break;

            case R.id.theme_rl://皮肤调配标签
                // Opened for a result so that a changed theme reloads this screen.
                startActivityForResult(new Intent(SettingActivity.this, ThemeSettingActivity.class), SET_THEME_REQUEST_CODE);
                break;

            case R.id.language_rl://语言设置标签
                startActivityForResult(new Intent(SettingActivity.this, LanguageSettingActivity.class), SET_LANG_REQUEST_CODE);
                break;

            case R.id.share_rl://分享给朋友标签
                dialogInvited(SettingActivity.this);
                break;

            case R.id.to_friend_rl://内部推广标签
                dialogRecommend(this);
                break;

            case R.id.version_action_tv://检查更新标签
                // A new AppUpdate is created on each tap.
                AppUpdate appUpdate = new AppUpdate(this);
                appUpdate.checkNewVersion();
                break;

            case R.id.support_rl://意见反馈标签
                Intent feedBacktIntent = new Intent(this, IdeaFeedBackActivity.class);
                startActivity(feedBacktIntent);
                break;

            // The recommend dialog's text channels post to "recommend" and its copy row posts to
            // "recommendLink". The view id goes along so the success handler can pick the channel.
            case R.id.weChat_rl: // 微信  小弹出框里面的分享标签
                sendRequestToServer("/helper/share/recommend",view.getId());
                break;

            case R.id.email_rl://邮箱
                sendRequestToServer("/helper/share/recommend",view.getId());
                break;

            case R.id.phone_rl://发送短信
                sendRequestToServer("/helper/share/recommend",view.getId());
                break;

            case R.id.connection_rl://链接
                sendRequestToServer("/helper/share/recommendLink",view.getId());
                break;

            // Dismisses the dialog built by dialogRecommend.
            case R.id.to_cancel://取消
                dialog.dismiss();
                break;

            // The invite dialog's text channels post to "Invited" and its copy row posts to
            // "InvitedLink".
            case R.id.share_weChat_rl://分享给朋友的微信
                sendRequestToServer("/helper/share/Invited",view.getId());
                break;

            case R.id.share_email_rl://邮箱
                sendRequestToServer("/helper/share/Invited",view.getId());
                break;

            case R.id.share_phone_rl://发送短信
                sendRequestToServer("/helper/share/Invited",view.getId());
                break;

            case R.id.copy_connection_rl://分享给朋友链接的复制
                sendRequestToServer("/helper/share/InvitedLink",view.getId());
                break;

            // Dismisses the dialog built by dialogInvited.
            case R.id.share_to_cancel://取消
                dialog.dismiss();
                break;
        }
    }

    /**
     * 内部推广  soft 推荐
     * @param mContext
     */
    private void dialogRecommend(SettingActivity mContext) {
        // Builds the recommend dialog at full width, anchored to the bottom, raised by a dimension
        // offset and slightly translucent. Each of its rows calls back into onClick.
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.activity_share_dialog);
        Window window = dialog.getWindow();
        LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // With Gravity.BOTTOM, lp.y moves the window up from the bottom edge by this many pixels.
        int yPostion = getResources().getDimensionPixelOffset(R.dimen.title_height_share);
        lp.x = 0; // 新位置X坐标
        lp.y = yPostion; // 新位置Y坐标
        lp.alpha = 0.95f; // 透明度
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.findViewById(R.id.weChat_rl).setOnClickListener(this);
        dialog.findViewById(R.id.email_rl).setOnClickListener(this);
        dialog.findViewById(R.id.phone_rl).setOnClickListener(this);
        dialog.findViewById(R.id.connection_rl).setOnClickListener(this);
        dialog.findViewById(R.id.to_cancel).setOnClickListener(this);

        dialog.show();
    }

    /**
     * Posts to the server URL plus localUrl, with no parameters and a RESULTSHARE protocol type.
     * The callback below is built around the tapped row's id, captured as final.
     */
    private void sendRequestToServer(String localUrl, final int id) {
        RequestResult request = new RequestResult() {
            @Override
            public ProtocolType getType() {
                return ProtocolType.RESULTSHARE;
            }

            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // The result is cast to ShereMessageResult, and its data's resObj holds the text
                // to share.
                ShereMessageResult shereMessageResult = (ShereMessageResult) result;
                String shereMessage  = shereMessageResult.getData().getResObj();

                // Each channel dismisses the dialog only after it has handed off the text.
                switch (id) {
                    case R.id.weChat_rl:
                        try {
                            Intent intent = new Intent();
                            // Sends plain text straight to one external app's share activity
                            // through an explicit component. If that app is missing, startActivity
                            // throws, the catch shows a toast, and the dialog stays open.
                            ComponentName comp = new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.setComponent(comp);
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shereMessage);
                            startActivity(intent);
                            dialog.dismiss();
                        } catch (Exception e) {
                            Util.sendToast("没有可以处理的应用");
                        }
                        break;
                    case R.id.email_rl://邮箱
                        MailUtil.sendMail(SettingActivity.this, shereMessage);
                        dialog.dismiss();
                        break;
                    case R.id.phone_rl://发短信
                        // An empty recipient is passed, so PhoneUtil receives only the message
                        // body.
                        PhoneUtil.sendSms(SettingActivity.this,"",shereMessage);
                        dialog.dismiss();
                        break;
                    case R.id.connection_rl://复制
                        ClipboardManager clip = (ClipboardManager) getSystemService(
                                Context.CLIPBOARD_SERVICE);

                        // Places the returned text on the system clipboard; a toast reports the
                        // copy before the dialog is dismissed.
                        clip.setText(shereMessage);  //设置剪切板的值

                        if (clip.getText().toString().trim() != null) {
                            Util.sendToast(getString(R.string.copy_doc_url_success));
                            dialog.dismiss();
                        } else {
                            Util.sendToast(getString(R.string.copy_doc_url_failed));
                        }
                        break;

                    case R.id.share_weChat_rl: //邀请朋友
                        try {
                            Intent intent = new Intent();
                            ComponentName comp = new ComponentName("com.tencent.mm",
                                    "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.setComponent(comp);
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shereMessage);
                            startActivity(intent);
                            dialog.dismiss();
                        } catch (Exception e) {
                            Util.sendToast("没有可以处理的应用");
                        }
                        break;
                    case R.id.share_email_rl://邀请朋友邮箱
                        MailUtil.sendMail(SettingActivity.this, shereMessage);
                        dialog.dismiss();
                        break;
                    case R.id.share_phone_rl://邀请朋友短信
                        PhoneUtil.sendSms(SettingActivity.this,"",shereMessage);
                        dialog.dismiss();
                        break;
                    case R.id.copy_connection_rl://复制链接
                        ClipboardManager clip2 = (ClipboardManager) getSystemService(
                                Context.CLIPBOARD_SERVICE);

                        clip2.setText(shereMessage);  //设置剪切板的值


                        if (clip2.getText().toString().trim() != null) {
                            Util.sendToast(getString(R.string.copy_doc_url_success));
                            dialog.dismiss();
                        } else {
                            Util.sendToast(getString(R.string.copy_doc_url_failed));
                        }
                        break;
                }
            }

            @Override
            public void onFailure(CharSequence s) {
                // Failures and error results only show their message; the dialog stays open so
                // another row can be tapped.
                Util.sendToast(SettingActivity.this, s.toString());
            }

            @Override
            public void OnErrorResult(CharSequence errstr) {
                Util.sendToast(SettingActivity.this, errstr.toString());
            }
        };
        sendRequest(PrefName.getServerUrl()+localUrl, null, "POST", ProtocolType.RESULTSHARE, request);
    }

    /**
     *  分享给朋友弹出框
     * @param mContext
     */
    private void dialogInvited(Activity mContext) {
        // Uses the same bottom-anchored window setup as dialogRecommend, but with the invite
        // layout and its share_* row ids.
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.activity_share_friends_dialog);
        Window window = dialog.getWindow();
        LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        int yPostion = getResources().getDimensionPixelOffset(R.dimen.title_height_share);
        lp.x = 0; // 新位置X坐标
        lp.y = yPostion; // 新位置Y坐标
        lp.alpha = 0.95f; // 透明度
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.findViewById(R.id.share_weChat_rl).setOnClickListener(this);
        dialog.findViewById(R.id.share_email_rl).setOnClickListener(this);
        dialog.findViewById(R.id.share_phone_rl).setOnClickListener(this);
        dialog.findViewById(R.id.copy_connection_rl).setOnClickListener(this);
        dialog.findViewById(R.id.share_to_cancel).setOnClickListener(this);

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and super.onActivityResult is called only in that case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SET_LANG_REQUEST_CODE: //语言设置
                    // Calling onCreate again re-inflates the layout and reruns every init step, so
                    // texts and colours reload under the new language or theme. The flag makes
                    // finishSetting report RESULT_OK.
                    onCreate(null);
                    cfgHasChange = true;
                    break;
                case SET_THEME_REQUEST_CODE: //主题设置
                    onCreate(null);
                    cfgHasChange = true;
                    break;
                case LOGO_OFF_REQUEST_CODE: //注销
                    finishByLogoff();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    private void finishByLogoff() {
        // The "logout" extra set to true lets the caller tell a logoff apart from a plain settings
        // change, since both return RESULT_OK.
        Intent logoutData = new Intent();
        logoutData.putExtra("logout", true);
        setResult(RESULT_OK, logoutData);
        finish();
    }

    // 消息提醒switch变化监听
    private OnSwitchChangedListener msgNotifySwitchChange = new OnSwitchChangedListener() {

        @Override
        public void onSwitchChanged(SlideSwitch slideSwitch, int status) {

            // SWITCH_ON maps to true and any other status maps to false; commit writes to storage
            // synchronously.
            boolean isOn = (status == SlideSwitch.SWITCH_ON) ? true : false;
            Editor editor = MyApplication.getPref().edit();
            editor.putBoolean("msgNotify", isOn).commit();
        }
    };

    // 消息声音switch变化监听
    private OnSwitchChangedListener msgSoundSwitchChange = new OnSwitchChangedListener() {

        @Override
        public void onSwitchChanged(SlideSwitch slideSwitch, int status) {

            // Mirrors the alert switch, but for the "msgSound" key that initNotifyStatus reads.
            boolean isOn = (status == SlideSwitch.SWITCH_ON) ? true : false;
            Editor editor = MyApplication.getPref().edit();
            editor.putBoolean("msgSound", isOn).commit();
        }
    };

    /**
     * May be called after initUserInfo has returned; it rounds the bitmap before showing it in the
     * photo view.
     */
    private AsyncImageLoader.ImageCallback loadPhotoCallBack = new AsyncImageLoader.ImageCallback() {
        @Override
        public void imageLoaded(Bitmap bitmap, String url) {
            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
        }
    };
}
