/*
 * Request body built through two setters; it exposes no getters and holds no logic.
 */
package com.jh.ccp.bean;

/**
 * 获取部门和人员的请求：组织ID和上次同步时间（空为全部）。
 */
public class DeptAndUserInfoReqDTO {

	private String orgId;
	private String strDateTime;

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setStrDateTime(String strDateTime) {
		this.strDateTime = strDateTime;
	}
}
