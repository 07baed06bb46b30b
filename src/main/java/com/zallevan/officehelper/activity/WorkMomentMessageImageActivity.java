/*
 * Lets the user write the text of a new work-moment post, attach images and an optional location,
 * and send it. The image paths arrive in the starting intent. More paths can be appended from the
 * picker through onActivityResult, and the adapter is refreshed after each change. On send, the
 * paths are joined with commas, a spinner is shown that the user cannot cancel, and
 * WorkMomenRequest.sendMsg is called with the result callback. On success, that callback clears
 * the BimpTools caches, deletes the directory via FileUtil, sets RESULT_OK and finishes. Tapping
 * the location row switches between asking LocManage for an address and clearing it.
 */
package com.zallevan.officehelper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.activity.message.MessageAllPicActivty;
import com.zallevan.officehelper.adapter.WorkMomentMessageImageAdapter;
import com.zallevan.officehelper.baidumap.LocManage;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.BimpTools;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传圈图片（新建圈）
 */
public class WorkMomentMessageImageActivity extends BaseActivityWithPattern {

	/**
	 * Static text put back into the editor in onResume when it is not blank. It starts empty, so
	 * by default the editor is left alone.
	 */
	private static String msg = "";

	private TextView locationtv;
	private EditText editText;
	private LinearLayout locationly;
	private ImageView locationiv;
	/**
	 * 显示选择图片的GridView
	 */
	private GridView gridView;
	/**
	 * GridView的适配器
	 */
	private WorkMomentMessageImageAdapter adapter;
	/**
	 * Null when the intent has no list extra. In that case the send button reports an empty
	 * selection and openSelectMoreActivity passes a count of 0.
	 */
	private List<String> imagePaths;

	/**
	 * 当前进度
	 */
	private ProgressDialog progressDialog;

	public static final int SEND_IAMGE_SIZE = 1136;

	/**
	 * 选择的图片路径列表的Extra键
	 */
	public static final String EXT_SELECT_IMAGE_PATH_LIST = "ext.select.image.paths";
	/**
	 * MessageAllPicActivity的Rqest标识
	 */
	public static final int REQUEST_CODE_ADD_MORE_IMAGE = 10;

	/**
	 * Location sent with the post. These stay 0.0, 0.0 and "" unless an address callback fills
	 * them, so String.valueOf sends "0.0" when no location is set.
	 */
	private double addlat =0.0;
	private double addlng= 0.0;
	/**
	 * Turns true as soon as the row is tapped, before any address has arrived.
	 */
	private boolean isLocation = false;
	private String add="";

	private LocManage mLocManage;	//全局的location

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				WorkMomentMessageImageActivity.this.finish();
				break;
			case R.id.toolbar_right_button:
				if (imagePaths == null || imagePaths.size() == 0) {
					Util.sendToast(R.string.image_null_error);
				} else {
					// Each path gets a leading comma, and substring(1) drops the first one. For
					// example, ["a.jpg","b.jpg"] becomes ",a.jpg,b.jpg" and then "a.jpg,b.jpg".
					// The emptiness check above means there is always a comma to drop.
					StringBuffer sb = new StringBuffer();
					for (String file : imagePaths) {
						sb.append(",").append(file);
					}
					sendMessage(editText.getText().toString(),sb.toString().substring(1));
				}
				break;
			case R.id.work_moment_image_location_ly:
				// Switching off restores the default icon and label and resets all three location
				// values, so the post is sent with no location.
				if(isLocation){
					isLocation = false;
					locationiv.setImageResource(R.drawable.ico_signed2);
					locationtv.setText(getString(R.string.work_moment_location));
					addlat = 0.0;
					addlng = 0.0;
					add = "";
				}else{
					isLocation = true;
					getLocation();
				}
				break;
			default:
				break;
			}
		}
	};

	RequestResult result = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.WORKMOMENTSEND;
		}
		@Override
		public void onSuccess(Object data) {
			// Clears the static BimpTools image state so the next post starts empty, and sets
			// RESULT_OK so the calling screen learns the post went through.
			progressDialog.dismiss();
			editText.setText("");
			BimpTools.drr.clear();
			BimpTools.bmp.clear();
			BimpTools.max=0;
			 BimpTools.act_bool = true;
			FileUtil.deleteDir(WorkMomentMessageImageActivity.this);
			WorkMomentMessageImageActivity.this.setResult(RESULT_OK);
			Util.sendToast("发送成功");
			finish();
		}

		@Override
		public void onFailure(CharSequence errorCode) {
			// The failure paths only dismiss the spinner and show a toast. The text and images
			// stay on screen so the user can try again.
			progressDialog.dismiss();
			Util.sendToast("发送失败");
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			progressDialog.dismiss();
			Util.sendToast("服务异常");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken from the application before super.onCreate, so getLocation can use it as soon as
		// the row is tapped.
		mLocManage = MyApplication.getLocManage();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_moment_message_selectimg);

		initToolBar();

		Intent intent = getIntent();
		imagePaths = intent.getStringArrayListExtra(EXT_SELECT_IMAGE_PATH_LIST);

		// init must run before setListener, which sets a click listener on locationly, a view that
		// init looks up.
		init();

		setListener();
	}

	private void init() {
		editText = (EditText) findViewById(R.id.work_moment_message_image_text);
		locationly = (LinearLayout) findViewById(R.id.work_moment_image_location_ly);
		locationiv = (ImageView) findViewById(R.id.work_moment_image_location_iv);
		locationtv = (TextView) findViewById(R.id.work_moment_image_location_address_tv);
		gridView = (GridView) findViewById(R.id.work_moment_message_image_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new WorkMomentMessageImageAdapter(this, imagePaths, gridView);
		adapter.updateImages();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Image cells either remove the image (in remove mode) or open the pager. Other
				// cells first leave remove mode if it is on; otherwise they act as the add button
				// or the button that starts remove mode.
				if (adapter.isImagePostion(position)) {
					// 如果是移除状态，点击后移除图片
					if (adapter.isRemoveStatus()) {
						adapter.remove(position);
					} else {
						// 显示切换到大图模式
						showBigImage(position, imagePaths);
					}
				} else {
					if (adapter.isRemoveStatus()) {
						// 移除状态下点击非图片位置，取消移除模式
						adapter.stopRemoveMode();
					} else if (adapter.isAddPostion(position)) {
						openSelectMoreActivity();
					} else if (adapter.isRemovePostion(position)) {
						// 点击移除图片按钮
						adapter.startRemoveMode();
					}
				}
			}
		});
	}

	/**
	 * 打开选择更多图片界面
	 */
	protected void openSelectMoreActivity() {
		Intent intent = new Intent(this, MessageAllPicActivty.class);
		// Sends the number of images already chosen to the picker, using the extra key and action
		// defined by WorkMomentPicActivity.
		intent.putExtra(WorkMomentPicActivity.EXT_HAD_SELECT_IMAGE_COUNT, imagePaths == null ? 0 : imagePaths.size());
		intent.setAction(WorkMomentPicActivity.ACTION_ADD_MORE_IMAGE);
		startActivityForResult(intent, REQUEST_CODE_ADD_MORE_IMAGE);
	}

	/**
	 * 跳到大图界面
	 *
	 * @param position
	 */
	protected void showBigImage(int position, List<String> imagePaths) {
		if (imagePaths != null) {
			Intent intent = new Intent(this, ImagePagerActivity.class);
			StringBuffer sb = new StringBuffer();
			for (String file : imagePaths) {
				sb.append(",").append(file);
			}
			// Reached only from an image cell, so the list has at least one path. The joined
			// string is split back into an array, and the tapped position selects the first image
			// to show.
			intent.putExtra("image_urls", sb.substring(1).split(","));
			intent.putExtra("image_index", position);
			startActivity(intent);
		}
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		// The send control is the right text button, which setListener wires to the same listener
		// as the back button.
		ToolBar.hideRightButton();
		toolBar.showRightTextButton();
	}

	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		ToolBar.right_text_btn.setOnClickListener(listener);
		locationly.setOnClickListener(listener);
	}

	/**
	 * 发送信息
	 */
	private void sendMessage(String message,String moments ) {
		// 显示当前对话框
		progressDialog = new ProgressDialog(this);
		// 设置样式为圆形样式
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.message_send_alert));
		// The dialog cannot be cancelled, so it stays up until one of the three result callbacks
		// dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();

		// The token comes from shared preferences and falls back to "notoken". The fixed 1 and the
		// comma-joined paths are sent with the text, the address and the coordinates as strings.
		WorkMomenRequest.sendMsg(this,message , 1, add, String.valueOf(addlat), String.valueOf(addlng), mSharedPreferences.getString("currenttoken", "notoken"), langString,moments, result);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies to REQUEST_CODE_ADD_MORE_IMAGE are handled. New paths go after
		// the existing ones, and the list is created first if it was null.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case REQUEST_CODE_ADD_MORE_IMAGE:
				if (data != null) {
					List<String> list = data.getStringArrayListExtra(EXT_SELECT_IMAGE_PATH_LIST);
					if (list != null) {
						if (imagePaths == null) {
							imagePaths = new ArrayList<String>();
						}
						imagePaths.addAll(list);
						adapter.updateImages();
					}
				}
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		if (StringUtil.isNotBlank(msg)) {
			editText.setText(msg);
			// Places the cursor after the restored text.
			editText.setSelection(msg.length());
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void getLocation() {
		// Shows the in-progress icon and label. The address and coordinates arrive later through
		// onGotLocalAddress.
		locationiv.setImageResource(R.drawable.ico_signed);
		locationtv.setText(getString(R.string.getting_location));
		mLocManage.getLocation(gotLocCallBack);
	}

	private LocManage.GotLocCallBack gotLocCallBack = new LocManage.GotLocCallBack() {
		@Override
		public void onGotLoc(double lat, double lng) {
		}

		@Override
		public void onGotLocalAddress(double latitude, double longitude, String address) {
			// The address text and its coordinates are stored here; onGotLoc is empty.
			addlat = latitude;
			addlng = longitude;
			add = address;
			// The label shows the address in place of the "getting location" text.
			locationtv.setText(address);
		}
	};
}
