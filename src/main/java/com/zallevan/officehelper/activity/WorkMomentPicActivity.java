/*
 * Lets the user pick images for a work-circle post from a grid of album buckets, with a camera
 * cell at position 0 that opens the system camera and the other cells opening a per-bucket picker
 * screen. Chosen paths live in the static ImageSelect list, which this screen and the picker
 * screen both read and write, so they share one selection. updateRightBt redraws the toolbar's
 * finish button from that list. selectImageFinish hands the list either back to the caller, when
 * the action is ACTION_ADD_MORE_IMAGE, or on to the message image screen. selectedImagesCount
 * comes from the launching intent and caps how many more images may be chosen.
 */
package com.zallevan.officehelper.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.WorkMomentPicAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ClientConfig;
import com.zallevan.officehelper.model.WorkMomentPic;
import com.zallevan.officehelper.util.AlbumHelper;
import com.zallevan.officehelper.util.BimpTools;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 更新工作圈自定义图库Activity
 * 
 * <p>
 * 位置：操作更新工作圈发送界面，选择图片时 
 */
public class WorkMomentPicActivity extends BaseActivityWithPattern {

	public static String EXT_HAD_SELECT_IMAGE_COUNT = "ext.had.select.image.count"; // 已经选择的图片数
	public static String ACTION_ADD_MORE_IMAGE = "action.add.more.image"; // 添加更多照片
	public static final String EXTRA_IMAGE_PATH_STRING_LIST = "imagelist";// 图片地址列表
	/**
	 * Decoded from a drawable in initData and held statically, so it outlives this activity
	 * instance.
	 */
	public static Bitmap bimap; // 添加图片资源
	private GridView gridView; // 照片显示列表
	List<WorkMomentPic> dataList; // 图片列表

	AlbumHelper helper; // 图库获取
	WorkMomentPicAdapter workMomentPicAdapter; // 图片适配器
	private File tempCamerFile; // 拍照后的图片
	private static final int REQUEST_CODE_SELECT_IMAGE_FINISH = 20;
	/**
	 * Images the caller already holds, read from EXT_HAD_SELECT_IMAGE_COUNT in onCreate; static so
	 * getRemSelectCount can use it without an instance.
	 */
	private static int selectedImagesCount = 0;

	/**
	 * 获取还能选择的图片数量
	 * @return 还能选择图的数量
	 */
	public static int getRemSelectCount(){
		// Example: with 3 images already attached and MAX_SELECT_COUNT 9, this gives 6.
		return ImageSelect.MAX_SELECT_COUNT - selectedImagesCount;
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_moment_pic);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		selectedImagesCount = getIntent().getIntExtra(EXT_HAD_SELECT_IMAGE_COUNT,0);
		// Restores the camera target path after the activity is recreated, so the camera result
		// can still find the photo it wrote.
		if (savedInstanceState != null && savedInstanceState.getString("tempCamerFile") != null) {
			tempCamerFile = new File(savedInstanceState.getString("tempCamerFile"));
		}
		// Empties the shared selection left by an earlier visit before the toolbar button is drawn
		// from it.
		ImageSelect.clear();
		initToolBar();
		initData();
		init();
		setListener();
		// Must run after initToolBar, since it writes to the static ToolBar buttons that the
		// toolbar set up.
		updateRightBt(this);
	}

	private void initData() {
		dataList = helper.getImagesBucketList(true);
		WorkMomentPic bucket = new WorkMomentPic();
		// Puts an empty bucket first, in the place of the camera cell (position 0 opens the camera).
		dataList.add(0, bucket);
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.comment_addpic_unfocused);
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.work_moment_pic_title));
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
	}
	
	private void init() {
		gridView = (GridView) findViewById(R.id.work_moment_pic_gridview);
		workMomentPicAdapter = new WorkMomentPicAdapter(this, dataList);
		gridView.setAdapter(workMomentPicAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 点击进入到选择照片目录
			 */
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				if (position == 0) {
					// 直接调用系统相机
					tempCamerFile = FileUtil.createTempImageFile();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempCamerFile));
					startActivityForResult(intent, ClientConfig.NEW_PICTURE_REQUEST);
				} else {
					Intent intent = new Intent(WorkMomentPicActivity.this, WorkMomentPicItemActivity.class);
					intent.putExtra("imagelist", dataList.get(position).imageList);
					// Forwards the caller's action so that selectImageFinish, called from the next
					// screen, still sees ACTION_ADD_MORE_IMAGE when it applies.
					intent.setAction(getIntent().getAction());
					startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE_FINISH);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only set once the camera has been opened; otherwise nothing is stored.
		if (tempCamerFile != null) {
			outState.putString("tempCamerFile", tempCamerFile.getPath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
	    // 如果是调用相机拍照时
	    case ClientConfig.NEW_PICTURE_REQUEST:
	        if (resultCode == RESULT_OK) {
				// A camera shot replaces any album selection, so exactly this one path is handed
				// on.
				ImageSelect.clear();
				ImageSelect.addImage(tempCamerFile.getPath());
				selectImageFinish(this);
				Util.print("拍照完成：" + tempCamerFile.getPath());
			}
	        break;
		case REQUEST_CODE_SELECT_IMAGE_FINISH:
			if(resultCode == RESULT_OK){
				//将onActivityResult消息传递回调用方
				setResult(RESULT_OK, data);
				finish();
			}else{
				// The picker screen came back without finishing, and its selections may have
				// changed, so the count on the button is redrawn.
				updateRightBt(this);
			}
			break;
	    }
	}

	/**
	 * to set Listener
	 */
	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
	}

    /**
     * 控制右按钮可否被点击，以及数量显示
     * @param activity
     */
	public static void updateRightBt(final Activity activity){
        ToolBar toolBar = new ToolBar(activity);
        final int selectCount = ImageSelect.getSelectCount();
        // With nothing selected the button is grey and its click listener is removed, so it cannot
        // finish an empty selection.
        ToolBar.right_text_btn.setTextColor(activity.getResources().getColor( selectCount==0 ? R.color.text_color_gary : R.color.text_color_white));
        ToolBar.right_text_btn.setOnClickListener(selectCount == 0 ? null:new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selectImageFinish(activity);
            }
        });
        // Example: with 2 selected and 3 already attached, the label is the button text followed
        // by "(2/6)"; with none selected it is the bare text.
        String lbl = activity.getString(R.string.work_moment_pic_item_btn)+(selectCount==0?"":"("+(selectCount)+"/"+getRemSelectCount()+")");
        toolBar.setToolbarRightText(lbl);
	}

	/**
	 * 选择图片结束后返回打开找到这里
	 * @param activity
	 */
	static void selectImageFinish(Activity activity){
		//是否有选择
		if(BimpTools.drr.size() < 0){
			Util.sendToast(R.string.work_moment_no_pic_select);
			return;
		}
		//是否是添加更多图片
		if (ACTION_ADD_MORE_IMAGE.equals(activity.getIntent().getAction())) {
            Intent data = new Intent();
			data.putStringArrayListExtra("ext.select.image.paths",ImageSelect.getSelectImages());
			data.putExtra("test","test");
            activity.setResult(RESULT_OK, data);
            activity.finish();
		} else {
			Intent intent = new Intent(activity, WorkMomentMessageImageActivity.class);
			intent.putStringArrayListExtra("ext.select.image.paths", ImageSelect.getSelectImages());
			activity.startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE_FINISH);
			activity.setResult(RESULT_OK);
			activity.finish();
		}
	}

	/**
	 * 保存照片状态信息类
	 */
	public static class ImageSelect{

		private static ArrayList<String>imagePaths;
		/**
		 * 工作圈可以选择照片数量
		 */
		public static int MAX_SELECT_COUNT = 9;

		public static void addImage(String path){
			if(path != null) {
				if (imagePaths == null) {
					imagePaths = new ArrayList<String>();
				}
				// No duplicate check here; the same path added twice is counted twice by
				// getSelectCount.
				imagePaths.add(path);
			}
		}

		public static void removeImage(String path){
			if(imagePaths!=null) {
				imagePaths.remove(path);
			}
		}

		public static ArrayList<String> getSelectImages(){
			if (imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}
			return imagePaths;
		}

		public static boolean isSelect(String path){
			// False when nothing has been selected yet or the path is null.
			return imagePaths!=null && path!=null?imagePaths.contains(path):false;
		}

		public static int getSelectCount(){
			return imagePaths==null ? 0 : imagePaths.size();
		}

		public static boolean couldSelectMore(){
			if (imagePaths==null) {
				imagePaths = new ArrayList<String>();
			}
			// Example: with 3 already attached the limit is 6, so this is true up to 5 chosen and
			// false at 6.
			return imagePaths.size() < getRemSelectCount();
		}

		public static void clear(){
			if(imagePaths!=null) {
				imagePaths.clear();
			}
		}
	}
}
