/*
 * Builds each row of the system message list from a list of Message objects. getView inflates or
 * reuses a row, then picks the type icon and caption from the message's numeric type, and fills in
 * the content, read marker and display time. Public account messages (type 2000) take the sender
 * name as caption instead and load a round icon through an AsyncImageLoader that all rows share.
 * The image view's tag holds the address being waited for, so a late result is not drawn into a
 * recycled row. Until setMessages supplies a list, the initial empty list gives zero rows.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类：系统消息列表的Adapter
 */
public class MessageSystemAdapter extends BaseAdapter {
    private Context context;// 上下文
    /**
     * Holds the caller's list by reference after setMessages; it may become null, which getCount
     * treats as zero rows.
     */
    List<Message> messages = new ArrayList<Message>();

    /**
     * One loader serves the whole adapter, so every row's icon request goes through the same
     * instance.
     */
    private AsyncImageLoader imageLoader = null;

    /**
     * Static and shared by every instance; it is put in front of the server address when a public
     * account icon URL is built.
     */
    public static String url = "";

    public MessageSystemAdapter(Context context) {

        this.context = context;
        imageLoader = new AsyncImageLoader();

    }

    /**
     * 方法：设置消息列表
     * @param messages
     */
    public void setMessages(List<Message> messages) {
        // Stores the list itself, not a copy, so later changes by the caller appear the next time
        // rows are drawn; null is accepted and yields no rows.
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position in it.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Nothing is exposed per position; getView reads messages straight from the list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 方法：当前列表的实现方法
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // Only a fresh row is inflated and has its child views looked up once; a recycled row
        // brings its holder back through the tag set below.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.main_message_listview_row, null);
            viewHolder.typeImageView = (ImageView) convertView.findViewById(R.id.main_messgeList_type_imageview);
            viewHolder.readStatusImageView = (ImageView) convertView.findViewById(R.id.main_messgeList_readtype_imageview);
            viewHolder.contentTextView = (TextView) convertView.findViewById(R.id.main_messgeList_content_textview);
            viewHolder.infoTextView = (TextView) convertView.findViewById(R.id.main_messgeList_info_textview);
            viewHolder.notReadCountTextView = (TextView) convertView.findViewById(R.id.main_messagelist_not_read_count);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.main_messgeList_content_time);
            viewHolder.readImageView = (ImageView) convertView.findViewById(R.id.main_messagelist_not_read_iamge);

            // The holder is stored on the row so the else branch can recover it without new
            // findViewById calls.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // position must lie within 0 to getCount()-1, because the list is read directly with no
        // bounds check.
        Message message = messages.get(position);
        int messageTyp = message.getType();
        String name = "";
        // Clears any address left on this recycled view by an earlier public account row. The
        // image callback compares against this tag, so a pending load meant for another row finds
        // a mismatch and draws nothing here.
        viewHolder.typeImageView.setTag(null);

        // Each case sets both icon and caption, and several codes share one branch. For example,
        // 42 through 47 all give the meeting icon and caption, while 22 and 23 share the
        // missed-call icon but differ in caption.
        switch (messageTyp) {
            case 21: // 邮件
                setImage(viewHolder.typeImageView, R.drawable.ico_mail);
                name = context.getString(R.string.public_mail_button_title);
                break;
            case 22: //未接来电
                setImage(viewHolder.typeImageView, R.drawable.ico_missedcall);
                name = context.getString(R.string.message_type_select_misscall);
                break;
            case 23:
                setImage(viewHolder.typeImageView, R.drawable.ico_missedcall);
                name = context.getString(R.string.personal_cfw);
                break;
            case 41: // WIFI

                setImage(viewHolder.typeImageView, R.drawable.ico_wifi);
                name = context.getString(R.string.main_wifi_button_caption);
                break;
            case 42: // 会议
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
                setImage(viewHolder.typeImageView, R.drawable.ico_meeting);
                name = context.getString(R.string.main_meeting_button_caption);
                break;
            case 51: // 位置
            case 52:
                setImage(viewHolder.typeImageView, R.drawable.ico_workspace);

                name = context.getString(R.string.main_postion_button_caption);
                break;
            case 71: // 任务
            case 72:
            case 73:
                setImage(viewHolder.typeImageView, R.drawable.ico_task_main);
                name = context.getString(R.string.main_task_button_caption);
                break;
            case 74: // 签到
            case 75:
                setImage(viewHolder.typeImageView, R.drawable.ico_location);
                name = context.getString(R.string.main_checkin_button_caption);
                break;
            case 85:
                name = context.getString(R.string.messgae_home_title);
                setImage(viewHolder.typeImageView, R.drawable.ico_othermessage);
                break;
            case 101: // 身份认证
                setImage(viewHolder.typeImageView, R.drawable.ico_othermessage);
                name = context.getString(R.string.regist_auth_message_title);
                break;
            case 2000://公众号
                // Captured as final so the anonymous callback can reach the same image view later.
                final ImageView typeImage = viewHolder.typeImageView;
                name = message.getSenderName();
                try {
                    Bitmap d = null;
                    // The placeholder is shown first, so on a JSON error or a slow load the row
                    // shows the generic icon rather than the previous row's picture.
                    typeImage.setImageResource(R.drawable.ico_othermessage);
                    // ext must be a JSON object with an "icon" string. Otherwise a JSONException
                    // is thrown and caught below, and the placeholder and sender name remain.
                    JSONObject jsonObject = new JSONObject(message.getExt());
                    String photosUrl = PrefName.getServerUrl() + jsonObject.getString("icon");
                    if (StringUtil.isNotBlank(photosUrl)) {

                        // The static url prefix goes in front of the server address plus the
                        // relative icon path. This exact string is both the view's tag and the key
                        // requested from the loader.
                        final String iconUrl = url + photosUrl;
                        typeImage.setTag(iconUrl);
                        d = imageLoader.loadDrawable(iconUrl, new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {

                                // The row may have been recycled for another message while the
                                // image loaded; if its tag no longer equals this address, the
                                // bitmap belongs elsewhere and is dropped.
                                if (!iconUrl.equals(typeImage.getTag())) {
                                    return;
                                }
                                typeImage
                                        .setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));

                            }
                        });

                    }
                    // A non-null return from loadDrawable is drawn at once, rounded. Null leaves
                    // the placeholder in place until the callback supplies the bitmap.
                    if (d == null) {
                        typeImage.setImageResource(R.drawable.ico_othermessage);
                    } else {
                        typeImage.setImageBitmap(ImageTool.getRoundedBitmap(d));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                // Unknown codes get the generic icon and keep the name set before the switch.
                setImage(viewHolder.typeImageView, R.drawable.ico_othermessage);
                break;
        }
        // In this list the unread count badge is always hidden, and the unread marker shows for
        // every state except "2".
        viewHolder.contentTextView.setText(message.getContent());
        // 消息个数操作
        viewHolder.notReadCountTextView.setVisibility(View.GONE);
        // 已读 图标操作

        if (message.getState().equals("2"))
            viewHolder.readImageView.setVisibility(View.GONE);
        else
            viewHolder.readImageView.setVisibility(View.VISIBLE);


        // Colours are reapplied on every bind so a recycled row always gets the list's title and
        // body colours.
        viewHolder.contentTextView
                .setTextColor(context
                        .getResources()
                        .getColor(
                                R.color.meesage_list_item_text_title));
        viewHolder.infoTextView
                .setTextColor(context.getResources().getColor(
                        R.color.meesage_list_item_text));
        viewHolder.timeTextView.setTextColor(context.getResources().getColor(
                R.color.meesage_list_item_text));
        viewHolder.infoTextView.setText(name);
        // TimeUtil turns the message timestamp into display text, and toString makes it a String
        // for setText.
        String sendTime = TimeUtil.getDisplayDate(message.getTimeStamp()).toString();

        viewHolder.timeTextView.setText(sendTime);
        return convertView;
    }

    /**
     * 方法：设置图标状态
     */
    private void setImage(ImageView img, int id) {
        img.setImageResource(id);
    }

    /**
     * Caches a row's child views so that binding a recycled row skips view lookups.
     */
    public class ViewHolder// 界面类，包含了消息列表中的控件
    {
        public ImageView typeImageView;
        public ImageView readStatusImageView;
        public TextView contentTextView;
        public TextView infoTextView;
        public TextView timeTextView;
        public TextView notReadCountTextView;
        public ImageView readImageView;
    }
}
