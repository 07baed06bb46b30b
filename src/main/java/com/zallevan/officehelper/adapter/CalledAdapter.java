/*
 * Shows the chosen call targets as rows, each with the person's name and one radio button for each
 * phone number the contact has, and builds comma-separated strings from the same list for placing
 * a call. getView binds a row: it hides all three number buttons, shows those reported by
 * ContactDataUpdate.getValidNumberTypes, then checks the one that matches the contact's stored
 * select type. The radio listeners write the picked type back into the contact. The list belongs
 * to the caller and is changed in place: tapping a name removes that contact through
 * NewBaseActivity.removeCalled and from the list. getNumbers, getAllNumbers, getCalleds and
 * getNumTypes read each contact's select type, so they reflect whatever the rows last stored.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.NewBaseActivity;
import com.zallevan.officehelper.activity.smartphone.NumberSelectType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;

import java.util.List;

/**
 * 联系人列表适配器
 */
public class CalledAdapter extends BaseAdapter {
    /**
     * Must be a NewBaseActivity by the time a name is tapped, because the click handler casts it
     * to that class.
     */
    protected Context mContext;
    /**
     * Kept by reference as passed to the constructor, so removals made by row clicks also show in
     * the caller's list.
     */
    protected List<Contacts> mContactsList;

    public CalledAdapter(Context context, List<Contacts> contactsList) {
        mContext = context;
        mContactsList = contactsList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view shows nothing instead of failing.
        int count = 0;
        if (mContactsList != null) {
            count = mContactsList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through this method: any position gives null, and getItemId gives
        // 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A row is inflated and its views looked up only when it is new; a recycled row carries
        // its ViewHolder in its tag.
        if (convertView == null) {
            LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = mLayoutInflater.inflate(R.layout.called_list_row, parent, false);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            holder.mobile1Tv = (RadioButton) convertView.findViewById(R.id.radiao_mobile_1);
            holder.mobile2Tv = (RadioButton) convertView.findViewById(R.id.radiao_mobile_2);
            holder.phoenTv = (RadioButton) convertView.findViewById(R.id.radiao_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            final Contacts contact = mContactsList.get(position);
            holder.nameTv.setText(contact.getName());
            // Tapping the name drops the contact from the activity's called set and from this
            // list, then redraws; position is the one captured when this row was bound.
            holder.nameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NewBaseActivity) mContext).removeCalled(contact);
                    mContactsList.remove(position);
                    notifyDataSetChanged();
                }
            });
            // All three buttons start hidden because a recycled row may still show the numbers of
            // its previous contact; only the types found below are made visible again.
            holder.mobile1Tv.setVisibility(View.GONE);
            holder.mobile2Tv.setVisibility(View.GONE);
            holder.phoenTv.setVisibility(View.GONE);
            // The listeners are set before the setChecked calls below, so the programmatic check
            // also runs them: the contact's select type is written and the check icon drawn.
            // Unchecking only clears the icon.
            holder.mobile1Tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mContactsList.get(position).setSelectType(Integer.valueOf(NumberSelectType.MOBILEPHONE));
                    }
                    updateRadioStatus(buttonView, isChecked);
                }
            });
            holder.mobile2Tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mContactsList.get(position).setSelectType(Integer.valueOf(NumberSelectType.HOMEPHONE));
                    }
                    updateRadioStatus(buttonView, isChecked);
                }
            });
            holder.phoenTv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mContactsList.get(position).setSelectType(Integer.valueOf(NumberSelectType.IPPHONE));
                    }
                    updateRadioStatus(buttonView, isChecked);
                }
            });
            // Example: if getValidNumberTypes returns the mobile and IP phone types, mobile1Tv and
            // phoenTv are shown with those numbers and mobile2Tv stays hidden.
            Integer[] numTypes = ContactDataUpdate.getValidNumberTypes(contact);
            for (int i = 0; i < numTypes.length; i++) {
                // 0:网络,1手机,2固定
                switch (numTypes[i].intValue()) {
                    case NumberSelectType.IPPHONE:
                        holder.phoenTv.setVisibility(View.VISIBLE);
                        holder.phoenTv.setText(contact.getIpPhone());
                        break;
                    case NumberSelectType.MOBILEPHONE:
                        holder.mobile1Tv.setVisibility(View.VISIBLE);
                        holder.mobile1Tv.setText(contact.getMobileNumber());
                        break;
                    case NumberSelectType.HOMEPHONE:
                        holder.mobile2Tv.setVisibility(View.VISIBLE);
                        holder.mobile2Tv.setText(contact.getHomePhone());
                        break;
                }
            }

            // The stored type is passed through checkNumberType and the result saved back, so the
            // checked button and the value that getNumbers reads later agree. A result that
            // matches none of the three cases leaves every button unchecked.
            int lastType = ContactDataUpdate.checkNumberType(contact, contact.getSelectType());
            contact.setSelectType(lastType);
            switch (lastType) {// 0:网络,1手机,2固定
                case NumberSelectType.IPPHONE:
                    // 网络
                    holder.phoenTv.setChecked(true);
                    break;
                case NumberSelectType.MOBILEPHONE:
                    // 手机
                    holder.mobile1Tv.setChecked(true);
                    break;
                case NumberSelectType.HOMEPHONE:
                    // 家庭电话
                    holder.mobile2Tv.setChecked(true);
                    break;
            }
        } catch (Exception e) {
            // A failure while binding is only logged; the row is still returned, possibly partly
            // filled.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * 设置radio选中时的显示图标
     *
     * @param radioButton
     * @param isChecked
     */
    private void updateRadioStatus(CompoundButton radioButton, boolean isChecked) {
        // Puts a check icon at the right-hand end of the button when it is checked, and removes it
        // when the check is lost.
        if (isChecked) {
            radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_check,
                    0);
        } else {
            radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * 得到所有非AD联系人的电话信息,0:网络,1手机,2固定
     *
     * @return 所有非AD联系人的电话信息，以,号分隔
     */
    public String getNumbers() {
        // A comma is added before each number and the first one is stripped at the end. Example:
        // non-AD contacts with mobile 111 and IP phone 222 selected give ",111,222", returned as
        // "111,222". With no non-AD contacts the buffer is empty and null is returned; a single
        // empty number gives ",", which has length 1 and also yields null.
        StringBuffer sb = new StringBuffer();
        for (Contacts contacts : mContactsList) {
            if (!contacts.isAdType()) {
                switch (contacts.getSelectType()) {
                    case NumberSelectType.IPPHONE:
                        sb.append(",").append(contacts.getIpPhone());
                        break;
                    case NumberSelectType.MOBILEPHONE:
                        sb.append(",").append(contacts.getMobileNumber());
                        break;
                    case NumberSelectType.HOMEPHONE:
                        sb.append(",").append(contacts.getHomePhone());
                        break;
                    default:
                        // A select type outside the three known constants falls back to the mobile
                        // number.
                        sb.append(",").append(contacts.getMobileNumber());
                        break;
                }
            }
        }
        return sb.length() > 1 ? sb.substring(1) : null;
    }

    /**
     * 得到所有联系人的电话信息,0:网络,1手机,2固定
     *
     * @return 所有联系人的电话信息，以,号分隔
     */
    public String getAllNumbers() {
        // Uses the same joining and fallback as getNumbers, but includes AD contacts as well.
        StringBuffer sb = new StringBuffer();
        for (Contacts contacts : mContactsList) {
            switch (contacts.getSelectType()) {
                case NumberSelectType.IPPHONE:
                    sb.append(",").append(contacts.getIpPhone());
                    break;
                case NumberSelectType.MOBILEPHONE:
                    sb.append(",").append(contacts.getMobileNumber());
                    break;
                case NumberSelectType.HOMEPHONE:
                    sb.append(",").append(contacts.getHomePhone());
                    break;
                default:
                    sb.append(",").append(contacts.getMobileNumber());
                    break;
            }
        }
        return sb.length() > 1 ? sb.substring(1) : null;
    }

    /**
     * 得到所有AD联系人Id
     *
     * @return 所有联系人Id，以,号分隔
     */
    public String getCalleds() {
        // Walks and filters the list in the same order as getNumTypes, so the n-th id here pairs
        // with the n-th type there.
        StringBuffer sb = new StringBuffer();
        for (Contacts contacts : mContactsList) {
            if (contacts.isAdType()) {
                sb.append(",").append(contacts.getId());
            }
        }
        return sb.length() > 1 ? sb.substring(1) : null;
    }

    /**
     * 得到所有AD联系人拨打号码类型
     *
     * @return 所有联系人拨打号码类型，以,号分隔 0:网络,1手机,2固定
     */
    public String getNumTypes() {
        StringBuffer sb = new StringBuffer();
        for (Contacts contacts : mContactsList) {
            if (contacts.isAdType()) {
                // Appends the raw select type number, whatever value it holds.
                sb.append(",").append(contacts.getSelectType());
            }
        }
        return sb.length() > 1 ? sb.substring(1) : null;
    }

    /**
     * Caches the row's views in the row tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView nameTv;
        RadioButton mobile1Tv;
        RadioButton mobile2Tv;
        RadioButton phoenTv;
    }
}
