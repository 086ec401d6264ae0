/*
 * Response holder with getters only; its values come from outside this class.
 */
package com.jh.ccp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取部门和人员的返回：code 0无变化，1全部下载，2只有人员变化，3部门变化；curServerDate为下次同步的时间。
 */
public class GetDeptUserInfoDTO {

	private int code;
	/**
	 * Both lists start empty, so a new instance returns empty lists rather than null.
	 */
	private List<DeptInfoDTO> deptListInfo = new ArrayList<DeptInfoDTO>();
	private List<UserInfoDTO> userListInfo = new ArrayList<UserInfoDTO>();
	private String curServerDate;

	public int getCode() {
		return code;
	}

	public List<DeptInfoDTO> getDeptListInfo() {
		return deptListInfo;
	}

	public List<UserInfoDTO> getUserListInfo() {
		return userListInfo;
	}

	public String getCurServerDate() {
		return curServerDate;
	}
}
