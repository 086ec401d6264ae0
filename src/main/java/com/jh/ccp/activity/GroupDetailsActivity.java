/*
 * Shows a group's name, member avatars, count and member grid from the local group table,
 * re-reading it on every resume. Its button opens the group chat. The name plus member JSON seen
 * on first display is kept as a snapshot. finish compares that snapshot with the stored group, so
 * the caller gets 301 when the group changed or is gone.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.adapter.VisiblePersonnelAdapter;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.view.HeaderView;

import java.util.ArrayList;

/**
 * 群组详情（extra group_details 为群id）：群名、成员，发消息进入群聊。
 * 返回时群的名字或成员变了（或群已不在），结果为301，群列表据此刷新。
 */
public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener {

	private String mOwnerid;
	private String mGroupId;
	/** 打开时群的名字和成员 */
	private String mOldState;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_details);
		mActionBar.setTitle(getString(R.string.str_group_details));
		mOwnerid = OrgUserInfoDTO.getInstance().getUserId();
		mGroupId = getIntent().getStringExtra("group_details");
		findViewById(R.id.btn_send_message).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showGroup();
	}

	private void showGroup() {
		GroupInfoDTO group = GroupDao.getInstance(mContext).findGroup(mOwnerid, mGroupId);
		if (group == null) {
			finish();
			return;
		}
		// Taken only on the first resume, so edits made in screens opened from here show up as a
		// difference at finish.
		if (mOldState == null) {
			mOldState = getState(group);
		}
		String name = group.getGroupName();
		// An unnamed group is titled with the manager's name plus a suffix string; an unknown
		// manager yields the suffix alone.
		if (TextUtils.isEmpty(name)) {
			UserInfoDTO manager = UserInfoDao.getInstance(mContext).getUserInfo(group.getManagerid());
			name = (manager == null ? "" : manager.getName()) + getString(R.string.str_the_group);
		}
		((TextView) findViewById(R.id.tv_group_name)).setText(name);
		((HeaderView) findViewById(R.id.header_view)).setGroupUrl(group.getMembers());
		ArrayList<String> ids = StringUtils.json2List(group.getMembers());
		((TextView) findViewById(R.id.tv_member_count)).setText(String.format(
				getString(R.string.str_group_members_count), ids.size()));
		((GridView) findViewById(R.id.gv_members)).setAdapter(new VisiblePersonnelAdapter(ids
				.toArray(new String[ids.size()]), mContext));
	}

	private String getState(GroupInfoDTO group) {
		// Plain concatenation: name "Team" with members ["a","b"] gives Team["a","b"], and a null
		// name becomes the text "null".
		return group.getGroupName() + group.getMembers();
	}

	@Override
	public void onClick(View v) {
		ChatActivity.startChatActivity(mContext, Constants.CHAT_GROUP, mGroupId);
	}

	@Override
	public void finish() {
		GroupInfoDTO group = GroupDao.getInstance(mContext).findGroup(mOwnerid, mGroupId);
		// Also runs when showGroup finishes because the group was not found; group is then null
		// and 301 is set.
		if (group == null || !getState(group).equals(mOldState)) {
			setResult(301);
		}
		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
