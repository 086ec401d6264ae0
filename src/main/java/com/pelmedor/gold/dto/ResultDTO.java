/*
 * Success flag and message of a service operation; the getter keeps the name isIsSuccess for the
 * field isSuccess.
 */
package com.pelmedor.gold.dto;

/**
 * 服务的操作结果
 */
public class ResultDTO {
	private boolean isSuccess;
	private String message;

	public boolean isIsSuccess() {
		return isSuccess;
	}

	public String getMessage() {
		return message;
	}
}
