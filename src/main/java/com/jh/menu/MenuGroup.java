/*
 * Holds the items of one more-menu group; the list is null until setItems is called.
 */
package com.jh.menu;

import java.util.List;

public class MenuGroup {
 List<JHMenuItem> items;


public List<JHMenuItem> getItems() {
	return items;
}
public void setItems(List<JHMenuItem> items) {
	this.items = items;
}


}
