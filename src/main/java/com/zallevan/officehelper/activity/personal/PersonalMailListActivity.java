/*
 * Shows the user's mail records from the server in a pull-to-refresh list. onCreate builds the
 * toolbar, binds the list to an adapter over the mRecords list, and sends the first request. Each
 * pull-down sends the same request again. The response callback passes the records to updateList,
 * which refills the shared list, ends the refresh state, and shows a no-data header when the list
 * is empty. Failures and error results are handled as an empty result.
 */
package com.zallevan.officehelper.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.MailListAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.MailRecord;
import com.zallevan.officehelper.protocol.result.MailRecordResult;
import com.zallevan.officehelper.protocol.send.GetMailRecords;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;
import com.zallevan.officehelper.widget.PullRefreshListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class PersonalMailListActivity extends BaseActivityWithPattern {
    /**
     * Sent as the request's offset id. Every request uses the same offset and length, so each
     * refresh fetches the same window again rather than paging further.
     */
    public static final int OFFSET = 10;

    /**
     * Number of records asked for in each request.
     */
    public static final int MAX_COUNT = 100;

    /**
     * Shared by reference with the adapter, so updateList clears and refills it in place instead
     * of assigning a new list, and notifyDataSetChanged then reflects the change.
     */
    private List<MailRecord> mRecords;

    private MailListAdapter adapter;

    private PullRefreshListView listView;

    private View noDataView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_mail_list);

        noDataView = new NoDataView(this);

        initToolBar();

        initList();

        updateRecords();
    }

    private void initToolBar() {
        ToolBar myBar = new ToolBar(this);

        // back button
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // title
        myBar.setToolbarCentreText(getString(R.string.personal_mail_title_string));

        // setting button
        myBar.showRightTextButton();
        ToolBar.right_text_btn.setText(R.string.action_settings);
        ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalMailListActivity.this, MailSettingActivity.class));
            }
        });
    }

    private void initList() {
        listView = (PullRefreshListView) findViewById(R.id.refresh_lv);
        mRecords = new ArrayList<MailRecord>();
        adapter = new MailListAdapter(this, mRecords);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(onRefreshListener);
        // Puts the list into its refreshing state before onCreate sends the first request;
        // updateList ends that state with onRefreshComplete once any callback arrives.
        listView.setRefreshing();
        listView.setOnItemClickListener(onRecordClick);
    }

    private AdapterView.OnItemClickListener onRecordClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    };

    private PullRefreshListView.OnRefreshListener onRefreshListener = new PullRefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            updateRecords();
        }
    };

    /**
     * Both failure callbacks pass null here, which leaves the list empty. For example, a response
     * with 3 records fills mRecords with those 3 and removes the header. A null or empty response
     * clears the list and shows the no-data header.
     */
    private void updateList(List<MailRecord> records) {
        mRecords.clear();

        if (records != null) {
            mRecords.addAll(records);
        }

        adapter.notifyDataSetChanged();

        listView.onRefreshComplete();

        if (mRecords == null || mRecords.size() == 0) {
            // The header is removed before it is added again, so repeated empty results never
            // stack two copies of the no-data view.
            listView.removeHeaderView(noDataView);
            listView.addHeaderView(noDataView);
        }
        else {
            listView.removeHeaderView(noDataView);
        }
    }

    private void updateRecords() {
        GetMailRecords getMail = new GetMailRecords();
        getMail.setOffsetId(OFFSET);
        getMail.setLength(MAX_COUNT);
        // Sends a GET to the getMailRecord path under the configured server URL. The outcome
        // arrives later in one of gotMailRecordsResult's three callbacks.
        HttpProtocolService.sendProtocol(PrefName.getServerUrl()
                + "/helper/client/getMailRecord", getMail, "GET", ProtocolType.MAILRECORD,
                gotMailRecordsResult);
    }

    private RequestResult gotMailRecordsResult = new RequestResult() {

        @Override
        public void onSuccess(Object res) {
            // The generic result is cast to MailRecordResult. Its mail list may be null, which
            // updateList treats the same as an empty list.
            MailRecordResult result = (MailRecordResult) res;
            List<MailRecord> records = result.getMails();

            updateList(records);
        }

        @Override
        public void onFailure(CharSequence errorString) {
            // A failure shows the message as a toast, while an error result below only logs it.
            // Both then clear the list.
            Util.sendToast(MyApplication.getContext(), errorString);

            updateList(null);
        }

        @Override
        public void OnErrorResult(CharSequence errorString) {
            Util.print(errorString);

            updateList(null);
        }
    };

}
