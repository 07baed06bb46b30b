/*
 * Binds GroupPro entries to the rows of a group list, showing a round avatar, the group name with
 * its member count, and a short member summary. Rows are recycled through a ViewHolder in the view
 * tag. The avatar starts as the rounded placeholder, and AsyncImageLoader replaces it either at
 * once, when it returns a bitmap, or later through the callback if the image view's tag still
 * holds the same icon path. The summary text comes from two string resources chosen by member
 * count, with getMembers joining the names for small groups.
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
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.GroupPro;
import com.zallevan.officehelper.protocol.result.Member;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
    /**
     * Static prefix placed before each icon path when loading. It is shared by all instances, and
     * the tag keeps the bare path without it.
     */
    public static String url = "";
    private Context mContext;
    // 用于将XML文件转换为相应的View对象
    private LayoutInflater mInflater;
    // 群聊列表
    private List<GroupPro> groups = new ArrayList<GroupPro>();
    // 联系人管理
    private ContactDataUpdate mContactDataUpdate;
    private AsyncImageLoader imageLoader = null;

    public GroupAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContactDataUpdate = ContactDataUpdate.getInstance();
        imageLoader = new AsyncImageLoader();
    }

    public List<GroupPro> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupPro> groups) {
        this.groups = groups;
    }

    @Override
    public int getCount() {
        // A null list set through setGroups is treated as empty; the list is kept by reference.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        // No item and id 0 for every position; callers index getGroups directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.activity_group_row, null);
            viewHolder.userImage = (ImageView) convertView
                    .findViewById(R.id.group_row_image);
            viewHolder.nametv = (TextView) convertView
                    .findViewById(R.id.group_row_name);
            viewHolder.numbertv = (TextView) convertView
                    .findViewById(R.id.group_row_number);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 头像
        Bitmap d = null;
        final ImageView typeImage = viewHolder.userImage;
        Bitmap b = ImageTool
                .drawableToBitmapByBD(mContext.getResources().getDrawable(
                        R.drawable.nophoto));
        typeImage.setImageBitmap(b);
        final String photurl = groups.get(position).getIcon();
        // The bare icon path is stored as the tag and the callback compares against it, so a row
        // recycled to a group with a different icon ignores this load.
        typeImage.setTag(photurl);
        if (StringUtil.isNotBlank(photurl)) {
            d = imageLoader.loadDrawable(url + photurl, new AsyncImageLoader.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                    if (!photurl.equals(typeImage.getTag())) {
                        return;
                    }
                    // 将加载的图片裁剪为圆形后设置为头像
                    Bitmap pIcon = imageDrawable;
                    typeImage.setImageBitmap(ImageTool
                            .getRoundedBitmap(pIcon));
                }
            });
        }

        // d is non-null only when the loader hands back a bitmap at once; otherwise the rounded
        // placeholder is shown until the callback fires.
        if (d == null) {
            typeImage.setImageBitmap(ImageTool.getRoundedBitmap(b));
        } else {
            typeImage.setImageBitmap(ImageTool.getRoundedBitmap(d));
        }

        // A null or empty member list shows the name alone and clears the summary.
        if (groups.get(position).getMembers() != null
                && groups.get(position).getMembers().size() > 0) {
            int count = groups.get(position).getMembers().size();
            viewHolder.nametv.setText(groups.get(position).getName() + "(" + count + ")");
            String memberStrs ;
            // With more than two members, only the first two names go into the
            // group_list_member_count2 format together with the total; five members A to E give
            // the names A,B and the count 5. With one or two members, every name is listed after
            // the group_list_member_count1 text.
            if (count > 2) {
                memberStrs = groups.get(position).getMembers().get(0)
                        .getUserName()
                        + ","
                        + groups.get(position).getMembers().get(1).getUserName();
                memberStrs = mContext.getString(R.string.group_list_member_count2, memberStrs, count);
            } else {
                memberStrs = getMembers(groups.get(position).getMembers());
                memberStrs = mContext.getString(R.string.group_list_member_count1) + memberStrs;

            }
            viewHolder.numbertv.setText(memberStrs);
        } else {
            viewHolder.nametv.setText(groups.get(position).getName());
            viewHolder.numbertv.setText("");
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView userImage;
        public TextView nametv;
        public TextView numbertv;
    }


    /**
     * Joins the user names by adding a comma before each one and dropping the first character, so
     * [A, B] gives ",A,B" and then "A,B". An empty list, or a single member with an empty name,
     * leaves at most one character and returns an empty string.
     */
    private String getMembers(List<Member> list) {
        StringBuffer sb = new StringBuffer();
        for (Member member : list) {
            sb.append(",").append(member.getUserName());
        }
        return sb.length() > 1 ? sb.substring(1) : "";
    }

}
