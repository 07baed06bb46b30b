/*
 * Picks a tile background drawable for a shortcut position by cycling through eight consecutive
 * entries of the Themes styled attributes, resolved against the given context's theme.
 */
package com.zallevan.officehelper.activity.appstore;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.zallevan.officehelper.R;

/**
 * 首页快捷应用图块的背景生成器
 * 
 */
public class MainAppsBgColor {

    // 颜色的个数
    private static final int CUSTOM_COLOR_COUNT = 8;

    public static Drawable getBgRes(Context context, int position) {
        Drawable modRes = null;

        // 获取属性对象
        TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Themes);
        // Positions wrap every eight tiles: position 10 gives 10 % 8 = 2 and reads index 20. A
        // negative position gives a negative remainder, which falls to the default branch and
        // reads index 18.
        int i = position % CUSTOM_COLOR_COUNT;
        switch (i) {
        case 0:
            modRes = typedArray.getDrawable(18);
            break;
        case 1:
            modRes = typedArray.getDrawable(19);
            break;
        case 2:
            modRes = typedArray.getDrawable(20);
            break;
        case 3:
            modRes = typedArray.getDrawable(21);
            break;
        case 4:
            modRes = typedArray.getDrawable(22);
            break;
        case 5:
            modRes = typedArray.getDrawable(23);
            break;
        case 6:
            modRes = typedArray.getDrawable(24);
            break;
        case 7:
            modRes = typedArray.getDrawable(25);
            break;
        default:
            modRes = typedArray.getDrawable(18);
            break;
        }
        // The drawable read before recycling remains valid to return.
        typedArray.recycle(); // 回收
        return modRes;
    }

}
