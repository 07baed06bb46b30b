/*
 * Fills one row per team attendance record with name, points, on-duty and off-duty times, status
 * labels and locations. The type given to the constructor decides the count badge: type 1 shows
 * the CC count and hides it at zero, and type 2 shows or hides an empty badge according to
 * updateStatus. getView hands the on-duty status code to workStatus and the off-duty code to
 * freeStatus, which pick the label text and colour. The row whose account matches the current user
 * shows a fixed string instead of a name.
 */
package com.zallevan.officehelper.activity.mysign.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.mode.TeamCopyObj;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

/**
 * 考勤签到列表adapter
 * 
 */
public class SignAdapterNew extends BaseAdapter {

	private List<TeamCopyObj> listData;
	private Context context;
	/**
	 * Only 1 and 2 are handled; with any other value the count badge keeps whatever state the
	 * recycled row had.
	 */
	private int type;

	/**
	 * The list is kept by reference, so changes to it show up after notifyDataSetChanged.
	 */
	public SignAdapterNew(Context con, List<TeamCopyObj> list, int type) {
		listData = list;
		context = con;
		this.type = type;
	}

	public int getCount() {
		int count = 0;
		if (listData != null) {
			count = listData.size();
		}
		return count;
	}

	public Object getItem(int position) {
		// Indexes listData directly, so only positions below getCount() are valid.
		return listData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The inflater is fetched only when a new row is created; recycled rows reuse the
			// views cached in the holder.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.listview_item_row_team_copy, null);
			holder = new ViewHolder();
			holder.countTv = (TextView) convertView
					.findViewById(R.id.count_tv);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.timeOnDuty = (TextView) convertView
					.findViewById(R.id.time_on_duty);
			holder.locationTvOn = (TextView) convertView
					.findViewById(R.id.location_on_tv);
			holder.timeOffDuty = (TextView) convertView
					.findViewById(R.id.time_off_duty);
			holder.locationTvOff = (TextView) convertView
					.findViewById(R.id.location_off_tv);

			holder.count_points = (TextView) convertView
					.findViewById(R.id.count_points);

			holder.amStatus = (TextView) convertView
					.findViewById(R.id.am_status);
			holder.pmStatus = (TextView) convertView
					.findViewById(R.id.pm_status);

			holder.onDutyRl = (RelativeLayout) convertView
					.findViewById(R.id.on_duty_rl);
			holder.offDutyRl = (RelativeLayout) convertView
					.findViewById(R.id.off_duty_rl);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null entry leaves the recycled row's views unchanged.
		TeamCopyObj sign = listData.get(position);
		if (sign != null) {
			String updateStatus = sign.getUpdateStatus();// 0 不显示 1 显示
			int cc = sign.getCCFrom();
			if (type == 1) {
				// For example, a count of 3 shows "3" and a count of 0 hides the badge.
				if (cc == 0) {// 隐藏
					holder.countTv.setText("");
					holder.countTv.setVisibility(View.GONE);
				} else {// 显示
					holder.countTv.setVisibility(View.VISIBLE);
					holder.countTv.setText(cc + "");
				}
			} else if (type == 2) {
				// In type 2 the badge text is always cleared. Its visibility follows updateStatus
				// only for "0" or "1"; any other value, null included, leaves it as recycled.
				holder.countTv.setText("");
				if ("0".equals(updateStatus)) {
					// 隐藏
					holder.countTv.setVisibility(View.GONE);
				} else if ("1".equals(updateStatus)) {
					// 显示
					holder.countTv.setVisibility(View.VISIBLE);

				}
			}

			// The row's account is compared with the current user id from PrefName, so the user's
			// own row reads as the fixed string rather than a name.
			if (PrefName.getCurrUserId().equals(sign.getAccount())) {
				holder.userName
						.setText(context.getString(R.string.attendance_team_my));

			} else {
				holder.userName.setText(sign.getName());
			}
			holder.count_points.setText(sign.getPoints() + "");

			int am = sign.getWorkStatus();
			// A work time of 0 marks a missing clock-in, shown as "/". The status label is set in
			// both branches, so a row with a missing time can still carry a status.
			if (0L == sign.getWorkTime()) {
			
				holder.timeOnDuty.setText("/");
				holder.timeOnDuty.setTextColor(Color.BLUE);
				workStatus(holder, am);

			} else {
				workStatus(holder, am);
				holder.timeOnDuty.setText(TimeUtil.getSimplDateStr(sign
						.getWorkTime()));
				holder.timeOnDuty.setTextColor(Color.BLUE);
			}
			int pm = sign.getFreeStatus();
			// The off-duty side mirrors the on-duty one, using freeTime and freeStatus.
			if (0L == sign.getFreeTime()) {
				holder.timeOffDuty.setText("/");
				holder.timeOffDuty.setTextColor(Color.BLUE);
				freeStatus(holder, pm);
			} else {
				freeStatus(holder, pm);
				holder.timeOffDuty.setText(TimeUtil.getSimplDateStr(sign
						.getFreeTime()));
				holder.timeOffDuty.setTextColor(Color.BLUE);
			}

			// Only an exactly empty string hides the location row; any other value, null included,
			// keeps it visible.
			if ("".equals(sign.getWorkAddress())) {
				holder.onDutyRl.setVisibility(View.GONE);
			} else {
				holder.onDutyRl.setVisibility(View.VISIBLE);
				holder.locationTvOn.setText(sign.getWorkAddress());
			}

			if ("".equals(sign.getFreeAddress())) {
				holder.offDutyRl.setVisibility(View.GONE);
			} else {
				holder.offDutyRl.setVisibility(View.VISIBLE);
				holder.locationTvOff.setText(sign.getFreeAddress());
			}

		}

		return convertView;
	}

	/**
	 * Codes 1 and 5 to 15 are shown in red, 0 in blue, and 4 in black. Any other code, including
	 * 2, clears amStatus.
	 */
	public void workStatus(ViewHolder holder, int am) {
		// For example, a code of 7 sets attendance_status_7 in red, while 0 sets
		// attendance_status_0 in blue.
		if (am == 1) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_1));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 5) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_5));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 6) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_6));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 7) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_7));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 8) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_8));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 9) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_9));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 10) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_10));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 11) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_11));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 12) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_12));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 13) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_13));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 14) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_14));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 15) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_15));
			holder.amStatus.setTextColor(Color.RED);
		} else if (am == 0) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_0));
			holder.amStatus.setTextColor(Color.BLUE);
		} else if (am == 4) {
			holder.amStatus.setText(context
					.getString(R.string.attendance_status_4));
			holder.amStatus.setTextColor(Color.BLACK);
		} else {
			// Only the text is cleared here; the colour stays from the previous bind but has
			// nothing to show. Code 3, for example, ends here.
			holder.amStatus.setText("");
		}
	}

	/**
	 * Same mapping as workStatus except that 2 replaces 1 among the red codes. Any other code,
	 * including 1, clears pmStatus.
	 */
	public void freeStatus(ViewHolder holder, int pm) {
		// For example, an off-duty code of 2 sets attendance_status_2 in red, while the same code
		// passed to workStatus clears the label.
		if (pm == 2) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_2));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 5) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_5));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 6) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_6));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 7) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_7));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 8) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_8));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 9) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_9));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 10) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_10));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 11) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_11));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 12) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_12));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 13) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_13));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 14) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_14));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 15) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_15));
			holder.pmStatus.setTextColor(Color.RED);
		} else if (pm == 0) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_0));
			holder.pmStatus.setTextColor(Color.BLUE);
		} else if (pm == 4) {
			holder.pmStatus.setText(context
					.getString(R.string.attendance_status_4));
			holder.pmStatus.setTextColor(Color.BLACK);
		} else {
			holder.pmStatus.setText("");
		}
	}

	/**
	 * Caches the row's views as the tag of the inflated row, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView locationTvOn;
		TextView timeOnDuty;
		TextView locationTvOff;
		TextView userName;

		RelativeLayout onDutyRl;
		RelativeLayout offDutyRl;

		/**
		 * amStatus and pmStatus hold the on-duty and off-duty status labels; countTv is the badge
		 * driven by type.
		 */
		TextView timeOffDuty, countTv, pmStatus, amStatus, count_points;

	}

}
