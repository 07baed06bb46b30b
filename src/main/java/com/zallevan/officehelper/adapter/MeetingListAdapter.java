/*
 * Renders a list of Meeting records as rows showing the name, formatted begin time, room name,
 * host name and a status label. The host name is looked up by id through the ContactDataUpdate
 * singleton, which is fetched once at construction. The status text comes from the meeting_status
 * string array, indexed by the meeting's status number. A null list yields zero rows, and rows are
 * recycled through a ViewHolder kept in the tag.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

public class MeetingListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Meeting> mMeetings;
	private ContactDataUpdate mContactDataUpdate;

	public MeetingListAdapter(Context context, List<Meeting> meeting) {
		this.mContext = context;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mMeetings = meeting;
		// This is fetched once here; getView then calls getNameById on it for every row it binds.
		mContactDataUpdate = ContactDataUpdate.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list never asks getView for a position and
		// mMeetings.get is not reached.
		return mMeetings == null ? 0 : mMeetings.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.meeting_list_row, null);
			viewHolder.titleTextView = (TextView) convertView
					.findViewById(R.id.meeting_list_row_title);
			viewHolder.timeTextView = (TextView) convertView
					.findViewById(R.id.meeting_list_row_time);
			viewHolder.roomNameTextView = (TextView) convertView
					.findViewById(R.id.meeting_list_row_room_address);
			viewHolder.hostNameTextView = (TextView) convertView
					.findViewById(R.id.meeting_list_row_host_name);
			viewHolder.statusTextView = (TextView) convertView
					.findViewById(R.id.meeting_list_row_room_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The position is a direct index into mMeetings because no row is added or hidden.
		Meeting meeting = mMeetings.get(position);

		viewHolder.titleTextView.setText(meeting.getMeetingName());
		viewHolder.timeTextView.setText(TimeUtil.getDisplayDate(meeting
				.getBeginTime()));
		viewHolder.roomNameTextView.setText(meeting.getMeetingRoomName());
		// The host id is turned into a display name through the shared contact lookup instead of
		// being shown as raw data.
		String hostName = mContactDataUpdate.getNameById(meeting.getHoldId());
		viewHolder.hostNameTextView.setText(hostName);

		// Meeting status
		int meetingStatus = meeting.getStatus();
		// The array is read from resources on every bind, and its order defines which label each
		// status number gets.
		String[] meetingStatusArrayStrings = mContext.getResources()
				.getStringArray(R.array.meeting_status);
		// The status is used directly as an array index; a status at or past the array length
		// shows empty text, so with 5 labels a status of 7 gives "".
		if (meetingStatus < meetingStatusArrayStrings.length) {
			viewHolder.statusTextView
					.setText(meetingStatusArrayStrings[meetingStatus]);
		} else {
			viewHolder.statusTextView.setText("");
		}
		// Status 6 gets the meeting_status_colse color and every other status gets meeting_status;
		// both branches set the color because recycled rows keep the last one.
		if(meetingStatus == 6){
			viewHolder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.meeting_status_colse));
		}else{
			viewHolder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.meeting_status));
		}
		return convertView;
	}

	private class ViewHolder {
		public TextView titleTextView;
		public TextView timeTextView;
		public TextView roomNameTextView;
		public TextView hostNameTextView;
		public TextView statusTextView;
	}
}
