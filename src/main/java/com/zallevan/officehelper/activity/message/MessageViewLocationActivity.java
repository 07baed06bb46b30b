/*
 * Shows a map that marks a preselected location passed in by the launcher and the device's current
 * position. onCreate takes the shared map and location managers from MyApplication, sets up the
 * toolbar, map and back button, then asks for the current location and draws the preselected
 * point. The location arrives through a callback; its coordinates are converted with
 * CrodinateConvert before the own-position marker is drawn. The MapView follows the activity's
 * resume, pause and destroy steps.
 */
package com.zallevan.officehelper.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.baidumap.CrodinateConvert;
import com.zallevan.officehelper.baidumap.LocManage;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.model.SelectLocation;
import com.zallevan.officehelper.widget.ToolBar;

public class MessageViewLocationActivity extends BaseActivityWithPattern {

    /**
     * Intent key for the SelectLocation: start() writes it and showSelectLocation() reads it back
     * as a Serializable.
     */
    public static final String EXT_SELECT_LOCATION = "ext.select.location";

    private MapView mapView;

    private MapManage mMapManage;
    private LocManage mLocManage;


    /**
     * Launch helper so callers don't need to know the extra key.
     */
    public static void start(Activity activity, SelectLocation selectLocation) {
        Intent intent = new Intent(activity, MessageViewLocationActivity.class);
        intent.putExtra(EXT_SELECT_LOCATION, selectLocation);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The managers must be fetched before init(), because initMapView calls
        // mMapManage.initMap.
        mMapManage = MyApplication.getMapManage();
        mLocManage = MyApplication.getLocManage();
        setContentView(R.layout.activity_view_location);
        init();
        getCurrentLocation();
        showSelectLocation();
    }

    /**
     * Without the extra nothing is drawn. Otherwise the map animates to the point and shows an
     * info popup with its address.
     */
    private void showSelectLocation() {
        //显示预选点
        SelectLocation selectLocation = (SelectLocation) getIntent().getSerializableExtra(EXT_SELECT_LOCATION);
        if(null != selectLocation){
            mMapManage.animToLocation(selectLocation.getLat(), selectLocation.getLng());
            mMapManage.showInfo(this, selectLocation.getLat(), selectLocation.getLng(), selectLocation.getAddr());
        }
    }

    /**
     * Asynchronous: the position is drawn later in gotLocCallBack, not before showSelectLocation
     * runs.
     */
    private void getCurrentLocation() {
        mLocManage.getLocation(gotLocCallBack);
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.message_map_location));
        // Hides the right text button; only the back button is used on this screen.
        ToolBar.right_text_btn.setVisibility(View.GONE);
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_back_btn://返回
                    MessageViewLocationActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Converts the raw coordinates, writes the converted latitude and longitude back into the same
     * BDLocation, and then draws it as the own-position point.
     */
    private LocManage.GotLocCallBack2 gotLocCallBack = new LocManage.GotLocCallBack2() {
        @Override
        public void onGotLocation(final BDLocation location) {

            CrodinateConvert.OnConverted onConverted = new CrodinateConvert.OnConverted() {
                @Override
                public void onConverted(final double latitude, double longtitude, String building) {
                    location.setLatitude(latitude);
                    location.setLongitude(longtitude);
                    mMapManage.showMyLocationPoint(location);
                }
            };
            CrodinateConvert.convert(location.getLatitude(), location.getLongitude(), onConverted);
        }
    };

    private void init() {
        initToolBar();
        mapView = (MapView) findViewById(R.id.message_location_map_mv);
        initMapView();
        setListener();
    }

    private void setListener() {
        ToolBar.left_btn.setOnClickListener(listener);
    }

    /**
     * Binds the shared MapManage to this screen's MapView so later animToLocation and showInfo
     * calls draw on it.
     */
    private void initMapView() {
        mMapManage.initMap(this,mapView);
    }

    /**
     * Resume, pause and destroy are forwarded to the MapView. On the way down the map goes first
     * and then super.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }
}
