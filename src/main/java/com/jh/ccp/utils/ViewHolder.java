/*
 * Caches a list row's child views in a SparseArray stored as the row's tag, so findViewById runs
 * once per id per row.
 */
package com.jh.ccp.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表行的子View缓存，存放在行View的tag里。
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		// The row's tag must not be used for anything else, or this cast fails.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
