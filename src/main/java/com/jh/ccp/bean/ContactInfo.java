/*
 * Serializable holder for a contact card with no logic of its own.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * 名片消息的内容：姓名和电话；sortLetters只用于本地排序，发送前置空。
 */
public class ContactInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String number;
	/**
	 * Settable but with no getter in this class.
	 */
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
