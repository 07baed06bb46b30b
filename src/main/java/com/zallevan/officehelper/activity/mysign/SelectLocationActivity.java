/*
 * Lets the user pick a sign-in place near a given coordinate and hands it back to the caller.
 * onCreate reads lat, lng, address and name from the launching intent and shows that point on the
 * map. It then asks MapManagerMap for nearby POIs, which fill the shared address list behind the
 * adapter. The user either taps a list row or types into the footer field, and the toolbar's done
 * button returns a name and address as the activity result.
 */
package com.zallevan.officehelper.activity.mysign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.adapter.SelectAddressAdapter;
import com.zallevan.officehelper.activity.mysign.mode.PoiAddressInfo;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class SelectLocationActivity extends BaseActivity implements View.OnClickListener {
	private String add;
	private MapManagerMap mMapManage;
	private MapView mapView;
	private double lng;
	private double lat;
	private List<PoiAddressInfo> address;
	private ListView near_by_location;
	private SelectAddressAdapter adapter;
	private LayoutInflater inflater;
	private ImageView iv;
	/**
	 * Index of the tapped row, or 1111 once the footer field has gained or lost focus; it starts
	 * at 0, which the done button treats like an untapped list.
	 */
	private int count;
	/**
	 * POI of the tapped row; while null, the done button falls back to the first POI in the list.
	 */
	private PoiInfo info;
	private EditText et;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mMapManage = new MapManagerMap(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_sign_location);
		// Missing extras read as 0.0, so the map and the nearby search then use coordinate (0, 0).
		lat = getIntent().getDoubleExtra("lat", 0);
		lng = getIntent().getDoubleExtra("lng", 0);
		add = getIntent().getStringExtra("address");
		name = getIntent().getStringExtra("name");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initToolBar();
		initLocation();
	}

	private void initLocation(){
		address = new ArrayList<PoiAddressInfo>();
		near_by_location = (ListView) findViewById(R.id.near_by_location);
		mapView = (MapView) findViewById(R.id.map_mv);
		mMapManage.initMap(this, mapView);
		mMapManage.displayLocOnMap(mapView, lat, lng, add, name);
		// The footer row holds the free-text field and an icon that is visible only while the
		// field has focus.
		View view = inflater.inflate(R.layout.list_foot_view, null);
		iv = (ImageView) view.findViewById(R.id.re_bt);
		et = (EditText) view.findViewById(R.id.et);
		near_by_location.addFooterView(view);
		adapter = new SelectAddressAdapter(this, address);
		near_by_location.setAdapter(adapter);
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining and losing focus both switch to typed mode, so the selection stays typed
				// until a row is tapped.
				if(hasFocus){
					iv.setVisibility(View.VISIBLE);
				}else{
					iv.setVisibility(View.INVISIBLE);
				}
				// 1111 marks the address typed into the footer field
				count = 1111;
				adapter.updateCheck(1111);
				adapter.notifyDataSetChanged();
			}
		});
		near_by_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping row 2, for example, sets count to 2 and info to the third POI, which
				// leaves typed mode.
				count = position;
				iv.setVisibility(View.GONE);
				info = address.get(position).getPoiInfo();
				adapter.updateCheck(position);
				adapter.notifyDataSetChanged();
			}
		});
		mMapManage.searchAddress(new LatLng(lat, lng), new MapManagerMap.GetAddressCallback() {
			
			@Override
			public void gotResult(ReverseGeoCodeResult reverseGeoCodeResult) {
				
			}
			
			@Override
			public void gotPoiInfo(List<PoiInfo> info) {
				// A null or empty result keeps the previous rows; otherwise the list is rebuilt in
				// the order the search returned.
				if(info!=null && info.size()!=0){
				address.clear();
				for (PoiInfo poi : info) {
					PoiAddressInfo add1 = new PoiAddressInfo();
					add1.setName(poi.name);
					add1.setAddress(poi.address);
					add1.setPoiInfo(poi);
					address.add(add1);
				}
				adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void gotAddress(String baddress) {
				
			}
		});
	}
	private void initToolBar(){
		ToolBar toolBar = new ToolBar(this);
		toolBar.showRightTextButton();
		ToolBar.right_text_btn.setText(getString(R.string.attendance_select_done));
		toolBar.setToolbarCentreText(getString(R.string.attendance_select_loc));
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.toolbar_left_back_btn:
			finish();;
			break;
		case R.id.toolbar_right_button:
			Intent data = new Intent();
			// In typed mode, whitespace-only input is rejected with a toast and the screen stays
			// open; otherwise the untrimmed text goes out as name with a null address.
			if(count==1111){
				if("".equals(et.getText().toString().trim())){
					Util.sendToast(this, "输入的地址不能为空");
					return;
				}
				data.putExtra("name", et.getText().toString());
				data.putExtra("address", (String) null);
				setResult(RESULT_OK, data);
				finish();
				return;
			}
			// With POIs loaded but no row tapped, the first POI is returned; with none loaded a
			// toast is shown and no result is set.
			if(address.size()!=0 && info==null){
				info = address.get(0).getPoiInfo();
			}
			if(address.size() == 0){
				Util.sendToast(this, "请选择位置信息");
				return;
			}else{
				data.putExtra("name", info.name);
				data.putExtra("address", info.address);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}
	
	}
	

}
