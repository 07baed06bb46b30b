/*
 * Shows the device's image albums in a grid. The first cell starts the camera, and every other
 * cell opens a picker for that album. The chosen image paths go back to the caller. The choices
 * live in the static nested ImageSelect list, which onCreate empties. The cap is MAX_SELECT_COUNT
 * minus the count the caller passes in. A camera shot is copied into the picture folder and then
 * either returned alone or added to the selection. selectImageFinish then picks the way out from
 * the intent action: setResult, or starting WorkMomentMessageImageActivity and closing this screen
 * through the static myContext.
 */
package com.zallevan.officehelper.activity.message;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.WorkMomentMessageImageActivity;
import com.zallevan.officehelper.adapter.MessageAllPicAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.WorkMomentPic;
import com.zallevan.officehelper.model.WorkMomentPicItem;
import com.zallevan.officehelper.util.AlbumHelper;
import com.zallevan.officehelper.util.BimpTools;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MessageAllPicActivty extends BaseActivityWithPattern {

	public static final String EXTRA_IMAGE_PATH_STRING_LIST = "imagelist";
	/**
	 * Decoded from the add-picture drawable in initData each time the screen is created; public
	 * and static, so it is reachable without an instance.
	 */
	public static Bitmap bimap;
	private GridView gridView;
	private MessageAllPicAdapter workMomentPicAdapter;
	private AlbumHelper helper;
	private List<WorkMomentPic> dataList;
	/**
	 * Output file for the camera. It is saved under "temp.camera.file" in onSaveInstanceState and
	 * read back in onCreate, because onActivityResult needs it if the activity was recreated while
	 * the camera was open.
	 */
	private File tempCamerFile;

	public static String EXT_HAD_SELECT_IMAGE_COUNT = "ext.had.select.image.count";// 扩展字段，当前已经选择的图片数量
	public static String ACTION_ADD_MORE_IMAGE = "action.add.more.image";// 添加更多图片时的触发动作
	/**
	 * Images the caller had already chosen before opening this screen, read from
	 * EXT_HAD_SELECT_IMAGE_COUNT; it shrinks the remaining allowance.
	 */
	private static int selectedImagesCount = 0;
	private static final int REQUEST_CODE_SELECT_IMAGE_FINISH = 20;// 选择图片完成
	/**
	 * The latest created instance, so selectImageFinish running in another activity can also close
	 * this grid.
	 */
	private static Activity myContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_moment_pic);
		if (savedInstanceState != null) {
			String tempPath = savedInstanceState.getString("temp.camera.file");
			if (tempPath != null) {
				tempCamerFile = new File(tempPath);
			}
		}
		// The helper is initialised here because initData reads the album list from it.
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		
		myContext = this;
		selectedImagesCount = getIntent().getIntExtra(
				EXT_HAD_SELECT_IMAGE_COUNT, 0);
		// Emptied before updateRightBt runs, so the toolbar starts at zero and earlier picks do
		// not carry over; initData must also run before init, which hands dataList to the adapter.
		ImageSelect.clear();
		initToolBar();
		initData();
		init();
		setListener();
		updateRightBt(this);
	}

	/**
	 * 获取剩余的可供选择图片数量
	 * 
	 * @return 剩余图片数量
	 */
	public static int getRemSelectCount() {
		// Example: the caller passes 3, so 9 - 3 = 6 remain; if the extra is absent, the default 0
		// gives 9.
		return ImageSelect.MAX_SELECT_COUNT - selectedImagesCount;
	}

	private void initData() {
		dataList = helper.getImagesBucketList(true);
		// 第 0 格是拍照：占位，使第 position 格对应相册 dataList.get(position)
		dataList.add(0, new WorkMomentPic());
		bimap = BitmapFactory.decodeResource(getResources(),
				R.drawable.comment_addpic_unfocused);

	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.work_moment_pic_title));
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
	}

	/*
	 * 初始化组件
	 */
	private void init() {
		gridView = (GridView) findViewById(R.id.work_moment_pic_gridview);
		workMomentPicAdapter = new MessageAllPicAdapter(this, dataList);
		gridView.setAdapter(workMomentPicAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// Cell 0 is the placeholder. The output file is created and stored first so that
				// onActivityResult case 1 and onSaveInstanceState can find it.
				if (position == 0) {
					tempCamerFile = FileUtil.createTempImageFile();
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempCamerFile));
					startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(MessageAllPicActivty.this,
							MessagePicItemActivity.class);
					// The album's images reach the picker through a static setter rather than the
					// intent. The action is copied so the picker runs in the same mode.
					MessagePicItemActivity.setImages(dataList
							.get(position).imageList);
					intent.setAction(getIntent().getAction());
					startActivityForResult(intent,
							REQUEST_CODE_SELECT_IMAGE_FINISH);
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
		if (tempCamerFile != null) {
			outState.putString("temp.camera.file", tempCamerFile.getPath());
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, since a newer instance may already have replaced
		// it in onCreate.
		if (myContext == this) {
			myContext = null;
		}
		super.onDestroy();
	}

	private Uri getUri(String path) {
		Uri uri = null;
		if (path != null) {
			ContentResolver cr = this.getContentResolver();
			StringBuffer buff = new StringBuffer();
			buff.append("(").append(MediaStore.Images.ImageColumns.DATA)
					.append("=").append("?").append(")");
			Cursor cur = cr.query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.ImageColumns._ID },
					buff.toString(), new String[] { path }, null);
			int index = 0;
			for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
				index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
				index = cur.getInt(index);
			}
			if (index != 0) {
				Uri uri_temp = Uri
						.parse("content://media/external/images/media/" + index);
				if (uri_temp != null) {
					uri = uri_temp;
				}
			}
		}
		return uri;
	}

	/**
	 * Copies file into the picture folder under fileName and asks the system to rescan it. It
	 * returns quietly when there is no folder, and any exception is swallowed, so the caller never
	 * learns the outcome.
	 */
	protected void savePic(String fileName, File file) {
		File dir = FileUtil.getPicSaveDir();
		if (dir == null) {
			return;
		}
		File imageFile = new File(dir, fileName);
		try {
			FileUtil.copyFile(file, imageFile);
			FileUtil.refreshImageFile(this, imageFile);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// 拍照返回
			if (resultCode == Activity.RESULT_OK) {
				System.out.println("拍照图片的保存文件路径=="
						+ tempCamerFile.getAbsolutePath());
				// The name is the part after the last '/'; for example "/x/tmp/IMG_1.jpg" becomes
				// "IMG_1.jpg".
				savePic(
						tempCamerFile.getPath().substring(
								tempCamerFile.getPath().lastIndexOf("/") + 1,
								tempCamerFile.getPath().length()),
						tempCamerFile);
				// In message mode the single shot is returned at once with ISNEW true and skips
				// the selection. Otherwise it is added to the selection and finished as though it
				// had been picked.
				if ("action.add.more.image.message".equals(getIntent()
						.getAction())) {
					Intent intent = new Intent();
					intent.putExtra("ISNEW", true);
					intent.putExtra("image.path", tempCamerFile.getPath());
					MessageAllPicActivty.this.setResult(
							Activity.RESULT_OK, intent);
					MessageAllPicActivty.this.finish();
				}else{
					WorkMomentPicItem item = new WorkMomentPicItem();
					item.imagePath = tempCamerFile.getPath();
					ImageSelect.addImage(item);
					selectImageFinish(this); 
					Util.print("拍照完成：" + tempCamerFile.getPath());
				}
			}
			break;
		// The picker's result data is passed through unchanged. On cancel the selection may have
		// changed, so only the toolbar is refreshed.
		case REQUEST_CODE_SELECT_IMAGE_FINISH:
			if (resultCode == RESULT_OK) {
				setResult(Activity.RESULT_OK, data);
				finish();
			}else{
				updateRightBt(this);
			}
			break;
		default:
			break;
		}
	}

	/******************** 开始: 设置监听事件 ****************************/
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 获得所有监听对象，以便于设置监听事件
	 * 
	 */
	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
	}

	/**
	 * 图片已经选择后，更改标题
	 * 
	 * @param activity
	 */
	public static void updateRightBt(final Activity activity) {
		ToolBar toolBar = new ToolBar(activity);
		int selectCount = ImageSelect.getSelectCount();
		ToolBar.right_text_btn.setTextColor(activity.getResources().getColor(
				selectCount == 0 ? R.color.text_color_gary
						: R.color.text_color_white));
		ToolBar.right_text_btn
				.setOnClickListener(selectCount == 0 ? null
						: new View.OnClickListener() {

							@Override
							public void onClick(
									View v) {
								selectImageFinish(activity);
							}
						});
		String caption = activity
				.getString(R.string.work_moment_pic_item_btn)
				+ (selectCount == 0 ? ""
						: ("(" + selectCount + "/" + MessageAllPicActivty
								.getRemSelectCount()) + ")");
		toolBar.setToolbarRightText(caption);
	}

	/**
	 * The intent action picks one of three exits. The message action returns the WorkMomentPicItem
	 * list itself. The two work-moment actions send the non-null paths to
	 * WorkMomentMessageImageActivity and close both the caller and myContext. Any other action
	 * returns those paths through setResult.
	 */
	public static void selectImageFinish(Activity activity) {
		if (BimpTools.drr.size() < 0) {
			Util.sendToast(R.string.work_moment_no_pic_select);
		} else {
			Intent data = new Intent();
			if ("action.add.more.image.message".equals(activity.getIntent()
					.getAction())) {
				data.putExtra("ext.select.image.paths",
						ImageSelect.getSelectImages());
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			} else {
				List<WorkMomentPicItem> list = ImageSelect.getSelectImages();
				ArrayList<String> paths = new ArrayList<String>();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).imagePath != null) {
							paths.add(list.get(i).imagePath);
						}
					}
				}
				if ("action.add.more.workment.image"
						.equals(activity.getIntent().getAction())
						|| "action.add.more.image.workmiment.user"
								.equals(activity.getIntent().getAction())) {
					data.setClass(activity, WorkMomentMessageImageActivity.class);
					data.putExtra("ext.select.image.paths",
							paths);
					activity.startActivity(data);
					activity.finish();
					if (myContext != null) {
						myContext.finish();
					}
				} else {
					data.putExtra("ext.select.image.paths",
							paths);
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
				}
			}

		}
	}

	/**
	 * 记录图片选择的信息，每次在打开时，清空一下
	 */
	public static class ImageSelect {
		/**
		 * Created lazily; both null and empty count as zero selected.
		 */
		private static ArrayList<WorkMomentPicItem> images;
		/**
		 * The cap covers images chosen here plus those the caller already had.
		 */
		public static int MAX_SELECT_COUNT = 9;// 最大张数

		/**
		 * 添加图片信息
		 */
		public static void addImage(WorkMomentPicItem path) {
			if (path != null) {
				if (images == null) {
					images = new ArrayList<WorkMomentPicItem>();
				}
				images.add(path);
			}
		}

		/**
		 * 去除图片
		 */
		public static void removeImage(WorkMomentPicItem path) {
			if (images != null) {
				// Removes the first element equal to path, and does nothing if it is absent.
				images.remove(path);
			}
		}

		/**
		 * 获取已经选择的图片信息
		 */
		public static ArrayList<WorkMomentPicItem> getSelectImages() {
			if (images == null) {
				images = new ArrayList<WorkMomentPicItem>();
			}
			return images;
		}

		/**
		 * 判断该图片是否已经被选择
		 * 
		 * @return 结果
		 */
		public static boolean isSelect(WorkMomentPicItem path) {
			// Matches by imagePath rather than by object, so a different item with the same path
			// counts as selected; a null item or path gives false.
			if (images != null && path != null && path.imagePath != null) {
				for (int i = 0; i < images.size(); i++) {
					if (images.get(i).imagePath.equals(path.imagePath)) {
						return true;
					}
				}
				return false;
			}
			return false;

		}

		/**
		 * 获取已经选择的图片数量
		 */
		public static int getSelectCount() {
			return images == null ? 0 : images.size();
		}

		/**
		 * 判断是否还能继续选择图片
		 */
		public static boolean couldSelectMore() {
			if (images == null) {
				images = new ArrayList<WorkMomentPicItem>();
			}
			// Example: 6 remaining with 5 chosen gives true; with 6 chosen it gives false.
			return images.size() < getRemSelectCount();
		}

		/**
		 * 清空一下列表
		 */
		public static void clear() {
			// Keeps the same list instance, so references handed out earlier see it emptied.
			if (images != null) {
				images.clear();
			}

		}

	}

}
