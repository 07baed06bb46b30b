/*
 * Entry screen for booking meetings. It builds a toolbar with a back button and a query button,
 * plus two buttons to book by room or by time. One shared click listener dispatches on view id:
 * back finishes, each booking button starts its screen with an action string naming the mode, and
 * the query button opens MeetingQueryActivity through the base class helper. The toolbar buttons
 * are static fields on ToolBar, so listeners can only be attached after the ToolBar is
 * constructed.
 */
package com.zallevan.officehelper.activity.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.widget.ToolBar;

public class MeetingActivity extends BaseActivityWithPattern {
	private Button addMeetingByRoom, addMeetingByTime;
	public static final String ADD_MEETING_BY_ROOM = "addmeetingbyroom";
	public static final String ADD_MEETING_BY_TIME = "addmeetingbytime";

	public static final String MEETING_INFO_DATA = "meetinginfodata";
	public static final int BOOK_MEETING_REQUEST = 10;
	ToolBar toolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting);

		// Runs after setContentView, because initToolBar goes on to look up the booking buttons
		// and attach listeners.
		initToolBar();
	}

	private void initToolBar() {
		// Constructing the ToolBar is what makes the static left_btn and right_btn usable by
		// setListener below.
		toolBar = new ToolBar(this);
		toolBar.showRightButton();
		toolBar.setToolbarCentreText(getString(R.string.meeting_title_string));
		toolBar.setimage(ToolBar.right_btn, R.drawable.meeting_query_image);
		init();
		setListener();
	}

	private void init() {
		addMeetingByRoom = (Button) findViewById(R.id.meeting_add_by_room);
		addMeetingByTime = (Button) findViewById(R.id.meeting_add_by_time);
	}

	private void setListener() {
		// The listener is attached to static ToolBar buttons, so its switch must use the same view
		// ids those buttons carry.
		ToolBar.left_btn.setOnClickListener(listener);
		ToolBar.right_btn.setOnClickListener(listener);
		addMeetingByRoom.setOnClickListener(listener);
		addMeetingByTime.setOnClickListener(listener);
	}


	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.meeting_add_by_room:
				Intent room_action_intent = new Intent(MeetingActivity.this, MeetingRoomActivity.class);
				// The action string tells MeetingRoomActivity it was opened to add a meeting by
				// room.
				room_action_intent.setAction(ADD_MEETING_BY_ROOM);
				startActivity(room_action_intent);
				break;
			case R.id.meeting_add_by_time:
				Intent mIntent=new Intent(MeetingActivity.this, MeetingTimeActivity.class);
				// The action string tells MeetingTimeActivity it was opened to add a meeting by
				// time.
				mIntent.setAction(ADD_MEETING_BY_TIME);
				startActivity(mIntent);
				break;
			case R.id.toolbar_right_btn:
				JumpToActivity(MeetingQueryActivity.class);
				break;
			}
		}
	};

}
