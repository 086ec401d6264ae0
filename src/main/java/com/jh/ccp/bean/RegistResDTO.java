/*
 * Read-only result of a registration, with a success flag and a message.
 */
package com.jh.ccp.bean;

/**
 * 邀请码注册的返回：是否成功及提示信息。
 */
public class RegistResDTO {

	private boolean isSuccess;
	private String message;

	public boolean isIsSuccess() {
		return isSuccess;
	}

	public String getMessage() {
		return message;
	}
}
