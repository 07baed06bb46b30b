package com.zallevan.officehelper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zallevan.officehelper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid of pictures shown through an ImageAdapter. The rows of data are copied into dataList and
 * the last row is filled up with blank cells. A tap on a picture asks the IHandleGridView to show
 * it, or, in delete mode, to delete it. Subclasses add cells (such as an "add" cell) by
 * overriding initAdapterData and onItemClick.
 */
public class EasyGridView extends GridView implements AdapterView.OnItemClickListener {

	/** The caller's rows: "icon" (picture path or Bitmap) and "text" (name) */
	protected List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	/** What the adapter shows: data plus extra cells plus blank cells */
	protected List<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	protected ImageAdapter imageAdapter;
	protected Bitmap bmp_add;
	protected Bitmap bmp_del;
	protected int blankItemCount;
	protected boolean isRemoved = false;
	protected boolean isChildItem = false;
	protected int childPosition;
	protected IHandleGridView handleGridView;
	protected IHandleGridViewWithChild handleGridViewWithChild;
	private int columnsUsed = -1;

	public EasyGridView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		bmp_add = BitmapFactory.decodeResource(getResources(), R.drawable.ico_plusphoto);
		bmp_del = BitmapFactory.decodeResource(getResources(), R.drawable.ico_deletephoto);
		setOnItemClickListener(this);
	}

	/**
	 * @param isRemoved whether the grid starts in delete mode
	 * @param data      the rows to show; the same list is read again by updateAdapter
	 * @param adapter   the adapter that draws the cells
	 */
	public void initData(boolean isRemoved, List<HashMap<String, Object>> data, ImageAdapter adapter) {
		this.isRemoved = isRemoved;
		this.data = data;
		this.imageAdapter = adapter;
		imageAdapter.setRemoved(isRemoved);
		initAdapterData();
		imageAdapter.setData(dataList);
		setAdapter(imageAdapter);
	}

	public void setHandleGridView(IHandleGridView handleGridView) {
		this.handleGridView = handleGridView;
	}

	/**
	 * Rebuilds the cells from data, after the caller changed data in place.
	 */
	public void updateAdapter() {
		if (imageAdapter == null) {
			return;
		}
		initAdapterData();
		imageAdapter.setData(dataList);
		imageAdapter.notifyDataSetChanged();
	}

	protected void initAdapterData() {
		dataList.clear();
		for (int i = 0; i < data.size(); i++) {
			dataList.add(data.get(i));
		}
		addBlankItem(dataList.size());
	}

	/**
	 * Appends blank cells so that num cells fill whole rows: 6 cells in 4 columns get 2 blanks.
	 */
	protected void addBlankItem(int num) {
		int columns = getNumColumns();
		columnsUsed = columns;
		blankItemCount = 0;
		if (columns > 0 && num % columns != 0) {
			blankItemCount = columns - num % columns;
		}
		for (int i = 0; i < blankItemCount; i++) {
			dataList.add(new HashMap<String, Object>());
		}
		if (imageAdapter != null) {
			imageAdapter.setBlankItemCount(blankItemCount);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The column count is known only after the first measure, so the blank cells are
		// worked out again once it is.
		if (imageAdapter != null && getNumColumns() > 0 && getNumColumns() != columnsUsed) {
			columnsUsed = getNumColumns();
			post(new Runnable() {
				@Override
				public void run() {
					updateAdapter();
				}
			});
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		if (position >= data.size()) {
			return;
		}
		if (isChildItem) {
			if (null != handleGridViewWithChild) {
				handleGridViewWithChild.queryImage(childPosition, position);
			}
		} else if (null != handleGridView) {
			if (isRemoved) {
				handleGridView.delImage(position);
			} else {
				handleGridView.queryImage(position);
			}
		}
	}

	/**
	 * Receives the taps of the grid.
	 */
	public interface IHandleGridView {
		/** The "add" cell was tapped */
		void addImage();

		/** A picture was tapped in delete mode */
		void delImage(int position);

		/** A picture was tapped */
		void queryImage(int position);
	}

	/**
	 * Receives the taps of a grid that sits in a list row, with that row's position.
	 */
	public interface IHandleGridViewWithChild {
		void addImage(int childPosition);

		void queryImage(int childPosition, int position);
	}
}
