package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the picture of a marker, loaded from a
 * drawable resource when the map first draws it.
 */
public final class BitmapDescriptor {

	private final int mResourceId;
	private Bitmap mBitmap;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/** 图片，读不出时为 null */
	Bitmap getBitmap(Resources resources) {
		if (mBitmap == null) {
			try {
				mBitmap = BitmapFactory.decodeResource(resources, mResourceId);
			} catch (Resources.NotFoundException e) {
				mBitmap = null;
			}
		}
		return mBitmap;
	}
}
