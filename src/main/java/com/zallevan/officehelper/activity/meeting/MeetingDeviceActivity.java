/*
 * Shows a checklist of meeting devices passed in by the caller and hands the current selection
 * back as the result. onCreate takes the Devices list from the Intent and pre-ticks the devices
 * whose names appear in the comma-separated "receipt" extra. The adapter draws each row from that
 * device's check flag. Each row tap flips the flag and at once sets a new result holding the
 * ticked names and ids, so the caller receives the result from the last tap when the back button
 * finishes the screen.
 */
package com.zallevan.officehelper.activity.meeting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.protocol.result.Devices;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class MeetingDeviceActivity extends BaseActivityWithPattern {
    private ListView receiptListView;
    ToolBar toolBar;
    MeetingReceiptAdapter meetingReceiptAdapter;
    /**
     * Backing list for the adapter: each Devices object carries its own check state, and list
     * positions match the ListView rows.
     */
    List<Devices> meetingDevice = new ArrayList<Devices>();

    class MeetingReceiptAdapter extends BaseAdapter {
        public class ViewHolder {
            public TextView receiptTextView;
            public CheckBox checkBox;
        }

        public MeetingReceiptAdapter() {
        }

        @Override
        public int getCount() {
            return meetingDevice.size();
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
            ViewHolder viewHolder = null;
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = ((LayoutInflater) MeetingDeviceActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.activity_meeting_receipt_row, null);
                viewHolder.receiptTextView = (TextView) convertView.findViewById(R.id.meeting_receipt_row_text);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.meeting_receipt_row_checbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.receiptTextView.setText(meetingDevice.get(position).getDeviceName());
            // The tick is restored from the model on every bind because row views are recycled.
            viewHolder.checkBox.setChecked(meetingDevice.get(position).isCheck());
            return convertView;
        }

    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_back_btn:
                    finish();
                    break;

                default:
                    break;
            }

        }
    };

    String receiptString = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_receipt);
        receiptString = getIntent().getStringExtra("receipt");
        List<Devices> list = (List<Devices>) getIntent().getSerializableExtra("list");
        // Each device whose name equals one of the comma-separated pieces is ticked; for example,
        // "A,B" ticks the devices named A and B. The others keep the check flag they arrived with.
        if (StringUtil.isNotBlank(receiptString)) {
            String[] str = receiptString.split(",");
            for (Devices devices : list) {
                for (String devName : str) {
                    if (devices.getDeviceName().equals(devName)) {
                        devices.setCheck(true);
                    }
                }
                meetingDevice.add(devices);
            }
        } else {
            // Without preselected names, the passed list is used directly with its own check
            // flags.
            meetingDevice = list;
        }
        initToolBar();
    }

    /**
     * Sets up the toolbar, then runs init and setListener, which need the content view set in
     * onCreate.
     */
    private void initToolBar() {
        toolBar = new ToolBar(this);
        ToolBar.hideRightButton();
        String name = getString(R.string.meeting_submit_devices);
        toolBar.setToolbarCentreText(name);
        init();
        setListener();
    }

    private void init() {
        receiptListView = (ListView) findViewById(R.id.meeting_receipt_listview);
        meetingReceiptAdapter = new MeetingReceiptAdapter();
        receiptListView.setAdapter(meetingReceiptAdapter);
    }

    private void setListener() {
        ToolBar.left_btn.setOnClickListener(listener);
        receiptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent();
                // The ViewHolder comes from the tag that getView set, so a tap can flip the
                // visible checkbox without rebinding the list.
                MeetingReceiptAdapter.ViewHolder viewHolder = (MeetingReceiptAdapter.ViewHolder) view.getTag();
                Devices receipt = meetingDevice.get(position);
                if (viewHolder.checkBox.isChecked()) {
                    viewHolder.checkBox.setChecked(false);
                    receipt.setCheck(false);
                } else {
                    viewHolder.checkBox.setChecked(true);
                    receipt.setCheck(true);
                }
                StringBuffer sb = new StringBuffer();
                StringBuffer sf = new StringBuffer();
                // Both strings are rebuilt from every row, so they match the ticks as they are
                // after this tap. For example, ticked devices A (id 5) and B (id 7) give "A,B" and
                // "5,7" once the trailing comma is cut.
                for (int i = 0; i < meetingDevice.size(); i++) {
                    if (meetingDevice.get(i).isCheck()) {
                        sb.append(meetingDevice.get(i).getDeviceName() + ",");
                        sf.append(meetingDevice.get(i).getDeviceId()).append(",");
                    }
                }
                if (StringUtil.isNotBlank(sb.toString())) {
                    intent.putExtra("receipt", sb.toString().substring(0, sb.toString().length() - 1));
                    intent.putExtra("deviceIds", sf.toString().substring(0, sf.toString().length() - 1));
                } else {
                    intent.putExtra("receipt", "");
                    intent.putExtra("deviceIds", "");
                }
                // The result is set on every tap without finishing, so the one set by the last tap
                // is what the caller receives when the screen closes.
                setResult(Activity.RESULT_OK, intent);
            }
        });
    }
}
