/*
 * Shows one picture full screen. newInstance stores the url in the arguments, onCreate reads it
 * back, onCreateView builds the image and a centred spinner, and onActivityCreated starts loading
 * through the shared ImageLoader. A blank url or a failed load falls back to the default url.
 * initAttacher is the hook where subclasses add touch handling.
 */
package com.zallevan.officehelper.widget;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zallevan.officehelper.util.StringUtil;

/**
 * One page of the picture viewer: shows the picture at the "url" argument over the whole page,
 * with a spinner while it loads. If it cannot be loaded, the default url (when one was given) is
 * shown instead. A tap on the picture closes the viewer.
 */
public class ImageDetailFragment extends Fragment {

	protected String mImageUrl;
	/**
	 * This is not kept in the arguments, so only this instance knows it, and it must be set before
	 * onActivityCreated to take effect.
	 */
	private String mDefaultUrl;
	/** The picture's view, which takes the taps and long presses */
	protected ImageView mAttacher;
	private ProgressBar progressBar;

	public static ImageDetailFragment newInstance(String imageUrl) {
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putString("url", imageUrl);
		f.setArguments(args);
		return f;
	}

	public void setmDefaultUrl(String defaultUrl) {
		this.mDefaultUrl = defaultUrl;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the url is null, which later leads to the default picture.
		mImageUrl = getArguments() != null ? getArguments().getString("url") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout layout = new FrameLayout(inflater.getContext());
		mAttacher = new ImageView(inflater.getContext());
		mAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(mAttacher, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(inflater.getContext());
		// The spinner stays hidden until a load actually starts.
		progressBar.setVisibility(View.GONE);
		layout.addView(progressBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Runs after mAttacher exists, so overrides can use it.
		initAttacher();
		return layout;
	}

	/**
	 * Sets up the picture's touch handling; subclasses add to it.
	 */
	protected void initAttacher() {
		mAttacher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is null once the fragment is detached.
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is set up with the default configuration only if nothing has set it up yet.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
		}
		// A blank url skips loading and the spinner entirely.
		if (StringUtil.isBlank(mImageUrl)) {
			showDefault();
			return;
		}
		imageLoader.displayImage(mImageUrl, mAttacher, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
				// If no default url is set, the view stays empty.
				showDefault();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private void showDefault() {
		if (StringUtil.isNotBlank(mDefaultUrl)) {
			// There is no listener here, so a failing default leaves the picture empty.
			ImageLoader.getInstance().displayImage(mDefaultUrl, mAttacher);
		}
	}
}
