/*
 * Fills a grid from the superclass's data: copies data into dataList, appends one item whose icon
 * is bmp_add, then passes the new size to addBlankItem. Tapping the add cell calls addImage and
 * refreshes the adapter, and tapping an earlier cell calls queryImage. When isChildItem is set,
 * both calls go to the child handler with childPosition.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

public class AddEasyGridView extends EasyGridView {

	public AddEasyGridView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initAdapterData() {
		dataList.clear();
		for (int i = 0; i < data.size(); i++) {
			dataList.add(data.get(i));
		}
		HashMap<String, Object> map = new HashMap<String, Object>(); 
		map.put("icon", bmp_add);
		dataList.add(map);
		int num = (dataList.size());
		addBlankItem(num);
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The add cell sits at dataList.size() - blankItemCount - 1. With size 6 and
		// blankItemCount 2 that is position 3; positions past it are ignored.
		if (position == dataList.size() - blankItemCount -1) {
			if (isChildItem) {
				if (null != handleGridViewWithChild) {
					handleGridViewWithChild.addImage(childPosition);
				}
			} else {
				if (null != handleGridView) {
					handleGridView.addImage();
				}
			}
			updateAdapter();
		} else if (position < dataList.size() -blankItemCount - 1) {
			if (isChildItem) {
				if (null != handleGridViewWithChild) {
					handleGridViewWithChild.queryImage(childPosition, position);
				}
			} else {
				if (null != handleGridView) {
					handleGridView.queryImage(position);
				}
			}
		}
	}
	
}
