/*
 * Multi-select version of the online user list used inside ContactSelectTabActivity: it fetches
 * online users, removes the signed-in user, marks entries already chosen through
 * ContactSelectTabActivity.setSelectCheck and shows them with check boxes. Checking or unchecking
 * a row is sent to ContactSelectTabActivity.doSelect as a Message, and a row can be unchecked from
 * outside through the static deSelectContact, which is why the adapter and list are static.
 * onResume re-applies the check state, and onDestroy nulls both statics, which the request
 * callback tests before touching the list.
 */
package com.zallevan.officehelper.activity.contact;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.ContactCommenSelectAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.SelectHandler;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.OnlineUserResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;
import com.zallevan.officehelper.widget.PullRefreshListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class ContactOnlineSelectActivity extends BaseActivityWithPattern {
    protected PullRefreshListView listView;
    /**
     * Static so deSelectContact can reach the current screen's adapter; set in initList and nulled
     * in onDestroy.
     */
    private static ContactCommenSelectAdapter mAdapter;
    /**
     * Also static and replaced with a fresh list in initList; null after onDestroy, which
     * deSelectContact checks.
     */
    protected static List<Contacts> contactsList;
    private View nodataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        nodataView = new NoDataView(this);

        initToolBar();
        initList();
        initListClick();
        updateOnlineData();
    }
    
    /**
     * Left empty: selection runs through the adapter's OnSelectChange, not item clicks.
     */
    protected void initListClick() {
    }

    private void initList() {
        contactsList = new ArrayList<Contacts>();
        mAdapter = new ContactCommenSelectAdapter(this, contactsList, onSelectChange,
                getIntent().getAction());
        listView = (PullRefreshListView) findViewById(R.id.enterprise_contact_lv);
        listView.setAdapter(mAdapter);
        listView.setOnRefreshListener(onRefresh);
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.contact_type_online));
        // Uses left_btn2 and, like back, closes through returnContactSelectActivity.
        toolBar.left_btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                returnContactSelectActivity();
            }
        });
    }

    private void updateOnlineData() {
        // Shows the refresh indicator; each callback in onlineResult clears it.
        listView.setRefreshing();
        sendRequest(PrefName.getServerUrl() + "/helper/online/getOnlineUser", null, "GET",
                ProtocolType.GETONLINEUSER, onlineResult);
    }

    private RequestResult onlineResult = new RequestResult() {

        @Override
        public void onSuccess(Object result) {
            // A response arriving after onDestroy finds mAdapter null and is dropped, so the
            // nulled list is never touched.
            if (mAdapter == null) {
                return;
            }
            OnlineUserResult onlineResult = (OnlineUserResult) result;
            List<Contacts> newcontacts = onlineResult.getContactsList();
            //去除人员列表中的当前用户
            newcontacts = removeCurrentUser(newcontacts);
            //设置人员列表中的勾选状态
            newcontacts = ContactSelectTabActivity.setSelectCheck(newcontacts);
            contactsList.clear();
            contactsList.addAll(newcontacts);
            listView.onRefreshComplete();
            mAdapter.notifyDataSetChanged();
            if (contactsList == null || contactsList.size() == 0) {
                listView.removeHeaderView(nodataView);
                listView.addHeaderView(nodataView);
            } else {
                listView.removeHeaderView(nodataView);
            }
        }

        @Override
        public void onFailure(CharSequence result) {
            Util.sendToast(ContactOnlineSelectActivity.this, result);
            listView.onRefreshComplete();
        }

        @Override
        public void OnErrorResult(CharSequence result) {
            Util.print(result);
            listView.onRefreshComplete();
        }

    };
    
    private PullRefreshListView.OnRefreshListener onRefresh = new PullRefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            updateOnlineData();
        }
    };
    
    /**
     * Removes only the first entry matching the current user id and returns the same, changed
     * list.
     */
    protected List<Contacts> removeCurrentUser(List<Contacts> newcontacts) {
        String currUserId = PrefName.getCurrUserId();
        Contacts currContact = new Contacts();
        for (Contacts contacts : newcontacts) {
            if (currUserId.equals(contacts.getId())) {
                currContact = contacts;
                break;
            }
        }
        newcontacts.remove(currContact);
        return newcontacts;
    }
    
    
    // 在选择界面要调用关闭activity，这里是关闭ContactSelectTabActivity.
    protected void returnContactSelectActivity() {
        ContactSelectTabActivity.returnMainContact(this);
    }
    
    /**
     * Forwards check changes to the tab as Messages: SELECT_CONTACTS when a row is checked,
     * REMOVE_CONTACTS when unchecked, with the contact as obj.
     */
    private ContactCommenSelectAdapter.OnSelectChange onSelectChange = new ContactCommenSelectAdapter.OnSelectChange() {

        @Override
        public void select(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.SELECT_CONTACTS;
            msg.obj = contacts;
            ContactSelectTabActivity.doSelect(msg, ContactOnlineSelectActivity.this);
        }

        @Override
        public void remove(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.REMOVE_CONTACTS;
            msg.obj = contacts;
            ContactSelectTabActivity.doSelect(msg, ContactOnlineSelectActivity.this);
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and closes the selection tab.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnContactSelectActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public static void deSelectContact(Contacts c){
        if(contactsList != null){
            for(Contacts cont : contactsList){
                // Entries with a blank id are skipped; the first id match is unchecked and the
                // adapter refreshed, then the search stops.
                if(StringUtil.isNotBlank(cont.getId())){
                    if(cont.getId().equals(c.getId())){
                        cont.setSelect(false);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }
    
    @Override
    protected void onResume() {
        // Runs before super.onResume and re-applies the tab's selection, so choices changed while
        // this screen was paused are shown.
        ContactSelectTabActivity.setSelectCheck(contactsList);
        mAdapter.notifyDataSetChanged();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing both statics lets the request callback and deSelectContact detect that no
        // screen is live.
        mAdapter = null;
        contactsList = null;
        super.onDestroy();
    }
}
