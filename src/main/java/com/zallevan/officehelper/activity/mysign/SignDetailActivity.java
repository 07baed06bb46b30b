/*
 * Shows one user's attendance records for a single day. The day comes from the serialized
 * ByUserAppKao passed in the intent. onCreate turns its date into start and end times, builds the
 * toolbar title, and posts a detail request for the current user while a non-cancelable progress
 * dialog blocks the screen. The shared requestResult callback dismisses the dialog on every
 * outcome. On success it stores the returned records and inflates one row per record into a
 * vertical container, or shows a no-data view when there are none.
 */
package com.zallevan.officehelper.activity.mysign;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.activity.mysign.adapter.AdapterImageGridView;
import com.zallevan.officehelper.activity.mysign.mode.ByUserAppKao;
import com.zallevan.officehelper.activity.mysign.mode.DetailResult;
import com.zallevan.officehelper.activity.mysign.mode.SignDetailRequest;
import com.zallevan.officehelper.activity.mysign.mode.SignDetailResult;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoScrollGridView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignDetailActivity extends BaseActivityWithPattern {
	/**
	 * These view fields are reassigned for every row in initViews, so setStatus always writes into
	 * the row currently being built.
	 */
	private TextView sign_moment_name, user_moment_duty, location_tv,
			detail_status_tv, user_detail_content;
	RelativeLayout convertView;
	private NoScrollGridView user_photo_gridview;
	/**
	 * Starts empty and is replaced by the server's records on success.
	 */
	private List<SignDetailResult> list = new ArrayList<SignDetailResult>();
	private LinearLayout sing_layout, user_content_layout, sing_home_layout;
	ByUserAppKao msg;
	private ProgressDialog progressDialog;
	/**
	 * Bounds in milliseconds of the requested day, set by initDate.
	 */
	private Long startTime, endTime;
	private ImageView imageSign;
	private RelativeLayout location;
	private TextView noData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_detail_home);
		msg = (ByUserAppKao) getIntent().getSerializableExtra("msg");
		// initDate must run before initData, because the request reads startTime and endTime; a
		// missing msg extra makes both calls throw.
		initDate();
		initToolBar();
		initData();
	}

	private void initDate() {
		// The start comes from the raw timestamp and the end from a Calendar set to the same
		// instant, so both bounds belong to the day that contains msg's date.
		startTime = TimeUtil.getDayStart(msg.getDate());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(msg.getDate());
		endTime = TimeUtil.getDayEnd(cal);
	}

	private void initData() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.attendance_is_loding_detial_data));
		// It cannot be cancelled, so the screen stays blocked until one of the callbacks dismisses
		// it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		SignDetailRequest request = new SignDetailRequest();
		request.setStarttime(startTime);
		request.setEndtime(endTime);
		// The account is the logged-in user's id, the same id whose name appears in the toolbar
		// title.
		request.setAccount(PrefName.getCurrUserId());
		HttpProtocolService.sendProtocol(
				ServerConfigCache.getSignServerUrl()
						+ "/saa/smart/attendance/getDetailAttendanceForUserByApp", request,
				"POST", ProtocolType.DETAILRESULT, requestResult);
	}

	/**
	 * Handles ProtocolType.DETAILRESULT responses; every branch first calls the superclass and
	 * then dismisses the dialog.
	 */
	RequestResult requestResult = new RequestResult() {
		public ProtocolType getType() {
			return ProtocolType.DETAILRESULT;
		};

		public void onSuccess(Object response) {
			super.onSuccess(response);
			DetailResult result = (DetailResult) response;
			list = result.getData();
			// Rows are built before the dialog is dismissed, so the spinner stays up until the
			// list is drawn.
			initViews();
			progressDialog.dismiss();
		};

		public void onFailure(CharSequence failure) {
			super.onFailure(failure);
			progressDialog.dismiss();
			Util.sendToast(getString(R.string.attendance_loding__data_failed));
		};

		public void OnErrorResult(CharSequence error) {
			super.OnErrorResult(error);
			progressDialog.dismiss();
			Util.sendToast(getString(R.string.attendance_loding__data_error));
		};
	};

	private void initViews() {
		sing_layout = (LinearLayout) findViewById(R.id.sing_layout);
		noData = (TextView) findViewById(R.id.no_data);
		// An empty record list shows the no-data text instead of rows.
		if(list.size()!=0){
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < list.size(); i++) {
			convertView = (RelativeLayout) inflater.inflate(
					R.layout.sign_detail_item, null);
			sign_moment_name = (TextView) convertView
					.findViewById(R.id.sign_moment_detail_name);
			user_moment_duty = (TextView) convertView
					.findViewById(R.id.user_moment_detail_duty);
			location_tv = (TextView) convertView.findViewById(R.id.location_tv);
			detail_status_tv = (TextView) convertView
					.findViewById(R.id.detail_status_tv);
			user_detail_content = (TextView) convertView
					.findViewById(R.id.user_moment_detail_content);
			user_content_layout = (LinearLayout) convertView
					.findViewById(R.id.user_detail_content_layout);
			imageSign = (ImageView) convertView.findViewById(R.id.image);
			location = (RelativeLayout) convertView.findViewById(R.id.linearLayout_email);
			final SignDetailResult detail = list.get(i);
			user_photo_gridview = (NoScrollGridView) convertView
					.findViewById(R.id.user_detail_photo_gridview);
			// attachs is changed in place: each entry gets the sign server URL prepended, so a
			// path p becomes server URL + p. The image pager opens these full URLs, while the grid
			// thumbnails come from getPaths.
			final String[] attachs = detail.getAttachs();
			String[] urls = detail.getPaths();
			if (attachs != null) {
				for (int j = 0; j < attachs.length; j++) {
					attachs[j] = ServerConfigCache.getSignServerUrl()
							+ attachs[j];
				}
			}
			// The grid is shown only when paths exist, and a tap uses the tapped grid position as
			// the index into attachs.
			if (urls != null) {
				user_photo_gridview.setVisibility(View.VISIBLE);
				user_photo_gridview.setAdapter(new AdapterImageGridView(this,
						 urls));
				user_photo_gridview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(
										SignDetailActivity.this,
										ImagePagerActivity.class);
								intent.putExtra("image_urls", attachs);
								intent.putExtra("image_index", position);
								startActivity(intent);
							}
						});
			} else {
				user_photo_gridview.setVisibility(View.GONE);
			}
			// Type 0 rows get no status label, types 1 and 2 show one through setStatus, and any
			// other type leaves both views as inflated.
			int status = detail.getStatus();
			// 签到类型：0-考勤打点，1-上班，2-下班
			if (detail.getType() == 0) {
				user_moment_duty.setText(getString(R.string.attendance_detail_point));
				detail_status_tv.setVisibility(View.GONE);
			} else if (detail.getType() == 1) {
				detail_status_tv.setVisibility(View.VISIBLE);
				user_moment_duty.setText(getString(R.string.attendance_button_on)
						+ ":");
				setStatus(status, 1);
			}else if (detail.getType() == 2) {
				detail_status_tv.setVisibility(View.VISIBLE);
				user_moment_duty.setText(getString(R.string.attendance_off_duty)
						+ ":");
				setStatus(status, 2);
			}
			// The row time comes from createTime; an empty getTime() replaces it with a slash,
			// still in blue.
			String time = TimeUtil.getSimplDateStr(detail.getCreateTime());
			sign_moment_name.setText(time);
			sign_moment_name.setTextColor(Color.BLUE);
			if ("".equals(detail.getTime())) {
				sign_moment_name.setTextColor(Color.BLUE);
				sign_moment_name.setText("/");
			}
			// An empty address hides the location row. A non-empty one shows it and, when both
			// coordinate strings are non-empty, lets a tap open TheLocationActivity at the parsed
			// coordinates.
			if ("".equals(detail.getAddress())) {
				location.setVisibility(View.GONE);
			} else {
				location.setVisibility(View.VISIBLE);
				location_tv.setText(detail.getAddress());
				if (!"".equals(detail.getLat())&&!"".equals(detail.getLng())) {
					location_tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(SignDetailActivity.this,
									TheLocationActivity.class);
							intent.putExtra("lat",
									Double.parseDouble(detail.getLat()));
							intent.putExtra("lng",
									Double.parseDouble(detail.getLng()));
							startActivity(intent);
						}
					});
				}
			}
			// The remark section stays as inflated unless a non-empty remark is present.
			if (!"".equals(detail.getRemark())) {
				user_content_layout.setVisibility(View.VISIBLE);
				user_detail_content.setText(detail.getRemark());
			}
			// Rows are appended in the order the server returned the records.
			sing_layout.addView(convertView);
		}
		}else{
			noData.setVisibility(View.VISIBLE);
		}
	
	}

	/**
	 * Maps a status code to label text and colour on the current row: 1, 2 and 5 to 15 are shown
	 * in red, 3 and 4 share one label in black, and codes outside 0 to 15 leave the label
	 * untouched.
	 */
	private void setStatus(int status, int type) {
		if (status == 0) {
			// Status 0 writes to the time view instead of the status label, and initViews sets
			// that view's text again from createTime after this call.
			sign_moment_name.setText(getString(R.string.attendance_status_0));
		} else if (status == 1) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_1));
		} else if (status == 2) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_2));
		} else if (status == 3 || status == 4) {
			detail_status_tv.setTextColor(Color.BLACK);
			detail_status_tv.setText(getString(R.string.attendance_status_4));
		} else if (status == 5) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_5));
		} else if (status == 6) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_6));
		} else if (status == 7) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_7));
		} else if (status == 8) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_8));
		} else if (status == 9) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_9));
		} else if (status == 10) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_10));
		} else if (status == 11) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_11));
		} else if (status == 12) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_12));
		} else if (status == 13) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_13));
		} else if (status == 14) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_14));
		} else if (status == 15) {
			detail_status_tv.setTextColor(Color.RED);
			detail_status_tv.setText(getString(R.string.attendance_status_15));
		}
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		// The title is the current user's name followed by the day's date and weekday in
		// parentheses, as in Name(date weekday).
		toolBar.setToolbarCentreText(ContactsCache.getInstance().getNameById(
				PrefName.getCurrUserId())
				+ "("
				+ TimeUtil.getKaoNameDate(msg.getDate())
				+ " "
				+ TimeUtil.getWeekOfDate(msg.getDate()) + ")");
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
