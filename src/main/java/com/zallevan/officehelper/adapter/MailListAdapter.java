/*
 * Renders mail records as rows with a bold sender, the title, an empty content line and a display
 * date from TimeUtil. A null record is shown as a bare empty View, and the inflate check at the
 * top handles rows recycled from such placeholders.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.model.MailRecord;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.List;

public class MailListAdapter extends BaseAdapter {

    public interface OnViewClick {

        public void viewClick(int str);
    }

    private List<MailRecord> mMailRecords;
    private Context mContext;
    private LayoutInflater inflater;

    public MailListAdapter(Context context, List<MailRecord> list) {
        mContext = context;
        mMailRecords = list;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty; the list passed in is kept by reference.
        return mMailRecords == null ? 0 : mMailRecords.size();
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
        // A recycled view without a ViewHolder tag, such as the bare View returned for a null
        // record, is not reused, and a full row is inflated instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.mail_list_row, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.name_tv);
            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.title_tv);
            viewHolder.contView = (TextView) convertView
                    .findViewById(R.id.content_tv);
            viewHolder.timeView = (TextView) convertView
                    .findViewById(R.id.time_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final MailRecord mail = mMailRecords.get(position);
        if (mail == null) {
            // A null record gets an empty View with no tag, and the row bound above is discarded
            // for this position.
            convertView = new View(mContext);
        } else {
            // Bold is set through the paint on every bind, because the holder is reused across
            // rows.
            viewHolder.nameView.getPaint().setFakeBoldText(true);
            viewHolder.nameView.setText(mail.getSender());
            viewHolder.titleView.setText(mail.getTitle());
            // The content line is always blanked, whatever the record holds.
            viewHolder.contView.setText("");
            viewHolder.timeView.setText(TimeUtil.getDisplayDate(mail
                    .getTimeStamp()));
        }

        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        TextView titleView;
        TextView contView;
        TextView timeView;
    }
}
