package com.zallevan.officehelper.activity.examineapprove.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.medol.BaoCaiObj;

import java.util.List;

/**
 * Adapter that shows expense line items (BaoCaiObj) with a label, a name, a price and a usage
 * text. The type passed to the constructor decides the row variant: 1 shows the reimbursement
 * label with the type row, and 2 shows the purchase label with the project-name row. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
public class AllXiangMuAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BaoCaiObj> listInfo;
	/**
	 * Row variant chosen once for the whole list: 1 means reimbursement and 2 means purchase.
	 */
	private int type;

	public AllXiangMuAdapter(Context context, List<BaoCaiObj> list,int ty) {
		this.type = ty;
		this.listInfo = list;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return listInfo == null ? 0 : listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed through this method; it always returns null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row inflates the layout and caches all seven views in the holder; a recycled row
		// reads them back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.all_xiang_mu_item, null);
			viewHolder.num_account = (TextView) convertView.findViewById(R.id.num_account);
			
			viewHolder.cai_bao_type_tv = (TextView) convertView.findViewById(R.id.cai_bao_type_tv);
			
			viewHolder.money_value = (TextView) convertView.findViewById(R.id.money_value);
			
			viewHolder.use_value = (TextView) convertView.findViewById(R.id.use_value);
			
			viewHolder.xiang_mu_name_tv = (TextView) convertView.findViewById(R.id.xiang_mu_name_tv);
			
			viewHolder.type_rl = (RelativeLayout) convertView.findViewById(R.id.type_rl);
			viewHolder.xiang_rl = (RelativeLayout) convertView.findViewById(R.id.xiang_rl);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BaoCaiObj my = listInfo.get(position);
		if (my != null) {	
			// Exactly one of type_rl and xiang_rl is made visible, and the item name goes into the
			// visible one. Any type other than 1 or 2 leaves both rows and the label as the layout
			// or a recycled row left them.
			if(type == 1){
				viewHolder.num_account.setText("报销项");
				viewHolder.type_rl.setVisibility(View.VISIBLE);
				viewHolder.xiang_rl.setVisibility(View.GONE);
				viewHolder.cai_bao_type_tv.setText(my.getName());
			}else if(type == 2){
				viewHolder.num_account.setText("采购项");
				viewHolder.type_rl.setVisibility(View.GONE);
				viewHolder.xiang_rl.setVisibility(View.VISIBLE);
				viewHolder.xiang_mu_name_tv.setText(my.getName());
			}
			
			// Appending an empty string turns the price into text before it reaches setText.
			viewHolder.money_value.setText(my.getPrice()+"");
			
			// The usage or result text is shown for both variants.
			viewHolder.use_value.setText(my.getResult());
		}
		return convertView;
	}

	private class ViewHolder {
		public RelativeLayout type_rl;
		public RelativeLayout xiang_rl;
		public TextView cai_bao_type_tv;
		public TextView xiang_mu_name_tv;
		public TextView num_account;		
		public TextView money_value;
		public TextView use_value;
	}
}
