/*
 * Shows the member picker as one flat list of every locally stored user instead of a department
 * tree. It reuses all of DeptListActivity's checking, counting and confirm logic and only replaces
 * how the rows are loaded.
 */
package com.jh.ccp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人界面（联系人模式）：不分部门的联系人列表，其余与DeptListActivity相同，结果也相同。
 */
public class ContactsEditActivity extends DeptListActivity {

	/**
	 * 打开选人界面，请求码300
	 * 
	 * @param ids
	 *            已在会话中的人
	 * @param chatType
	 *            0 新建群，1 群里加人，2 单聊加人
	 */
	public static void startContactsEditActivity(Context context, ArrayList<String> ids, int chatType) {
		// The context must be an Activity and ids must be non-null. The preset check count is
		// ids.size(), so with three people already present only GROUP_MAX minus three new picks
		// are allowed.
		Intent i = new Intent(context, ContactsEditActivity.class);
		i.putStringArrayListExtra("contact_list", ids);
		i.putExtra("search_check_count", ids.size());
		i.putExtra("chatType", chatType);
		i.putExtra("search_show_box", true);
		((Activity) context).startActivityForResult(i, 300);
	}

	@Override
	protected void loadElements() {
		// Runs synchronously on the UI thread, unlike the parent's background task. Users already
		// in the conversation are built checked, and each row's position is its index in this
		// list.
		List<UserInfoDTO> users = UserInfoDao.getInstance(mContext).getUserInfo();
		for (int i = 0; i < users.size(); i++) {
			UserInfoDTO user = users.get(i);
			DeptListElement e = new DeptListElement(user.getUserId(), user.getName(), false, false, null,
					user, mContactList.contains(user.getUserId()));
			e.setPosition(i);
			mList.add(e);
		}
		mProgressBar.setVisibility(View.GONE);
		mAdapter.notifyDataSetChanged();
	}
}
