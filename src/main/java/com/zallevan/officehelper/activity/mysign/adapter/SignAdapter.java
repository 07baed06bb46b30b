/*
 * Feeds a list view with one row per UserSignInfoResult, showing a person label, a points count,
 * on-duty and off-duty times with a status label for each, and the two sign addresses. getView
 * inflates listview_item_row only when no recycled row is offered. It caches the row's child views
 * in a ViewHolder stored as the view's tag, then rewrites the fields from the record at that
 * position. workStatus fills the on-duty label and freeStatus the off-duty label, each turning a
 * numeric code into a string resource and a colour. The constructor keeps the caller's list object
 * itself, not a copy.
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
import com.zallevan.officehelper.activity.mysign.mode.UserSignInfoResult;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

public class SignAdapter extends BaseAdapter {
	private Context context;
	private List<UserSignInfoResult> listData;

	public SignAdapter(Context con, List<UserSignInfoResult> list) {
		listData = list;
		context = con;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and never reaches getItem
		// or getView, which index the list without a null check.
		int count = 0;
		if (listData != null) {
			count = listData.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	/**
	 * The id is just the position, so it does not stay with a record if the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A non-null convertView is expected to be a row inflated here earlier, whose tag holds
		// its ViewHolder; the cast in the else branch relies on that.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listview_item_row, null);
			holder = new ViewHolder();
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);

			holder.timeOnDuty = (TextView) convertView.findViewById(R.id.time_on_duty);
			holder.locationTvOn = (TextView) convertView.findViewById(R.id.location_on_tv);

			holder.timeOffDuty = (TextView) convertView.findViewById(R.id.time_off_duty);
			holder.locationTvOff = (TextView) convertView.findViewById(R.id.location_off_tv);

			holder.count_points = (TextView) convertView.findViewById(R.id.count_points);
			holder.amStatus = (TextView) convertView.findViewById(R.id.am_status);
			holder.pmStatus = (TextView) convertView.findViewById(R.id.pm_status);

			holder.onDutyRl = (RelativeLayout) convertView.findViewById(R.id.on_duty_rl);
			holder.offDutyRl = (RelativeLayout) convertView.findViewById(R.id.off_duty_rl);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null record leaves the reused row showing whatever it held before; for a real record,
		// each field is set on every path because recycled rows keep earlier text, colours and
		// visibility.
		UserSignInfoResult sign = listData.get(position);
		if (sign != null) {
			// The row whose account equals the current user id from PrefName shows the
			// attendance_team_my string instead of the record's name; calling equals on the id
			// side means a null account simply does not match.
			if (PrefName.getCurrUserId().equals(sign.getAccount())) {
				holder.userName.setText(context.getString(R.string.attendance_team_my));
			} else {
				holder.userName.setText(sign.getName());
			}
			// Concatenating with an empty string turns the points value into text; if getPoints
			// returns an int, passing it straight to setText would pick the resource-id overload.
			holder.count_points.setText("" + sign.getPoints());

            int workStatus = sign.getWorkStatus();
            // The time is compared through its string form, so only a value whose text is exactly
            // "0" shows "/": a stored 0 becomes "0" and matches, while a time such as
            // 1500000000000 is formatted by TimeUtil.getTimeStrByLong. The status label is filled
            // on both branches, so it appears even when no time is recorded.
            if ("0".equals("" + sign.getWorkTime())) {
				holder.timeOnDuty.setText("/");
				holder.timeOnDuty.setTextColor(Color.BLUE);

                workStatus(holder, workStatus);

            } else {
                workStatus(holder, workStatus);

				holder.timeOnDuty.setText(TimeUtil.getTimeStrByLong(sign.getWorkTime()));
				holder.timeOnDuty.setTextColor(Color.BLUE);
            }

            int freeStatus = sign.getFreeStatus();
            if("0".equals(""+sign.getFreeTime())){
				holder.timeOffDuty.setText("/");
				holder.timeOffDuty.setTextColor(Color.BLUE);

                freeStatus(holder,freeStatus);

            }else{
                freeStatus(holder,freeStatus);

                holder.timeOffDuty.setText(TimeUtil.getTimeStrByLong(sign.getFreeTime()));
				holder.timeOffDuty.setTextColor(Color.BLUE);
            }
			// Only an exactly empty address hides the location block; any other value, even
			// whitespace, makes the block visible and shows that text.
			if("".equals(sign.getWorkAddress())){
				holder.onDutyRl.setVisibility(View.GONE);
			}else{
				holder.onDutyRl.setVisibility(View.VISIBLE);
				holder.locationTvOn.setText(sign.getWorkAddress());
			}
			if("".equals(sign.getFreeAddress())){
				holder.offDutyRl.setVisibility(View.GONE);
			}else{
				holder.offDutyRl.setVisibility(View.VISIBLE);
				holder.locationTvOff.setText(sign.getFreeAddress());
			}
		}
		return convertView;
	}


	/**
	 * Holds the child views looked up once at inflation, so reusing a row skips the findViewById
	 * calls.
	 */
	private class ViewHolder {
		TextView userName;

		TextView timeOnDuty;
		TextView timeOffDuty;
		TextView locationTvOn;
		TextView locationTvOff;

		TextView count_points;
		TextView amStatus;
		TextView pmStatus;

		RelativeLayout onDutyRl;
		RelativeLayout offDutyRl;
	}

    /**
     * Codes 1 and 5 through 15 get their attendance_status string in red, 0 in blue and 4 in
     * black. Any other code, such as 2, 3 or 16, blanks the text and leaves the colour unchanged.
     * For example, 7 shows attendance_status_7 in red.
     */
    public void workStatus(ViewHolder holder,int workStatus){
        if(workStatus == 1){//迟到
			holder.amStatus.setText(context.getString(R.string.attendance_status_1));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus == 5){
			holder.amStatus.setText(context.getString(R.string.attendance_status_5));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus==6){
			holder.amStatus.setText(context.getString(R.string.attendance_status_6));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus==7){
			holder.amStatus.setText(context.getString(R.string.attendance_status_7));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus==8){
			holder.amStatus.setText(context.getString(R.string.attendance_status_8));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus==9){
			holder.amStatus.setText(context.getString(R.string.attendance_status_9));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus==10){
			holder.amStatus.setText(context.getString(R.string.attendance_status_10));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus==11){
			holder.amStatus.setText(context.getString(R.string.attendance_status_11));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus==12){
			holder.amStatus.setText(context.getString(R.string.attendance_status_12));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus==13){
			holder.amStatus.setText(context.getString(R.string.attendance_status_13));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus==14){
			holder.amStatus.setText(context.getString(R.string.attendance_status_14));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus==15){
			holder.amStatus.setText(context.getString(R.string.attendance_status_15));
			holder.amStatus.setTextColor(Color.RED);
        }else if(workStatus == 0){
			holder.amStatus.setText(context.getString(R.string.attendance_status_0));
			holder.amStatus.setTextColor(Color.BLUE);
        }else if(workStatus==4){
			holder.amStatus.setText(context.getString(R.string.attendance_status_4));
			holder.amStatus.setTextColor(Color.BLACK);
        }else{
			// Clearing the text keeps a recycled row from showing the label of the record it last
			// displayed.
			holder.amStatus.setText("");
        }
    }

    /**
     * Same scheme as workStatus for the off-duty label, except that 2 takes the place of 1 as the
     * red code below 5, so 1 and 3 both blank the label here.
     */
    public void freeStatus(ViewHolder holder,int freeStatus){
        if(freeStatus == 2){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_2));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus == 5){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_5));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus==6){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_6));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus==7){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_7));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus==8){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_8));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus==9){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_9));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus==10){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_10));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus==11){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_11));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus==12){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_12));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus==13){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_13));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus==14){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_14));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus==15){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_15));
			holder.pmStatus.setTextColor(Color.RED);
        }else if(freeStatus == 0){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_0));
			holder.pmStatus.setTextColor(Color.BLUE);
        }else if(freeStatus==4){
			holder.pmStatus.setText(context.getString(R.string.attendance_status_4));
			holder.pmStatus.setTextColor(Color.BLACK);
        }else{
			holder.pmStatus.setText("");
        }
    }
}
