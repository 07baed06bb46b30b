/*
 * Backs a photo-picking grid where each cell shows a thumbnail plus a selected mark, and a tap
 * toggles the item's isSelected flag together with its id-to-path entry in the public map. The map
 * size plus the size of the shared BimpTools.drr list is capped below 9. A tap refused by that cap
 * only posts what=0 to the handler. After each accepted toggle, an attached TextCallback receives
 * the new map size and the grid redraws from the items' flags.
 */
package com.zallevan.officehelper.activity.mysign.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.BitmapCache;
import com.zallevan.officehelper.activity.mysign.mode.PicItemObject;
import com.zallevan.officehelper.util.BimpTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤“所有照片”网格：点击选中或取消，选中的路径记在map里；
 * 连同BimpTools.drr里已有的最多9张，超过时向Handler发what=0
 */
public class PicItemAdapter extends BaseAdapter {

	/** 最多图片数 */
	private static final int MAX_COUNT = 9;

	public interface TextCallback {
		void onListen(int count);
	}

	/** 选中的图片：key为图片id，value为图片路径 */
	public Map<String, String> map = new HashMap<String, String>();

	private Activity activity;
	private List<PicItemObject> dataList;
	private Handler mHandler;
	private TextCallback textcallback;
	private BitmapCache cache = new BitmapCache();
	/**
	 * Loads can finish after the cell was reused, so the bitmap is applied only when the first
	 * extra parameter equals the image path that getView stored in the view's tag.
	 */
	private BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView iv, Bitmap bmp, Object... params) {
			if (iv == null || bmp == null) {
				return;
			}
			String path = (String) params[0];
			if (path != null && path.equals(iv.getTag())) {
				iv.setImageBitmap(bmp);
			}
		}
	};

	public PicItemAdapter(Activity activity, List<PicItemObject> data, Handler handler) {
		this.activity = activity;
		this.dataList = data;
		this.mHandler = handler;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.pic_select_grid_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.pic_grid_item_image);
			holder.selected = (ImageView) convertView.findViewById(R.id.pic_grid_item_selected);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final PicItemObject item = dataList.get(position);
		// The tag and a blank image are set before loading starts, so a recycled cell does not
		// keep showing the previous item's picture until the new one arrives.
		holder.imageView.setTag(item.imagePath);
		holder.imageView.setImageBitmap(null);
		cache.displayBmp(holder.imageView, item.thumbnailPath, item.imagePath, callback);
		holder.selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deselecting is always allowed, but adding needs room for one more. With 6 images
				// in drr and 2 in the map, 8 < 9 lets the tap add; with 6 and 3 it is refused.
				if (item.isSelected) {
					item.isSelected = false;
					map.remove(item.imageId);
				} else if (map.size() + BimpTools.drr.size() < MAX_COUNT) {
					item.isSelected = true;
					map.put(item.imageId, item.imagePath);
				} else {
					// The early return below leaves the flag, the map, the listener and the grid
					// unchanged.
					Message.obtain(mHandler, 0).sendToTarget();
					return;
				}
				if (textcallback != null) {
					textcallback.onListen(map.size());
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class Holder {
		ImageView imageView;
		ImageView selected;
	}
}
