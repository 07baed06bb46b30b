/*
 * Shows every image from the device albums in one grid and lets the user tick images. On the
 * toolbar's done button, the ticked files are resized and their paths appended to the shared
 * BimpTools.drr list. onCreate initialises AlbumHelper and loads the data before init builds the
 * adapter, because PicItemAdapter receives that list. The adapter reports the tick count through
 * TextCallback, which shows or hides the count button, and mHandler, handed to the adapter, shows
 * a toast for message 0.
 */
package com.zallevan.officehelper.activity.mysign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.adapter.PicItemAdapter;
import com.zallevan.officehelper.activity.mysign.mode.AddPicObject;
import com.zallevan.officehelper.activity.mysign.mode.PicItemObject;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.util.BigImageFileUtil;
import com.zallevan.officehelper.util.BimpTools;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AllSelelctPicActivity extends BaseActivityWithPattern implements
		View.OnClickListener {
	private GridView all_pic_listview;
	private ArrayList<PicItemObject> data;
	private PicItemAdapter adapter;
	private Button button_number_pic;
	private AlbumHelper helper;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(AllSelelctPicActivity.this,
						getString(R.string.work_moment_pic_item_photo), 400).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_pic);
		helper = AlbumHelper.getHelper();
		// The helper must be initialised here before initData asks it for buckets.
		helper.init(getApplicationContext());
		initToolBar();
		initData();
		init();
	}

	private void init() {
		all_pic_listview = (GridView) findViewById(R.id.all_pic_listview);
		button_number_pic = (Button) findViewById(R.id.button_number_pic);
		button_number_pic.setVisibility(View.GONE);
		adapter = new PicItemAdapter(this, data, mHandler);
		all_pic_listview.setAdapter(adapter);
		adapter.setTextCallback(new PicItemAdapter.TextCallback() {
			@Override
			public void onListen(int count) {
				// Hidden at zero or below; otherwise e.g. a count of 3 reads "3张照片".
				if(count<=0){
					button_number_pic.setVisibility(View.GONE);
				}else{
					button_number_pic.setVisibility(View.VISIBLE);
					button_number_pic.setText(count + "张照片");
				}
			}
		});

		all_pic_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap only redraws the grid; the selection itself is kept by the adapter.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initData() {
		List<AddPicObject> buckets = helper.getImagesBucketList(false);
		new ArrayList<PicItemObject>();
		data = new ArrayList<PicItemObject>();
		// Flattens every bucket's images into one list and clears isSelected on each; the objects
		// are shared with the helper's buckets, so the clear reaches them too.
		for (int i = 0; i < buckets.size(); i++) {
			List<PicItemObject> ll = buckets.get(i).imageList;
			for (int j = 0; j < ll.size(); j++) {
				ll.get(j).isSelected = false;
				data.add(ll.get(j));
			}
		}
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.showRightTextButton();
		ToolBar.right_text_btn.setText("完成");
		toolBar.setToolbarCentreText("所有照片");
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent in = new Intent();
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.toolbar_right_button:
			ArrayList<String> urls = new ArrayList<String>();
			// Selected file paths come from the adapter's map values, in that map's iteration
			// order.
			Collection<String> selected = adapter.map.values();
			Iterator<String> iterator = selected.iterator();
			while (iterator.hasNext()) {
				urls.add(iterator.next());
			}
			for (int i = 0; i < urls.size(); i++) {
				// Stops adding once the shared list holds 9 paths, counting ones already there;
				// e.g. with 7 present only the first 2 selected files are added, each scaled with
				// limits 800 and 900 first.
				if (BimpTools.drr.size() < 9) {
					File fil = BigImageFileUtil.resizeImageFile(new File(
							urls.get(i)), 800, 900);// 缩放并获取文件本地地址
					BimpTools.drr.add(fil.getAbsolutePath());
				}
			}
			if (BimpTools.act_bool) {
				BimpTools.act_bool = false;
			}
			// No data is attached; the caller reads the paths from BimpTools.drr.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}
}
