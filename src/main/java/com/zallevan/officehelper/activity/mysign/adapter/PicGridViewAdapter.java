/*
 * Drives a photo grid in which each selected image path gets a cell, followed by an add cell, a
 * remove cell or both, depending on how many paths there are. updateImages decodes the paths on a
 * background thread and hands each bitmap to the UI thread through postImage. postImage appends a
 * bitmap only while its load is still current and it matches the next path, which keeps images
 * index-aligned with imagePaths. getView draws image cells from images and the trailing cells from
 * drawables; remove mode adds delete badges and blanks the trailing cells.
 */
package com.zallevan.officehelper.activity.mysign.adapter;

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
import com.zallevan.officehelper.util.BimpTools;
import com.zallevan.officehelper.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片显示adapter
 * 
 */
public class PicGridViewAdapter extends BaseAdapter {
	// 文件路径
	private List<String> imagePaths;
	/**
	 * Decoded bitmaps in the same order as imagePaths. It can be shorter than imagePaths while a
	 * load is running, and a failed decode leaves a null entry.
	 */
	private List<Bitmap> images;
	private Context context;
	private GridView gridView;
	private LayoutInflater inflater;
	private boolean shape; // 是否为原型

	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	private int selectedPosition = -1;

	/**
	 * Bumped by each load. Posts carrying an older value are ignored, so a superseded background
	 * thread cannot append stale bitmaps.
	 */
	private volatile int loadGeneration = 0;

	public PicGridViewAdapter(Context context, List<String> images,
			GridView gridView) {
		super();
		this.images = new ArrayList<Bitmap>();
		this.imagePaths = images;
		this.context = context;
		this.gridView = gridView;
		inflater = LayoutInflater.from(this.context);
	}

	protected boolean isRemoved = false;

	/**
	 * 进入移除模式
	 */
	public void startRemoveMode() {
		isRemoved = true;
		notifyDataSetChanged();
	}

	/**
	 * 停止移除模式
	 */
	public void stopRemoveMode() {
		isRemoved = false;
		notifyDataSetChanged();
	}

	public void updateImages() {
		loading();
	}

	/**
	 * 多了加号和删除图标，故要多2；满9张时只多删除图标；为0时只有加号图标
	 */
	public int getCount() {
		// For 3 paths this gives 5 cells: images at 0 to 2, add at 3 and remove at 4. At 9 paths
		// only the remove cell follows the images.
		return imagePaths == null || imagePaths.size() == 0 ? 1
				: imagePaths.size() < 9 ? imagePaths
						.size() + 2 : imagePaths.size() + 1;
	}

	/**
	 * 保留
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * 保留
	 */
	public long getItemId(int position) {
		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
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
			holder.image.setImageBitmap(getImage(position));
			if (isRemoved) {
				holder.deleteiv.setVisibility(View.VISIBLE);
			} else {
				holder.deleteiv.setVisibility(View.GONE);
			}

		} else {
			holder.deleteiv.setVisibility(View.GONE);
			// In remove mode the trailing cells show a blank drawable instead of the add and
			// remove icons.
			if (isRemoved) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.ic_blank));
			} else if (isAddPostion(position)) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.ico_plusphoto));
			} else if (isRemovePostion(position)) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						context.getResources(), R.drawable.ico_deletephoto));
			}
		}

		return convertView;
	}

	private Bitmap getImage(int position) {
		return images != null && images.size() > position ? images
				.get(position) : null;
	}

	/**
	 * ListViewAdapter绑定的数据改变了，需要重新加载
	 */
	public void loading() { // 可于线程中进行
		if (images == null) {
			images = new ArrayList<Bitmap>();
		} else {
			images.clear();
		}
		if (imagePaths != null) {
			final int generation = ++loadGeneration;
			// The background thread works on a snapshot, so later edits to imagePaths do not
			// change what it iterates.
			final List<String> paths = new ArrayList<String>(imagePaths);
			new Thread(new Runnable() {
				public void run() {
					for (String path : paths) {
						Bitmap bm = null;
						try {
							System.out.println(path);
							bm = BigImageFileUtil
									.getResizeRotatedBitmap(new File(path), 1136);
							// The bitmap is handed over before it is saved, so a failure while
							// saving does not lose the cell.
							postImage(generation, path, bm);
							
							// For /a/b/img01.jpg the saved name is img01. A name with no dot after
							// the last slash makes substring throw, which the catch below absorbs.
							int musicStartNum = path.lastIndexOf("/");
							int pointStartNum = path.lastIndexOf(".");
							String newStr = path.substring(musicStartNum + 1,
									pointStartNum);
							FileUtil.saveBitmap(bm, newStr+"", context);
							// This refresh is queued after the postImage runnable on the same
							// queue, so the bitmap is already in images when the grid redraws.
							gridView.post(new Runnable() {// 使用post方法，会放到主线程运行
								@Override
								public void run() {
									notifyDataSetChanged();// 刷新UI
								}
							});
						} catch (Exception e) {
							// A path that fails to decode gets an empty placeholder, is logged,
							// and the loop moves on to the next path.
							if (bm == null) {
								postImage(generation, path, null);
							}
							e.printStackTrace();
						} // 加载一张图片一张，这样优化了用户的体验
					}
				}
			}).start();
		}
	}

	private void postImage(final int generation, final String path, final Bitmap bm) {
		gridView.post(new Runnable() {
			@Override
			public void run() {
				// images.size() is the slot the next bitmap fills. With paths [a, b] and a already
				// added, only a post for b at index 1 is accepted.
				int index = images.size();
				if (generation == loadGeneration && index < imagePaths.size()
						&& path.equals(imagePaths.get(index))) {
					images.add(bm);
				}
			}
		});
	}

	public boolean isMax() {
		return imagePaths != null && imagePaths.size() == 9;
	}

	/**
	 * 已经选择的图片个数
	 * 
	 * @return
	 */
	public int getSelectImageCount() {
		return imagePaths != null ? imagePaths.size() : 0;
	}

	/**
	 * 移除
	 * 
	 * @param position
	 */
	public void remove(int position) {
		// If that bitmap has not loaded yet, images.remove throws and the exception is ignored.
		// Later posts still line up because postImage compares paths.
		imagePaths.remove(position);
		try {
			images.remove(position);
		} catch (Exception e) {

		}
		if (imagePaths.size() == 0) {
			isRemoved = false;
		}

		System.out.println("集合的带下（adapter）" + imagePaths.size());
		System.out.println("集合的带下（总得）" + BimpTools.drr.size());
		System.out.println("集合的带下（是否删除）" + BimpTools.drr.size());
		notifyDataSetChanged();
	}

	public boolean isImagePostion(int position) {
		int size = imagePaths == null ? 0 : imagePaths.size();
		return position < size;
	}

	/**
	 * With 3 paths getCount is 5 and only position 3 is the add cell; with no paths position 0 is;
	 * with 9 paths no cell is.
	 */
	public boolean isAddPostion(int position) {
		int size = imagePaths == null ? 0 : imagePaths.size();
		boolean b = false;
		if (position >= size) {
			if (size < 9 && size > 0) {
				b = (position == getCount() - 2);
			} else if (size == 0) {
				b = true;
			} else {
				b = false;
			}
		}
		return b;
	}

	public boolean isRemovePostion(int position) {
		int size = imagePaths == null ? 0 : imagePaths.size();
		boolean b = false;
		if (position >= size) {
			// Below MAX_SELECT_COUNT the remove cell is the last one; at or above it, every
			// non-image position counts as remove.
			if (size < WorkMomentPicActivity.ImageSelect.MAX_SELECT_COUNT && size > 0) {

				b = (position == getCount() - 1);
			} else if (size == 0) {
				b = false;
			} else {
				b = true;
			}
		}
		return b;
	}

	/**
	 * Only the path list is replaced. updateImages must be called afterwards so that images
	 * matches the new paths.
	 */
	public void setImagePaths(List<String> imagePaths) {
		if (this.imagePaths == null) {
			this.imagePaths = new ArrayList<String>();
			this.imagePaths.addAll(imagePaths);
		} else {
			this.imagePaths.clear();
			this.imagePaths.addAll(imagePaths);
		}
	}

	public boolean isRemoveStatus() {
		return isRemoved;
	}

	public class ViewHolder {
		public ImageView image;
		public ImageView deleteiv;
	}
}
