/*
 * Shows the current user's WiFi login history in a list. onCreate attaches an adapter over an
 * empty JSONArray and starts GetAccount, which fetches up to 100 records off the main thread and
 * parses the "content" array. Back on the main thread, that array is swapped into
 * wifiHistoryJsonArray and the list refreshes; any failure shows a server-error alert instead.
 * Each row formats the login time, the data used and the session length from its record, and
 * onDestroy cancels a task still running.
 */
package com.zallevan.officehelper.activity.smartwifi;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.server.HttpRequest;
import com.zallevan.officehelper.smartwifi.WiFiInterfaceManage;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WiFiHistoryActivity extends BaseActivityWithPattern {

	private ListView wifiHistoryListView;
	private WiFiHistoryListAdapter wiFiHistoryListAdapter;
	private JSONArray wifiHistoryJsonArray;
	/**
	 * Offset and count passed unchanged to getHistoryStr; the count caps one fetch at 100 records.
	 */
	private static final String HISTORY_OFFSETID = "";
	private static final String HISTORY_LENGTH = "100";
	/**
	 * The running task, or null once it has finished or been cancelled.
	 */
	private GetAccount getAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wi_fi_history);
		initToolBar();
		wifiHistoryListView = (ListView) findViewById(R.id.wifi_histroy_list_view);
		wiFiHistoryListAdapter = new WiFiHistoryListAdapter();
		wifiHistoryJsonArray = new JSONArray();
		wifiHistoryListView.setAdapter(wiFiHistoryListAdapter);
		getAccount = new GetAccount();
		getAccount.execute((Void)null);
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText(getString(R.string.wifi_history_title_string));
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class WiFiHistoryListAdapter extends BaseAdapter {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		@Override
		public int getCount() {
			return wifiHistoryJsonArray == null ? 0 : wifiHistoryJsonArray.length();
		}

		/**
		 * No item objects or ids are exposed; rows read the JSON array directly by position.
		 */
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
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is given, caching its three text views in
			// a ViewHolder tag so later calls skip the lookups.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.wifi_history_list_row,null);
				viewHolder = new ViewHolder();
				viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.wifi_histroy_list_row_time_value);
				viewHolder.flowrateteTextView = (TextView) convertView.findViewById(R.id.wifi_histroy_list_row_flowrate_value);
				viewHolder.durationTextView = (TextView) convertView.findViewById(R.id.wifi_histroy_list_row_duration_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			try {
				// Both times are stored as strings and parsed as millisecond counts, since the
				// difference is divided by 1000 and Date takes milliseconds.
				long loginTime = Long.parseLong(wifiHistoryJsonArray.getJSONObject(position).getString("loginTime"));
				long logoutTime = Long.parseLong(wifiHistoryJsonArray.getJSONObject(position).getString("logoutTime"));
				// Example: a 5,400,000 ms session gives 5400000/1000/60/60 = 1 hour and
				// 5400000/1000/60%60 = 30 minutes, shown as "1" plus the hour unit, then "30" plus
				// the minute unit.
				int durationHour = (int) ((logoutTime - loginTime)/1000/60/60);
				int durationMinute = (int) ((logoutTime - loginTime)/1000/60%60);
				String durationHourStr = durationHour == 0 ? "" : Integer.valueOf(durationHour).toString() + getString(R.string.wifi_history_duration_unit_hour);
				String durationMinuteStr = durationMinute == 0 ? "" : Integer.valueOf(durationMinute).toString() + getString(R.string.wifi_history_duration_unit_minute);
				// Sessions under one minute leave both parts empty, so "0" minutes is shown
				// instead of a blank cell.
				if ("".equals(durationHourStr) && "".equals(durationMinuteStr)) {
					durationHourStr = "0" + getString(R.string.wifi_history_duration_unit_minute);
				}
				viewHolder.timeTextView.setText(df.format(new Date(loginTime)));
				viewHolder.flowrateteTextView.setText(wifiHistoryJsonArray.getJSONObject(position).getString("bytes") + getString(R.string.wifi_history_flow_unit));
				viewHolder.durationTextView.setText(durationHourStr + durationMinuteStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		private class ViewHolder{
			public TextView timeTextView;
			public TextView flowrateteTextView;
			public TextView durationTextView;
		}
	}

	@Override
	protected void onDestroy() {
		// The field is null once the task has ended, so only a task still in flight is cancelled;
		// cancel(true) also interrupts its background thread.
		if (getAccount != null) {
			getAccount.cancel(true);
		}
		super.onDestroy();
	}
	
	private class GetAccount extends AsyncTask<Void, Void, Boolean>{
		private JSONArray loadedArray;

		@Override
		protected Boolean doInBackground(Void... params) {
			WiFiInterfaceManage wiFiInterfaceManage = new WiFiInterfaceManage(WiFiHistoryActivity.this);
			try {
				// Runs off the main thread. Only the array is read here; the list takes it over
				// in onPostExecute.
				String result = HttpRequest.GET_String(wiFiInterfaceManage.getHistoryStr(PrefName.getCurrUserId(), HISTORY_OFFSETID, HISTORY_LENGTH));
				if (result == null) {
					return false;
				}
				JSONObject jsonObject = new JSONObject(result);
				// Only a "result" of "0" counts as success; any other value falls through to
				// return false, as every caught exception does.
				if (jsonObject.getString("result").equals("0")) {
					loadedArray = jsonObject.getJSONArray("content");
					if (loadedArray == null) {
						return false;
					}
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			// Replacing the reference, then notifying, makes getCount and getView read the new
			// array.
			if (success) {
				wifiHistoryJsonArray = loadedArray;
				wiFiHistoryListAdapter.notifyDataSetChanged();
			}else{
				new AlertDialog.Builder(WiFiHistoryActivity.this)
				.setTitle(WiFiHistoryActivity.this.getString(R.string.connect_server_error)).setNegativeButton(getString(R.string.alert_ok_button_caption), null).show();
			}
			// Clearing the field tells onDestroy that there is nothing left to cancel.
			getAccount = null;
		}
		
		@Override
		protected void onCancelled() {
			getAccount = null;
			super.onCancelled();
		}
	}

}
