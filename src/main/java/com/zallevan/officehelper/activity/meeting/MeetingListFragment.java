/*
 * Shows a pull-to-refresh list of meetings fetched from the server's getMeetings endpoint,
 * filtered by a state read from the fragment arguments. onCreateView inflates the layout, reads
 * that state, wires the list in initList and starts the first fetch. getData marks the list as
 * refreshing and sends the request; getMeetingListResult then either passes the returned meetings
 * to updateList or just ends the refresh. updateList refills the shared meetingList in place and
 * parses each meeting's JSON device and inviter strings. Tapping a row turns that meeting into
 * JSON and opens the detail screen for a result.
 */
package com.zallevan.officehelper.activity.meeting;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.MeetingListAdapter;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.Devices;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.protocol.result.MyMeetingResult;
import com.zallevan.officehelper.protocol.send.MeetingSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MeetingListFragment extends Fragment {

	/**
	 * Bundle key for the meeting state int; MeetingQueryActivity passes 0 for its active tab and 2
	 * for its history tab.
	 */
	public static final String EXT_ARG_TYPE = "typeArgument";
	private PullToRefreshListView meetingListView;
	private MeetingListAdapter meetingListAdapter;
	private View rootView;
	private NoDataView noDataView;

	/**
	 * Sent as the request state on every fetch; read once in onCreateView.
	 */
	private int meetingType;

	/**
	 * Every request sends this same offset and length, so only this one page is ever asked for.
	 */
	private static final String MEETING_QUERY_OFFSET_ID = "0";//分页参数
	private static final String MEETING_QUERY_LENGTH = "100";

	/**
	 * The same instance is handed to the adapter in initList; it is cleared and refilled, never
	 * replaced, so the adapter keeps showing it.
	 */
	protected List<Meeting> meetingList;

	private AdapterView.OnItemClickListener onTaskClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// List positions include header views, such as noDataView when the list is empty, so
			// the header count is subtracted; with one header, position 1 maps to meeting 0.
			int headcount = meetingListView.getRefreshableView().getHeaderViewsCount();

			final int i = position - headcount;

			// A tap on a header gives a negative index and is ignored, as is any position past the
			// data.
			if (i < meetingList.size() && i >= 0) {
				try {

					Intent intent = new Intent(getActivity(), MeetingDetialActivity.class);

					Bundle bundle = new Bundle();

					ObjectMapper objectMapper = new ObjectMapper();

					// The whole meeting goes to the detail screen as a JSON string, with its
					// status passed as a separate extra.
					String de_json = objectMapper.writeValueAsString(meetingList.get(i));
					bundle.putString("meetinginfojson", de_json);
					intent.putExtras(bundle);
					intent.putExtra("meetingState",meetingList.get(i).getStatus());
					// Started through the host activity, so the result for
					// REQUEST_CODE_VIEW_MEETING_DETAIL reaches
					// MeetingQueryActivity.onActivityResult, which reloads both lists.
					getActivity().startActivityForResult(intent,MeetingQueryActivity.REQUEST_CODE_VIEW_MEETING_DETAIL);

				} catch (JsonProcessingException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private PullToRefreshBase.OnRefreshListener onPullRefreshListener = new PullToRefreshBase.OnRefreshListener() {

		@Override
		public void onRefresh(PullToRefreshBase refreshView) {
			getData();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_refresh_list, null);

		// getInt returns 0 when the key is absent, so a missing argument means state 0.
		meetingType = getArguments().getInt(EXT_ARG_TYPE);
		noDataView = new NoDataView(getActivity());

		initList();

		getData();

		return rootView;
	}

	protected void initList() {
		meetingList = new ArrayList<Meeting>();

		meetingListView = (PullToRefreshListView) rootView.findViewById(R.id.refresh_lv);
		meetingListAdapter = new MeetingListAdapter(getActivity(), meetingList);
		meetingListView.setAdapter(meetingListAdapter);

		meetingListView.setOnRefreshListener(onPullRefreshListener);
		meetingListView.setOnItemClickListener(onTaskClick);
	}

	public void getData(){
		// The activity can call this on a fragment whose view was never created; meetingListView
		// is still null then and no request is sent.
		if(meetingListView != null){
			// The refreshing state is ended by updateList or by either failure callback.
			meetingListView.setRefreshing();
			MeetingSend meetingSend = new MeetingSend();
			meetingSend.setState(meetingType);
			meetingSend.setOffsetId(MEETING_QUERY_OFFSET_ID);
			meetingSend.setLength(MEETING_QUERY_LENGTH);

			// The reply comes back through getMeetingListResult.
			HttpProtocolService.sendProtocol(
					PrefName.getServerUrl()
							+ "/helper/meeting/getMeetings",
					meetingSend, "GET",
					ProtocolType.MYMEETING,
					getMeetingListResult);
		}
	}

	private RequestResult getMeetingListResult = new RequestResult() {

		@Override
		public void onSuccess(Object result) {

			// The result is cast to MyMeetingResult, so the protocol type must produce that class.
			MyMeetingResult meetingModelResult = (MyMeetingResult) result;
			List<Meeting> newMeetingList = meetingModelResult.getMeetings();
			updateList(newMeetingList);
		}

		@Override
		public void onFailure(CharSequence failure) {
			Util.sendToast(failure);
			// On failure the old list stays as it was; only the refresh indicator is stopped.
			meetingListView.onRefreshComplete();
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			Util.print(error);
			meetingListView.onRefreshComplete();
		}
	};

	protected void updateList(List<Meeting> newMeetings) {

		// newMeetings must be a non-null collection for addAll.
		meetingList.clear();
		meetingList.addAll(newMeetings);
		updateDevicesList();

		// The no-data header is removed first so it is never added twice, then added back only
		// when the list is empty.
		meetingListView.getRefreshableView().removeHeaderView(noDataView);
		if (meetingList.isEmpty()) {
			meetingListView.getRefreshableView().addHeaderView(noDataView);
		}
		meetingListAdapter.notifyDataSetChanged();
		meetingListView.onRefreshComplete();

	}
	
	private void updateDevicesList(){
		for(Meeting meeting : meetingList){
			updateDevicesAndInviters(meeting);
		}
	}

	/**
	 * Parses the meeting's roomOptionDevices and inviters strings as JSON arrays and stores the
	 * lists on the same object, which is also returned.
	 */
	public static Meeting updateDevicesAndInviters(Meeting p_meeting){
		ObjectMapper objectMapper = new ObjectMapper();
		String roomOptionDevices = p_meeting.getRoomOptionDevices();
		String inviterList = p_meeting.getInviters();

		try {

			if (StringUtil.isNotBlank(roomOptionDevices)) {
				// Backslashes are stripped so escaped quotes become plain JSON quotes, e.g.
				// [{\"x\":1}] becomes [{"x":1}].
				roomOptionDevices = roomOptionDevices.replace("\\", "");
				List<Devices> optionDevices = objectMapper.readValue(roomOptionDevices, new TypeReference<List<Devices>>() {
				});
				p_meeting.setOptionDevices(optionDevices);
			}

			if (StringUtil.isNotBlank(inviterList)) {
				inviterList = inviterList.replace("\\", "");
				List<Meeting.Inviter> inviter = objectMapper.readValue(inviterList, new TypeReference<List<Meeting.Inviter>>() {
				});
				p_meeting.setInviterList(inviter);
			}

		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p_meeting;
	}
}
