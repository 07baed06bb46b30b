/*
 * Lists forward targets, each a map with icon, userName and group keys, as rows with a round
 * avatar, a name and the group in parentheses. The caller owns the list passed to setListMap and
 * reads rows back through getListMap, since getItem returns null. The icon value is used as the
 * full avatar URL for AsyncImageLoader. A late result is painted only onto a view inside this row
 * that is still tagged with that URL.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageForwardAdapter extends BaseAdapter {
	/* 消息转发数据源 */
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();

	// 上下文对象
	private Context mContext;
	// 布局加载对象
	private LayoutInflater inflater;

	/**
	 * Replaced in the constructor by the custom_app_status string array resource.
	 */
	String[] statusStr = new String[3];

	/**
	 * 构造函数
	 * 
	 * @param imContext 上下文
	 */
	public MessageForwardAdapter(Context imContext) {
		this.mContext = imContext;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		statusStr = mContext.getResources().getStringArray(R.array.custom_app_status);
	}

	/**
	 * 获取数据集
	 */
	public List<Map<String, String>> getListMap() {
		return listMap;
	}

	/**
	 * 设置数据集
	 */
	public void setListMap(List<Map<String, String>> listMap) {
		// Keeps the caller's list itself; null makes the adapter report no rows.
		this.listMap = listMap;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (listMap != null) {
			count = listMap.size();
		}
		return count;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * 显示转发对象的头像、名称和分组
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_message_forward_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.message_forward_row_iv);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.message_forward_row_name);
			viewHolder.numberView = (TextView) convertView.findViewById(R.id.message_forward_row_number);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			final Map<String, String> map = listMap.get(position);
			// Tagging the icon view with its URL lets the callback find it with findViewWithTag;
			// once the row is rebound to another URL, the lookup returns null and the late bitmap
			// is dropped.
			viewHolder.iconView.setTag(map.get("icon"));
			final String photo = map.get("icon");
			// The row view is captured because the callback searches it, not the icon view, for
			// the tagged child.
			final View view = convertView;
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
			Bitmap drawable = asyncImageLoader.loadDrawable(photo, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					ImageView imageViewByTag = (ImageView) view.findViewWithTag(photo);
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
					}
				}
			});
			// A bitmap returned at once is shown rounded right away; otherwise the callback shows
			// it when loading completes.
			if (drawable != null) {
				viewHolder.iconView.setImageBitmap(ImageTool.getRoundedBitmap(drawable));
			}
			viewHolder.nameView.setText(map.get("userName"));
			// A non-blank group such as Sales is shown as (Sales); a blank one clears the text, so
			// a recycled row does not keep the previous group.
			if (StringUtil.isNotBlank(map.get("group").toString())) {
				viewHolder.numberView.setText("(" + map.get("group") + ")");
			} else {
				viewHolder.numberView.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 缓存每一项的子控件
	 */
	private class ViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public TextView numberView;
	}
}
