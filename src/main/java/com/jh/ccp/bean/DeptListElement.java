/*
 * Node of a department and user tree that a list view flattens: each node links to its parent and
 * children and carries display state such as expanded and checked. The constructor derives level
 * from the parent. copyElement() clones a whole subtree so the clone can be changed without
 * touching the original nodes, though the wrapped object is shared.
 */
package com.jh.ccp.bean;

import java.util.ArrayList;

/**
 * 部门、人员树的一个节点。object为部门节点的DeptInfoDTO或人员节点的UserInfoDTO；
 * position为节点在列表中的行号，根节点为0，未放入列表的子节点为-1。
 */
public class DeptListElement {

	private String id;
	private String caption;
	/** 是否有子节点（部门） */
	private boolean hasChild;
	/** 是否已展开 */
	private boolean expanded;
	private DeptListElement parent;
	private Object object;
	private boolean checked;
	/** 层级，根为0 */
	private int level;
	private int position;
	private ArrayList<DeptListElement> childList = new ArrayList<DeptListElement>();
	/** 缩进图片的资源ID */
	private ArrayList<Integer> spaceList = new ArrayList<Integer>();

	public DeptListElement(String id, String caption, boolean hasChild, boolean expanded,
			DeptListElement parent, Object object, boolean checked) {
		this.id = id;
		this.caption = caption;
		this.hasChild = hasChild;
		this.expanded = expanded;
		this.parent = parent;
		this.object = object;
		this.checked = checked;
		// A root keeps the defaults, level 0 and position 0; a child is one level below its parent
		// and starts outside the list at -1, e.g. a child of a level-1 node gets level 2.
		if (parent != null) {
			level = parent.level + 1;
			position = -1;
		}
	}

	/**
	 * 复制以本节点为根的整棵子树，复制出的节点的父节点为parent。
	 */
	public DeptListElement copyElement(DeptListElement parent) {
		// object is passed as the same reference, so the DTO is shared between original and copy.
		DeptListElement copy = new DeptListElement(id, caption, hasChild, expanded, parent, object, checked);
		// The constructor recomputed level from the new parent; this restores the original, so a
		// level-2 node copied with a null parent stays at level 2 rather than 0.
		copy.level = level;
		copy.position = position;
		copy.spaceList.addAll(spaceList);
		// Children are copied recursively with the copy as their parent, so parent links inside
		// the clone point into the clone.
		for (DeptListElement child : childList) {
			copy.childList.add(child.copyElement(copy));
		}
		return copy;
	}

	public String getId() {
		return id;
	}

	public String getCaption() {
		return caption;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public DeptListElement getParent() {
		return parent;
	}

	public Object getObject() {
		return object;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ArrayList<DeptListElement> getChildList() {
		return childList;
	}

	public ArrayList<Integer> getSpaceList() {
		return spaceList;
	}
}
