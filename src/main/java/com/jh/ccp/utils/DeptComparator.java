/*
 * Orders one level of the department tree: nodes with children come first, then nodes are ordered
 * by sort ascending.
 */
package com.jh.ccp.utils;

import com.jh.ccp.bean.DeptInfoDTO;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.UserInfoDTO;

import java.util.Comparator;

/**
 * 部门树同一层的节点：子部门在前，人员在后；各自按sort升序。
 */
public class DeptComparator implements Comparator<DeptListElement> {

	@Override
	public int compare(DeptListElement lhs, DeptListElement rhs) {
		if (lhs.isHasChild() != rhs.isHasChild()) {
			return lhs.isHasChild() ? -1 : 1;
		}
		// Objects that are neither DeptInfoDTO nor UserInfoDTO get sort 0.
		int l = sortOf(lhs.getObject());
		int r = sortOf(rhs.getObject());
		// Three-way compare instead of subtraction, so extreme sort values cannot overflow.
		return l < r ? -1 : (l == r ? 0 : 1);
	}

	private int sortOf(Object object) {
		if (object instanceof DeptInfoDTO) {
			return ((DeptInfoDTO) object).getSort();
		} else if (object instanceof UserInfoDTO) {
			return ((UserInfoDTO) object).getSort();
		}
		return 0;
	}
}
