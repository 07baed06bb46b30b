/*
 * Defines three title-bar themes, each tied to a numeric id, a name string resource and a colour
 * read from the app's resources when the enum initialises. getFrome maps a stored id back to its
 * theme.
 */
package com.zallevan.officehelper.constants;

import android.content.Context;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;

/**
 * 主题
 *
 */

public enum Theme {
	DEFAULT(0), BLUE(1), BLACK(2);

	private int nameResId;
	private int color;
	private int id;

	/**
	 * Runs during enum class initialisation, so MyApplication.getContext() must already return a
	 * non-null context; otherwise calling getResources throws a NullPointerException.
	 */
	Theme(int id){
		setId(id);
		Context context = MyApplication.getContext();
		switch (id) {
			case 0 :
				setNameResId(R.string.theme_default);
				setColor(context.getResources().getColor(R.color.title_background_default));
				break;
			case 1 :
				setNameResId(R.string.theme_blue);
				setColor(context.getResources().getColor(R.color.title_background_blue));
				break;
			case 2 :
				setNameResId(R.string.theme_black);
				setColor(context.getResources().getColor(R.color.title_background_black));
				break;
			default:
				break;
		}
	}

	public int getNameResId() {
		return nameResId;
	}

	public void setNameResId(int nameResId) {
		this.nameResId = nameResId;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	/**
	 * Linear scan by id; any id other than 0, 1 or 2 returns null.
	 */
	public static Theme getFrome(int id) {
		for (Theme t : Theme.values()) {
			if (t.getId() == id) {
				return t;
			}
		}
		return null;
	}
}
