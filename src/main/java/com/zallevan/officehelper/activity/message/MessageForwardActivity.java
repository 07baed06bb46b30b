/*
 * Takes text or images shared in through ACTION_SEND or ACTION_SEND_MULTIPLE, lets the user pick a
 * recipient, confirms the choice in a dialog, and passes the shared content to MessageActivity.
 * The recipient can be a recent contact or group from the list, a contact picked in
 * ContactSelectOneActivity, or a group picked in MessageGroupForwardActivity. Each recipient
 * travels as a string map with the keys userId, userName, icon and group, and a non-blank group
 * value marks a room. onCreate needs a stored token; without one it starts login and fills the
 * list only when login returns RESULT_OK. The confirm button reads the launching intent again to
 * pick the text, single-image or multi-image send path.
 */
package com.zallevan.officehelper.activity.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectOneActivity;
import com.zallevan.officehelper.adapter.MessageForwardAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageForwardActivity extends BaseActivityWithPattern {
	ToolBar toolBar;
	private static final int ADD_REQUEST_CODE = 1;
	public static final int ADD_GROUP_CODE = 2;
	public static final int REQUST_CODE_START_LOGIN = 10;
	/**
	 * Recent contacts followed by groups; the list view shows this same list, so a clicked
	 * position indexes straight into it.
	 */
	private List<Map<String, String>> listMap = new ArrayList<Map<String, String>>();
	private ListView listView;
	private MessageForwardAdapter adapter;
	AsyncImageLoader imageLoader;
	private ContactDataUpdate contactDataUpdate;
	private GroupDataUpdate groupDataUpdate;
	private RelativeLayout ly;
	private RelativeLayout grouply;
	private Dialog dialog;
	
	/**
	 * Builds the same intent an outside share would send, so checkShareContentType accepts it and
	 * the image goes out through sendPicMsg.
	 */
	public static void forwardImage(Activity context, Uri uri) {
		context.startActivity(new Intent(context, MessageForwardActivity.class)
				.setAction(Intent.ACTION_SEND)
				.setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, uri));
	}
	
	/**
	 * Matches the text/plain branch of checkShareContentType and startSendMsg, so the text reaches
	 * sendTextMsg.
	 */
	public static void forwardText(Activity context, String text) {
		context.startActivity(new Intent(context, MessageForwardActivity.class)
				.setAction(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_forward);
		initToolBar();
		init();
		setListener();
		// On a blank token the list stays empty until onActivityResult sees the login result, but
		// the share type is still checked right away, so an unsupported share finishes even while
		// login is open.
		if (checkToken()) {
			initDate();
		}
		checkShareContentType();
	}
	
	/**
	 * Only rejections act here; the empty branches accept the share. For example, ACTION_SEND with
	 * application/pdf, or ACTION_SEND_MULTIPLE with text/plain, shows the toast and finishes.
	 */
	private void checkShareContentType() {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		if ((Intent.ACTION_SEND.equals(action)) && type != null) {
			if ("text/plain".equals(type)) {
			} else if (type.startsWith("image/")) {
			} else {
				Util.sendToast(R.string.share_please_select_pic);
				finish();
			}
		} else if ((Intent.ACTION_SEND_MULTIPLE.equals(action))
				&& type != null) {
			if (type.startsWith("image/")) {
			} else {
				Util.sendToast(R.string.share_please_select_pic);
				finish();
			}
		} else {
			Util.sendToast(R.string.share_please_select_pic);
			finish();
		}
	}
	
	private boolean checkToken() {
		if (StringUtil.isBlank(PrefName.getToken())) {
			// need login first
			startActivityForResult(new Intent(this, LoginActivity.class).setAction("login.by.share.msg"), REQUST_CODE_START_LOGIN);
			return false;
		}
		return true;
	}
	
	private void initToolBar() {
		toolBar = new ToolBar(
				this);
		ToolBar.hideRightButton();
		toolBar.setToolbarCentreText(getString(R.string.message_forward_title));
	}

	private void init() {
		imageLoader = new AsyncImageLoader();
		contactDataUpdate = ContactDataUpdate.getInstance();
		groupDataUpdate = new GroupDataUpdate(this);
		listView = (ListView) findViewById(R.id.message_forward_list);
		ly = (RelativeLayout) findViewById(R.id.message_forward_ly);
		grouply = (RelativeLayout) findViewById(R.id.message_forward_group_ly);
		adapter = new MessageForwardAdapter(this);
		listView.setAdapter(adapter);
	}
	
	private void setListener() {
		// One listener serves the back button and both picker rows; it tells them apart by view
		// id.
		ToolBar.left_btn.setOnClickListener(listener);
		ly.setOnClickListener(listener);
		grouply.setOnClickListener(listener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the confirm dialog for the row's map; with an empty list, as before login,
				// there is nothing to click.
				dialog(MessageForwardActivity.this, listMap.get(position));
			}
		});
	}
	
	/**
	 * Contacts are added before groups, so group rows always come after all recent-contact rows.
	 */
	private void initDate() {
		listMap.clear();
		listMap.addAll(contactDataUpdate.getRecentlyContacts());
		listMap.addAll(groupDataUpdate.getGroups());
		adapter.getListMap().clear();
		adapter.setListMap(listMap);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Both picker rows are started for a result, and onActivityResult turns that result into a
	 * recipient map.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.message_forward_ly:
				intent.setClass(MessageForwardActivity.this,
						ContactSelectOneActivity.class);
				intent.setAction("action.select.by.share");
				startActivityForResult(intent, ADD_REQUEST_CODE);
				break;
			case R.id.message_forward_group_ly:
				intent.setClass(MessageForwardActivity.this,
						MessageGroupForwardActivity.class);
				startActivityForResult(intent, ADD_GROUP_CODE);// 跳转函数，ADD_GROUP_CODE请求码
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without a token nothing can be sent, so a failed or cancelled login closes the screen; a
		// non-OK result for any other request leaves the screen as it is.
		if (requestCode == REQUST_CODE_START_LOGIN && resultCode != RESULT_OK) {
			finish();
		} else if (resultCode == RESULT_OK) {
			Map<String, String> map = new HashMap<String, String>();
			switch (requestCode) {
			case REQUST_CODE_START_LOGIN:
				initDate();
				break;
			case ADD_REQUEST_CODE:
				// Returns without a dialog when the picker sent back no contact.
				if (!data.hasExtra("selectContact")) {
					return;
				}
				Contacts contact = (Contacts) data
						.getSerializableExtra("selectContact");
				// userLongid is inherited from the base class; a match stops here, so no dialog is
				// shown.
				if (userLongid.equals(contact.getId())) {
					// cannot start chat with self
					Util.sendToast(getString(R.string.meesgae_user_room_alert1));
					break;
				}
				map.put("userId", contact.getId());
				map.put("userName", contact.getName());
				map.put("icon", contact.getPhotoUrl());
				// An empty group value makes isRoom false in the send methods, so the map is a
				// one-to-one chat.
				map.put("group", "");
				dialog(MessageForwardActivity.this, map);
				break;
			case ADD_GROUP_CODE:
				map.put("userId", data.getStringExtra("userId"));
				map.put("userName", data.getStringExtra("name"));
				map.put("icon", data.getStringExtra("icon"));
				// Any non-blank group value makes isRoom true; the text used here does not matter.
				map.put("group", "icon");
				dialog(MessageForwardActivity.this, map);
				break;
			default:
				break;
			}
		}
	}
	
    /**
     * dialog交互模式
     *
     * @param activity 当前界面使用的activity
     * @param map  传进来的显示内容
     */
    private void dialog(Activity activity, final Map<String, String> map) {
        // 创建一个Dialog 主题为R.style.dialog 内容为R.layout.activity_message_forward_dialog
        dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.activity_message_forward_dialog);
        //设置对话框大小
        final Window window = dialog.getWindow(); // 得到对话框窗口
        android.view.WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        wl.x = 0;
        // With centre gravity, y moves the dialog down from the centre by the title bar height,
        // and x keeps it centred across.
        wl.y = (int) getResources().getDimension(R.dimen.title_height);
        wl.alpha = 0.95f; // 设置透明度
        // Sets the width to the full display width.
        wl.width = d.getWidth(); //设置宽度
        // 获取控件
        // 头像
        final ImageView imageView = (ImageView) dialog.findViewById(R.id.message_forward_dialog_iv);
        // 名称
        final TextView tv = (TextView) dialog.findViewById(R.id.message_forward_dialog_tv);
        // 底部取消按钮
        TextView tvCancel = (TextView) dialog.findViewById(R.id.message_forward_dialog_cancel);
        // 底部确认按钮
        TextView tvConfirm = (TextView) dialog.findViewById(R.id.message_forward_dialog_confirm);

        // The icon value is passed to the loader as the image key. A bitmap returned now is shown
        // at once; otherwise the callback sets the rounded image when it arrives.
        String id = map.get("icon");
        Bitmap bitmap = new AsyncImageLoader().loadDrawable(id, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {

                imageView.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
            }
        });
        if (null != bitmap) {
            imageView.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
        }
        tv.setText(map.get("userName"));
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before sending, because every successful send path
                // finishes this activity.
                dialog.dismiss();
                startSendMsg(map);
            }
        });
        // 设置对话框监听
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        //显示对话框提示信息
        dialog.show();
    }

	/**
	 * Uses the same action and type tests as checkShareContentType. Shares that check rejected
	 * have already finished, so the toast branch is only reached if the intent changes. A type
	 * that matches no inner branch sends nothing.
	 */
	protected void startSendMsg(Map<String, String> map) {
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();

		if ((Intent.ACTION_SEND.equals(action)) && type != null) {
			if ("text/plain".equals(type)) {
				sendTextMsg(handleSendText(intent), map); // Handle text
															// being sent
			} else if (type.startsWith("image/")) {
				sendPicMsg(handleSendImage(intent), map); // Handle single image
														// being sent
			}
		} else if ((Intent.ACTION_SEND_MULTIPLE.equals(action))
				&& type != null) {
			if (type.startsWith("image/")) {
				sendMultiPicMsg(handleSendMultipleImages(intent), map); // Handle multiple images being sent
			}
		} else {
			// Handle other intents
			Util.sendToast(R.string.share_type_error);
		}
	}
	
	/**
	 * Each send method fills the same bundle keys and differs only in the content extra; after the
	 * handoff this screen finishes so the picker closes.
	 */
	private void sendTextMsg(String text, Map<String, String> map) {
		Bundle bundle = new Bundle();
		// isRoom comes from the group value: blank for contacts and icon for groups.
		bundle.putBoolean("isRoom", StringUtil.isNotBlank(map.get("group")));
		bundle.putString("userId", map.get("userId"));
		bundle.putString("name", map.get("userName"));
		// isDelete is always false on this path.
		bundle.putBoolean("isDelete", false);
		bundle.putString("ext.new.text.msg", text);
		JumpToActivity(MessageActivity.class, bundle);
		finish();
	}
	
	private void sendPicMsg(Uri imageUri, Map<String, String> map) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRoom", StringUtil.isNotBlank(map.get("group")));
		bundle.putString("userId", map.get("userId"));
		bundle.putString("name", map.get("userName"));
		bundle.putBoolean("isDelete", false);
		// The URI is passed as a parcelable, so MessageActivity gets the shared image's reference
		// and not its bytes.
		bundle.putParcelable("ext.new.pic.msg", imageUri);
		JumpToActivity(MessageActivity.class, bundle);
		finish();
	}
	
	private void sendMultiPicMsg(ArrayList<Uri> imageUris, Map<String, String> map) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("isRoom", StringUtil.isNotBlank(map.get("group")));
		bundle.putString("userId", map.get("userId"));
		bundle.putString("name", map.get("userName"));
		bundle.putBoolean("isDelete", false);
		// Keeps every URI from the share in one list, so all the images go to the chosen recipient
		// together.
		bundle.putParcelableArrayList("ext.new.multi.pic.msg", imageUris);
		JumpToActivity(MessageActivity.class, bundle);
		finish();
	}

	/**
	 * Single text Share
	 */
	private String handleSendText(Intent intent) {
		// Null if the sender attached no EXTRA_TEXT.
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}
	
	/**
	 * Single image Share
	 */
	private Uri handleSendImage(Intent intent) {
		// The cast assumes EXTRA_STREAM holds a single Uri, as ACTION_SEND image shares use.
		return (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	/**
	 * Multiple images Share
	 */
	private ArrayList<Uri> handleSendMultipleImages(Intent intent) {
		// With ACTION_SEND_MULTIPLE, EXTRA_STREAM is a list of Uris, so it is read as an
		// ArrayList.
		return intent
				.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

}
