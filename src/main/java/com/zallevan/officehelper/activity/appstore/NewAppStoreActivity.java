/*
 * Presents the app store screen with three grids: a reorderable shortcut grid backed by mainApps,
 * and base and integrated platform grids backed by baseApps and integerateApps. onCreate fills
 * these lists from AppManager caches, asks for fresh data through the onGotApps callback, and
 * listens for package changes so it can recompute install flags. Moving an app between the
 * shortcut grid and a lower grid goes through AppManager (addShowApp, reomveApp), after which
 * mainApps is reloaded from AppManager's cached shortcut list. Tapping an app in a lower grid
 * either warns that it is not authorised, launches it, or fetches its details and opens
 * AppDetailActivity.
 */
package com.zallevan.officehelper.activity.appstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.appdetail.AppDetailActivity;
import com.zallevan.officehelper.adapter.AppStoreDynamicAdapter;
import com.zallevan.officehelper.adapter.AppStoreGridAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.protocol.result.AppInfoResult;
import com.zallevan.officehelper.protocol.send.GetAppInfo;
import com.zallevan.officehelper.receiver.AppInstallReciever;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.AppStoreDynamicGridView;
import com.zallevan.officehelper.widget.MyGridView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

public class NewAppStoreActivity extends BaseActivityWithPattern {
    /**
     * 打开应用详情界面code
     */
    private static final int REQUEST_CODE_OPEN_APP_DETAIL = 10;
    /** 扩展参数：应用ID */
    public static final String EXT_APP_ID_TO_SHOW = "ext_app_id_to_show";
    /** 动作：显示应用详情页 */
    public static final String ACTION_SHOW_APP_DETAIL = "action_show_app_detail";
    
    private AppStoreDynamicGridView mainAppsGrid;
    private AppStoreDynamicAdapter mainAppsAdapter;
    
    private MyGridView baseGrid;
    private AppStoreGridAdapter baseAdapter;
    
    private MyGridView integrateGrid;
    private AppStoreGridAdapter integerateAdapter;
    
    /**
     * These three lists are the adapters' backing data and are changed in place with
     * clear/addAll/add/remove, so every change must be followed by notifyDataSetChanged on the
     * matching adapter.
     */
    private List<App> mainApps = new ArrayList<App>();
    private List<App> baseApps = new ArrayList<App>();
    private List<App> integerateApps = new ArrayList<App>();
    
    /**
     * 获取应用数据回调
     */
    private AppManager.OnGotApps onGotApps = new AppManager.OnGotApps() {

        @Override
        public void onGotShowApps(List<App> apps) {
            // A null result leaves the current shortcut list untouched; otherwise the list is
            // replaced and pushed to the adapter.
            if (apps != null) {
                mainApps.clear();
                mainApps.addAll(apps);
                refreshMainApps();
            }
        }

        @Override
        public void onGotMainApps(List<App> apps) {
        }

        @Override
        public void onGotIntegeratorApps(List<App> apps) {
            if (apps != null) {
                integerateApps.clear();
                integerateApps.addAll(apps);
                checkInstall(integerateApps);
            }
            // The loading view is swapped for the empty view even when apps is null, so a finished
            // load never leaves the grid showing the loading state.
            integrateGrid.setEmptyView(getEmptyView());
            integerateAdapter.notifyDataSetChanged();
        }

        @Override
        public void onGotBaseApps(List<App> apps) {
            if (apps != null) {
                baseApps.clear();
                baseApps.addAll(apps);
                checkInstall(baseApps);
            }
            baseGrid.setEmptyView(getEmptyView());
            baseAdapter.notifyDataSetChanged();
        }

        @Override
        public void onGotFailed(String failure) {
            // On failure both lower grids stop showing the loading view; the shortcut grid keeps
            // whatever it already holds.
            baseGrid.setEmptyView(getEmptyView());
            integrateGrid.setEmptyView(getEmptyView());
            Util.sendToast(failure);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initGrids must run before updateAppsGrid, because cached data and callbacks write
        // through the adapters and grids it creates; checkAction runs last, once data is in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_app_store);
        
        initToolBar();
        initGrids();
        updateAppsGrid();
        addPackageInstallListener();
        
        checkAction();
    }
    
    /**
     * 动作处理
     */
    private void checkAction() {
        if (ACTION_SHOW_APP_DETAIL.equals(getIntent().getAction())) {
            String appId = getIntent().getStringExtra(EXT_APP_ID_TO_SHOW);
            // A blank or missing id does nothing. An unknown id gets a placeholder App holding
            // only its uid and AUTH_YES, so onAppClick skips the not-authorised toast and goes on
            // to launch the app or fetch its details.
            if (StringUtil.isNotBlank(appId)) {
                App app = AppManager.findAppByAppId(appId);
                if (app == null) {
                    app = new App();
                    app.setUid(appId);
                    app.setIsAuth(App.AUTH_YES);
                }
                
                onAppClick(app);
            }
        }
    }

    /**
     * 添加应用安装状态监听器
     */
    private void addPackageInstallListener() {
        // 增加package安装状态变更监听器
        AppInstallReciever.addListener("appStore", new AppInstallReciever.PackageInstallChange() {

            @Override
            public void uninstall(String packageName) {
                refreshGridByInstall(packageName);
            }

            @Override
            public void install(String packageName) {
                refreshGridByInstall(packageName);
            }
        });
    }
   
    /**
     * 检查应用安装情况，刷新grid
     * 
     * @param packageName
     */
    protected void refreshGridByInstall(String packageName) {
        // packageName is only logged. Every app in both lower lists is rechecked, not just the one
        // whose package changed.
        Util.print("应用安装状态发生变化,刷新gridview："+packageName);
        // 刷新gridview
        checkInstall(baseApps);
        baseGrid.setFocusable(false);
        baseAdapter.notifyDataSetChanged();
        checkInstall(integerateApps);
        integrateGrid.setFocusable(false);
        integerateAdapter.notifyDataSetChanged();
    }
    
    /**
     * 初始化工具栏
     */
    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        // left_btn is read through the class after the ToolBar is built, and it routes to the same
        // handler as the hardware back key.
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                exitEditModeOrActivity();
            }
        });
        toolBar.setToolbarCentreText(getString(R.string.custom_view_title));
    }
    
    /**
     * 初始化grids
     */
    private void initGrids() {
        initMainGrid();
        initBaseGrid();
        initIntegerateGrid();
    }
    
    /**
     * 初始化一体化平台应用
     */
    private void initIntegerateGrid() {
        integrateGrid = (MyGridView) findViewById(R.id.integrate_gv);
        integerateAdapter = new AppStoreGridAdapter(NewAppStoreActivity.this, integerateApps);
        integrateGrid.setAdapter(integerateAdapter);
        // The loading view stays until cached data or a callback replaces it with the empty view.
        integrateGrid.setEmptyView(getLoadingView());
        
        integrateGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns true only when dialogToAddApp showed its dialog. An out-of-range
                // position throws, is caught here, and leaves the long press unconsumed.
                boolean appAdded = false;
                try {
                    App app = integerateApps.get(position);
                    appAdded = dialogToAddApp(app);
                } catch (Exception e) {
                }
                return appAdded;
            }

        });
        
        integrateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is built over integerateApps itself, so a grid position is a direct
                // index into that list.
                App app = integerateApps.get(position);
                onAppClick(app);
            }

        });
    }
    
    /**
     * 应用图标的点击事件
     * 
     * @param app
     */
    protected void onAppClick(App app) {
        try {
            // AUTH_NO only shows a toast. An installed app is launched directly. Anything else has
            // its details fetched from the server before the detail page opens. Any exception
            // thrown along these paths is caught and the click has no further effect.
            if (app.getIsAuth() == App.AUTH_NO) {
                Util.sendToast(R.string.app_not_auth_alert);
            } else if (AppManager.isInstall(app)) {
                // 应用已安装, 直接启动
                AppManager.startApp(NewAppStoreActivity.this, app);
            } else {
                // 应用未安装, 跳转到应用详情页面
                getAppInfo(app);
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * 显示应用详情
     * 
     * @param clickedApp
     */
    protected void getAppInfo(final App clickedApp) {        
        // Each of the three outcomes hides the progress bar shown just before the request is sent.
        RequestResult getAppInfoResult = new RequestResult() {

            @Override
            public void onSuccess(Object respond) {
                AppInfoResult result = (AppInfoResult) respond;
                App appInfo = result.getData().getResObj();
                hideProgBar();

                // Copies the auth flag and integrate type from the clicked app onto the fetched
                // one, so the detail page sees the same values the grid used.
                appInfo.setIsAuth(clickedApp.getIsAuth());
                appInfo.setIntegrateType(clickedApp.getIntegrateType());
                
                startInfoActivity(appInfo);
            }

            @Override
            public void onFailure(CharSequence respond) {
                hideProgBar();
                Util.sendToast(respond);
            }

            @Override
            public void OnErrorResult(CharSequence respond) {
                hideProgBar();
                Util.sendToast(R.string.get_app_error);
            }
        };

        GetAppInfo getAppInfo = new GetAppInfo();
        getAppInfo.setAppId(clickedApp.getUid());

        showProgBar(getString(R.string.get_app_progress));

        // Sends a GET to the configured server URL plus the detail path; the response arrives in
        // getAppInfoResult.
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/appMgr/getAppDetail",
                getAppInfo, "GET", ProtocolType.APPINFO, getAppInfoResult);

    }
    
    /**
     * 跳转应用详情界面
     * @param appInfo
     */
    protected void startInfoActivity(App appInfo) {
        Intent it = new Intent(this, AppDetailActivity.class);
        // The App travels as an intent extra, so App must be Serializable or Parcelable for this
        // putExtra call to compile.
        it.putExtra("appInfo", appInfo);
        startActivityForResult(it, REQUEST_CODE_OPEN_APP_DETAIL);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CODE_OPEN_APP_DETAIL:
                // 首页快捷可能发生变化，需要更新grid
                Util.print("首页快捷发生变化，刷新gridview");
                // A RESULT_OK from the detail page means the shortcut set may have changed.
                // croodinateApps receives both lower lists and reports back through onGotApps,
                // which refreshes the grids.
                AppManager.croodinateApps(baseApps, integerateApps, onGotApps );
                break;

            default:
                break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * 初始化基础平台应用
     */
    private void initBaseGrid() {
        baseGrid = (MyGridView) findViewById(R.id.base_gv);
        baseAdapter = new AppStoreGridAdapter(NewAppStoreActivity.this, baseApps);
        baseGrid.setAdapter(baseAdapter);
        baseGrid.setEmptyView(getLoadingView());
        
        baseGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean appAdded = false;
                try {
                    App app = baseApps.get(position);
                    appAdded = dialogToAddApp(app);
                } catch (Exception e) {
                }
                return appAdded;
            }

        });
        
        baseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                App app = baseApps.get(position);
                onAppClick(app);
            }

        });
    }
    
    /**
     * 弹出对话框询问是否添加到首页
     * 
     * @param app
     * @return
     */
    protected boolean dialogToAddApp(final App app) {
        boolean appAdded = false;
        // The dialog is shown, and true returned, only for an installed app that is not AUTH_NO;
        // otherwise nothing is shown and false lets the long press go unhandled.
        if (AppManager.isInstall(app) && app.getIsAuth() != App.AUTH_NO) {
            final boolean isAppInstall = AppManager.isInstall(app);
            AlertDialog.Builder builder = new AlertDialog.Builder(NewAppStoreActivity.this);
            DialogInterface.OnClickListener itemsClick = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index into the two-item array passed to setItems below: 0 is
                    // "add to display" and 1 is the label picked by isAppInstall.
                    switch (which) {
                    case 0:
                        // 添加到首页快捷
                        addAppToMain(app);
                        break;

                    case 1:
                        if (isAppInstall) {
                            // 应用已安装, 显示应用详情
                            getAppInfo(app);
                        } else {
                            AppManager.startApp(NewAppStoreActivity.this, app);
                        }
                        break;

                    default:
                        break;
                    }
                }
            };
            builder.setItems(new String[] { getString(R.string.add_to_display), 
                    isAppInstall ? getString(R.string.view_app_detail):getString(R.string.run_app) }, itemsClick);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.show();
            // true means a dialog was shown, not that the app was added; adding happens later,
            // only if item 0 is chosen.
            appAdded = true;
        }
        return appAdded;
    }
    
    /**
     * 将应用添加到首页快捷
     * 
     * @param app
     */
    protected void addAppToMain(App app) {
        // 数据缓存
        AppManager.addShowApp(app);
        
        // 更新grid
        refreshMainAppsByLocal();
        
        // 从底部的grid中移除
        if (app.getIntegrateType() == App.INTEGERATE_TYPE_BASE) {
            // List.remove(Object) depends on App equality to find the entry. An app whose
            // integrate type is neither BASE nor INTEGERATE is removed from neither lower list.
            baseApps.remove(app);
            baseGrid.setFocusable(false);
            baseAdapter.notifyDataSetChanged();
        } else if (app.getIntegrateType() == App.INTEGERATE_TYPE_INTEGERATE) {
            integerateApps.remove(app);
            integrateGrid.setFocusable(false);
            integerateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从主页快捷中移除应用图标
     * 
     * @param app
     */
    protected void removeAppFromMain(App app) {
        // The install flag is recomputed before the app returns to a lower grid, so its tile
        // reflects the current install state. The app is appended at the end of the list that
        // matches its integrate type.
        app.setInstall(AppManager.isInstall(app));
        if (app.getIntegrateType() == App.INTEGERATE_TYPE_BASE) {
            baseApps.add(app);
            baseGrid.setFocusable(false);
            baseAdapter.notifyDataSetChanged();
        } else if (app.getIntegrateType() == App.INTEGERATE_TYPE_INTEGERATE) {
            integerateApps.add(app);
            integrateGrid.setFocusable(false);
            integerateAdapter.notifyDataSetChanged();
        }
        AppManager.reomveApp(app);
        
        // 移除图标后, 自动重新获取数据
        refreshMainAppsByLocal();
    }

    /**
     * 初始化首页快捷平台应用
     */
    private void initMainGrid() {
        mainAppsGrid = (AppStoreDynamicGridView) findViewById(R.id.main_apps_gv);
        mainAppsAdapter = new AppStoreDynamicAdapter(NewAppStoreActivity.this, mainApps, new AppStoreDynamicAdapter.OnDeleteIconClick() {
            
            @Override
            public void onClick(int position) {
                // The adapter reports the position of the tapped delete icon, which indexes
                // mainApps directly.
                removeAppFromMain(mainApps.get(position));
            }
        });
        mainAppsGrid.setAdapter(mainAppsAdapter);
        mainAppsGrid.setEmptyView(getEmptyView());
        
        // 顺序调换监听
        mainAppsGrid.setOnDragListener(new DynamicGridView.OnDragListener() {

            @Override
            public void onDragStarted(int draggedIndex) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Mirrors the grid's drag in mainApps: for [A,B,C], oldPosition 0 and newPosition
                // 2 removes A to give [B,C], then inserts it at 2 to give [B,C,A].
                if (oldPosition != newPosition) {
                    App fromApp = mainApps.get(oldPosition);
                    mainApps.remove(oldPosition);
                    mainApps.add(newPosition, fromApp);
                }
            }
        });
        // 编辑状态变更
        mainAppsGrid.setOnEditModeChangeListener(new DynamicGridView.OnEditModeChangeListener() {

            @Override
            public void onEditModeChanged(boolean inEditMode) {
                // The new order is saved only when edit mode ends, so drags made while editing are
                // not persisted until then.
                if (!inEditMode) {
                    // 退出编辑模式时storage
                    AppManager.saveShowApps(mainApps);
                }
            }
        });
        // 长按事件
        mainAppsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id) {
                // Entering edit mode, showing the delete buttons and redrawing all happen here;
                // returning true consumes the long press so it is not also treated as a click.
                mainAppsGrid.startEditMode(pos);
                
                // 更新删除按钮
                mainAppsAdapter.setInEdit(true);
                
                // 刷新图标
                mainAppsAdapter.notifyDataSetChanged();
                return true;
            }
        });
        // 点击事件
        mainAppsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Shortcut taps launch the app directly, without the auth or install checks
                    // that onAppClick performs.
                    App app = mainApps.get(position);
                    AppManager.startApp(NewAppStoreActivity.this, app);
                } catch (Exception e) {
                }
            }
        });
        
        // 监听空白区域事件
        mainAppsGrid.setOnTouchBlankPositionListener(new AppStoreDynamicGridView.OnTouchBlankPositionListener() {
            
            @Override
            public boolean onTouchBlankPosition() {
                boolean touchHandled = false;
                // A blank-area touch is consumed only while editing, where it ends edit mode;
                // outside edit mode it passes through.
                if (mainAppsGrid.isEditMode()) {
                    stopEditMode();
                    touchHandled = true;
                }
                return touchHandled;
            }
        });
    }

    /**
     * 使用本地缓存数据刷新主应用列表(首页快捷发生变化都需要调用)
     */
    private void refreshMainAppsByLocal() {
        List<App> showApps = AppManager.getShowApps();
        // A null cache leaves mainApps unchanged. Any change to the shortcut set calls this to
        // reload mainApps from AppManager's cache.
        if (showApps != null) {
            mainApps.clear();
            mainApps.addAll(showApps);
            refreshMainApps();
        }
    }
    
    /**
     * 加载应用数据(先用缓存，并请求最新数据)，刷新各grid
     */
    private void updateAppsGrid() {
        // Returns the cached shortcut list if one exists, while fresh results arrive later through
        // onGotApps.
        List<App> cacheMainApps = AppManager.getAppsData(true, onGotApps);
        if (cacheMainApps != null) {
            mainApps.clear();
            mainApps.addAll(cacheMainApps);
            refreshMainApps();
        }
        
        // base apps
        List<App> cacheBaseApp = AppManager.getCachedBaseAppsWithoutShowing();
        if (cacheBaseApp != null) {
            baseApps.clear();
            baseApps.addAll(cacheBaseApp);
            checkInstall(baseApps);
            // The empty view replaces the loading view only when a cache exists; with no cache the
            // grid keeps showing the loading view until a callback arrives.
            baseGrid.setEmptyView(getEmptyView());
            baseAdapter.notifyDataSetChanged();
        }
        
        // integreate apps
        List<App> cacheIntegeraterApp = AppManager.getCachedIntegeraterAppsWithoutShowing();
        if (cacheIntegeraterApp != null) {
            integerateApps.clear();
            integerateApps.addAll(cacheIntegeraterApp);
            checkInstall(integerateApps);
            integrateGrid.setEmptyView(getEmptyView());
            integerateAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * 针对展示应用发生变化(添加到首页快捷或从从首页快捷移除应用),刷新页面,更新展示应用的数据
     */
    protected void refreshMainApps() {
        // Hands the current mainApps to the adapter before redrawing.
        mainAppsAdapter.set(mainApps);
        mainAppsGrid.setFocusable(false);
        mainAppsAdapter.notifyDataSetChanged();
    }

    /**
     * 检查应用是否安装
     * 
     * @param baseApps
     */
    protected void checkInstall(List<App> baseApps) {
        // Works on whichever list is passed, including integerateApps, despite the parameter's
        // name, and flags every app in it.
        for (App app : baseApps) {
            app.setInstall(AppManager.isInstall(app));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
        // The back key ends edit mode first; only a second press leaves the screen.
        exitEditModeOrActivity();
    }

    /**
     * 如果正在编辑状态, 退出编辑模式, 否则退出页面
     */
    private void exitEditModeOrActivity() {
        if (mainAppsGrid.isEditMode()) {
            stopEditMode();
        } else {
            // Every normal exit reports RESULT_OK to the caller before the superclass back
            // handling runs.
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    /**
     * 停止编辑模式
     */
    private void stopEditMode() {
        mainAppsGrid.stopEditMode();
        mainAppsAdapter.setInEdit(false);
        // 刷新图标
        mainAppsAdapter.notifyDataSetChanged();
    }
    
    /**
     * 获取正在加载的view
     *
     * @return
     */
    private View getLoadingView() {
        // Each call inflates a new view with no parent, so every setEmptyView call receives its
        // own instance.
        return LayoutInflater.from(this).inflate(R.layout.app_store_load_view, null);
    }
    
    /**
     * 获取加载为空的view
     *
     * @return
     */
    private View getEmptyView() {
        return LayoutInflater.from(this).inflate(R.layout.app_store_empty_view, null);
    }
}
