package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DynamicGrid library's adapter (org.askerov.dynamicgrid): holds its own copy of
 * the items, which DynamicGridView reorders while an item is dragged. Subclasses supply getView.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<Object> mItems = new ArrayList<Object>();

	/**
	 * @param columnCount 网格的列数（列数由布局决定，这里不再使用）
	 */
	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		mContext = context;
		if (items != null) {
			mItems.addAll(items);
		}
	}

	public Context getContext() {
		return mContext;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 用新的数据替换全部条目 */
	public void set(List<?> items) {
		mItems.clear();
		if (items != null) {
			mItems.addAll(items);
		}
		notifyDataSetChanged();
	}

	/** 把 originalPosition 上的条目移到 newPosition，其余条目依次顺延 */
	void reorderItems(int originalPosition, int newPosition) {
		if (originalPosition < 0 || originalPosition >= mItems.size()
				|| newPosition < 0 || newPosition >= mItems.size()) {
			return;
		}
		mItems.add(newPosition, mItems.remove(originalPosition));
		notifyDataSetChanged();
	}
}
