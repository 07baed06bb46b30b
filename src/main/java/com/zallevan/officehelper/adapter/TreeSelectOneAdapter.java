/*
 * Shows the contact tree for picking one person, with person rows that show photo, name, job and
 * phone but no check box. A tap on a row hands that node's id to the OnChildClick listener. The
 * listener is optional and is set after construction with setOnChildClick; until then, taps do
 * nothing. Department rows and expansion come from TreeAdapter, since this class overrides only
 * the person row.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.Node;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择单个人员，点击人员后回调其ID
 */
public class TreeSelectOneAdapter extends TreeAdapter {
	protected List<Node> allsCache = new ArrayList<Node>();
	protected List<Node> alls = new ArrayList<Node>();

	public static final int EXPAND_LEVEL = 1;
	
	public interface OnChildClick{
		void onChildClick(String guid);
	}
	
	private OnChildClick mOnChildClick;

	public TreeSelectOneAdapter(Context context) {
		super(context);
	}

	/**
	 * Replaces any earlier listener; passing null turns row taps off.
	 */
	public void setOnChildClick(OnChildClick onSelectChange) {
		this.mOnChildClick = onSelectChange;
	}

	@Override
	protected View getPersonView(final Node n, final int position, View view) {
		ViewHolder holder; 
		if (view == null) {
			view = lif.inflate(R.layout.contact_list_personal_row,
					null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
			holder.tvName = (TextView) view.findViewById(R.id.contact_list_personal_name_tv);			
			holder.tvJobe = (TextView) view.findViewById(R.id.contact_list_personal_job_tv);
			holder.tvPhone = (TextView) view.findViewById(R.id.contact_list_personal_ipphone_tv);
			view.setTag(holder); 
		}
		else{
			holder = (ViewHolder) view.getTag();
			holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
			// A recycled view whose holder lacks the personal photo view came from another layout,
			// so a new personal row is inflated rather than filling the wrong widgets.
			if(holder.ivIcon == null){
				view = lif.inflate(R.layout.contact_list_personal_row, null);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
				holder.tvName = (TextView) view.findViewById(R.id.contact_list_personal_name_tv);			
				holder.tvJobe = (TextView) view.findViewById(R.id.contact_list_personal_job_tv);
				holder.tvPhone = (TextView) view.findViewById(R.id.contact_list_personal_ipphone_tv);
				view.setTag(holder); 
			}
		}
		final ImageView photoImageView = holder.ivIcon;
		String uri = PrefName.getServerUrl() + n.getImage();
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		// Because the tag is set before loadDrawable, any callback, even one made during the call,
		// compares against this row's URL.
		photoImageView.setTag(uri);
		// The callback writes into the ImageView captured when the row was bound, only while the
		// view still shows this URL.
		Bitmap map = asyncImageLoader.loadDrawable(uri, new AsyncImageLoader.ImageCallback(){
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl){
				if(!imageUrl.equals(photoImageView.getTag())){
					return;
				}
				photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
			}
		});
		// Null means no bitmap yet: the placeholder is shown and the callback may replace it; a
		// non-null result is rounded and shown at once.
		if(map == null){
			photoImageView.setImageResource(R.drawable.nophoto);
		}else{
			photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(map));
		}
		holder.tvName.setText(n.getName());
		holder.tvJobe.setText(n.getJob());
		holder.tvPhone.setText(n.getPhone());

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the id is reported; no node state changes, and the list is not redrawn.
				if(mOnChildClick!=null){
					mOnChildClick.onChildClick(n.getId());
				}
			}
		});
		return view;
	}
}
