/*
 * Plain department holder; ownerid can be set but not read back here.
 */
package com.jh.ccp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门信息，对应表dept_info的一行；userInfoList只在服务器返回的JSON中，不存库。parentId为"0"的是根部门。
 */
public class DeptInfoDTO {

	private String ownerid;
	private String deptId;
	private String deptName;
	private String parentId;
	private int sort;
	/**
	 * Starts empty, so a new object returns an empty list instead of null; the getter hands out
	 * this list itself, which callers can fill.
	 */
	private List<UserInfoDTO> userInfoList = new ArrayList<UserInfoDTO>();

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public List<UserInfoDTO> getUserInfoList() {
		return userInfoList;
	}
}
