/*
 * Shows selected contacts as grid cells of photo and name, followed by one trailing cell with a
 * select-circle icon. setmContactsList can replace the list. getCount adds one for the trailing
 * cell, and getView tells the two kinds of cell apart by comparing the position with the list
 * size. Photos load asynchronously, guarded by a URL tag on the image view.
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

import java.util.ArrayList;
import java.util.List;

public class CalSelectGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<Contacts> mContactsList = new ArrayList<Contacts>();

	public CalSelectGridAdapter(Context context) {
		mContext = context;
	}

	public List<Contacts> getmContactsList() {
		return mContactsList;
	}

	public void setmContactsList(List<Contacts> mContactsList) {
		this.mContactsList = mContactsList;
	}

	@Override
	public int getCount() {
		// Always one more than the contact count, so an empty list still gives one cell, the
		// trailing one.
		return mContactsList.size() + 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact_select_grid_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.contact_select_grid_item_name_tv);
			holder.photo = (ImageView) convertView.findViewById(R.id.contact_select_grid_item_photo_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The last position is the trailing cell. Its tag is cleared so a pending photo load for
		// the contact this view showed before cannot overwrite the icon.
		if (position == mContactsList.size()) {
			holder.name.setText("");
			holder.photo.setTag(null);
			holder.photo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_selectcircle));
		} else {
			Contacts contacts = mContactsList.get(position);
			final ViewHolder holder2 = holder;
			holder.name.setText(contacts.getName());
			// The photo address is the server URL followed by the contact's photo path. It is
			// tagged on the view and captured for the callback.
			final String photoUrl = PrefName.getServerUrl() + contacts.getPhotoUrl();
			holder.photo.setTag(photoUrl);
			Bitmap photo = new AsyncImageLoader().loadDrawable(photoUrl, new AsyncImageLoader.ImageCallback() {
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					// A late photo is applied only if the view still carries the same URL tag,
					// meaning it was not recycled for another contact.
					if (photoUrl.equals(holder2.photo.getTag())) {
						holder2.photo.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
					}
				}
			});
			if (photo != null) {
				holder.photo.setImageBitmap(ImageTool.getRoundedBitmap(photo));
			} else {
				// The nophoto placeholder shows until the asynchronous load delivers an image.
				holder.photo.setImageResource(R.drawable.nophoto);
			}
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView name;
		public ImageView photo;
	}

}
