/*
 * Lists phone address-book entries for picking. Rows of type 0 get a photo, a checkbox and detail
 * links; other rows show only name and phone text, with icon and checkbox hidden and no click
 * action. When the constructor flag is true, tapping a type-0 row toggles its check and sends a
 * select or remove Message to ContactSelectTabActivity.doSelect. Under the "select.by.meeting"
 * action, a contact with more than one phone or mail first gets a radio-button dialog to choose
 * one. The filter swaps showDatas for a subset of mDatas, and getSelectContacts reads the Contacts
 * objects stored on checked rows.
 */
package com.zallevan.officehelper.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.activity.contact.PersonalDetailActivity;
import com.zallevan.officehelper.contact.PhoneContact;
import com.zallevan.officehelper.contact.SelectHandler;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.PersonalContactData;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.PlatformUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;
import java.util.List;

public class ContactImportPersonalAdapter extends BaseAdapter implements Filterable {
    protected Context mContext;// 声明一个Context，这样就可以在创建实例时赋值
    protected class ViewHolder {// 自定义控件集合
        // 头像图片框
        ImageView ivIcon;
        // 姓名
        TextView tvName;
        // 电话号码
        TextView tvPhone;
        TextView tvJobe;
        //选择框
        CheckBox checkBox;
    }

    /**
     * The rows actually displayed and indexed by position. It starts as the same list reference as
     * mDatas and is replaced by the filter.
     */
    private List<PersonalContactData> showDatas;
    /**
     * Full unfiltered list that every filter pass starts from.
     */
    private List<PersonalContactData> mDatas;
    private Filter filter;
    private String mAction;
    /**
     * When true, type-0 rows get the tap-to-toggle selection listener; when false, no row listener
     * is set.
     */
    private boolean flag;

    public ContactImportPersonalAdapter(Context context, List<PersonalContactData> records, boolean CheckBoxFlag, String action) {// 通过构造函数对Context和数组进行赋值
        mContext = context;
        this.mDatas = records;
        flag = CheckBoxFlag;
        showDatas = records;
        this.mAction = action;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of failing.
        int result = 0;
        if (showDatas != null) {
            result = showDatas.size();
        }
        return result;
    }

    @Override
    public Object getItem(int arg0) {
        // Always null; row data is reached through getPosData or showDatas.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.personal_contact_list_personal_select_row,
                    arg2, false);
            viewHolder = new ViewHolder();
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
            viewHolder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_personal_job_tv);
            viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_list_personal_cb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Indexed into showDatas, so positions follow the current filter result, not the full
        // list.
        final PersonalContactData data = showDatas.get(position);
        viewHolder.tvName.setText(data.getDisplay_name_alt());
        viewHolder.tvPhone.setText(data.getmPhone());

        if (data.getType() == 0) {
            // 点击联系人名字，跳转到详情界面
            viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PersonalDetailActivity.class);
                    intent.putExtra("personalId", data.get_id());
                    intent.putExtra("personalName", data.getDisplay_name_alt());
                    mContext.startActivity(intent);
                }
            });
            // The job line shows the first phone found in the entry's phone list.
            String concat = PhoneContact.getFirstPhone(data.getPhones());
            viewHolder.tvJobe.setText(concat);

            // 点击头像 跳转到详情页面
            viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PersonalDetailActivity.class);
                    intent.putExtra("personalId", data.get_id());
                    intent.putExtra("personalName", data.getDisplay_name_alt());
                    mContext.startActivity(intent);
                }
            });

            viewHolder.ivIcon.setVisibility(View.VISIBLE);

            // Only a non-blank photo URI is handed to ImageLoader, whose displayer rounds the
            // bitmap; an empty URI or a failed load falls back to nophoto.
            if (StringUtil.isNotBlank(data.getPhotoUri())) {
                Util.print("手机通讯录人员有头像，显示：" + data.getPhotoUri());
                ImageLoader.getInstance().displayImage(data.getPhotoUri(), viewHolder.ivIcon, new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.nophoto)
                        .showImageOnFail(R.drawable.nophoto)
                        .displayer(new BitmapDisplayer() {
                            @Override
                            public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
                                imageAware.setImageBitmap(ImageTool
                                        .getRoundedBitmap(bitmap));
                            }
                        })
                        .build());
            } else {
                viewHolder.ivIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.nophoto));
            }

            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(data.isCheck());

            //选取联系人根据flag判断是否显示
            if (flag) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 手机通讯录中的联系人
                        final PersonalContactData data = showDatas.get(position);

                        ViewHolder holder = (ViewHolder) v.getTag();
                        boolean currentStatus = holder.checkBox.isChecked();
                        // Checked means this tap deselects. The remove message carries a new
                        // Contacts holding only the id and adType false.
                        if (currentStatus) {
                            // 取消选择，从已选列表中去掉
                            showDatas.get(position).setCheck(false);
                            Contacts contacts = new Contacts();
                            contacts.setId(data.get_id());
                            contacts.setAdType(false);
                            deSelect(contacts);

                        } else {
                            // 选中，加入已选列表
                            showDatas.get(position).setCheck(true);
                            // The row is marked checked before the dialog appears. Its Contacts is
                            // created and selected only in confirmMultDataSelect, and the
                            // non-cancelable dialog can only close through its confirm button.
                            if (hasMultiData(data) && "select.by.meeting".equals(mAction)) {// 如果有多个地址，需要弹出框选择，只有新建会议的时候才有
                                List<PersonalContactData.PhoneData> datas = data.getPhones();
                                List<PersonalContactData.PhoneData> phoneDatas = PhoneContact.getAllPhoneDatas(datas);
                                List<PersonalContactData.PhoneData> mailDatas = PhoneContact.getAllMailDatas(datas);
                                alertSelectPhoneOrMail(data, phoneDatas, mailDatas);
                                notifyDataSetChanged();
                            } else {
                                // The converted Contacts is stored on the entry so
                                // getSelectContacts can later return it for this checked row.
                                Contacts contacts = PhoneContact.personalToContacts(data);
                                data.setContacts(contacts);
                                // 把coatacts加入选择列表
                                select(contacts);
                            }
                        }
                    }
                });
            }

        } else {
            // Non-contact rows clear the listeners and hide the icon and checkbox, so a recycled
            // view from a contact row does not keep them.
            viewHolder.tvJobe.setText("");
            viewHolder.tvName.setOnClickListener(null);
            convertView.setOnClickListener(null);
            viewHolder.ivIcon.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }


        return convertView;
    }

    /**
     * Wraps the contact in a SELECT_CONTACTS Message for the static
     * ContactSelectTabActivity.doSelect, then redraws so checkboxes follow the model.
     */
    private void select(Contacts contacts) {
        // 把coatacts加入选择列表
        Message msg = new Message();
        msg.what = SelectHandler.SELECT_CONTACTS;
        msg.obj = contacts;
        ContactSelectTabActivity.doSelect(msg, mContext);
        notifyDataSetChanged();
    }

    /**
     * Same path as select, but with REMOVE_CONTACTS.
     */
    private void deSelect(Contacts contacts) {
        Message msg = new Message();
        msg.what = SelectHandler.REMOVE_CONTACTS;
        msg.obj = contacts;
        ContactSelectTabActivity.doSelect(msg, mContext);
        notifyDataSetChanged();
    }

    /**
     * True when the entry has more than one phone or more than one mail. For example, 2 phones and
     * 1 mail gives true, and 1 and 1 gives false. A null entry gives false.
     */
    private boolean hasMultiData(PersonalContactData data) {
        boolean has = false;
        if (data != null) {
            List<PersonalContactData.PhoneData> datas = data.getPhones();

            List<PersonalContactData.PhoneData> phoneDatas = PhoneContact.getAllPhoneDatas(datas);
            List<PersonalContactData.PhoneData> mailDatas = PhoneContact.getAllMailDatas(datas);


            if ((phoneDatas != null && phoneDatas.size() > 1) || (mailDatas != null && mailDatas.size() > 1)) {
                has = true;
            }
        }
        return has;
    }

    // 弹出框选择电话或邮箱
    private void alertSelectPhoneOrMail(final PersonalContactData data, final List<PersonalContactData.PhoneData> phoneDatas, final List<PersonalContactData.PhoneData> mailDatas) {
        // The dialog view is built once and captured by the confirm handler, so the radio choices
        // are read from the same view the user saw.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.persnoal_multi_data_select_title);
        builder.setCancelable(false);
        final View dialogView = createMultiDataView(phoneDatas, mailDatas);
        builder.setPositiveButton(R.string.persnoal_multi_data_select_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmMultDataSelect(data, phoneDatas, mailDatas, dialogView);
            }
        });
        builder.setView(dialogView);
        builder.show();
    }

    /**
     * Builds the selected Contacts from the radio choices: id, display name, the chosen phone as
     * the mobile number and the chosen mail, each only if a choice exists, plus adType false and
     * the thumbnail photo.
     */
    private void confirmMultDataSelect(PersonalContactData data, List<PersonalContactData.PhoneData> phoneDatas, List<PersonalContactData.PhoneData> mailDatas, View dialogView) {
        RadioGroup phoneRG = (RadioGroup) dialogView.findViewById(R.id.phone_rg);
        PersonalContactData.PhoneData phoneData = getSelectData(phoneDatas, phoneRG);
        RadioGroup emailRG = (RadioGroup) dialogView.findViewById(R.id.mail_rg);
        PersonalContactData.PhoneData mailData = getSelectData(mailDatas, emailRG);
        Contacts contacts = new Contacts();
        contacts.setId(data.get_id());
        contacts.setName(data.getDisplay_name_alt());
        if (phoneData != null) {
            contacts.setMobileNumber(phoneData.getData1());
        }
        if (mailData != null) {
            contacts.setEmail(mailData.getData1());
        }

        contacts.setAdType(false);
        contacts.setPhotoUrl(data.getPhotoThumbnailUri());
        data.setContacts(contacts);
        select(contacts);
    }

    /**
     * Radio button ids equal list indexes (addRadioButs assigns id i), so the checked id indexes
     * straight into the list. For example, with the second button checked, id 1 returns
     * Datas.get(1). A null list gives null, and an index error such as -1 from a group with
     * nothing checked is caught and returns null.
     */
    private PersonalContactData.PhoneData getSelectData(List<PersonalContactData.PhoneData> Datas, RadioGroup mailRG) {
        PersonalContactData.PhoneData mailData = null;
        try {
            mailData = Datas == null ? null : Datas.get(mailRG.getCheckedRadioButtonId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mailData;
    }

    // 生成多地址选择视图
    private View createMultiDataView(List<PersonalContactData.PhoneData> phoneDatas, List<PersonalContactData.PhoneData> mailDatas) {
        View view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_select_multi_data, null);
        // Each section is made visible and filled only when its list has at least one entry.
        if (phoneDatas != null && phoneDatas.size() > 0) {
            view.findViewById(R.id.phone_ly).setVisibility(View.VISIBLE);
            RadioGroup phoneRG = (RadioGroup) view.findViewById(R.id.phone_rg);
            addRadioButs(phoneRG, phoneDatas);
        }
        if (mailDatas != null && mailDatas.size() > 0) {
            view.findViewById(R.id.mail_ly).setVisibility(View.VISIBLE);
            RadioGroup mailRG = (RadioGroup) view.findViewById(R.id.mail_rg);
            addRadioButs(mailRG, mailDatas);
        }
        return view;
    }

    /**
     * Buttons get ids 0 to n-1 in list order and the first one starts checked, so every group
     * offered has a default choice.
     */
    private void addRadioButs(RadioGroup phoneRG, List<PersonalContactData.PhoneData> phoneDatas) {
        for (int i = 0; i < phoneDatas.size(); i++) {
            RadioButton radioButton = getMultiDataRadioButton(phoneDatas.get(i));
            if (i == 0) {
                radioButton.setChecked(true);
            }
            radioButton.setId(i);
            phoneRG.addView(radioButton);
        }
    }

    /**
     * Full-width button labelled with the entry's data1, with 5dp margins converted to pixels on
     * every side.
     */
    private RadioButton getMultiDataRadioButton(PersonalContactData.PhoneData phoneData) {
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        int margin = PlatformUtil.dip2px(5.0F);
        RadioButton button = new RadioButton(mContext);
        button.setText(phoneData.getData1());
        params.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(params);
        button.setTextColor(mContext.getResources().getColor(R.color.text_color_gary));
        return button;
    }

    /**
     * Walks showDatas, so only checked rows that pass the current filter are returned. Checked
     * rows with no stored Contacts are skipped.
     */
    public List<Contacts> getSelectContacts() {
        List<Contacts> contactses = new ArrayList<Contacts>();
        for (PersonalContactData data : showDatas) {
            if (data.isCheck()) {
                Contacts contacts = data.getContacts();
                if (contacts != null) {
                    contactses.add(contacts);
                }
            }
        }
        return contactses;
    }

    protected PersonalContactData getPosData(int position) {
        return showDatas.get(position);
    }

    @Override
    public Filter getFilter() {
        // Created once on first request and reused afterwards.
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }


    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mDatas == null) {
                showDatas = new ArrayList<PersonalContactData>();
            }


            // A non-empty prefix keeps only type-0 entries whose lowercased name contains the
            // lowercased prefix, or whose phone contains it as typed. For example, "zh" matches
            // the name "Zhang San", and "138" matches any phone containing 138. An empty or null
            // prefix restores the full mDatas.
            if (prefix != null && prefix.length() > 0) {
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<PersonalContactData> newValues = new ArrayList<PersonalContactData>();
                for (PersonalContactData data : mDatas) {
                    if (data.getType() == 0) {
                        String valueText1 = data.getDisplay_name_alt();
                        String valueText2 = data.getmPhone();
                        if (StringUtil.null2blank(valueText1).toLowerCase().contains(prefixString)
                                || StringUtil.null2blank(valueText2).contains(prefixString)) {
                            newValues.add(data);
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            } else {
                results.values = mDatas;
                results.count = mDatas.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Replaces the displayed list. An empty result invalidates the view instead of only
            // asking it to redraw.
            showDatas = (List<PersonalContactData>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(char section) {
        //从头至尾逐个取showDatas的Item的首字母,然后与section进行比较,
        // 如果相同就返回该Item(该Item就是section所在位置的view需要展示的数据)
        for (int i = 0; i < getCount(); i++) {
            //取排序键,转成大写后取首字母,然后和section对应的ascii值比较
            String sortStr = showDatas.get(i).getSort_key();
            // Only entries whose sort key is exactly one character are compared, after
            // uppercasing. For example, section 'B' matches key "b" at index 5 and returns 5. With
            // no match the result is 0.
            if (sortStr.length() == 1) {
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the character code of the first sort-key character as is, without uppercasing.
        return showDatas.get(position).getSort_key().charAt(0);
    }
}
