/*
 * Binds a contact tree of departments and people to list rows with check boxes, and keeps each
 * node's checked flag consistent in both directions. Ticking a department walks down through
 * checkAllChild, loading children and collecting every person below it. Any change also walks up
 * through updateParent, so a parent is ticked only when all its children are, and is cleared
 * whenever one child is cleared. Person nodes take their initial and on-expand state from
 * ContactSelectTabActivity.isADUserSelected. Every user-driven change is reported to the
 * OnSelectChange listener as a list of Contacts to add or remove. Tapping a person's photo or name
 * opens the detail screen instead of toggling the selection.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.Node;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class TreeSelectAdapter extends TreeAdapter {
	/**
	 * Receives batches of contacts whose selection changed: one contact per person tap, or every
	 * person under a department when its box is toggled.
	 */
	public interface OnSelectChange{
		void select(List<Contacts> cs);
		void remove(List<Contacts> cs);
	}
	private OnSelectChange mOnSelectChange;
	
	/**
	 * Scratch list that checkAllChild fills during one department toggle; this same list is handed
	 * to the listener and is cleared at the start of the next toggle.
	 */
	private List<Contacts> tempSelects = new ArrayList<Contacts>();
	
	private Context mContext;
	private boolean isSelectCaas = false;
	
	public TreeSelectAdapter(Context context, OnSelectChange onSelectChange, String action){
		super(context);
		mContext = context;
		mOnSelectChange = onSelectChange;
		isSelectCaas = "action.selectByCaas".equals(action);
	}
	
	/**
	 * 设置树形结构的选中状态
	 */
	public void updateSelectStatus() {
		// Starting from the root resyncs every node already attached to the tree with the
		// selection held by ContactSelectTabActivity.
		Node rootNode = getRootNode();
		updateNodesCheckStatus(rootNode);
	}
	
	/**
	 * 遍历所有的子节点，初始化人员的选中状态
	 * @param node
	 */
	private void updateNodesCheckStatus(Node node) {
		if (node != null) {
			// Only nodes of type "1" (people) read their state from the activity; departments
			// change only through updateParent from the people below them.
			if ("1".equals(node.getType())) {
				String guid = node.getId();
				boolean checkStatus = ContactSelectTabActivity.isADUserSelected(guid);
								
				node.setChecked(checkStatus);
				// Clearing always propagates up, while setting needs every sibling ticked, so one
				// unselected person leaves all its ancestors unticked whatever the visit order.
				updateParent(node, checkStatus);
			}
			
			List<Node> children = node.getChildren();
			if (children != null) {
				for (Node childNode : children) {
					updateNodesCheckStatus(childNode);
				}
			}
		}
	}
	
	@Override
	protected View getPersonView(final Node n, final int position,
			View view) {
		SelectViewHolder holder;
		final View contentView;
		if (view == null) 
		{
			view = lif.inflate(R.layout.contact_list_personal_select_row, null);
			holder = new SelectViewHolder();
			holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
			holder.tvName = (TextView) view.findViewById(R.id.contact_list_personal_name_tv);			
			holder.tvJobe = (TextView) view.findViewById(R.id.contact_list_personal_job_tv);
			holder.tvPhone = (TextView) view.findViewById(R.id.contact_list_personal_ipphone_tv);
			holder.checkBox = (CheckBox) view.findViewById(R.id.contact_list_personal_cb);
			view.setTag(holder); 
		}
		else{
			holder = (SelectViewHolder) view.getTag();
			holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
			// A recycled view whose holder lacks the personal photo view came from another row
			// layout, such as a department row, so a fresh person row is inflated instead of
			// filling the wrong widgets.
			if(holder.ivIcon == null){
				view = lif.inflate(R.layout.contact_list_personal_select_row, null);
				holder = new SelectViewHolder();
				holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_personal_photo_iv);
				holder.tvName = (TextView) view.findViewById(R.id.contact_list_personal_name_tv);			
				holder.tvJobe = (TextView) view.findViewById(R.id.contact_list_personal_job_tv);
				holder.tvPhone = (TextView) view.findViewById(R.id.contact_list_personal_ipphone_tv);
				holder.checkBox = (CheckBox) view.findViewById(R.id.contact_list_personal_cb);
				view.setTag(holder); 
			}
		}
		contentView = view;
		final ImageView imageView = holder.ivIcon;
		String uri = PrefName.getServerUrl() + n.getImage();
		// The URL doubles as the image view's tag so the callback can find the view with
		// findViewWithTag; if the row has since been rebound to another person, the lookup returns
		// null and the late bitmap is dropped.
		imageView.setTag(uri);
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		Bitmap map = asyncImageLoader.loadDrawable(uri, new AsyncImageLoader.ImageCallback(){
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl){
				View contentViewes = contentView.findViewWithTag(imageUrl);
				if(contentViewes != null){
					ImageView imageViewes = (ImageView)contentViewes;
					imageViewes.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
				}
			}
		});
		// A null result shows the nophoto placeholder, which a bitmap delivered later through the
		// callback may replace; a non-null result is rounded and shown at once.
		if(map == null){
			imageView.setImageResource(R.drawable.nophoto);
		}else{
			imageView.setImageBitmap(ImageTool.getRoundedBitmap(map));
		}
		holder.tvName.setText(n.getName());
		holder.tvJobe.setText(n.getJob());
		holder.tvPhone.setText(n.getPhone());
		holder.checkBox.setChecked(n.isChecked());

		holder.ivIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startDetail(n);
			}
		});
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startDetail(n);
			}
		});
		// A tap elsewhere on the row reads the current box state from the holder and calls
		// setSelct with the opposite value and type 1.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SelectViewHolder holder = (SelectViewHolder) v.getTag(); 
				boolean oldChecked = holder.checkBox.isChecked();
				setSelct(n, oldChecked ? false : true, 1);
			}
		});
		int level = n.getLevel();
		int pad = mContext.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		// Indent grows with depth: at level 2 with a 16 px margin dimension, the row gets 32 px of
		// left padding.
		int levelPad = level * pad;
		view.setPadding(levelPad, 0, 0, 0);
		return view;
	}

	/**
	 * 设置选中状态
	 * @param n
	 * @param b 选中状态
	 * @param type 是否为手动点击业务逻辑判断使用
	 */
	protected void setSelct(Node n, boolean b, int type) {
		// The node's Contacts gets the type before it is reported; then updateParent fixes the
		// ancestors, and notifyDataSetChanged redraws every visible box.
		n.setChecked(b);
		// 存储差异数据结合
		List<Contacts> selects = new ArrayList<Contacts>();
		n.getContacts().setSelectType(type);
		selects.add(n.getContacts());
		if (mOnSelectChange != null) {
			if(b){
				mOnSelectChange.select(selects);
			}else{
				mOnSelectChange.remove(selects);
			}
		}
		updateParent(n,b);
		notifyDataSetChanged();
	}

	private void startDetail(Node n){
		// 查看联系人详细资料
		Intent i = new Intent(mContext, ContactDetialActivity.class);
		// The Contacts object goes under the key user.contacts, so the detail screen must read
		// that same key.
		i.putExtra("user.contacts", n.getContacts());
		mContext.startActivity(i);
	}
	@Override
	protected View getDeptView(final Node n, final int position, View view) {
		SelectViewHolder holder;
		if (view == null) {
			view = lif.inflate(R.layout.contact_list_dept_select_row, null);
			holder = new SelectViewHolder();
			holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_dept_indicator_iv);			
			holder.tvName = (TextView) view.findViewById(R.id.contact_list_dept_name_tv); 
			holder.tvJobe = (TextView) view.findViewById(R.id.contact_list_dept_count_tv); 
			holder.checkBox = (CheckBox) view.findViewById(R.id.contact_list_dept_cb);
			view.setTag(holder);
		} else {
			holder = (SelectViewHolder) view.getTag();
			holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_dept_indicator_iv);
			if(holder.ivIcon == null){
				view = lif.inflate(R.layout.contact_list_dept_select_row, null);
				holder = new SelectViewHolder();
				holder.ivIcon = (ImageView) view.findViewById(R.id.contact_list_dept_indicator_iv);			
				holder.tvName = (TextView) view.findViewById(R.id.contact_list_dept_name_tv); 
				holder.tvJobe = (TextView) view.findViewById(R.id.contact_list_dept_count_tv); 
				holder.checkBox = (CheckBox) view.findViewById(R.id.contact_list_dept_cb);
				view.setTag(holder);
			}
		}
		
		if(n.isExpanded()){
			holder.ivIcon.setImageResource(R.drawable.contact_indicater_expanded);
		}else 
			holder.ivIcon.setImageResource(R.drawable.contact_indicater_collapsed);
		holder.tvName.setText(n.getName());
		// Shows the child count in parentheses, e.g. "(5)" for a node with five children.
		holder.tvJobe.setText("("+n.getChildCount()+")");
		holder.checkBox.setChecked(n.isChecked());
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The box has already toggled when onClick runs, so isChecked is the new
						// state; descendants are updated first, then ancestors, then the list
						// redraws.
						boolean checked = ((CheckBox)v).isChecked();
						setCheckDept(n, checked);
						updateParent(n,checked);
						notifyDataSetChanged();
					}
		});

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expansion is keyed by position minus one, so the row at position 3 calls
				// ExpandOrCollapse(2).
				ExpandOrCollapse(position - 1);
			}
		});
		int level = n.getLevel();
		int pad = mContext.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		int levelPad = level * pad;
		view.setPadding(levelPad, 0, 0, 0);
		return view;
	}
	
	/**
	 * Unticks a person chosen elsewhere: the first node with this id in alls and the first in
	 * allsCache are cleared along with their ancestors; a null id changes nothing.
	 */
	public void deSelect(String guid){
		if(guid == null){
			return;
		}
		for (Node n : alls) {
			if(guid.equals(n.getId())){
				n.setChecked(false);
				updateParent(n, false);
				break;
			}
		}
		for (Node n : allsCache) {
			if(guid.equals(n.getId())){
				n.setChecked(false);
				updateParent(n, false);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 上层点击改变下层所有的选中状态
	 * @param n 当前节点
	 * @param checked 是否选中
	 */
	protected void setCheckDept(Node n, boolean checked) {
		// Cleared first so the listener receives only the people under this department for this
		// click.
		tempSelects.clear();
		checkAllChild(n, checked);
		// 改变状态后，缓存这些人到待选列表里
		if (mOnSelectChange != null) {
			if(checked){
				mOnSelectChange.select(tempSelects);
			}else{
				mOnSelectChange.remove(tempSelects);
			}
		}
	}

	protected void checkAllChild(Node n, boolean checked) {
		n.setChecked(checked);
		// People are leaves: their Contacts are collected and the recursion stops; any other node
		// calls loadChildren before the loop, so the walk also sees children that call attaches.
		if("1".equals(n.getType())){
			// 点击部门，将下层所有人都保存起来
			tempSelects.add(n.getContacts());
		}else{
			// 展开加载子联系人
			loadChildren(n);
			for (Node c : n.getChildren()) {
				checkAllChild(c, checked);
			}
		}
	}
	
	@Override
	protected boolean expand(Node pNode, boolean b) {
		// Only expanding resyncs; collapsing goes straight to the base class.
		if(b){
			loadChildren(pNode);
			// 当点击展开时，需要设置人员的初始化状态
			// 因为可能上级修改后，改变的状态未及时反映到下级
			for(Node cNode : pNode.getChildren()){
				if ("1".equals(cNode.getType())) {
					String guid = cNode.getId();
					boolean checkStatus = ContactSelectTabActivity.isADUserSelected(guid);
					cNode.setChecked(checkStatus);
					// Each resynced person also updates its ancestors, so the expanded
					// department's own box matches its people.
					updateParent(cNode, checkStatus);
				}
			}
		}
		return super.expand(pNode, b);
	}
	/**
	 * 向上同步父节点的选中状态：取消时逐级取消，选中时仅当所有子节点都已选中才选中父节点
	 * @param n
	 * @param checked
	 */
	protected void updateParent(Node n, boolean checked) {
		Node p = n.getParent();
		if(p==null){
			return;
		}
		// Example: a department with three people, two of them ticked; ticking the third makes
		// isAllChildSelect true, so the department is ticked and the same check repeats for its
		// parent.
		boolean flag = false;
		if(checked){
			if(isAllChildSelect(p)){
				flag = true;
			}
		}else{
			flag = true;
		}
		if(flag){
			if(p!=null){
				p.setChecked(checked);
				updateParent(p,checked);
			}
		}
	}

	private boolean isAllChildSelect(Node p) {
		
		// A person parent answers with its own flag; a department with no children counts as fully
		// selected, because the loop never returns false.
		if("1".equals(p.getType())){
			return p.isChecked();
		}

		for (Node c : p.getChildren()) {
			if (!c.isChecked()) 
				return false;
		}
		return true;
	}


	/**
	 * Adds the check box to the base holder; person rows also fill tvPhone, while department rows
	 * reuse tvJobe for the child count.
	 */
	public class SelectViewHolder extends ViewHolder{
		public CheckBox checkBox;
	}
}
