/*
 * Renders one row per approver on an approval's detail screen, showing an ordinal label, the
 * approver's name, an optional remark and a result/status pair chosen by a numeric status code.
 * getView inflates a row only when no recycled view is offered and caches its child views in a
 * ViewHolder stored as the view's tag. Because rows are reused, every property that varies by
 * status or remark is set again on each bind.
 */
package com.zallevan.officehelper.activity.examineapprove.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.medol.ApproverListObject;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

public class DetailExamineAdapter extends BaseAdapter {
	/**
	 * Kept as the caller's list reference. getCount reads it on every call, so a null list shows
	 * zero rows and later changes appear after notifyDataSetChanged.
	 */
	private List<ApproverListObject> listInfo;
	private LayoutInflater mInflater;

	public DetailExamineAdapter(Context context, List<ApproverListObject> list) {
		listInfo = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listInfo == null ? 0 : listInfo.size();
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
		ViewHolder viewHolder;
		// A null convertView means the ListView has no row to recycle, so a new one is inflated
		// and its children are looked up once; otherwise the cached holder is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.deail_examine_item, null);
			viewHolder.detail_examine = (TextView) convertView
					.findViewById(R.id.detail_examine);
			viewHolder.name_tv = (TextView) convertView
					.findViewById(R.id.name_tv);
			viewHolder.res_tv = (TextView) convertView
					.findViewById(R.id.res_tv);
			viewHolder.status_tv = (TextView) convertView
					.findViewById(R.id.status_tv);
			// Captures the layout's default status text colors before any bind recolors them, so
			// the reset before the status branches can restore them on a recycled row.
			viewHolder.status_color = viewHolder.status_tv.getTextColors();
			viewHolder.other_msg_tv = (TextView) convertView
					.findViewById(R.id.other_msg_tv);
			viewHolder.other_msg = (RelativeLayout) convertView
					.findViewById(R.id.other_msg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding below, so the row keeps whatever a recycled view last
		// showed.
		ApproverListObject obj = listInfo.get(position);
		if (obj != null) {
			// The label puts the approver's number between two fixed strings; number 2 gives
			// "第2审批人".
			viewHolder.detail_examine.setText("第" + obj.getNumber() + "审批人");// 审批人
			viewHolder.name_tv.setText(obj.getName());// 审批人姓名
			String remark = obj.getResult();
			// Both branches set visibility, because a recycled row may have had its remark area
			// hidden or shown by a previous item.
			if (remark == null || "".equals(remark)) {
				viewHolder.other_msg.setVisibility(View.GONE);
			} else {
				viewHolder.other_msg.setVisibility(View.VISIBLE);
				viewHolder.other_msg_tv.setText(remark);
			}

			int st = obj.getStatus();
			// Only status 0 sets a gray color, so this reset keeps a row reused from a pending
			// item from staying gray when it now shows a ratify time.
			viewHolder.status_tv.setTextColor(viewHolder.status_color);
			
			// Status 0 hides the result label and shows fixed pending text. Statuses 1 to 3 show a
			// colored result word and the formatted ratify time. Other values change neither text.
			if (st == 0) {// 未审批 
				viewHolder.res_tv.setVisibility(View.GONE);
				viewHolder.status_tv.setText("待审批");
				viewHolder.status_tv.setTextColor(Color.GRAY);
			} else if (st == 1) {// 同意
				viewHolder.res_tv.setVisibility(View.VISIBLE);
				viewHolder.res_tv.setText("同意");
				viewHolder.res_tv.setTextColor(Color.BLUE);
				viewHolder.status_tv.setText(TimeUtil.getSimpleExamineStr(obj
						.getRatifyTime()));
			} else if (st == 2) {// 驳回
				viewHolder.res_tv.setVisibility(View.VISIBLE);
				viewHolder.status_tv.setText(TimeUtil.getSimpleExamineStr(obj
						.getRatifyTime()));// 审批时间
				viewHolder.res_tv.setText("驳回");
				viewHolder.res_tv.setTextColor(Color.RED);
			} else if (st == 3) {// 授权转让
				viewHolder.res_tv.setVisibility(View.VISIBLE);
				viewHolder.status_tv.setText(TimeUtil.getSimpleExamineStr(obj
						.getRatifyTime()));// 审批时间
				viewHolder.res_tv.setText("授权转让");
				viewHolder.res_tv.setTextColor(Color.GREEN);
			}
		}

		return convertView;
	}

	/**
	 * Holds the row's child views and its default status colors so getView avoids repeated
	 * findViewById calls.
	 */
	private class ViewHolder {
		public TextView detail_examine;
		public TextView name_tv;
		public TextView res_tv;
		public TextView status_tv;
		public ColorStateList status_color;
		public TextView other_msg_tv;
		public RelativeLayout other_msg;
	}

}
