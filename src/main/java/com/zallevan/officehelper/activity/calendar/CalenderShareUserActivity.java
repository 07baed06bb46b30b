/*
 * Lets the user pick people who share calendars, loading them from the server and returning the
 * choice to the caller. onCreate seeds selectContactsIds from the fUserIds extra, builds the
 * views, then requests the share list. Its success handler turns the returned ids into contacts
 * and moves preloaded ids into selectContactList. The selection lives in two structures,
 * selectContactList and selectContactsIds, kept in step by generalIdStr, while service copies the
 * ids onto each contact's select flag and redraws. The screen closes with joined ids (back
 * button), the contact list (confirm button) or one id (row tap).
 */
package com.zallevan.officehelper.activity.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactCommenMeetingSelectActivity;
import com.zallevan.officehelper.activity.contact.ContactCommenSelectActivity;
import com.zallevan.officehelper.activity.contact.ContactOnlineSelectActivity;
import com.zallevan.officehelper.activity.contact.ContactPersonalSelectActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectActivity;
import com.zallevan.officehelper.adapter.CalenderShareAdapter;
import com.zallevan.officehelper.adapter.ContactSelectGridAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.CalenderShareUserResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.HorizontalListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CalenderShareUserActivity extends BaseActivityWithPattern {

    private ListView listView;
    private CalenderShareAdapter shareAdapter;

    private CheckBox checkBox;


    /**
     * Semicolon-joined user ids from the share list, built in onSuccess and passed to
     * getContactsListByIds.
     */
    private String inviteList = "";
    /**
     * Contacts shown in the list; empty until the share list loads, then replaced by the result of
     * getContactsListByIds.
     */
    List<Contacts> contactses = new ArrayList<>();


    /**
     * Ids of selected contacts; seeded from fUserIds before the list loads, later rebuilt from
     * selectContactList by generalIdStr.
     */
    private List<String> selectContactsIds = new ArrayList<>();

    private ToolBar toolBar;
    /**
     * Result of the back button; stays empty when no id is selected.
     */
    private String selectuserIds = "";
    private Button btn;

    private ContactDataUpdate contactDataUpdate;
    private ContactSelectGridAdapter hListAdapter;
    List<Contacts> selectContactList = new ArrayList<>();
    private HorizontalListView hListView;
    private RelativeLayout ly;

    private String fUserIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_share);
        fUserIds = getIntent().getStringExtra("fUserIds");
        if (StringUtil.isNotBlank(fUserIds)) {
            // The extra uses "','" as separator, the same form the back button writes, so a value
            // a','b yields ids a and b.
            String[] ids = fUserIds.split("','");
            for (String id : ids) {
                selectContactsIds.add(id);
            }

        }
        initToolbar();
        init();

        getShareUser();

    }

    private void initToolbar() {


        toolBar = new ToolBar(this);
        // The back button returns the selection as ids rather than contacts, still with RESULT_OK.
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                StringBuffer sb = new StringBuffer();
                if (selectContactsIds != null && selectContactsIds.size() > 0) {
                    for (String userId : selectContactsIds) {
                        sb.append(userId).append("','");
                    }
                }
                if (StringUtil.isNotBlank(sb.toString())) {
                    // Strips the trailing three-character separator: ids a and b build a','b','
                    // and end as a','b.
                    selectuserIds = sb.toString().substring(0, sb.toString().length() - 3);
                }
                data.putExtra("id", selectuserIds);

                setResult(RESULT_OK, data);
                finish();
            }
        });
        toolBar.setToolbarCentreText(getString(R.string.calendar_share_title));


        ToolBar.hideRightButton();
        ToolBar.hideRightTextButton();
    }

    private void init() {
        listView = (ListView) findViewById(R.id.schedule_Share_listview);


        shareAdapter = new CalenderShareAdapter(this, onSelectChange);
        shareAdapter.setFlag(true);
        listView.setAdapter(shareAdapter);

        checkBox = (CheckBox) findViewById(R.id.schedule_Share_cb);
        btn = (Button) findViewById(R.id.schedule_Share_select_bt);

        contactDataUpdate = ContactDataUpdate.getInstance();
        hListView = (HorizontalListView) findViewById(R.id.schedule_Share_select_lv);
        hListAdapter = new ContactSelectGridAdapter(this);
        hListView.setAdapter(hListAdapter);
        hListView.setOnItemClickListener(selectContactsItemClick);
        ly = (RelativeLayout) findViewById(R.id.schedule_Share_selected_rl);
        ly.setVisibility(View.GONE);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already holds the new state when the click listener runs.
                boolean status = ((CheckBox) view).isChecked();

                if (status) {
                    for (Contacts contacts : contactses) {
                        contacts.setSelect(true);
                    }

                    // start from an empty selection so already selected contacts are not added twice
                    selectContactList.clear();
                    selectContactList.addAll(contactses);
                    generalIdStr();
                } else {

                    for (Contacts contacts : contactses) {
                        contacts.setSelect(false);
                    }

                    selectContactList.clear();
                    generalIdStr();

                }

                // service rewrites every select flag from the rebuilt ids, so it settles what the
                // loops above set.
                service();
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                // Returns the Contacts objects themselves, unlike the back button, which returns
                // only ids.
                data.putExtra("selectContactsList", (Serializable) selectContactList);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent data = new Intent();
                // A row tap ends the screen with that one contact's id, whatever else is selected.
                data.putExtra("id", contactses.get(i).getId());
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    /**
     * Callbacks the adapter fires when a row's selection changes; both update the two selection
     * structures and then redraw through service.
     */
    private CalenderShareAdapter.OnSelectChange onSelectChange = new CalenderShareAdapter.OnSelectChange() {
        @Override
        public void select(Contacts contacts) {



            // Rejects a contact whose id is already selected, so selectContactList holds each
            // contact once.
            if (!isContactsDuplate(contacts)) {
                selectContactList.add(contacts);
                generalIdStr();
                // Because duplicates are rejected, the sizes match only when every loaded contact
                // is selected, and then select-all is ticked.
                if (selectContactList.size() == contactses.size()) {
                    checkBox.setChecked(true);
                }
            }
            service();
        }

        @Override
        public void remove(Contacts contacts) {



            if(contacts!= null){
                String contactId = contacts.getId();
                for(Contacts contact : selectContactList){
                    if(contactId.equals(contact.getId())){
                        // The loop breaks right after removing, so the for-each iterator never
                        // advances over the changed list.
                        selectContactList.remove(contact);
                        selectContactsIds.remove(contactId);
                        break;
                    }
                }
                generalIdStr();
                // After any removal not all contacts are selected, so select-all is cleared.
                checkBox.setChecked(false);
                service();
            }

        }
    };

    /**
     * Shows the caption followed by the selection count in brackets, for example caption(3) with
     * three contacts.
     */
    private void updateSelectBtnCaption() {
        String captionStr = getString(R.string.alert_ok_button_caption);

        btn.setText(captionStr + "(" + selectContactList.size() + ")");

    }

    /**
     * Rebuilds the id list from selectContactList alone, so any id without a matching contact
     * there is dropped; ids preloaded from fUserIds are added to selectContactList when the list
     * loads. Call this after every change to selectContactList, because isCheck and
     * isContactsDuplate read only the ids.
     */
    private void generalIdStr() {
        selectContactsIds.clear();

        for (Contacts contacts : selectContactList) {
            selectContactsIds.add(contacts.getId());
        }
    }

    /**
     * Copies the id selection onto each contact's select flag, then hands the list to the adapter
     * and redraws; a null or empty list only triggers the redraw.
     */
    private void service() {

        if (contactses != null && contactses.size() > 0) {
            for (Contacts contact : contactses) {
                contact.setSelect(isCheck(contact.getId()));

            }
        }
        shareAdapter.setContactses(contactses);
        shareAdapter.notifyDataSetChanged();
    }


    /**
     * Linear scan of the selected ids, so service costs one scan per listed contact.
     */
    private boolean isCheck(String userId) {

        if (selectContactsIds != null && selectContactsIds.size() > 0) {

            for (String id : selectContactsIds) {
                if (id.equals(userId)) return true;
            }
        }

        return false;
    }


    /**
     * Asks the server for all users sharing calendars, passing the inherited token and language.
     */
    private void getShareUser() {

        BaseSend send = new BaseSend();

        send.setToken(token);
        send.setLang(langString);

        // The base address comes from shared preferences under serverURL, with a built-in
        // fallback; the reply goes to shareResult.
        sendRequest(mSharedPreferences.getString("serverURL", "https://server.example") + "/helper/calendarInfo/getAllShareCreater", send,
                "GET", ProtocolType.ETCALENDERSHAREUALL, shareResult);
    }

    RequestResult shareResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.ETCALENDERSHAREUALL;
        }

        @Override
        public void onSuccess(Object object) {
            super.onSuccess(object);
            CalenderShareUserResult share = (CalenderShareUserResult) object;
            StringBuffer sb = new StringBuffer();
            if (share.getCfs() != null && share.getCfs().size() > 0) {
                for (int i = 0; i < share.getCfs().size(); i++) {
                    String shareUserId = share.getCfs().get(i).getUserID();
                    // User ids containing "zalleVan" are left out of the shared list.
                    if (!shareUserId.contains("zalleVan")) {
                        sb.append(";").append(shareUserId);
                    }
                }
                if (StringUtil.isNotBlank(sb.toString())) {
                    // substring(1) drops the leading separator: ids u1 and u2 build ;u1;u2 and
                    // become u1;u2.
                    inviteList = sb.toString().substring(1);
                    contactses = contactDataUpdate.getContactsListByIds(inviteList);
                    if (contactses != null) {
                        for (Contacts contact : contactses) {
                            // Contacts whose ids were preloaded from fUserIds join
                            // selectContactList here; the contains check keeps one already there
                            // from being added again.
                            if (isCheck(contact.getId()) && !selectContactList.contains(contact)) {
                                selectContactList.add(contact);
                            }
                        }
                    }
                    service();
                } else {
                    // Every returned id was filtered out, so the screen closes after a toast.
                    Util.sendToast(getString(R.string.calendar_share_non_user));
                    finish();
                }
            } else {
                // The server returned no sharing users at all, so the screen closes the same way.
                Util.sendToast(getString(R.string.calendar_share_non_user));
                finish();
            }


        }

        @Override
        public void onFailure(CharSequence errorMessage) {
            // Failures only reach the base handling; the list stays as it was.
            super.onFailure(errorMessage);

        }

        @Override
        public void OnErrorResult(CharSequence errorMessage) {
            super.OnErrorResult(errorMessage);
        }

    };

    /**
     * Duplicate test by id only, through the id list, so it depends on generalIdStr having run
     * after the last change.
     */
    private boolean isContactsDuplate(Contacts contacts) {
        return selectContactsIds.contains(contacts.getId());

    }

    /**
     * Handles taps in the horizontal strip of selected contacts, removing the tapped one from the
     * selection.
     */
    private AdapterView.OnItemClickListener selectContactsItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Guards against a position beyond the current selection.
            if (position < selectContactList.size()) {
                Contacts contacts = selectContactList.get(position);
                if (contacts != null) {
                    // Clears the contact from the static selection state of the other contact
                    // pickers, and from the tree adapter when one exists.
                    ContactCommenMeetingSelectActivity.deSelectContact(contacts);
                    ContactCommenSelectActivity.deSelectContact(contacts);
                    ContactPersonalSelectActivity.deSelectContact(contacts);
                    ContactOnlineSelectActivity.deSelectContact(contacts);
                    if (ContactSelectActivity.treeSelectAdapter != null) {
                        ContactSelectActivity.treeSelectAdapter.deSelect(contacts.getId());
                    }

                }
                // Removes by position, which matches the strip only while its adapter shows
                // selectContactList in the same order.
                selectContactList.remove(position);
                hListAdapter.notifyDataSetChanged();
                // Rebuilds the ids so they match the shortened list, then refreshes the count on
                // the confirm button.
                generalIdStr();
                updateSelectBtnCaption();
            }
        }
    };

}
