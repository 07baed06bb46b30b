/*
 * Binds a list of Group entries to the rows of a forward-target list, where each entry is either a
 * group row or a section heading. An entry with a non-blank id is drawn as a group: white
 * background, a round avatar, the group name, and a member summary parsed from the JSON text
 * returned by getMembers. The avatar starts as the placeholder, and AsyncImageLoader replaces it
 * when it delivers the icon. An entry with a blank id is drawn as a heading that shows only its
 * name in the title view, on the input-area colour, with the avatar hidden. Rows are recycled
 * through a ViewHolder kept in the view's tag, and the image view's tag guards late image
 * callbacks.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrowardGroupAdapter extends BaseAdapter {
    /**
     * Prefix joined in front of each group's icon path to form the image key. It is static, so one
     * value is shared by every instance of this adapter, and the empty default leaves the icon
     * path unchanged.
     */
    public static String url = "";
    private Context mContext;
    // 用于将XML文件转换为相应的View对象
    private LayoutInflater mInflater;
    // 转发消息的目标群聊列表
    private List<Group> groups = new ArrayList<Group>();
    // 联系人管理
    private ContactDataUpdate mContactDataUpdate;
    private AsyncImageLoader imageLoader = null;
    /**
     * Id of the current user; that member is left out of the names listed in each row's summary.
     */
    private String userId;

    public FrowardGroupAdapter(Context context, String userId) {
        mContext = context;
        this.userId = userId;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContactDataUpdate = ContactDataUpdate.getInstance();
        imageLoader = new AsyncImageLoader();
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    @Override
    public int getCount() {
        // A null list from setGroups counts as empty. The list is held by reference, so a caller
        // that changes it must call notifyDataSetChanged before the next layout.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item and id 0 for every position, so click handlers must look the group up in
        // getGroups by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views are looked up once; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_group_item, null);
            viewHolder.userImage = (ImageView) convertView
                    .findViewById(R.id.group_row_image);
            viewHolder.nametv = (TextView) convertView
                    .findViewById(R.id.group_row_name);
            viewHolder.numbertv = (TextView) convertView
                    .findViewById(R.id.group_row_number);
            viewHolder.layout = (RelativeLayout) convertView
                    .findViewById(R.id.group_row_ly);
            viewHolder.tv = (TextView) convertView
                    .findViewById(R.id.group_row_tv);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.group_row_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A blank id marks a heading entry rather than a group.
        if (StringUtil.isNotBlank(groups.get(position).getId())) {
            viewHolder.userImage.setVisibility(View.VISIBLE);
            viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            // 头像
            Bitmap d = null;
            final ImageView typeImage = viewHolder.userImage;
            Bitmap b = ImageTool
                    .drawableToBitmapByBD(mContext.getResources().getDrawable(
                            R.drawable.nophoto));
            // The placeholder is shown and the tag is cleared first, so a recycled row does not
            // keep the previous group's icon or accept that group's late image.
            typeImage.setImageBitmap(b);
            typeImage.setTag(null);
            String photurl = groups.get(position).getIcon();
            if (StringUtil.isNotBlank(photurl)) {
                final String iconKey = url + photurl;
                typeImage.setTag(iconKey);
                d = imageLoader.loadDrawable(iconKey,
                        new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Bitmap imageDrawable,
                                                    String imageUrl) {
                                // The row may have been recycled to another group while loading;
                                // if the tag no longer matches this key, the bitmap is dropped.
                                if (!iconKey.equals(typeImage.getTag())) {
                                    return;
                                }
                                // 将加载的图片裁剪为圆形后设置为头像
                                Bitmap pIcon = imageDrawable;
                                typeImage.setImageBitmap(ImageTool
                                        .getRoundedBitmap(pIcon));
                            }
                        });
            }
            // d is non-null only when loadDrawable returns the bitmap at once; otherwise the
            // rounded placeholder stays until the callback runs.
            if (d == null) {
                typeImage.setImageBitmap(ImageTool.getRoundedBitmap(b));
            } else {
                typeImage.setImageBitmap(ImageTool.getRoundedBitmap(d));
            }
            viewHolder.nametv.setText(groups.get(position).getName());
            // 显示群成员
            if (StringUtil.isNotBlank(groups.get(position).getMembers())) {
                int length = 0;
                StringBuffer sb = new StringBuffer();
                try {
                    JSONArray jsonArray = new JSONArray(groups.get(position)
                            .getMembers());
                    // length is the full array size, with the current user included.
                    length = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Entries for the current user are skipped here, but they still count in
                        // length.
                        if (object.getString("userId").equals(userId)) {
                            continue;
                        }
                        // The limit checks the array index, not how many names were added. With
                        // members [self, B, C, D], the names are B and C (indexes 1 and 2), D at
                        // index 3 is dropped, and length is 4.
                        if (i < 3) {
                            if (StringUtil.isNotBlank(object
                                    .getString("userName"))) {
                                sb.append(",").append(
                                        object.getString("userName"));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed array, or an entry without userId or userName, stops parsing;
                    // the row then shows whatever count and names were gathered before the error.
                    e.printStackTrace();
                }

                viewHolder.numbertv.setText("(" + length + ")");

                if (StringUtil.isNotBlank(sb.toString())) {
                    // Each name was added with a leading comma, so substring(1) removes the first
                    // one; the example above gives 与B,C等4人.
                    viewHolder.tv.setText("与" + sb.toString().substring(1)
                            + "等" + length + "人");
                } else {
                    // Reached when no other member supplied a name, for instance when the array
                    // holds only the current user.
                    viewHolder.tv.setText("0人");
                }
            } else {
                viewHolder.numbertv.setText("");
                viewHolder.tv.setText("");
            }
        } else {
            // Heading rows hide the avatar and set only the title text.
            viewHolder.layout.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.message_input_color));
            viewHolder.userImage.setVisibility(View.GONE);
            viewHolder.title.setText(groups.get(position).getName());
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView userImage;
        public TextView nametv;
        public TextView numbertv;
        public TextView tv;
        public TextView title;
        public RelativeLayout layout;
    }
}
