package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.calendar.TodoListActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.CalenderQuery;
import com.zallevan.officehelper.protocol.send.CanlenderState;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TodoAdapter extends BaseAdapter {

	private TodoListActivity mContext;
	List<CalenderQuery> todoCals = new ArrayList<CalenderQuery>();
	private LayoutInflater inflater;

	public TodoAdapter(TodoListActivity context) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A list set to null counts as empty.
		return todoCals == null ? 0 : todoCals.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows can't be fetched through getItem; clickItem takes the CalenderQuery itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public List<CalenderQuery> getTodoCals() {
		return todoCals;
	}

	public void setTodoCals(List<CalenderQuery> todoCals) {
		// Keeps the caller's list as given and does not redraw; the rows only refresh once
		// notifyDataSetChanged is called.
		this.todoCals = todoCals;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_todo_list_row,
					null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.todo_list_item_iv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.todo_list_item_tv);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.todo_list_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CalenderQuery todoCal = todoCals.get(position);
		holder.timeView.setText(TimeUtil.getDisplayDate(todoCal
				.getCreateTime()));

		showStatus(holder.iconView, holder.nameView,
				todoCal);
		return convertView;
	}

	/**
	 * Both branches must set the paint flags and the colour, because a recycled row keeps the
	 * previous row's strike-through and colour. Only the strike-through bit is changed, so the
	 * other paint flags are kept.
	 */
	private void showStatus(ImageView iconView, TextView nameView,
			CalenderQuery todoCal) {
		iconView.setImageResource(TodoListActivity
				.isFinish(todoCal) ? R.drawable.ico_dot
				: R.drawable.ico_nodot);
		nameView.setText(todoCal.getReTitle());
		if (TodoListActivity.isFinish(todoCal)) {
			nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			nameView.setTextColor(mContext.getResources().getColor(
					R.color.text_color_gary));
		} else {
			nameView.setPaintFlags(nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
			nameView.setTextColor(mContext.getResources().getColor(
					R.color.text_color_black));
		}
	}

	private class ViewHolder {
		TextView nameView;
		TextView timeView;
		ImageView iconView;
	}

	private void switchStatus(CalenderQuery todoCal) {
		// A finished item gets state 1 and any other item gets 3; the failure callbacks below call
		// this a second time to undo the first call.
		todoCal.setCalState(TodoListActivity.isFinish(todoCal) ? 1
				: 3);
	}

	public void clickItem(final CalenderQuery todo) {
		switchStatus(todo);

		CanlenderState sendPt = new CanlenderState();
		sendPt.setToken(PrefName.getToken());
		sendPt.setLang(LanguageSetting.getCurrLangStr());
		// The server receives the id and the new state joined by a comma; for example, id 42
		// switched to state 3 is sent as "42,3".
		sendPt.setStateList(todo.getId() + "," + todo.getCalState());
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/calendarInfo/changeStateList", sendPt,
				"POST", ProtocolType.CALENDERSTATE, new RequestResult() {

					@Override
					public ProtocolType getType() {
						return super.getType();
					}

					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
					}

					// On failure the earlier switchStatus is undone and the list redrawn, so the
					// row again matches the server; the success path keeps the local change.
					@Override
					public void onFailure(CharSequence fail) {
						super.onFailure(fail);
						Util.print(fail);
						switchStatus(todo);
						TodoAdapter.this.notifyDataSetChanged();
					}

					@Override
					public void OnErrorResult(CharSequence error) {
						super.OnErrorResult(error);
						// Connection errors print a fixed message instead of the server text, then
						// undo the state change the same way.
						Util.print(mContext
								.getString(R.string.connect_server_error));
						switchStatus(todo);
						TodoAdapter.this.notifyDataSetChanged();
					}
				});
	}
}
