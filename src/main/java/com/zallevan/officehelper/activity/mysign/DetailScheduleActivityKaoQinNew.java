/*
 * Shows one month of the current user's attendance records in a list and lets the user step
 * between months, but never past the current one. loadMonth clears the list and asks the sign
 * server for records from the first of the month to the month's end or today, whichever is
 * earlier. The reply passes a sequence check and then goes to monthResult, which refills the
 * shared list and sets the empty-view text. Tapping a row opens TeamSignDetailActivityNew for that
 * day, and the optional sign button switches to MySignActivity and closes this screen.
 */
package com.zallevan.officehelper.activity.mysign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.adapter.SignAdapterKaoUser;
import com.zallevan.officehelper.activity.mysign.mode.ByUserAppKao;
import com.zallevan.officehelper.activity.mysign.mode.RequestByUserAppKao;
import com.zallevan.officehelper.activity.mysign.mode.ResultByUserAppKao;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 我的考勤日历：按月查看自己的每日考勤，点某天看当天详情。
 * "show_sign_btn"为true时（今天还没上班打卡）显示去打卡的按钮。
 */
public class DetailScheduleActivityKaoQinNew extends BaseActivityWithPattern implements View.OnClickListener {

	/**
	 * Always day 1 of the shown month, so adding or subtracting months never spills over from a
	 * day like the 31st.
	 */
	private Calendar month;
	private TextView monthTv;
	private TextView emptyTv;
	/**
	 * Backs the adapter; rows and click positions index into it directly.
	 */
	private final List<ByUserAppKao> list = new ArrayList<ByUserAppKao>();
	private SignAdapterKaoUser adapter;
	/**
	 * Incremented for each request, and only the reply carrying the latest value is applied.
	 */
	private int loadSeq;

	/**
	 * Applies a reply that passed the sequence check. Failure and error only change the empty text
	 * and show a toast, leaving the list empty as loadMonth left it.
	 */
	private RequestResult monthResult = new RequestResult() {
		@Override
		public void onSuccess(Object o) {
			ResultByUserAppKao result = (ResultByUserAppKao) o;
			list.clear();
			if (result != null && result.getData() != null) {
				list.addAll(result.getData());
			}
			adapter.notifyDataSetChanged();
			// Visible only when the reply held no rows, because emptyTv is the list's empty view.
			emptyTv.setText(R.string.attendance_no_data);
		}

		@Override
		public void onFailure(CharSequence failure) {
			emptyTv.setText(R.string.attendance_loding__data_failed);
			Util.sendToast(DetailScheduleActivityKaoQinNew.this, getString(R.string.attendance_loding__data_failed));
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			emptyTv.setText(R.string.attendance_loding__data_error);
			Util.sendToast(DetailScheduleActivityKaoQinNew.this, getString(R.string.attendance_loding__data_error));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaoqin_calendar);
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText("我的考勤");
		ToolBar.left_btn.setOnClickListener(this);

		month = Calendar.getInstance();
		month.set(Calendar.DAY_OF_MONTH, 1);
		monthTv = (TextView) findViewById(R.id.kao_month_tv);
		findViewById(R.id.kao_prev_tv).setOnClickListener(this);
		findViewById(R.id.kao_next_tv).setOnClickListener(this);
		emptyTv = (TextView) findViewById(R.id.kao_empty_tv);

		ListView listView = (ListView) findViewById(R.id.kao_record_lv);
		adapter = new SignAdapterKaoUser(this, list);
		listView.setAdapter(adapter);
		listView.setEmptyView(emptyTv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DetailScheduleActivityKaoQinNew.this, TeamSignDetailActivityNew.class);
				intent.putExtra("date", list.get(position).getDate());
				intent.putExtra("isMy", true);
				startActivity(intent);
			}
		});

		Button signBtn = (Button) findViewById(R.id.kao_sign_btn);
		if (getIntent().getBooleanExtra("show_sign_btn", false)) {
			signBtn.setVisibility(View.VISIBLE);
			signBtn.setOnClickListener(this);
		} else {
			signBtn.setVisibility(View.GONE);
		}
		loadMonth();
	}

	/** 取当前月1日到月底（不超过今天）的考勤 */
	private void loadMonth() {
		monthTv.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		// Clearing first makes the empty view show the loading text while the request is in
		// flight.
		list.clear();
		adapter.notifyDataSetChanged();
		emptyTv.setText(R.string.attendance_is_loding_detial_data);
		Calendar end = (Calendar) month.clone();
		// getActualMaximum gives the real last day of the month, e.g. 29 for February in a leap
		// year.
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		Calendar today = Calendar.getInstance();
		// For the current month the end is clamped to now, e.g. on 15 March the range is 1 to 15
		// March.
		if (end.after(today)) {
			end = today;
		}
		RequestByUserAppKao request = new RequestByUserAppKao();
		request.setAccount(PrefName.getCurrUserId());
		// The range runs from the start of the 1st to the end of the last day kept above.
		request.setStarttime(TimeUtil.getDayStart(month));
		request.setEndtime(TimeUtil.getDayEnd(end));
		// Example: two quick taps on previous send seq 4 and then 5. If reply 4 arrives after
		// request 5 was sent it is dropped, so an older month never overwrites the newer one.
		final int seq = ++loadSeq;
		HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl()
				+ "/saa/smart/attendance/findAttendanceListForUserByApp", request, "GET",
				ProtocolType.RESUSERAPPKAO, new RequestResult() {
					@Override
					public void onSuccess(Object o) {
						if (seq == loadSeq) monthResult.onSuccess(o);
					}

					@Override
					public void onFailure(CharSequence failure) {
						if (seq == loadSeq) monthResult.onFailure(failure);
					}

					@Override
					public void OnErrorResult(CharSequence error) {
						if (seq == loadSeq) monthResult.OnErrorResult(error);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		case R.id.kao_prev_tv:
			// Going back has no lower bound.
			month.add(Calendar.MONTH, -1);
			loadMonth();
			break;
		case R.id.kao_next_tv:
			Calendar next = (Calendar) month.clone();
			next.add(Calendar.MONTH, 1);
			// next is the 1st of the following month, so it lies after now only for a future
			// month. On 15 March, moving from 1 March to 1 April is refused, while moving from 1
			// February to 1 March is allowed.
			if (!next.after(Calendar.getInstance())) {
				month = next;
				loadMonth();
			}
			break;
		case R.id.kao_sign_btn:
			startActivity(new Intent(this, MySignActivity.class));
			// The calendar is finished, so leaving MySignActivity does not return here.
			finish();
			break;
		}
	}
}
