/*
 * Shows a tree of meeting zones and rooms as a flat, indented list with the root hidden. setNodes
 * flattens the MeetingNode tree depth-first into allsCache, the full list, and alls, the visible
 * subset whose first entry is the root. setExpandLevel and filterNode rebuild alls from allsCache,
 * and list positions are shifted by one to skip the root. Nodes of type "0" are drawn as
 * collapsible zone rows and type "1" as checkable room rows; the room checkbox writes the node's
 * checked flag, which getSeletedNodes later reads. setSelectIds must be called before setNodes,
 * because setNodes is what applies the preselected ids.
 */
package com.zallevan.officehelper.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.meeting.MeetingRoomActivity;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.base.CommingSoonActivity;
import com.zallevan.officehelper.model.MeetingNode;
import com.zallevan.officehelper.protocol.result.MeetingRoom;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeetingTreeAdapter extends BaseAdapter {
    public static final int EXPAND_LEVEL = 1;
    private MeetingNode mRootNode;
    /**
     * Every node in depth-first order, filled by setNodes; it is the source for rebuilding alls
     * and for selection lookups.
     */
    protected List<MeetingNode> allsCache = new ArrayList<MeetingNode>();
    /**
     * The rows currently shown, with the root at index 0, which getCount and getItem skip.
     */
    protected List<MeetingNode> alls = new ArrayList<MeetingNode>();
    /**
     * Lets the anonymous zone-row click listener call ExpandOrCollapse on this adapter.
     */
    private MeetingTreeAdapter oThis = this;
    private boolean hasCheckBox = true;
    private int expandedIcon = -1;
    private int collapsedIcon = -1;
    private boolean isCheckNode = false;
    private boolean fromGroup = false;

    /**
     * A shared list that getSeletedNodes clears and refills on every call.
     */
    List<MeetingRoom> rooms = new ArrayList<MeetingRoom>();
	/**
	 * Comma-separated room ids that checkSelected marks as checked.
	 */
	private String selectedIds = null;

    public class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        ImageView ivMap;
        TextView tvPhone;
        CheckBox checkBox;
        int nameMaxWidth;
    }

    protected LayoutInflater lif;
    private Context con;

    public MeetingTreeAdapter(Context con, boolean group) {
        this.con = con;
        fromGroup = group;
        lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setNodes(MeetingNode n) {
        this.mRootNode = n;
        MeetingNode node = n;
        // With a null root the old lists are kept, and setExpandLevel below rebuilds alls from the
        // previous cache.
        if (node != null) {
            alls.clear();
            allsCache.clear();
            addNode(node);
        }
        setExpandLevel(EXPAND_LEVEL);

        // 设置已选择房间,用户进行控制
        checkSelected();
    }

    public MeetingNode getRootNode() {
        return this.mRootNode;
    }

    /**
     * Pre-order recursion: a root R with zone A (rooms a1, a2) and zone B yields R, A, a1, a2, B,
     * so each zone sits right before its rooms.
     */
    private void addNode(MeetingNode n) {
        alls.add(n);
        allsCache.add(n);
        if (n.isLeaf()) {
        } else {
            for (int i = 0; i < n.getChildren().size(); i++) {
                addNode(n.getChildren().get(i));
            }
        }
    }

    private void checkNode(MeetingNode tempNode) {
        for (int i = 0; i < tempNode.getChildren().size(); i++) {
            if (tempNode.getChildren().get(i).isChecked()) {
                rooms.add(tempNode.getChildren().get(i).getRoom());
            }

        }
    }

    /**
     * 获取选择的会议室 兼容树状结构的选择
     */
    public List<MeetingRoom> getSeletedNodes() {
        // Because the same list object is returned every time, a list from an earlier call changes
        // when this is called again.
        rooms.clear();
        for (int i = 0; i < allsCache.size(); i++) {
            MeetingNode n = allsCache.get(i);
            // A checked node at any level counts, since allsCache holds zones as well as rooms.
            if (n.isChecked()) {
                rooms.add(n.getRoom());
            }
        }
        return rooms;
    }

    private void filterNode() {
        alls.clear();
        for (int i = 0; i < allsCache.size(); i++) {
            MeetingNode n = allsCache.get(i);
            // The root is kept even though it has no parent, so alls keeps the root-first layout
            // that the position shift expects.
            if (!n.isParentCollapsed() || n.isRoot()) {
                alls.add(n);
            }

        }
    }

    public void setCheckBox(boolean has) {
        this.hasCheckBox = has;
    }

    public void setExpandedCollapsedIcon(int expand, int collapse) {
        expandedIcon = expand;
        collapsedIcon = collapse;
    }

    /**
     * set expand level,root node is level 0,so we always set expand level from 1 ,which means expand all nodes except
     * root.
     * 
     * @param expandLevel
     *            nodes above this level are expanded, nodes at this level are collapsed
     */
    public void setExpandLevel(int expandLevel) {
        alls.clear();
        for (int i = 0; i < allsCache.size(); i++) {
            MeetingNode n = allsCache.get(i);
            // With level 1, the root (level 0) is expanded, level-1 zones are shown collapsed, and
            // deeper rooms are left out of alls until their zone is opened.
            if (n.getLevel() <= expandLevel) {
                if (n.getLevel() < expandLevel)
                    expand(n, true);
                else
                    expand(n, false);
                alls.add(n);
            }

        }
        notifyDataSetChanged();
    }

    /**
     * @param n
     *            the node to expand
     * @param expand
     *            true:expand this node;false:hide this node's children node
     * @return true:if expand success,or if this node has shown children;false:load children failed.
     */
    protected boolean expand(MeetingNode n, boolean expand) {
        if (expand) {
            if (!loadChildren(n)) {
                return false;
            } else {
                n.setExpanded(expand);
                return true;
            }

        } else {
            n.setExpanded(expand);
            return true;
        }

    }

    /**
     * add the children of this node to the adapter item collection.
     * 
     * @return false:children not exist in the collection and load children failed. true: children exist or load children
     *         success.
     */
    protected boolean loadChildren(MeetingNode n) {
        // The result is true only when the node already has children, so trying to expand a
        // childless node returns false and leaves its expanded flag unchanged.
        if (n.getChildren() == null || n.getChildren().size() == 0) {
            List<MeetingNode> childrenNodes = n.getChildren();
            if(childrenNodes == null || childrenNodes.size() == 0)
                return false;

            n.setChild(childrenNodes);// 添加子节点。

            allsCache.addAll(allsCache.indexOf(n) + 1, childrenNodes);
            return true;
        } else {// 如果已经加载了子节点，跳过
            return true;
        }
    }

    public void ExpandOrCollapse(int position) {
        // Converts the list position, which excludes the root, into an index into alls; for
        // example, list position 0 becomes alls index 1.
        position++;
        MeetingNode n = alls.get(position);
        if (n != null) {
            // Collapsing always succeeds; alls is refiltered and redrawn only when the toggle
            // succeeds.
            if (expand(n, !n.isExpanded())) {
                filterNode();
                notifyDataSetChanged();
            }
        }
    }

    public int getCount() {
        // Hides the root row; an alls of size 4 gives 3 list rows.
        return alls.size() - 1;// ignor the root node
    }

    public Object getItem(int position) {
        return alls.get(position + 1);// ignor the root node
    }

    public long getItemId(int position) {
        return position + 1;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final MeetingNode n = (MeetingNode) this.getItem(position);
        View contentView = convertView;
        if (n instanceof MeetingNode) {
            // Type "1" builds a room row and "0" a zone row; any other type returns convertView
            // unchanged.
            if ("1".equals(n.getType())) {
                contentView = getPersonView(n, position + 1, convertView);
            } else if ("0".equals(n.getType())) {
                contentView = getDeptView(n, position + 1, convertView);
            }
        }
        return contentView;
    }

    
    public void setSelectIds(String selects){
    	selectedIds = selects;
    }
    
    private void checkSelected(){
    	if(StringUtil.isBlank(selectedIds)){
    		return ;
    	}
    	
		// Each comma-separated piece is parsed on its own; for "3,x,7", nodes with id 3 and 7 are
		// checked and "x" only prints a message.
		List<String> selectIds = new ArrayList<String>(Arrays.asList(selectedIds.split(",")));
		for(String id : selectIds){
			try {
				int selectId = Integer.parseInt(id);
				// Every node with a matching id is checked, at any level of the tree.
				for(MeetingNode node : allsCache){
					if(selectId == node.getId()){
						node.setChecked(true);
					}
				}
				
			} catch (Exception e) {
				Util.print("会议室id无法转换成数字");
			}			
		}

    }
    
    /**
     * Gen Person View
     */
    protected View getPersonView(final MeetingNode n, int position, View convertView) {
        View v = convertView;
        ViewHolder contactViewHolder;
        // Room and zone rows use different layouts, so a recycled view without the room icon id,
        // such as an old zone row, is replaced by a newly inflated one.
        if (v == null || v.findViewById(R.id.room_list_row_room_iv) == null) {
            // 为空也得加载视图
            v = lif.inflate(R.layout.meeting_room_list_row, null);
            contactViewHolder = new ViewHolder();
            contactViewHolder.ivIcon = (ImageView) v.findViewById(R.id.room_list_row_room_iv);
            contactViewHolder.tvName = (TextView) v.findViewById(R.id.room_list_row_room_name);
            // Keeps the name's layout maximum width so it can be restored when the map icon is
            // shown again on a recycled row.
            contactViewHolder.nameMaxWidth = contactViewHolder.tvName.getMaxWidth();
            contactViewHolder.ivMap = (ImageView) v.findViewById(R.id.room_list_row_room_piv);
            contactViewHolder.tvPhone = (TextView) v.findViewById(R.id.room_list_row_room_description);
            contactViewHolder.checkBox = (CheckBox) v.findViewById(R.id.room_list_row_checkbox);
            v.setTag(contactViewHolder);
        } else {
            contactViewHolder = (ViewHolder) convertView.getTag();
        }
        // An audit value of 1 appends the meeting_status_string_9 text in parentheses to the room
        // name.
        if (n.getRoom().getAudit() == 1) {
            contactViewHolder.tvName.setText(n.getName() + "("
                    + con.getString(R.string.meeting_status_string_9) + ")");
        } else {
            contactViewHolder.tvName.setText(n.getName());
        }

        // 导航图
        float scale =  con.getResources().getDisplayMetrics().density;
        if(StringUtil.isNotBlank(n.getRoom().getNavigationMap())){
        	contactViewHolder.ivMap.setVisibility(View.VISIBLE);
        	contactViewHolder.tvName.setMaxWidth(contactViewHolder.nameMaxWidth);
            // The navigation map field holds comma-separated image URLs, passed to the pager as
            // "image_urls" with the start index set to 0.
            final String[] urls = n.getRoom().getNavigationMap().split(",");
	        contactViewHolder.ivMap.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent(con, ImagePagerActivity.class);
	                intent.putExtra("image_urls", urls);
	                intent.putExtra("image_index", 0);
	                con.startActivity(intent);
	            }
	        });
        }else {
        	contactViewHolder.ivMap.setVisibility(View.GONE);
			// Without a map icon the name gets a wider limit of 260 dp converted to pixels; at a
			// density of 2.0 that is (int)(520 + 0.5) = 520 px.
			contactViewHolder.tvName.setMaxWidth((int)(260 * scale + 0.5f));

		}
        
        // A blank remark falls back to the meeting_room_no_des string.
        String remarkString = n.getRoom().getRemark();
        if (StringUtil.isBlank(remarkString)) {
            remarkString = con.getString(R.string.meeting_room_no_des);
        }
        contactViewHolder.tvPhone.setText(remarkString);
        // The checkbox state comes from the node on every bind, so recycled rows show the right
        // state.
        contactViewHolder.checkBox.setChecked(n.isChecked());
        contactViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean show = ((CheckBox) v).isChecked();
                // The click writes the checkbox state back to the node, which is where
                // getSeletedNodes reads the selection from.
                n.setChecked(show);
                notifyDataSetChanged();
            }
        });
        final TextView tv = contactViewHolder.tvPhone;
        final ImageView iv = contactViewHolder.ivIcon;
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row toggles the description and the indicator icon directly on the
                // views; this state is not stored on the node.
                if (tv.getVisibility() == View.GONE) {
                    iv.setImageResource(R.drawable.contact_indicater_expanded);
                    tv.setVisibility(View.VISIBLE);
                } else {
                    iv.setImageResource(R.drawable.contact_indicater_collapsed);
                    tv.setVisibility(View.GONE);
                }
            }
        });
        int pading = con.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        // Room rows are indented by twice the horizontal margin, whatever their level.
        v.setPadding(pading * 2, 0, 0, 0);
        return v;
    }

    protected View getDeptView(MeetingNode n, final int position, View convertView) {
        View v = convertView;
        ViewHolder contactViewHolder;
        // A recycled view that lacks the zone icon id, such as a room row, is replaced by a newly
        // inflated zone layout.
        if (v == null || v.findViewById(R.id.room_list_row_zone_iv) == null) {
            v = lif.inflate(R.layout.meeting_zone_list_row, null);
            contactViewHolder = new ViewHolder();
            contactViewHolder.ivIcon = (ImageView) v.findViewById(R.id.room_list_row_zone_iv);
            contactViewHolder.tvName = (TextView) v.findViewById(R.id.room_list_row_zone_name);
            contactViewHolder.ivMap = (ImageView) v.findViewById(R.id.room_list_row_zone_icon);
            v.setTag(contactViewHolder);
        } else {
            contactViewHolder = (ViewHolder) v.getTag();
        }

        // 在线会议室和从群组跳转过来的，隐藏地图按钮
        if ("在线会议室".equals(n.getName()) || fromGroup) {
            // The map icon is hidden for the zone whose name matches the literal above, or when
            // the adapter was built with group set to true.
            contactViewHolder.ivMap.setVisibility(View.GONE);
        } else {
            contactViewHolder.ivMap.setVisibility(View.VISIBLE);
        }
        // The indicator icon follows the node's expanded flag, which ExpandOrCollapse toggles.
        if (n.isExpanded()) {
            contactViewHolder.ivIcon.setImageResource(R.drawable.contact_indicater_expanded);
        } else {
            contactViewHolder.ivIcon.setImageResource(R.drawable.contact_indicater_collapsed);
        }
        contactViewHolder.tvName.setText(n.getName());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed in was already shifted by one in getView, so subtracting one
                // gives the list position that ExpandOrCollapse shifts again.
                oThis.ExpandOrCollapse(position - 1);
            }
        });

        int pading = con.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        final int id = n.getId();
        contactViewHolder.ivMap.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Id 347 opens CommingSoonActivity; any other id casts the context to
                // MeetingRoomActivity, so the adapter must be created with that activity for these
                // clicks.
                if (id == 347) {
					Intent intent = new Intent();
					intent.setClass(con, CommingSoonActivity.class);
					con.startActivity(intent);
                }else {
                	((MeetingRoomActivity)con).checkSelectMeetingByMap(id);	
				}
                
            }
        });
        // Zones are indented by level times the margin, capped at twice the margin: with a 16 px
        // margin, level 1 gets 16 px, level 2 gets 32 px and level 4 gets 32 px.
        if (n.getLevel() < 3) {
            v.setPadding(n.getLevel() * pading, 0, 0, 0);
        } else {
            v.setPadding(pading * 2, 0, 0, 0);
        }

        return v;
    }

}
