/*
 * Shows a selectable list of Contacts, each row with a rounded photo, a name and a check box.
 * Photos are fetched through AsyncImageLoader from the server URL joined with the contact's photo
 * path. A bitmap returned at once is shown directly; otherwise a default image shows until the
 * callback delivers one. Ticking or unticking a box writes the state into that Contacts object and
 * reports it to the OnSelectChange listener given to the constructor.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class CalenderShareAdapter extends BaseAdapter {

    private Context context;
    private List<Contacts> contactses = new ArrayList<Contacts>();
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean flag = false;
    private OnSelectChange mOnSelectChange;

    public CalenderShareAdapter(Context context, OnSelectChange onSelectChange) {
        super();
        this.context = context;
        mOnSelectChange = onSelectChange;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public List<Contacts> getContactses() {
        return contactses;
    }

    public void setContactses(List<Contacts> contactses) {
        // Stores the list itself. getView reads isSelect from these objects, so a selection
        // survives rows scrolling out and back in.
        this.contactses = contactses;
    }

    @Override
    public int getCount() {
        int i = 0;
        // A null or empty list gives 0 rows.
        if (contactses != null && contactses.size() > 0) {
            i = contactses.size();
        }
        return i;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.contact_list_personal_select_row,
                    null);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) view
                    .findViewById(R.id.contact_list_personal_photo_iv);
            holder.tvName = (TextView) view
                    .findViewById(R.id.contact_list_personal_name_tv);
            holder.tvJobe = (TextView) view
                    .findViewById(R.id.contact_list_personal_job_tv);
            holder.tvPhone = (TextView) view
                    .findViewById(R.id.contact_list_personal_ipphone_tv);
            holder.cbSelect = (CheckBox) view
                    .findViewById(R.id.contact_list_personal_cb);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The phone number is hidden on every bind in this list.
        holder.tvPhone.setVisibility(View.GONE);
        final Contacts contactes = contactses.get(position);

        final ImageView photoImageView = holder.ivIcon;
        // Tagging the ImageView with its URL lets the callback check that the view still belongs
        // to this contact. If the row was recycled for another contact in the meantime, the tag
        // differs and the late bitmap is dropped.
        final String photoUrl = PrefName.getServerUrl() + contactes.getPhotoUrl();
        photoImageView.setTag(photoUrl);
        Bitmap bt = new AsyncImageLoader().loadDrawable(photoUrl,new AsyncImageLoader.ImageCallback() {
            
            @Override
            public void imageLoaded(final Bitmap imageBitmap, final String imageUrl) {
                if (photoUrl.equals(photoImageView.getTag())) {
                    photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(imageBitmap));
                }
            }
        });
        // A null result means no bitmap yet, so the default photo fills the slot. This also
        // replaces a picture left over from the recycled view's previous contact.
        if(bt == null) {
            photoImageView.setImageResource(R.drawable.nophoto);
        } else {
            photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(bt));
        }
        holder.tvName.setText(contactes.getName());

        // Restored from the model on each bind because a recycled row carries the check state of
        // whichever contact it showed before.
        holder.cbSelect.setChecked(contactes.isSelect());

        // An OnClickListener is used rather than a checked-change listener, so the setChecked call
        // above does not fire select or remove. The listener is replaced on each bind so position
        // and contactes match the row's current contact.
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean status = ((CheckBox) v).isChecked();
                contactses.get(position).setSelect(status);
                // The listener may be null, in which case only the Contacts flag is updated.
                if (mOnSelectChange != null) {
                    if (status) {
                        mOnSelectChange.select(contactes);
                    } else {
                        mOnSelectChange.remove(contactes);
                    }
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvJobe;
        TextView tvPhone;
        CheckBox cbSelect;
    }

    /**
     * Selection callback: select receives a newly ticked contact and remove a newly unticked one.
     */
    public interface OnSelectChange {
        public void select(Contacts contactes);

        public void remove(Contacts contactes);
    }

}
