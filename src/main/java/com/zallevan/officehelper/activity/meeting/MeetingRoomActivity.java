/*
 * Lets the user pick one or more meeting rooms from a tree of zones and rooms, then passes the
 * choice on. On start it shows the zone list cached in preferences and then loads fresh zones.
 * Outside group booking it asks the server for all rooms or for idle rooms, depending on the
 * intent action; in group booking it parses JSON stored under "roomJson" instead. Server results
 * are cached and rebuilt into a MeetingNode tree under a root with id -1 for the adapter. When the
 * toolbar's right button is pressed, the chosen rooms are merged. In group booking the merged
 * Meeting is returned to the caller; otherwise mMeetingContent is filled and the next screen opens
 * with request code 10, whose OK result closes this screen too.
 */
package com.zallevan.officehelper.activity.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.MeetingTreeAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.MeetingNode;
import com.zallevan.officehelper.protocol.result.Devices;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.protocol.result.MeetingRoom;
import com.zallevan.officehelper.protocol.result.MeetingZone;
import com.zallevan.officehelper.protocol.result.MeetingZoneResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.MeetingRoomIdel;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;
import com.zallevan.officehelper.widget.PullRefreshListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 预约会议-> 会议室选择列表页面.
 */
public class MeetingRoomActivity extends BaseActivityWithPattern{

	/**
	 * Preferences key holding the last server zone list as JSON; written by cacheRooms and read by
	 * loadCache.
	 */
	private static final String PREF_MEETING_ROOM_CACHE = "meeting_room_cache";
	
	private PullRefreshListView roomsExpandListView;
	
	private MeetingTreeAdapter adapter;
	
	/**
	 * Intent action; getMeetingRoom uses it to choose the server endpoint, and startNextActivity
	 * uses it to choose the next screen.
	 */
	private String addMeetingType;
	
	private ToolBar toolBar;
	
	private Meeting mMeetingContent;
	
	/**
	 * Top-level zones behind the tree, also searched by getZone; the list object stays the same
	 * and only its contents are replaced.
	 */
	private List<MeetingZone> meetingZones = new ArrayList<MeetingZone>();
	
	private View noDataView;
	/**
	 * Largest interval time among the selected rooms; recomputed from zero on each selection and
	 * forwarded as the "intervalTime" extra.
	 */
	private int intervalTime = 0;
	/**
	 * Sum of the selected rooms' rates, recomputed from zero on each selection.
	 */
	private int rates = 0;
	private boolean fromGroup = false;//来自拼单
	/**
	 * 下拉刷新控件的监听
	 */
	private PullRefreshListView.OnRefreshListener onPullRefresh = new PullRefreshListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			getMeetingRoom();
		}
	};
	
	/**
	 *  两个button，back和save的监听.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.toolbar_right_button:
					// Counts selected rooms whose category is 1; more than one such room is
					// rejected with a toast.
					int selectWebCount = 0;
					StringBuffer roomIds = new StringBuffer();
					StringBuffer roomNames = new StringBuffer();
					// A HashSet so that devices shared by several rooms are kept once, as decided
					// by Devices equality.
					Set<Devices> sets = new HashSet<Devices>();
					List<MeetingRoom> rooms = adapter.getSeletedNodes();
					intervalTime=0;
					rates=0;
					
					if(fromGroup){//如果是拼单的情况
						
						if(rooms != null && rooms.size() >0) {
							
							for(int j = 0; j < rooms.size(); j ++) {
								MeetingRoom room = rooms.get(j);
								// Each id and name gets a leading comma, and substring(1) later
								// drops the first one: rooms 3 and 7 give ",3,7", then "3,7". The
								// substring is only reached when at least one room was selected.
								roomIds.append(",").append(room.getRoomId());
								roomNames.append(",").append(room.getName());
								sets.addAll(room.getDevices());
								if (room.getCategory()==1) {
									selectWebCount++;
								}
								
								// Keeps the maximum: intervals 10, 30 and 15 leave intervalTime at
								// 30.
								if (intervalTime<room.getIntervalTime()) {
									intervalTime=room.getIntervalTime();
								}
								rates+=room.getRates();
							}
							if (selectWebCount>1) {
								Util.sendToast(R.string.meeting_select_multi_web_room_error);
								// break leaves the switch, so the screen stays open and the user
								// can change the selection.
								break;
							}
							// Group booking builds a fresh Meeting instead of touching
							// mMeetingContent, returns it with a "back" flag and closes this
							// screen.
							Meeting meeting = new Meeting();
							meeting.setMeetingRoomId(roomIds.substring(1));
							meeting.setMeetingRoomName(roomNames.substring(1));
							List<Devices> ds = new ArrayList<Devices>();
							ds.addAll(sets);
							meeting.setOptionDevices(ds);
							meeting.setRates(rates);
							Intent intent = new Intent();
							intent.putExtra("object",meeting);
							intent.putExtra("back", true);
							setResult(RESULT_OK, intent);
							finish();
							
						} else {
							Util.sendToast(R.string.meeting_not_select_room_error);
							break;
						}
						
						
					}else{//如果不是拼单的情况
						
						if(rooms != null && rooms.size() >0) {
							
							for(int j = 0; j < rooms.size(); j ++) {
								MeetingRoom room = rooms.get(j);
								roomIds.append(",").append(room.getRoomId());
								roomNames.append(",").append(room.getName());
								sets.addAll(room.getDevices());
								if (room.getCategory()==1) {
									selectWebCount++;
								}
								
								if (intervalTime<room.getIntervalTime()) {
									intervalTime=room.getIntervalTime();
								}
								rates+=room.getRates();
							}
							if (selectWebCount>1) {
								Util.sendToast(R.string.meeting_select_multi_web_room_error);
								break;
							}
							// Outside group booking the selection is written into the shared
							// mMeetingContent, which startNextActivity then forwards.
							mMeetingContent.setMeetingRoomId(roomIds.substring(1));
							mMeetingContent.setMeetingRoomName(roomNames.substring(1));
							List<Devices> ds = new ArrayList<Devices>();
							ds.addAll(sets);
							mMeetingContent.setOptionDevices(ds);
							mMeetingContent.setRates(rates);
							startNextActivity();
							
						} else {
							Util.sendToast(R.string.meeting_not_select_room_error);
							break;
						}		
					}
				break;
			default:
				break;
			}
		}
	};
	
	/*
	 *  获取会议室后进行解析并显示.
	 */
	RequestResult result = new RequestResult() {
		@Override
		public ProtocolType getType() {
			return ProtocolType.GETALLMEETING;
		}

		@Override
		public void onSuccess(Object obj) {
			super.onSuccess(obj);
			// If the cast result is null, nothing is updated and onRefreshComplete is not called
			// here.
			MeetingZoneResult zoneResult = (MeetingZoneResult) obj;
			if(zoneResult != null) {
				List<MeetingZone> newZones = zoneResult.getZones();					
				// The cache is written before rendering, so the next time this screen opens it
				// starts from this list.
				cacheRooms(newZones);
				refreshList(newZones);
			} 
		}

		@Override
		public void onFailure(CharSequence msg) {
			super.onFailure(msg);
			// On failure the list already shown is kept, and only the pull-refresh indicator is
			// stopped.
			roomsExpandListView.onRefreshComplete();
		}

		@Override
		public void OnErrorResult(CharSequence message) {
			super.OnErrorResult(message);
			roomsExpandListView.onRefreshComplete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_room);
		//是否是拼单跳转过来
		fromGroup = getIntent().getBooleanExtra("fromGroup", false);
		addMeetingType = getIntent().getAction();
		mMeetingContent = (Meeting) getIntent().getSerializableExtra("meetingObject");
		noDataView = new NoDataView(this);
		initToolBar();
	}
	
	/**
	 * 初始化toolbar.
	 */
	private void initToolBar() {
		toolBar = new ToolBar(MeetingRoomActivity.this);
		ToolBar.hideRightButton();
		toolBar.showRightTextButton();
		
		toolBar.setToolbarCentreText(getString(R.string.meeting_room_title_string));
		toolBar.setToolbarRightText(getString(R.string.meeting_time_title_next_button_caption));
		
		// Both init and setListener are called from here, after the ToolBar exists, because
		// setListener attaches listeners to its static buttons.
		init();
		setListener();
	}
	
	/**
	 * 初始化页面
	 */
	private void init(){
		roomsExpandListView = (PullRefreshListView) findViewById(R.id.meeting_room_list_view);
		adapter = new MeetingTreeAdapter(this, fromGroup);
		if (fromGroup) {
			//来自拼单且已选过会议室，设置选中的对象
			Meeting selectContent = (Meeting) getIntent().getSerializableExtra("selected");
			if (null!=selectContent) {
				// Preselects the rooms chosen earlier, using their comma-separated id string.
				adapter.setSelectIds(selectContent.getMeetingRoomId());
			}
		}
		roomsExpandListView.setAdapter(adapter);
		// Shows the cached list right away; if loadCache returns null, nothing is shown until
		// getMeetingRoom gets an answer.
		List<MeetingZone> newZones = loadCache();
		refreshList(newZones);
		getMeetingRoom();
	}
	
	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		ToolBar.right_text_btn.setOnClickListener(listener);
		roomsExpandListView.setOnRefreshListener(onPullRefresh);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// Both startNextActivity and startMapActivity use request code 10; an OK result means the
		// booking flow finished, so this screen reports OK and closes too.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10:
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, i);
	}
	
	/**
	 * 跳转
	 */
	protected void startNextActivity() {
		// The action is copied to the new intent so the next screen can branch on the same booking
		// mode.
		Intent intent = new Intent(addMeetingType);
		if("addmeetingbyroom".equals(addMeetingType)) {
			intent.setClass(this, MeetingTimeActivity.class);
		} else if("addmeetingbytime".equals(addMeetingType)) {
			// Booking by time goes straight to submission, so the confirmation flag and tip are
			// set here.
			mMeetingContent.setIsNeedConfirm(1);
			mMeetingContent.setTip1("30");
			intent.setClass(this, MeetingSubmitActivity.class);
		}
		intent.putExtra("meetingObject", mMeetingContent);
		intent.putExtra("intervalTime", intervalTime);
		// The totals are reset after intervalTime has been copied into the extra, so the intent
		// keeps the value.
		intervalTime=0;
		rates=0;
		intent.setAction(addMeetingType);
		startActivityForResult(intent, 10);
	}
	
	/**
	 * 跳转
	 */
	private void startMapActivity(int selectedMeetingRoom) {
		Intent intent = new Intent();
		intent.setClass(this, MeetingRoomMapActivity.class);
		// getZone compares the argument with zone ids, not list positions.
		intent.putExtra("showZone", getZone(selectedMeetingRoom));
		intent.putExtra("meetingObject", mMeetingContent);
		intent.setAction(addMeetingType);
		startActivityForResult(intent, 10);
	}
	
	/**
	 * 选择下一步
	 */
	public void checkSelectMeetingByMap(int groupPosition) {

		// Merges the selection the same way as the toolbar handler, but takes no group-booking
		// branch and always ends at the map screen.
		int selectWebCount = 0;
		StringBuffer roomIds = new StringBuffer();
		StringBuffer roomNames = new StringBuffer();
		Set<Devices> sets = new HashSet<Devices>();
		List<MeetingRoom> rooms = adapter.getSeletedNodes();
		intervalTime = 0;
		rates = 0;
		
		// An empty selection skips the loop, and the map opens with mMeetingContent unchanged.
		for(int j = 0; j < rooms.size(); j ++) {
			MeetingRoom room = rooms.get(j);
			roomIds.append(",").append(room.getRoomId());
			roomNames.append(",").append(room.getName());
			sets.addAll(room.getDevices());
			if(room.getCategory() == 1) {selectWebCount ++;}
			if(intervalTime < room.getIntervalTime()) {
				intervalTime = room.getIntervalTime();
			}
			rates += room.getRates();
		}
		
		if(rooms == null || rooms.size() == 0)  {
			startMapActivity(groupPosition);
		} else {
			if(selectWebCount > 1) {
				Util.sendToast(R.string.meeting_select_multi_web_room_error);
				return;
			}
			mMeetingContent.setMeetingRoomId(roomIds.substring(1));
			mMeetingContent.setMeetingRoomName(roomNames.substring(1));
			List<Devices> ds = new ArrayList<Devices>();
			ds.addAll(sets);
			mMeetingContent.setOptionDevices(ds);
			mMeetingContent.setRates(rates);
			startMapActivity(groupPosition);
		}
	}
	
	private void getMeetingRoom() {
		if(fromGroup){//如果是来自拼单页面跳过来
			// Group booking reads a stored zone result instead of calling the server; unlike
			// server results, it is not written to the cache.
			String json = MyApplication.getPref().getString("roomJson", "");
			ObjectMapper mapper = new ObjectMapper();
			try {
				// ProtocolType supplies the result class; any parse failure is printed and leaves
				// the shown list as it was.
				MeetingZoneResult zoneResult = (MeetingZoneResult) mapper.readValue(json, (Class<?>) ProtocolType.GETALLMEETING.getCls());
				if(zoneResult != null) {
					List<MeetingZone> newZones = zoneResult.getZones();
					meetingZones.clear();
					meetingZones.addAll(newZones);
					roomsExpandListView.removeHeaderView(noDataView);
					if(meetingZones == null || meetingZones.size() == 0) {
						roomsExpandListView.addHeaderView(noDataView);
					}
					MeetingNode meetingNode = new MeetingNode();
					meetingNode.setId(-1);
					meetingNode.setName("");
					meetingNode.setChild(getNode(meetingZones));
					adapter.setNodes(meetingNode);
					adapter.notifyDataSetChanged();
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Refresh completion is signalled whether or not parsing succeeded.
			roomsExpandListView.onRefreshComplete();
			
		}else{//如果不是来自拼单页面跳过来
			
			// Booking by room asks for all rooms. Any other action asks for rooms idle between the
			// meeting's begin and stop times, sent as decimal strings of the long values.
			if("addmeetingbyroom".equals(addMeetingType)) {
				BaseSend send = new BaseSend();
				send.setToken(token);
				send.setLang(langString);
				// Shows the refresh indicator; the result callback ends it.
				roomsExpandListView.setRefreshing();
				// The base address comes from the "serverURL" preference, with a fallback host.
				sendRequest(mSharedPreferences.getString("serverURL", "https://m.officehost.example") 
						+ "/helper/meeting/getAllMeetingRoomsForMap", send, "POST", 
						ProtocolType.GETALLMEETING, result);
			} else {
				//获取开始时间
				long startTimeLong = mMeetingContent.getBeginTime();
				//获取结束时间
				long endTimeLong = mMeetingContent.getStopTime();
				
				MeetingRoomIdel roomIdel = new MeetingRoomIdel();
				roomIdel.setStartTime(String.valueOf(startTimeLong));
				roomIdel.setEndTime(String.valueOf(endTimeLong));
				roomIdel.setToken(token);
				roomIdel.setLang(langString);
				
				roomsExpandListView.setRefreshing();
				sendRequest(mSharedPreferences.getString("serverURL", "https://m.officehost.example") 
						+ "/helper/meeting/getIdleMeetingRoomsForMap", roomIdel, "POST", 
						ProtocolType.GETALLMEETING, result);
			}
		}
	}
	
	private List<MeetingZone> loadCache() {
		String roomJson = MyApplication.getPref().getString(PREF_MEETING_ROOM_CACHE, "");
		Util.print("加载本地会议室信息缓存：" + roomJson);
		List<MeetingZone> newZones = null;
		// Any parse failure is printed and turned into null, which refreshList ignores.
		try {
			newZones = new ObjectMapper().readValue(roomJson, 
					new TypeReference<List<MeetingZone>>() {});
			if(newZones != null) {
				Util.print("加载本地会议室信息缓存完成：" + newZones.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			newZones = null;
		}
		return newZones;
	}
	
	private void cacheRooms(List<MeetingZone> newZones) {
		try {
			// A serialization failure is printed, and the earlier cache stays in place.
			String roomJson = new ObjectMapper().writeValueAsString(newZones);
			Util.print("保存地会议室信息缓存：" + roomJson);
			MyApplication.getPref().edit().putString(PREF_MEETING_ROOM_CACHE, roomJson).commit();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
	}
	
	private void refreshList(List<MeetingZone> newZones) {
		// Null keeps the current tree; an empty list clears it and shows the no-data header.
		if(newZones != null) {
			meetingZones.clear();
			meetingZones.addAll(newZones);
			
			// The header is removed first so it is never added twice across refreshes.
			roomsExpandListView.removeHeaderView(noDataView);
			if(meetingZones == null || meetingZones.size() == 0) {
				roomsExpandListView.addHeaderView(noDataView);
			}
			
			MeetingNode meetingNode = new MeetingNode();
			// The root node with id -1 holds the top-level zones as its children.
			meetingNode.setId(-1);
			meetingNode.setName("");
			meetingNode.setChild(getNode(meetingZones));
			adapter.setNodes(meetingNode);
			adapter.notifyDataSetChanged();
			roomsExpandListView.onRefreshComplete();
		}
	}
	
	/**
	 * 检查是否存在子结点关系.
	 * @param meetingZones 需要处理的组对象
	 * @return 处理后的list
	 */
	private List<MeetingNode> getNode(List<MeetingZone> meetingZones){
		// Works recursively. Each zone becomes a node of type "0" whose children are its rooms
		// (type "1") followed by its sub-zones. A zone with rooms A and B and sub-zone Z gets the
		// children [A, B, Z].
		List<MeetingNode> nodes = new ArrayList<MeetingNode>();
		for (MeetingZone zone : meetingZones) {
			MeetingNode meetingNode = new MeetingNode();
			meetingNode.setId(zone.getId());
			meetingNode.setName(zone.getName());
			meetingNode.setRooms(zone.getRooms());
			meetingNode.setType("0");
			List<MeetingNode> childNodes = new ArrayList<MeetingNode>();
			
			//树状关系
			if (zone.getRooms() != null && zone.getRooms().size() > 0){
				childNodes.addAll(getChildNode(zone.getRooms()));
			}
			if (zone.getZones() != null && zone.getZones().size() > 0){
				 childNodes.addAll(getNode(zone.getZones()));
			}
			meetingNode.setChild(childNodes);
			nodes.add(meetingNode);
		}
		return nodes;
	}
	
	/**
	 * 处理子Item.
	 * @param rooms 需要处理的会议室列表
	 * @return 处理后的list
	 */
	private List<MeetingNode> getChildNode(List<MeetingRoom> rooms){
		List<MeetingNode> nodes = new ArrayList<MeetingNode>();
		for (MeetingRoom zone : rooms) {
			MeetingNode meetingNode = new MeetingNode();
			meetingNode.setId(zone.getRoomId());
			meetingNode.setName(zone.getName());
			meetingNode.setType("1");
			// Each room node keeps its MeetingRoom object as well as its id and name.
			meetingNode.setRoom(zone);
			nodes.add(meetingNode);
		}
		return nodes;
	}
	
	private MeetingZone getZone(int id) {
		// Searches only the top-level zones, so nested zones are never matched; the first matching
		// id wins and null is returned if none match.
		for(int i = 0; i < meetingZones.size(); i ++) {
			if(id == meetingZones.get(i).getId()) {
				return meetingZones.get(i);
			}
		}
		return null;
	}
}
