/*
 * Lists followed contacts, one row per contact with a round photo, name and IP phone number, in
 * the order of the list given to the constructor. Rows reuse the personal row layout through a
 * view holder. Photos load asynchronously and are applied only while the row's tag still holds the
 * same URL. Any exception during binding is caught, and the row is returned without further
 * changes.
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

public class FollowAdapter extends BaseAdapter {
	private Context context;
	private List<Contacts> follows;
	private LayoutInflater inflater;
	
	public FollowAdapter(Context context, List<Contacts> follows){
		this.context = context;
		this.follows = follows;
		// The inflater is fetched once here and reused for every new row.
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (follows == null) ? 0 : follows.size();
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
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.contact_list_personal_row, parent, false);
			viewHolder.photoIv = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
			viewHolder.phoneTv = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Every exception in this block is caught and ignored. A failing bind leaves the row with
		// whatever it showed before, or as freshly inflated.
		try {
			Contacts contact = follows.get(position);
			
			final ImageView photoImageView = viewHolder.photoIv;
			String downloadUrl = PrefName.getServerUrl() + contact.getPhotoUrl();
			AsyncImageLoader asyncImageLoader = new AsyncImageLoader();   // 异步图片读取器
			photoImageView.setTag(downloadUrl);
			Bitmap drawable = asyncImageLoader.loadDrawable(downloadUrl,new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					// Compares the URL the loader reports against the row's current tag. A
					// mismatch means the row now shows another contact, so the bitmap is
					// discarded.
					if (!imageUrl.equals(photoImageView.getTag())) {
						return;
					}
					photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
				}
			});
			if(drawable == null){
				photoImageView.setImageResource(R.drawable.nophoto);
			} else {
				photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(drawable));
			}
			viewHolder.nameTv.setText(contact.getName());
			viewHolder.phoneTv.setText(contact.getIpPhone());
			
			// Shown on each bind because the row layout is shared with lists that hide this view.
			viewHolder.phoneTv.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		public TextView nameTv;
		public TextView phoneTv;
		public ImageView photoIv;
	}
}
