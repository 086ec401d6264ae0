/*
 * Prepares contact data for the contact list and the department tree. setSingleSortLetters gives
 * users their sort letters. Starred users also get ☆ copies kept in a separate star list, and
 * removeStarMark reconciles fresh server data with the local lists. getEelement builds a
 * department subtree recursively from DeptInfoDao and UserInfoDao. updateDeptCache swaps one
 * user's nodes in both the shown tree and CCPApplication.mDeptRootList.
 */
package com.jh.ccp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.bean.DeptInfoDTO;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.DeptInfoDao;
import com.jh.ccp.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表与部门树的公共处理。
 */
public class ContactCommUtil {

	/** 星标联系人的排序字母 */
	private static final String STAR = "☆";

	/**
	 * 设置每个人的排序字母和拼音；星标的人另复制一份（排序字母为☆）放进starOut（已有的替换）；
	 * 数据来自服务器（fromDb为false）时把serverDate记为每个人的lastUpdatedTime。
	 */
	public static void setListDataSortLetters(List<UserInfoDTO> list, boolean fromDb,
			String serverDate, List<UserInfoDTO> starOut) {
		if (list == null) {
			return;
		}
		for (UserInfoDTO user : list) {
			setSingleSortLetters(user);
			if (!fromDb && !TextUtils.isEmpty(serverDate)) {
				user.setLastUpdatedTime(serverDate);
			}
			if (user.getStarMark() == Constants.STAR_MARK && starOut != null) {
				// A clone so the ☆ letter does not replace the user's own letter; indexOf relies
				// on UserInfoDTO.equals to find an earlier copy.
				UserInfoDTO star = user.clone();
				star.setSortLetters(STAR);
				int index = starOut.indexOf(star);
				if (index == -1) {
					starOut.add(star);
				} else {
					starOut.set(index, star);
				}
			}
		}
	}

	/** 按名字设置拼音和排序字母（拼音首字母大写，不是字母时为"#"） */
	public static void setSingleSortLetters(UserInfoDTO user) {
		String pinyin = PinYinUtils.getPinYin(user.getName());
		user.setPinYin(pinyin);
		String letter = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
		// Pinyin "zhang" gives Z; a pinyin starting with a digit, or an empty one, gives #.
		user.setSortLetters(letter.matches("[A-Z]") ? letter : "#");
	}

	/**
	 * 合并服务器新数据前：去掉当前列表dbList中的☆副本；新数据沿用本地的星标；
	 * 星标列表starList中被更新的人换成新数据的副本，已停用的人移出。
	 */
	public static void removeStarMark(List<UserInfoDTO> newList, List<UserInfoDTO> dbList,
			List<UserInfoDTO> starList) {
		// Walks backwards so that removing index i does not skip the element that moves into it.
		for (int i = dbList.size() - 1; i >= 0; i--) {
			if (STAR.equals(dbList.get(i).getSortLetters())) {
				dbList.remove(i);
			}
		}
		for (UserInfoDTO user : newList) {
			int old = dbList.indexOf(user);
			if (old != -1) {
				// The local star mark overrides the one in the server data.
				user.setStarMark(dbList.get(old).getStarMark());
			}
			int index = starList.indexOf(user);
			if (index != -1) {
				if (user.isIsEnable()) {
					UserInfoDTO star = user.clone();
					setSingleSortLetters(star);
					star.setSortLetters(STAR);
					starList.set(index, star);
				} else {
					starList.remove(index);
				}
			}
		}
	}

	/** 从dbList中去掉newList里也有的人（按userId） */
	public static void removeRepeatData(List<UserInfoDTO> newList, List<UserInfoDTO> dbList) {
		dbList.removeAll(newList);
	}

	/**
	 * 为部门节点element建立子树：子部门（按deptInfoComparator）与部门人员，
	 * 同层按deptComparator排序；子部门递归建立。当前用户所在的部门及其上级部门为展开状态。
	 */
	public static void getEelement(Context context, DeptListElement element,
			DeptComparator deptComparator, DeptInfoComparator deptInfoComparator) {
		DeptInfoDTO dept = (DeptInfoDTO) element.getObject();
		ArrayList<DeptListElement> children = element.getChildList();
		children.clear();
		List<DeptInfoDTO> depts = DeptInfoDao.getInstance(context).getDeptInfo(dept.getDeptId());
		if (depts != null) {
			Collections.sort(depts, deptInfoComparator);
			for (DeptInfoDTO child : depts) {
				DeptListElement node = new DeptListElement(child.getDeptId(),
						child.getDeptName(), true, false, element, child, false);
				setSpace(node, element);
				children.add(node);
				// Depth-first, so a child's subtree is built before its isExpanded is read and
				// expansion climbs: for a user in C under B under A, C expands on the user row,
				// then B on seeing C, then A on seeing B.
				getEelement(context, node, deptComparator, deptInfoComparator);
				// 当前用户所在部门的上级部门也展开
				if (node.isExpanded()) {
					element.setExpanded(true);
				}
			}
		}
		List<UserInfoDTO> users = UserInfoDao.getInstance(context).getUserInfoByDeptID(dept.getDeptId());
		if (users != null) {
			for (UserInfoDTO user : users) {
				DeptListElement node = new DeptListElement(user.getUserId(), user.getName(),
						false, false, element, user, false);
				setSpace(node, element);
				children.add(node);
				// 当前用户所在的部门展开
				if (user.getUserId().equals(OrgUserInfoDTO.getInstance().getUserId())) {
					element.setExpanded(true);
				}
			}
		}
		// Collections.sort is stable, so nodes that deptComparator ranks equal keep insertion
		// order, with departments (in deptInfoComparator order) before users.
		Collections.sort(children, deptComparator);
	}

	/** 子节点的缩进：父节点的缩进再加一格 */
	private static void setSpace(DeptListElement node, DeptListElement parent) {
		node.getSpaceList().clear();
		node.getSpaceList().addAll(parent.getSpaceList());
		// One more space entry per level: a root's children get one more than the root, and its
		// grandchildren two more.
		node.getSpaceList().add(R.drawable.ic_tree_space);
	}

	/**
	 * 人员信息变了：在显示的树rootList（及其子树）和缓存的部门树中，把这个人的节点换成新信息的节点。
	 */
	public static void updateDeptCache(ArrayList<DeptListElement> rootList, UserInfoDTO user) {
		// Keyed by identity, so only the exact node that was replaced maps to its new node,
		// whatever DeptListElement.equals says.
		Map<DeptListElement, DeptListElement> replaced = new IdentityHashMap<DeptListElement, DeptListElement>();
		if (rootList != null) {
			for (DeptListElement element : rootList) {
				updateElement(element, user, replaced);
			}
			// updateElement swaps only children inside subtrees; this pass gives rootList entries
			// that were replaced there the same new node, keeping the flat list and the tree in
			// step.
			for (int i = 0; i < rootList.size(); i++) {
				DeptListElement node = replaced.get(rootList.get(i));
				if (node != null) {
					rootList.set(i, node);
				}
			}
		}
		if (CCPApplication.mDeptRootList != null) {
			for (DeptListElement element : CCPApplication.mDeptRootList) {
				updateElement(element, user, replaced);
			}
		}
	}

	private static void updateElement(DeptListElement element, UserInfoDTO user,
			Map<DeptListElement, DeptListElement> replaced) {
		ArrayList<DeptListElement> children = element.getChildList();
		for (int i = 0; i < children.size(); i++) {
			DeptListElement child = children.get(i);
			if (child.isHasChild()) {
				updateElement(child, user, replaced);
			} else if (user.getUserId().equals(child.getId()) && !replaced.containsValue(child)) {
				DeptListElement node = new DeptListElement(user.getUserId(), user.getName(),
						false, child.isExpanded(), element, user, child.isChecked());
				node.setLevel(child.getLevel());
				node.setPosition(child.getPosition());
				node.getSpaceList().addAll(child.getSpaceList());
				children.set(i, node);
				replaced.put(child, node);
			}
		}
	}

	/** 清除缓存的部门树，下次显示时重新建立 */
	public static void clearDeptCache() {
		if (CCPApplication.mDeptRootList != null) {
			CCPApplication.mDeptRootList.clear();
		}
	}
}
