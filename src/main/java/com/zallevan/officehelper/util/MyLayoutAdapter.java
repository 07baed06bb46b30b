/*
 * Scales sizes designed for a reference screen to the current one. The constructor reads the
 * current display metrics first, because both ratios depend on them. It then divides the current
 * pixel width and height by the target size it was given. setTextSize multiplies a size by the
 * width ratio and by 240 divided by the screen's dpi.
 */
package com.zallevan.officehelper.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class MyLayoutAdapter
{
	private double viewStandardWidth; // 指定view的标准宽度
	private double viewStandardHeight; // 指定view的标准高度
	private double viewStandardMarginLeft;// 指定view的标准左边界
	private double viewStandardMarginTop;// 指定view的标准上边界

	private double viewCurrentWidth; // 指定view的当前宽度
	private double viewCurrentHeight; // 指定view的当前高度
	private double viewCurrentMarginLeft;// 指定view的当前左边界
	private double viewCurrentMarginTop;// 指定view的当前上边界

	private int parentLayoutType;// 指定view的父容器布局

	private View view;
	private Context context;
	
	public double DENSITY_RATIO;
	public double WIDTH_RATIO;
	public double HEIGHT_RATIO;


	public double STANDARD_SCREEN_HEIGHT;//标准屏幕高度
	public double STANDARD_SCREEN_WIDTH;//标准屏幕宽度
	public double CURRENT_SCREEN_WIDTH;// 获取当前手机屏幕的宽度
	public double CURRENT_SCREEN_HEIGHT;// 获取当前手机屏幕的高度
	public double CURRENT_DENSITY;// 获取当前手机屏幕的密度
	
	public static final double STANDARD_DENSITY=240;// 标准屏幕密度

	public MyLayoutAdapter(Context context, double targetScreenWidth, double targetScreenHeight)
	{
		// The context must be an Activity, because getScreenSize casts it to reach the window
		// manager.
		this.context = context;
		getScreenSize();//获取当前屏幕的宽度、高度和密度
		this.STANDARD_SCREEN_HEIGHT = targetScreenHeight;
		this.STANDARD_SCREEN_WIDTH = targetScreenWidth;
		
		// A 1080-pixel-wide screen against a 720-pixel target gives 1.5.
		this.WIDTH_RATIO = CURRENT_SCREEN_WIDTH / STANDARD_SCREEN_WIDTH;
		this.HEIGHT_RATIO = CURRENT_SCREEN_HEIGHT/ STANDARD_SCREEN_HEIGHT;
		System.out.println("宽度比例： WIDTH_RATIO:  "+WIDTH_RATIO);
        System.out.println("高度比例：HEIGHT_RATIO:  "+HEIGHT_RATIO);
        System.out.println("密度比例：DENSITY_RATIO: "+DENSITY_RATIO);
	}
	
	//////////////子方法
	private void getScreenSize(){//获取当前屏幕的宽度、高度和密度
        DisplayMetrics displayMetrics = new DisplayMetrics();  
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
        CURRENT_SCREEN_WIDTH = displayMetrics.widthPixels;  
        CURRENT_SCREEN_HEIGHT = displayMetrics.heightPixels; 
        CURRENT_DENSITY = displayMetrics.densityDpi; 
        // A 480 dpi screen gives 240/480 = 0.5.
        DENSITY_RATIO = STANDARD_DENSITY/CURRENT_DENSITY;
    }

	private void setLayoutByParentLayoutType()
	{

	}

	private void setLayoutParams()
	{

	}
	
//////////////////////////////////外部接口方法

	public int setTextSize(int standardSize)
	{
	    // With width ratio 1.5 and density ratio 0.5, a size of 20 becomes 15; the cast drops any
	    // fraction.
	    return (int) (standardSize*WIDTH_RATIO*DENSITY_RATIO);
	}

}
