/*
 * Lists the apps of one group in pages of APP_LENGTH; the group arrives from AppGroupFragment as
 * the EXT_APP_GROUP extra. Pulling down calls getData, which restarts at offset zero and replaces
 * the list. Pulling up calls loadMore, which asks from the current offset and appends. Both
 * success callbacks advance appOffset by one page, and all callbacks end the refresh spinner.
 * Tapping a row fetches that app's details behind a progress bar and opens AppDetailActivity with
 * them.
 */
package com.zallevan.officehelper.activity.appstore;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.appdetail.AppDetailActivity;
import com.zallevan.officehelper.adapter.AppAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.model.customview.AppGroup;
import com.zallevan.officehelper.protocol.result.AppInfoResult;
import com.zallevan.officehelper.protocol.result.GroupAppsResult;
import com.zallevan.officehelper.protocol.send.GetAppInfo;
import com.zallevan.officehelper.protocol.send.GetGroupApps;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class AppListActivity extends BaseActivityWithPattern {
	public final static String EXT_APP_GROUP = "appGroup";
	public static final int APP_LENGTH = 20;

	/**
	 * Offset sent by the next loadMore; it advances only on success, so a failed page is requested
	 * again on the next pull. For example, getData sends 0 and leaves 20, then loadMore sends 20
	 * and leaves 40.
	 */
	private int appOffset = 0;
	private AppGroup mAppGroup;
	private List<App> mApps;
	private AppAdapter mAppAdapter;

	private PullToRefreshListView listView;
	private NoDataView noDataView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_list);
		noDataView = new NoDataView(this);
		mAppGroup = (AppGroup) getIntent().getSerializableExtra(EXT_APP_GROUP);
		initToolbar();
		initList();
		// Shows the spinner for the first load; getDataResult's callbacks later clear it.
		listView.setRefreshing();
		getData();
	}

	private RequestResult getDataResult = new RequestResult() {
		@Override
		public void onSuccess(Object object) {
			appOffset += APP_LENGTH;
			GroupAppsResult result = (GroupAppsResult) object;
			List<App> apps = result.getData().getResObjs();
			// Replaces rather than appends, since getData always asks for the first page.
			mApps.clear();
			mApps.addAll(apps);
			updateList();
			listView.onRefreshComplete();
		}

		@Override
		public void onFailure(CharSequence message) {
			Util.sendToast(message);

			listView.onRefreshComplete();
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			Util.sendToast(R.string.get_app_error);

			listView.onRefreshComplete();
		}
	};

	private void getData() {
		GetGroupApps groupApps = new GetGroupApps();
		groupApps.setTypeId(mAppGroup.getId());
		groupApps.setLength(APP_LENGTH);
		// A refresh always restarts paging from zero and discards the position reached by earlier
		// loadMore calls.
		appOffset = 0;
		groupApps.setOffsetId(appOffset);
		HttpProtocolService.sendProtocol(
				PrefName.getServerUrl() + "/helper/appMgr/getAppBriefsByType", groupApps,
				"GET", ProtocolType.GROUPAPPS, getDataResult);
	}

	private RequestResult loadMoreResult = new RequestResult() {
		@Override
		public void onSuccess(Object object) {
			appOffset += APP_LENGTH;
			GroupAppsResult result = (GroupAppsResult) object;
			List<App> apps = result.getData().getResObjs();
			// Appends the next page; an empty page leaves the list unchanged but still advances
			// appOffset.
			mApps.addAll(apps);
			updateList();
			listView.onRefreshComplete();
		}

		@Override
		public void onFailure(CharSequence message) {
			Util.sendToast(message);
			listView.onRefreshComplete();
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			Util.sendToast(R.string.get_app_error);
			listView.onRefreshComplete();
		}
	};

	private void loadMore() {
		GetGroupApps groupApps = new GetGroupApps();
		groupApps.setTypeId(mAppGroup.getId());
		groupApps.setLength(APP_LENGTH);
		groupApps.setOffsetId(appOffset);
		HttpProtocolService.sendProtocol(
				PrefName.getServerUrl() + "/helper/appMgr/getAppBriefsByType", groupApps,
				"GET", ProtocolType.GROUPAPPS, loadMoreResult);
	}

	private void initToolbar() {
		// Any exception while building the toolbar is printed and swallowed.
		try {
			ToolBar toolBar = new ToolBar(this);
			toolBar.setToolbarCentreText(mAppGroup.getName());
			ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppListActivity.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initList() {
		listView = (PullToRefreshListView) findViewById(R.id.app_lv);
		mApps = new ArrayList<App>();
		mAppAdapter = new AppAdapter(this, mApps);
		listView.setAdapter(mAppAdapter);
		// Pulling down reloads from offset zero, pulling up loads the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
		listView.setOnItemClickListener(onAppClickListener);
	}

	public void updateList() {
		try {
			// The no-data view is added as a list header when the list is empty; it is removed
			// first so repeated updates never add it twice.
			if (mApps.size() == 0) {
				listView.getRefreshableView().removeHeaderView(noDataView);
				listView.getRefreshableView().addHeaderView(noDataView);
			} else {
				listView.getRefreshableView().removeHeaderView(noDataView);
			}

			mAppAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void getAppInfo(App app) {
		GetAppInfo getAppInfo = new GetAppInfo();
		getAppInfo.setAppId(app.getUid());
		// The bar is hidden in each of the three callbacks of getAppInfoResult.
		showProgBar(getString(R.string.get_app_progress));
		HttpProtocolService.sendProtocol(
				PrefName.getServerUrl() + "/helper/appMgr/getAppDetail", getAppInfo,
				"GET", ProtocolType.APPINFO, getAppInfoResult);
	}

	private AdapterView.OnItemClickListener onAppClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Header views shift positions, including the no-data view when it is shown, so the
			// header count is subtracted and results out of range are ignored.
			int i = position - listView.getRefreshableView().getHeaderViewsCount();
			if (i < mApps.size() && i >= 0) {
				getAppInfo(mApps.get(i));
			}

		}
	};

	private RequestResult getAppInfoResult = new RequestResult() {
		@Override
		public void onSuccess(Object object) {
			AppInfoResult result = (AppInfoResult) object;
			App app = result.getData().getResObj();
			// Hides the bar before opening the detail screen with the full record returned by the
			// server rather than the brief row data.
			hideProgBar();
			startInfoActivity(app);
		}

		@Override
		public void onFailure(CharSequence message) {
			hideProgBar();
			Util.sendToast(message);
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			hideProgBar();
			Util.sendToast(R.string.get_app_error);
		}
	};

	protected void startInfoActivity(App app) {
		Bundle bundle = new Bundle();
		// The detail record travels under the "appInfo" key of the bundle handed to
		// JumpToActivity.
		bundle.putSerializable("appInfo", app);
		JumpToActivity(AppDetailActivity.class, bundle);
	}
}
