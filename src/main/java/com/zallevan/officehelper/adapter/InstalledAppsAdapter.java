/*
 * Lists every installed app with its icon, name, intro and a switch that marks whether the app is
 * shown. The switch state comes from showingApps, a snapshot of AppManager.getShowApps matched by
 * uid. Flipping a switch adds or removes the app through AppManager and then takes a new snapshot,
 * and notifyDataSetChanged also refreshes the snapshot before rows are rebound. Tapping the icon
 * starts the app through AppManager.
 */
package com.zallevan.officehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.AppManager;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.SlideSwitch;

import java.util.List;

public class InstalledAppsAdapter extends BaseAdapter {
	private Context mContext;
	private List<App> mApps;
	/**
	 * Apps currently marked as shown, read from AppManager; isShow scans it, so it must be
	 * non-null.
	 */
	private List<App> showingApps;

	public InstalledAppsAdapter(Context context, List<App> apps) {
		mContext = context;
		mApps = apps;
		updateShowingApps();
	}

	private void updateShowingApps() {
		showingApps = AppManager.getShowApps();
	}

	@Override
	public void notifyDataSetChanged() {
		// The snapshot is refreshed before super so that rebound rows show switch states matching
		// AppManager.
		showingApps = AppManager.getShowApps();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mApps == null ? 0 : mApps.size();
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// The context must be an Activity, because its inflater is taken through a cast.
			LayoutInflater inflater = ((Activity) mContext)
					.getLayoutInflater();
			convertView = inflater.inflate(
					R.layout.custom_moudle_item_row, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.moudle_icon_iv);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.moudle_name_tv);
			viewHolder.desView = (TextView) convertView
					.findViewById(R.id.moudle_des_tv);
			viewHolder.swView = (SlideSwitch) convertView
					.findViewById(R.id.moudle_status_sw);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final App app = mApps.get(position);
		if (app != null) {
			viewHolder.nameView.setText(app.getName());
			String photoUrl = "";
			if (StringUtil.isNotBlank(app.getIcon())) {
				// Any icon containing http, which also covers https, is used as given; other paths
				// get the server URL prefix. A blank icon leaves both the URL and the tag empty.
				if (app.getIcon().contains("http")
						|| app.getIcon().contains("https")) {
					photoUrl = app.getIcon();
				} else {
					photoUrl = PrefName.getServerUrl() + app.getIcon();
				}
			}
			viewHolder.iconView.setTag(photoUrl);
			AsyncImageLoader loader = new AsyncImageLoader();
			final ImageView imageView = viewHolder.iconView;
			final String requestedUrl = photoUrl;
			//get icon
			Bitmap icon = loader.loadDrawable(photoUrl,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap,
												String imageUrl) {
							// The tag check drops a bitmap that arrives after this row was
							// recycled to an app with another URL.
							if (requestedUrl.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
			// When the loader has no bitmap at once, the generic android drawable stands in until
			// the callback sets the icon.
			if (icon == null) {
				viewHolder.iconView.setImageDrawable(mContext
						.getResources().getDrawable(
								R.drawable.android));
			} else {
				viewHolder.iconView.setImageBitmap(icon);
			}
			viewHolder.iconView
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AppManager.startApp(mContext, app);
						}
					});
			// Module apps get the active colour behind the icon; for other apps the background is
			// cleared, so a recycled row does not keep the colour.
			if (app.getSourceType() == App.SOURCE_TYPE_MOUDLE) {
				viewHolder.iconView.setBackgroundColor(mContext
						.getResources().getColor(
								R.color.app_active_color));
			} else {
				viewHolder.iconView.setBackgroundDrawable(null);
			}
			viewHolder.desView.setText(app.getIntro());
			// 先解除旧的监听，避免设置状态时触发回调
			viewHolder.swView
					.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

						@Override
						public void onSwitchChanged(SlideSwitch view,
								int status) {
						}
					});
			viewHolder.swView.setStatus(isShow(app));
			viewHolder.swView
					.setOnSwitchChangedListener(new SlideSwitch.OnSwitchChangedListener() {

						@Override
						public void onSwitchChanged(SlideSwitch view,
								int status) {
							// Status 1 means shown; any other value removes the app from the shown
							// set.
							if (status == 1) {// 展示
								showApp(app);
							} else {// 不展示
								notShowApp(app);
							}
							// The snapshot is re-read so that later isShow calls see this change.
							updateShowingApps();
						}
					});

		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView iconView;
		public TextView nameView;
		public TextView desView;
		public SlideSwitch swView;
	}

	/**
	 * Linear scan comparing uids. A null app counts as not shown, and app.getUid() must be
	 * non-null.
	 */
	private boolean isShow(App app) {
		boolean is = false;
		if (app == null) {
			return is;
		}
		for (App showingApp : showingApps) {
			if (app.getUid().equals(showingApp.getUid())) {
				is = true;
				break;
			}
		}
		return is;

	}

	private void showApp(App app) {
		AppManager.addShowApp(app);
	}

	private void notShowApp(App app) {
		AppManager.reomveApp(app);
	}
}
