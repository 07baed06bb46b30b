/*
 * Fills a grid of picked contacts, each cell with a round photo and a name. One extra trailing
 * cell shows a fixed icon. The list is set through setContactsList rather than the constructor,
 * and the count always includes that extra cell. Photos load asynchronously, guarded by a URL tag
 * on the image view.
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
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.List;

public class ContactSelectGridAdapter extends BaseAdapter {

	private List<Contacts> mContactsList;
	private Context mContext;

	public ContactSelectGridAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Only stores the reference. The grid shows the new list after notifyDataSetChanged is called.
	 */
	public void setContactsList(List<Contacts> list) {
		mContactsList = list;
	}

	public int getCount() {
		int count = 0;
		if (mContactsList == null) {
			count = 0;
		} else {
			count = mContactsList.size();
		}
		// One more than the list size for the trailing icon cell. For example, 3 contacts give 4
		// cells with the icon at position 3, and a null list gives 1 cell with only the icon.
		return count+1;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (null == convertView) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.contact_select_grid_item,
					null);

			viewHolder = new ViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.contact_select_grid_item_name_tv);
			viewHolder.photo = (ImageView) convertView
					.findViewById(R.id.contact_select_grid_item_photo_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null list or the position just past the last contact is the trailing cell.
		if (mContactsList == null || position  == mContactsList.size()) {
			//最后一个
			viewHolder.name.setText("");
			// Clearing the tag makes any photo load still pending for this recycled cell fail its
			// tag check, so it cannot cover the icon.
			viewHolder.photo.setTag(null);
			viewHolder.photo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_selectcircle));
		} else {
			Contacts contacts = mContactsList.get(position);
			viewHolder.name.setText(contacts.getName());

			final String downloadUrl = PrefName.getServerUrl()
					+ mContactsList.get(position).getPhotoUrl();
			viewHolder.photo.setTag(downloadUrl);
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader(); // 异步图片读取器

			Bitmap bmp = asyncImageLoader.loadDrawable(downloadUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							// Ignores a finished load whose URL is no longer the cell's tag, which
							// happens once the cell is reused for another contact or for the
							// trailing icon.
							if (!downloadUrl.equals(viewHolder.photo.getTag())) {
								return;
							}
							viewHolder.photo.setImageBitmap(ImageTool
									.getRoundedBitmap(bitmap));
						}
					});
			if (null != bmp) {
				viewHolder.photo
						.setImageBitmap(ImageTool.getRoundedBitmap(bmp));
			} else {
				viewHolder.photo.setImageResource(R.drawable.nophoto);
			}
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public ImageView photo;
	}
}
