/*
 * Shows one attendance sign-in record per row: its kind and status, time, remark, reason, address,
 * photos and the feedback each responsible user gave. getView reads a UserDetailInfoNew and hands
 * each part to a helper that fills one child view; TeamOrCoprType picks the date format and
 * whether the feedback button may appear. Tapping that button does not act here but posts a
 * message to the supplied Handler with the row position, alternating between show (what 1) and
 * hide (what 2) through one flag that all rows share. Taps on the address and the photos open the
 * location and image pager screens.
 */
package com.zallevan.officehelper.activity.mysign.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.activity.mysign.TheLocationActivity;
import com.zallevan.officehelper.activity.mysign.mode.CCUser;
import com.zallevan.officehelper.activity.mysign.mode.UserDetailInfoNew;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.widget.NoScrollGridView;
import com.zallevan.officehelper.widget.NoScrollListView;

import java.util.List;

public class MySignDetailAdapter extends BaseAdapter {
	private List<UserDetailInfoNew> list;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * One toggle for the whole adapter, not per row: a tap on any row's button flips it, so the
	 * next tap anywhere sends the opposite message.
	 */
	private boolean isMyClick=true;
	private Handler handler;
	/**
	 * 1 gives full dates and allows the feedback button, 0 gives short dates and hides the button;
	 * other values leave both untouched.
	 */
	private int TeamOrCoprType;

	public MySignDetailAdapter(Activity activity, List<UserDetailInfoNew> list,Handler handler,int TeamOrCoprType) {
		this.list = list;
		this.TeamOrCoprType = TeamOrCoprType;
		this.activity = activity;
		this.handler=handler;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		int count = 0;
		if (list != null)
			count = list.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.sign_detail_item_new, null);
			holder.detailTime = (TextView) convertView.findViewById(R.id.detail_time_new);
			holder.detailToday = (TextView) convertView.findViewById(R.id.detail_today_new);
			holder.detailResult = (TextView) convertView.findViewById(R.id.detail_result_new);
			holder.detailRemark = (TextView) convertView.findViewById(R.id.detail_remark_new);
			holder.photoGridview = (NoScrollGridView) convertView.findViewById(R.id.detail_photo_gridview_new);
			// A transparent selector stops the grid from drawing its own highlight on pressed
			// photos.
			holder.photoGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
			holder.detailLocation = (TextView) convertView.findViewById(R.id.detail_location_new);
			holder.detailMessage = (Button) convertView.findViewById(R.id.detail_message_new);
			holder.attitudeList = (NoScrollListView) convertView.findViewById(R.id.attitude_list);
			holder.detailReason = (TextView) convertView.findViewById(R.id.detail_reason_new);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UserDetailInfoNew info = list.get(position);

		if (info != null) {
			int type = info.getType();
			int status = info.getStatus();
			// Type 0 is a plain sign-in point with no status text; types 1 and 2 are labelled with
			// the am and pm strings and get their status text and colour from status().
			if (type == 0) {
				holder.detailToday.setText(R.string.result_list_point);
				holder.detailResult.setText("");
			} else if (type == 1) {

				holder.detailToday.setText(R.string.result_list_am);
				status(status, holder.detailResult);

			} else if (type == 2) {

				holder.detailToday.setText(R.string.result_list_pm);
				status(status, holder.detailResult);
			}
			if (StringUtil.isNotBlank(info.getRemark())) {
				holder.detailRemark.setVisibility(View.VISIBLE);
				holder.detailRemark.setText(info.getRemark());
			} else {
				holder.detailRemark.setVisibility(View.GONE);
				holder.detailRemark.setText("");
			}
			showReason(holder.detailReason,info);//填写原因  
			showPosition(holder.detailLocation, info);
			showImages(holder.photoGridview,info);
			showUersIdea(holder.attitudeList,info);//显示责任人 姓名+认可/驳回
			showButton(holder.detailTime,holder.detailMessage,info);
			// Re-attached on every bind so the click always carries this row's current position.
			sendIdeaLayout(holder.detailMessage,position);
		}

		return convertView;
	}
	/**
	 * 显示填写的原因 
	 * @param detailReason
	 * @param info
	 */

	private void showReason(TextView detailReason, UserDetailInfoNew info) {
		// Hidden only when the reason is exactly the empty string.
		if("".equals(info.getReason())){
			detailReason.setVisibility(View.GONE);
		}else{
			detailReason.setVisibility(View.VISIBLE);
			detailReason.setText(info.getReason());
		}
		
	}

	private void showButton(TextView detailTime,Button detailMessage,
			UserDetailInfoNew info) {
		detailTime.setTextColor(Color.BLUE);
		// Example: in mode 1, with a non-zero createTime and the current user id in cc, the button
		// shows unless that user's entry in getResult has status 1. A createTime of 0 prints a
		// slash in either mode.
		if(TeamOrCoprType == 1){
			if(0 == info.getCreateTime()){
				detailTime.setText("/");
			}else{
				detailTime.setText(TimeUtil.getSimpleFullDateStr(info.getCreateTime()));
			}
			if(ifShowButton(info.getCc())){//true是显示
				if(doIdeaOrNot(info.getResult())){
					detailMessage.setVisibility(View.GONE);
				}else{
					detailMessage.setVisibility(View.VISIBLE);
				}
			}else{
				detailMessage.setVisibility(View.GONE);
			}
		}else if(TeamOrCoprType == 0){
			if(0 == info.getCreateTime()){
				detailTime.setText("/");
			}else{
				detailTime.setText(TimeUtil.getSimplDateStr(info.getCreateTime()));
			}
			detailMessage.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 是否反馈意见
	 * @param result
	 * @return
	 */
	private boolean doIdeaOrNot(List<CCUser> result) {
		boolean isIdea=false;
		// Scans for the entry whose name equals the current user id; status 0 ends the scan with
		// false, status 1 with true, and any other status keeps scanning. An empty list gives
		// false, and result must not be null since it is iterated directly.
		for(CCUser user : result){
			if(PrefName.getCurrUserId().equals(user.getName())){//如果是我   0=》未反馈  1=》已反馈
				if("0".equals(user.getStatus())){
					break;
				}else if("1".equals(user.getStatus())){//显示反馈
					isIdea=true;
					break;
				}
			}
			
		}
		
		
		return isIdea;
		
	}

	private void showUersIdea(NoScrollListView attitudeList,
			UserDetailInfoNew info){
		// A new CopyUserMsgAdapter is built on each bind for this record's result list.
		attitudeList.setDividerHeight(0);
			attitudeList.setAdapter(new CopyUserMsgAdapter(activity, info.getResult()));
	}
	private void showImages(NoScrollGridView photoGridview,final UserDetailInfoNew info) {
		// The grid thumbnails come from paths, but the viewer gets the attachs array with each
		// entry prefixed by the sign server URL; for example attachs {"a.jpg","b.jpg"} becomes two
		// full URLs, and a tap on the second photo opens the pager at index 1. Nothing is bound
		// when paths is null.
		final String[] paths = info.getPaths();
		if (paths != null) {
			AdapterImageGridView photoGridviewAdapter = new AdapterImageGridView(activity, paths);
			photoGridview.setAdapter(photoGridviewAdapter);
			photoGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final String[] attachs = info.getAttachs();
					// A null attachs yields an empty array, so the pager still starts but with no
					// URLs.
					String[] att = new String[attachs == null ? 0 : attachs.length];
					if (attachs != null && attachs.length != 0) {
						for (int i = 0; i < attachs.length; i++) {
							att[i] = ServerConfigCache.getSignServerUrl()+ attachs[i];
						}
					}
					Intent intent = new Intent(activity, ImagePagerActivity.class);
					intent.putExtra("image_urls", att);
					intent.putExtra("image_index", position);
					activity.startActivity(intent);
				}
			});
		}
	}

	private void showPosition(TextView detailLocation,final UserDetailInfoNew info) {
		// Only the exact empty string counts as no address and shows the fixed placeholder text.
		if("".equals(info.getAddress())){
			detailLocation.setText("未知位置");
		}else{
			detailLocation.setText(info.getAddress());
		}
		// The click handler is set only when both coordinates are non-empty; they are parsed as
		// doubles on click, so non-numeric text throws NumberFormatException then.
		if (!"".equals(info.getLat()) && !"".equals(info.getLng())) {
			detailLocation.setOnClickListener(new View.OnClickListener()
					{
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, TheLocationActivity.class);
					intent.putExtra("lat", Double.parseDouble(info.getLat()));
					intent.putExtra("lng", Double.parseDouble(info.getLng()));
					activity.startActivity(intent);
				}
			});
		}
		
		
	}


	private void sendIdeaLayout(Button detaiMessage,final int position) {
		detaiMessage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// arg1 carries the row position so the handler knows which row to show or hide.
				Message message = new Message();
				if (isMyClick) {
					//发送显示，改isMyClick为false
					message.what = 1;
					message.arg1 = position;
					isMyClick = false;
				} else {
					//发送隐藏,改isMyClick为true
					message.what = 2;
					message.arg1 = position;
					isMyClick = true;
				}
				handler.sendMessage(message);
			}
		});
		
	}
	/**
	 * 是否显示 //显示意见按钮 
	 * @param cc 该出差是给谁看--或者谁负责=》responsibleId
	 * @return
	 */
	private boolean ifShowButton(String cc) {
		boolean isShow = false ;
		// Null or empty cc shows nothing. A single-character cc is compared whole; longer ones are
		// split on commas, e.g. "12,34" with current user "34" gives ["12","34"] and a match.
		if(cc == null || cc.length() == 0){
			
		}else if(cc.length() == 1){//一个人
			if(PrefName.getCurrUserId().equals(cc)){
				isShow = true;
			}
		}else if (cc != null && cc.length() != 0){
			String[] usersId = cc.split(",");
			for(String currId:usersId){
				if(PrefName.getCurrUserId().equals(currId)){
					isShow = true;
					break;
				}
			}
		}
		return isShow;
		
	}
	/**
	 * 按状态设置结果文字和颜色
	 * 
	 * @param workStatus 状态
	 * @param result
	 */
	private void status(int workStatus, TextView result) {
		// Late (1), codes 5 to 15 and early leave (2) are red, 0 is blue and 4 is black; code 3
		// and any other value leave the text and colour unchanged.
		if (workStatus == 1) {//迟到
			result.setText(activity.getString(R.string.my_list_late));
			result.setTextColor(Color.RED);
		} else if (workStatus == 5) {
			result.setText(activity.getString(R.string.attendance_status_5));
			result.setTextColor(Color.RED);
		} else if (workStatus == 6) {
			result.setText(activity.getString(R.string.attendance_status_6));
			result.setTextColor(Color.RED);
		} else if (workStatus == 7) {
			result.setText(activity.getString(R.string.attendance_status_7));
			result.setTextColor(Color.RED);
		} else if (workStatus == 8) {
			result.setText(activity.getString(R.string.attendance_status_8));
			result.setTextColor(Color.RED);
		} else if (workStatus == 9) {
			result.setText(activity.getString(R.string.attendance_status_9));
			result.setTextColor(Color.RED);
		} else if (workStatus == 10) {
			result.setText(activity.getString(R.string.attendance_status_10));
			result.setTextColor(Color.RED);
		} else if (workStatus == 11) {
			result.setText(activity.getString(R.string.attendance_status_11));
			result.setTextColor(Color.RED);
		} else if (workStatus == 12) {
			result.setText(activity.getString(R.string.attendance_status_12));
			result.setTextColor(Color.RED);
		} else if (workStatus == 13) {
			result.setText(activity.getString(R.string.attendance_status_13));
			result.setTextColor(Color.RED);
		} else if (workStatus == 14) {
			result.setText(activity.getString(R.string.attendance_status_14));
			result.setTextColor(Color.RED);
		} else if (workStatus == 15) {
			result.setText(activity.getString(R.string.attendance_status_15));
			result.setTextColor(Color.RED);
		} else if (workStatus == 0) {
			result.setText(activity.getString(R.string.attendance_status_0));
			result.setTextColor(Color.BLUE);
		} else if (workStatus == 4) {
			result.setText(activity.getString(R.string.attendance_status_4));
			result.setTextColor(Color.BLACK);
		} else if (workStatus == 2) {//早退
			// Early leave uses a literal string rather than a resource.
			result.setText("早退");
			result.setTextColor(Color.RED);
		}
	}

	private class ViewHolder {
		private TextView detailTime;
		private TextView detailToday;
		private TextView detailResult;
		private TextView detailRemark;
		private NoScrollGridView photoGridview;
		private TextView detailLocation;
		private Button detailMessage;
		/**
		 * Filled by showUersIdea with one entry per user from the record's result list.
		 */
		private NoScrollListView attitudeList; //责任人
		private TextView detailReason;
	}

}
