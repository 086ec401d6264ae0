/*
 * A named group of people for choosing who can see a post. visualRange holds the member IDs as one
 * comma-separated string, and id is an int key.
 */
package com.jh.ccp.bean;

/**
 * 分享可见范围的分组：名字和成员ID（逗号分隔）。
 */
public class VisualRangeGroup {

	private int id;
	private String groupName;
	private String visualRange;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getVisualRange() {
		return visualRange;
	}

	public void setVisualRange(String visualRange) {
		this.visualRange = visualRange;
	}
}
