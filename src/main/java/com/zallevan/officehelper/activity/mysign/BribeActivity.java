/*
 * Form page for submitting an attendance point, sign-in or sign-out, optionally with photos and
 * copy-to contacts. Intent extras set the type, coordinates, address and remark. Photos live in
 * the static BimpTools.drr list, which this page shares with the grid adapter and which
 * clearAllPath resets on every exit path. Taking or picking photos and choosing contacts happen in
 * other activities, whose results arrive in onActivityResult under request codes 1, 20 and 222.
 * Submitting builds a DoPoint, posts it through HttpProtocolService and handles the reply in the
 * result callback. That callback also informs AutoSignManager after a successful sign-in or
 * sign-out.
 */
package com.zallevan.officehelper.activity.mysign;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.activity.mysign.adapter.PicGridViewAdapter;
import com.zallevan.officehelper.activity.mysign.mode.ChaoSongViewGroup;
import com.zallevan.officehelper.activity.mysign.mode.DoPoint;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.BaseResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.BigImageFileUtil;
import com.zallevan.officehelper.util.BimpTools;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.MyGridView;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 签入页面
 */
public class BribeActivity extends BaseActivityWithPattern implements View.OnClickListener {

    /** Action：无地点需要拍照签到 */
    public static final String ACTION_SIGN_IN_BY_IMAGE = "action.sign.in.by.image";
    
	protected boolean isRemoved = false;
	private ProgressDialog progressDialog;
	/**
	 * Attendance type: 0 is a point check, 1 is sign-in, 2 is sign-out and 3 is a get-ready check.
	 * It drives the toolbar title, the success toast and the AutoSignManager update.
	 */
	private int type;
	/**
	 * Coordinates are held as the string form of the double extras, because DoPoint takes them
	 * that way.
	 */
	private String lat;
	private String lng;
	private String address;
	private String des;
	@SuppressWarnings("deprecation")
	private MyGridView pic_gridview;
	private PicGridViewAdapter adapter;
	private TextView user_sign_in_value_tv, user_sign_in_location_value_tv;
	private EditText user_sign_in_message_et;
	/**
	 * Replaced in initParm by BimpTools.drr itself, so additions here, in the adapter or in drr
	 * are all the same list.
	 */
	private List<String> imagePaths = new ArrayList<String>();
	private ImageView add_chao_iv;
	/**
	 * Selected copy-to contacts. The chips built in addContactToGroup remove their own entry when
	 * tapped, so this list stays in step with what is shown.
	 */
	private List<Contacts> addContactData = new ArrayList<Contacts>();
	private LinearLayout chao_user_name;
	private ChaoSongViewGroup attendViewGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		// initParm must run first: the toolbar title needs type, and initViews needs address, des
		// and the shared image list.
		initParm();
		initToolBar();
		initViews();
	}
	
    /**
     * 是否无需地址签到
     * 
     * @return
     */
    private boolean isNoLocationMode() {
        return ACTION_SIGN_IN_BY_IMAGE.equals(getIntent().getAction());
    }

	private void initParm() {
		// The list is shared rather than copied, so photos left in drr from an earlier screen
		// appear here until clearAllPath runs.
		imagePaths = BimpTools.drr;
		type = getIntent().getIntExtra("type", 0);
		// Example: an extra of 31.23 becomes "31.23". A missing extra gives "0.0", and a missing
		// type gives 0.
		lat = getIntent().getDoubleExtra("lat", 0) + "";
		lng = getIntent().getDoubleExtra("lng", 0) + "";
		address = getIntent().getStringExtra("address");
		des = getIntent().getStringExtra("des");
	}

	@SuppressWarnings("deprecation")
	private void initViews() {
		add_chao_iv = (ImageView) findViewById(R.id.add_chao_iv);
		add_chao_iv.setOnClickListener(this);
		chao_user_name = (LinearLayout) findViewById(R.id.chao_user_name);
		attendViewGroup = new ChaoSongViewGroup(this);
		chao_user_name.addView(attendViewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		user_sign_in_value_tv = (TextView) findViewById(R.id.user_sign_in_value_tv);
		user_sign_in_value_tv.setText(ContactsCache.getInstance().getNameById(PrefName.getCurrUserId()));
		user_sign_in_location_value_tv = (TextView) findViewById(R.id.user_sign_in_location_value_tv);
		user_sign_in_location_value_tv.setText(address);
		user_sign_in_message_et = (EditText) findViewById(R.id.user_sign_in_message_et);
		user_sign_in_message_et.setText(des);

		pic_gridview = (MyGridView) findViewById(R.id.pic_gridview);
		pic_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PicGridViewAdapter(BribeActivity.this, imagePaths, pic_gridview);
		adapter.updateImages();
		pic_gridview.setAdapter(adapter);

		pic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position,
		            long id) {
		        // 点击图片查看大图
		        if (adapter.isImagePostion(position)) {
                    if (adapter.isRemoveStatus()) {
                        adapter.remove(position);
                    } else {
                        showBigImage(position, imagePaths);
                    }
		        } else if (adapter.isRemoveStatus()) {
		            adapter.stopRemoveMode();
		        } else if (adapter.isAddPostion(position)) {
		            // No-location mode allows only a fresh camera capture. Otherwise the photo
		            // window is opened with the current count, so further picks can respect the
		            // limit.
		            if (isNoLocationMode()) {
		                PhotoView.startCapturePhoto(BribeActivity.this);
		            } else {
		                PhotoView.momentPhotoWindow(BribeActivity.this, imagePaths.size());
		            }
		        } else if (adapter.isRemovePostion(position)) {
		            adapter.startRemoveMode();
		        }
		    }
		});
		
		this.findViewById(R.id.submit_bt).setOnClickListener(this);
		
		// Overrides the address text set above, since this mode has no location.
		if (isNoLocationMode()) {
		    user_sign_in_location_value_tv.setText(R.string.no_location_sign_des);
		}
	}
	
    protected void showBigImage(int position, List<String> imagePaths) {
        if (null != imagePaths) {
            Intent intent = new Intent(this, ImagePagerActivity.class);
            // The paths are joined and then split again. Example: ["/a.jpg","/b.jpg"] becomes
            // ",/a.jpg,/b.jpg"; dropping the leading comma gives "/a.jpg,/b.jpg", which splits
            // back into two URLs.
            StringBuffer sb = new StringBuffer();
            for (String str : imagePaths) {
                sb.append(",").append(str);
            }
            intent.putExtra("image_urls", sb.substring(1).split(","));
            intent.putExtra("image_index", position);
            startActivity(intent);
        }
    }

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(BribeActivity.this);

		// Type 3 matches no branch, so the toolbar keeps its default title.
		if (this.type == 0){
			toolBar.setToolbarCentreText(getString(R.string.attendance_button_point));
		} else if (this.type == 1){
			toolBar.setToolbarCentreText(getString(R.string.attendance_button_on));
		} else if (this.type == 2){
			toolBar.setToolbarCentreText(getString(R.string.attendance_button_off));
		} 

		toolBar.left_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishActivity();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finishActivity();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishActivity() {
		clearAllPath();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			clearAllPath();
			finish();
			break;
		case R.id.add_chao_iv:
			// Sends the current selection so the picker can preselect it. The reply comes back
			// under request 222.
			Intent intent = new Intent();
			intent.setClass(BribeActivity.this, ContactSelectTabActivity.class);
			intent.putExtra("selectContactsList", (Serializable)addContactData);
			intent.setAction("action.from.mysign");
			startActivityForResult(intent,222);
			break;
		case R.id.submit_bt:
            // In no-location mode the photo is the only proof, so submitting without one is
            // refused.
            if (isNoLocationMode() && !hadSelectImage()) {
                Util.sendToast(R.string.no_location_no_photo_error);
                return;
            }
            StringBuffer sb = new StringBuffer();
            // Each selected path maps to a formatted copy in the cache. Example:
            // "/sdcard/DCIM/IMG_1.jpg" gives the name "IMG_1", so "<cacheDir>/formats/IMG_1.JPEG"
            // is sent. The entries are comma-joined with the leading comma cut, and with no images
            // fileUpload is null.
            if (BimpTools.drr.size() > 0) {
                for (int i = 0; i < BimpTools.drr.size(); i++) {
                    String name = BimpTools.drr.get(i).substring(
                            BimpTools.drr.get(i).lastIndexOf("/") + 1, BimpTools.drr.get(i).lastIndexOf("."));
                    sb.append(",").append(getCacheDir().getPath() + "/formats/" + name + ".JPEG");
                }
                sendDoPointMessage(sb.toString().substring(1));
            } else {
                sendDoPointMessage(null);
            }
            break;
		default:
			break;
		}
	}

    private boolean hadSelectImage() {
        return BimpTools.drr.size() > 0;
    }
	
	private void showDialog() {
		// Created here, just before the request is sent, so the result callbacks always have a
		// dialog to dismiss.
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("发送中...");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Joins contact IDs with semicolons. Example: IDs a, b and c give "a;b;c", one ID gives just
	 * that ID, and an empty list gives "".
	 */
	private String getDoPointData() {
		String people = "";
		if (addContactData == null || addContactData.size() == 0) {
			people = "";
		} else if (addContactData.size() == 1) {
			people = addContactData.get(0).getId();
		} else if (addContactData.size() > 1) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < addContactData.size(); i++) {
				String userId = addContactData.get(i).getId();
				if (i + 1 < addContactData.size()) {
					sb.append(userId + ";");
				} else if (i + 1 == addContactData.size()) {
					sb.append(userId);
				}
			}
			people = sb.toString();
		}
		System.out.println("遍历的抄送人======" + people);
		return people;

	}

	/**
	 * copy file
	 * 
	 * @param fileName
	 * @param file
	 */
	protected void savePic(String fileName, File file) {
		// When no save directory is available, nothing is copied. The copy is also passed to
		// refreshImageFile.
		File dir = FileUtil.getPicSaveDir();
		if (dir != null) {
			File targetFile = new File(dir, fileName);
			try {
				FileUtil.copyFile(file, targetFile);
				FileUtil.refreshImageFile(this, targetFile);
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Server reply handler for the doPoint post. Each of its three outcomes dismisses the progress
	 * dialog opened by sendDoPointMessage.
	 */
	RequestResult result = new RequestResult() {
		public ProtocolType getType() {
			return ProtocolType.BASE;
		};

		public void onSuccess(Object result) {
			super.onSuccess(result);
			progressDialog.dismiss();
			BaseResult res = (BaseResult) result;
			String toastStr = null;
			switch (type) {
			case 0:
				toastStr = getString(R.string.check_point_successful_toast);
				break;
			case 1:
				// Recording the sign stops AutoSignManager from prompting for sign-in again later
				// that day.
				AutoSignManager.onManualSignIn();
				toastStr = getString(R.string.sign_in_successful_toast);
				break;
			case 2:
				AutoSignManager.onManualSignOut();
				toastStr = getString(R.string.sign_out_successful_toast);
				break;
			case 3:
				toastStr = getString(R.string.get_ready_successful_toast);
				break;
			default:
				break;
			}
			Util.sendToast(toastStr);
			// The page closes with RESULT_OK only when a result object came back. Otherwise only
			// the toast is shown, and the form stays open.
			if (res != null) {
				clearAllPath();
				setResult(RESULT_OK);
				finish();
			}

		}

		// On failure or error the page stays open, with the images and contacts kept, so the user
		// can resubmit.
		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			progressDialog.dismiss();
			Util.sendToast(failure);
		};

		@Override
		public void OnErrorResult(CharSequence string) {
			super.OnErrorResult(string);
			progressDialog.dismiss();
			Util.sendToast(R.string.sign_in_failed);
		};
	};

	/**
	 * Resets the static photo state shared with other screens. Because imagePaths is drr, the
	 * grid's list is emptied as well.
	 */
	private void clearAllPath() {
		BimpTools.drr.clear();
		BimpTools.bmp.clear();
		BimpTools.max = 0;
		BimpTools.act_bool = true;

	}

	private void sendDoPointMessage(String fileUpload) {
		String CCTo = getDoPointData();
		// The remark comes from the edit text, so user changes to the prefilled des are what get
		// sent.
		String reasonData = user_sign_in_message_et.getText().toString();
		showDialog();
		DoPoint point = new DoPoint();
		point.setAddress(address);
		point.setRemark(reasonData);
		point.setLat(lat);
		point.setLng(lng);
		point.setType(type);
		point.setCCTo(CCTo);
		point.setFileUpload(fileUpload);
		
		// The endpoint is built from the configured sign server URL, and the reply is delivered to
		// result.
		HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl() 
				+ "/saa/smart/attendance/doPoint",point, "postSignBride",ProtocolType.BASE, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Camera capture. The original is first copied to the picture directory, then a
			// resized file is made, and only the resized path goes into the image list.
			case 1:

				File temp = PhotoView.getFilePath();

				if (temp != null) {
					String filePath = temp.getPath();
					
					String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
					savePic(fileName, temp);
					File f = BigImageFileUtil.resizeImageFile(temp, 800, 900);
					// The list is capped at 9. Example: with 9 images already present, the new
					// photo is not added and a toast is shown instead.
					if (BimpTools.drr.size() < 9 && resultCode == RESULT_OK) {
						BimpTools.drr.add(f.getAbsolutePath());
						adapter.updateImages();
					} else {

						Toast.makeText(BribeActivity.this, "最多选择9张图片", Toast.LENGTH_SHORT).show();

					}
				}

				break;
			case 20:
				// Album picks are appended as given, and an empty or missing selection changes
				// nothing.
				List<String> list = (ArrayList<String>) data.getSerializableExtra("select");
				if (null == list || list.size() == 0) {
					return;
				}
				imagePaths.addAll(list);
				adapter.updateImages();
				break;
			case 222:
				// A non-empty selection replaces the whole contact list, after which the chips are
				// rebuilt.
				List<Contacts> lst = (List<Contacts>) data.getSerializableExtra("selectContactsList");
				if (null == lst || lst.size() == 0) {
					return;
				}
				addContactData.clear();
				addContactData.addAll(lst);
				updateAddUser();
				break;
			}
		}
	}

	/**
	 * Rebuilds every chip from addContactData, skipping the current user, who is not shown as a
	 * chip and is then dropped from the list so the user never copies themselves.
	 */
	private void updateAddUser() {
		attendViewGroup.removeAllViews();
		if (addContactData == null || addContactData.size() == 0) {
			return;
		}
		Contacts host = new Contacts();
		for (Contacts contacts : addContactData) {
			if (PrefName.getCurrUserId().equals(contacts.getId())) {
				host = contacts;
			} else {
				addContactToGroup(contacts);
			}
		}
		addContactData.remove(host);
	}

	private void addContactToGroup(final Contacts contacts) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final TextView nameView = (TextView) inflater.inflate(R.layout.task_name_view, null);
		nameView.setText(contacts.getName());
		// Contacts that are not of the ad type get a distinct text color.
		if (!contacts.isAdType()) {
			nameView.setTextColor(getResources().getColor(R.color.meeting_detail_fcuser));
		}
		nameView.setTag(contacts);
		nameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Contacts contact = (Contacts) v.getTag();
				// Removes the contact from both the data list and the view, so getDoPointData no
				// longer includes it.
				addContactData.remove(contact);
				attendViewGroup.removeView(nameView);
			}
		});

		attendViewGroup.addView(nameView);
	}

}
