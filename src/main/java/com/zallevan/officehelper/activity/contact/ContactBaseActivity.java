/*
 * Base screen for contact lists, which subclasses extend with their own headers and adapter. It
 * loads the contact tree from the ContactDataUpdate cache on a background thread, posts the result
 * through a handler, and requests a server update both in onCreate and on pull-to-refresh.
 * Subclasses add header rows and then call initContactList with their TreeAdapter, and the list is
 * updated only once that adapter is set. Pushed updates are registered while the screen is resumed
 * and cleared in onPause.
 */
package com.zallevan.officehelper.activity.contact;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.TreeAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.Node;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 联系人基础类，继承此方法使用联系人数据缓存功能。
 */
public class ContactBaseActivity extends BaseActivityWithPattern {
	/**
	 * Bound to the looper of the thread that initializes this class; updateContactList posts the
	 * list refresh through it.
	 */
	private  static Handler handler = new Handler(Looper.myLooper());
	/**
	 * Root of the contact tree, replaced by each background load and handed to the adapter.
	 */
	protected  Node contactNode; // 联系人列表
	protected ToolBar toolBar;

	protected PullToRefreshListView contactListView;
	protected  ContactDataUpdate contactDataUpdate;
	private TreeAdapter mAdapter;

	public TextView adminViewName;
	public TextView adminViewPhone;

	/**
	 * Set by every header and search-bar method; initContactList then adds a split row after those
	 * headers.
	 */
	private boolean hasHeaderView = false;

	/**
	 * 数据更新回调
	 */
	private ContactDataUpdate.ContactsUpdated contactsUpdated = new ContactDataUpdate.ContactsUpdated() {

		@Override
		public void updated() {
			// A finished server update reloads the tree from the cache into the list.
			updateContactList();
		}
	};

	/**
	 * 后台通知过来的需要从更新的数据
	 */
	private ContactDataUpdate.ContactsUpdatedPushed contactsUpdatedPushed = new ContactDataUpdate.ContactsUpdatedPushed() {

		/**
		 * 更新界面数据
		 */
		@Override
		public void updated() {
			updateContactList();

		}

		// Photo changes are ignored on this screen.
		@Override
		public void photoUpdate(String userId, String photoUrl) {
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_contact);

		toolBar = new ToolBar(this);
		contactDataUpdate = ContactDataUpdate.getInstance();

		contactListView = (PullToRefreshListView) findViewById(R.id.enterprise_contact_lv);

		contactListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The update callback reloads the list, and refreshContactList then ends the
				// pull-to-refresh animation.
				contactDataUpdate.updateContacts(contactsUpdated);
			}
		});
		// 后台通知过来的需要从更新的数据
		ContactDataUpdate.getInstance().setOnContactUpdatePushed(contactsUpdatedPushed);
		// Loads cached data first. In onCreate the adapter is not set yet, so the tree is only
		// kept in contactNode until initContactList uses it.
		updateContactList();

		initToolBar();

		// Then asks the server for fresh contacts.
		contactDataUpdate.updateContacts(contactsUpdated);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on resume because onPause clears it.
		ContactDataUpdate.getInstance().setOnContactUpdatePushed(contactsUpdatedPushed);
	}

	@Override
	protected void onPause() {
		// Cleared so pushed updates do not reach a paused screen.
		ContactDataUpdate.getInstance().setOnContactUpdatePushed(null);
		super.onPause();
	}

	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		toolBar.left_btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button closes the screen.
				finish();
			}
		});
	}


	private void updateContactList() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread; the result is applied through the handler.
				contactNode = contactDataUpdate.getNodesById("");// 获取通讯录列表
				handler.post(new Runnable() {

					@Override
					public void run() {
						refreshContactList();
					}

				});

			}
		}).start();
	}

	protected void refreshContactList() {
		// Does nothing until initContactList has set the adapter.
		if (mAdapter != null) {
			mAdapter.setNodes(contactNode);
			mAdapter.notifyDataSetChanged();

			contactListView.onRefreshComplete();
		}
	}

	protected void initContactList(TreeAdapter adapter) {
		"action.from.main".equals(getIntent().getAction());
		// The split row goes after any earlier headers and before the admin row.
		if (hasHeaderView) {
			View splitView = getHeaderSpliteView();
			contactListView.getRefreshableView().addHeaderView(splitView);
		}
		View adminView = getAdminView();
		if (adminView != null) {
			contactListView.getRefreshableView().addHeaderView(getAdminView());
		}
		// hasHeaderView is read above, so subclasses must add their headers before calling this
		// method; the headers go in before setAdapter.
		mAdapter = adapter;
		mAdapter.setNodes(contactNode);
		contactListView.setAdapter(mAdapter);
	}

	/**
	 * 创建一个模拟的编辑框
	 */
	private View getSearchView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.search_header_bt, null);
	}

	protected void addSearchBar(final Fragment searchFragment) {
		hasHeaderView = true;

		View view = getSearchView();
		view.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				try {
					// The isAdded check stops repeated taps from adding the fragment twice. The
					// back stack lets Back remove it, and commitAllowingStateLoss avoids the
					// exception thrown after the state has been saved.
					if (!searchFragment.isAdded()) {
						FragmentManager fm = ContactBaseActivity.this
								.getFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						((ContactSearchFragment) searchFragment).reset();
						ft.add(R.id.contact_rl, searchFragment);
						ft.addToBackStack("search");
						ft.commitAllowingStateLoss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		contactListView.getRefreshableView().addHeaderView(view);
	}

	/**
	 * 创建header
	 */
	private View getHeaderView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.contact_header_row, null);
		// The tag holds the name TextView, so the add header methods can set the label through
		// getTag.
		view.setTag(view.findViewById(R.id.contact_header_row_name_tv));
		return view;
	}

	/**
	 * 创建分割条
	 */
	private View getHeaderSpliteView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.contact_splite_row, null);
	}

	/**
	 * 生成admin——view
	 */
	private View getAdminView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.contact_admin_row, null);
		Contacts contacts = contactDataUpdate.getAdminContact();
		// The tag carries the admin contact, which the click listener reads to open its detail
		// page.
		view.setTag(contacts);
		if (contacts == null) {
			// With no admin contact, null is returned and initContactList adds no admin row.
			view = null;
		} else {
			this.adminViewName = (TextView) view
					.findViewById(R.id.contact_list_personal_name_tv);
			this.adminViewName.setText(contacts.getName());

			this.adminViewPhone = (TextView) view
					.findViewById(R.id.contact_list_personal_ipphone_tv);
			this.adminViewPhone.setText(contacts.getIpPhone());
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ContactBaseActivity.this.onAdminSelect((Contacts) v
							.getTag());
				}
			});
			TextView jobTv = (TextView) view
					.findViewById(R.id.contact_list_personal_job_tv);
			jobTv.setText(R.string.contact_admin_str);
			ImageView photoView = (ImageView) view
					.findViewById(R.id.contact_list_personal_photo_iv);
			photoView.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_admin));
		}

		return view;
	}

	private void setAdminData(View view) {
	}

	/**
	 * Opens the detail page with the contact's id as "userId"; a null contact is ignored.
	 */
	protected void onAdminSelect(Contacts contacts) {
		if (contacts != null) {
			Intent intent = new Intent(this, ContactDetialActivity.class);
			intent.putExtra("userId",
					contacts.getId());
			startActivity(intent);
		}
	}

	/**
	 * 组信息
	 */
	protected void addGroupHeader(View.OnClickListener onGroupClick) {
		hasHeaderView = true;

		View view = getHeaderView();
		((TextView) view.getTag()).setText(R.string.mina_group);
		((ImageView) view.findViewById(R.id.contact_header_image_iv))
				.setImageResource(R.drawable.ico_contact_group);
		view.setOnClickListener(onGroupClick);
		contactListView.getRefreshableView().addHeaderView(view);
	}

	/**
	 * 快捷联系人
	 */
	protected void addGeneralHeader(View.OnClickListener onGroupClick) {
		hasHeaderView = true;

		View view = getHeaderView();
		((TextView) view.getTag()).setText(R.string.contact_type_favorite);
		((ImageView) view.findViewById(R.id.contact_header_image_iv))
				.setImageResource(R.drawable.ico_contact_commen);
		view.setOnClickListener(onGroupClick);
		contactListView.getRefreshableView().addHeaderView(view);
	}

	/**
	 * 签到、活体常用联系人
	 */
	protected void addMySignHeader(View.OnClickListener onGroupClick) {
		hasHeaderView = true;

		View view = getHeaderView();
		((TextView) view.getTag())
				.setText(R.string.attendance_contact_common);
		((ImageView) view.findViewById(R.id.contact_header_image_iv))
				.setImageResource(R.drawable.ico_contact_commen);
		view.setOnClickListener(onGroupClick);
		contactListView.getRefreshableView().addHeaderView(view);
	}

	/**
	 * Adds the attendee header row with the meeting icon.
	 */
	protected void addMeetingHeader(View.OnClickListener onMeetingClick) {
		hasHeaderView = true;

		View view = getHeaderView();
		((TextView) view.getTag()).setText(R.string.contact_type_attend);
		((ImageView) view.findViewById(R.id.contact_header_image_iv))
				.setImageResource(R.drawable.ico_meeting_commen);
		view.setOnClickListener(onMeetingClick);
		contactListView.getRefreshableView().addHeaderView(view);
	}

	/**
	 * Adds the personal contacts header row with the local contact icon.
	 */
	protected void addPersonalHeader(View.OnClickListener onPersonalClick) {
		hasHeaderView = true;

		View view = getHeaderView();
		((TextView) view.getTag()).setText(R.string.contact_type_psersonal);
		((ImageView) view.findViewById(R.id.contact_header_image_iv))
				.setImageResource(R.drawable.ico_contact_local);
		view.setOnClickListener(onPersonalClick);
		contactListView.getRefreshableView().addHeaderView(view);
	}

	@Deprecated
	protected void addHeader(String tag, View.OnClickListener onClick) {
		hasHeaderView = true;

		View view = getHeaderView();
		((TextView) view.getTag()).setText(tag);
		view.setOnClickListener(onClick);
		contactListView.getRefreshableView().addHeaderView(view);
	}

	// 日历共享联系人
	protected void addShareHeader(View.OnClickListener onPersonalClick) {
		hasHeaderView = true;

		View view = getHeaderView();
		((TextView) view.getTag()).setText(R.string.calendar_share_title);
		((ImageView) view.findViewById(R.id.contact_header_image_iv))
				.setImageResource(R.drawable.ico_calendar_share);
		view.setOnClickListener(onPersonalClick);
		contactListView.getRefreshableView().addHeaderView(view);
	}
}
