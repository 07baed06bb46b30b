/*
 * Shows a contact tree as a flat list of department rows and person rows, skipping the first entry
 * of alls, which is the root. allsCache holds every loaded node in depth-first order, and alls
 * holds the subset currently visible; list row p maps to alls index p + 1. setNodes fills both
 * lists from a root and opens the tree to EXPAND_LEVEL. Tapping a department calls
 * ExpandOrCollapse, which may fetch children from ContactDataUpdate, splice them into allsCache
 * and rebuild alls. Tapping a person opens ContactDetialActivity with that person's id.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.contact.Node;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class TreeAdapter extends BaseAdapter {

	/**
	 * Depth that setNodes passes to setExpandLevel: nodes whose level is below it are opened, and
	 * nodes at it are shown closed.
	 */
	public static final int EXPAND_LEVEL = 1; /* 展开等级 */

	protected List<Node> allsCache = new ArrayList<Node>();/* 所有已加载节点 */
	protected List<Node> alls = new ArrayList<Node>();/* 当前所有节点(展开时) */
	private Node mRootNode; /* 根结点 */
	protected LayoutInflater lif; /* Inflater (可以根据xml生成view) */
	private TreeAdapter oThis = this; /* 指向本类的this指针 */
	private boolean hasCheckBox = true; /* 是否有复选框 */
	private int expandedIcon = -1; /* 展开图标 */
	private int collapsedIcon = -1; /* 折叠图标 */
	private boolean isCheckNode = false; /* 是否勾选节点 */
	SharedPreferences mSharedPreferences;
	String userLongid = "";
	private android.content.Context con;

	public TreeAdapter(android.content.Context con) {
		this.con = con;
		lif = (LayoutInflater) this.con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSharedPreferences = MyApplication.getPref();
	}

	/**
	 * 设置根结点
	 * 
	 * @param rootNode
	 */
	public void setNodes(Node rootNode) {
		mRootNode = rootNode;
		// A null root leaves both lists as they were, and setExpandLevel still runs on the old
		// cache.
		if (rootNode != null) {
			alls.clear();
			allsCache.clear();
			addNode(rootNode);
		}
		setExpandLevel(EXPAND_LEVEL);
	}

	public Node getRootNode() {
		return mRootNode;
	}

	/**
	 * 添加新结点
	 * 
	 * @param n
	 */
	private void addNode(Node n) {
		// Adds n and then its subtree in preorder, so each node sits before its descendants in
		// both lists.
		alls.add(n);
		allsCache.add(n);
		if (n.isLeaf())
			return;
		for (int i = 0; i < n.getChildren().size(); i++) {
			addNode(n.getChildren().get(i));
		}
	}

	/**
	 * 设置指定结点的子结点勾选状态
	 * 
	 * @param n
	 * @param pIsChecked
	 */

	private void checkNode(Node n, boolean pIsChecked) {
		// Sets the flag on n and on every loaded descendant.
		n.setChecked(pIsChecked);
		for (int i = 0; i < n.getChildren().size(); i++)
			checkNode(n.getChildren().get(i), pIsChecked);
	}

	/**
	 * 取得已勾选节点
	 * 
	 * @return
	 */

	public List<Node> getSeletedNodes() {
		List<Node> Nodes = new ArrayList<Node>();
		// Scans allsCache rather than alls, so checked nodes inside collapsed departments are
		// returned too.
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.isChecked())
				Nodes.add(n);
		}
		return Nodes;
	}

	/**
	 * 过滤显示结点
	 */
	private void filterNode() {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			// The root is kept whatever its parent check says, because getCount and getView skip
			// alls index 0 and expect the root there.
			if (!n.isParentCollapsed() || n.isRoot())
				alls.add(n);
		}
	}

	/**
	 * 设置是否有复选框
	 * 
	 * @param hasCheckBox
	 */
	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/**
	 * 设置展开图标与折叠图标
	 * 
	 * @param expandedIcon
	 * @param collapsedIcon
	 */
	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	/**
	 * 设置展开结点
	 * 
	 * @param exlevel
	 */
	public void setExpandLevel(int exlevel) {
		alls.clear();
		// The loop is index-based over allsCache, while expand may insert children right after n.
		// Those new children are then visited in this same pass, so a deeper exlevel opens several
		// levels in one call.
		for (int i = 0; i < allsCache.size(); i++) {
			Node n = allsCache.get(i);
			if (n.getLevel() <= exlevel) {
				// With exlevel 1, a level-0 node is expanded and its level-1 children are added
				// but left closed; level-2 nodes are not shown.
				if (n.getLevel() < exlevel) {
					expand(n, true);
				} else {
					expand(n, false);
				}
				alls.add(n);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * 展开或折叠指定的结点
	 * 
	 * @param n
	 * @param isExpand
	 * @return
	 */
	protected boolean expand(Node n, boolean isExpand) {
		// Opening fails, leaving the flag unchanged, when no children exist or can be loaded;
		// closing always succeeds.
		if (isExpand && !loadChildren(n))
			return false;
		n.setExpanded(isExpand);
		return true;
	}

	/**
	 * 取得/添加指定结点的子结点
	 * 
	 * @param n
	 * @return
	 */
	protected boolean loadChildren(Node n) {
		// Children are fetched only once; a node that already has children reuses them.
		if (n.getChildren() == null || n.getChildren().size() == 0) {
			List<Node> children = ContactDataUpdate.getInstance()
					.getChildNodesById(n.getId());
			if (children == null || children.size() == 0) {
				return false;
			}else{
				children=orderByDept(children);
			}
			n.setChild(children);
			// Inserting right after n keeps allsCache in tree order, which filterNode depends on.
			allsCache.addAll(allsCache.indexOf(n) + 1, children);
		}
		return true;
	}

	private List<Node> orderByDept(List<Node> childNodes) {
		List<Node> noChildren = new ArrayList<Node>();
		List<Node> hasChildren = new ArrayList<Node>();
		for (Node node : childNodes) {
			// Type "0" nodes are placed before type "1" nodes, each group keeping its order, and
			// nodes of any other type are dropped. For example, children typed 1,0,1,0 come back
			// as 0,0,1,1. The same list instance is refilled and returned.
			if("0".equals(node.getType())){
				noChildren.add(node);
			}else if("1".equals(node.getType())){
				hasChildren.add(node);
			}
		}
		if(hasChildren.size()==0){
			childNodes.clear();
			childNodes.addAll(noChildren);
		}
		if(hasChildren.size()>0 && noChildren.size()==0){
			childNodes.clear();
			childNodes.addAll(hasChildren);
		}
		if(hasChildren.size()>0 && noChildren.size()>0){
			noChildren.addAll(hasChildren);
			childNodes.clear();
			childNodes.addAll(noChildren);
			}
		return childNodes;
	}

	/**
	 * 点击后展开或折叠结点
	 * 
	 * @param position
	 */
	public void ExpandOrCollapse(int position) {
		// position is a list row, so the node is at alls index position + 1.
		Node n = alls.get(position + 1);
		if (n != null)
			if (expand(n, !n.isExpanded())) {
				filterNode();
				this.notifyDataSetChanged();
			}
	}

	@Override
	public int getCount() {
		// Minus one for the root at alls index 0.
		return alls.size() - 1;
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position + 1;
	}

	// 生成View的函数
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Type "1" gets a person row and type "0" a department row; the index passed on is the
		// alls index, not the list row.
		final Node n = alls.get(position + 1);
		if (n != null) {
			if ("1".equals(n.getType())) {
				convertView = getPersonView(n, position + 1, convertView);
			} else if ("0".equals(n.getType())) {
				convertView = getDeptView(n, position + 1, convertView);
			}
		}
		return convertView;
	}

	/**
	 * 生成树节点的View
	 * 
	 * @param n
	 * @param position
	 * @return
	 */
	protected View getPersonView(final Node n, int position, View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = lif.inflate(R.layout.contact_list_personal_row, null);
			holder = new ViewHolder();
			holder.ivIcon = ((ImageView) convertView
					.findViewById(R.id.contact_list_personal_photo_iv));

			holder.tvName = ((TextView) convertView
					.findViewById(R.id.contact_list_personal_name_tv));// 人名

			holder.tvJobe = ((TextView) convertView
					.findViewById(R.id.contact_list_personal_job_tv));// 工作

			holder.tvPhone = ((TextView) convertView
					.findViewById(R.id.contact_list_personal_ipphone_tv));// IP电话

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled view may be a department row, since both row kinds share one holder
			// class. If the photo view is missing, a fresh person row is inflated.
			holder.ivIcon = ((ImageView) convertView
					.findViewById(R.id.contact_list_personal_photo_iv));
			if (holder.ivIcon == null) {
				convertView = lif.inflate(R.layout.contact_list_personal_row,
						null);
				holder = new ViewHolder();
				holder.ivIcon = ((ImageView) convertView
						.findViewById(R.id.contact_list_personal_photo_iv));

				holder.tvName = ((TextView) convertView
						.findViewById(R.id.contact_list_personal_name_tv));// 人名

				holder.tvJobe = ((TextView) convertView
						.findViewById(R.id.contact_list_personal_job_tv));// 工作

				holder.tvPhone = ((TextView) convertView
						.findViewById(R.id.contact_list_personal_ipphone_tv));// IP电话

				convertView.setTag(holder);
			}
		}

		final ImageView photoImageView = holder.ivIcon;

		// The signed-in user's own photo comes from the stored "userphotoweb" preference; everyone
		// else's is the server address plus the node's image path.
		userLongid = mSharedPreferences.getString("userid", "");
		String imageUrl = "";
		if (n.getId().equals(userLongid)) {
			imageUrl = mSharedPreferences.getString("userphotoweb", "");
		} else {
			imageUrl = PrefName.getServerUrl() + n.getImage();
		}
		photoImageView.setTag(imageUrl);

		Bitmap bitmap = new AsyncImageLoader().loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				if (!imageUrl.equals(photoImageView.getTag())) {
					return;
				}
				photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
			}
		});
		// The default picture covers the wait; if the loader calls back later and the tag still
		// matches, the rounded photo replaces it.
		if (bitmap == null) {// 如果没有照片，显示默认图片
			photoImageView.setImageResource(R.drawable.nophoto);
		} else {
			photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
		}

		holder.tvName.setText(n.getName());
		holder.tvJobe.setText(n.getJob());// 职务
		holder.tvPhone.setText(n.getPhone());

		// 跳转到详情
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String userid=n.getId();
				Intent intent = new Intent(con, ContactDetialActivity.class);
				intent.putExtra("userId", userid);
				con.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 生成树节点的View
	 * 
	 * @param n
	 * @param position
	 * @return
	 */
	protected View getDeptView(final Node n, final int position,
			View convertView) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = lif.inflate(R.layout.contact_list_dept_row, null);
			holder = new ViewHolder();
			holder.ivIcon = ((ImageView) convertView
					.findViewById(R.id.contact_list_dept_indicator_iv));

			holder.tvName = ((TextView) convertView
					.findViewById(R.id.contact_list_dept_name_tv));// 部门名称

			holder.tvJobe = ((TextView) convertView
					.findViewById(R.id.contact_list_dept_count_tv));// 人数统计

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Same check as for person rows: a recycled person row lacks the indicator view, so a
			// department row is inflated instead.
			holder.ivIcon = ((ImageView) convertView
					.findViewById(R.id.contact_list_dept_indicator_iv));
			if (holder.ivIcon == null) {
				convertView = lif.inflate(R.layout.contact_list_dept_row, null);
				holder = new ViewHolder();
				holder.ivIcon = ((ImageView) convertView
						.findViewById(R.id.contact_list_dept_indicator_iv));

				holder.tvName = ((TextView) convertView
						.findViewById(R.id.contact_list_dept_name_tv));// 部门名称

				holder.tvJobe = ((TextView) convertView
						.findViewById(R.id.contact_list_dept_count_tv));// 人数统计

				convertView.setTag(holder);
			}
		}
		if (n.isExpanded()) {
			holder.ivIcon.setImageResource(R.drawable.contact_indicater_expanded);
		} else
			holder.ivIcon.setImageResource(R.drawable.contact_indicater_collapsed);
		holder.tvName.setText(n.getName());// 部门名称

		// Shows getChildCount() in brackets, such as "(12)".
		holder.tvJobe.setText("(" + n.getChildCount() + ")");// 人数统计

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// position here is already the alls index, so subtracting one gives back the list
				// row that ExpandOrCollapse expects; row 0 maps to alls index 1 and back.
				TreeAdapter.this.ExpandOrCollapse(position - 1);
			}
		});
		int density = con.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		// Indents by depth: with a 16px margin, a level-2 department starts 32px in.
		convertView.setPadding(n.getLevel() * density, 0, 0, 0);
		return convertView;
	}

	public class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvJobe;
		TextView tvPhone;
	}
}
