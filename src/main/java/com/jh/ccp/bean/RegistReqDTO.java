/*
 * Request body for invite registration. joinOrgDto is created with the request, so
 * getJoinOrgDto().setOrgId can be called at once. inviterAccount has a getter but no setter in
 * this class.
 */
package com.jh.ccp.bean;

/**
 * 邀请码注册的请求：只有邀请人帐号时为自动邀请，没有邀请人帐号时为邀请码注册；joinOrgDto为加入的组织。
 */
public class RegistReqDTO {

	private String appId;
	/** 邀请人帐号 */
	private String inviterAccount;
	/** 被邀请人帐号 */
	private String inviteeAccount;
	private JoinOrgDto joinOrgDto = new JoinOrgDto();

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getInviterAccount() {
		return inviterAccount;
	}

	public String getInviteeAccount() {
		return inviteeAccount;
	}

	public void setInviteeAccount(String inviteeAccount) {
		this.inviteeAccount = inviteeAccount;
	}

	public JoinOrgDto getJoinOrgDto() {
		return joinOrgDto;
	}

	/**
	 * 加入的组织。
	 */
	public static class JoinOrgDto {

		private String orgId;

		public void setOrgId(String orgId) {
			this.orgId = orgId;
		}
	}
}
