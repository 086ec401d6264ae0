/*
 * Joins a group by its id. onClick sends an invite-join request for the current user, and the
 * add-group listener then asks for the group's info. The detail listener opens the group chat when
 * that info arrives. Both listeners are set on the shared message handler in onCreate and cleared
 * in onDestroy. Their UI work is posted with runOnUiThread, and mJoinGroupId ties their replies to
 * the join started here.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.CCPMessageLisener.OnAddGroupListener;
import com.jh.ccp.message.CCPMessageLisener.OnGetGroupDetailListener;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.ccp.utils.NetUtils;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.util.GsonUtil;

import java.util.ArrayList;

/**
 * 群二维码：显示群（extra group_id）的二维码内容，即群id；输入扫到的群id加入该群，
 * 加入后取群信息存到本地，打开群聊。
 */
public class GroupScanCodeActivity extends BaseActivity implements View.OnClickListener {

	private EditText mCodeEdit;
	/** 正在加入的群 */
	private String mJoinGroupId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_scan_code);
		mActionBar.setTitle(getString(R.string.str_group_qrcode));
		String groupId = getIntent().getStringExtra("group_id");
		// The group's own id is shown only when the caller passes one.
		if (!TextUtils.isEmpty(groupId)) {
			TextView codeView = (TextView) findViewById(R.id.tv_group_code);
			codeView.setText(groupId);
			codeView.setVisibility(View.VISIBLE);
		}
		mCodeEdit = (EditText) findViewById(R.id.et_group_code);
		findViewById(R.id.btn_join).setOnClickListener(this);
		CCPMessageHandler.getInstance().setAddGroupListener(mAddGroupListener);
		CCPMessageHandler.getInstance().setGetGroupDetailListener(mGroupDetailListener);
	}

	@Override
	public void onClick(View v) {
		String groupId = mCodeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(groupId)) {
			showToast(R.string.str_input_group_code);
			return;
		}
		if (!NetUtils.isNetworkConnected(mContext)) {
			showToast(R.string.str_no_network);
			return;
		}
		String myId = OrgUserInfoDTO.getInstance().getUserId();
		// The current user is sent both as the inviter and as the only member, in a JSON list.
		ArrayList<String> users = new ArrayList<String>();
		users.add(myId);
		// Set before sending so replies can be matched; showFail clears it.
		mJoinGroupId = groupId;
		showLoading(getString(R.string.str_joining_group));
		try {
			CCPSocketApi.getInstance(mContext).inviteJoinGroup(groupId, myId, GsonUtil.toJson(users));
		} catch (SocketException e) {
			hideLoading();
			showToast(R.string.str_no_network);
		}
	}

	/**
	 * 加入群的反馈：成功后取群信息
	 */
	private OnAddGroupListener mAddGroupListener = new OnAddGroupListener() {
		@Override
		public void success(String groupId) {
			try {
				// The reply to this request arrives at mGroupDetailListener.
				CCPSocketApi.getInstance(mContext).fetchGroupInfo(groupId);
			} catch (SocketException e) {
				fail();
			}
		}

		@Override
		public void fail() {
			showFail();
		}
	};

	/**
	 * 群信息的反馈（消息处理已把群存到本地）：打开群聊
	 */
	private OnGetGroupDetailListener mGroupDetailListener = new OnGetGroupDetailListener() {
		@Override
		public void success(final String groupId) {
			// Replies for any other group are ignored, and the loading dialog stays up.
			if (!groupId.equals(mJoinGroupId)) {
				return;
			}
			hideLoading();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChatActivity.startChatActivity(mContext, Constants.CHAT_GROUP, groupId);
					finish();
				}
			});
		}

		@Override
		public void fail() {
			// Counts only while a join is pending; once showFail has cleared the id, later
			// failures are silent.
			if (mJoinGroupId != null) {
				showFail();
			}
		}
	};

	private void showFail() {
		mJoinGroupId = null;
		hideLoading();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(R.string.str_join_group_fail);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Clearing the shared listeners stops callbacks into this destroyed screen.
		CCPMessageHandler.getInstance().setAddGroupListener(null);
		CCPMessageHandler.getInstance().setGetGroupDetailListener(null);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
