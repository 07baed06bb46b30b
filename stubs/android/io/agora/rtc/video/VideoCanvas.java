package io.agora.rtc.video;

import android.view.View;

/**
 * Stand-in for Agora RTC's VideoCanvas: the view a user's video is shown in.
 */
public class VideoCanvas {

	public static final int RENDER_MODE_HIDDEN = 1;

	public View view;
	public int uid;

	public VideoCanvas(View view) {
		this(view, RENDER_MODE_HIDDEN, 0);
	}

	public VideoCanvas(View view, int renderMode, int uid) {
		this.view = view;
		this.uid = uid;
	}
}
