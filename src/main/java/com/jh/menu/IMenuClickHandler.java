package com.jh.menu;

import android.content.Context;

/**
 * Action run when a bound menu view is clicked; MenuBinder hands every click to its handler.
 */
public interface IMenuClickHandler {

	/**
	 * Returns true when the item launched something.
	 */
	boolean click(Context context, JHMenuItem item);
}
