/*
 * Grid adapter for picking up to nine images: the first cells show bitmaps loaded from imagePaths,
 * and the trailing cells are add or remove controls. loading() decodes each path on a background
 * thread, saves a copy through FileUtil, and posts each bitmap to the grid's UI thread in path
 * order. startRemoveMode and stopRemoveMode toggle the delete badges on image cells and blank the
 * trailing cells. imagePaths is the caller's list, which remove() changes in place.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.WorkMomentPicActivity;
import com.zallevan.officehelper.util.BigImageFileUtil;
import com.zallevan.officehelper.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkMomentMessageImageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> imagePaths;
	private Context context;

	 private int selectedPosition = -1;
	protected boolean isRemoved = false;
	/**
	 * Filled by loading() in the same order as imagePaths, so an index refers to the same image in
	 * both lists.
	 */
	private List<Bitmap> images = new ArrayList<Bitmap>();
	private GridView gridView;
	private boolean shape;

	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	
	public WorkMomentMessageImageAdapter(Context c,List<String> imagePaths,GridView gridView) {
		this.imagePaths = imagePaths;
		this.context= c;
		this.gridView = gridView;
		inflater = LayoutInflater.from(context);
	}
	public void startRemoveMode() {
		isRemoved = true;
		this.notifyDataSetChanged();
	}
	public void stopRemoveMode() {
		isRemoved = false;
		this.notifyDataSetChanged();
	}
	public void updateImages() {
		this.loading();
	}
	@Override
	public int getCount() {
		// An empty list gives one add cell. Three paths give five cells (images 0–2, add 3, remove
		// 4), and nine give ten (images 0–8, remove 9).
		int count = 1;
		if(imagePaths==null || imagePaths.size()==0 ){
			count=1;
		}else if (imagePaths.size() < 9) {
			count = imagePaths.size() + 2;
		}else{
			count = imagePaths.size() + 1;
		}
		return count;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * 设置选中position
	 * 
	 * @param position
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {

		return selectedPosition;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_work_moment_message_image_row, parent,
					false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.work_moment_message_image_row_image);
			holder.deleteiv = (ImageView) convertView
					.findViewById(R.id.work_moment_message_image_row_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isImagePostion(position)) {
			// Null until the background load has posted this position's bitmap, so the cell stays
			// empty until then.
			holder.image.setImageBitmap(getImage(position));
			holder.deleteiv.setVisibility(isRemoved ? View.VISIBLE : View.GONE);
		} else {
			holder.deleteiv.setVisibility(View.GONE);//删除图标
			
			// In remove mode every trailing control cell shows the blank image.
			if(isRemoved){
				holder.image.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(), R.drawable.ic_blank));
			}else if(isAddPostion(position)){
				holder.image.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(), R.drawable.ico_plusphoto));
			}else if(isRemovePostion(position)){
				holder.image.setImageBitmap(BitmapFactory
						.decodeResource(context.getResources(), R.drawable.ico_deletephoto));
			}
		}

		return convertView;
	}
	public class ViewHolder {
		public ImageView image;
		public ImageView deleteiv;
	}
	private Bitmap getImage(int position) {
		if (images != null && images.size() > position) {
			return images.get(position);
		}
		return null;
	}
	public void loading() {
		// A new list is made on each call; posts from an earlier run check list identity and are
		// dropped once it is replaced.
		if (images == null) {
			images = new ArrayList<Bitmap>();
		} else {
			images = new ArrayList<Bitmap>();
		}
		if (imagePaths == null) {
			return;
		}
		final List<Bitmap> target = images;
		// The thread works on a copy, so later changes to imagePaths do not affect this run.
		final List<String> paths = new ArrayList<String>(imagePaths);
		new Thread(new Runnable() {

			public void run() {
				for (String url : paths) {
					Bitmap bm = null;
					try {
						System.out.println(url);
						bm = BigImageFileUtil.getResizeRotatedBitmap(
	  							  new File(url), 1136);

						// Keeps the file name without directory or extension, so "/x/pic.jpg" is
						// saved as "pic".
						String newStr = url.substring(url.lastIndexOf("/") + 1,
								url.lastIndexOf("."));
						FileUtil.saveBitmap(bm, "" + newStr, context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The bitmap and change notice are posted to the grid's UI thread, because adapter
					// changes must be reported on the main thread.
					final Bitmap loaded = bm;
					gridView.post(new Runnable() {
						public void run() {
							// Skipped when loading() has run again in the meantime, so an older
							// run cannot add to the new list.
							if (images == target) {
								target.add(loaded);
								notifyDataSetChanged();
							}
						}
					});

				}
			}
		}).start();
	}
	/**
	 * 是否达到最大选择数
	 * 
	 * @return
	 */
	public boolean isMax() {
		// True only at exactly nine paths, the count at which getCount stops adding the add cell.
		return (imagePaths == null ? false : imagePaths.size() == 9);
	}

	public int getSelectImageCount() {
		return imagePaths == null ? 0 : imagePaths.size();

	}
	/**
	 * Removes the path and bitmap at the same index. If the bitmap is not loaded yet, all bitmaps
	 * are reloaded, and remove mode ends once no paths are left.
	 */
	public void remove(int position) {
		imagePaths.remove(position);
		try{
			// The bitmap may not be loaded yet for this position; then the bitmaps are loaded again.
			images.remove(position);
		} catch (Exception e) {
			loading();
		}
		if(imagePaths.size()==0){
			isRemoved = false;
		}
        this.notifyDataSetChanged();
	}
	public boolean isImagePostion(int position) {
		return position < (imagePaths == null ? 0 : imagePaths.size());
	}
	/**
	 * For 0 < count < 9 only position getCount()-2 is the add cell, which is 3 when count is 2.
	 * With no paths, the single cell 0 is the add cell.
	 */
	public boolean isAddPostion(int position) {
		int count = imagePaths == null ? 0 : imagePaths.size();
		if(position >= count) {
			if(count < 9 && count > 0) {
				if(position == getCount() -2) 
					return true;
				else 
					return false;
			} else if(count == 0) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Below MAX_SELECT_COUNT only the last cell is the remove cell. Otherwise any non-empty list
	 * makes every position from count upward a remove cell.
	 */
	public boolean isRemovePostion(int position) {
		int count = imagePaths == null ? 0 : imagePaths.size();
		if(position >= count) {
			if(count < WorkMomentPicActivity.ImageSelect.MAX_SELECT_COUNT && count > 0) {
				if(position == getCount() -1) 
					return true;
				else 
					return false;
			} else if(count != 0) {
				return true;
			}
		}
		return false;
	}
	public boolean isRemoveStatus() {
		return isRemoved;
	}
}
