/*
 * Static helpers that rotate a view about its centre with RotateAnimation: an instant angle that
 * follows the drag, an endless spin, and a stop.
 */
package com.zallevan.officehelper.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 下拉刷新圆圈的旋转动画 (MyListView 的刷新圆圈): 跟随拖动旋转, 松手后持续旋转, 结束时停止.
 */
public class CircleAnimation {

	/** 跟随拖动, 从 fromDegrees 顺时针转到 toDegrees 并停在那里 */
	public static void startCWAnimation(View view, float fromDegrees, float toDegrees) {
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// Duration 0 with fill-after makes the view jump to toDegrees and hold that angle until
		// another animation replaces it.
		animation.setDuration(0);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/** 松手后一直旋转, 直到 stopRotateAnmiation */
	public static void startRotateAnimation(View view) {
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(800);
		animation.setInterpolator(new LinearInterpolator());
		// Turns once every 800 ms at constant speed and repeats until clearAnimation is called.
		animation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(animation);
	}

	/** 停止旋转 */
	public static void stopRotateAnmiation(View view) {
		// clearAnimation also drops any held fill-after angle, so the view returns to 0 degrees.
		view.clearAnimation();
	}
}
