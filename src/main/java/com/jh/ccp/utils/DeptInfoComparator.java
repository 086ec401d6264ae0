/*
 * Orders departments by sort ascending, comparing rather than subtracting so large values cannot
 * overflow.
 */
package com.jh.ccp.utils;

import com.jh.ccp.bean.DeptInfoDTO;

import java.util.Comparator;

/**
 * 部门按sort升序。
 */
public class DeptInfoComparator implements Comparator<DeptInfoDTO> {

	@Override
	public int compare(DeptInfoDTO lhs, DeptInfoDTO rhs) {
		return lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() == rhs.getSort() ? 0 : 1);
	}
}
