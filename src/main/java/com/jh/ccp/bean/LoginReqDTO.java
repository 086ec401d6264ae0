/*
 * Request wrapper whose one field is the nested login info.
 */
package com.jh.ccp.bean;

/**
 * 登录请求：帐号、密码和组织的IWE帐号。
 */
public class LoginReqDTO {

	private LoginInfoDTO loginInfoDTO;

	public void setLoginInfoDTO(LoginInfoDTO loginInfoDTO) {
		this.loginInfoDTO = loginInfoDTO;
	}

	/**
	 * Not static, so an instance must be created through a LoginReqDTO, as in req.new
	 * LoginInfoDTO().
	 */
	public class LoginInfoDTO {

		private String iuAccount;
		private String iuPassword;
		private String iweAccount;

		public void setIuAccount(String iuAccount) {
			this.iuAccount = iuAccount;
		}

		public void setIuPassword(String iuPassword) {
			this.iuPassword = iuPassword;
		}

		public void setIweAccount(String iweAccount) {
			this.iweAccount = iweAccount;
		}
	}
}
