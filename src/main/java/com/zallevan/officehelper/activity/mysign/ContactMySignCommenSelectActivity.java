/*
 * Shows the people recently copied on sign-in records and lets the user tick them inside a tab of
 * ContactSelectTabActivity. A GET to the sign server returns user ids, which are resolved to local
 * Contacts through ContactDataUpdate and put into a pull-to-refresh list. Ticking or unticking a
 * row is sent synchronously to the parent's selectHandler. The parent can untick a row through the
 * static deSelectContact. The list and adapter are static so that method can reach them, which is
 * why onDestroy only releases the adapter this page created.
 */
package com.zallevan.officehelper.activity.mysign;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.activity.contact.PersonalInternalDetailActivity;
import com.zallevan.officehelper.activity.mysign.adapter.MySignCommenSelectAdapter;
import com.zallevan.officehelper.activity.mysign.mode.CommenSelectObject;
import com.zallevan.officehelper.activity.mysign.mode.SignCommenObject;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.SelectHandler;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactMySignCommenSelectActivity extends BaseActivityWithPattern {
    private PullToRefreshListView listView;
    /**
     * Static so deSelectContact can reach it without an instance; initList replaces it each time a
     * page is created.
     */
    private static List<Contacts> contactsList = new ArrayList<Contacts>();
    /**
     * Static counterpart of pageAdapter; a newer page overwrites it in initList, and it is null
     * after its page is destroyed.
     */
    private static MySignCommenSelectAdapter mAdapter;
    /**
     * Instance copy of the adapter this page created, compared against mAdapter in onDestroy.
     */
    private MySignCommenSelectAdapter pageAdapter;
    private View nodataView;
    private ContactDataUpdate contactDataUpdate;
    public static Handler deSelectHandler = new Handler(Looper.myLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysing_commen_contact);
        // Order matters: nodataView must exist before initList sets it as the empty view, and
        // listView must be set before initListClick attaches the listener.
        initParm();
        initToolBar();
        initList();
        initListClick();
        initData();
    }

    private void initParm() {
        nodataView = new NoDataView(this);
        contactDataUpdate = ContactDataUpdate.getInstance();
    }

    protected void initListClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Drops taps whose position does not index the current list, for example after a
                // refresh emptied it.
                if (position < 0 || position >= contactsList.size()) {
                    return;
                }
                Contacts contacts = contactsList.get(position);
                if (contacts != null) {
                    // AD-type contacts open the detail page by id only; any other contact is
                    // passed whole as a serializable extra under the phone-number key.
                    if (contacts.isAdType()) {
                        Intent intent = new Intent(
                                ContactMySignCommenSelectActivity.this,
                                ContactDetialActivity.class);
                        intent.putExtra("userId", contacts.getId());
                        startActivity(intent);
                    } else if (!contacts.isAdType()) {
                        Intent data = new Intent(
                                ContactMySignCommenSelectActivity.this,
                                PersonalInternalDetailActivity.class);
                        data.putExtra(Intent.EXTRA_PHONE_NUMBER, contacts);
                        startActivity(data);
                    }
                }
            }

        });
    }

    private void initList() {
        // A fresh list is assigned before the adapter is built so the adapter and the static field
        // share the same instance.
        contactsList = new ArrayList<Contacts>();
        mAdapter = new MySignCommenSelectAdapter(this, contactsList,
                onSelectChange);
        pageAdapter = mAdapter;
        listView = (PullToRefreshListView) findViewById(R.id.enterprise_contact_lv);
        listView.setAdapter(mAdapter);
        listView.setOnRefreshListener(onRefresh);
        listView.setEmptyView(nodataView);
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText("最近抄送人");
        toolBar.left_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnContactSelectActivity();
            }
        });
    }

    /**
     * Pull-down re-sends the same request; the spinner is stopped in the dataResult callbacks.
     */
    private PullToRefreshBase.OnRefreshListener<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            initData();
        }
    };

    private void initData() {
        // No parameters are sent; the parsed reply arrives in dataResult, typed by
        // ProtocolType.MYSIGNCOMMEN.
        HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl()
                + "/saa/smart/attendance/getHistoryCC", null, "GET",
                ProtocolType.MYSIGNCOMMEN, dataResult);
    }

    private RequestResult dataResult = new RequestResult() {

        @Override
        public void onSuccess(Object data) {
            // A reply that arrives after the page is destroyed is dropped.
            if (isDestroyed()) {
                return;
            }
            // Relies on the protocol layer having parsed this request type into a
            // CommenSelectObject.
            CommenSelectObject result = (CommenSelectObject) data;
            List<SignCommenObject> newList = result.getData();
            // An empty result clears the list that is already shown.
            if (newList.size() != 0) {
                // Which contacts appear, and in what order, is decided by the local lookup in
                // findContactById.
                List<Contacts> list = findContactById(newList);
                updateListView(list);
            } else {
                updateListView(new ArrayList<Contacts>());
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            Util.sendToast(failure);
            // Failure paths stop the refresh spinner but leave the current rows unchanged.
            listView.onRefreshComplete();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            Util.print(error);
            listView.onRefreshComplete();
        }
    };

    // 10: 通知父页面新增选择；20: 通知父页面移除选择
    private MySignCommenSelectAdapter.OnSelectChange onSelectChange = new MySignCommenSelectAdapter.OnSelectChange() {

        @Override
        public void select(Contacts contacts) {
            // handleMessage is called directly, so the parent updates its selection on this thread
            // before select returns.
            Message msg = new Message();
            msg.what = SelectHandler.SELECT_CONTACTS;
            msg.obj = contacts;
            ((ContactSelectTabActivity) getParent()).selectHandler
                    .handleMessage(msg);
        }

        @Override
        public void remove(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.REMOVE_CONTACTS;
            msg.obj = contacts;
            ((ContactSelectTabActivity) getParent()).selectHandler
                    .handleMessage(msg);
        }
    };

    /**
     * Removes every entry whose id equals the signed-in user's id, in place, using the iterator so
     * removal during the loop is allowed; [A, me, B] becomes [A, B], and the same list object is
     * returned.
     */
    protected List<Contacts> removeCurrentUser(List<Contacts> newList) {
        String currUserId = PrefName.getCurrUserId();
        Iterator<Contacts> iterator = newList.iterator();
        while (iterator.hasNext()) {
            if (currUserId.equals(iterator.next().getId())) {
                iterator.remove();
            }
        }
        return newList;
    }

    /**
     * Back does not finish this page; it switches the parent's tab host to the tab tagged
     * ContactSelectTabActivity.
     */
    protected void returnContactSelectActivity() {
        ((ContactSelectTabActivity) getParent()).contactTabHost
                .setCurrentTabByTag("ContactSelectTabActivity");
    }

    /**
     * Collects user ids in reply order, duplicates included, and resolves them in one lookup.
     */
    protected List<Contacts> findContactById(List<SignCommenObject> newList) {
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < newList.size(); i++) {
            String id = newList.get(i).getUserId();
            data.add(id);
        }
        return contactDataUpdate.getContactsListByIds(data);
    }

    /**
     * Clears and refills the shared list instance the adapter holds, so notifyDataSetChanged is
     * enough to redraw.
     */
    protected void updateListView(List<Contacts> list) {
        contactsList.clear();
        contactsList.addAll(list);
        listView.onRefreshComplete();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken over; it switches tabs and reports the event as handled.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        returnContactSelectActivity();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer page may already own the shared adapter; only this page's own one is released.
        if (mAdapter == pageAdapter) {
            mAdapter = null;
        }
    }

    public static void deSelectContact(Contacts contacts) {
        // mAdapter is null once the page that owns it has been destroyed, and then the call does
        // nothing.
        if (contactsList != null && mAdapter != null) {
            for (Contacts cont : contactsList) {
                // Rows with a non-blank id are matched by id; rows without one fall back to
                // comparing fcId. Only the first match is unticked.
                if (StringUtil.isNotBlank(cont.getId())) {
                    if (cont.getId().equals(contacts.getId())) {
                        cont.setSelect(false);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                } else {
                    if (cont.getFcId() == contacts.getFcId()) {
                        cont.setSelect(false);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }
}
