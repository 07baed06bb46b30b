/*
 * Grid page for picking images from one album, fed a serialized NewImageItem list under
 * "imagelist", a title under "mPhotName" and an already-chosen count under "Count". Picks are kept
 * in the static ImageSelect, which NewImageGridAdapter updates. The adapter reports limits through
 * mHandler and calls TextCallback after each change, so updateButton can refresh the Done caption
 * and enable or disable it. Done returns the chosen paths under "select" with RESULT_OK. Both Done
 * and back empty ImageSelect, so the next picker starts empty.
 */
package com.zallevan.officehelper.activity.mysign;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.adapter.NewImageGridAdapter;
import com.zallevan.officehelper.activity.mysign.mode.NewImageItem;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class NewImageGridActivity extends BaseActivityWithPattern implements View.OnClickListener {

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	private List<NewImageItem> dataList;
	private ArrayList<String> mySelect = new ArrayList<String>();
	private GridView gridView;
	private NewImageGridAdapter adapter;
	private NewAlbumHelper helper;
	private LinearLayout count;
	private TextView bt;
	/**
	 * Static so the static getRemSelectCount can read the value set by the latest onCreate.
	 */
	private static int selectedImagesCount = 0;
	private String mPhotName;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 shows the maximum-count toast and what 1 the minimum-count toast; any other
			// code is ignored.
			switch (msg.what) {
			case 0:
				Toast.makeText(NewImageGridActivity.this, "最多选择9张图片",
						400).show();
				break;
			case 1:
				Toast.makeText(NewImageGridActivity.this, "最少选择1张图片",
						400).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_image_grid);
		// With Count 3, getRemSelectCount later yields 9 - 3 = 6 free slots.
		selectedImagesCount = getIntent().getIntExtra("Count", 0);
		mPhotName = getIntent().getStringExtra("mPhotName");
		initToolBar();

		helper = NewAlbumHelper.getHelper();
		helper.init(getApplicationContext());

		try {
			dataList = (List<NewImageItem>) getIntent().getSerializableExtra(
					EXTRA_IMAGE_LIST);
		} catch (Exception e) {

		}
		initView();
	}

	/**
	 * 初始化toolbar
	 * */
	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.showRightTextButton();
		toolBar.setToolbarCentreText(mPhotName);
		// The Done button starts grey with no click listener until something is picked.
		ToolBar.right_text_btn.setText(getString(R.string.attendance_bribe_done1));
		ToolBar.right_text_btn.setTextColor(getResources().getColor(
				R.color.text_color_gary));
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setOnClickListener(null);
	}

	/**
	 * 初始化view视图
	 */
	private void initView() {
		count = (LinearLayout) findViewById(R.id.count);
		bt = (TextView) findViewById(R.id.bt);
		count.setVisibility(View.GONE);
		gridView = (GridView) findViewById(R.id.gridview_content);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new NewImageGridAdapter(NewImageGridActivity.this, dataList,
				mHandler);
		gridView.setAdapter(adapter);
		adapter.setTextCallback(new NewImageGridAdapter.TextCallback() {
			@Override
			public void onListen() {
				updateButton();
			}
		});
	}

	/**
	 * 设置右侧按钮状态
	 * */
	protected void updateButton() {
		// Example: 2 picked with Count 3 gives the caption "done(2/6)", shown in the bottom count
		// bar, which is hidden at zero.
		int selectCount = ImageSelect.getSelectCount();
		ToolBar.right_text_btn.setTextColor(getResources().getColor(
				selectCount == 0 ? R.color.text_color_gary
						: R.color.text_color_white));
		ToolBar.right_text_btn.setOnClickListener(selectCount == 0 ? null
				: this);
		String caption = getString(R.string.attendance_bribe_done1)
				+ (selectCount == 0 ? "" : ("(" + selectCount + "/"
						+ getRemSelectCount() + ")"));
		if (selectCount == 0) {
			count.setVisibility(View.GONE);
			ToolBar.right_text_btn.setOnClickListener(null);
		} else {
			count.setVisibility(View.VISIBLE);
			bt.setText(caption);
			ToolBar.right_text_btn.setOnClickListener(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 处理点击事件
	 * */
	@Override
	public void onClick(View v) {
		Intent data;
		switch (v.getId()) {

		case R.id.toolbar_left_back_btn:
			// Clearing the static selection keeps picks from carrying over into the next opening
			// of the grid.
			ImageSelect.clear();
			finish();
			break;

		case R.id.toolbar_right_button:
			data = new Intent();
			// Copies the paths before ImageSelect.clear() empties the shared list. imagePaths is
			// non-null here because Done only has a listener when the count is above zero.
			if (mySelect.size() != 0) {
				mySelect.clear();
			}
			mySelect.addAll(ImageSelect.imagePaths);
			data.putExtra("select", mySelect);
			ImageSelect.clear();
			setResult(Activity.RESULT_OK, data);
			finish();
			break;

		default:
			break;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
        // Back clears the selection and finishes, then still passes the event on to the default
        // handling.
        case KeyEvent.KEYCODE_BACK:
                ImageSelect.clear();
                finish();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }



	/**
	 * 静态图片选择管理器
	 * */
	public static class ImageSelect {

		/**
		 * Total cap across this page and earlier picks; getRemSelectCount subtracts the
		 * already-chosen count from it.
		 */
		public static int MAX_SELECT_COUNT = 9;

		/**
		 * Created lazily; while null the selection counts as empty.
		 */
		private static ArrayList<String> imagePaths;

		/**
		 * 添加一张图片
		 * 
		 * @param path
		 * */
		public static void addImage(String path) {
			if (path == null) {
				return;
			}
			if (imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}
			// Neither duplicates nor the cap are checked here; callers are expected to consult
			// couldSelectMore first.
			imagePaths.add(path);
		}

		/**
		 * 删除一张图片
		 * 
		 * @param path
		 * */
		public static void removeImage(String path) {
			if (imagePaths != null) {
				// Removes the first entry equal to path, if any.
				imagePaths.remove(path);
			}
		}

		/**
		 * 获取所有选择的图片路径
		 * 
		 * @return ArrayList<String>
		 * */
		public static ArrayList<String> getSelectImages() {
			if (imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}
			// Returns the live shared list, so changes made by the caller change the selection.
			return imagePaths;
		}

		/**
		 * 判断当前文件名称是否被选择
		 * */
		public static boolean isSelect(String path) {
			if (imagePaths != null && path != null) {
				return imagePaths.contains(path);
			}
			return false;
		}

		/**
		 * 获取当前选择图片的总数
		 * 
		 * @return 获取当前选择图片的总数
		 * */
		public static int getSelectCount() {
			return imagePaths == null ? 0 : imagePaths.size();
		}

		/**
		 * 判断是否还能继续选择
		 * */
		public static boolean couldSelectMore() {
			if (imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}
			// With Count 3 the cap is 6, so this stays true while fewer than 6 paths are held.
			return imagePaths.size() < getRemSelectCount();
		}

		/**
		 * 清空选择
		 * */
		public static void clear() {
			if (imagePaths != null) {
				imagePaths.clear();
			}
		}
	}

	/**
	 * Can be zero or negative when the incoming Count is 9 or more, and then couldSelectMore is
	 * always false.
	 */
	public static int getRemSelectCount() {
		return ImageSelect.MAX_SELECT_COUNT - selectedImagesCount;
	}
}
