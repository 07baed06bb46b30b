/*
 * Shows the phone's local contacts in a searchable, pull-to-refresh list with a letter side bar,
 * and in meeting mode returns the checked ones to the caller. onCreate reads the intent flags,
 * builds the toolbar and side bar, loads contacts from ContactDataUpdate into the static
 * contactDatas list, then binds the adapter. A registered ContactsWatcher reloads that list
 * whenever the cache changes, and pull-to-refresh only asks ContactDataUpdate to rebuild the
 * cache, so the list updates through that watcher. The adapter and list are static so
 * deSelectContact can uncheck an entry from outside; onDestroy removes the watcher and releases
 * the adapter.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.ContactImportPersonalAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.ContactsWatcher;
import com.zallevan.officehelper.contact.PhoneContact;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.PersonalContactData;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SearchHeaderView;
import com.zallevan.officehelper.widget.SideBar;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 导入本地安卓手机通讯录
 */
public class ContactImportActivity extends BaseActivityWithPattern {
	/**
	 * Result extra key under which the meeting-mode select button returns the checked Contacts
	 * list.
	 */
	public static final String EXT_SELECT_CONTACTS = "select.contacts";
	/**
	 * Intent action that turns on the select button; any other action hides both right toolbar
	 * buttons.
	 */
	public static final String ACTION_SELECT_BY_MEETING = "select.by.meeting";
    private PullToRefreshListView listView;
    private SideBar sideBar;
    /**
     * Static so the static deSelectContact can reach the live adapter; each instance overwrites it
     * in initList, and subclasses supply their own adapter through getAdapter.
     */
    protected static ContactImportPersonalAdapter mAdapter;
    /**
     * This instance's own adapter, compared in onDestroy so a screen clears mAdapter only if it
     * still points at its own adapter and not one set by a newer screen.
     */
    private ContactImportPersonalAdapter ownAdapter;
    private TextView showDialod;

    /**
     * Shared backing list: updateList clears and refills it in place, so the adapter built over it
     * in initList sees new data without being rebuilt.
     */
    private static List<PersonalContactData> contactDatas = new ArrayList<>();
	/**
	 * Set from the "flag" extra; when true, back and the left button go through
	 * returnContactSelectActivity instead of finish.
	 */
	private boolean flag = false;
    private boolean isMeeting = false;
    private ContactsWatcher contactsWatcher;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_commen);
        initParm();
        initToolBar();
        initView();
        // Must follow initView because updateList calls sideBar.setData; listView and mAdapter are
        // still null at this point, which notifyChage tolerates.
        getPersonalContactData();
        initList();

        ToolBar.right_btn.requestFocus();
        
        // Reloads the list whenever the local contacts cache changes, including after a
        // pull-to-refresh, until onDestroy removes the watcher.
        ContactDataUpdate.getInstance().addWatcher(contactsWatcher = new ContactsWatcher() {
			@Override
			public void onLocalContactsCacheChange() {
				getPersonalContactData();
			}
		});
    }

    private void initView() {
        sideBar = (SideBar) findViewById(R.id.sideBar);
        showDialod = (TextView) findViewById(R.id.show_dialog);
        sideBar.setData(contactDatas);
        sideBar.setTextView(showDialod);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection gives -1 when no entry starts with the touched letter, and
                // the list is then left where it is.
                int position = mAdapter.getPositionForSection(s
                        .charAt(0));
                if (position != -1) {
                    listView.getRefreshableView().setSelection(position);
                }
            }
        });
    }

    private void initParm() {
        try {
            flag = getIntent().getBooleanExtra("flag", false);
            isMeeting = getIntent().getBooleanExtra("isMeeting", isMeeting);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.contact_type_psersonal));
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (flag) {
                    returnContactSelectActivity();
                } else {
                    finish();
                }
            }
        });
        if (ACTION_SELECT_BY_MEETING.equals(getIntent().getAction())) {
            toolBar.showRightTextButton();
            ToolBar.right_text_btn.setText(getString(R.string.contact_title_select_button_caption));
            ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Collects the checked contacts from the shared adapter and hands them back
                    // with RESULT_OK.
                    List<Contacts> contacts = mAdapter.getSelectContacts();
                    Intent data = new Intent()
                            .putExtra(EXT_SELECT_CONTACTS, (Serializable) contacts);
                    setResult(RESULT_OK, data);
                    finish();
                }
            });
        } else {
            ToolBar.hideRightTextButton();
            ToolBar.hideRightButton();
        }

    }

    // 在选择界面要调用关闭activity，这里是关闭ContactSelectTabActivity.
    protected void returnContactSelectActivity() {
        ContactSelectTabActivity.returnMainContact(this);
    }

    private void initList() {
        listView = (PullToRefreshListView) findViewById(R.id.commen_contact_lv);
        addSearchHeader();
        // isMeeting ? isMeeting : flag equals isMeeting || flag: isMeeting false and flag true
        // passes true, and both false passes false.
        mAdapter = getAdapter(contactDatas, isMeeting ? isMeeting : flag);
        ownAdapter = mAdapter;
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new MyScrollListener());

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only rebuilds the cache; the watcher registered in onCreate then reloads the
                // list, and notifyChage ends the refresh indicator.
                ContactDataUpdate.getInstance().initContactsListCache();
            }
        });
    }

    private void addSearchHeader() {
        SearchHeaderView searchHeaderView = new SearchHeaderView(this);
        searchHeaderView.setSearchCallBack(new SearchHeaderView.SearchCallBack() {

            @Override
            public void search(String keyword) {
                // Filtering goes through the adapter's Filter; clearResult and stopSearch both
                // filter with an empty keyword to reset the search.
                mAdapter.getFilter().filter(keyword);
            }

            @Override
            public void clearResult() {
                // 清空过滤结果,重置状态
                mAdapter.getFilter().filter("");
            }

            @Override
            public void stopSearch() {
                mAdapter.getFilter().filter("");
            }
        });
        listView.getRefreshableView().addHeaderView(searchHeaderView);
    }
    
    protected ContactImportPersonalAdapter getAdapter(List<PersonalContactData> result, boolean flag) {
        return new ContactImportPersonalAdapter(this, result, flag, getIntent().getAction());
    }

    private void getPersonalContactData() {
        List<PersonalContactData> contacts = ContactDataUpdate.getInstance().getAllLocalContact();
        updateList(contacts);
    }

    private void updateList(List<PersonalContactData> data) {
        // A null result leaves contactDatas unchanged; the side bar is given data exactly as
        // passed.
        if (data != null) {
            contactDatas.clear();
            contactDatas.addAll(data);
        }
        sideBar.setData(data);
        notifyChage();
    }

    protected void notifyChage() {
        if (listView != null) {
            // Ends the pull-to-refresh indicator for refreshes the user started.
            listView.onRefreshComplete();
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Unchecks the first entry whose converted id matches cont's id and refreshes the adapter if
     * one is live; a null id is compared as blank through StringUtil.null2blank. Nothing changes
     * when no id matches.
     */
    public static void deSelectContact(Contacts cont) {
        if (contactDatas != null) {
            for (int i = 0; i < contactDatas.size(); i++) {
                Contacts c = PhoneContact.personalToContacts(contactDatas.get(i));
                if (c != null && StringUtil.null2blank(c.getId()).equals(cont.getId())) {
                    contactDatas.get(i).setCheck(false);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        ContactDataUpdate.getInstance().removeWatcher(contactsWatcher);
        if (mAdapter == ownAdapter) {
            mAdapter = null;
        }
        ownAdapter = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back is always consumed; any other key returns false without reaching the superclass
            // handler.
            if (flag) {
                returnContactSelectActivity();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }
    
    protected class MyScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Value 1 is AbsListView.SCROLL_STATE_TOUCH_SCROLL, so focus is cleared when the user
            // starts dragging, while the keyboard is hidden on every scroll state change.
            if (scrollState == 1) {
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            }
            Util.hideKeyboard(null, ContactImportActivity.this);
        }
    }

}
