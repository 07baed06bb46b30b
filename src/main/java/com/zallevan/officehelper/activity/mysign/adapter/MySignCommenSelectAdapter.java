/*
 * Binds contacts to rows that show a round photo, the name, the IP phone number and a checkbox,
 * and turns a row tap into selecting or deselecting that contact. Selection lives on each Contacts
 * object in the inherited mContactsList, so after each change notifyDataSetChanged rebinds the
 * rows and each checkbox is redrawn from isSelect. The optional OnSelectChange listener hears
 * every select and remove. Taps on the photo or the name open the contact's detail screen instead
 * of changing the selection.
 */
package com.zallevan.officehelper.activity.mysign.adapter;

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
import com.zallevan.officehelper.adapter.ContactCommenAdapter;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.List;

/**
 * 选择常用人Adapter
 * 
 */
public class MySignCommenSelectAdapter extends ContactCommenAdapter
{
    /**
     * May be null; every callback is guarded, so selection still updates the list without a
     * listener.
     */
    private OnSelectChange mOnSelectChange;
    
    public interface OnSelectChange {
        /**
         * 选中
         * @param contacts 联系人
         */
        void select(Contacts contacts);
        /**
         * 移除选中项
         * @param contacts 联系人
         */
        void remove(Contacts contacts);
    }
    
    private Context mContext;

    public MySignCommenSelectAdapter(Context context, List<Contacts> list, OnSelectChange change)
    {
        super(context, list);
        this.mOnSelectChange = change;
        mContext = context;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Casts the context to Activity, so the adapter must be built with an Activity or this
        // throws ClassCastException; the focused view loses focus on every row bind.
        View currView = ((Activity)mContext).getCurrentFocus();
        if (currView != null) {
            currView.clearFocus();
        }
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.contact_list_personal_select_row, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.contact_list_personal_cb);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Contacts contact = mContactsList.get(position);
        final ImageView photoImageView = holder.ivIcon;
        
        String photoUrl = PrefName.getServerUrl() + contact.getPhotoUrl();
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
        // The URL is stored as the view's tag so the async callback can tell whether this recycled
        // view still shows the same contact; if the view was rebound to another URL, the late
        // bitmap is dropped.
        photoImageView.setTag(photoUrl);
            Bitmap photo = asyncImageLoader.loadDrawable(photoUrl, new AsyncImageLoader.ImageCallback()
            {
                public void imageLoaded(Bitmap photo, String url)
                {
                    if (!url.equals(photoImageView.getTag())) {
                        return;
                    }
                    if (contact.getIsOnline() == 1) {
                        photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(photo));
                        photoImageView.setAlpha(1f);
                    } else {
                        photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool.toGrayscale(photo)));
                        photoImageView.setAlpha(0.5f);   
                    }
                }
            });
        // A non-null return is drawn right away; null shows the placeholder until the callback
        // delivers the bitmap. Online contacts (isOnline 1) are drawn in full colour at alpha 1,
        // all others in grayscale at alpha 0.5.
        if (photo == null) {
            photoImageView.setImageResource(R.drawable.nophoto);
        } else if (contact.getIsOnline() == 1) {
            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(photo));
            photoImageView.setAlpha(1f);
        } else {
            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(ImageTool.toGrayscale(photo)));
            photoImageView.setAlpha(0.5f);
        }
        
        // The job line is reused to show the IP phone number, and the phone line stays hidden.
        holder.tvPhone.setVisibility(View.GONE);
		holder.tvJobe.setVisibility(View.VISIBLE);
		holder.tvName.setText(contact.getName());
		holder.tvJobe.setText(contact.getIpPhone());
		holder.tvPhone.setText(contact.getIpPhone());
        holder.cbSelect.setChecked(contact.isSelect());

        holder.ivIcon.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startDetail(position);
            }
        });
        holder.tvName.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startDetail(position);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // v is the row itself, whose tag is the ViewHolder set when it was inflated, so
                // the checkbox state reflects isSelect from the last bind.
                boolean currStatus = ((ViewHolder)v.getTag()).cbSelect.isChecked();
                if (!currStatus) {
                    selectContact(position, 1, contact);
                } else {
                        // Deselecting clears the flag on the list item, tells the listener and
                        // rebinds so the checkbox unticks.
                        mContactsList.get(position).setSelect(false);
                        if (null != mOnSelectChange) {
                            mOnSelectChange.remove(contact);
                        }
                        notifyDataSetChanged();
                }
            }

            /**
             * @param position
             * @param type 1：主送， 2抄送
             * @param Contacts
             */
            private void selectContact(int position, Integer type, Contacts Contacts)
            {
                // The contact was captured from mContactsList at bind time, so the flag and the
                // select type land on the same object unless the list changed since. Row taps
                // always pass type 1.
                mContactsList.get(position).setSelect(true);
                Contacts.setSelectType(type);
                if (null != mOnSelectChange) {
                    mOnSelectChange.select(Contacts);
                }
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Description: 启动联系人详细信息页面
     * @param position 联系人位置
     */
    private void startDetail(int position)
    {
        // Opens the detail screen with the contact id under the userId extra.
        Intent intent = new Intent(mContext, ContactDetialActivity.class);
        intent.putExtra("userId", mContactsList.get(position).getId());
        mContext.startActivity(intent);

    }

    private class ViewHolder
    {
        ImageView ivIcon;
        TextView  tvName;
        TextView  tvJobe;
        TextView  tvPhone;
        CheckBox  cbSelect;
    }
}
