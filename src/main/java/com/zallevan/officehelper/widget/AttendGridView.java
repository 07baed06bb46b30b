/*
 * A five-column grid of attendee contacts whose height is fixed to at most two rows. The adapter
 * and the add, set and remove methods all share the one list, contactses. Each change calls
 * refresh to notify the adapter, then reports the new count through OnAttendChange. addAttends
 * rejects duplicate ids and stops at MAX_ATTEND_COUNT, while setAttends replaces the contents,
 * truncates at that limit and names up to five dropped users in a toast. Subclasses can replace
 * the adapter, its item layout and the click handling.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AttendGridView extends GridView {

	/**
	 * Enforced both by the capacity check in addAttends and by the truncation in setAttends, and
	 * inserted into both toast messages.
	 */
	public static final int MAX_ATTEND_COUNT = 50000;
	/**
	 * 太多的与会者，界面显示这么多用户名没用。
	 * 超过一定数量，截断，提示截断导致无法显示的用户。
	 */
	private static final int SHOW_REMOVED_USER_COUNT = 5;
	/**
	 * The measured height covers at most this many rows, so with five columns only ten cells fit
	 * in the fixed height.
	 */
	private static final int SHOW_ROWS_COUNT = 2;
	private static final int COLUMNS_COUNT = 5;
	/**
	 * Stays null until the first addAttends or setAttends; getCount treats null as an empty grid.
	 */
	private List<Contacts> contactses;
	private int rowHeight = 0;
	private OnAttendChange mOnAttendChange;
	private AttendsAdapter mAdapter;
	private boolean itemClickAble = true;

	/**
	 * Membership is tested by id, not by object identity: the id of cont, passed through
	 * StringUtil.null2blank, is compared with each stored id.
	 */
	public boolean isSelectContacts(Contacts cont) {
		if (contactses == null || cont == null) {
			return false;
		}
		for (Contacts contacts : contactses) {
			if (StringUtil.null2blank(cont.getId()).equals(contacts.getId())) {
				return true;
			}
		}
		return false;
	}

	public void setOnAttendChange(OnAttendChange onAttendChange) {
		this.mOnAttendChange = onAttendChange;
	}

	public AttendGridView(Context context) {
		super(context);
		init();
	}

	public AttendGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AttendGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setItemClickAble(boolean itemClickAble) {
		this.itemClickAble = itemClickAble;
	}

	/**
	 * A null argument does nothing. The duplicate check comes before the capacity check, and only
	 * a successful add refreshes and fires onCountChange.
	 */
	public void addAttends(Contacts myContacts) {
		if (myContacts != null) {
			if (contactses == null) {
				contactses = new ArrayList<Contacts>();
			}
			if (isHadAdd(myContacts)) {
				Util.sendToast(getContext().getString(R.string.attend_had_add_error));
			} else if (contactses.size() >= MAX_ATTEND_COUNT) {
				Util.sendToast(getContext().getString(R.string.remove_attend_more_than_max_can_not_add, MAX_ATTEND_COUNT));
			} else {
				contactses.add(myContacts);
				refresh();
				if (null != mOnAttendChange) {
					mOnAttendChange.onCountChange(contactses.size());
				}
			}
		}
	}
	
	/**
	 * Uses the same id test as isSelectContacts, but skips null entries in the list.
	 */
	private boolean isHadAdd(Contacts myContacts) {
		if (myContacts != null && contactses != null) {
			for (Contacts cont : contactses) {
				if (cont != null && StringUtil.null2blank(myContacts.getId()).equals(cont.getId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears and refills the existing list rather than replacing it, so a reference obtained from
	 * getAttends sees the new items. A null argument keeps the current contents but still
	 * refreshes and reports the count.
	 */
	public void setAttends(List<Contacts> attends) {
		if (contactses == null) {
			contactses = new ArrayList<Contacts>();
		}
		if (attends != null) {
			contactses.clear();
			StringBuffer removedUsers = new StringBuffer();
			for (int i = 0; i < attends.size(); i++) {
				if (i < MAX_ATTEND_COUNT) {
					contactses.add(attends.get(i));
				} else {
					// Only the first SHOW_REMOVED_USER_COUNT dropped entries are named. For
					// example, 50,007 attendees keep 50,000, name indexes 50,000 to 50,004, and
					// report 7 removed.
					if (i < MAX_ATTEND_COUNT + SHOW_REMOVED_USER_COUNT) {
						if (attends.get(i) != null) {
							removedUsers.append(",").append(attends.get(i).getName());
						}
					}
				}
			}
			// Each name was appended after a comma, and substring(1) strips the leading one.
			if (attends.size() > MAX_ATTEND_COUNT) {
				Util.sendToast(getContext().getString(R.string.remove_attend_more_than_max, MAX_ATTEND_COUNT,
						removedUsers.substring(1), attends.size() - MAX_ATTEND_COUNT));
			}
		}
		refresh();
		if (null != mOnAttendChange) {
			mOnAttendChange.onCountChange(contactses.size());
		}
	}

	/**
	 * Returns the live internal list, or null before the first add or set; changes made through it
	 * skip refresh and the listener.
	 */
	public List<Contacts> getAttends() {
		return contactses;
	}

	private void refresh() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns 0 for an empty adapter, which onMeasure turns into a zero height with no padding.
	 */
	protected int getHeightByCount() {
		final int count = mAdapter.getCount();
		if (count == 0) {
			return 0;
		}
		// Rows round up: 7 contacts give (7-1)/5+1 = 2 rows, and 12 give 3 rows, which are capped
		// to 2, so the height is 2 * rowHeight.
		int rows = (count - 1) / COLUMNS_COUNT + 1;
		return rowHeight * Math.min(rows, SHOW_ROWS_COUNT);
	}

	private void init() {
		// Row height is a pixel dimension taken from resources, read once when the view is built.
		rowHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.attend_grid_view_row_height);
		setNumColumns(COLUMNS_COUNT);
		// The adapter comes from an overridable factory; mAdapter must exist before refresh or
		// onMeasure run, since both read it.
		mAdapter = createAttendAdapter();
		setAdapter(mAdapter);
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickItem(position);
			}
		});
	}
	
	/**
	 * The position indexes contactses directly, because the adapter shows one cell per contact in
	 * list order.
	 */
	protected void onClickItem(int position) {
		if (itemClickAble) {
			if (null != mOnAttendChange) {
				mOnAttendChange.onClick(contactses.get(position));
			}
		}
	}

	protected AttendsAdapter createAttendAdapter() {
		return new AttendsAdapter();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced with EXACTLY, and padding is added only when there are rows, so an
		// empty grid measures 0 high.
		int height = getHeightByCount();
		if (height != 0) {
			height += getPaddingBottom() + getPaddingTop();
		}
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	protected void showNumberSelectDialog(Contacts contacts) {
	}

	public interface OnAttendChange {
		void onClick(Contacts contacts);
		void onRemove(Contacts contacts);
		void onCountChange(int count);
	}

	/**
	 * Reads contactses directly; getItem returns null and getItemId returns 0, so callers should
	 * use contactses or getContactByPosition.
	 */
	protected class AttendsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int count = 0;
			if (contactses != null) {
				count = contactses.size();
			}
			return count;
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		protected int getLayoutResId() {
			return R.layout.attend_grid_item;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are looked up once per inflated cell and kept in a ViewHolder stored as
			// the cell's tag for reuse.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(getLayoutResId(), parent, false);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.contact_select_grid_item_name_tv);
				viewHolder.photo = (ImageView) convertView.findViewById(R.id.contact_select_grid_item_photo_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Contacts contact = contactses.get(position);
			// A blank name falls back to the mobile number.
			if (StringUtil.isBlank(contact.getName())) {
				viewHolder.name.setText(contact.getMobileNumber());
			} else {
				viewHolder.name.setText(contact.getName());
			}

			ImageView photoImageView = viewHolder.photo;
			if (StringUtil.isNotBlank(contact.getPhotoUrl())) {
				String photoUrl;
				if (contact.getPhotoUrl().startsWith("content://")) {
					photoUrl = contact.getPhotoUrl();
				} else {
					photoUrl = PrefName.getServerUrl() + contact.getPhotoUrl();
				}
				// The custom displayer rounds each loaded bitmap with ImageTool.getRoundedBitmap
				// before setting it, and empty or failed loads show nophoto.
				ImageLoader.getInstance().displayImage(photoUrl, photoImageView, new DisplayImageOptions.Builder()
						.showImageForEmptyUri(R.drawable.nophoto).showImageOnFail(R.drawable.nophoto)
						.displayer(new BitmapDisplayer() {

							@Override
							public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom arg2) {
									imageAware.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
							}
						}).build());
			} else {
				photoImageView.setImageResource(R.drawable.nophoto);
			}

			return convertView;
		}
		
		protected Contacts getContactByPosition(int position) {
			// Returns null for any position at or past the end of the list.
			return position < contactses.size()? contactses.get(position): null;
		}
		
		public class ViewHolder {
			public ImageView photo;
			public TextView name;
		}
		
	}

	/**
	 * Uses List.remove(Object), which relies on Contacts.equals rather than the id test used when
	 * adding. The listener gets onRemove before onCountChange.
	 */
	public void remove(Contacts contacts) {
		contactses.remove(contacts);
		refresh();
		if (null != mOnAttendChange) {
			mOnAttendChange.onRemove(contacts);
			mOnAttendChange.onCountChange(contactses.size());
		}
	}

}
