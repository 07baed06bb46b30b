/*
 * Keeps the chosen interface language as an integer id in shared preferences under "languageId",
 * maps that id to a Locale and applies it to a context's resources. setLang only stores the id;
 * updateLocaleConfig reads it back and rewrites the resource configuration. The query methods
 * report the effective language, resolving the system choice through the default locale.
 */
package com.zallevan.officehelper.setting;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;

import java.util.Locale;

/**
 * 语言设置工具类.
 *
 */
public class LanguageSetting {
    public static final int LANG_TYPE_SYSTEM = 0;
    public static final int LANG_TYPE_CN = 1;
    public static final int LANG_TYPE_EN = 2;
    public static final String LANG_NAME_CN = "中文";
    public static final String LANG_NAME_EN = "English";

    /**
     *获得语言种类名字
     */
    public static String[] getLangNames() {
        Context context = MyApplication.getContext();
        // Array order follows the ids: index 0 is system, 1 Chinese, 2 English, so a picker
        // position can be passed straight to setLang.
        return new String[] {context.getString(R.string.setting_language_by_system), LANG_NAME_CN,
                LANG_NAME_EN };
    }

    public static Locale getLangLocale(int langId) {
        Locale locale;
        switch (langId) {
            case LANG_TYPE_SYSTEM: {
                locale = Locale.getDefault();
                break;
            }
            case LANG_TYPE_CN: {
                locale = Locale.CHINA;
                break;
            }
            case LANG_TYPE_EN: {
                locale = Locale.ENGLISH;
                break;
            }
            // Unknown ids fall back to the device default, the same as the system choice.
            default: {
                locale = Locale.getDefault();
                break;
            }
        }
        return locale;
    }

    public static void updateLocaleConfig(Context context) {
        int langId = MyApplication.getPref().getInt("languageId", LANG_TYPE_SYSTEM);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The configuration object from resources is changed in place and then pushed back with
        // updateConfiguration.
        config.locale = getLangLocale(langId);
        resources.updateConfiguration(config, dm);
    }

    public static void setLang(int langId) {
        MyApplication.getPref().edit().putInt("languageId", langId)
                .commit();
    }

    public static int getCurrLang() {
        return MyApplication.getPref().getInt("languageId", LANG_TYPE_SYSTEM);
    }

    /**
     * 返回当前语言key
     * @return String zh_CN\en
     */
    public static String getCurrLangStr() {
        int langId = MyApplication.getPref().getInt("languageId", LANG_TYPE_SYSTEM);
        // Any language other than Chinese maps to "en"; the system choice under a French default
        // locale returns "en".
        return "zh".equals(getLangLocale(langId).getLanguage()) ? "zh_CN" : "en";
    }

    public static boolean isCurrentChinese() {
        int lang = getCurrLang();
        boolean isChinese = true;
        switch (lang) {
            case LANG_TYPE_EN: {
                isChinese = false;
                break;
            }
            case LANG_TYPE_CN: {
                isChinese = true;
                break;
            }
            default: {
                // The system choice and unknown ids are decided by the default locale's language.
                isChinese = "zh".equals(Locale.getDefault().getLanguage());
                break;
            }
        }
        return isChinese;
    }
}
