/*
 * Draws apps as grid cells with an icon, a name and a not-installed marker. It also provides the
 * static icon styling that AppStoreDynamicAdapter uses. build works out the icon address, starts
 * an asynchronous load guarded by boundApp, and styles the icon through setImage. setImage chooses
 * the background, default image, size and alpha from the app's source type and authorization
 * state. Sizes come from dimension resources read through the application context.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.List;

public class AppStoreGridAdapter extends BaseAdapter {
	private Context context;
	private List<App> apps;

	public AppStoreGridAdapter(Context context, List<App> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
		return apps == null ? 0 : apps.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.app_grid_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.build(apps.get(position));
		return convertView;
	}

	private class ViewHolder {
		/** 应用图标 */
		public ImageView iconIv;
		/** 应用名称 */
		public TextView nameTv;
		/** 未安装标识 */
		public ImageView notInstallIv;
		/** 当前绑定的应用 */
		private App boundApp;

		public ViewHolder(View convertView) {
			nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			iconIv = (ImageView) convertView.findViewById(R.id.icon_iv);
			notInstallIv = (ImageView) convertView.findViewById(R.id.not_install_iv);
		}

		public void build(final App app) {
			if (app != null) {
				nameTv.setText(app.getName());
				boundApp = app;
				// 获取图标
				String photoUrl = app.getIcon();
				// 不含有http/https
				if (photoUrl != null && photoUrl.contains("://") == false) {
					photoUrl = PrefName.getServerUrl() + photoUrl;
				}
				Bitmap photo = new AsyncImageLoader().loadDrawable(photoUrl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						// The image is applied only if this holder still shows the same app
						// instance; otherwise it was recycled during the load.
						if (boundApp == app) {
							AppStoreGridAdapter.setImage(app, iconIv, imageDrawable);
						}
					}
				});
				AppStoreGridAdapter.setImage(app, iconIv, photo);
				// The marker shows only for an app that is not installed and whose authorization
				// is not AUTH_NO, so unauthorized apps never show it.
				notInstallIv.setVisibility(app.isInstall() == false && app.getIsAuth() != App.AUTH_NO ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Called for both the image that is ready at once and the late one. Module apps get an enabled
	 * background when AUTH_YES and a disabled one otherwise, and their photo is resized to the
	 * inner icon size, with ic_launcher when the photo is null. Other apps fall back to the
	 * android drawable, are drawn into a rounded store icon on a transparent background, and are
	 * dimmed to 0.4 alpha when AUTH_NO.
	 */
	public static void setImage(App app, ImageView iconIv, Bitmap photo) {
		Context ctx = MyApplication.getContext();
		if (app.getSourceType() == App.SOURCE_TYPE_MOUDLE) {
			Drawable drawable = null;
			if (app.getIsAuth() == App.AUTH_YES) {
				drawable = ctx.getResources().getDrawable(R.drawable.app_store_item_bg);
			} else {
				drawable = ctx.getResources().getDrawable(R.drawable.app_store_item_disable_bg);
			}
			iconIv.setBackgroundDrawable(drawable);
			// Alpha is reset to 1 because a recycled view may still carry the 0.4 dimming from
			// another app.
			iconIv.setAlpha(1f);
			if (photo == null) {
				iconIv.setImageResource(R.drawable.ic_launcher);
			} else {
				photo = ImageTool.resize(photo, getIconInsideSize());
				iconIv.setImageBitmap(photo);
			}
		} else {
			if (photo == null) {
				photo = ImageTool.drawableToBitmapByBD(ctx.getResources().getDrawable(R.drawable.android));
			}
			photo = ImageTool.getAppStoreIcon(photo, getIconSize(), getBitmapRound());
			iconIv.setImageBitmap(photo);
			iconIv.setBackgroundColor(ctx.getResources().getColor(android.R.color.transparent));
			if (app.getIsAuth() == App.AUTH_NO) {
				iconIv.setAlpha(0.4f);
			} else {
				iconIv.setAlpha(1f);
			}
		}
	}

	private static int getIconInsideSize() {
		return MyApplication.getContext().getResources().getDimensionPixelSize(R.dimen.app_store_app_icon_inside_size);
	}

	/**
	 * 动态获取当前设备获取
	 * 
	 * @methodName getIconSize
	 * @return int
	 */
	private static int getIconSize() {
		return MyApplication.getContext().getResources().getDimensionPixelSize(R.dimen.app_store_app_icon_size);
	}

	/**
	 * The corner radius in pixels, as a float, from a dimension resource.
	 */
	public static float getBitmapRound() {
		return MyApplication.getContext().getResources().getDimension(R.dimen.app_store_app_icon_round);
	}
}
