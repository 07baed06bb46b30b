/*
 * Activity base that fetches the application's shared map manager and stores it in mMapManage
 * before calling super.onCreate, so it is already set when base-class setup runs.
 */
package com.zallevan.officehelper.activity.message;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapView;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;

public class MessageBaseActivity extends BaseActivityWithPattern {
	private MapView mapView;
	private BaiduMapOptions options;
	private MapManage mMapManage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mMapManage = MyApplication.getMapManage();
		super.onCreate(savedInstanceState);
	}
}
