/*
 * Shows the user's installed apps in a pull-to-refresh list that is reloaded from the server.
 * onCreateView inflates the layout, binds the list to an adapter over the shared installedApps
 * list, and then starts the first load. A pull gesture starts the same load. AppManager answers
 * through onGotInstallApps, which replaces the list contents in place, ends the refresh animation
 * and shows a NoDataView header only while the list is empty.
 */
package com.zallevan.officehelper.activity.appstore;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.InstalledAppsAdapter;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.widget.NoDataView;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用fragment
 * 
 */
public class InstalledFragment extends Fragment {

    private PullToRefreshListView listView;
    private InstalledAppsAdapter installedAppsAdapter;
    private View rootView;
    private NoDataView noDataView;
    /**
     * The adapter's backing list; it is only cleared and refilled, never reassigned, so the
     * adapter always sees the current data.
     */
    private List<App> installedApps;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_installed_apps, container, false);
        noDataView = new NoDataView(getActivity());
        // initList must run first, because getInstallAppData uses listView, which initList looks
        // up.
        initList();
        getInstallAppData();
        return rootView;
    }

    private void initList() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.apps_lv);
        installedApps = new ArrayList<App>();
        installedAppsAdapter = new InstalledAppsAdapter(getActivity(), installedApps);
        listView.setAdapter(installedAppsAdapter);
        listView.setOnRefreshListener(onRefreshListener);
    }

    /**
     * 下拉刷新监听
     */
    private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            getInstallAppData();
        }

    };

    /**
     * 重新从服务器获取已安装应用数据
     */
    private void getInstallAppData() {
        // Starts the refresh indicator in code, so the first load, which no pull gesture started,
        // also shows it; onGot ends it.
        listView.setRefreshing();
        AppManager.getInstalledAppsByServer(onGotInstallApps);
    }
    
    /**
     * 获取已安装应用列表回调
     */
    private AppManager.OnGotInstallApps onGotInstallApps = new AppManager.OnGotInstallApps() {

        @Override
        public void onGot(List<App> apps) {
            installedApps.clear();
            installedApps.addAll(apps);
            installedAppsAdapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            
            // The header is removed before it is added, so repeated empty results never stack a
            // second copy; a non-empty result only removes it.
            if (installedApps == null || installedApps.size() == 0) {
                listView.getRefreshableView().removeHeaderView(noDataView);
                listView.getRefreshableView().addHeaderView(noDataView);
            } else {
                listView.getRefreshableView().removeHeaderView(noDataView);
            }
        }
    };

}
