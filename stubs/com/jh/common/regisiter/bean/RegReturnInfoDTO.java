/*
 * Stand-in for the maker's framework bean RegReturnInfoDTO: the sign-up answer
 * {"isSuccess","message"}.
 */
package com.jh.common.regisiter.bean;

public class RegReturnInfoDTO {

	private boolean isSuccess;
	private Object message;

	public boolean isIsSuccess() {
		return isSuccess;
	}

	public Object getMessage() {
		return message;
	}
}
