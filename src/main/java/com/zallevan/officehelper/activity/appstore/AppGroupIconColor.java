/*
 * Maps a position to one of six color resources named app_group_color_0 to app_group_color_5,
 * looked up by name at run time.
 */
package com.zallevan.officehelper.activity.appstore;

import com.zallevan.officehelper.base.MyApplication;

public class AppGroupIconColor {

	public static int getColor(int index){
		index = index % 6;
		String colorName = "app_group_color_" + index;
		int resId = MyApplication.getContext().getResources().getIdentifier(colorName, "color", MyApplication.getContext().getPackageName());
		return MyApplication.getContext().getResources().getColor(resId);
	}

}
