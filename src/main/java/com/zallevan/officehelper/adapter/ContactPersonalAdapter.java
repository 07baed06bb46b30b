/*
 * Shows a searchable contact list, one row per contact with a round photo, name and mobile number.
 * Rows are read from showContacts, not from the list given to the constructor; that list is only
 * what the filter searches. showContacts stays null, and the list shows no rows, until ArrayFilter
 * has published a result. getFilter hands out one lazily created ArrayFilter: performFiltering
 * builds the match list, and publishResults swaps it in and redraws the list.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactPersonalAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
    private List<Contacts> mContactsList;
    /**
     * Rows currently shown. This is set only by ArrayFilter.publishResults, and is either a new
     * match list or the same reference as mContactsList.
     */
    private List<Contacts> showContacts;
    private Filter filter;
    
	public ContactPersonalAdapter(Context context, List<Contacts> contactsList){
		mContext = context;
        mContactsList = contactsList;
	}
	
	@Override
	public int getCount() {
		// Counts showContacts rather than mContactsList, so the count is 0 until a filter pass has
		// run.
		int count = 0;
    	if (showContacts != null) {
    		count = showContacts.size();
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
        if (convertView == null) {
        	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	convertView = inflater.inflate(R.layout.contact_list_personal_row, null);
        	viewHolder = new ViewHolder();
        	viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.contact_list_personal_photo_iv);
        	viewHolder.tvName = (TextView) convertView.findViewById(R.id.contact_list_personal_name_tv);
        	viewHolder.tvJobe = (TextView) convertView.findViewById(R.id.contact_list_personal_job_tv);
        	viewHolder.tvPhone = (TextView) convertView.findViewById(R.id.contact_list_personal_ipphone_tv);
        	convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        //获取每个联系人
        Contacts contact = showContacts.get(position);
        final ImageView photoImageView = viewHolder.ivIcon;
		// The server address is joined with the contact's relative photo path. The result is both
		// the load key and the tag that marks which photo this row expects.
		final String downloadUrl = PrefName.getServerUrl() + contact.getPhotoUrl();
		// A recycled row may still have a load pending for an earlier contact. Re-tagging here
		// makes that older callback fail its equals check below, so it cannot paint the wrong
		// face.
		photoImageView.setTag(downloadUrl);
        AsyncImageLoader asyncImageLoader = new AsyncImageLoader();   // 异步图片读取器
		Bitmap drawable = asyncImageLoader.loadDrawable(downloadUrl,  
				new AsyncImageLoader.ImageCallback() {
	                public void imageLoaded(Bitmap drawable, String imageUrl) {
	                	if (downloadUrl.equals(photoImageView.getTag())) {
	                		photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(drawable));
	                	}
	                }
	            });
		// A null return means no bitmap was available yet, so the placeholder is shown. The
		// callback above may still replace it later if the tag still matches.
		if(drawable == null){
			photoImageView.setImageResource(R.drawable.nophoto);
        } else {
        	photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(drawable));
        }
        viewHolder.tvName.setText(contact.getName());
        viewHolder.tvPhone.setText(contact.getMobileNumber());
        
        return convertView;
	}
	
	private class ViewHolder{
		ImageView ivIcon;
		TextView tvName, tvJobe, tvPhone;
	}
	
	@Override
    public Filter getFilter() {
        // Created once and reused, so repeated getFilter calls share the same ArrayFilter.
        if (filter == null) {
            filter = new ArrayFilter();
        }
        return filter;
    }
	
	private class ArrayFilter extends Filter {
		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			
			if(mContactsList == null)
				showContacts = new ArrayList<Contacts>();
			
			if(prefix != null && prefix.length() > 0){
				// Only the query is lowercased. Name and email are lowercased too, but the three
				// phone fields are compared as they are. For example, "Li" becomes "li" and
				// matches the name "Lily".
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<Contacts> newValues = new ArrayList<Contacts>();
				for(Contacts c : mContactsList){
					String valueText1 = c.getName();
					String valueText2 = c.getEmail();
					String valueText3 = c.getMobileNumber();
					String valueText4 = c.getHomePhone();
					String valueText5 = c.getIpPhone();
					// null2blank lets contacts with missing fields be compared without a null
					// check. A contact is taken if any one of the five fields contains the query.
					if(StringUtil.null2blank(valueText1).toLowerCase().contains(prefixString)
							|| StringUtil.null2blank(valueText2).toLowerCase().contains(prefixString)
							|| StringUtil.null2blank(valueText3).contains(prefixString)
							|| StringUtil.null2blank(valueText4).contains(prefixString)
							|| StringUtil.null2blank(valueText5).contains(prefixString)){
						newValues.add(c);
						// Stops scanning after 8 matches, so at most 8 rows appear for a non-empty
						// query, in source-list order.
						if (newValues.size() >= 8) break; 
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}else{
				// An empty or null query shows the whole source list, handed over as the same
				// reference rather than a copy.
				results.values = mContactsList;
				results.count = mContactsList.size();
			}
			
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			showContacts = (List<Contacts>) results.values;
			// A result with rows redraws the list. An empty result instead marks the data invalid.
			if(results.count > 0){
				notifyDataSetChanged();
			}else{
				notifyDataSetInvalidated();
			}
		}
	}

}
