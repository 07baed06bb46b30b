/*
 * Backs a contact search box. getFilter lazily creates one ArrayFilter, whose performFiltering
 * scans the full contact list for a case-insensitive substring match on name, email, mobile, home
 * or IP phone and keeps at most eight hits. publishResults swaps those hits into contactses, which
 * getCount, getItem and getView all read. Each row shows a rounded photo that loads
 * asynchronously, plus a second line with the department name for AD contacts or otherwise a phone
 * number or a fixed label.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewNumberSearchAdapter extends BaseAdapter implements Filterable {
    /**
     * Used for the layout inflater and for string resources in getView.
     */
    private Activity activity;
    // 查询结果
    private List<Contacts> contactses;
    // 所有联系人
    private List<Contacts> allContactses;
    // 过滤器
    private Filter filter;

    public NewNumberSearchAdapter(Activity activity,
                                  List<Contacts> allcontactses) {
        this.activity = activity;
        this.allContactses = allcontactses;
    }

    @Override
    public int getCount() {
        // Before the first filter run, and after an empty query, contactses is null, so the list
        // shows no rows.
        return contactses == null ? 0 : contactses.size();
    }

    @Override
    public Contacts getItem(int position) {
        // A position outside the current results returns null instead of throwing.
        return position >= 0 && position < contactses.size() ? contactses.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated only when none is offered, and its ViewHolder
        // rides in the view's tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.contact_list_personal_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView) convertView
                    .findViewById(R.id.contact_list_personal_photo_iv);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
            viewHolder.tvJobe = (TextView) convertView
                    .findViewById(R.id.contact_list_personal_job_tv);
            viewHolder.tvPhone = (TextView) convertView
                    .findViewById(R.id.contact_list_personal_ipphone_tv);
            viewHolder.onlineiv = (ImageView) convertView
                    .findViewById(R.id.contact_list_personal_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Contacts contacts = contactses.get(position);

        // 显示个人头像
        final ImageView photoImageView = viewHolder.ivIcon;
        // The photo URL is the server URL plus the contact's photo path. It is stored as the
        // ImageView's tag so a callback that arrives after the row has been recycled can be
        // recognised.
        final String url = PrefName.getServerUrl() + contacts.getPhotoUrl();
        photoImageView.setTag(url);
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        Bitmap cacheImage = asyncImageLoader.loadDrawable(url,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                        // A load that finishes after the row shows another contact is dropped,
                        // because the tag no longer matches.
                        if (url.equals(photoImageView.getTag())) {
                            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
                        }
                    }
                });
        // loadDrawable returns a bitmap immediately when one is available; otherwise the
        // placeholder shows until the callback arrives.
        if (cacheImage == null) {
            photoImageView.setImageResource(R.drawable.nophoto);
        } else {
            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(cacheImage));
        }

        // The online icon and phone field are always hidden, and the job line is always shown,
        // since recycled rows may carry other states.
        viewHolder.onlineiv.setVisibility(View.GONE);
        viewHolder.tvPhone.setVisibility(View.GONE);
        viewHolder.tvJobe.setVisibility(View.VISIBLE);

        viewHolder.tvName.setText(contacts.getName());
        if (contacts.isAdType()) {
            // The contact's dept value is looked up as a user id in ContactsCache. A missing entry
            // leaves the line empty.
            Contacts dept = ContactsCache.getInstance().getContactsByUserId(contacts.getDept());
            viewHolder.tvJobe.setText(dept == null ? "" : dept.getName());
        } else {
            // The fallback order is mobile, then IP phone, then the personal-contact label; the
            // home phone is never shown here.
            if (!StringUtil.isBlank(contacts.getMobileNumber())) {
                viewHolder.tvJobe.setText(contacts.getMobileNumber());
            } else if (!StringUtil.isBlank(contacts.getIpPhone())) {
                viewHolder.tvJobe.setText(contacts.getIpPhone());
            } else {
                viewHolder.tvJobe.setText(activity.getString(R.string.contact_type_psersonal));
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvName;
        TextView tvJobe;
        ImageView ivIcon;
        ImageView onlineiv;
        TextView tvPhone;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (allContactses == null) {
                contactses = new ArrayList<Contacts>();
            }
            // A null or empty query leaves results.values null with a count of 0, so
            // publishResults clears the list.
            if (prefix != null && prefix.length() > 0) {
                // The key and the fields are lowercased before comparing.
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<Contacts> values = new ArrayList<>();
                for (Contacts client : allContactses) {
                    String valueText1 = client.getName();
                    String valueText2 = client.getEmail();
                    String valueText3 = client.getMobileNumber();
                    String valueText4 = client.getHomePhone();
                    String valueText5 = client.getIpPhone();
                    // 任一字段包含关键字则加入结果
                    if (StringUtil.null2blank(valueText1).toLowerCase().contains(prefixString)
                            || StringUtil.null2blank(valueText2).toLowerCase().contains(prefixString)
                            || StringUtil.null2blank(valueText3).toLowerCase().contains(prefixString)
                            || StringUtil.null2blank(valueText4).toLowerCase().contains(prefixString)
                            || StringUtil.null2blank(valueText5).toLowerCase().contains(prefixString)
                            ) {
                        // For example, the query "138" adds any contact whose mobile, home or IP
                        // phone contains 138, in source-list order.
                        values.add(client);
                    } else {
                        // Non-matching contacts skip the cap check below.
                        continue;
                    }
                    // 匹配个数
                    if (values.size() >= 8) {
                        // Scanning stops at the eighth match, so at most eight rows are ever
                        // shown.
                        break;
                    }
                }
                results.values = values;
                results.count = values.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Any count above zero refreshes the list; zero invalidates it.
            contactses = (List<Contacts>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
