package com.zallevan.officehelper.activity.examineapprove.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.medol.MyDoObject;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.AsyncImageLoader.ImageCallback;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

/**
 * Rows for approvals waiting on the current user: title, creation time, status and the creator's
 * avatar.
 */
public class OthersAdapter extends BaseAdapter {
	private List<MyDoObject> listInfo;
	private LayoutInflater mInflater;
	/**
	 * One loader per adapter, shared by every row.
	 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();

	public OthersAdapter(Context context, List<MyDoObject> list) {
		listInfo = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listInfo == null ? 0 : listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.examine_others_listview_row, null);
			viewHolder.name_info_textview = (TextView) convertView
					.findViewById(R.id.name_info_textview);

			viewHolder.time_info = (TextView) convertView
					.findViewById(R.id.time_info);
			viewHolder.status_textview = (TextView) convertView
					.findViewById(R.id.status_textview);
			viewHolder.contants_imageview = (ImageView) convertView
					.findViewById(R.id.contants_imageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyDoObject my = listInfo.get(position);
		if (my != null) {
			// Type 0 rows put the creator's name in brackets before the title. For example,
			// creator "A" and name "B" give "[A]B".
			if (my.getType() == 0) {
				viewHolder.name_info_textview.setText("["
						+ my.getCreatorName() + "]" + my.getName());
			} else
				viewHolder.name_info_textview.setText(my.getName());
			viewHolder.name_info_textview.setTextColor(Color.BLACK);
			viewHolder.time_info.setText(TimeUtil.getSimpleExamineStr(my
					.getCreateTime()));
			viewHolder.time_info.setTextColor(Color.BLACK);
			// Same codes as the approver detail list: 0 pending, 1 agreed, 2 rejected, 3
			// transferred. Here 3 is shown grey rather than green.
			if (my.getStatus() == 0) {
				viewHolder.status_textview.setTextColor(Color.GRAY);
				viewHolder.status_textview.setText("待审批");
			} else if (my.getStatus() == 1) {
				viewHolder.status_textview.setTextColor(Color.BLUE);
				viewHolder.status_textview.setText("同意");
			} else if (my.getStatus() == 2) {
				viewHolder.status_textview.setTextColor(Color.RED);
				viewHolder.status_textview.setText("驳回");
			} else if (my.getStatus() == 3) {
				viewHolder.status_textview.setTextColor(Color.GRAY);
				viewHolder.status_textview.setText("授权转让");
			}
			// The avatar is looked up by creator id in ContactsCache. If no contact is cached, the
			// row's image is cleared.
			viewHolder.contants_imageview.setImageDrawable(null);
			viewHolder.contants_imageview.setTag(null);
			Contacts contacts = ContactsCache.getInstance()
					.getContactsByUserId(my.getCreator());
			if (contacts != null) {
				System.out.println("这是图片的url======"+contacts.getPhotoUrl());
				setImage(contacts.getPhotoUrl(), viewHolder.contants_imageview);
			}

		}

		return convertView;
	}

	/**
	 * The photo URL is relative and is joined to the server URL. A blank URL sets nothing. If
	 * loadDrawable returns a bitmap it is shown at once; otherwise the callback sets it once it is
	 * loaded.
	 */
	private void setImage(String urlPhoto, final ImageView imageView) {
		// 获取联系人头像
		Bitmap d = null;
		final String url = PrefName.getServerUrl() + urlPhoto;
		imageView.setTag(url);
		if (StringUtil.isNotBlank(urlPhoto)) {
			d = imageLoader.loadDrawable(url,
					new ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							// Rounded the same way as the immediate path, so both look alike.
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(ImageTool
										.getRoundedBitmap(imageDrawable));
							}
						}
					});
		}
		if (d != null) {
			imageView.setImageBitmap(ImageTool.getRoundedBitmap(d));
		}
	}

	private class ViewHolder {
		public TextView name_info_textview;
		public TextView time_info;
		public TextView status_textview;
		public ImageView contants_imageview;
	}

}
