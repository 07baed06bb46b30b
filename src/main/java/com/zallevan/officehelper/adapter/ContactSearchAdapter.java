/*
 * Lists search results as rows with a round photo, the contact's name and the name of the
 * contact's department, with the phone and online views hidden. Rows read straight from the list
 * given to the constructor. ContactSearchSelectAdapter extends this class and reuses its protected
 * fields, so changing them affects both. The department name comes from the shared ContactsCache,
 * looked up on every bind.
 */
package com.zallevan.officehelper.adapter;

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

public class ContactSearchAdapter extends BaseAdapter {
	protected Context mContext;
    protected List<Contacts> mContactsList;
    /**
     * Stored through setLine and read through isLine. getView here does not read it.
     */
    protected boolean isLine;
	protected ContactDataUpdate contactDataUpdate;
    
	public ContactSearchAdapter(Context context, List<Contacts> contactsList){
		mContext = context;
        mContactsList = contactsList;
		// Fetched once so subclasses have it ready. The methods shown here do not call it.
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

	public boolean isLine() {
		return isLine;
	}

	public void setLine(boolean isLine) {
		this.isLine = isLine;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// Inflating with parent and false lets the layout params of the row root apply without
        	// attaching the row, since the list attaches it itself.
        	convertView = inflater.inflate(R.layout.contact_list_personal_row, parent, false);
        	viewHolder = new ViewHolder();
        	viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
        	viewHolder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
        	viewHolder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_personal_job_tv);
        	viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
        	viewHolder.onlineiv = (ImageView) convertView.findViewById(R.id.contact_list_personal_iv);
        	convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        //获取每个联系人
        Contacts contact = mContactsList.get(position);
        final ImageView photoImageView = viewHolder.ivIcon;
		final View conView = convertView;
		String downloadUrl = PrefName.getServerUrl() + contact.getPhotoUrl();
		
		// Tags the photo with its URL so the callback below can find it by tag.
		photoImageView.setTag(downloadUrl);
        
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();   // 异步图片读取器
		Bitmap drawable = asyncImageLoader.loadDrawable(downloadUrl, new AsyncImageLoader.ImageCallback() {
	                public void imageLoaded(Bitmap bitmap, String imageUrl) {
	                	// findViewWithTag searches this row for a view whose tag equals the
	                	// finished URL. If the row has since been rebound to another contact, its
	                	// photo carries a different tag, nothing is found and the stale bitmap is
	                	// dropped.
	                	View view = conView.findViewWithTag(imageUrl);
	                	if (view != null) {
	                		ImageView image = (ImageView)view;
	                		image.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
	                	}
	                }
	            });
		if(drawable == null){
			photoImageView.setImageResource(R.drawable.nophoto);
        } else {
        	photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(drawable));
        }
		// The row layout is shared with other lists, so visibility is reset on every bind. Online
		// icon and phone are hidden and the department line is shown.
		viewHolder.onlineiv.setVisibility(View.GONE);
		viewHolder.tvPhone.setVisibility(View.GONE);
		viewHolder.tvJobe.setVisibility(View.VISIBLE);
        viewHolder.tvName.setText(contact.getName());
    	// The contact's dept value is used as an id in the contacts cache, and that entry's name
    	// is shown. An empty string appears when the cache has no such entry.
    	Contacts dept = ContactsCache.getInstance().getContactsByUserId(contact.getDept());
    	viewHolder.tvJobe.setText(dept == null ? "" : dept.getName());
        viewHolder.tvPhone.setText(contact.getIpPhone());
        
        return convertView;
	}
	
	private class ViewHolder{
		ImageView ivIcon, onlineiv;
		TextView tvName, tvJobe, tvPhone;
	}
}
