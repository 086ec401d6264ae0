/*
 * Stand-in for the maker's framework bean ChangeAccountAuthCodeNewDTO: the SMS-code request of
 * sign-up (code type, phone, picture code).
 */
package com.jh.common.regisiter.bean;

public class ChangeAccountAuthCodeNewDTO {

	private int genAuthCodeType;
	private String newAccount;
	private String picAuthCode;

	public int getGenAuthCodeType() {
		return genAuthCodeType;
	}

	public void setGenAuthCodeType(int genAuthCodeType) {
		this.genAuthCodeType = genAuthCodeType;
	}

	public String getNewAccount() {
		return newAccount;
	}

	public void setNewAccount(String newAccount) {
		this.newAccount = newAccount;
	}

	public String getPicAuthCode() {
		return picAuthCode;
	}

	public void setPicAuthCode(String picAuthCode) {
		this.picAuthCode = picAuthCode;
	}
}
