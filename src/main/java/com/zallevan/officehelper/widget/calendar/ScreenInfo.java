package com.zallevan.officehelper.widget.calendar;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the screen in pixels, read from the activity's display.
 */
public class ScreenInfo {

	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
