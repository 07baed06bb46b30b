/*
 * Shows a read-only list of meeting receipt replies passed in as a serializable "list" extra.
 * onCreate stores the list, then initToolBar sets the title and calls init to attach the adapter
 * and setListener to wire the back button. The inner adapter reads meetingReceiptDetails directly
 * and shows, for each reply, the responder's name, a colored status, the response time and an
 * optional remark.
 */
package com.zallevan.officehelper.activity.meeting;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.MeetingReceiptDetail;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class MeetingReceiptActivity extends BaseActivityWithPattern {

    /**
     * Replaced in onCreate by the "list" extra; getCount reads its size, so the extra must be
     * present.
     */
    List<MeetingReceiptDetail> meetingReceiptDetails = new ArrayList<MeetingReceiptDetail>();
    private ListView listView;
    private MeetingReceiptDetailAdapter meetingReceiptDetailAdapter;
    ToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_receipt_detail);
        // The extra must hold a List of MeetingReceiptDetail, since the cast is unchecked.
        meetingReceiptDetails = (List<MeetingReceiptDetail>) getIntent().getSerializableExtra("list");
        initToolBar();
    }

    private void initToolBar() {
        toolBar = new ToolBar(MeetingReceiptActivity.this);
        ToolBar.hideRightButton();
        toolBar.setToolbarCentreText(getString(R.string.title_meeting_receipt_detail_string));
        // List setup runs here, after setContentView, because init looks up the ListView in the
        // inflated layout.
        init();
        setListener();
    }

    private void init() {
        listView = (ListView) findViewById(R.id.meeting_receipt_detail_listview);
        meetingReceiptDetailAdapter = new MeetingReceiptDetailAdapter(MeetingReceiptActivity.this);
        listView.setAdapter(meetingReceiptDetailAdapter);
    }

    private void setListener() {
        ToolBar.left_btn.setOnClickListener(listener);
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_back_btn:
                    finish();
                    break;

            }
        }
    };

    class MeetingReceiptDetailAdapter extends BaseAdapter {

        /**
         * Kept but not used for inflating; rows are inflated through the activity's
         * getSystemService.
         */
        Context context;

        public MeetingReceiptDetailAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return meetingReceiptDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows get a holder caching all five text views; recycled rows reuse the holder
            // from their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.activity_meeting_receipt_detail_row, null);

                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.meeting_receipt_detail_name);
                viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.meeting_receipt_detail_status);
                viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.meeting_receipt_detail_time);
                viewHolder.remarkTextView = (TextView) convertView.findViewById(R.id.meeting_receipt_detail_remark);
                viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.meeting_receipt_detail_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MeetingReceiptDetail meetingReceiptDetail = meetingReceiptDetails.get(position);

            ContactDataUpdate update = ContactDataUpdate.getInstance();
            // With a user id the name comes from the contact data by that id; otherwise the stored
            // userName is shown.
            if (StringUtil.isNotBlank(meetingReceiptDetail.getUserId())) {
                viewHolder.nameTextView.setText(update.getNameById(meetingReceiptDetail.getUserId()));
            } else {
                viewHolder.nameTextView.setText(meetingReceiptDetail.getUserName());
            }

            // Status 1 shows the first status string in red; any other value, including 0, shows
            // the second in green.
            if (meetingReceiptDetail.getStatus() == 1) {
                viewHolder.statusTextView.setTextColor(Color.RED);
                viewHolder.statusTextView.setText(getString(R.string.meeting_receipt_detail_status_string_01));
            } else {
                viewHolder.statusTextView.setTextColor(Color.GREEN);
                viewHolder.statusTextView.setText(getString(R.string.meeting_receipt_detail_status_string_02));
            }

            viewHolder.timeTextView.setText(meetingReceiptDetail.getResTime());

            // The remark label and its text are shown only when a remark is present.
            if (StringUtil.isNotBlank(meetingReceiptDetail.getRemark())) {
                viewHolder.remarkTextView.setText(getString(R.string.meeting_receipt_detail_remark_string));
                viewHolder.contentTextView.setText(meetingReceiptDetail.getRemark());
            } else {
                // Both are cleared, because a recycled row may still show the previous row's
                // remark.
                viewHolder.remarkTextView.setText("");
                viewHolder.contentTextView.setText("");
            }

            return convertView;
        }

        class ViewHolder {
            public TextView nameTextView;
            public TextView statusTextView;
            public TextView timeTextView;
            public TextView remarkTextView;
            public TextView contentTextView;
        }

    }
}
