/*
 * Builds and submits a location-stamped sign record for a task, with text, photos and voice clips.
 * On create it asks LocManage for a position; that callback stores the raw coordinates in
 * mSendSign and converts them, and the converted point then drives the map view and a
 * reverse-geocode whose address goes into mSendSign and sets gotAddress. Photos come from the
 * camera or a picker through one temp file, are resized, and are kept in imageFiles. Voice clips
 * are kept in wavFiles with a parallel voiceViewMakers list for playback. Submitting requires an
 * address and non-blank text, then packs everything into mSendSign and posts it behind a progress
 * dialog.
 */
package com.zallevan.officehelper.activity.sign;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.core.PoiInfo;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.adapter.SignImageAdapter;
import com.zallevan.officehelper.baidumap.CrodinateConvert;
import com.zallevan.officehelper.baidumap.LocManage;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.send.SendSign;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.BigImageFileUtil;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;
import com.zallevan.officehelper.widget.VoiceRecord;
import com.zallevan.officehelper.widget.VoiceViewLocalMaker;
import com.zallevan.officehelper.widget.VoiceViewMaker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignCreateActivity extends BaseActivityWithPattern implements
		View.OnClickListener {
	private static final int SELECT_PICTURE_REQUEST = 0x2;

	private ProgressDialog progress;

	// ///////// baidu map /////////////////////
	private MapManage mMapManage;
	private MapView mapView;
	/**
	 * Receives the reverse-geocoded address: it shows the address, sets the gotAddress flag that
	 * submission checks, and stores the address as the record's description.
	 */
	private MapManage.GetAddressCallback getAddressCallback = new MapManage.GetAddressCallback() {
		@Override
		public void gotPoiInfo(List<PoiInfo> poiInfos) {
		}

		@Override
		public void gotAddress(String address) {
			((TextView) findViewById(R.id.address_tv)).setText(address);
			gotAddress = true;
			mSendSign.setsDes(address);
		}
	};
	private CrodinateConvert.OnConverted onConverted = new CrodinateConvert.OnConverted() {

		@Override
		public void onConverted(double latitude, double longitude,
				String address) {
			initMapView(latitude, longitude);
		}
	};
	/**
	 * Only onGotLoc is used. The coordinates saved to mSendSign are the raw values from LocManage,
	 * while the converted values from CrodinateConvert are used only for the map and address
	 * lookup.
	 */
	private LocManage.GotLocCallBack gotLocCallBack = new LocManage.GotLocCallBack() {
		@Override
		public void onGotLocalAddress(double latitude, double longitude,
				String address) {
		}

		@Override
		public void onGotLoc(double latitude, double longitude) {
			mSendSign.setsLa(latitude);
			mSendSign.setsLo(longitude);
			CrodinateConvert.convert(latitude, longitude, onConverted);
		}
	};

	private LocManage mLocManage;

	/**
	 * Stays false until the address search returns, so submitting before that point only shows a
	 * toast.
	 */
	private boolean gotAddress = false;

	// ///////// baidu map end /////////////////
	
	private static final int NEW_PICTURE_REQUEST = 0x1;

	/**
	 * 320 px thumbnail edge, the same value sent as the preview size "320,320" on submit.
	 */
	private static final int THUMBNAIL_PHOTO_SIZE = 2 * 160;

	/**
	 * Uploaded photos are scaled against a 1136 x 1136 bound by BigImageFileUtil.resizeImageFile.
	 */
	private static final int PHOTO_WIDTH = 568 * 2;
	private static final int PHOTO_HEIGTH = 568 * 2;

	/**
	 * A single shared target for both camera capture and picker copies; it is replaced each time
	 * the photo dialog choice is made.
	 */
	private File tempPhotoFile;

	private GridView imageGridView;

	/**
	 * imageFiles backs the grid adapter and the upload path list. wavFiles and voiceViewMakers are
	 * kept in the same order, one entry per recorded clip.
	 */
	private List<ImageFile> imageFiles = new ArrayList<ImageFile>();
	private List<WavFile> wavFiles = new ArrayList<WavFile>();

	private LinearLayout wavContainer;

	private LinearLayout.LayoutParams wavParams;

	private RelativeLayout voiceLayout;

	private TextView voiceTextView;

	private List<VoiceViewLocalMaker> voiceViewMakers;

	public static final String EXT_TASK_ID = "taskId";

	/**
	 * Request payload filled in stages: location callbacks set coordinates and description, and
	 * atampSubmitSign sets the rest.
	 */
	private SendSign mSendSign;
	private int mTaskId;

	/**
	 * The long-press is consumed (true), so a plain item click does not also fire.
	 */
	private AdapterView.OnItemLongClickListener imageGridLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			removeImage(position);
			return true;
		}
	};
	private SignImageAdapter imageAdapter;

	/**
	 * Returns false, so the view's own long-click handling still runs after the remove dialog
	 * opens.
	 */
	private View.OnLongClickListener voiceViewLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View arg0) {
			removeVoiceView(arg0);
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapManage = MyApplication.getMapManage();
		mLocManage = MyApplication.getLocManage();
		setContentView(R.layout.activity_sign_create);
		// Defaults to 0 when the caller passes no task id.
		mTaskId = getIntent().getIntExtra(EXT_TASK_ID, 0);
		// mSendSign has to exist before getAddress runs, because the location callback writes into
		// it.
		mSendSign = new SendSign();
		initToolBar();
		initViews();
		getAddress();
	}

	private void initViews() {
		findViewById(R.id.address_tv).setOnClickListener(this);

		findViewById(R.id.add_image_iv).setOnClickListener(this);
		findViewById(R.id.add_voice_iv).setOnClickListener(this);

		initWavViews();
		initImageGrid();
	}

	private void initWavViews() {
		wavContainer = (LinearLayout) findViewById(R.id.voice_container);
		wavParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		wavParams.setMargins(10, 10, 10, 10);
		voiceLayout = (RelativeLayout) findViewById(R.id.message_send_input_layout);
		voiceTextView = (TextView) findViewById(R.id.message_send_text_input_edit);
		voiceViewMakers = new ArrayList<VoiceViewLocalMaker>();
	}

	private void initImageGrid() {
		imageGridView = (GridView) findViewById(R.id.image_gv);
		imageAdapter = new SignImageAdapter(this, imageFiles);
		imageGridView.setAdapter(imageAdapter);
		imageGridView.setOnItemLongClickListener(imageGridLongClick);
		// Opens the pager with every photo path and the tapped index. The paths are joined with a
		// leading comma each, and substring(1) drops the first comma before splitting, for example
		// ",a.jpg,b.jpg" becomes {"a.jpg","b.jpg"}.
		AdapterView.OnItemClickListener onImageClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(SignCreateActivity.this,
						ImagePagerActivity.class);
				StringBuffer sb = new StringBuffer();
				for (ImageFile image : imageFiles) {
					sb.append(",").append(image.getFile().getPath());
				}

				intent.putExtra("image_urls", sb
						.substring(1).split(","));
				intent.putExtra("image_index", position);
				startActivity(intent);
			}
		};
		imageGridView.setOnItemClickListener(onImageClick);
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.sign_create_title));
		ToolBar.left_btn.setOnClickListener(this);
		ToolBar.right_text_btn.setVisibility(View.VISIBLE);
		ToolBar.right_text_btn.setText(R.string.sign_submit_caption);
		ToolBar.right_text_btn.setOnClickListener(this);
	}

	private void getAddress() {
		mLocManage.getLocation(gotLocCallBack);
	}

	/**
	 * Runs only from the conversion callback, so mapView stays null until a location arrives, and
	 * the lifecycle forwarding below skips it until then.
	 */
	private void initMapView(double latitude, double longitude) {
		mapView = (MapView) findViewById(R.id.map_mv);
		mMapManage.initMap(this, mapView);
		mMapManage.displayLocOnMap(mapView, latitude, longitude);
		mapView.setVisibility(View.VISIBLE);
		mMapManage.searchAddress(latitude, longitude,
				getAddressCallback);
	}

	/**
	 * Checks run in order: address first, then content. Only when both pass are attachments, the
	 * current time in milliseconds, the preview size and the task id set, and the request sent.
	 */
	protected void atampSubmitSign() {
		if (!gotAddress) {
			Util.sendToast(R.string.send_sign_error_no_address);
			return;
		}
		String content = ((EditText) findViewById(R.id.content_et)).getText()
				.toString();
		if (StringUtil.isBlank(content)) {
			Util.sendToast(R.string.send_sign_error_no_content);
		} else {
			mSendSign.setsCt(content);
			String uploadImageFiles = getImageFiles();
			String uploadWavFiles = getWavFiles();
			String uploadWavDurs = getWavLens();
			mSendSign.setImageUploads(uploadImageFiles);
			mSendSign.setWavUploads(uploadWavFiles);
			mSendSign.setWavDurs(uploadWavDurs);
			mSendSign.setsTm(Calendar.getInstance().getTimeInMillis());
			mSendSign.setPreviewSize("320,320");
			mSendSign.settId(mTaskId);
			SingIn(mSendSign);
		}
	}

	/**
	 * The progress dialog opens before the request and every result callback dismisses it.
	 */
	private void SingIn(SendSign sendSign) {
		showProgress();
		sendRequest(PrefName.getServerUrl() + "/helper/task/taskSign", sendSign,
				"postSign", ProtocolType.AUDITSIGNRESULT, signRequestResult);		
	}

	private RequestResult signRequestResult = new RequestResult() {

		@Override
		public void onSuccess(Object result) {
			Util.sendToast(R.string.send_sign_success);
			setResult(RESULT_OK);
			SignCreateActivity.this.finish();
			dismissProgress();
		}

		@Override
		public void onFailure(CharSequence failure) {
			Util.sendToast(failure);
			dismissProgress();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.sendToast(R.string.send_sign_failed);
			Util.print(error);
			dismissProgress();
		}
	};

	/**
	 * Joins clip durations in list order, for example lengths 3 and 12 give "3,12". With no clips
	 * it returns null rather than an empty string. getImageFiles and getWavFiles build their path
	 * lists the same way.
	 */
	private String getWavLens() {
		String wavLens;
		if (wavFiles.size() == 0) {
			wavLens = null;
		} else {
			StringBuffer sb = new StringBuffer();
			for (WavFile wf : wavFiles) {
				sb.append(",").append(wf.getLength());
			}
			wavLens = sb.substring(1);
		}
		return wavLens;
	}

	private String getImageFiles() {
		String imageFiles;
		if (this.imageFiles.size() == 0) {
			imageFiles = null;
		} else {
			StringBuffer sb = new StringBuffer();
			for (ImageFile image : this.imageFiles) {
				sb.append(",").append(image.getFile().getPath());
			}
			imageFiles = sb.substring(1);
		}
		return imageFiles;
	}

	private String getWavFiles() {
		String wavFiles;
		if (this.wavFiles.size() == 0) {
			wavFiles = null;
		} else {
			StringBuffer sb = new StringBuffer();
			for (WavFile wav : this.wavFiles) {
				sb.append(",").append(wav.getFile().getPath());
			}
			wavFiles = sb.substring(1);
		}
		return wavFiles;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.add_image_iv:
			popupNewPhotoWindow();
			break;
		case R.id.add_voice_iv:
			recordVoice();
			break;
		case R.id.toolbar_right_button:
			atampSubmitSign();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles the recording panel. Opening it prepares the recorder again each time, and tapping
	 * again while it is open only hides the panel.
	 */
	private void recordVoice() {
		if (voiceLayout.getVisibility() != View.VISIBLE) {
			voiceLayout.setVisibility(View.VISIBLE);
			VoiceRecord voiceRecord = VoiceRecord.getInstance(this);
			voiceRecord.prepare(voiceTextView, recordComplate);
		} else {
			voiceLayout.setVisibility(View.GONE);
		}
	}

	private VoiceRecord.RecordComplate recordComplate = new VoiceRecord.RecordComplate() {
		@Override
		public void onFinish(File file, int second) {
			voiceLayout.setVisibility(View.GONE);
			// A null file, as well as onCancel, hides the panel without adding a clip.
			if (file != null) {
				Util.print("record wav file finish: " + file.getPath());
				addNewVoice(file, second);
			}
		}

		@Override
		public void onCancel() {
			voiceLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * The WavFile is stored as the view's tag so removeVoiceView can find the entry that matches a
	 * long-pressed view.
	 */
	protected void addNewVoice(File file, int second) {
		WavFile wavFile = new WavFile();
		wavFile.setFile(file);
		wavFile.setLength(second);

		wavFiles.add(wavFile);
		VoiceViewLocalMaker maker = new VoiceViewLocalMaker(this,
				onPlayStatusChange);
		voiceViewMakers.add(maker);
		View voiceView = maker.createLocal(second, file);
		voiceView.setTag(wavFile);
		wavContainer.addView(voiceView, wavParams);
		maker.setOnLongClickListener(voiceViewLongClick);

		scollToBottom();
	}

	/**
	 * Posted so the scroll runs after the new voice view has been laid out and the content height
	 * includes it.
	 */
	private void scollToBottom() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				((ScrollView) findViewById(R.id.scroll_view))
						.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	private void removeVoiceView(final View v) {
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(
				new String[] { getString(R.string.remove) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							wavContainer.removeView(v);
							// The maker index is looked up in wavFiles before that list changes;
							// the two lists are parallel, so reversing these lines would remove
							// the wrong maker.
							voiceViewMakers.remove(wavFiles.indexOf(v.getTag()));
							wavFiles.remove((WavFile) v.getTag());
							break;
						}
					}
				}).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private VoiceViewMaker.OnPlayStatusChange onPlayStatusChange = new VoiceViewMaker.OnPlayStatusChange() {

		@Override
		public void onPlayError(VoiceViewMaker voiceView) {
		}

		@Override
		public void onPlayComplate(VoiceViewMaker voiceView) {
			playNextVoice(voiceView);
		}

		@Override
		public void onPlayStart(VoiceViewMaker voiceView) {
			stopOtherPlay(voiceView);
		}
	};

	/**
	 * Chains playback: when one clip ends, the next clip in list order starts, and the last clip
	 * stops the chain.
	 */
	private void playNextVoice(VoiceViewMaker voiceMaker) {
		int index = voiceViewMakers.indexOf(voiceMaker);
		if (index < (voiceViewMakers.size() - 1)) {
			voiceViewMakers.get(index + 1).playVoice();
		}
	}

	/**
	 * Stops every other maker whenever one starts, so at most one clip plays at a time.
	 */
	protected void stopOtherPlay(VoiceViewMaker playingMaker) {
		for (VoiceViewMaker maker : voiceViewMakers) {
			if (!maker.equals(playingMaker)) {
				maker.stopVoice();
			}
		}
	}

	private void popupNewPhotoWindow() {
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(
				new String[] { getString(R.string.popup_new_button_caption),
						getString(R.string.popup_select_button_caption) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						// The temp file is taken for both choices. The camera writes straight into
						// it through EXTRA_OUTPUT, and a picked image is copied into it in
						// onActivityResult.
						tempPhotoFile = FileUtil.getTempPhotoFile();
						switch (which) {
						case 0:
							intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(tempPhotoFile));
							startActivityForResult(intent,
									NEW_PICTURE_REQUEST);
							break;
						case 1:
							intent.setAction(Intent.ACTION_GET_CONTENT);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							intent.putExtra("return-data", false);
							startActivityForResult(intent,
									SELECT_PICTURE_REQUEST);
							break;
						}
					}
				}).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case NEW_PICTURE_REQUEST:
				addImageFile(tempPhotoFile);
				break;
			case SELECT_PICTURE_REQUEST:
				// The picked content URI is resolved to a file and copied into tempPhotoFile. If
				// the copy throws, the case ends and no image is added.
				Uri uri = data.getData();
				File selectFile = FileUtil.getFile(this, uri);
				try {
					FileUtil.copyFile(selectFile, tempPhotoFile);
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				addImageFile(tempPhotoFile);
				break;
			}
		}
	}

	/**
	 * The thumbnail is decoded from the source file, while the stored file is the resized copy
	 * returned by resizeImageFile.
	 */
	private void addImageFile(File file) {
		File targetFile = BigImageFileUtil.resizeImageFile(file, PHOTO_WIDTH,
				PHOTO_HEIGTH);
		Bitmap bitmap = BigImageFileUtil.getResizeRotatedBitmap(file,
				THUMBNAIL_PHOTO_SIZE, THUMBNAIL_PHOTO_SIZE);
		ImageFile imageFile = new ImageFile();
		imageFile.setFile(targetFile);
		imageFile.setThumbBitmap(bitmap);
		imageFiles.add(imageFile);
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * The position is captured at long-press time and used when the user confirms removal.
	 */
	protected void removeImage(final int position) {
		AlertDialog dialog = new AlertDialog.Builder(this).setItems(
				new String[] { getString(R.string.remove) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							imageFiles.remove(position);
							imageAdapter.notifyDataSetChanged();
							break;
						}
					}
				}).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onDestroy() {
		if (mapView != null) {
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Forwards pause and resume to the MapView only after initMapView has created it.
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		super.onResume();
	}

	private void showProgress() {
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.send_message_progress));
		progress.show();
	}

	private void dismissProgress() {
		progress.dismiss();
	}

	/**
	 * Holds one attached photo: the resized file used for upload and its thumbnail bitmap used by
	 * the grid adapter.
	 */
	public static class ImageFile {
		private File file;
		private Bitmap thumbBitmap;

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public Bitmap getThumbBitmap() {
			return thumbBitmap;
		}

		public void setThumbBitmap(Bitmap thumbBitmap) {
			this.thumbBitmap = thumbBitmap;
		}
	}

	/**
	 * Holds one recorded clip: its file and its length in the seconds reported by the recorder.
	 */
	public static class WavFile {
		private File file;
		private int length;

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}
	}
}
