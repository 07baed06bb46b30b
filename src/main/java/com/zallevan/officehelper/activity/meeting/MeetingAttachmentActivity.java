/*
 * Lists a meeting's attachments, received as a serializable list extra, and shows each one's name
 * and formatted size. Tapping a row opens the document URL through PhoneUtil.openWeb.
 * Long-pressing a row offers a one-item dialog that copies the URL to the clipboard, using
 * ClipData on API 11 and above and setText otherwise. The adapter and both listeners index
 * straight into mAttachments by row position, so row positions and list positions must stay
 * aligned.
 */
package com.zallevan.officehelper.activity.meeting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.List;

/**
 * 会议附件界面
 *
 */
public class MeetingAttachmentActivity extends BaseActivityWithPattern {
    /**
     * The value must be a Serializable List of Meeting.Attachment, because onCreate casts it to
     * that type.
     */
    public static final String EXT_ATTACHMENT_LIST = "attachmentList";

    /**
     * Null when the extra is missing. The adapter then reports zero rows, so no click can index
     * into the list.
     */
    private List<Meeting.Attachment> mAttachments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_attachment);
        // An unchecked cast. Elements of any other type would only fail later, when a row or click
        // reads them.
        mAttachments = (List<Meeting.Attachment>) getIntent().getSerializableExtra(EXT_ATTACHMENT_LIST);
        ListView attachmentListView = (ListView) findViewById(R.id.attachment_lv);
        AttachmentsAdapter adapter = new AttachmentsAdapter();
        attachmentListView.setAdapter(adapter);
        attachmentListView.setOnItemClickListener(attachmentClick);
        attachmentListView.setOnItemLongClickListener(attachmentLongClick);
        initToolBar();
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.attachment_list_title));
        // The left_btn field is static and was set by the ToolBar constructor just above, so this
        // closes this screen.
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //============================================attachmentList====================================

    private AdapterView.OnItemLongClickListener attachmentLongClick = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Returning true consumes the long press, so the normal item click does not also fire.
            popupCoyeDialog(mAttachments.get(position));
            return true;
        }
    };

    private AdapterView.OnItemClickListener attachmentClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row position is used directly as the list index, because getItem returns null.
            jumpToIdoc(mAttachments.get(position));
        }
    };

    protected void jumpToIdoc(Meeting.Attachment attachment) {
        // Skips a null entry instead of opening a URL from it.
        if (attachment != null) {
            //调到iDoc预览
            PhoneUtil.openWeb(this, attachment.getDocUrl());
        }
    }

    protected void popupCoyeDialog(final Meeting.Attachment attachment) {
        // The dialog has a single item, so index 0 in the click handler is the only choice
        // handled.
        String[] items = new String[]{
                getString(R.string.copy_doc_url)
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        String url = attachment.getDocUrl();

                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // API 11 and above take the ClipData path. Older platforms fall back to
                        // the plain setText call.
                        if (Build.VERSION.SDK_INT >= 11) {
                            ClipData textCd = ClipData.newPlainText(
                                    null, url);
                            cm.setPrimaryClip(textCd);
                            Util.sendToast(R.string.copy_doc_url_success);
                        } else {
                            cm.setText(url);
                            Util.sendToast(R.string.copy_doc_url_success);
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are dropped without reaching the superclass. Only
        // successful results are forwarded.
        if (resultCode != Activity.RESULT_OK) {
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private class AttachmentsAdapter extends BaseAdapter {
        private LayoutInflater inflater = MeetingAttachmentActivity.this.getLayoutInflater();

        @Override
        public int getCount() {
            // A null list yields zero rows instead of throwing.
            return mAttachments == null ? 0 : mAttachments.size();
        }

        /**
         * getItem and getItemId return placeholders. The click handlers rely on the row position
         * instead.
         */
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
            // Only newly inflated rows get a ViewHolder. Recycled rows reuse the one stored in
            // their tag, which avoids repeated findViewById calls.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.meeting_attachment_list_row, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
                viewHolder.sizeView = (TextView) convertView.findViewById(R.id.size_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(mAttachments.get(position).getDocName());
            long fileSize = mAttachments.get(position).getDocSize();
            // The size label is the attachment_size string followed by FileUtil's formatting of
            // the byte count.
            viewHolder.sizeView.setText(getString(R.string.attachment_size) + FileUtil.convertSize(fileSize));
            return convertView;
        }

        private class ViewHolder {
            public TextView nameView;
            public TextView sizeView;
        }
    }
}
