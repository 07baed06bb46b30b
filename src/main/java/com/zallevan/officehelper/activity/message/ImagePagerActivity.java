/*
 * onCreate reads the extras and replaces a missing URL array with an empty one. A
 * FragmentStatePagerAdapter supplies the pages: its getItem asks the overridable
 * createNewImageFragment and falls back to defaultFragment when that returns null. A page-change
 * listener and one direct call keep the indicator text in the form position/total.
 */
package com.zallevan.officehelper.activity.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.widget.ImageDetailFragment;

/**
 * 查看大图：左右翻页显示 extra "image_urls"（String[]）中的图片，从 "image_index" 开始；
 * "ext.not.show.indicator" 为 false 时不显示页码，"ext.default.bitmap" 是加载前先显示的图片地址。
 */
public class ImagePagerActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_SHOW_INDICATOR = "ext.not.show.indicator";
	public static final String EXTRA_DEFAULT_BITMAP = "ext.default.bitmap";

	/**
	 * Protected so subclasses can read it; it is passed to every page fragment as the image shown
	 * before loading.
	 */
	protected String defaultImageUrl;
	private ViewPager mPager;
	private TextView indicator;
	/**
	 * Never null once onCreate has run, so getCount and updateIndicator can use its length
	 * directly.
	 */
	private String[] urls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
		if (urls == null) {
			urls = new String[0];
		}
		int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		boolean showIndicator = getIntent().getBooleanExtra(EXTRA_SHOW_INDICATOR, true);
		defaultImageUrl = getIntent().getStringExtra(EXTRA_DEFAULT_BITMAP);

		mPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		indicator.setVisibility(showIndicator ? View.VISIBLE : View.GONE);
		mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}
		});
		// An out-of-range index is ignored and the pager stays on page 0: with three URLs, index 5
		// opens the first image.
		if (index >= 0 && index < urls.length) {
			mPager.setCurrentItem(index);
		}
		// Covers the case where no selection callback fires, such as starting on page 0.
		updateIndicator(mPager.getCurrentItem());
	}

	private void updateIndicator(int position) {
		// Shows the 1-based page number over the total: position 2 of five images gives 3/5.
		indicator.setText((position + 1) + "/" + urls.length);
	}

	/**
	 * 为第 position 张图片生成显示它的 Fragment；子类可换成自己的 Fragment
	 */
	protected Fragment createNewImageFragment(int position, String url) {
		ImageDetailFragment f = ImageDetailFragment.newInstance(url);
		f.setmDefaultUrl(defaultImageUrl);
		return f;
	}

	/**
	 * The state adapter destroys the fragments of pages that move away and keeps only their saved
	 * state, which limits memory for long image lists.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f = createNewImageFragment(position, urls[position]);
			if (f == null) {
				f = ImagePagerActivity.this.defaultFragment(position);
			}
			return f;
		}
	}

	private Fragment defaultFragment(int position) {
		ImageDetailFragment f = ImageDetailFragment.newInstance(urls[position]);
		f.setmDefaultUrl(defaultImageUrl);
		return f;
	}
}
