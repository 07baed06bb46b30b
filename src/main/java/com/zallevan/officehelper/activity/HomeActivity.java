/*
 * Runs the launch screen: it reads the saved login state, starts InitData when a remembered token
 * exists, and holds the screen for at least MIN_DELAY_TIME with a Timer. The init callback and the
 * timer task share the flags initFinish and timerFinish, and whichever side sets its flag second
 * calls goToNextActivity. That method opens LoginActivity for users without a remembered login;
 * otherwise it fades the logo, swaps in the user photo and opens MainActivity.
 */
package com.zallevan.officehelper.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.base.InitData;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.PhoneContact;
import com.zallevan.officehelper.setting.AppUpdate;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @describe APP启动页面
 */
public class HomeActivity extends BaseActivity {

    // 欢迎页动画时长(ms)
    private static final int WELCOME_DURING_TIME = 500;
    // 启动界面最少延时时间(ms)
    private static final int MIN_DELAY_TIME = 800;
    // Logo隐藏动画时间(ms)
    private static final int LOGO_HIDDEN_DURING = 300;

    /**
     * Static, so it is tied to the looper of the thread that loads this class; the timer task
     * posts through it so navigation does not run on the Timer thread.
     */
    private static Handler handler = new Handler(Looper.myLooper());

    private SharedPreferences mSharedPreferences;

    /**
     * True only when a non-empty token is saved and the remember-login flag is set; it decides
     * both whether InitData runs and which screen comes next.
     */
    private boolean noNeedLogin = false;

    // 初始化是否完成
    private boolean initFinish = false;
// 定时器是否结束
    private boolean timerFinish = false;

    /**
     * Runs when InitData finishes; if the timer has already fired, navigation happens here,
     * otherwise the timer task does it later.
     */
    private InitData.InitDataCallBack initDataCallBack = new InitData.InitDataCallBack() {
        @Override
        public void onFinish() {
            initFinish = true;
            if (timerFinish) {
                goToNextActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mSharedPreferences = getSharedPreferences(
                "smartofficepreferences", MODE_PRIVATE);
        String token = mSharedPreferences.getString("currenttoken", "");
        // Example: token "abc" with remmberloginstatus false gives false, so the login screen
        // follows; an empty token gives false whatever the flag holds.
        noNeedLogin = (!"".equals(token))
                && mSharedPreferences.getBoolean("remmberloginstatus",
                false);
        if (noNeedLogin) {
            new InitData(this).startUpdate(initDataCallBack, true, false);
            System.out.println("这是直接登录的时候执行这个部分");
        } else {
            // Marks init as done at once, so the timer alone releases the screen after
            // MIN_DELAY_TIME.
            initFinish = true;// 没有登录过的话，则不用初始化
        }

        try {
			// The thread only prints a timing and a list size through Util.print; the catch covers
			// a failure to start it.
			new Thread(new Runnable() {
				@Override
				public void run() {
                    long timeTestStart = System.currentTimeMillis();
                    List<String> resultList = new ArrayList<String>();
                    long timeTestEnd = System.currentTimeMillis();

                    Util.print("运行时间是" + (timeTestEnd - timeTestStart));
                    Util.print("运行时间是object:  " + resultList.size());
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

        // The screen stays for at least 800 ms even when init is skipped or finishes at once.
        startTimer();
        StatService.setLogSenderDelayed(5);
        // 写入虚拟通讯录
        writeVirsicalContact();
    }
	
	/**
     * 写入虚拟通讯录
     */
    private void writeVirsicalContact() {
        // Writes the virtual contact only when AppUpdate reports a version change, so launches
        // without a change skip the write.
        if (AppUpdate.isVersionChanged()) {
            PhoneContact.insertOrUpdateVirsicalContact();
        }
    }

    // 启动一个延时定时器
    private void startTimer() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Set before initFinish is checked, so an init callback that finishes later sees
                // the timer as done and navigates itself.
                timerFinish = true;
                if (initFinish) {
                    HomeActivity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            goToNextActivity();
                        }
                    });
                }
            }
        }, MIN_DELAY_TIME);
    }

    protected void goToNextActivity() {
        if (noNeedLogin) {
            startWelcome();// 已登录
        } else {

            goToLoginActivity();// 未登陆
        }
    }

    /**
     * @describe 显示动画， 后转向首页
     */
    private void startWelcome() {
        showWelcomeAnim();// 显示logo动画
        // The 500 ms delay counts from the start of the 300 ms fade, so the photo shows for about
        // 200 ms before goToMainActivity runs on the Timer thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                goToMainActivity();// 转向首页
            }
        }, WELCOME_DURING_TIME);
    }

    /**
     * 加载动画
     */
    private void showWelcomeAnim() {

        final RelativeLayout logoLayout = (RelativeLayout) findViewById(R.id.home_logo_layout);
        final ImageView logoView = (ImageView) findViewById(R.id.home_logo_iv);
        final TextView nameView = (TextView) findViewById(R.id.home_name_tv);

        // Fades the logo layout from opaque to transparent; the layout is hidden at once below and
        // shown again with the new image when the fade ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(LOGO_HIDDEN_DURING);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The photo URL is the server base URL followed by the saved relative path
                // userphotoweb.
                String imgUrl = PrefName.getServerUrl()
                        + MyApplication.getPref().getString("userphotoweb", "");
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
                Bitmap photo = asyncImageLoader.loadDrawable(imgUrl,
                        new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageDrawable,
                                                    String imageUrl) {
                                logoView.setImageBitmap(ImageTool
                                        .getRoundedBlodBitmap(imageDrawable));
                            }
                        });
                // A bitmap returned at once is shown rounded; otherwise the default login icon
                // stays until the callback above delivers the loaded image.
                if (photo != null) {
                    logoView.setImageBitmap(ImageTool
                            .getRoundedBlodBitmap(photo));
                } else {
                    logoView.setImageResource(R.drawable.ico_login);
                }
                nameView.setText(R.string.welcome_title);
                logoLayout.setVisibility(View.VISIBLE);
            }
        });
        logoLayout.setAnimation(alphaAnimation);
        logoLayout.setVisibility(View.INVISIBLE);
        alphaAnimation.startNow();
    }

    /**
     * @describe 转向主页
     */
    private synchronized void goToMainActivity() {
        MyApplication.setForceShowPattern();
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, MainActivity.class);
        startActivity(intent);
        // Passing 0, 0 after both startActivity and finish turns off the enter and exit transition
        // animations.
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * @describe 去登录
     */
    private void goToLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(HomeActivity.this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
        overridePendingTransition(0, 0);
    }

}
