/*
 * Stores the selected colour theme as an integer id under "themeId" in shared preferences. It
 * applies the matching style to the application context or to an activity, and for an activity it
 * also colours the status and navigation bars. setTheme only saves the id; the change takes effect
 * the next time one of the updateTheme methods runs. Every switch sends unknown ids to the default
 * style and colour.
 */
package com.zallevan.officehelper.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;

/**
 * 主题配置工具类.
 *
 */
public class ThemeSetting {
    public static final int THEME_DEFAULT = 0;
    public static final int THEME_BLUE = 1;
    public static final int THEME_BLACK = 2;

    /**
     * 获取主题ID.
     * @param themeId int
     * @return int
     */
    public static int getTheme(int themeId) {
        switch (themeId) {
            default:
                return 0;
        }
    }

    /**
     * 更新Application主题.
     */
    public static void updateTheme() {
        // Styles the application context; activities are themed separately through the Activity
        // overload.
        int themeId = MyApplication.getPref().getInt("themeId", THEME_DEFAULT);
        switch (themeId) {
            case THEME_DEFAULT: {
                MyApplication.getContext().setTheme(R.style.Theme_Default);
                break;
            }
            case THEME_BLUE: {
                MyApplication.getContext().setTheme(R.style.Theme_Blue);
                break;
            }
            case THEME_BLACK: {
                MyApplication.getContext().setTheme(R.style.Theme_Black);
                break;
            }
            default: {
                MyApplication.getContext().setTheme(R.style.Theme_Default);
                break;
            }
        }
    }

    /**
     * 更新Activity主题.
     * @param activity
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void updateTheme(Activity activity) {
        // Activity.setTheme affects only views inflated afterwards, so this has to run before the
        // activity sets its content view.
        int themeId = MyApplication.getPref().getInt("themeId", THEME_DEFAULT);
        switch (themeId) {
            case THEME_DEFAULT: {
                activity.setTheme(R.style.Theme_Default);
                break;
            }
            case THEME_BLUE: {
                activity.setTheme(R.style.Theme_Blue);
                break;
            }
            case THEME_BLACK: {
                activity.setTheme(R.style.Theme_Black);
                break;
            }
            default: {
                activity.setTheme(R.style.Theme_Default);
                break;
            }
        }
        // The bars are coloured after the style so they match the same stored id.
        setStatusBarColor(activity, themeId);
    }

    /**
     *  设置statusBar的颜色为主题的颜色
     * @param activity Activity
     * @param themeId int
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setStatusBarColor(Activity activity, int themeId) {
        // The runtime check guards the Lollipop-only window calls; on older devices the bars are
        // left untouched, because TargetApi only silences lint.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            Window window = activity.getWindow();
            // 取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            switch (themeId) {
                // Each theme gives the status bar and the navigation bar the same colour.
                case THEME_DEFAULT: {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.status_bar_bg_color_default));
                    window.setNavigationBarColor(activity.getResources().getColor(R.color.status_bar_bg_color_default));
                    break;
                }
                case THEME_BLUE: {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.status_bar_bg_color_blue));
                    window.setNavigationBarColor(activity.getResources().getColor(R.color.status_bar_bg_color_blue));
                    break;
                }
                case THEME_BLACK: {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.status_bar_bg_color_black));
                    window.setNavigationBarColor(activity.getResources().getColor(R.color.status_bar_bg_color_black));
                    break;
                }
                default: {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.status_bar_bg_color_default));
                    window.setNavigationBarColor(activity.getResources().getColor(R.color.status_bar_bg_color_default));
                    break;
                }
            }
        }
    }

    /**
     * 设置主题.
     * @param themeId 主题ID
     */
    public static void setTheme(int themeId) {
        // Saving does not restyle screens that are already open; updateTheme must run again for
        // the new id to show.
        MyApplication.getPref().edit().putInt("themeId", themeId).commit();
    }

    /**
     * 获取当前主题.
     * @return 主题ID
     */
    public static int getCurrTheme() {
        return MyApplication.getPref().getInt("themeId", THEME_DEFAULT);
    }

}
