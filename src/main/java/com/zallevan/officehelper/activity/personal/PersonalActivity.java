/*
 * Shows the signed-in user's own profile page: name, job, phone numbers, email and a round photo
 * taken from the contacts cache, plus two server-backed switches for call forwarding and automatic
 * mail receiving. onCreate binds the views first, then fills the toolbar and profile fields and
 * sends two GET requests that report each switch's current state. While a change is waiting for
 * the server's reply, that switch is disabled. Changing the photo is a chain of activity results:
 * the camera or gallery sets tempUri, the crop screen starts from tempUri, and the cropped bitmap
 * is uploaded and then written into the file and memory image caches. Logout asks for confirmation
 * and finishes with RESULT_OK once logoff reports completion.
 */
package com.zallevan.officehelper.activity.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.message.MessageCollectActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.LogOff;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.CfwStatusResult;
import com.zallevan.officehelper.protocol.send.SetCfwStatus;
import com.zallevan.officehelper.protocol.send.SetMailRecStatus;
import com.zallevan.officehelper.protocol.send.UploadPhoto;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.GetImagePathUtil;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SlideSwitch;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;

/**
 * One onClick handles the photo, photo action, security, favourites and logout views by switching
 * on the view id.
 */
public class PersonalActivity extends BaseActivityWithPattern implements
		View.OnClickListener {

	/**
	 * Opened in onCreate and read later for the stored mobile number, the forwarding prefix and
	 * the web photo path, so those reads depend on onCreate having run.
	 */
	private SharedPreferences mSharedPreferences;
	private TextView nameTextView, jobTextView, mobileTextView, ipphoneTextView,
			cfwTextView, mailTextView;
	private ImageView photoImageView,photoActionButton;

	private SlideSwitch cfwSwitch, recSwitch;

	private RelativeLayout ipphoneLayout, maiLayout,collectLayout;

	AlertDialog.Builder passwordDialog;

	// 从图库选择图片（旧版系统）
	private static final int SELECT_PICTURE_REQUEST_DOWN = 5;

	// 从图库选择图片（新版系统）
	private static final int SELECT_PICTURE_REQUEST_UP = 4;

	// 裁剪拍照的照片（响应）
	private static final int CUT_PICTURE_REQUEST = 3;

	// 选择图片（响应）
	private static final int SELECT_PICTURE_REQUEST = 2;

	// 拍新照片（响应）
	private static final int NEW_PICTURE_REQUEST = 1;

	private static final int PHOTO_SIZE = 640;

	/**
	 * Carries the image location from popupNewPhotoWindow through onActivityResult to
	 * startPhotoZoom across the round trip to the camera, gallery or crop app.
	 */
	private Uri tempUri;

	/**
	 * Rounds each loaded bitmap and stores its URL as the view tag; onClick later reads that tag
	 * to open the large photo.
	 */
	private AsyncImageLoader.ImageCallback loadPhotoCallBack = new AsyncImageLoader.ImageCallback() {
		@Override
		public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
			photoImageView.setImageBitmap(ImageTool
					.getRoundedBitmap(imageDrawable));
			photoImageView.setTag(imageUrl);
		}
	};

	/**
	 * State 1 means forwarding is on, and the returned number is shown. Any other state shows the
	 * "off" text. The switch becomes visible only once a state arrives, and both error paths clear
	 * the text and hide the switch.
	 */
	private RequestResult getCfwResult = new RequestResult() {

		@Override
		public void onSuccess(Object response) {
			CfwStatusResult cfw_result = (CfwStatusResult) response;
			if (cfw_result.getState() == 1) {
				cfwTextView.setText(cfw_result.getNumber());
				cfwSwitch.setStatus(true);
			} else {
				cfwTextView.setText(R.string.personal_cfw_n);
				cfwSwitch.setStatus(false);
			}
			cfwSwitch.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(CharSequence response) {
			Util.sendToast(PersonalActivity.this, response);
			cfwTextView.setText("");
			cfwSwitch.setVisibility(View.INVISIBLE);
		}

		@Override
		public void OnErrorResult(CharSequence response) {
			Util.print(response);
			cfwTextView.setText("");
			cfwSwitch.setVisibility(View.INVISIBLE);
		}
	};
	/**
	 * Follows the same state-1 rule as the forwarding query and reuses CfwStatusResult, but only
	 * the switch is updated because this row has no text.
	 */
	private RequestResult getRecMailResult = new RequestResult() {

		@Override
		public void onSuccess(Object response) {
			CfwStatusResult cfw_result = (CfwStatusResult) response;
			if (cfw_result.getState() == 1) {
				recSwitch.setStatus(true);
			} else {
				recSwitch.setStatus(false);
			}
			recSwitch.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(CharSequence response) {
			Util.sendToast(PersonalActivity.this, response);
			recSwitch.setVisibility(View.INVISIBLE);
		}

		@Override
		public void OnErrorResult(CharSequence response) {
			Util.print(response);
			recSwitch.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Disabling first stops a second toggle while the number dialog or the request is still open.
	 * Every exit from inputCFWNumber and every callback in switchCfwStatus enables the switch
	 * again.
	 */
	private SlideSwitch.OnSwitchChangedListener cfwSwitchChange = new SlideSwitch.OnSwitchChangedListener() {

		@Override
		public void onSwitchChanged(SlideSwitch switchButton, int state) {
			cfwSwitch.setEnabled(false);
			if (state == SlideSwitch.SWITCH_ON) {
				inputCFWNumber();
			} else {
				switchCfwStatus(false, null);
			}
		}
	};

	/**
	 * The new state is sent at once with no dialog, and the callbacks in switchRecMailStatus
	 * enable the switch again.
	 */
	private SlideSwitch.OnSwitchChangedListener recSwitchChange = new SlideSwitch.OnSwitchChangedListener() {

		@Override
		public void onSwitchChanged(SlideSwitch switchButton, int state) {
			recSwitch.setEnabled(false);
			if (state == SlideSwitch.SWITCH_ON) {
				switchRecMailStatus(true);
			} else {
				switchRecMailStatus(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		mSharedPreferences = getSharedPreferences("smartofficepreferences",
				MODE_PRIVATE);
		nameTextView = (TextView) findViewById(R.id.personal_name_value);
		jobTextView = (TextView) findViewById(R.id.personal_job_value);
		mobileTextView = (TextView) findViewById(R.id.personal_mobile_value);
		photoImageView = (ImageView) findViewById(R.id.personal_photo);
		photoActionButton = (ImageView) findViewById(R.id.personal_photo_action);
		ipphoneLayout = (RelativeLayout) findViewById(R.id.personal_ipphone_layout);
		ipphoneTextView = (TextView) findViewById(R.id.personal_ipphone_value);
		cfwTextView = (TextView) findViewById(R.id.personal_cfw_value);
		maiLayout = (RelativeLayout) findViewById(R.id.personal_mail_layout);
		mailTextView = (TextView) findViewById(R.id.personal_mail_value);

		cfwSwitch = (SlideSwitch) findViewById(R.id.personal_cfw_switch);
		recSwitch = (SlideSwitch) findViewById(R.id.personal_receive_switch);
		collectLayout = (RelativeLayout) findViewById(R.id.personal_collect_rl);
		// Listeners are attached here, but the switches stay hidden until the status replies make
		// them visible.
		cfwSwitch.setOnSwitchChangedListener(cfwSwitchChange);
		recSwitch.setOnSwitchChangedListener(recSwitchChange);
		ipphoneLayout.setOnClickListener(this);
		maiLayout.setOnClickListener(this);

		photoActionButton.setOnClickListener(this);
		photoImageView.setOnClickListener(this);
		findViewById(R.id.security_rl).setOnClickListener(this);
		findViewById(R.id.logout_bt).setOnClickListener(this);
		collectLayout.setOnClickListener(this);

		// All views are bound above, so the callbacks from these calls can write to them. Each
		// status request has its own callback, so each switch is updated independently of the
		// other.
		initToolBar();
		initUserInfo();
		updateCfwStatus();
		updateAutoStatus();
	}

	/**
	 * The title is the current user's name from the contacts cache. The left button closes the
	 * screen.
	 */
	private void initToolBar() {
		ToolBar mToolBar = new ToolBar(this);

		mToolBar.setToolbarCentreText(ContactsCache.getInstance()
				.getNameById(PrefName.getCurrUserId()));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mToolBar.showRightButton();
		// The right button shows no image, but a long press on it toasts the server URL and the
		// "minaServer" preference on two lines.
		ToolBar.right_btn.setImageBitmap(null);
		ToolBar.right_btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Util.sendToast(PrefName.getServerUrl()
						+ "\n"
						+ MyApplication.getPref().getString("minaServer", ""));
				return true;
			}
		});
	}

	/**
	 * If the current user is not in the contacts cache, nothing is filled in and the layout's
	 * defaults stay.
	 */
	private void initUserInfo() {
		Contacts cs = ContactsCache.getInstance().getContactsByUserId(
				PrefName.getCurrUserId());
		if (cs != null) {
			nameTextView.setText(cs.getDisplayName());
			cs.getDept();
			cs.getJob();
			jobTextView.setText(ContactDataUpdate.getInstance().getJobStr(cs));
			mobileTextView.setText(cs.getMobileNumber());
			ipphoneTextView.setText(cs.getIpPhone());
			mailTextView.setText(cs.getEmail());

			// The cache entry for the full photo URL is dropped first, so the loader does not
			// serve an older copy. A non-null return is shown at once, and a later arrival goes
			// through loadPhotoCallBack.
			AsyncImageLoader.removeImageCache(PrefName.getServerUrl()
					+ cs.getPhotoUrl());
			Bitmap imgDrawable = new AsyncImageLoader().loadDrawable(
					PrefName.getServerUrl() + cs.getPhotoUrl(),
					loadPhotoCallBack);
			if (imgDrawable != null) {
				photoImageView.setImageBitmap(ImageTool
						.getRoundedBitmap(imgDrawable));
				photoImageView
						.setTag(PrefName.getServerUrl() + cs.getPhotoUrl());
				// When a bitmap was returned directly, the entry is cleared again and a second
				// load is started; its result also arrives through loadPhotoCallBack.
				AsyncImageLoader.removeImageCache(PrefName.getServerUrl()
						+ cs.getPhotoUrl());
				new AsyncImageLoader().loadDrawable(
						PrefName.getServerUrl() + cs.getPhotoUrl(),
						loadPhotoCallBack);
			}
		}
	}

	/**
	 * Sends a GET with no body to the forwarding-state endpoint; the reply is parsed as the CFW
	 * type and handled by getCfwResult.
	 */
	private void updateCfwStatus() {
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/client/getCfw", null, "GET", ProtocolType.CFW,
				getCfwResult);
	}

	/**
	 * Uses ProtocolType.CFW as the reply type, which matches the cast to CfwStatusResult in
	 * getRecMailResult.
	 */
	private void updateAutoStatus() {
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/email/getMailAutoReceiveState", null, "GET",
				ProtocolType.CFW, getRecMailResult);
	}

	/**
	 * Shows a dialog pre-filled with the stored mobile number, with its country code removed and
	 * the forwarding prefix put in front; only the positive button with a valid number goes on to
	 * the server.
	 */
	private void inputCFWNumber() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.personal_cfw_dailog, null);
		dialog.setView(layout);

		final EditText cfwnumberEditText = (EditText) layout
				.findViewById(R.id.cfw_number);

		String _usermobile = mSharedPreferences.getString("usermoblie", "");
		// Removes a leading "+86" or "+852". For example, "+86123" becomes "123", and with the
		// default prefix "0" the field shows "0123". The trim removes only spaces at the ends of
		// the joined text.
		if (_usermobile.startsWith("+86")) {
			_usermobile = _usermobile.substring(3);
		}
		if (_usermobile.startsWith("+852")) {
			_usermobile = _usermobile.substring(4);
		}
		String _cfwprefix = mSharedPreferences.getString("cfwprefix", "0");
		cfwnumberEditText.setText((_cfwprefix + _usermobile).trim());

		dialog.setTitle(R.string.personal_cfw_dailog_title);

		// 确定按钮：用输入的号码开启呼叫转移
		dialog.setPositiveButton(R.string.personal_cfw_dailog_ok_button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String number = cfwnumberEditText.getText()
								.toString();
						// At least two non-space characters are needed, so " 5 " is refused and
						// "05" is accepted. The untrimmed text is what gets sent.
						if (number.trim().length() > 1) {
							switchCfwStatus(true, number);
						} else {
							Util.sendToast(PersonalActivity.this,
									getString(R.string.personal_cfw_dailog_alert));
							// A refused number, the cancel button and a dismissed dialog each set
							// the switch back to off and enable it, because the switch already
							// shows on after the user's toggle.
							cfwSwitch.setStatus(false);
							cfwSwitch.setEnabled(true);
						}
					}
				});

		dialog.setNegativeButton(R.string.personal_cfw_dailog_cancel_button,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						cfwSwitch.setStatus(false);
						cfwSwitch.setEnabled(true);
					}
				});

		// Runs when the dialog is dismissed without either button, for example with the back key.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cfwSwitch.setStatus(false);
				cfwSwitch.setEnabled(true);
			}
		});

		dialog.show();
	}

	/**
	 * Builds the request with state 1 or 0. The number is null when turning forwarding off. The
	 * request goes through the base class's sendRequest to the change endpoint.
	 */
	private void switchCfwStatus(final boolean status, final String number) {
		SetCfwStatus setCfwStatus = new SetCfwStatus();
		setCfwStatus.setNumber(number);
		setCfwStatus.setState(status ? 1 : 0);
		RequestResult cfwResult = new RequestResult() {

			@Override
			public void onSuccess(Object response) {
				// On success, the text and switch are set from the requested status and number,
				// not from the response body.
				if (status) {
					cfwTextView.setText(number);
					cfwSwitch.setStatus(true);
				} else {
					cfwTextView.setText(R.string.personal_cfw_n);
					cfwSwitch.setStatus(false);
				}
				cfwSwitch.setEnabled(true);
			}

			@Override
			public void onFailure(CharSequence response) {
				Util.sendToast(PersonalActivity.this, response);
				// Inverts the switch's shown status, which turns the user's toggle back, then
				// enables the switch again.
				cfwSwitch.setStatus(!cfwSwitch.getStatus());
				cfwSwitch.setEnabled(true);
			}

			@Override
			public void OnErrorResult(CharSequence response) {
				Util.print(response);
				cfwSwitch.setStatus(!cfwSwitch.getStatus());
				cfwSwitch.setEnabled(true);
			}

		};
		sendRequest(PrefName.getServerUrl() + "/helper/client/changeCfw",
				setCfwStatus, "GET", ProtocolType.BASE, cfwResult);
	}

	/**
	 * Only the state is sent. On success the switch already shows the new position, so it is just
	 * enabled. On failure or error, its shown status is inverted to undo the toggle.
	 */
	private void switchRecMailStatus(final boolean status) {
		SetMailRecStatus setMailRecStatus = new SetMailRecStatus();
		setMailRecStatus.setState(status ? 1 : 0);
		RequestResult recMailResult = new RequestResult() {

			@Override
			public void onSuccess(Object response) {
				recSwitch.setEnabled(true);
			}

			@Override
			public void onFailure(CharSequence response) {
				Util.sendToast(PersonalActivity.this, response);
				recSwitch.setStatus(!recSwitch.getStatus());
				recSwitch.setEnabled(true);
			}

			@Override
			public void OnErrorResult(CharSequence response) {
				Util.print(response);
				recSwitch.setStatus(!recSwitch.getStatus());
				recSwitch.setEnabled(true);
			}

		};
		sendRequest(
				PrefName.getServerUrl()
						+ "/helper/email/setMailAutoReceiveState",
				setMailRecStatus, "GET", ProtocolType.BASE, recMailResult);
	}

	/**
	 * Shows a two-item list: index 0 takes a new photo and index 1 picks one from the gallery.
	 */
	private void popupNewPhotoWindow() {

		// 弹出选择框
		new AlertDialog.Builder(this)
				.setItems(
						new String[] {
								getString(R.string.personal_photo_popup_new_button_caption),
								getString(R.string.personal_photo_popup_select_button_caption) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// 指定拍摄的新照片的存储文件
								File _tempFile = FileUtil.getTempPhotoFile();
								// Both choices set tempUri first. The camera writes into this
								// file, and the gallery branches in onActivityResult replace it
								// with the picked file. The crop step always starts from
								// tempUri.
								tempUri = Uri.fromFile(_tempFile);

								Intent _intent = new Intent();
								switch (which) {

								// 拍摄新图片
								case 0:
									// With EXTRA_OUTPUT, the camera writes the full photo into
									// tempUri's file instead of returning it. If the camera
									// activity cannot start, a toast is shown instead.
									try {
										// 指定动作和存储位置
										_intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
										_intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												tempUri);
										startActivityForResult(_intent,
												NEW_PICTURE_REQUEST);
									} catch (Exception e) {
										Util.sendToast(R.string.load_cammera_failed);
									}
									break;
								// 从图片库中选择图片
								case 1:
									// Below KitKat, an image chooser with GET_CONTENT is opened;
									// from KitKat up, ACTION_PICK on external images is used. Each
									// path has its own request code, so onActivityResult knows how
									// to turn the result into a file path.
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
										Intent intent = new Intent(
												Intent.ACTION_CHOOSER);
										intent.addCategory(Intent.CATEGORY_OPENABLE);
										intent.setType("image/*");

										intent.setAction(Intent.ACTION_GET_CONTENT);
										intent.putExtra(Intent.EXTRA_INTENT,
												_intent);
										intent.putExtra(
												Intent.EXTRA_TITLE,
												getString(R.string.choose_photo));
										startActivityForResult(intent,
												SELECT_PICTURE_REQUEST_DOWN);
									} else {
										Intent intent = new Intent(
												Intent.ACTION_PICK,
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
										startActivityForResult(intent,
												SELECT_PICTURE_REQUEST_UP);
									}
									break;
								}
							}

						}).show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results skip every branch, and only super is called.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// The camera wrote into tempUri's file, so the crop can start from it directly.
			case NEW_PICTURE_REQUEST:
				startPhotoZoom(tempUri);
				break;

			// The crop was asked for return-data, so the cropped bitmap comes back inline under
			// "data". A null intent means nothing is uploaded.
			case CUT_PICTURE_REQUEST:
				if (data != null) {
					// 读取裁剪后的图片
					Bitmap _newPic = data.getParcelableExtra("data");
					// 然后提交到后台
					uploadPersPhoto(_newPic);
				}
				break;

			// GetImagePathUtil turns the picked content Uri into a file path, and that file
			// replaces tempUri.
			case SELECT_PICTURE_REQUEST_UP:
				// The picked file path becomes tempUri, which the crop step starts from.
				String path = GetImagePathUtil.getPath(data.getData(),
						PersonalActivity.this);
				tempUri = Uri.fromFile(new File(path));
				startPhotoZoom(tempUri);
				break;

			// On older systems, the first row's DATA column is read from the content Uri. If the
			// cursor is null or empty, no crop starts. A non-null cursor is closed in either case.
			case SELECT_PICTURE_REQUEST_DOWN:
				Uri uri = data.getData();
				String photo_path = "";
				Cursor cursor = getContentResolver().query(uri, null, null,
						null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						photo_path = cursor.getString(cursor
								.getColumnIndex(MediaStore.MediaColumns.DATA));
						tempUri = Uri.fromFile(new File(photo_path));
						startPhotoZoom(tempUri);
					}
					cursor.close();
				}
				break;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the bitmap together with the "currenttoken" preference, using the "filephoto" method.
	 * On success, the rounded photo is shown and the caches are updated. On failure a toast is
	 * shown, and an error is only logged.
	 */
	private void uploadPersPhoto(final Bitmap newPhoto) {
		UploadPhoto uploadPhoto = new UploadPhoto();
		String token = MyApplication.getPref().getString("currenttoken", "");
		uploadPhoto.setToken(token);
		uploadPhoto.setPhoto(newPhoto);
		RequestResult upPhotoResult = new RequestResult() {

			@Override
			public void onSuccess(Object response) {
				photoImageView.setImageBitmap(ImageTool
						.getRoundedBitmap(newPhoto));
				updatePhotoCache(newPhoto);
				Util.sendToast(PersonalActivity.this,
						getString(R.string.upload_photo_success));
			}

			@Override
			public void onFailure(CharSequence response) {
				Util.sendToast(PersonalActivity.this, response);
			}

			@Override
			public void OnErrorResult(CharSequence response) {
				Util.print(response);
			}

		};

		sendRequest(PrefName.getServerUrl() + "/helper/client/changePhoto",
				uploadPhoto, "filephoto", ProtocolType.BASE, upPhotoResult);

	}

	/**
	 * 保存头像更新到本地和内存
	 */
	protected void updatePhotoCache(Bitmap newPhoto) {
		// Both caches are keyed by server URL plus the stored web photo path, in the same
		// server-plus-path form that initUserInfo loads. That way a later load of this key can
		// find the new bitmap.
		String photoUrl = mSharedPreferences.getString("userphotoweb", "");
		MyApplication.getImgFileCache().saveBitmap(newPhoto,
				PrefName.getServerUrl() + photoUrl);
		MyApplication.getImgMemCache().addBitmapToCache(
				PrefName.getServerUrl() + photoUrl, newPhoto);
	}

	/**
	 * Asks the system crop activity for a 1:1 crop, 300 by 300 pixels, returned inline. The result
	 * arrives in onActivityResult as CUT_PICTURE_REQUEST.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent();
		// 调用系统的裁剪功能
		intent.setAction("com.android.camera.action.CROP");
		// The crop reads from the Uri it is given, so a camera file or a picked gallery file both
		// work the same way from here.
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT_PICTURE_REQUEST);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_photo:
			// The tag is set only when a photo has been shown by initUserInfo or
			// loadPhotoCallBack, so it is null if no photo was ever loaded.
			String imageUrl = (String) v.getTag();
			ContactDetialActivity.showBigPhoto(this, imageUrl);
			break;
		case R.id.personal_photo_action:
			popupNewPhotoWindow();
			break;
		case R.id.security_rl:
			// Security and favourites open their own screens through the base class's
			// JumpToActivity.
			JumpToActivity(ModifyPasswordActivity.class);
			break;
		case R.id.personal_collect_rl:
			JumpToActivity(MessageCollectActivity.class);
			break;
		case R.id.logout_bt:
			dialog();
			break;
		}
	}

	/**
	 * Asks for confirmation before logging out. "Yes" starts LogOff, and only when LogOff reports
	 * it has finished is the dialog dismissed, RESULT_OK set and the screen closed. "No" just
	 * dismisses the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.user_exit));
		builder.setPositiveButton(getString(R.string.user_exit_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						// The dialog stays open until the logoff callback runs, so the screen does
						// not close before logoff has finished.
						LogOff.startLogoff(new LogOff.OnLogoffFinish() {
							@Override
							public void logoffFinish() {
								dialog.dismiss();
								setResult(RESULT_OK);
								finish();
							}
						});
					}
				});

		builder.setNegativeButton(getString(R.string.user_exit_no),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

}
