/*
 * Shows the server's app groups in a pull-to-refresh list and opens AppListActivity for the tapped
 * group. onCreateView builds the views and then requests the groups. The getGroupResult callback
 * copies the reply into mAppGroups, which is the same list the adapter reads, and notifies the
 * adapter; every outcome ends the refresh spinner. Pulling down repeats the request. Each row
 * tints its icon with a color picked by position and loads the icon asynchronously, matching late
 * images to rows by URL tag.
 */
package com.zallevan.officehelper.activity.appstore;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.customview.AppGroup;
import com.zallevan.officehelper.protocol.result.GetAppGroupResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppGroupFragment extends Fragment {
	public static final int APP_STATUS_DISPLAYED = 0;
	public static final int APP_STATUS_INSTALLED = 1;
	public static final int APP_STATUS_NOT_INSTALL = 2;
	/**
	 * Shared by reference with AppGroupAdapter, so it must be changed in place and never
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private List<AppGroup> mAppGroups;
	private AppGroupAdapter mGroupAdapter;
	private PullToRefreshListView mGridView;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_app_group, container, false);
		// The views and the adapter must exist before the request is sent, because the reply
		// callback writes into mAppGroups and calls onRefreshComplete on mGridView.
		initViews();
		getAppGroupData();
		return rootView;
	}

	private void initViews() {
		mAppGroups = new ArrayList<AppGroup>();

		mGroupAdapter = new AppGroupAdapter(getActivity(), mAppGroups);
		mGridView = (PullToRefreshListView) rootView
				.findViewById(R.id.app_group_gv);
		mGridView.setAdapter(mGroupAdapter);
		mGridView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(
							android.widget.AdapterView<?> parent, View view,
							int position, long id) {
						// The whole group is passed as a Serializable extra, so the cast fails at
						// run time unless AppGroup implements Serializable.
						Intent intent = new Intent(getActivity(),
								AppListActivity.class);
						// list positions include the pull-to-refresh header
						intent.putExtra(AppListActivity.EXT_APP_GROUP,
								(Serializable) mAppGroups.get(position-1));
						startActivity(intent);
					}
				});
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mGridView.setRefreshing();
				// A pull reloads the full group list; updateGridView replaces rather than appends,
				// so repeated pulls do not duplicate rows.
				getAppGroupData();
			}
		});
	}

	private void getAppGroupData() {
		HttpProtocolService.sendProtocol(
				PrefName.getServerUrl() + "/helper/appMgr/getAppTypes", null,
				"GET", ProtocolType.GETAPPGROUPS, getGroupResult);
	}

	/**
	 * Each of the three outcomes calls onRefreshComplete so the refresh header never stays stuck;
	 * onFailure shows the message it receives, while OnErrorResult shows a fixed string instead.
	 */
	private RequestResult getGroupResult = new RequestResult() {
		@Override
		public void onSuccess(Object object) {
			GetAppGroupResult result = (GetAppGroupResult) object;
			updateGridView(result.getData().getResObjs());
			mGridView.onRefreshComplete();
		}

		@Override
		public void onFailure(CharSequence message) {
			Util.sendToast(message);
			mGridView.onRefreshComplete();

		}

		@Override
		public void OnErrorResult(CharSequence message) {
			Util.sendToast(R.string.get_message_failed);
			mGridView.onRefreshComplete();

		}
	};

	/**
	 * Clears and refills the shared list, then notifies the adapter; an empty reply leaves the
	 * list empty.
	 */
	protected void updateGridView(List<AppGroup> resObjs) {
		mAppGroups.clear();
		mAppGroups.addAll(resObjs);
		mGroupAdapter.notifyDataSetChanged();
	}

	private class AppGroupAdapter extends BaseAdapter {
		private Context mContext;
		private List<AppGroup> mAppGroups;
		private Bitmap defBitmap;

		public AppGroupAdapter(Context context, List<AppGroup> appGroups) {
			mContext = context;
			mAppGroups = appGroups;
			defBitmap = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.contact_type_icon_common_white);
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mAppGroups != null) {
				count = mAppGroups.size();
			}
			return count;
		}

		/**
		 * Returns no item and no id; the fragment's click listener reads groups straight from
		 * mAppGroups instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are inflated and looked up only for new rows; a recycled convertView
			// reuses the ViewHolder stored in its tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.app_group_grid_item, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.iconView = (ImageView) convertView
						.findViewById(R.id.icon_iv);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.name_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			AppGroup appGroup = mAppGroups.get(position);

			if (appGroup != null) {
				viewHolder.nameView.setText(appGroup.getName());

				// The color cycles every six positions, so rows 0 and 6 share a background color.
				final int bgColor = AppGroupIconColor.getColor(position);
				String iconUrl = StringUtil.null2blank(appGroup.getIcon());
				// Paths without "http" are treated as relative; for example "/icons/a.png" becomes
				// the server URL followed by "/icons/a.png".
				if (!iconUrl.contains("http")) {
					iconUrl = PrefName.getServerUrl() + iconUrl;
				}
				// the tag lets the async callback find the view still showing this url
				viewHolder.iconView.setTag(iconUrl);
				AsyncImageLoader loader = new AsyncImageLoader();
				Bitmap cachedImage = loader.loadDrawable(iconUrl,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
													String imageUrl) {
								// Searching by tag skips a row that was recycled for another URL,
								// because only a view whose tag still equals this URL is found.
								ImageView imageViewByTag = (ImageView) parent
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									imageViewByTag.setImageBitmap(ImageTool
											.getRoundedColorWithIcon(110,
													bgColor, imageDrawable));
								}
							}
						});
				// A bitmap returned at once is drawn immediately on a rounded colored tile of size
				// 110; otherwise a placeholder shows until the callback fires.
				if (cachedImage != null) {
					viewHolder.iconView.setImageBitmap(ImageTool
							.getRoundedColorWithIcon(110, bgColor, cachedImage));
				} else {
					viewHolder.iconView.setImageResource(R.drawable.android);
				}
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView iconView;
			public TextView nameView;
		}

	}

}
