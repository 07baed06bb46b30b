/*
 * Lists users the server reports as online, excluding the signed-in user, with pull-to-refresh and
 * a tap that opens the user's detail screen. onCreate binds an adapter over contactsList, installs
 * the click handler through the overridable initListClick, then calls updateOnlineData, which
 * shows the refresh indicator and sends a GET request whose RequestResult callback refills
 * contactsList in place. Every callback ends the refresh indicator; failures toast the message and
 * errors are only printed.
 */
package com.zallevan.officehelper.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.ContactCommenAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.OnlineUserResult;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;
import com.zallevan.officehelper.widget.PullRefreshListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class ContactOnlineActivity extends BaseActivityWithPattern {
    protected PullRefreshListView listView;
    private ContactCommenAdapter mAdapter;
    protected List<Contacts> contactsList;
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
     * Protected so subclasses can replace what a tap does; positions outside contactsList are
     * ignored.
     */
    protected void initListClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < contactsList.size()) {
                    Intent intent = new Intent(ContactOnlineActivity.this,
                            ContactDetialActivity.class);
                    // Only the user id is passed to the detail screen, under the "userId" extra.
                    intent.putExtra("userId", contactsList.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void initList() {
        contactsList = new ArrayList<Contacts>();
        mAdapter = new ContactCommenAdapter(this, contactsList);
        listView = (PullRefreshListView) findViewById(R.id.enterprise_contact_lv);
        listView.setAdapter(mAdapter);
        listView.setOnRefreshListener(onRefresh);
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.contact_type_online));
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateOnlineData() {
        // Shows the refresh indicator first; each of the three callbacks in onlineResult clears it
        // again.
        listView.setRefreshing();
        sendRequest(PrefName.getServerUrl() + "/helper/online/getOnlineUser", null, "GET",
                ProtocolType.GETONLINEUSER, onlineResult);
    }

    private RequestResult onlineResult = new RequestResult() {

        @Override
        public void onSuccess(Object result) {
            OnlineUserResult onlineResult = (OnlineUserResult) result;
            List<Contacts> newcontacts = onlineResult.getContactsList();
            //去除人员列表中的当前用户
            newcontacts = removeCurrentUser(newcontacts);
            // Cleared and refilled in place because the adapter holds this same list object.
            contactsList.clear();
            contactsList.addAll(newcontacts);
            listView.onRefreshComplete();
            mAdapter.notifyDataSetChanged();
            if (contactsList == null || contactsList.size() == 0) {
                // The no-data header is removed before it is added, so repeated empty results
                // never stack two copies of it.
                listView.removeHeaderView(nodataView);
                listView.addHeaderView(nodataView);
            } else {
                listView.removeHeaderView(nodataView);
            }
        }

        @Override
        public void onFailure(CharSequence result) {
            // onFailure shows the message to the user, while OnErrorResult only prints it; both
            // keep the previous list.
            Util.sendToast(ContactOnlineActivity.this, result);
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
            // Pull-to-refresh simply repeats the same request.
            updateOnlineData();
        }
    };
    
    /**
     * Drops the first entry whose id equals the current user id; the loop breaks at the first
     * match, so a later duplicate would stay. The passed list itself is changed and returned.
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
}
