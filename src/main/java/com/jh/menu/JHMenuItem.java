/*
 * Mutable holder for one menu entry parsed from the menu XML. MenuConfig fills it, and
 * DefaultMenuClickHandler reads the launch fields with constructor first, then invokeClassName,
 * invokeActivity and URL. As MenuConfig sets them, strings hold raw text with only newlines
 * removed, so they may carry spaces or be empty.
 */
package com.jh.menu;

import java.util.HashMap;

public class JHMenuItem {
	public static final String SUBMENU = "submenu";
	private String invokeClassName;
	private String icon;
	private String name;
    private String constructor;
	private String invokeActivity;
	private String id;
	private String URL;
	/**
	 * "0" marks a regular item and "1" the discover entry, as the click handler reads them after
	 * trimming.
	 */
	private String moreentry;

	/**
	 * Collects main-menu child tags that have no dedicated field, keyed by tag name; the setter
	 * stores the given map itself.
	 */
	private HashMap<String, String> customValues=new HashMap<String, String>();
	
	
	
	public HashMap<String, String> getCustomValues() {
		return customValues;
	}
	public void setCustomValues(HashMap<String, String> customValues) {
		this.customValues = customValues;
	}
	/**
	 * Sort key for the main menu, ascending; it stays 0 when the tag is absent or is not an
	 * integer.
	 */
	private int order;
	
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public String getMoreentry() {
		return moreentry;
	}
	public void setMoreentry(String moreentry) {
		this.moreentry = moreentry;
	}
	public String getInvokeClassName() {
		return invokeClassName;
	}
	public void setInvokeClassName(String invokeClassName) {
		this.invokeClassName = invokeClassName;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInvokeActivity() {
		return invokeActivity;
	}
	public void setInvokeActivity(String invokeActivity) {
		this.invokeActivity = invokeActivity;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getConstructor() {
		return constructor;
	}
	public void setConstructor(String constructor) {
		this.constructor = constructor;
	}
	/**
	 * customValues is left out.
	 */
	@Override
	public String toString() {
		return "JHMenuItem [invokeClassName=" + invokeClassName + ", icon="
				+ icon + ", name=" + name + ", constructor=" + constructor
				+ ", invokeActivity=" + invokeActivity + ", id=" + id
				+ ", URL=" + URL + ", moreentry=" + moreentry + ", order="
				+ order + "]";
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String url) {
		this.URL = url;
	}

	
	
	
}
