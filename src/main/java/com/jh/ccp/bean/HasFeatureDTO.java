/*
 * Request body with one settable field and no getters.
 */
package com.jh.ccp.bean;

/**
 * 查询员工信息的请求。
 */
public class HasFeatureDTO {

	private String employeeId;

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}
}
