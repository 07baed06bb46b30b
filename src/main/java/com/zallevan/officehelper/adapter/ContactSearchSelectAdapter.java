/*
 * Extends the search list with a checkbox per row so the user can pick contacts. It also opens a
 * contact's detail screen when the photo or name is tapped. Selection state lives on each Contacts
 * object (isSelect) and is copied into the checkbox on every bind. A row tap flips that state,
 * reports it to the optional OnSelectChange listener and redraws the list so the checkbox follows.
 * Data and context come from the protected fields of ContactSearchAdapter.
 */
package com.zallevan.officehelper.adapter;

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

public class ContactSearchSelectAdapter extends ContactSearchAdapter {
	private boolean isSelectCaas = false;
	private OnSelectChange mOnSelectChange;
    
	public ContactSearchSelectAdapter(Context context, List<Contacts> contactsList, OnSelectChange selectChange, String action){
		super(context, contactsList);
		this.mOnSelectChange = selectChange;
		// True only when the action string equals "action.selectByCaas" exactly. A null action
		// gives false.
		this.isSelectCaas = "action.selectByCaas".equals(action);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// Uses the select row layout, which adds the checkbox, so this ViewHolder differs from
        	// the parent's private one.
        	convertView = inflater.inflate(R.layout.contact_list_personal_select_row, parent, false);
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
        
        //获取每个联系人
        final Contacts contact = mContactsList.get(position);
        final ImageView photoImageView = viewHolder.ivIcon;
		final String downloadUrl = PrefName.getServerUrl() + contact.getPhotoUrl();
		photoImageView.setTag(downloadUrl);
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();   // 异步图片读取器
		Bitmap drawable = asyncImageLoader.loadDrawable(downloadUrl, new AsyncImageLoader.ImageCallback() {
	                public void imageLoaded(Bitmap bitmap, String imageUrl) {
	                	if (downloadUrl.equals(photoImageView.getTag())) {
	                		photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
	                	}
	                }
	            });
		if(drawable == null){
			photoImageView.setImageResource(R.drawable.nophoto);
        } else {
        	photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(drawable));
        }
		
		viewHolder.tvPhone.setVisibility(View.GONE);
		viewHolder.tvJobe.setVisibility(View.VISIBLE);
		viewHolder.onlineiv.setVisibility(View.GONE);
        viewHolder.tvName.setText(contact.getName());
    	Contacts dept = ContactsCache.getInstance().getContactsByUserId(contact.getDept());
    	viewHolder.tvJobe.setText(dept == null ? "" : dept.getName());
        viewHolder.tvPhone.setText(contact.getIpPhone());
        // The checkbox mirrors the model on every bind, which is what lets the row tap below read
        // the current state from it.
        viewHolder.cbSelect.setChecked(contact.isSelect());

        // Listeners are set again on every bind so that a recycled row acts on the position and
        // contact it now shows, not the one it was first made for.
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
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder holder = (ViewHolder) v.getTag();
				// The checkbox was set from contact.isSelect() on the last bind, so it stands for
				// the model state. An unchecked row is selected and a checked row is cleared.
				boolean currentStatus = holder.cbSelect.isChecked(); 
				if (!currentStatus) {
					// Selection always records MOBILEPHONE as the number type.
					selectContact(position, NumberSelectType.MOBILEPHONE, contact);
				} else {
					//取消选择
					mContactsList.get(position).setSelect(false);
					if (ContactSearchSelectAdapter.this.mOnSelectChange != null) {
						ContactSearchSelectAdapter.this.mOnSelectChange.remove(contact);
					}
					// The redraw makes getView set the checkbox again from the changed flag.
					// Without it the box would keep its old state.
					notifyDataSetChanged();
				}
			}
			
			// Marks the contact selected, stores the number type and tells the listener if one is
			// set. The listener gets the same Contacts object that is held in the list.
			private void selectContact(final int position, final Integer type, final Contacts contact) {
				mContactsList.get(position).setSelect(true);
				contact.setSelectType(type);
				if (ContactSearchSelectAdapter.this.mOnSelectChange != null) {
					ContactSearchSelectAdapter.this.mOnSelectChange.select(contact);
				}
				notifyDataSetChanged();
			}
		});
        
        return convertView;
	}

	private void startDetail(int position) {
		Intent intent = new Intent(mContext, ContactDetialActivity.class);
		Contacts contact = mContactsList.get(position);
		// The detail screen receives the contact's id under the "userId" extra.
		intent.putExtra("userId", contact.getId());
		mContext.startActivity(intent);
	}

	private class ViewHolder{
		ImageView ivIcon, onlineiv;
		TextView tvName, tvJobe, tvPhone;
		CheckBox cbSelect;
	}
	
	/**
	 * Told of each toggle from a row tap, with the toggled Contacts: select when a contact is
	 * picked, remove when it is unpicked.
	 */
	public interface OnSelectChange {
		public void remove(Contacts select);
		public void select(Contacts select);
	}
}
