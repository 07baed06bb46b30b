/*
 * Backs a list or grid of avatar-style rows, each built from a HashMap with an "icon" and a "text"
 * entry. getView reuses inflated rows through a ViewHolder kept in the view tag, and first resets
 * the image to a placeholder. It then fills the image from a server path, loaded asynchronously
 * and rounded, or from a Bitmap stored directly in the map. The kind of icon decides whether the
 * caption shows, while isRemoved and blankItemCount decide which rows show the delete badge.
 * setData must be called before the adapter is attached, because getCount reads data directly.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 图片异步显示适配器
 */
public class ImageAdapter extends BaseAdapter {
	private static final String TAG = "ImageAdapter";
	/*空白item的个数*/
	protected int blankItemCount;
	/*图片的宽*/
	protected float imageWidth;
	/**
	 * @param imageWidth the imageWidth to set
	 */
	public void setImageWidth(float imageWidth) {
		this.imageWidth = imageWidth;
	}

	/*图片的高*/
	protected float imageHeight;
	/**
	 * @param imageHeight the imageHeight to set
	 */
	public void setImageHeight(float imageHeight) {
		this.imageHeight = imageHeight;
	}

	protected List<HashMap<String, Object>> data;
	/**
	 * @param data the data to set
	 */
	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

	/**
	 * Re-read for each path-based row, so the current "serverURL" preference is always the prefix
	 * of the icon path.
	 */
	public SharedPreferences mSharedPreferences;
	/*设置是否显示文字*/
	private boolean isWithText = false;
	
	/*默认不进入删除页面*/
	protected boolean isRemoved = false;
	private Context context;
	
	/**
	 * One loader per adapter, shared by every row, so all positions go through the same loader and
	 * its callbacks.
	 */
	private AsyncImageLoader imageLoader = null;
	
	/**
	 * @param isRemoved the removed to set
	 */
	public void setRemoved(boolean isRemoved) {
		this.isRemoved = isRemoved;
	}
	
	/**
	 * 构造函数,默认不开启文字显示
	 */
	public ImageAdapter(Context context) {
		this(context,false);
	}
	
	public ImageAdapter(Context context, boolean isWithText) {
		super();
		this.isWithText = isWithText;
		this.context = context;
		imageLoader = new AsyncImageLoader();
	}

	/**
	 *
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 *
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 *
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 *
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only new rows take this branch, so a size set later applies only to rows inflated after
		// the change, never to recycled ones.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_room_user_row, null);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.room_user_row_image);
			if (imageWidth != 0.0 && imageHeight != 0.0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.iv_image.getLayoutParams();
				Log.e(TAG, "params.width======>" + params.width
						+ "params.height=====>" + params.height);
				/*
				 * 设置布局参数，设置图片的宽高 并判断屏幕的宽度，来做不同的处理
				 */
				DisplayMetrics metrics = context.getResources()
						.getDisplayMetrics();
				// Screens wider than 900 pixels get double the configured size. The int cast
				// applies before doubling, so an imageWidth of 50.7 gives 100, not 101.
				if (metrics.widthPixels > 900) {
					params.width = (int) imageWidth * 2;
					params.height = (int) imageHeight * 2;
				} else {
					params.width = (int) imageWidth;
					params.height = (int) imageHeight;
				}
				Log.e(TAG, "params.width2======>" + params.width
						+ "params.height2=====>" + params.height);
				params.topMargin = 15;
				viewHolder.iv_image.setLayoutParams(params);
			}
			viewHolder.tv_text = (TextView) convertView.findViewById(R.id.room_user_row_name);
			viewHolder.badgeView = (ImageView) convertView.findViewById(R.id.room_user_row_delete_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 初始化成员头像为默认头像
		final ImageView typeImage = viewHolder.iv_image;
		// Each bind first shows the placeholder and clears the tag, so a recycled row never keeps
		// the previous position's image or accepts its pending download.
		Bitmap b = ImageTool.drawableToBitmapByBD(context.getResources().getDrawable(
				R.drawable.nophoto));
		typeImage.setImageBitmap(b);
		typeImage.setTag(null);
		boolean withText = this.isWithText;

		Bitmap d;
		String photoUrl = "";
		// A missing icon leaves photoUrl empty, which contains no "jpg", so that row falls to the
		// Bitmap branch below.
		if (data.get(position).get("icon") != null) {
			photoUrl = data.get(position).get("icon").toString();
		}

		if (photoUrl == null || photoUrl.contains("jpg")) {
			if ("noPhoto".equals(photoUrl)) {
				typeImage.setImageDrawable(context.getResources().getDrawable(R.drawable.nophoto));
			} else {
				d = null;
				mSharedPreferences = context.getSharedPreferences(
						"smartofficepreferences", Context.MODE_PRIVATE);
				String url = mSharedPreferences.getString("serverURL", "");
				if (StringUtil.isNotBlank(photoUrl)) {
					// The tag records the URL this row now waits for. The callback compares
					// against it because the view may have been rebound to another position before
					// the download finished.
					typeImage.setTag(url + photoUrl);
					d = imageLoader.loadDrawable(url + photoUrl,
							new AsyncImageLoader.ImageCallback() {

								@Override
								public void imageLoaded(final Bitmap bitmap,
										final String imageUrl) {
									if (!imageUrl.equals(typeImage.getTag())) {
										return;
									}
									typeImage.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
									
								}
							});
				}
				// A non-null result means the loader returned a bitmap at once; otherwise the
				// placeholder stays until the callback fires.
				if (d == null) {
					typeImage.setImageBitmap(b);
				} else {
					typeImage.setImageBitmap(ImageTool.getRoundedBitmap(d));
					
				}
				// A path icon turns text on and a Bitmap icon turns it off for this row only;
				// other rows use the constructor flag.
				withText = true;
			}
		} else {
			try {
				// If the icon is not a Bitmap, the cast throws, the placeholder stays and withText
				// keeps the constructor flag.
				typeImage.setImageBitmap((Bitmap) data.get(position).get("icon"));
				withText = false;
			} catch (Exception e) {
			}
		}

		viewHolder.tv_text.setVisibility(View.VISIBLE);
		if (withText) {
			String name = (String) data.get(position).get("text");
			// Names longer than five characters go through StringUtil.getSubString with 8 and
			// true; shorter ones are shown unchanged.
			if (name.length() > 5) {
				viewHolder.tv_text.setText(StringUtil.getSubString(name, 8, true));
			} else {
				viewHolder.tv_text.setText(name);
			}

		} else {
			viewHolder.tv_text.setVisibility(View.GONE);
		}

		// Example: with 6 items and blankItemCount 1, positions 0 to 4 show the badge only while
		// isRemoved is true, and position 5 never shows it.
		if (isRemoved && position < data.size() - blankItemCount) {
			viewHolder.badgeView.setVisibility(View.VISIBLE);
		} else if (!isRemoved && position < data.size() - blankItemCount) {
			viewHolder.badgeView.setVisibility(View.GONE);
		}
		if (position < data.size() && position >= data.size() - blankItemCount) {
			viewHolder.badgeView.setVisibility(View.GONE);
		}
		return convertView;
	}
	


	class ViewHolder {
		
		ImageView iv_image;//图像
		TextView tv_text;//昵称
		ImageView badgeView;//删除标志
	}


	/**
	 * @return the imageWidth
	 */
	public float getImageWidth() {
		return imageWidth;
	}

	/**
	 * @return the imageHeight
	 */
	public float getImageHeight() {
		return imageHeight;
	}
	
	public void setBlankItemCount(int count) {
		this.blankItemCount = count;
	}
}
