/*
 * Tree node for the contacts tree, standing for one department or one person, linked to its parent
 * and owning a child list that is never null. setChild sets the parent links. Level, root, leaf
 * and collapse state are all computed by walking the parent chain, so parent links must be set for
 * them to be correct.
 */
package com.zallevan.officehelper.contact;

import com.zallevan.officehelper.model.Contacts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录树结构节点（部门或人员）
 */
public class Node implements Serializable {

	private static final long serialVersionUID = -6906442379154322418L;

	private String id;
	private String name;
	/**
	 * 职务
	 */
	private String job;
	/**
	 * 电话
	 */
	private String phone;
	/**
	 * 头像地址（相对服务器地址）
	 */
	private String image;
	/**
	 * 节点类型 "0"部门 "1"人员
	 */
	private String type;
	/**
	 * 部门下人数
	 */
	private int childCount;
	/**
	 * 节点对应的联系人
	 */
	private Contacts contacts;
	/**
	 * Null for the root; set through setChild, and read by getLevel and isParentCollapsed.
	 */
	private Node parent;
	/**
	 * 子节点，始终不为null
	 */
	private List<Node> children = new ArrayList<Node>();
	/**
	 * Selection and expansion flags are per-node UI state; expansion drives isParentCollapsed.
	 */
	private boolean isChecked = false;
	private boolean isExpanded = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public Contacts getContacts() {
		return contacts;
	}

	public void setContacts(Contacts contacts) {
		this.contacts = contacts;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	/**
	 * 替换子节点并设置其父节点；为null时清空子节点
	 */
	public void setChild(List<Node> childs) {
		// Clearing the held list instead of replacing it keeps any reference returned by
		// getChildren pointing at the live children.
		children.clear();
		if (childs != null) {
			for (Node node : childs) {
				node.setParent(this);
			}
			children.addAll(childs);
		}
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() < 1;
	}

	/**
	 * 层级：根节点为0
	 */
	public int getLevel() {
		// Recursive walk up the parent chain; e.g. the root gives 0, its child 1, and a grandchild
		// 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * 根节点：自身折叠时为true；其他节点：任一祖先节点折叠时为true
	 */
	public boolean isParentCollapsed() {
		// A root counts as collapsed when it is not expanded itself, so under a collapsed root
		// every node reports collapsed.
		if (parent == null) {
			return !isExpanded;
		}
		if (parent.isExpanded()) {
			return parent.isParentCollapsed();
		} else {
			return true;
		}
	}
}
