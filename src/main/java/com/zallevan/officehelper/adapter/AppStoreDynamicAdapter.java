/*
 * Grid adapter for app store cells, built on the dynamic grid library's base adapter, with an edit
 * mode that shows a delete icon on each cell. Items come from the base adapter's own list through
 * getItem. Each cell's holder binds the name, the icon and the delete button, and uses
 * AppStoreGridAdapter.setImage for icon styling. Delete clicks are passed on to the
 * OnDeleteIconClick listener with the cell's position.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.util.AsyncImageLoader;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

/**
 * 动态网格
 * 
 * @ClassName: AppStoreDynamicAdapter
 */
public class AppStoreDynamicAdapter extends BaseDynamicGridAdapter {
	/**
	 * 是否处于编辑模式中
	 */
	private boolean isInEdit = false;
	/**
	 * 删除
	 */
	private OnDeleteIconClick mOnDelete;

	public interface OnDeleteIconClick {
		/**
		 * 功能：删除
		 * 
		 * @methodName onClick
		 * @param position void
		 */
		public void onClick(int position);
	}

	public AppStoreDynamicAdapter(Context context, List<?> items, OnDeleteIconClick onDelete) {
		// The column count comes from an integer resource, read through the application context.
		super(context, items, MyApplication.getContext().getResources().getInteger(R.integer.app_store_gride_column_count));
		mOnDelete = onDelete;
	}
	
	/**
	 * 功能：设置是否显示删除图标
	 * @methodName setInEdit
	 * @param isInEdit void
	 */
	public void setInEdit(boolean isInEdit) {
		// Takes effect only when getView next binds a cell, so cells already on screen keep their
		// delete icon state until they are redrawn.
		this.isInEdit = isInEdit;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.app_grid_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.build(position);
		return convertView;
	}

	private class ViewHolder {
		/** 应用图标 */
		public ImageView iconIv;
		/** 应用名称 */
		public TextView nameTv;
		/** 删除图标 */
		public ImageView deleteIv;
		/** 当前绑定的应用 */
		private App boundApp;

		public ViewHolder(View convertView) {
			nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
			deleteIv = (ImageView) convertView.findViewById(R.id.delete_iv);
		}

		public void build(final int position) {
			final App app = (App) getItem(position);
			// boundApp records which app this recycled holder shows now. The load callback
			// compares identity against it, so an image that arrives after the cell is rebound to
			// another app is ignored.
			boundApp = app;
			// A null item leaves the cell's previous content in place.
			if (app != null) {
				nameTv.setText(app.getName());
				// 获取图标
				String photoUrl = app.getIcon();
				Bitmap photo = new AsyncImageLoader().loadDrawable(photoUrl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						if (boundApp == app) {
							AppStoreGridAdapter.setImage(app, iconIv, imageDrawable);
						}
					}
				});
				// Sets the icon at once. A null photo makes setImage fall back to a default image.
				AppStoreGridAdapter.setImage(app, iconIv, photo);
				deleteIv.setVisibility((isInEdit ? View.VISIBLE : View.GONE));
				// A new listener is attached on each bind, so the captured position matches the
				// cell's current position.
				deleteIv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (mOnDelete != null) {
							mOnDelete.onClick(position);
						}
					}
				});
			}
		}
	}

}
