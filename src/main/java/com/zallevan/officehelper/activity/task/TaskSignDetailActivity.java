/*
 * Shows one attendance sign-in record and lets a permitted user audit it. onCreate fills the page
 * at once when a record arrives in the intent, or keeps only its id, and in both cases fetches the
 * record again. initValue then repaints the text fields, the audit button, the map, the image grid
 * and the voice bars. The map appears only after an asynchronous coordinate conversion calls back.
 * A successful audit triggers another fetch, so mSignId must hold the record id before any request
 * is sent.
 */
package com.zallevan.officehelper.activity.task;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.adapter.TaskSignImageAdapter;
import com.zallevan.officehelper.baidumap.CrodinateConvert;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.TaskSignInfo;
import com.zallevan.officehelper.protocol.result.GetSignInfoResult;
import com.zallevan.officehelper.protocol.send.AuditSign;
import com.zallevan.officehelper.protocol.send.GetTaskSignInfo;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;
import com.zallevan.officehelper.widget.VoiceViewMaker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 考勤详细页面
 */
public class TaskSignDetailActivity extends BaseActivityWithPattern {

	/**
	 * Intent keys: a serializable record, a flag saying the caller allows auditing, and an id used
	 * when no record is passed.
	 */
	public static final String EXT_SIGN_REC_INFO = "signRecord";
	public static final String EXT_BOOL_SHOW_AUDIT = "needShowAudit";
	public static final String EXT_SIGN_INFO_ID = "signInfoId";
	/**
	 * Replaced on every showProgress call, so dismissProgress only closes the most recent dialog.
	 */
	private ProgressDialog progress;
	/**
	 * Shared by the fetch and audit requests; it is 0 when the intent carries neither a record nor
	 * an id.
	 */
	private int mSignId;
	private MapView mapView;
	private MapManage mMapManage;
	
	/**
	 * 地址转换完成的回调
	 */
	private CrodinateConvert.OnConverted onConverted = new CrodinateConvert.OnConverted() {
		@Override
		public void onConverted(double lat, double lng, String latlng) {
			// Runs once per conversion, and each initValue starts a conversion, so the map is
			// looked up, initialised and pointed at the new position on every repaint.
			mapView = (MapView) findViewById(R.id.map_mv);
			mMapManage.initMap(TaskSignDetailActivity.this, mapView);
			mMapManage.displayLocOnMap(mapView, lat, lng);
			mapView.setVisibility(View.VISIBLE);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapManage = new MapManage(getApplicationContext());
		setContentView(R.layout.activity_task_sign_detail);

		// Null when the caller passes only EXT_SIGN_INFO_ID.
		TaskSignInfo info = (TaskSignInfo) getIntent().getSerializableExtra(
				EXT_SIGN_REC_INFO);
		// Runs before initValue so the ToolBar exists before initAuditButton changes its right
		// button.
		initToolBar(info);
		if (info != null) {
			initValue(info);
			mSignId = info.getsId();
		} else {
			mSignId = getIntent().getIntExtra(EXT_SIGN_INFO_ID, 0);
		}
		// Fetches even when a record was passed in, so the page is refreshed from the server.
		getDetailData(mSignId);
	}

	/**
	 * 初始化标题栏
	 */
	private void initToolBar(TaskSignInfo info) {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.task_sign_info_title));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// With a null record this hides the audit button until fetched data arrives.
		initAuditButton(info);
	}

	/**
	 * 用户审核按钮点击事件，弹出审核对话框
	 */
	protected void popupAuditDialog() {
		// Both buttons send the same typed remark; only the accept or refuse status differs, and
		// an empty field is sent as an empty string.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.personal_cfw_dailog, null);
		dialog.setView(layout);
		final EditText editText = (EditText) layout
				.findViewById(R.id.cfw_number);
		editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		editText.setHint(R.string.audit_sign_hint);

		dialog.setPositiveButton(R.string.audit_sign_accepte,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						auditSign(true, editText.getText().toString());
					}
				});

		dialog.setNegativeButton(R.string.audit_sign_refuse,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						auditSign(false, editText.getText().toString());
					}
				});
		dialog.show();
	}

	/**
	 * 提交审核结果到服务器
	 * 
	 * @param result
	 * @param des
	 */
	protected void auditSign(boolean result, String des) {
		AuditSign auditSign = new AuditSign();
		auditSign.setAudRem(des);
		// Accept maps to AUD_STATUS_PASS and refuse to AUD_STATUS_REFUSE.
		auditSign.setAudStat(result ? TaskSignInfo.AUD_STATUS_PASS : TaskSignInfo.AUD_STATUS_REFUSE);
		// The audit time is the device clock in milliseconds.
		auditSign.setAudTm(Calendar.getInstance().getTimeInMillis());
		auditSign.setsId(mSignId);

		RequestResult auditResult = new RequestResult() {
			public void onSuccess(Object o) {
				// Once the server records the decision, the fetched status is no longer
				// AUD_STATUS_NULL, so initAuditButton hides the button.
				getDetailData(mSignId);
			}

			public void onFailure(CharSequence failure) {
				Util.sendToast(failure);
			}

			public void OnErrorResult(CharSequence error) {
				Util.sendToast(R.string.audit_failed);
				Util.print(error);
			}
		};
		sendRequest(PrefName.getServerUrl() + "/helper/task/auditSignRecord",
				auditSign, "GET", ProtocolType.AUDITSIGNRESULT, auditResult);
	}

	/**
	 * 从服务器获取考勤详细信息
	 */
	private void getDetailData(int id) {
		// All three callbacks below dismiss this dialog, whether the request succeeds, fails or
		// errors.
		showProgress();
		RequestResult signInfoResult = new RequestResult() {
			public void onSuccess(Object o) {
				GetSignInfoResult result = (GetSignInfoResult) o;
				TaskSignInfo info = result.getData().getResObj();
				// Repaints every field, including the audit button, map, images and voices.
				initValue(info);
				dismissProgress();
			}

			public void onFailure(CharSequence failure) {
				Util.sendToast(failure);
				dismissProgress();
			}

			public void OnErrorResult(CharSequence error) {
				Util.print(error);
				Util.sendToast(R.string.get_task_checkin_info_error);
				dismissProgress();
			}
		};
		GetTaskSignInfo signInfo = new GetTaskSignInfo();
		signInfo.setsId(id);
		sendRequest(PrefName.getServerUrl() + "/helper/task/getSignRecord",
				signInfo, "POST", ProtocolType.GETSIGNINFO, signInfoResult);
	}

	/**
	 * 用获取到的考勤记录初始化页面内容
	 * 
	 * @param info
	 */
	private void initValue(TaskSignInfo info) {
		// 签到内容
		((TextView) findViewById(R.id.content_value_tv)).setText(info.getsCt());
		// 审核结果
		String[] auditStatus = getResources().getStringArray(
				R.array.task_sign_audit_status);
		((TextView) findViewById(R.id.audit_value_tv)).setText(auditStatus[info
				.getAudStat() + 1]);

		// 初始化审核按钮
		initAuditButton(info);

		// 签到人
		((TextView) findViewById(R.id.receiver_value_tv))
				.setText(ContactDataUpdate.getInstance().getNameById(
						info.getsUser()));
		// 签到时间
		((TextView) findViewById(R.id.date_value_tv)).setText(TimeUtil
				.getDateWeekTime(info.getsTm()));
		// 地址名称
		initAddress(info);
		// 签到时附带的图片
		initImages(info.getsImgs());
		// 签到时的语音留言
		initVoices(info.getsVois());
	}

	/**
	 * 如果上一个页面有传进来，并该条签到的审核结果未审核，显示审核按钮
	 * 
	 * @param info
	 */
	private void initAuditButton(TaskSignInfo info) {
		// The caller's permission is read from the intent on every call, not stored.
		boolean needShowAuditBt = getIntent().getBooleanExtra(
				EXT_BOOL_SHOW_AUDIT, false);
		// The button shows only when the caller allows auditing, the record is known and it has
		// not been audited yet.
		if (needShowAuditBt && info != null
				&& info.getAudStat() == TaskSignInfo.AUD_STATUS_NULL) {
			ToolBar.right_text_btn.setVisibility(View.VISIBLE);
			ToolBar.right_text_btn.setText(R.string.checkin_audit);
			ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupAuditDialog();
				}
			});
		} else {
			ToolBar.hideRightTextButton();
		}
	}

	/**
	 * 初始化地址信息，地址名称直接填，经纬度信息加入回调，异步更新到布局中
	 * 
	 * @param info
	 */
	private void initAddress(TaskSignInfo info) {
		((TextView) findViewById(R.id.address_tv)).setText(info.getsDes());
		// The callback fires later, so the map stays hidden until the converted position is ready.
		CrodinateConvert
				.convert(info.getsLa(), info.getsLo(), onConverted);
	}

	/**
	 * 签到时语音留言的监听
	 */
	private VoiceViewMaker.OnPlayStatusChange onPlayStatusChange = new VoiceViewMaker.OnPlayStatusChange() {
		@Override
		public void onPlayStart(VoiceViewMaker voiceView) {
			// Starting one voice stops every other, so only one plays at a time.
			stopOtherPlay(voiceView);
		}
		
		@Override
		public void onPlayError(VoiceViewMaker voiceView) {
		
		}
		
		@Override
		public void onPlayComplate(VoiceViewMaker voiceView) {
			// Finishing one voice starts the next in list order, giving continuous playback.
			playNextVoice(voiceView);			
		}
	};

	/**
	 * Null until initVoices gets a non-null list; its order matches the voice list, which
	 * playNextVoice relies on.
	 */
	private List<VoiceViewMaker> voiceViewMakers;

	/**
	 * 初始化语音条
	 */
	private void initVoices(List<TaskSignInfo.Voice> getsVois) {
		// A null list leaves any existing voice bars as they are.
		if (getsVois != null) {
			LinearLayout voiceContainer = (LinearLayout) findViewById(R.id.voice_container);
			// Walks backwards so removing a child does not shift children not yet visited; only
			// views tagged with a VoiceViewMaker are stopped and removed.
			for (int i = voiceContainer.getChildCount() - 1; i >= 0; i--) {
				Object tag = voiceContainer.getChildAt(i).getTag();
				if (tag instanceof VoiceViewMaker) {
					((VoiceViewMaker) tag).stopVoice();
					voiceContainer.removeViewAt(i);
				}
			}
			// A new list drops the old makers, which were already stopped above.
			voiceViewMakers = new ArrayList<VoiceViewMaker>();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Ten pixels of margin on every side of each voice bar.
			params.setMargins(10, 10, 10, 10);
			for (int i = 0; i < getsVois.size(); i++) {
				TaskSignInfo.Voice voice = getsVois.get(i);
				VoiceViewMaker maker = new VoiceViewMaker(this,
						onPlayStatusChange);
				voiceViewMakers.add(maker);
				// Voice URLs are relative and are prefixed with the server URL.
				View voiceView = maker.create(voice.getVoiLen(),
						PrefName.getServerUrl() + voice.getVoiUrl());
				// The tag lets the next rebuild find this maker and stop it.
				voiceView.setTag(maker);
				voiceContainer.addView(voiceView, params);
			}
		}
	}

	/**
	 * 连续播放语音
	 * 
	 * @param voiceView
	 */
	private void playNextVoice(VoiceViewMaker voiceView) {
		// With three voices, finishing index 1 plays index 2, while finishing index 2 fails the
		// check and playback stops.
		int index = voiceViewMakers.indexOf(voiceView);
		if (index < voiceViewMakers.size()-1) {
			voiceViewMakers.get(index+1).playVoice();
		}
	}

	/**
	 * 播放时，暂停其他VOICE
	 */
	private void stopOtherPlay(VoiceViewMaker playingMaker) {
		for (VoiceViewMaker maker : voiceViewMakers) {
			if (!maker.equals(playingMaker)) {
				maker.stopVoice();
			}
		}
	}

	/**
	 * 初始化签到图片
	 * 
	 * @param getsImags
	 */
	private void initImages(final List<TaskSignInfo.Image> getsImags) {
		// A null list leaves the grid unchanged.
		if (getsImags != null) {
			GridView gridView = (GridView) findViewById(R.id.image_gv);
			TaskSignImageAdapter adapter = new TaskSignImageAdapter(this,
					getsImags);
			gridView.setAdapter(adapter);
			AdapterView.OnItemClickListener onImageClick = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					Intent intent = new Intent(TaskSignDetailActivity.this,
							ImagePagerActivity.class);
					// Joins full URLs with a leading comma that substring(1) strips: two images
					// give ",U1,U2", then "U1,U2", then the array [U1, U2].
					StringBuffer sb = new StringBuffer();
					for (TaskSignInfo.Image image : getsImags) {
						sb.append(",").append(
								PrefName.getServerUrl()+image.getPicUrl());
					}
					intent.putExtra("image_urls", sb.substring(1).split(","));
					// The grid position is also the index into the URL array, since both follow
					// the same list.
					intent.putExtra("image_index", position);
					startActivity(intent);
				}

			};
			gridView.setOnItemClickListener(onImageClick);
		}
	}

	/**
	 * A fresh dialog is created on every fetch.
	 */
	private void showProgress() {
		progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.load_sign_info_progress));
		progress.show();
	}

	private void dismissProgress() {
		progress.dismiss();
	}

	@Override
	public void onDestroy() {
		// mapView stays null until the first conversion callback, so every lifecycle method checks
		// it first.
		if (mapView != null) {
			mapView.onDestroy();
		}
		
		if (mMapManage != null) {
			mMapManage.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		
		// On pause both the map and the map manager are stopped; onResume restarts them.
		if (mMapManage != null) {
			mMapManage.stop();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
		
		if (mMapManage != null) {
			mMapManage.start();
		}
		super.onResume();
	}

}
