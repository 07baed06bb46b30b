/*
 * Binds a list of call history records to list rows, with the row content chosen by the call type
 * given at construction. Notice rows show a notice icon, the first receiver names with a total,
 * and a received/not-received summary whose not-received part is red. Other rows show the host
 * name, the participant names with a count, and a coloured meeting status. Names come from the
 * contacts cache or the contact data update instance and fall back to raw ids. getItem and
 * getItemId return fixed values, so callers read records from their own list.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.CaasHistoryRecord;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CaasHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;

	private List<CaasHistoryRecord> mHistoryRecords;
	private ContactDataUpdate mContactDataUpdate;
	private String currentUserId;
	
	/**
	 * Compared with HistoryListFragment.CALL_TYPE_NOTICE; any other value gets the meeting layout.
	 */
	private int mCallType; // 通知、会议
	
	public CaasHistoryAdapter(Context c, List<CaasHistoryRecord> historyRecords, int callType) {
		mContext = c;
		mHistoryRecords = historyRecords;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContactDataUpdate = ContactDataUpdate.getInstance();
		currentUserId = PrefName.getCurrUserId();
		mCallType = callType;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mHistoryRecords == null ? 0 : mHistoryRecords.size();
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
		// A reused row keeps its ViewHolder in the tag; a new row is inflated and its views are
		// cached once. A null record at the position leaves the reused row's old contents shown.
		ViewHolder h = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.meeting_record_list_row, parent, false);
			h = new ViewHolder();
			h.nameView = (TextView) convertView.findViewById(R.id.name_tv);
			h.hosterView = (TextView) convertView.findViewById(R.id.host_tv);
			h.timeView = (TextView) convertView.findViewById(R.id.time_tv);
			h.attendView = (TextView) convertView.findViewById(R.id.attend_tv);
			h.typeIv = (ImageView) convertView.findViewById(R.id.type_iv);
			h.statusView = (TextView) convertView.findViewById(R.id.status_tv);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		CaasHistoryRecord r = mHistoryRecords.get(position);
		if (r != null) {
			h.nameView.setText(r.getCallName());
			if (mCallType == HistoryListFragment.CALL_TYPE_NOTICE) {
				h.typeIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_history_notice));
				h.hosterView.setText(mContext.getString(R.string.caas_history_list_row_title_notice) + " " + getReceiverNames(r));
				h.attendView.setText(createRecStr(r));
				h.statusView.setVisibility(View.GONE);
			} else {
				h.typeIv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ico_meeting_type_voice));
				// When the cache has no name for the caller id, the caller number is shown
				// instead.
				String hosterName = ContactsCache.getInstance().getNameById(r.getCaller());
				if (StringUtil.isBlank(hosterName)) {
					hosterName = r.getCallerNumber();
				}
				h.hosterView.setText(mContext.getString(R.string.meeting_record_list_host_title) + hosterName);
				h.attendView.setText(mContext.getString(R.string.meeting_record_list_attend_title) + getAttsNames(r));
				showStatus(h.statusView, r);
			}
			h.timeView.setText(TimeUtil.getDisplayDateWithTime(r.getTime()));
		}
		return convertView;
	}

	/**
	 * A disconnect time of 0 means not ended. In that case a non-blank second session shows "in
	 * progress" in green, and otherwise "not started" in amber. Any non-zero disconnect time shows
	 * "finished" in grey.
	 */
	private void showStatus(TextView statusView, CaasHistoryRecord r) {
		statusView.setVisibility(View.VISIBLE);
		if (r.getDisconnectTime() == 0) {
			if (StringUtil.isNotBlank(r.getSession2())) {
				// 会议进行中
				statusView.setText(R.string.meeting_status_doing);
				statusView.setTextColor(Color.parseColor("#54dc6b"));
			} else {
				statusView.setText(R.string.meeting_status_not_start);
				statusView.setTextColor(Color.parseColor("#ecb338"));
			}
		} else {
			statusView.setText(R.string.meeting_status_finish);
			statusView.setTextColor(mContext.getResources().getColor(R.color.text_color_gary));
		}
	}

	/**
	 * Splits the called ids on commas. One id gives its name; two or more join the first two names
	 * with ", ". With more than two, the pair and the total count go into a format string, so
	 * "a,b,c" gives the names of a and b with count 3. A null record or blank ids give null.
	 */
	private String getReceiverNames(CaasHistoryRecord r) {
		String name = null;
		if (r != null) {
			String ids = r.getCalled();
			if (!StringUtil.isBlank(ids)) {
				String[] callNbrs = ids.split(",");
				if (callNbrs.length == 1) {
					name = getNameById(callNbrs, 0);
				} else {
					name = getNameById(callNbrs, 0) + ", " + getNameById(callNbrs, 1);
					if (callNbrs.length > 2) {
						name = mContext.getString(R.string.caas_history_list_row_title_called_value, name, callNbrs.length);
					}
				}
			}

		}
		return name;
	}
	
	private String getNameById(List<String> ids, int i) {
		String name = ContactsCache.getInstance().getNameById(ids.get(i));
		if (StringUtil.isBlank(name)) {
			name = ids.get(i);
		}
		return name;
	}

	/**
	 * Copies the array into a list so the list overload does the cache lookup and the id fallback.
	 */
	private String getNameById(String[] ids, int i) {
		if (ids == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		list.addAll(Arrays.asList(ids));
		return getNameById(list, i);
	}

	/**
	 * Counts receivers by splitting called on commas and compares that with the received number.
	 * Equal counts give the all-received text. Otherwise the received count is capped at the total
	 * and the not-received count is floored at zero, so 5 called with 3 received shows 3 and 2. A
	 * null called value gives null.
	 */
	private SpannableString createRecStr(CaasHistoryRecord r) {
		SpannableString ss = null;
		if (r != null) {
			String called = r.getCalled();
			if (called != null) {
				int allNum = called.split(",").length;
				int num = r.getReceivedNumber();

				if (allNum == num)
					ss = new SpannableString(mContext.getString(R.string.caas_history_list_row_notice_all_received));
				else {

					String regStr = mContext.getString(R.string.caas_history_list_row_notice_received, Math.min(allNum, num));
					String notregStr = mContext.getString(R.string.caas_history_list_row_notice_not_received, Math.max(allNum
							- num, 0));
					ss = new SpannableString(regStr + "  " + notregStr);
					// The red span covers only the trailing not-received text; its start is the
					// whole length minus that text's length.
					ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_color_red)),
							ss.length() - notregStr.length(), ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return ss;
	}

	/**
	 * Builds a semicolon-joined id list and counts each id added: the user id first, then the
	 * caller if it differs, then each called id that is non-blank and equal to neither. User u,
	 * caller c and called "u,x" build ";u;c;x" with count 3. The leading semicolon is cut before
	 * the names are looked up, then the names and count are formatted together.
	 */
	private String getAttsNames(CaasHistoryRecord r) {
		String names = null;
		if (r != null) {
			StringBuffer sb = new StringBuffer();
			int i = 0;
			String callId = r.getUserId();
			sb.append(";").append(callId);
			i++;
			
			String callerId = r.getCaller();
			if (StringUtil.isNotBlank(callerId) && !callerId.equals(r.getUserId())) {
				sb.append(";").append(r.getCaller());
				i++;
			}
			String ids = r.getCalled();
			if (StringUtil.isNotBlank(ids)) {
				String[] callIds = ids.split(",");
				for (int j = 0; j < callIds.length; j++) {
					if (StringUtil.isNotBlank(callIds[j]) && !callIds[j].equals(callerId) && !callIds[j].equals(callId)) {
						sb.append(";").append(callIds[j]);
						i++;
					}
				}
			}
			names = mContactDataUpdate.getNamesByIds(sb.substring(1));
			if (sb.length() > 0)
				names = mContext.getString(R.string.caas_history_list_row_title_called_value, names, i);
		}
		return names;
	}

	private class ViewHolder {
		TextView nameView;
		TextView hosterView;
		TextView timeView;
		TextView attendView;
		ImageView typeIv;
		TextView statusView;
	}

	/**
	 * Callback that receives the position of a clicked row.
	 */
	public interface OnViewClick {
		public void viewClick(int position);
	}
}
