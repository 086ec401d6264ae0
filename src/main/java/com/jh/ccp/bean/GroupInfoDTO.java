/*
 * Serializable holder for one group, with paired getters and setters and no logic; members stays
 * as JSON text, so callers parse it themselves to get the IDs.
 */
package com.jh.ccp.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 群组信息，对应表group_info的一行。members为成员ID列表的JSON文本。
 */
public class GroupInfoDTO implements Serializable {

	/**
	 * Keeping this fixed lets serialized forms still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String ownerid;
	private String groupId;
	private String groupName;
	private String managerid;
	private String photoUrl;
	private String members;
	/**
	 * Null until set; no default time is assigned.
	 */
	private Date createTime;
	/**
	 * A plain int not derived from members here, so the two can differ unless callers keep them in
	 * step.
	 */
	private int count;
	/**
	 * This and the next two flags default to false until set.
	 */
	private boolean nameVisible;
	private boolean invalid;
	private boolean oftenuse;

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getManagerid() {
		return managerid;
	}

	public void setManagerid(String managerid) {
		this.managerid = managerid;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getMembers() {
		return members;
	}

	public void setMembers(String members) {
		this.members = members;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isNameVisible() {
		return nameVisible;
	}

	public void setNameVisible(boolean nameVisible) {
		this.nameVisible = nameVisible;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}

	public boolean isOftenuse() {
		return oftenuse;
	}

	public void setOftenuse(boolean oftenuse) {
		this.oftenuse = oftenuse;
	}
}
