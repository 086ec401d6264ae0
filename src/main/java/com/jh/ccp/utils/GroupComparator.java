/*
 * Sorts groups by createTime with the newest first, and groups without a time last.
 */
package com.jh.ccp.utils;

import com.jh.ccp.bean.GroupInfoDTO;

import java.util.Comparator;

/**
 * 群按创建时间排序，新建的在前，没有时间的在最后。
 */
public class GroupComparator implements Comparator<GroupInfoDTO> {

	@Override
	public int compare(GroupInfoDTO lhs, GroupInfoDTO rhs) {
		if (lhs.getCreateTime() == null || rhs.getCreateTime() == null) {
			// Both null compare as equal; otherwise the null side sorts after.
			return lhs.getCreateTime() == rhs.getCreateTime() ? 0 : (lhs.getCreateTime() == null ? 1 : -1);
		}
		// The arguments are swapped to give descending order.
		return rhs.getCreateTime().compareTo(lhs.getCreateTime());
	}
}
