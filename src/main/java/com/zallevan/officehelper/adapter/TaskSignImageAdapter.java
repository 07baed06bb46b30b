/*
 * Feeds a grid of task-sign pictures: each cell inflates or reuses a layout holding one ImageView,
 * builds the picture URL from the configured server address and the image's path, and asks
 * AsyncImageLoader for the bitmap. The ImageView's tag holds the URL, so a late callback only
 * draws into a cell still showing that picture.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.TaskSignInfo;
import com.zallevan.officehelper.util.AsyncImageLoader;

import java.util.List;

public class TaskSignImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<TaskSignInfo.Image> mImages;

	public TaskSignImageAdapter(Context c, List<TaskSignInfo.Image> images) {
		mImages = images;
		mContext = c;
	}

	public int getCount() {
		// A null list is treated as empty, so the grid shows nothing instead of failing.
		return mImages == null ? 0 : mImages.size();
	}

	public Object getItem(int postition) {
		return null;
	}

	public long getItemId(int postition) {
		return 0;
	}

	public View getView(int postition, View convertView, ViewGroup firstVisibleItem) {
		ViewHolder holder;
	    // Inflating only when no view is offered lets the grid recycle cells, and the holder saves
	    // repeated findViewById calls.
	    if(convertView == null){
	        LayoutInflater inflater = (LayoutInflater) mContext
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        convertView = inflater.inflate(R.layout.task_sign_image_gird, null);
	        holder = new ViewHolder();
	        holder.imageView = (ImageView) convertView.findViewById(R.id.ani_image_gird_iv);
	        convertView.setTag(holder);
	    }else{
	        holder = (ViewHolder) convertView.getTag();
	    }
	    String imageUrl = PrefName.getServerUrl() + mImages.get(postition).getPicPre();
	    final ImageView imageView = holder.imageView;
	    // The callback writes to the ImageView captured here while it still carries this URL. The
	    // return value is applied right below, which replaces whatever a recycled cell was showing.
	    imageView.setTag(imageUrl);
	    Bitmap bitmap = new AsyncImageLoader().loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				// A recycled cell may have been rebound to another URL before the load finished,
				// and drawing then would show the wrong picture.
				if (!imageUrl.equals(imageView.getTag())) {
					return;
				}
				imageView.setImageBitmap(imageDrawable);
			}
		});
	    holder.imageView.setImageBitmap(bitmap);
		return convertView;
	}

	private class ViewHolder {
	    public ImageView imageView;
	}
}
