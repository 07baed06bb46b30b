/*
 * Lists contacts with a checkbox for picking several. It reuses the photo, name and department
 * binding of ContactCommenAdapter but has its own row layout. Tapping a row toggles the contact's
 * select flag and reports the change to an OnSelectChange listener; tapping the photo or name
 * opens ContactDetialActivity instead. Selection is stored in each Contacts object, not in the
 * views, and every toggle calls notifyDataSetChanged so the checkboxes are redrawn from
 * isSelect().
 */
package com.zallevan.officehelper.adapter;

import android.annotation.SuppressLint;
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

/**
 * 核心联系人列表适配器
 */
public class ContactCommenSelectAdapter extends ContactCommenAdapter {
    /**
     * May be null; toggles still change the contact and redraw, and only the report is skipped.
     */
    private OnSelectChange mOnSelectChange;
    /**
     * True only when the constructor's action equals "action.selectByCaas"; any other action,
     * including null, leaves it false.
     */
    private boolean isSelectCaas = false;
    /**
     * Holds the same context as the parent's field; it must be an Activity for the focus cast in
     * getView.
     */
    private Context mContext;

    /**
     * Receives each contact when a row click selects it and when a row click deselects it.
     */
    public interface OnSelectChange {
        void select(Contacts contacts);

        void remove(Contacts mContact);
    }

    public ContactCommenSelectAdapter(Context context,
                                      List<Contacts> itemList, OnSelectChange onSelectChange, String action) {
        super(context, itemList);
        this.mOnSelectChange = onSelectChange;
        this.isSelectCaas = "action.selectByCaas".equals(action);
        mContext = context;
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
            // Inflated against the list with attachToRoot false, so the row keeps its layout
            // params without being added to the parent here.
            convertView = mLayoutInflater.inflate(R.layout.contact_list_personal_select_row,
                    parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.contact_list_personal_cb);
            holder.onlineiv = (ImageView) convertView.findViewById(R.id.contact_list_personal_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Contacts contact = mContactsList.get(position);
        final ImageView photoImageView = holder.ivIcon;
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

        final String str = PrefName.getServerUrl() + contact.getPhotoUrl();
        // Same tag check as in the parent: the callback paints only if this row still shows this
        // URL.
        photoImageView.setTag(str);
        Bitmap setbmp = asyncImageLoader.loadDrawable(str, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bmp, String imageUrl) {
                if (!str.equals(photoImageView.getTag())) {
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
        if (setbmp == null) {
            photoImageView.setImageResource(R.drawable.nophoto);
        } else {
            if (contact.getIsOnline() == 1) {
                photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(setbmp));
                photoImageView.setAlpha(1.0f);
            } else {
                photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool
                        .toGrayscale(setbmp)));
                photoImageView.setAlpha(0.5f);
            }
        }
        holder.tvPhone.setVisibility(View.GONE);
        holder.tvJobe.setVisibility(View.VISIBLE);
        holder.onlineiv.setVisibility(View.GONE);

        holder.tvName.setText(contact.getName());

        Contacts dept = ContactsCache.getInstance().getContactsByUserId(contact.getDept());
        holder.tvJobe.setText(dept == null ? "" : dept.getName());
        holder.tvPhone.setText(contact.getIpPhone());
        // The checkbox is set from the contact on every bind, which is how it follows the toggle
        // after notifyDataSetChanged.
        holder.cbSelect.setChecked(contact.isSelect());

        // The photo and the name have their own click handlers, so taps on them open the details
        // and do not reach the row's toggle below.
        holder.ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetail(position);
            }
        });
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetail(position);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the checkbox through the holder in the row's tag; the click itself does
                // not change the box, only the redraw does. Example: tapping an unchecked row
                // marks the contact selected with the MOBILEPHONE type, calls select(), and the
                // redraw checks the box.
                boolean selected = ((ViewHolder) v.getTag()).cbSelect.isChecked();
                if (!selected) {
                    selectContact(position, NumberSelectType.MOBILEPHONE, contact);
                } else {
                    mContactsList.get(position).setSelect(false);
                    if (mOnSelectChange != null) {
                        mOnSelectChange.remove(contact);
                    }
                    notifyDataSetChanged();
                }
            }

            // The only caller passes MOBILEPHONE, so selecting resets the contact's number type to
            // mobile and discards any type chosen earlier.
            private void selectContact(final int position, Integer selectType, final Contacts mContact) {
                mContactsList.get(position).setSelect(true);
                mContact.setSelectType(selectType);
                if (mOnSelectChange != null) {
                    mOnSelectChange.select(mContact);
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Passes the contact's id as the "userId" extra for the detail screen.
     */
    private void startDetail(int position) {
        Intent intent = new Intent(mContext, ContactDetialActivity.class);
        intent.putExtra("userId", mContactsList.get(position).getId());
        mContext.startActivity(intent);
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvJobe;
        CheckBox cbSelect;
        TextView tvPhone;
        ImageView onlineiv;
    }
}
