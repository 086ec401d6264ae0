/*
 * Holds the logged-in user's organization profile and keeps one process-wide current instance
 * behind synchronized static accessors. getInstance builds an empty object on first use, so
 * callers such as DeptInfoDao can read the owner ID without a null check; setInstance swaps or
 * clears it. toUserInfoDTO copies the profile into the general person type used for contacts.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * 当前登录用户在组织中的信息（查询员工信息的返回），getInstance()为进程内的当前用户。
 */
public class OrgUserInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string, not null, so an empty instance still gives a non-null owner ID to
	 * the DAO queries.
	 */
	private String userId = "";
	private String employeeId;
	private String name;
	private String loginAccount;
	private String headerIcon;
	private String deptId;
	private String deptName;
	private String positionId;
	private String positionName;
	private String gender;
	private String signature;
	private String telPhone;
	private String companyPhone;
	private String email;
	private int sort;
	private boolean isEnable;
	private int companyPhoneVisibility;
	private int telPhoneVisibility;
	/**
	 * Read through isHasAddEmployee only; toUserInfoDTO does not copy it.
	 */
	private boolean hasAddEmployee;

	/** 当前登录的用户 */
	private static OrgUserInfoDTO instance;

	/**
	 * 当前登录的用户，未登录时为一个userId为空串的空对象，不会返回null。
	 */
	public static synchronized OrgUserInfoDTO getInstance() {
		// Both accessors lock on the class, so two threads cannot each build their own empty
		// instance here.
		if (instance == null) {
			instance = new OrgUserInfoDTO();
		}
		return instance;
	}

	/**
	 * 设置当前登录的用户（StoreUtils保存、读取、清除用户信息时调用），null表示退出登录。
	 */
	public static synchronized void setInstance(OrgUserInfoDTO dto) {
		// After null, the next getInstance call builds a fresh empty user with userId "".
		instance = dto;
	}

	/**
	 * 转换为人员信息；checked、ownerid、top、lastUpdatedTime、starMark由调用者设置。
	 */
	public UserInfoDTO toUserInfoDTO() {
		// Copies each profile field one by one into a new object; it shares no state with this
		// instance, and later edits to either side do not affect the other.
		UserInfoDTO user = new UserInfoDTO();
		user.setUserId(userId);
		user.setEmployeeId(employeeId);
		user.setName(name);
		user.setLoginAccount(loginAccount);
		user.setHeaderIcon(headerIcon);
		user.setDeptId(deptId);
		user.setDeptName(deptName);
		user.setPositionId(positionId);
		user.setPositionName(positionName);
		user.setGender(gender);
		user.setSignature(signature);
		user.setTelPhone(telPhone);
		user.setCompanyPhone(companyPhone);
		user.setEmail(email);
		user.setSort(sort);
		user.setIsEnable(isEnable);
		user.setCompanyPhoneVisibility(companyPhoneVisibility);
		user.setTelPhoneVisibility(telPhoneVisibility);
		return user;
	}

	public String getUserId() {
		return userId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getName() {
		return name;
	}

	public String getHeaderIcon() {
		return headerIcon;
	}

	public boolean isIsEnable() {
		return isEnable;
	}

	public boolean isHasAddEmployee() {
		return hasAddEmployee;
	}
}
