/*
 * Shows one coordinate on a Baidu map. The latitude and longitude come from the "lat" and "lng"
 * extras, defaulting to 0.0, and drawing is done by the application's shared MapManage. The back
 * button closes the screen.
 */
package com.zallevan.officehelper.activity.mysign;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.widget.ToolBar;

public class TheLocationActivity extends BaseActivity implements View.OnClickListener {

    private MapManage mMapManage;
    private MapView mapView; // 地图控件
    private BaiduMap mBaiduMap;// 地图对象
    private MapStatusUpdate ms;// 地图状态更新

    private double lat;
    private double lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map manager is taken from MyApplication before super.onCreate, so it is ready when
        // initLocation runs.
        mMapManage = MyApplication.getMapManage();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_the_sign_location);
        lat = getIntent().getDoubleExtra("lat", 0.0);
        lng = getIntent().getDoubleExtra("lng", 0.0);

        initToolBar();
        initLocation();
    }

    private void initLocation() {
        mapView = (MapView) findViewById(R.id.map_mv);
        // The map view is set up first, then the point is drawn on it.
        mMapManage.initMap(this, mapView);
        mMapManage.displayLocOnMap(mapView, lat, lng);
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText("地图位置");
        ToolBar.left_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled. Other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.toolbar_left_back_btn:
                finish();
                break;

            default:
                break;
        }
    }

}
