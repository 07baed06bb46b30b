/*
 * Shows favourite contacts as rows with a photo, a name and a department, bound the same way as
 * the core contact list. It adds a star after the name that depends on the contact's isMsgFav
 * flag. Rows are reused through a ViewHolder in the row tag. The photo comes from
 * AsyncImageLoader, either at once or later through a callback, and the department name comes from
 * ContactsCache. Contacts who are not online get a grayscale, half-transparent photo.
 */
package com.zallevan.officehelper.adapter;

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

public class ContactFavoriteAdapter extends BaseAdapter {

    /**
     * Must be an Activity, because getView casts it to clear the current focus.
     */
    protected Context mContext;
    protected List<Contacts> mContactsList;
    protected ContactDataUpdate contactDataUpdate;
    /**
     * Only stored and returned through isLine and setLine.
     */
    protected boolean isLine;

    public ContactFavoriteAdapter(Context context, List<Contacts> itemList) {
        mContext = context;
        mContactsList = itemList;
        contactDataUpdate = ContactDataUpdate.getInstance();
    }

    @Override
    public int getCount() {
        int count = 0;
        // A null list counts as empty.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View focus = ((Activity) mContext).getCurrentFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the row root's layout params are dropped and the list
            // view supplies defaults.
            convertView = mLayoutInflater.inflate(
                    R.layout.contact_favorite_list_personal_row, null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView
                    .findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) convertView
                    .findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) convertView
                    .findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.onlineiv = (ImageView) convertView
                    .findViewById(R.id.contact_list_personal_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Contacts contact = mContactsList.get(position);
        final ImageView photoImageView = holder.ivIcon;
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        String url = PrefName.getServerUrl() + contact.getPhotoUrl();
        // Tagging the view before loading lets the callback recognise a row that was recycled for
        // another contact.
        photoImageView.setTag(url);
        Bitmap setbmp = asyncImageLoader.loadDrawable(url,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bmp, String imageUrl) {
                        // Compares the tag with the URL the loader reports; a mismatch means the
                        // row now belongs to another contact, so the bitmap is skipped.
                        if (!photoImageView.getTag().equals(imageUrl)) {
                            return;
                        }
                        if (contact.getIsOnline() == 1) {
                            photoImageView.setImageBitmap(ImageTool
                                    .getRoundedBitmap(bmp));
                            photoImageView.setAlpha(1.0f);
                        } else {
                            photoImageView.setImageBitmap(ImageTool
                                    .getRoundedBitmap(ImageTool.toGrayscale(bmp)));
                            photoImageView.setAlpha(0.5f);
                        }
                    }
                });
        // Null means no bitmap is ready yet, so the placeholder shows until the callback replaces
        // it.
        if (setbmp == null) {
            photoImageView.setImageResource(R.drawable.nophoto);
        } else {
            // An online value of 1 keeps full colour and opacity; any other value is shown in
            // grayscale at half opacity.
            if (contact.getIsOnline() == 1) {
                photoImageView.setImageBitmap(ImageTool
                        .getRoundedBitmap(setbmp));
                photoImageView.setAlpha(1.0f);
            } else {
                photoImageView.setImageBitmap(ImageTool
                        .getRoundedBitmap(ImageTool.toGrayscale(setbmp)));
                photoImageView.setAlpha(0.5f);
            }
        }
        holder.onlineiv.setVisibility(View.GONE);
        holder.tvPhone.setVisibility(View.GONE);
        holder.tvJobe.setVisibility(View.VISIBLE);

        holder.tvName.setText(contact.getName());
        // The star is drawn at the right end of the name only when isMsgFav() is false. Otherwise
        // the drawables are cleared, so a recycled row does not keep an old star.
        if(!contact.isMsgFav()){
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    mContext.getResources().getDrawable(R.drawable.ico_star), null);
        }else{
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // A department missing from the cache leaves the job line empty, which also clears the
        // text of a recycled row.
        Contacts dept = ContactsCache.getInstance().getContactsByUserId(contact.getDept());
        holder.tvJobe.setText(dept == null ? "" : dept.getName());
        holder.tvPhone.setText(contact.getIpPhone());
        return convertView;
    }

    /**
     * Keeps the row's views in its tag so a recycled row skips the view lookups.
     */
    private class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvJobe;
        TextView tvPhone;
        ImageView onlineiv;
    }
}
