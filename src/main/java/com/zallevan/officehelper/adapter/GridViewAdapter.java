/*
 * Fills one page of the emoji panel, and every page has PERPAGE_IMAGE_SIZE cells. The last cell
 * always shows the delete icon. Each earlier cell maps to a smiley index that continues from where
 * the previous page ended. Cells past the end of the smiley list draw nothing and report
 * themselves disabled, so taps on them are ignored.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.PlatformUtil;
import com.zallevan.officehelper.util.SmileyParser;

/**
 * 表情面板的一页：21 格，前 20 格是第 page 页的表情（page*20 起），第 21 格是删除键。
 * 最后一页不足 20 个时，多出的格子为空且不可点。
 */
public class GridViewAdapter extends BaseAdapter {

	private Context mContext;
	private int mPage;

	public GridViewAdapter(Context context, int page) {
		mContext = context;
		mPage = page;
	}

	@Override
	public int getCount() {
		return SmileyParser.PERPAGE_IMAGE_SIZE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each cell instead of treating all cells
		// as clickable.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position == SmileyParser.PERPAGE_IMAGE_SIZE - 1 || smileyIndex(position) < SmileyParser.getCount();
	}

	private int smileyIndex(int position) {
		// Each page holds one fewer smiley than it has cells, because the last cell is the delete
		// key. With PERPAGE_IMAGE_SIZE of 21, page 2 at position 5 maps to 2*20+5 = 45.
		return mPage * (SmileyParser.PERPAGE_IMAGE_SIZE - 1) + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView can be reused here. Anything else is replaced by a new 40dp-high cell
		// with 6dp padding and centered scaling.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(mContext);
			int size = PlatformUtil.dip2px(40);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int pad = PlatformUtil.dip2px(6);
			imageView.setPadding(pad, pad, pad, pad);
		}
		if (position == SmileyParser.PERPAGE_IMAGE_SIZE - 1) {
			imageView.setImageResource(R.drawable.ico_deletephoto);
		} else if (smileyIndex(position) < SmileyParser.getCount()) {
			imageView.setImageResource(SmileyParser.DEFAULT_SMILEY_RES_IDS[smileyIndex(position)]);
		} else {
			imageView.setImageDrawable(null);
		}
		return imageView;
	}
}
