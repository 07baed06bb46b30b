/*
 * Binds a list of public account message summaries, one row each, showing the account photo, name,
 * latest article, a date and an unread count badge. The server URL read at construction prefixes
 * every icon path. Photos start from a rounded placeholder and are later replaced through an
 * AsyncImageLoader, whose callback finds the image view in the ListView by its URL tag.
 */
package com.zallevan.officehelper.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.protocol.result.PublicAccountMsgList;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountListAdapter extends BaseAdapter {
    /**
     * Replaced in the constructor by the caller's list, which must be non-null because getCount
     * calls size on it.
     */
    private List<PublicAccountMsgList> data = new ArrayList<PublicAccountMsgList>();
    private Context context;
    public String url = "";
    AsyncImageLoader imageLoader;
    /**
     * Searched by the image callback for the view tagged with a loaded URL.
     */
    private ListView listView;

    public PublicAccountListAdapter(Context context, ListView listview,
                                    List<PublicAccountMsgList> data) {
        this.context = context;
        this.data = data;
        // Read once here, so later changes to the server URL do not affect this adapter's icon
        // addresses.
        this.url = PrefName.getServerUrl();
        this.listView = listview;
        this.imageLoader = new AsyncImageLoader();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 方法：当前列表的实现方法
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Child views are inflated and looked up only for a new row; a recycled row returns its
        // holder through the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_public_account_list_item, null);
            viewHolder.photoImageView = (ImageView) convertView
                    .findViewById(R.id.public_account_list_item_photo);
            viewHolder.nameTextView = (TextView) convertView
                    .findViewById(R.id.public_account_list_item_name);
            viewHolder.timeTextView = (TextView) convertView
                    .findViewById(R.id.public_account_list_item_time);
            viewHolder.titleTextView = (TextView) convertView
                    .findViewById(R.id.public_account_list_item_title);
            viewHolder.readTextView = (TextView) convertView
                    .findViewById(R.id.public_account_list_item_read_count);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ImageView sendImage = viewHolder.photoImageView;

        Bitmap d = null;
        Bitmap b = ImageTool.drawableToBitmapByBD(context.getResources()
                .getDrawable(R.drawable.nophoto));
        // The rounded placeholder is drawn first so a recycled row does not keep the previous
        // account's photo while loading.
        sendImage.setImageBitmap(ImageTool.getRoundedBitmap(b));

        // This address is both the view tag and the load key, and the callback relies on that to
        // find the row.
        String photosUrl = url + data.get(position).getIcon();
        if (StringUtil.isNotBlank(photosUrl)) {
            sendImage.setTag(photosUrl);
            d = imageLoader.loadDrawable(photosUrl,
                    new AsyncImageLoader.ImageCallback() {
                        public void imageLoaded(Bitmap imageDrawable,
                                                String imageUrl) {
                            // 只更新仍显示该地址的图片控件
                            ImageView imageViewByTag = (ImageView) listView
                                    .findViewWithTag(imageUrl);
                            // If no view carries this tag, the row has been reused for another
                            // address and the bitmap is dropped.
                            if (imageViewByTag != null) {
                                imageViewByTag
                                        .setImageBitmap(ImageTool
                                                .getRoundedBitmap(imageDrawable));
                            }
                        }
                    });
        }
        // A bitmap returned at once is shown now; null keeps the placeholder until the callback.
        if (d == null) {
            sendImage.setImageBitmap(ImageTool.getRoundedBitmap(b));
        } else {
            sendImage.setImageBitmap(ImageTool.getRoundedBitmap(d));
        }

        viewHolder.nameTextView.setText(data.get(position).getName());
        // A count above zero is shown as text, so 3 displays "3". Zero or less hides the badge,
        // which also clears it on a recycled row.
        if (data.get(position).getMesCount() > 0) {
            viewHolder.readTextView.setVisibility(View.VISIBLE);
            viewHolder.readTextView.setText(String.valueOf(data.get(position)
                    .getMesCount()));
        } else
            viewHolder.readTextView.setVisibility(View.GONE);
        viewHolder.titleTextView.setText(data.get(position).getArticle());
        // The long value from getDate is formatted for display by TimeUtil.getDateByLong.
        viewHolder.timeTextView.setText(TimeUtil.getDateByLong(data.get(
                position).getDate()));

        return convertView;
    }

    class ViewHolder {
        ImageView photoImageView;
        TextView nameTextView;
        TextView titleTextView;
        TextView timeTextView;
        TextView readTextView;
    }

}
