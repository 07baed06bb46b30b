/*
 * Shows contacts as rows with a photo, a name and a department name, and dims the photo of anyone
 * who is not online. getView reuses rows through a ViewHolder kept in the row tag. It takes the
 * photo from AsyncImageLoader, either at once or later through a callback, and looks up the
 * department in ContactsCache. The list is used as passed in, so changes the caller makes appear
 * after notifyDataSetChanged.
 */
package com.zallevan.officehelper.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.List;

/**
 * 核心联系人列表适配器
 */
public class ContactCommenAdapter extends BaseAdapter {

    /**
     * Cast to Activity in getView to clear the current focus, so it must be one.
     */
    protected Context mContext;
    protected List<Contacts> mContactsList;
    protected ContactDataUpdate contactDataUpdate;
    /**
     * Only stored and returned through isLine and setLine in this class.
     */
    protected boolean isLine;

    public ContactCommenAdapter(Context context, List<Contacts> itemList) {
        mContext = context;
        mContactsList = itemList;
        contactDataUpdate = ContactDataUpdate.getInstance();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mContactsList != null) {
            count = mContactsList.size();
        }
        return count;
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
     * 在线条标志
     */
    public boolean isLine() {
        return isLine;
    }

    public void setLine(boolean isLine) {
        this.isLine = isLine;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View focus = ((Activity) mContext).getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so layout params from the row's root element are not
            // applied.
            convertView = mLayoutInflater.inflate(R.layout.contact_list_personal_row, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.onlineiv = (ImageView) convertView.findViewById(R.id.contact_list_personal_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Contacts contact = mContactsList.get(position);
        final ImageView photoImageView = holder.ivIcon;
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        // The image view is tagged with its URL before loading. When the callback fires late, a
        // row recycled for another contact has a different tag, and the bitmap is dropped.
        final String url = PrefName.getServerUrl() + contact.getPhotoUrl();
        photoImageView.setTag(url);
        Bitmap setbmp = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bmp, String imageUrl) {
                if (!url.equals(photoImageView.getTag())) {
                    return;
                }
                if (contact.getIsOnline() == 1) {
                    photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(bmp));
                    photoImageView.setAlpha(1.0f);
                } else {
                    photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool
                            .toGrayscale(bmp)));
                    photoImageView.setAlpha(0.5f);
                }
            }
        });
        // A null return means no bitmap is ready yet, so the placeholder shows until the callback
        // paints the photo; a non-null bitmap is painted now.
        if (setbmp == null) {
            photoImageView.setImageResource(R.drawable.nophoto);
        } else {
            // An online value of 1 gives a rounded full-colour photo; any other value gives a
            // rounded grayscale photo at half opacity.
            if (contact.getIsOnline() == 1) {
                photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(setbmp));
                photoImageView.setAlpha(1.0f);
            } else {
                photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool.toGrayscale
                        (setbmp)));
                photoImageView.setAlpha(0.5f);
            }
        }
        // The online marker and the phone text are hidden in every row, although the phone text is
        // still filled below.
        holder.onlineiv.setVisibility(View.GONE);
        holder.tvPhone.setVisibility(View.GONE);
        holder.tvJobe.setVisibility(View.VISIBLE);

        holder.tvName.setText(contact.getName());

        // The department is looked up as a contact by the dept id. If it is not cached, the line
        // is set empty so a recycled row does not keep stale text.
        Contacts dept = ContactsCache.getInstance().getContactsByUserId(contact.getDept());
        holder.tvJobe.setText(dept == null ? "" : dept.getName());
        holder.tvPhone.setText(contact.getIpPhone());
        return convertView;
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvJobe;
        TextView tvPhone;
        ImageView onlineiv;
    }
}
