/*
 * Lists the users the current calendar is shared with and lets the user select or remove them.
 * getShareUser asks the server for the share list, joins the user ids with ';' and resolves them
 * to Contacts through ContactDataUpdate. Selection is kept in selectContactList, which starts as
 * ContactSelectTabActivity's shared list when that one is non-empty. Every selection change is
 * also forwarded to ContactSelectTabActivity.doSelect. service() and reView() push contactses into
 * the adapter and sync the select-all checkbox. A long click offers deleting a share through
 * delPopShare, after which the list is fetched again.
 */
package com.zallevan.officehelper.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.adapter.CalenderShareAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.SelectHandler;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.CalenderShare;
import com.zallevan.officehelper.protocol.result.CalenderShareResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.CalenderDeleteSahre;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

/*
 * 日程共享
 */
public class CalenderShareActivity extends BaseActivityWithPattern {
    private ToolBar toolBar;
    /**
     * User ids from the last server response, joined with ';'.
     */
    private String inviteList = "";
    /**
     * Contacts currently shown, replaced by a new list on each server response and on each
     * select-all click.
     */
    List<Contacts> contactses = new ArrayList<>();
    private ListView listView;
    private CalenderShareAdapter shareAdapter;
    private ContactDataUpdate contactDataUpdate;
    private CheckBox checkBox;
    private List<String> selectContactsIds = new ArrayList<>();
    private RelativeLayout ly;
    /**
     * After onCreate this can be the very list held by ContactSelectTabActivity.selectContactList,
     * so adds and removes here also show up there.
     */
    List<Contacts> selectContactList = new ArrayList<>();
    List<CalenderShare> cals = new ArrayList<>();
    /**
     * Id picked by the last long click, read again by delResult once the server confirms the
     * deletion.
     */
    private String delUserId = "";
    /**
     * Set after a successful fetch, so onResume fetches again only after one has completed.
     */
    boolean ipUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_share);
        initToolbar();
        init();
        // Only a non-empty shared selection is adopted, and otherwise the fresh local empty list
        // stays.
        if (ContactSelectTabActivity.selectContactList != null && ContactSelectTabActivity.selectContactList.size() > 0) {
            selectContactList = ContactSelectTabActivity.selectContactList;
        }

        getShareUser();

    }

    private void initToolbar() {
        toolBar = new ToolBar(this);
        // The toolbar's left button leaves the screen the same way as the Back key.
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnContactSelectActivity();
            }
        });
        toolBar.setToolbarCentreText(getString(R.string.calendar_share_title));
        toolBar.hideRightButton();
        toolBar.hideRightTextButton();
    }

    private void init() {
        listView = (ListView) findViewById(R.id.schedule_Share_listview);
        shareAdapter = new CalenderShareAdapter(this, onSelectChange);
        listView.setAdapter(shareAdapter);
        checkBox = (CheckBox) findViewById(R.id.schedule_Share_cb);
        contactDataUpdate = ContactDataUpdate.getInstance();
        ly = (RelativeLayout) findViewById(R.id.schedule_Share_selected_rl);
        ly.setVisibility(View.GONE);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked() read inside the click listener already reflects the new state after
                // the toggle.
                boolean status = ((CheckBox) view).isChecked();
                if (status) {
                    for (Contacts contacts : contactses) {
                        contacts.setSelect(true);
                        // Skips contacts whose id is already selected, so select-all adds no
                        // duplicates.
                        if (!isChecked(contacts.getId())) {
                            selectContactList.add(contacts);
                        }
                    }
                    // contactses becomes a copy, as in the branch below.
                    contactses = new ArrayList<>(contactses);
                    Message msg = new Message();
                    msg.what = SelectHandler.SELECT_CONTACTS_LIST;
                    msg.obj = contactses;
                    // The whole shown list is forwarded at once, not contact by contact.
                    ContactSelectTabActivity.doSelect(msg, CalenderShareActivity.this);
                } else {
                    // A copy is made first so that the removals from selectContactList below do not
                    // also change the shown contacts.
                    List<Contacts> contactids = new ArrayList<>();
                    for (Contacts sel : contactses) {
                        sel.setSelect(false);
                        contactids.add(sel);
                    }
                    contactses = contactids;
                    for (Contacts sel : contactses) {
                        // Walks backwards so removing index i does not shift the next element to
                        // be checked, and every entry with that id is removed, duplicates
                        // included.
                        for (int i = selectContactList.size() - 1; i >= 0; i--) {
                            if (selectContactList.get(i).getId().equals(sel.getId())) {
                                selectContactList.remove(i);
                            }
                        }
                    }
                    Message msg = new Message();
                    msg.what = SelectHandler.REMOVE_CONTACTS_LIST;
                    msg.obj = contactses;
                    ContactSelectTabActivity.doSelect(msg, CalenderShareActivity.this);
                }

                // Refreshes the adapter and the checkbox, and resets each row's select flag from
                // selectContactList.
                service();

            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // position is used directly as an index into contactses, the list that reView
                // hands to the adapter.
                delUserId = contactses.get(position).getId();
                pupWindow(delUserId);
                return true;
            }
        });
    }

    /**
     * Single-row changes from the adapter go only to ContactSelectTabActivity, and
     * selectContactList is not changed here.
     */
    private CalenderShareAdapter.OnSelectChange onSelectChange = new CalenderShareAdapter.OnSelectChange() {
        @Override
        public void select(Contacts contacts) {

            Message msg = new Message();
            msg.what = SelectHandler.SELECT_CONTACTS;
            msg.obj = contacts;
            ContactSelectTabActivity.doSelect(msg, CalenderShareActivity.this);
        }

        @Override
        public void remove(Contacts contacts) {
            Message msg = new Message();
            msg.what = SelectHandler.REMOVE_CONTACTS;
            msg.obj = contacts;
            ContactSelectTabActivity.doSelect(msg, CalenderShareActivity.this);
        }
    };

    protected void returnContactSelectActivity() {
        ContactSelectTabActivity.returnMainContact(this);
    }

    /**
     * Back returns to contact selection; other keys keep their normal handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnContactSelectActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First redraws through reView, then sets each shown contact's select flag from whether its id
     * is in selectContactList.
     */
    private void service() {
        reView();
        if (contactses != null && contactses.size() > 0) {
            for (Contacts conts : contactses) {
                conts.setSelect(isChecked(conts.getId()));
            }
        }
    }

    private void reView() {
        shareAdapter.getContactses().clear();
        shareAdapter.setContactses(contactses);
        shareAdapter.notifyDataSetChanged();


        // Checked only when every shown contact is in the selection.
        boolean allSelected = selectContactList != null && contactses != null && contactses.size() > 0;
        if (allSelected) {
            for (Contacts c : contactses) {
                if (!isChecked(c.getId())) {
                    allSelected = false;
                    break;
                }
            }
        }
        // Example: 3 shown contacts with 2 of them selected leave the checkbox unchecked, and 0
        // shown contacts also leave it unchecked.
        if (allSelected) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * Sends a GET with the session token and language to getPopShare, with the base URL read from
     * the serverURL preference or the built-in default, and shareResult handles the reply.
     */
    private void getShareUser() {

        BaseSend send = new BaseSend();
        send.setToken(token);
        send.setLang(langString);
        sendRequest(mSharedPreferences.getString("serverURL", "https://server.example")
                + "/helper/calendarInfo/getPopShare", send, "GET", ProtocolType.GETCALENDERSHAREUSER, shareResult);

    }


    RequestResult shareResult = new RequestResult() {
        @Override
        public ProtocolType getType() {
            return ProtocolType.GETCALENDERSHAREUSER;
        }

        @Override
        public void onSuccess(Object o) {
            super.onSuccess(o);
            CalenderShareResult share = (CalenderShareResult) o;
            StringBuffer sb = new StringBuffer();
            cals = share.getCals();
            ipUpdate = true;
            if (cals != null && cals.size() > 0) {
                for (int i = 0; i < cals.size(); i++) {
                    String shareUserId = cals.get(i).getUserID();
                    // For ids a and b this builds ";a;b", and substring(1) drops the leading
                    // separator to give "a;b". The list is non-empty here, so substring(1) has a
                    // character to drop.
                    sb.append(";").append(shareUserId);
                }
                inviteList = sb.toString().substring(1);

                contactses = contactDataUpdate.getContactsListByIds(inviteList);
            } else {
                contactses = new ArrayList<>();
            }
            // Runs even when the server list is empty, in which case contactses is emptied.
            service();
        }
        @Override
        public void onFailure(CharSequence failure) {
            super.onFailure(failure);
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
        }
    };

    RequestResult delResult = new RequestResult() {
        @Override
        public ProtocolType getType() {
            return ProtocolType.DELCALSHARE;
        }

        @Override
        public void onSuccess(Object o) {
            super.onSuccess(o);
            // The refetch is asynchronous, so the selection cleanup and reView below run on the
            // current contactses before the new list arrives.
            getShareUser();
            for (Contacts cons : selectContactList) {
                if (delUserId.equals(cons.getId())) {
                    // Removing and then breaking at once ends the for-each before its iterator
                    // advances.
                    selectContactList.remove(cons);
                    selectContactsIds.remove(delUserId);
                    break;
                }
            }
            reView();

        }

        @Override
        public void onFailure(CharSequence failure) {
            super.onFailure(failure);
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
        }
    };

    private boolean isContactsDuplate(Contacts contacts) {
        return selectContactsIds.contains(contacts.getId());
    }

    /**
     * POSTs the user id to delPopShare with token and language, and delResult handles the reply.
     */
    private void deleteShare(String id) {

        CalenderDeleteSahre send = new CalenderDeleteSahre();
        send.setUserID(id);
        send.setToken(token);
        send.setLang(langString);
        sendRequest(mSharedPreferences.getString("serverURL", "https://server.example")
                + "/helper/calendarInfo/delPopShare", send, "POST", ProtocolType.DELCALSHARE, delResult);

    }

    /**
     * A linear scan comparing ids, which returns false when the selection is null or empty.
     */
    private boolean isChecked(String userId) {
        boolean selected = false;
        if (selectContactList != null && selectContactList.size() > 0) {
            for (Contacts c : selectContactList) {

                if (c.getId().equals(userId)) {
                    selected = true;
                    break;
                }
            }
        }
        return selected;
    }

    private void pupWindow(final String userId) {
        // A one-item menu in which item 0 deletes the share for the long-clicked user.
        String[] strings = new String[]{getString(R.string.calendar_share_user_del)};
        new AlertDialog.Builder(this).setItems(strings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                deleteShare(userId);
                                break;
                            default:
                                break;
                        }
                    }
                }
        ).show();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag before the request means a later resume does not fetch again until
        // this fetch succeeds.
        if(ipUpdate){
            ipUpdate =false;
            getShareUser();
        }
    }

}
