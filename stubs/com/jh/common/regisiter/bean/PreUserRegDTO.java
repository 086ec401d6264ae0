/*
 * Stand-in for the maker's framework bean PreUserRegDTO: the sign-up request (phone, SMS code,
 * password, organisation code); its JSON is {"account","authCode","password","iWeCode"}.
 */
package com.jh.common.regisiter.bean;

public class PreUserRegDTO {

	private String account;
	private String authCode;
	private String password;
	private String iWeCode;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setIWeCode(String iWeCode) {
		this.iWeCode = iWeCode;
	}
}
