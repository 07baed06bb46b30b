/*
 * Shows the images of one album bucket as a grid and lets the user toggle them in the shared
 * WorkMomentPicActivity.ImageSelect list. The bucket's items arrive in the "imagelist" extra from
 * WorkMomentPicActivity. The adapter receives a static handler, which turns message 0 into a
 * toast, and a text callback, which redraws the toolbar's count button after each change.
 * Finishing goes through WorkMomentPicActivity.selectImageFinish, so this screen finishes the same
 * way the bucket screen does.
 */
package com.zallevan.officehelper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.WorkMomentPicItemAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.WorkMomentPicItem;
import com.zallevan.officehelper.util.AlbumHelper;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.List;

/**
 * 工作圈发送图片项显示
 * <p>
 * 位置：操作更新工作圈发送界面，选择图片时
 */
public class WorkMomentPicItemActivity extends BaseActivityWithPattern {
	
	public static Bitmap bimap; // 图片数据
	public static final String EXTRA_IMAGE_LIST = "imagelist";// 图片地址列表

	/**
	 * Created once in the static block and shared by every instance; only message what 0 does
	 * anything.
	 */
	static Handler mHandler = null; // 主线程消息处理
	
	static{
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						Util.sendToast(R.string.work_moment_pic_item_photo);
						break;
					default:
						break;
				}
			}
		};
	}
	AlbumHelper helper;
	List<WorkMomentPicItem> dataList;
	WorkMomentPicItemAdapter adapter;
	private GridView gridView;
	private static final int REQUEST_CODE_SEND_MSG = 10; // 发送消息返回值

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.toolbar_right_button:
			case R.id.work_moment_pic_item_bt:
				WorkMomentPicActivity.selectImageFinish(WorkMomentPicItemActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_moment_pic_item);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		initToolBar();
		try {
			// A missing or wrongly typed extra is swallowed, leaving dataList null for the
			// adapter.
			dataList= (List<WorkMomentPicItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
		} catch (Exception e) {
		}
		init();
		setListener();
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.work_moment_pic_title));
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		// Draws the button from the selection made so far, so the count is right as soon as the
		// screen opens.
		WorkMomentPicActivity.updateRightBt(this);
	}
	
	private void init() {
		gridView = (GridView) findViewById(R.id.work_moment_pic_item_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new WorkMomentPicItemAdapter(WorkMomentPicItemActivity.this, dataList, mHandler);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new WorkMomentPicItemAdapter.TextCallback() {
			@Override
			public void onListen() {
				// Called by the adapter after a selection changes, keeping the button's colour,
				// click state and count current.
				WorkMomentPicActivity.updateRightBt(WorkMomentPicItemActivity.this);
			}
		});
	}

	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Only a RESULT_OK reply to request 10 closes this screen, and the OK is passed on to
			// the screen below.
			case REQUEST_CODE_SEND_MSG:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}

}
