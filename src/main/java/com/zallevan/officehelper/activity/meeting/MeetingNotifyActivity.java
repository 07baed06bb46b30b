/*
 * Lets the user tick reminder options for a meeting and hands the choice back to the caller as one
 * int. The incoming remindType extra is expanded by MeetingRemindType.getSelectStatus into one
 * flag per name in meeting_receipt_array. Row taps toggle both the checkbox and the matching
 * Receipt. Leaving by the toolbar back button or the back key calls setSelectAndFinish, which
 * packs the flags with MeetingRemindType.getTypeInt into a RESULT_OK reply under the same key.
 */
package com.zallevan.officehelper.activity.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import com.zallevan.officehelper.model.Receipt;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

public class MeetingNotifyActivity extends BaseActivityWithPattern {
    /**
     * The same key carries the incoming value and the returned one.
     */
    public static final String EXT_REMIND_TYPE = "remindType";
    private ListView receiptListView;
    private MeetingReceiptAdapter meetingReceiptAdapter;
    /**
     * Backing data shared with the adapter; the Receipt check flags are what gets returned.
     */
    private List<Receipt> receipts = new ArrayList<Receipt>();
    private int remindType;
    private ToolBar toolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_receipt);

        // Defaults to 0 when the caller passed no value.
        remindType = getIntent().getIntExtra(EXT_REMIND_TYPE, 0);

        initToolBar();

        initView();
    }

    private void initToolBar() {
        toolBar = new ToolBar(this);
        ToolBar.hideRightButton();

        toolBar.setToolbarCentreText(getString(R.string.message_type_select_meeting));
        ToolBar.left_btn.setOnClickListener(listener);
    }

    private void initView() {
        receiptListView = (ListView) findViewById(R.id.meeting_receipt_listview);

        String[] receiptNames = getResources().getStringArray(R.array.meeting_receipt_array);
        // selects needs at least as many entries as receiptNames, since the loop indexes both with
        // i.
        boolean[] selects = MeetingRemindType.getSelectStatus(remindType);

        for (int i = 0; i < receiptNames.length; i++) {
            Receipt r = new Receipt();
            r.setName(receiptNames[i]);
            r.setCheck(selects[i]);
            receipts.add(r);
        }

        meetingReceiptAdapter = new MeetingReceiptAdapter(receipts);

        receiptListView.setAdapter(meetingReceiptAdapter);
        receiptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The holder set in getView gives this row's checkbox.
                MeetingReceiptAdapter.ViewHolder viewHolder = (MeetingReceiptAdapter.ViewHolder) view.getTag();
                CheckBox checkBox = viewHolder.checkBox;
                checkBox.setChecked(!checkBox.isChecked());
                // The new state is also written to the Receipt, because getView resets every
                // checkbox from its Receipt when rows are redrawn or recycled.
                receipts.get(position).setCheck(checkBox.isChecked());
            }
        });
    }

    /**
     * Every exit goes through here, so the caller always gets RESULT_OK with the current
     * selection, even if nothing changed.
     */
    private void setSelectAndFinish() {
        boolean[] selects = getSelects();

        Intent data = new Intent();
        data.putExtra(EXT_REMIND_TYPE, MeetingRemindType.getTypeInt(selects));

        setResult(RESULT_OK, data);
        finish();
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_back_btn:
                    setSelectAndFinish();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // The back key is consumed here; all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setSelectAndFinish();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    protected boolean[] getSelects() {
        // Fixed at three flags: more than three receipts would overrun the array, and with fewer
        // the remaining flags stay false.
        boolean[] selects = new boolean[3];

        for (int i = 0; i < receipts.size(); i++)
            selects[i] = receipts.get(i).isCheck();
        return selects;
    }

    class MeetingReceiptAdapter extends BaseAdapter {
        /**
         * Replaced in the constructor by the activity's list, so both share the same Receipt
         * objects.
         */
        private List<Receipt> res = new ArrayList<Receipt>();

        public MeetingReceiptAdapter(List<Receipt> receipts) {
            this.res = receipts;
        }

        @Override
        public int getCount() {
            return res.size();
        }

        @Override
        public Object getItem(int i) {
            return res.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the holder cached in their tag instead of looking the views up
            // again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.activity_meeting_receipt_row, null);

                viewHolder.receiptTextView = (TextView) convertView.findViewById(R.id.meeting_receipt_row_text);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.meeting_receipt_row_checbox);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.receiptTextView.setText(res.get(position).getName());
            // Always set from the model, because a recycled row may still carry another row's
            // checkbox state.
            viewHolder.checkBox.setChecked(res.get(position).isCheck());

            return convertView;
        }

        public class ViewHolder {
            public TextView receiptTextView;
            public CheckBox checkBox;
        }

    }
}
