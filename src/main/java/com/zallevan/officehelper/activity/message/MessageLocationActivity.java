/*
 * Lets the user pick a location on a Baidu map and returns it to the caller as a SelectLocation
 * result. onCreate sets up the list (a header row plus nearby POIs) and the map, then asks
 * LocManage for a location fix. The fix is converted with CrodinateConvert, the difference between
 * raw and converted coordinates is kept in latOffset/lngOffset, and the map centers on the
 * converted point. Each change of the map center runs an address and POI search that fills the
 * header tag and the list, unless a list tap has cleared isNeedSearchByMove. The send button takes
 * the chosen POI or the header location, adds the offsets back and finishes with RESULT_OK.
 */
package com.zallevan.officehelper.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.MeesageLocationAdapter;
import com.zallevan.officehelper.baidumap.CrodinateConvert;
import com.zallevan.officehelper.baidumap.LocManage;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.model.PoiInfo;
import com.zallevan.officehelper.model.SelectLocation;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * messagelocationActivity map view
 *
 */
public class MessageLocationActivity extends BaseActivityWithPattern {
    /**
     * Intent extra key under which the chosen SelectLocation is returned to the caller with
     * RESULT_OK.
     */
    public final static String EXT_SELECT_LOCATION = "ext.select.location";

    private ListView listView;
    /**
     * Fixed first list row showing the address of the map center; its tag holds the SelectLocation
     * from the last address search, and its image view marks whether it is the current choice.
     */
    private View headerView;
    private MeesageLocationAdapter adapter;
    /** POIs near the current map center.*/
    List<PoiInfo> poiList = new ArrayList<PoiInfo>();

    private MapView mapView;
    private MapManage mMapManage;// 地图类
    private LocManage mLocManage;

    /**
     * Raw fix minus converted coordinate, set in the location callback; adding it to a map
     * coordinate maps that coordinate back to the raw system before it is returned. Both offsets
     * stay 0 until the first fix has been converted.
     */
    private double lngOffset;// 偏移量 百度坐标与原始坐标
    private double latOffset;
    /**
     * Cleared by a list tap so that the camera move to that POI does not replace the list with a
     * new search; set again by any map touch.
     */
    private boolean isNeedSearchByMove = true; // 获得地址信息 默认移动自动获得 点击之后不获得
    // on click listener
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.toolbar_left_back_btn:
                    MessageLocationActivity.this.finish();
                    break;
                case R.id.toolbar_right_button:
                    SelectLocation selectLocation;
                    PoiInfo interLocation = adapter.getSelectInfo();
                    // 未选择列表项时使用头部位置
                    if (interLocation == null) {
                        selectLocation = (SelectLocation) headerView.getTag();
                    } else {
                        selectLocation = new SelectLocation(interLocation.getLat(),
                                interLocation.getLng(), interLocation.getName());
                    }
                    // Maps the result back to the raw system. For example, a raw fix of 30.500
                    // converted to 30.497 gives a latOffset of 0.003, so a POI at 30.480 is
                    // returned as 30.483. If no row is chosen and no address search has finished
                    // yet, the extra is null.
                    if (selectLocation != null) {
                        selectLocation.setLat(selectLocation.getLat() + latOffset);
                        selectLocation.setLng(selectLocation.getLng() + lngOffset);
                    }
                    Intent intent = new Intent();
                    intent.putExtra(EXT_SELECT_LOCATION, selectLocation);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapManage = MyApplication.getMapManage();
        mLocManage = MyApplication.getLocManage();
        setContentView(R.layout.activity_location);
        // The header must exist before init(), which adds it to the ListView before setAdapter is
        // called.
        headerView = getAdrsHeadView();
        init();
        // Location is requested last, after init has bound the map manager to mapView, because the
        // callback draws on the map.
        getCurrentLocation();
    }

    /**
     * deal Location callback result obtain geographic information.
     */
    private LocManage.GotLocCallBack2 gotLocCallBack = new LocManage.GotLocCallBack2() {
        @Override
        public void onGotLocation(final BDLocation location) {// location obtain

            CrodinateConvert.OnConverted onConverted = new CrodinateConvert.OnConverted() {

                @Override
                public void onConverted(final double lat, final double lng, final String ad) {
                    // The offsets are computed before the location object is overwritten with the
                    // converted values, so these reads still see the raw fix.
                    latOffset = location.getLatitude() - lat;
                    lngOffset = location.getLongitude() - lng;
                    location.setLatitude(lat);
                    location.setLongitude(lng);
                    mMapManage.showMyLocationPoint(location);
                    mMapManage.animToLocation(lat, lng);
                    // The header becomes the default choice; onMapCenterMoveTo then fills it with
                    // the address at the converted point.
                    selectHeader();
                    onMapCenterMoveTo(lat, lng);
                }
            };
            CrodinateConvert.convert(location.getLatitude(), location.getLongitude(), onConverted);

        }

    };

    /**
     * obtain current location information, invoke callback return BDlocation content.
     */
    private void getCurrentLocation() {
        mLocManage.getLocation(gotLocCallBack);
    }

    /**
     * init toolbar content.
     */
    private void initToolBar() {
        // setup toolbar
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(MessageLocationActivity.this
                .getString(R.string.message_map_location));
        // The send button is reached through a static field on ToolBar, not through the toolBar
        // instance created above.
        ToolBar.right_text_btn.setVisibility(View.VISIBLE);
        ToolBar.right_text_btn.setText(R.string.message_btn_send);
    }

    /**
     * init MapView, init List.
     */
    private void init() {
        initToolBar();
        mapView = (MapView) findViewById(R.id.message_location_map_mv);
        listView = (ListView) findViewById(R.id.message_location_map_list);
        adapter = new MeesageLocationAdapter(this);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        initMapView();
        setListener();
    }

    /**
     * set listener It contains list onClick, and trigger search.
     */
    private void setListener() {
        ToolBar.left_btn.setOnClickListener(listener);
        ToolBar.right_text_btn.setOnClickListener(listener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                isNeedSearchByMove = false;
                // The ListView counts the header in position, so with one header, position 1 maps
                // to poiList index 0.
                int location = position - listView.getHeaderViewsCount();
                adapter.setSelect(location);
                deselectHeader();
                // Moving the camera fires onMove, but because isNeedSearchByMove is now false, the
                // header and list keep their current contents.
                mMapManage.animToLocation(poiList.get(location).getLat(), poiList.get(location)
                        .getLng());
            }
        });
    }

    /**
     * init Map view.
     */
    private void initMapView() {
        mMapManage.initMap(this, mapView);
        mMapManage.setOnTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent arg0) {
                // Any touch re-enables searching, so a drag after a list tap refreshes the header
                // and the POIs again.
                isNeedSearchByMove = true;
            }
        });
        mMapManage.enableMapDrag(new MapManage.OnMapMoved() {
            @Override
            public void onMove(final double lat, final double lng) {
                onMapCenterMoveTo(lat, lng);
            }
        });
    }

    /**
     * map location changes and trigger the listener's callback.
     *
     * @param lat  latitude
     * @param lng  longitude
     */
    private void onMapCenterMoveTo(final double lat, final double lng) {
        // Searches are skipped after a list tap. The flag is not reset here; only a map touch sets
        // it again.
        if (isNeedSearchByMove) {
            MapManage.GetAddressCallback getAddressCallback = new MapManage.GetAddressCallback() {

                @Override
                public void gotAddress(String address) {
                    // Uses the lat/lng captured for this search, so the tag holds the center that
                    // this address was resolved for.
                    headerView.setTag(new SelectLocation(lat, lng, address));
                    refreshAdrsHead(address);
                }

                @Override
                public void gotPoiInfo(List<com.baidu.mapapi.search.core.PoiInfo> list) {
                    List<PoiInfo> infos = getInfo(list);
                    // A null POI list leaves the previous list on screen.
                    if (infos != null) {
                        poiList = infos;
                        adapter.setPoiInfoList(poiList);
                        adapter.notifyDataSetChanged();
                    }
                }
            };
            mMapManage.searchAddress(lat, lng, getAddressCallback);
        }
    }

    /**
     * package PoiInfo.
     *
     * @param info list information
     */
    private List<PoiInfo> getInfo(List<com.baidu.mapapi.search.core.PoiInfo> info) {
        // Refills poiList in place and returns that same list, copying name, address and location
        // into the app's PoiInfo. A null input returns null and leaves poiList untouched.
        if (info == null) {
            return null;
        }
        if (poiList == null) {
            poiList = new ArrayList<PoiInfo>();
        } else {
            poiList.clear();
        }
        for (com.baidu.mapapi.search.core.PoiInfo item : info) {
            PoiInfo poiInfo = new PoiInfo();
            poiInfo.setName(item.name);
            poiInfo.setAddress(item.address);
            poiInfo.setPt(item.location);
            poiList.add(poiInfo);
        }
        return poiList;
    }

    /**
     * refresh address view.
     *
     * @param str address information
     */
    private void refreshAdrsHead(String str) {
        TextView tv = (TextView) headerView.findViewById(R.id.location_row_add);
        tv.setText(str);
        // Showing the image also marks the header as selected, the same as selectHeader.
        headerView.findViewById(R.id.location_row_image).setVisibility(View.VISIBLE);
    }

    /**
     * init address head view default information "send location on the map.".
     *
     * @return the header view
     */
    private View getAdrsHeadView() {
        View head = getLayoutInflater().inflate(R.layout.activity_location_row, null);
        ((TextView) head.findViewById(R.id.location_row_name)).setText(R.string.message_map_msg);
        // Tapping the header picks the map-center address: its image shows and all list rows are
        // deselected, so the send button falls back to the header tag.
        head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectHeader();
                adapter.deselectAll();
            }
        });
        return head;
    }

    /**
     * selected head Title.
     */
    private void selectHeader() {
        headerView.findViewById(R.id.location_row_image).setVisibility(View.VISIBLE);
    }

    /**
     * non selected head title.
     */
    private void deselectHeader() {
        // INVISIBLE keeps the row's layout space, unlike GONE.
        headerView.findViewById(R.id.location_row_image).setVisibility(View.INVISIBLE);
    }

}
