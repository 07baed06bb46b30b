/*
 * Binds each Contacts row of a favorites list that has a checkbox for picking people. The photo is
 * loaded asynchronously and shown in color at full opacity when the contact is online, or in
 * grayscale at half opacity otherwise. The department name is looked up in ContactsCache. Tapping
 * the row flips the contact's select flag, reports the change to the OnSelectChange listener and
 * redraws the list, while tapping the photo or name opens the detail screen. The Context must be
 * an Activity, because getView casts it.
 */
package com.zallevan.officehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.smartphone.NumberSelectType;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.List;

public class ContactFavoriteSelectAdapter extends ContactFavoriteAdapter {
    private OnSelectChange mOnSelectChange;

    /**
     * Set in the constructor from the action string; getView does not read it.
     */
    private boolean isSelectCaas = false;


    private Context mContext;

    public ContactFavoriteSelectAdapter(Context context, List<Contacts> contacts, OnSelectChange onSelectChange,
                                        String action) {
        super(context, contacts);
        mOnSelectChange = onSelectChange;
        // True only when the action equals "action.selectByCaas"; a null action gives false.
        isSelectCaas = "action.selectByCaas".equals(action);
        this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast throws ClassCastException if the adapter was built with a non-Activity Context.
        // Each bind clears focus from whichever view currently holds it.
        Activity a = (Activity) mContext;
        View focused = a.getCurrentFocus();
        if (focused != null)
            focused.clearFocus();
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.contact_favorite_list_personal_select_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
            viewHolder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_personal_job_tv);
            viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
            viewHolder.cbSelect = (CheckBox) convertView.findViewById(R.id.contact_list_personal_cb);
            viewHolder.onlineiv = (ImageView) convertView.findViewById(R.id.contact_list_personal_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The same object is captured by the listeners below, so it is still the item at this
        // position when the row is tapped, provided the list has not changed since.
        final Contacts contact = mContactsList.get(position);

        final ImageView photoImageView = viewHolder.ivIcon;
        final String photoUrl = PrefName.getServerUrl() + contact.getPhotoUrl();
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        // Tagging the view with its URL lets the callback check that a recycled row still shows
        // this contact before it writes an image that arrives late.
        photoImageView.setTag(photoUrl);
        // The returned bitmap is used right away; the callback handles a result that arrives later
        // and repeats the same online or offline styling.
        Bitmap photoImage = asyncImageLoader.loadDrawable(photoUrl, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                if (!photoUrl.equals(photoImageView.getTag())) {
                    return;
                }
                // Only isOnline == 1 counts as online; any other value gets the grayscale,
                // 0.5-alpha look.
                if (contact.getIsOnline() == 1) {
                    photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
                    photoImageView.setAlpha(1.0F);
                } else {
                    photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool.toGrayscale(imageDrawable)));
                    photoImageView.setAlpha(0.5F);
                }
            }
        });
        // A null return shows the nophoto placeholder; if the callback runs later it replaces the
        // placeholder.
        if (photoImage == null) {
            photoImageView.setImageResource(R.drawable.nophoto);
        } else if (contact.getIsOnline() == 1) {
            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(photoImage));
            photoImageView.setAlpha(1.0F);
        } else {
            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool.toGrayscale(photoImage)));
            photoImageView.setAlpha(0.5F);
        }

        viewHolder.tvPhone.setVisibility(View.GONE);
        viewHolder.tvJobe.setVisibility(View.VISIBLE);
        viewHolder.onlineiv.setVisibility(View.GONE);

        viewHolder.tvName.setText(contact.getName());
        // The star drawable is shown on the right of the name when isMsgFav() is false, and
        // removed when it is true.
        if (!contact.isMsgFav()) {
            viewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.ico_star), null);
        } else {
            viewHolder.tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // The contact's dept value is used as a user id for the cache lookup; if nothing is found
        // the job line is empty rather than null.
        Contacts dept = ContactsCache.getInstance().getContactsByUserId(contact.getDept());
        viewHolder.tvJobe.setText(dept == null ? "" : dept.getName());
        viewHolder.tvPhone.setText(contact.getIpPhone());

        // Resetting the checkbox from the model on every bind keeps recycled rows from showing
        // another contact's check state.
        viewHolder.cbSelect.setChecked(contact.isSelect());

        viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetail(position);
            }
        });

        viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetail(position);
            }
        });

        // The row's checked state is read from the holder stored as the view tag, then the model
        // is updated and notifyDataSetChanged redraws the checkbox from it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                boolean currentStatus = holder.cbSelect.isChecked();
                if (!currentStatus) {
                    selectContact(position, NumberSelectType.MOBILEPHONE, contact);
                } else {
                    mContactsList.get(position).setSelect(false);
                    if (mOnSelectChange != null) {
                        mOnSelectChange.remove(contact);
                    }
                    notifyDataSetChanged();
                }
            }

            // Marks the item selected and sets its select type to MOBILEPHONE before notifying the
            // listener, so the listener receives a contact that already carries both.
            private void selectContact(int position, Integer type, Contacts contact) {
                mContactsList.get(position).setSelect(true);
                contact.setSelectType(type);
                if (mOnSelectChange != null) {
                    mOnSelectChange.select(contact);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Opens ContactDetialActivity with the contact's id under the "userId" extra.
     */
    private void startDetail(int position) {
        Intent intent = new Intent(mContext, ContactDetialActivity.class);
        intent.putExtra("userId", mContactsList.get(position).getId());
        mContext.startActivity(intent);
    }

    /**
     * Callback for selection changes. Every call site checks it for null, so the adapter works
     * without a listener.
     */
    public interface OnSelectChange {
        void select(Contacts contacts);

        void remove(Contacts contacts);
    }

    /**
     * tvPhone and onlineiv are bound but set to GONE on every bind.
     */
    private class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvJobe;
        TextView tvPhone;
        CheckBox cbSelect;
        ImageView onlineiv;

    }

}
