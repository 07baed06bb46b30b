/*
 * Feeds a list of public accounts that mixes two kinds of row: header rows showing a name, and
 * account rows with a photo, a name and either search details or a trailing image. getItemViewType
 * returns each account's follow value as the row kind, and getView inflates and binds the layout
 * and holder that match it. Account photos start as a rounded placeholder and are replaced through
 * an AsyncImageLoader, whose callback finds the target image view in the ListView by its URL tag.
 * setSearchMode switches which parts of an account row are shown the next time the row is bound.
 */
package com.zallevan.officehelper.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PublicAccountAdapter extends BaseAdapter {
    /**
     * Row kind for header rows. getItemViewType must return this or VALUE_TEXT_CONTENT, the only
     * two kinds getViewTypeCount allows.
     */
    public static final int VALUE_TEXT_TITLE = 0;
    public static final int VALUE_TEXT_CONTENT = 1;
    public static String url = "";
    AsyncImageLoader imageLoader;
    private List<PublicAccount> data = new ArrayList<PublicAccount>();
    private Context context;
    /**
     * Kept so the image callback can search the list for the view tagged with a finished URL.
     */
    private ListView listView;
    private LayoutInflater mInflater;
    /**
     * When true, account rows show the title and follow-state texts and hide the trailing image;
     * setSearchMode sets it and each getView call reads it.
     */
    private boolean isInSearch = false;

    public PublicAccountAdapter(Context context, ListView listview,
                                List<PublicAccount> data) {
        this.context = context;
        // The caller's list is kept, not copied, and must not be null because getCount calls size
        // on it.
        this.data = data;
        this.listView = listview;
        this.imageLoader = new AsyncImageLoader();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the flag; rows already on screen change when they are next bound.
     */
    public void setSearchMode(boolean isSearch) {
        this.isInSearch = isSearch;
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
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        ViewHolderFollow viewHolderFollow;
        // The kind decides both which layout a new row inflates and which holder type is read back
        // from a recycled row. ListView only hands back a convertView of the same kind, so the
        // casts below match.
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case VALUE_TEXT_TITLE:
                    viewHolderFollow = new ViewHolderFollow();
                    convertView = mInflater.inflate(R.layout.activity_public_account_item_view, null);
                    viewHolderFollow.followTextView = (TextView) convertView.findViewById(R.id.public_account_item_follow_tv);
                    viewHolderFollow.followNameTextView = (TextView) convertView.findViewById(R.id.public_account_item_follow_content);

                    convertView.setTag(viewHolderFollow);
                    break;
                case VALUE_TEXT_CONTENT:
                    viewHolder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.activity_public_account_item, null);
                    viewHolder.photoImageView = (ImageView) convertView.findViewById(R.id.public_account_item_photo);
                    viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.public_account_item_name);
                    viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.public_account_item_time);
                    viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.public_account_item_title);
                    convertView.setTag(viewHolder);
                    break;
            }
        }


        // Binding runs for new and recycled rows alike, reading the holder from the tag set during
        // inflation.
        switch (type) {
            case VALUE_TEXT_TITLE:
                viewHolderFollow = (ViewHolderFollow) convertView.getTag();
                viewHolderFollow.followTextView.setText(data.get(position).getName());
                // Only a header whose type is -20 shows the second text. Every other header hides
                // it, which also resets a recycled header.
                if (data.get(position).getType() != -20) {
                    viewHolderFollow.followNameTextView.setVisibility(View.GONE);
                } else {
                    viewHolderFollow.followNameTextView.setVisibility(View.VISIBLE);
                }
                break;
            case VALUE_TEXT_CONTENT:
                viewHolder = (ViewHolder) convertView.getTag();
                final ImageView sendImage = viewHolder.photoImageView;

                // b is the nophoto drawable as a bitmap. It is drawn rounded first so a recycled
                // row never shows the previous account's photo while the new one loads.
                Bitmap d = null;
                Bitmap b = ImageTool.drawableToBitmapByBD(context.getResources()
                        .getDrawable(R.drawable.nophoto));
                sendImage.setImageBitmap(ImageTool.getRoundedBitmap(b));

                // The server URL plus the account's relative icon path forms both the tag and the
                // load key, so the callback's lookup by URL finds this view.
                String photosUrl = PrefName.getServerUrl()
                        + data.get(position).getIcon();
                if (StringUtil.isNotBlank(photosUrl)) {
                    sendImage.setTag(photosUrl);
                    d = imageLoader.loadDrawable(photosUrl,
                            new AsyncImageLoader.ImageCallback() {
                                public void imageLoaded(Bitmap imageDrawable,
                                                        String imageUrl) {
                                    // 只更新仍显示该地址的图片控件
                                    ImageView imageViewByTag = (ImageView) listView
                                            .findViewWithTag(imageUrl);
                                    // If no view in the list carries this URL as its tag, for
                                    // example because the row scrolled away and was retagged, the
                                    // bitmap is not drawn.
                                    if (imageViewByTag != null) {
                                        imageViewByTag
                                                .setImageBitmap(ImageTool
                                                        .getRoundedBitmap(imageDrawable));
                                    }
                                }
                            });
                }
                // A bitmap returned right away is drawn now; null keeps the placeholder until the
                // callback runs.
                if (d == null) {
                    sendImage.setImageBitmap(ImageTool.getRoundedBitmap(b));
                } else {
                    sendImage.setImageBitmap(ImageTool.getRoundedBitmap(d));
                }

                viewHolder.nameTextView.setText(data.get(position).getName());

                // In search mode the title and time are VISIBLE and the trailing image is GONE;
                // outside search mode it is the reverse.
                viewHolder.titleTextView.setVisibility(isInSearch ? View.VISIBLE : View.GONE);
                viewHolder.timeTextView.setVisibility(isInSearch ? View.VISIBLE : View.GONE);
                convertView.findViewById(R.id.public_account_item_iv).setVisibility(isInSearch ? View.GONE : View.VISIBLE);

                viewHolder.titleTextView.setText(data.get(position).getSource());
                // The time view shows a follow-state label, not a time: focus 0 picks
                // public_acount_focus_yes and any other value picks public_acount_focus_no.
                viewHolder.timeTextView.setText((data.get(position).getFocus() == 0) ? R.string.public_acount_focus_yes : R.string.public_acount_focus_no);
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The follow value is used unchanged as the view type, so each account's follow must be 0
        // or 1 to fit the two kinds.
        PublicAccount msg = data.get(position);
        int type = msg.getFollow();
        Log.e("TYPE:", "" + type);
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds, matching VALUE_TEXT_TITLE and VALUE_TEXT_CONTENT.
        return 2;
    }

    class ViewHolderFollow {
        TextView followTextView;
        TextView followNameTextView;
    }

    class ViewHolder {
        ImageView photoImageView;
        TextView nameTextView;
        TextView titleTextView;
        TextView timeTextView;

    }

}
