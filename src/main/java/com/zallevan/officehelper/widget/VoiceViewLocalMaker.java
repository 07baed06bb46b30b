/*
 * Variant of VoiceViewMaker that plays a file already on the device, given to createLocal, instead
 * of loading a URL through the cache.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zallevan.officehelper.R;

import java.io.File;

public class VoiceViewLocalMaker extends VoiceViewMaker {
	private File mFile;
	public VoiceViewLocalMaker(Context context, OnPlayStatusChange onPlayStatusChange){
		super(context,onPlayStatusChange);
	}
	
	public View createLocal(int lenght, File file) {
		TextView lengthTv = (TextView) rootLayout
				.findViewById(R.id.length_tv);
		// Unlike create, no seconds mark is appended to the label.
		lengthTv.setText(""+lenght);
		initWidth(lenght);
		mFile = file;
		return rootLayout;
	}
	
	@Override
	public void playVoice() {
		setViewInPlaying();
		// Goes straight to startPlay, bypassing CacheFileUtil.
		startPlay(mFile);
	}

	public File getFile(){
		return mFile;
	}
}
