package com.jh.ccp.message;

/**
 * Told the list position of the current user's row in the department list.
 */
public interface DeptPositionListener {

	void onMyPositionChange(int position);
}
