/*
 * Lists comments and likes left on a user's work-moment posts. Each row shows the reviewer's name
 * and avatar, resolved through the ContactDataUpdate singleton. It shows either a like marker or
 * the comment text depending on the message type, plus the review time. It also previews the post
 * the message refers to: its first image if it has any, otherwise its words. Avatar and preview
 * images load asynchronously and are tagged with their URL, so a load that finishes after its row
 * was rebound does not overwrite the newer content.
 */
package com.zallevan.officehelper.adapter;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.WorkMomentmyMsg;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class WorkMomentUserMsgAdapter extends BaseAdapter {
    private List<WorkMomentmyMsg> list = new ArrayList<WorkMomentmyMsg>();
    int msgId = 0;
    String userId = "";
    private ContactDataUpdate mContactDataUpdate;
    private BaseActivityWithPattern context;
    AsyncImageLoader imageLoader;
    /**
     * Static, so one base URL prefix is shared by every instance; this class never assigns it
     * beyond the initializer, and both the avatar and the preview loads prepend it.
     */
    public static String url = "";
    SmileyParser parser;

    public WorkMomentUserMsgAdapter(BaseActivityWithPattern context) {
        this.context = context;
        imageLoader = new AsyncImageLoader();
        mContactDataUpdate = ContactDataUpdate.getInstance();
        parser = new SmileyParser(context);
    }

    public List<WorkMomentmyMsg> getList() {
        return list;
    }

    public void setList(List<WorkMomentmyMsg> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_work_moment_user_msg_row, null);
            viewHolder.msgNametv = (TextView) convertView.findViewById(R.id.work_moment_user_msg_name);
            viewHolder.msgContenttv = (TextView) convertView.findViewById(R.id.work_moment_user_msg_content);
            viewHolder.photoImage = (ImageView) convertView.findViewById(R.id.work_moment_user_msg_photo);

            viewHolder.contenttv = (TextView) convertView.findViewById(R.id.work_moment_user_msg_content_tv);
            viewHolder.msgTimeTv = (TextView) convertView.findViewById(R.id.work_moment_user_msg_time);
            viewHolder.photoiv = (ImageView) convertView.findViewById(R.id.work_moment_user_msg_content_image);
            viewHolder.liketv = (TextView) convertView.findViewById(R.id.work_moment_user_msg_like);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.msgNametv.setText(mContactDataUpdate.getNameById(list.get(position).getReviewer()));
        System.out.println(position + "   list.get(position).getType():   " + list.get(position).getType());
        // Type 0 is shown as a like: the like view appears and the comment text is hidden. Any
        // other type shows getContent in the comment view instead.
        if (list.get(position).getType() == 0) {
            viewHolder.liketv.setVisibility(View.VISIBLE);
            viewHolder.msgContenttv.setVisibility(View.GONE);
        } else {
            viewHolder.msgContenttv.setVisibility(View.VISIBLE);
            viewHolder.liketv.setVisibility(View.GONE);
            viewHolder.msgContenttv.setText(list.get(position).getContent());
        }
        viewHolder.msgTimeTv.setText(TimeUtil.getDateByLong(list.get(position).getReviewTime()));
        final ImageView sendImage = viewHolder.photoImage;
        // The rounded placeholder is set before any load so a recycled row does not keep showing
        // the previous reviewer's avatar.
        final Bitmap b = ImageTool.drawableToBitmapByBD(context.getResources()
                .getDrawable(R.drawable.nophoto));
        sendImage.setImageBitmap(ImageTool.getRoundedBitmap(b));

        // This local url shadows the static field, which is why the prefix is written as
        // WorkMomentUserMsgAdapter.url on the next lines. The tag and the load use the same
        // prefixed string, so the callback's equality check can match.
        String url = mContactDataUpdate.getUserImageUrl(list.get(position).getReviewer());
        Bitmap d = null;
        sendImage.setTag(WorkMomentUserMsgAdapter.url + url);
        if (StringUtil.isNotBlank(url)) {
            d = (imageLoader.loadDrawable(WorkMomentUserMsgAdapter.url + url, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (!imageUrl.equals(sendImage.getTag())) {
                        return;
                    }
                    sendImage.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
                }
            }));
        }
        // A non-null return from loadDrawable is rounded and shown at once; null keeps the rounded
        // placeholder until the callback, and a blank avatar path never starts a load.
        if (d == null) {
            sendImage.setImageBitmap(ImageTool.getRoundedBitmap(b));
        } else {
            sendImage.setImageBitmap(ImageTool.getRoundedBitmap(d));
        }

        // The preview uses the first entry of a comma-separated image list, so a,b,c shows a, and
        // a single path without commas is used as is. Rows with an image hide the words; rows
        // without one hide the image view.
        if (StringUtil.isNotBlank(list.get(position).getNews().getImageURL())) {
            viewHolder.photoiv.setVisibility(View.VISIBLE);
            if (list.get(position).getNews().getImageURL().contains(",")) {
                String[] images = list.get(position).getNews().getImageURL().split(",");
                getImage(viewHolder.photoiv, images[0]);
            } else {
                getImage(viewHolder.photoiv, list.get(position).getNews().getImageURL());
            }

            viewHolder.contenttv.setVisibility(View.GONE);
        } else {
            viewHolder.contenttv.setVisibility(View.VISIBLE);
            viewHolder.contenttv.setText(list.get(position).getNews().getWords());
            viewHolder.photoiv.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Loads the post preview using the static url prefix, since no local shadows it here. Unlike
     * the avatar, both the nophoto placeholder and the loaded bitmap are shown without rounding.
     * The tag guard drops a late callback once the view has been rebound to a different image.
     */
    private ImageView getImage(final ImageView imageView, String url11) {
        final ImageView sendImage = imageView;
        Bitmap d = null;
        final Bitmap b = ImageTool.drawableToBitmapByBD(context.getResources()
                .getDrawable(R.drawable.nophoto));
        sendImage.setTag(url + url11);
        if (StringUtil.isNotBlank(url11)) {
            d = imageLoader.loadDrawable(url + url11, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    if (!imageUrl.equals(sendImage.getTag())) {
                        return;
                    }
                    sendImage.setImageBitmap(imageDrawable);
                }
            });
        }
        if (d == null) {
            sendImage.setImageBitmap(b);
        } else {
            sendImage.setImageBitmap(d);
        }
        return sendImage;
    }

    private void setTvContent(TextView iv, WorkMomentmyMsg comment) {
        String content = "";
        boolean isReply = false;
        String userName = "";
        String reply = "";
        ForegroundColorSpan blackSpan = new ForegroundColorSpan(context
                .getResources().getColor(R.color.meesage_list_item_text));
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(context
                .getResources().getColor(R.color.text_color_blue));
        ForegroundColorSpan blackSpan1 = new ForegroundColorSpan(context
                .getResources().getColor(R.color.meesage_list_item_text));
        SpannableString builder = new SpannableString(content);
        if (isReply) {
            builder.setSpan(blackSpan, 0, reply.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(blueSpan, reply.length(), reply.length()
                    + userName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(blackSpan1, reply.length() + userName.length(),
                    content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builder.setSpan(blackSpan, 0, content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        iv.setText(parser.replace(builder));
    }

    /**
     * Views found once at inflation and reused on recycle; photoImage holds the reviewer avatar
     * and photoiv the post preview.
     */
    class ViewHolder {
        TextView msgNametv, msgContenttv, contenttv, msgTimeTv, liketv;
        ImageView photoImage, photoiv;
    }
}
