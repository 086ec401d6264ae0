/*
 * Stand-in for the maker's framework bean SecurityCodeReqestDTO: wraps a
 * ChangeAccountAuthCodeNewDTO.
 */
package com.jh.common.regisiter.bean;

public class SecurityCodeReqestDTO {

	private ChangeAccountAuthCodeNewDTO changeAccountDTO;

	public void setChangeAccountDTO(ChangeAccountAuthCodeNewDTO changeAccountDTO) {
		this.changeAccountDTO = changeAccountDTO;
	}
}
