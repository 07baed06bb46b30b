/*
 * Builds a tree of meeting nodes for a collapsible list. Each node keeps its children, a link back
 * to its parent, and view state for expansion, checking and an icon. Nodes of type "1" stand for
 * rooms. add and setChild set the parent link before they store a child, and getLevel, isRoot,
 * isParent and isParentCollapsed all walk up that chain.
 */
package com.zallevan.officehelper.model;

import com.zallevan.officehelper.protocol.result.MeetingRoom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 会议室结构节点实体类
 * 
 */
public class MeetingNode implements Serializable {
	private int id;
	private String name;
	private List<MeetingNode> children = new ArrayList<MeetingNode>();
	private MeetingNode parent;
	/**
	 * Stored apart from children; nothing here updates it when children change.
	 */
	private int childCount;
	/**
	 * 节点类型，室为"1"
	 */
	private String type;
	/**
	 * 会议室对象
	 */
	private MeetingRoom room;
	/**
	 * 会议室列表
	 */
	private List<MeetingRoom> rooms = new ArrayList<MeetingRoom>();
	private int icon = -1;
	private boolean isChecked = false;
	private boolean isExpanded = false;
	private boolean hasCheckBox = false;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public MeetingRoom getRoom() {
		return room;
	}

	public void setRoom(MeetingRoom room) {
		this.room = room;
	}

	public MeetingNode getParent() {
		return parent;
	}

	public void setParent(MeetingNode parent) {
		this.parent = parent;
	}

	public List<MeetingNode> getChildren() {
		return children;
	}

	/**
	 * Stores the given list as it is, so its nodes keep whatever parent they already had, unlike
	 * setChild.
	 */
	public void setChildren(List<MeetingNode> children) {
		this.children = children;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MeetingRoom> getRooms() {
		return rooms;
	}

	public void setRooms(List<MeetingRoom> rooms) {
		this.rooms = rooms;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public boolean isHasCheckBox() {
		return hasCheckBox;
	}

	public void setHasCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public boolean isRoot() {
		return parent == null;
	}

	/**
	 * Counts the type-"1" nodes below this one. A type-"1" child adds 1 and its own children are
	 * not visited; any other child adds its own recursive count. A folder holding two rooms plus
	 * one direct room gives 3.
	 */
	public int getAllChildrenCount() {
		int num = 0;
		for (MeetingNode node : children) {
			if ("1".equals(node.getType())) {
				num++;
			} else {
				num += node.getAllChildrenCount();
			}
		}
		return num;
	}

	/**
	 * A node already present, by equals, is skipped, so adding it twice neither duplicates it nor
	 * changes its parent.
	 */
	public void add(MeetingNode node) {
		if (!children.contains(node)) {
			node.setParent(this);
			children.add(node);
		}
	}

	/**
	 * Every new child gets this node as its parent, but the children that are cleared keep their
	 * old parent link.
	 */
	public void setChild(List<MeetingNode> childs) {
		children.clear();
		for (MeetingNode node : childs) {
			node.setParent(this);
		}
		children.addAll(childs);
	}

	public void clear() {
		children.clear();
	}

	/**
	 * The removed node keeps its parent link, so getLevel and isParent on it still see the old
	 * tree.
	 */
	public void remove(MeetingNode node) {
		if (children.contains(node)) {
			children.remove(node);
		}
	}

	public void remove(int location) {
		children.remove(location);
	}

	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public boolean hasCheckBox() {
		return hasCheckBox;
	}

	/**
	 * A node with no children counts as a leaf whatever its type, while getAllChildrenCount goes
	 * by type.
	 */
	public boolean isLeaf() {
		return children.size() < 1;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * True when any ancestor is collapsed; for a root, which has no parent, it is true when the
	 * root itself is not expanded.
	 */
	public boolean isParentCollapsed() {
		if (parent == null) {
			return !isExpanded;
		}
		if (parent.isExpanded()) {
			return parent.isParentCollapsed();
		} else {
			return true;
		}
	}

	/**
	 * Walks up the whole parent chain, so p matches any ancestor, not only the direct parent.
	 */
	public boolean isParent(MeetingNode p) {
		if (parent == null) {
			return false;
		}
		return p.equals(parent) ? true : parent.isParent(p);
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}
}
