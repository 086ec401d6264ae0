/*
 * Describes one chat background choice: an int id, an int drawableId for its image, a display name
 * and two flags. focus marks the selected theme and enable marks whether it can be chosen. All
 * fields are plain getters and setters.
 */
package com.jh.ccp.bean;

/**
 * 聊天背景主题。
 */
public class ThemeDTO {

	private int id;
	private int drawableId;
	private String name;
	private boolean focus;
	private boolean enable;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public void setDrawableId(int drawableId) {
		this.drawableId = drawableId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
