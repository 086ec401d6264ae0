/*
 * Describes one person in the organization, stored one row per owner and person, and also used in
 * lists with UI-only flags. Identity rests on userId alone: equals and hashCode ignore every other
 * field, so copies with different display state still match in sets and lists. clone gives a
 * field-by-field copy for such variants.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * 组织中的人员，对应表userInfo的一行。checked、top只在界面上使用。
 */
public class UserInfoDTO implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * The logged-in user who owns this row; OrgUserInfoDTO.toUserInfoDTO leaves it for the caller
	 * to set.
	 */
	private String ownerid;
	private String userId;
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
	/**
	 * Kept as a String, unlike the Date and long times used elsewhere.
	 */
	private String lastUpdatedTime;
	private int starMark;
	private boolean isEnable;
	private int companyPhoneVisibility;
	private int telPhoneVisibility;
	/**
	 * Together with pinYin, stored here for sorting lists; nothing in this class computes them.
	 */
	private String sortLetters;
	private String pinYin;
	private boolean checked;
	private boolean top;

	/**
	 * 头像上显示的名字，与getName()是同一个字段。
	 */
	public String getRealName() {
		// Returns the same name field as getName, so setName changes both.
		return name;
	}

	@Override
	public UserInfoDTO clone() {
		try {
			return (UserInfoDTO) super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so Object.clone does not throw here; the catch only
			// satisfies the checked exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * 同一个userId即为同一个人（星标的副本与原数据相等）。
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Instances of subclasses also pass this check, and the comparison then uses userId alone.
		if (!(o instanceof UserInfoDTO)) {
			return false;
		}
		String other = ((UserInfoDTO) o).userId;
		// Two objects with userId "u1" and different names are equal; two objects whose userId is
		// null are also equal.
		return userId == null ? other == null : userId.equals(other);
	}

	@Override
	public int hashCode() {
		// Hashes only userId, in line with equals, and gives 0 when userId is null so that such
		// objects still hash alike.
		return userId == null ? 0 : userId.hashCode();
	}

	public String getOwnerid() {
		return ownerid;
	}

	public void setOwnerid(String ownerid) {
		this.ownerid = ownerid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public String getHeaderIcon() {
		return headerIcon;
	}

	public void setHeaderIcon(String headerIcon) {
		this.headerIcon = headerIcon;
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

	public String getPositionId() {
		return positionId;
	}

	public void setPositionId(String positionId) {
		this.positionId = positionId;
	}

	public String getPositionName() {
		return positionName;
	}

	public void setPositionName(String positionName) {
		this.positionName = positionName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getTelPhone() {
		return telPhone;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public String getCompanyPhone() {
		return companyPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public void setLastUpdatedTime(String lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}

	public int getStarMark() {
		return starMark;
	}

	public void setStarMark(int starMark) {
		this.starMark = starMark;
	}

	public boolean isIsEnable() {
		return isEnable;
	}

	public void setIsEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public int getCompanyPhoneVisibility() {
		return companyPhoneVisibility;
	}

	public void setCompanyPhoneVisibility(int companyPhoneVisibility) {
		this.companyPhoneVisibility = companyPhoneVisibility;
	}

	public int getTelPhoneVisibility() {
		return telPhoneVisibility;
	}

	public void setTelPhoneVisibility(int telPhoneVisibility) {
		this.telPhoneVisibility = telPhoneVisibility;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}
}
