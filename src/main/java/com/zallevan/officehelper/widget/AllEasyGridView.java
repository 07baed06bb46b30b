package com.zallevan.officehelper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * Member grid of a chat's info screen: the members, then an "add" cell, then, for the admin of a
 * group, a "delete" cell that switches delete mode on and off. In delete mode a tapped member is
 * handed to delImage.
 */
public class AllEasyGridView extends EasyGridView {

	/** Whether the screen shows a group (true) or a one-to-one chat */
	public static boolean isRoom = false;
	/** Whether the current user administers the group */
	public static boolean isAdmin = false;

	public AllEasyGridView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean hasDeleteItem() {
		return isRoom && isAdmin;
	}

	@Override
	protected void initAdapterData() {
		dataList.clear();
		for (int i = 0; i < data.size(); i++) {
			dataList.add(data.get(i));
		}
		HashMap<String, Object> addMap = new HashMap<String, Object>();
		addMap.put("icon", bmp_add);
		dataList.add(addMap);
		if (hasDeleteItem()) {
			HashMap<String, Object> delMap = new HashMap<String, Object>();
			delMap.put("icon", bmp_del);
			dataList.add(delMap);
		}
		addBlankItem(dataList.size());
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (position < data.size()) {
			super.onItemClick(parent, view, position, id);
		} else if (position == data.size()) {
			isRemoved = false;
			imageAdapter.setRemoved(false);
			imageAdapter.notifyDataSetChanged();
			if (null != handleGridView) {
				handleGridView.addImage();
			}
		} else if (position == data.size() + 1 && hasDeleteItem()) {
			isRemoved = !isRemoved;
			imageAdapter.setRemoved(isRemoved);
			imageAdapter.notifyDataSetChanged();
		}
	}
}
