/*
 * Request body for editing one's own profile, with setters only. userId and employeeId identify
 * the person, and the other fields carry the editable profile values: name, signature, phones,
 * email, avatar and gender.
 */
package com.jh.ccp.bean;

/**
 * 修改个人信息的请求：可编辑的个人资料。
 */
public class ReqUserInfoDTO {

	private String userId;
	private String employeeId;
	private String name;
	private String signature;
	private String telPhone;
	private String companyPhone;
	private String email;
	private String headerIcon;
	private String gender;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}

	public void setCompanyPhone(String companyPhone) {
		this.companyPhone = companyPhone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHeaderIcon(String headerIcon) {
		this.headerIcon = headerIcon;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
