/*
 * Shows one office zone's floor plan with tappable room areas next to a list of its rooms, lets
 * the user pick a room for the meeting, and then passes the meeting to the next step. onCreate
 * reads the zone and meeting from the intent and maps the zone's city name to a short key. That
 * key selects the area array, the plan drawable and the contact strings among the app resources.
 * Tapping a plan area writes that room into the meeting and highlights its list row, while tapping
 * a list row only highlights it and focuses its plan area. The toolbar's right button goes on only
 * once a room id is set, and a horizontal fling shows or hides the side panel.
 */
package com.zallevan.officehelper.activity.meeting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.protocol.result.MeetingRoom;
import com.zallevan.officehelper.protocol.result.MeetingZone;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.MapAreaView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own gesture listener so onTouchEvent can feed touches to a single GestureDetector;
 * only onFling does anything.
 */
public class MeetingRoomDetialActivity extends BaseActivityWithPattern implements GestureDetector.OnGestureListener {

	private MapAreaView areaView;
	private GestureDetector detector;
	private LinearLayout linearLayout;
	private Context mContext;

	private String address = "";
	private ToolBar toolBar;
	private ListView listView = null;

	/**
	 * The meeting being built; this screen changes only its room id and name before passing it on.
	 */
	private Meeting mMeetingContent;
	/**
	 * Action of the incoming intent; it picks the next screen in startNextActivity and becomes
	 * that intent's action.
	 */
	private String addMeetingType;
	/**
	 * Room id and name the meeting had on arrival; selectMeetingRoom appends to these, not to the
	 * meeting's current fields.
	 */
	private String preMeetingId;
	private String preMeetingName;
	private MeetingZone zone;

	private TextView addressTextView;
	private TextView phoneTextView;
	private TextView ipPhoneTextView;

	private List<MeetingRoom> rooms = new ArrayList<MeetingRoom>();
	/**
	 * City name to resource key, filled by initMapData before getKey is first used.
	 */
	Map<String,String> map = new HashMap<String,String>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addMeetingType = getIntent().getAction();

		mContext = this;

		// The zone extra must be present: its name is both the toolbar title and the lookup key
		// for every resource below.
		zone = (MeetingZone) getIntent().getSerializableExtra("showZone");
		address = zone.getName();
		rooms = zone.getRooms();
		initMapData();
		mMeetingContent = (Meeting) getIntent().getSerializableExtra(
				"meetingObject");
		if (mMeetingContent != null) {
			preMeetingId = mMeetingContent.getMeetingRoomId();
			preMeetingName = mMeetingContent.getMeetingRoomName();
		}

		// getKey returns null for a city not in the map, giving names such as map_area_null;
		// getIdentifier then returns 0, so the area view gets no array and getMapAddress returns
		// null.
		String key = getKey(address);
		int arrId = getResources().getIdentifier(
				"map_area_" + key, "array",
				getPackageName());
		// The layout must be set before initToolBar, init and setInfo, which look up views in it.
		setContentView(R.layout.activity_meeting_room_map_detail);
		detector = new GestureDetector(this);
		initToolBar();
		init();

		// Replaces the title initToolBar set, so the zone name is what shows.
		toolBar.setToolbarCentreText(address);
		setListener();
		service();
		setInfo(key);
		areaView = (MapAreaView) findViewById(R.id.map_areaview);
		if (areaView != null) {
			areaView.setArrId(arrId);
		}

		// With no office_map_<key> drawable, imgid is 0 and getDrawable throws; the empty catch
		// leaves the plan without image, size or area listener.
		int imgid = getResources().getIdentifier("office_map_" + key,
				"drawable",  getPackageName());

		try {
			Drawable d = getResources().getDrawable(imgid);
			if (d != null) {

				areaView.setImageSize(d.getIntrinsicWidth(),
						d.getIntrinsicHeight());

				System.out.println("imgid:  " + imgid);
				areaView.setImageResource(imgid);

				areaView.setOnAreaClickListener(onAreaClickListener);
				areaView.initMapArea();

			}
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化toolbar
	 */
	private void initToolBar() {
		toolBar = new ToolBar(this);
		ToolBar.hideRightButton();
		toolBar.showRightTextButton();
		toolBar.setToolbarCentreText(getString(R.string.meeting_time_title_string));
		toolBar.setToolbarRightText(getString(R.string.meeting_time_title_next_button_caption));

	}

	/**
	 * Matches the tapped area's room name exactly against the zone's rooms and uses only the first
	 * match. It rebuilds the meeting's room fields and highlights the list row at the same index.
	 * Exceptions, such as a null meeting, are printed and ignored.
	 */
	private MapAreaView.OnAreaClickListener onAreaClickListener = new MapAreaView.OnAreaClickListener() {

		@Override
		public void onAreaClick(String roomName) {

			if (!isFinishing()) {
				try {
					System.out.println("message:  " + roomName);
					for (int i = 0; i < rooms.size(); i++) {
						MeetingRoom room = rooms.get(i);
						if (room.getName().equals(roomName)) {
							selectMeetingRoom(room);
							adapter.setListSelect(i);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	};

	private ListviewAdapter adapter;

	/**
	 * 选择会议室
	 */
	private void selectMeetingRoom(MeetingRoom room) {
		String id = preMeetingId;
		if (StringUtil.isNotBlank(id)) {
			id += "," + room.getRoomId();
		} else {
			id = "" + room.getRoomId();
		}
		String name = preMeetingName;
		if (StringUtil.isNotBlank(name)) {
			name += "," + room.getName();
		} else {
			name = room.getName();
		}
		mMeetingContent.setMeetingRoomId(id);
		mMeetingContent.setMeetingRoomName(name);
	}

	private void init() {
		listView = (ListView) findViewById(R.id.meeting_room_map_listview);

		addressTextView = (TextView) findViewById(R.id.meeting_room_map_address);
		phoneTextView = (TextView) findViewById(R.id.meeting_room_map_phone);
		ipPhoneTextView = (TextView) findViewById(R.id.meeting_room_map_ipPhone);

		linearLayout = (LinearLayout) findViewById(R.id.meeting_room_map_detail_right_layout);

		// The adapter wraps the same list as rooms, so list positions equal indexes in rooms.
		adapter = new ListviewAdapter(rooms);

		listView.setAdapter(adapter);

	}

	private void setListener() {
		// Both toolbar buttons are reached through static fields of ToolBar and share the listener
		// below.
		ToolBar.left_btn.setOnClickListener(listener);
		ToolBar.right_text_btn.setOnClickListener(listener);

	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.toolbar_right_button:

				// A blank id means no room was picked here and none came with the meeting, so the
				// user gets a toast and stays.
				if (StringUtil.isBlank(mMeetingContent.getMeetingRoomId())) {

					Util.sendToast(R.string.meeting_not_select_room_error);
				} else {
					startNextActivity();
				}
				break;
			}

		}
	};

	/**
	 * Reads the meeting_room_map_<key> string array, whose items 0, 1 and 2 are shown as address,
	 * phone and IP phone. If the array is missing or shorter, the exception is swallowed and any
	 * text not yet set keeps its layout value.
	 */
	private void setInfo(String key) {
		int idenId = mContext
				.getResources()
				.getIdentifier(
						"meeting_room_map_" + key,
						"array", mContext.getPackageName());
		try {

			String[] data_item = mContext.getResources().getStringArray(idenId);

			addressTextView.setText(data_item[0]);
			phoneTextView.setText(data_item[1]);
			ipPhoneTextView.setText(data_item[2]);

		} catch (Exception e) {
		}
	}

	private void service() {
		// A row tap highlights the row and, when its room has a plan area, adds that area to the
		// view's focus set and passes it to setMapAdd; it leaves the meeting's room fields
		// unchanged.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setListSelect(position);

				String areaString = getMapAddress(rooms.get(position).getName());
				if (areaString != null) {
					areaView.mFocus.add(areaString);
					areaView.setMapAdd(areaString);
				}

				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 获取所在地图显示
	 */
	private String getMapAddress(String info) {
		String location = null;
		if (areaView == null || areaView.getArrId() == 0) {
			return location;
		}

		String[] location_item = mContext.getResources().getStringArray(
				areaView.getArrId());

		if (location_item != null) {
			for (String item : location_item) {
				mContext.getResources()
						.getIdentifier(item, "array",
								mContext.getPackageName());

				int id_n = mContext.getResources().getIdentifier(
						item + "_code", "array",
						mContext.getPackageName());
				String[] data_item = mContext.getResources().getStringArray(
						id_n);

				if (info.equals(data_item[1])) {
					return item;
				}
			}
		}
		return location;
	}

	/**
	 * Keeps a parallel list of one-entry maps whose checked flag marks the highlighted row;
	 * getView reads it by position, so it needs an entry for every room.
	 */
	class ListviewAdapter extends BaseAdapter {

		List<MeetingRoom> roomList = new ArrayList<>();
		public List<Map<String, Boolean>> listSelect = new ArrayList<Map<String, Boolean>>();

		public ListviewAdapter(List<MeetingRoom> roomList) {
			this.roomList = roomList;

			for (int i = 0; i < rooms.size(); i++) {

				Map<String, Boolean> map = new HashMap<String, Boolean>();
				map.put("checked", false);
				listSelect.add(map);

			}

		}

		/**
		 * Rebuilds the flags so only row p is checked; a p outside the list leaves every row
		 * unchecked. The caller must call notifyDataSetChanged to redraw.
		 */
		public void setListSelect(int p) {

			listSelect.clear();

			for (int i = 0; i < roomList.size(); i++) {

				Map<String, Boolean> map = new HashMap<String, Boolean>();

				if (p == i) {
					map.put("checked", true);
				} else {
					map.put("checked", false);
				}

				listSelect.add(map);

			}

		}

		@Override
		public int getCount() {

			return roomList.size();
		}

		@Override
		public Object getItem(int position) {

			return roomList.get(position);
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0, so the id given to item click listeners carries no meaning.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new row caches its image and text views in a ViewHolder tag,
			// and a reused row reads them back.
			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.activity_meeting_room_map_listview_row, null);

				holder.imageView = (ImageView) convertView
						.findViewById(R.id.meeting_room_map_listview_row_image);
				holder.textView = (TextView) convertView
						.findViewById(R.id.meeting_room_map_listview_row_name);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			MeetingRoom room = roomList.get(position);

			// The image shows only for rooms whose audit value is 1.
			if (room.getAudit() == 1) {
				holder.imageView.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setVisibility(View.GONE);
			}

			holder.textView.setText(room.getName());

			System.out.println("listSelect: " + !listSelect.get(position).get("checked"));
			// Both branches set the background because a recycled row may still carry the
			// highlight of the row it showed before.
			if (!listSelect.get(position).get("checked")) {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				convertView.setBackgroundColor(Color.parseColor("#363636"));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public TextView textView;
		}

	}

	/**
	 * 进入下一个activity
	 */
	protected void startNextActivity() {
		// Action addmeetingbyroom leads to the time screen and addmeetingbytime to the submit
		// screen; any other action leaves the intent with no class, so only its action resolves
		// it.
		Intent intent = new Intent(addMeetingType);
		if ("addmeetingbyroom".equals(addMeetingType)) {
			intent.setClass(this, MeetingTimeActivity.class);
		} else if ("addmeetingbytime".equals(addMeetingType)) {
			intent.setClass(this, MeetingSubmitActivity.class);
		}
		intent.putExtra("meetingObject", mMeetingContent);

		intent.setAction(addMeetingType);

		// Request code 10 is what onActivityResult matches to pass the result back and close.
		startActivityForResult(intent, 10);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// When the next screen returns, its result code goes to this screen's caller and this
		// screen finishes, so the chain unwinds together.
		switch (requestCode) {
		case 10:
			setResult(resultCode);
			finish();
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling ending more than 120 pixels left of its start slides the panel in, and one
		// ending more than 120 pixels right slides it out. Example: 500 to 300 is +200, so it
		// shows; 300 to 500 is -200, so it hides; a 100-pixel move does nothing.
		if (e1.getX() - e2.getX() > 120) {
			linearLayout.setVisibility(View.VISIBLE);
			linearLayout.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			Log.i("Fling", "Fling left!");
		} else if (e1.getX() - e2.getX() < -120) {
			Log.i("Fling", "Fling right!");
			linearLayout.setAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			linearLayout.setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * 获取所有地址缩写列表
	 *
	 */
	private void initMapData() {
		map.put( "香港", "hk");
		map.put( "北京", "bj");
		map.put( "上海", "sh");
		map.put( "西安", "xa");
		map.put( "成都", "cd");
		map.put( "广州", "gd");
	}

	/**
	 * Reverse lookup from key to city name; null when no entry has that value.
	 */
	public String getIndex(String vale) {
		for (Map.Entry<String,String> type : map.entrySet()) {
			if (type.getValue().equals(vale)) {
				return type.getKey();
			}
		}
		return null;
	}

	/**
	 * Key for an exact city-name match, or null; onCreate builds every resource name from this
	 * result.
	 */
	public String getKey(String type) {
		for (Map.Entry<String,String> map : map.entrySet()) {
			if (map.getKey().equals(type)) {
				return map.getValue();
			}
		}
		return null;
	}

}
