/*
 * Runs the member picker. A background task builds the department tree, from the root cached in
 * CCPApplication or from the database, and marks the people already in the conversation. Checkbox
 * clicks go through checkDept and checkUser, which keep mAddedUsers and the row flags in step and
 * enforce the group size cap. On OK, invite mode returns the new ids. Other modes merge all
 * members and ask the socket API to create a group, and the asynchronous reply stores the group
 * and closes the screen. initData must fill mContactList before loadElements, because subclasses
 * read it there.
 */
package com.jh.ccp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.adapter.AlreadyAddedAdapter;
import com.jh.ccp.adapter.DeptListAdapter;
import com.jh.ccp.bean.DeptInfoDTO;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.DeptInfoDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.CCPMessageLisener.OnCreateGroupListener;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.ccp.utils.ContactCommUtil;
import com.jh.ccp.utils.DeptComparator;
import com.jh.ccp.utils.DeptInfoComparator;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.view.HeaderView;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 选人界面（部门模式）。extras：contact_list 已在会话中的人（选中且不可取消），
 * search_check_count 已有人数，chatType 0 新建群、1 群里加人、2 单聊加人建群。
 * 确定：0 建群后返回301；1 返回result（新选人的id的json）；2 建群并打开群聊，不返回数据。
 */
public class DeptListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 选中一个部门或人员；box为null时是点击了人员所在行
	 */
	public interface OnElementCheckListener {
		void onElementCheck(HeaderView icon, DeptListElement e, CheckBox box);
	}

	/**
	 * Rows rendered by mAdapter; subclasses fill it in loadElements.
	 */
	protected ArrayList<DeptListElement> mList = new ArrayList<DeptListElement>();
	protected DeptListAdapter mAdapter;
	protected ProgressBar mProgressBar;
	/**
	 * Ids already in the conversation, never null after initData. checkUser neither unchecks nor
	 * re-adds them.
	 */
	protected ArrayList<String> mContactList;
	private ListView mListView;
	private Button mOkBtn;
	private AlreadyAddedAdapter mAddedAdapter;
	/** 本次新选的人 */
	private List<UserInfoDTO> mAddedUsers = new ArrayList<UserInfoDTO>();
	/**
	 * Members already present, from search_check_count; added to mAddedUsers.size() when testing
	 * the GROUP_MAX cap.
	 */
	private int mCheckCount;
	private int mChatType;
	/** 建群的成员 */
	private ArrayList<String> mGroupUsers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dept_list);
		initView();
		initData();
	}

	private void initView() {
		mActionBar.setTitle(getString(R.string.str_choose_members));
		mListView = (ListView) findViewById(R.id.list_view);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		LinearLayout botLayout = (LinearLayout) findViewById(R.id.bot_layout);
		botLayout.setVisibility(View.VISIBLE);
		View.inflate(mContext, R.layout.view_dept_bottom, botLayout);
		mAddedAdapter = new AlreadyAddedAdapter(mContext, mAddedUsers);
		((GridView) findViewById(R.id.gv_added)).setAdapter(mAddedAdapter);
		mOkBtn = (Button) findViewById(R.id.btn_ok);
		mOkBtn.setOnClickListener(this);
		// Runs before any pick, so the button starts disabled with a count of 0.
		updateOkButton();
	}

	private void initData() {
		mContactList = getIntent().getStringArrayListExtra("contact_list");
		if (mContactList == null) {
			mContactList = new ArrayList<String>();
		}
		// Falls back to the contact list size when the caller passes no count.
		mCheckCount = getIntent().getIntExtra("search_check_count", mContactList.size());
		mChatType = getIntent().getIntExtra("chatType", Constants.GROUP_CREATE);
		mAdapter = new DeptListAdapter(mContext, mList, getIntent().getBooleanExtra("search_show_box", true));
		mAdapter.setElementCheckListener(mCheckListener);
		mListView.setAdapter(mAdapter);
		mProgressBar.setVisibility(View.VISIBLE);
		loadElements();
	}

	/**
	 * 载入部门树，展开根部门
	 */
	protected void loadElements() {
		// Loads through the base activity's task runner; ContactsEditActivity overrides this to
		// load synchronously instead.
		excuteTask(new LoadDeptTask());
	}

	class LoadDeptTask extends BaseTask {
		/**
		 * Written in doTask off the UI thread and read in success. It stays null when neither the
		 * cache nor the database yields a department, which leaves the list empty.
		 */
		private DeptListElement root;

		@Override
		public void doTask() throws JHException {
			if (CCPApplication.mDeptRootList != null && CCPApplication.mDeptRootList.size() > 0) {
				// Builds the root from a copy of the cached element, so setLocked changes the copy
				// instead of the cached root in CCPApplication.
				root = CCPApplication.mDeptRootList.get(0).copyElement(null);
			} else {
				List<DeptInfoDTO> depts = DeptInfoDao.getInstance(mContext).getDeptInfo("0");
				// Only the first department returned becomes the root; ContactCommUtil then fills
				// its children using the two comparators.
				if (depts != null && depts.size() > 0) {
					root = new DeptListElement(depts.get(0).getDeptId(), depts.get(0).getDeptName(),
							true, false, null, depts.get(0), false);
					ContactCommUtil.getEelement(mContext, root, new DeptComparator(), new DeptInfoComparator());
				}
			}
			if (root != null) {
				// Marks the whole tree in the background, before success hands it to the UI.
				setLocked(root);
			}
		}

		@Override
		public void success() {
			mProgressBar.setVisibility(View.GONE);
			if (root != null) {
				mList.clear();
				mList.add(root);
				// The root is set collapsed and then a click on its icon at position 0 is
				// simulated, which is how the root gets opened as loadElements' doc describes.
				root.setExpanded(false);
				new DeptListAdapter.TreeElementIconClickListener(mContext, mList, mAdapter, 0, null, false)
						.onClick(null);
			}
		}

		@Override
		public void fail(String errorMessage) {
			// On failure the list keeps what it had and only the spinner goes away.
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 已在会话中的人标为选中
	 */
	private void setLocked(DeptListElement element) {
		// Only user rows change. Their flag is reset to membership in mContactList, so stale
		// checks on a reused tree are overwritten.
		if (element.getObject() instanceof UserInfoDTO) {
			element.setChecked(mContactList.contains(element.getId()));
		}
		for (DeptListElement child : element.getChildList()) {
			setLocked(child);
		}
	}

	/**
	 * One listener serves both rows and boxes. It flips the element's current state, and
	 * department rows cascade to their descendants. Both adapters and the button refresh even when
	 * the cap stopped the cascade part way.
	 */
	private OnElementCheckListener mCheckListener = new OnElementCheckListener() {
		@Override
		public void onElementCheck(HeaderView icon, DeptListElement e, CheckBox box) {
			if (e.isHasChild()) {
				checkDept(e, !e.isChecked());
			} else {
				checkUser(e, !e.isChecked());
			}
			mAdapter.notifyDataSetChanged();
			mAddedAdapter.notifyDataSetChanged();
			updateOkButton();
		}
	};

	/**
	 * 选中或取消部门及其下所有的人；超过群人数上限时停止并返回false
	 */
	private boolean checkDept(DeptListElement dept, boolean check) {
		// The department flag is set before its children. If the cap stops the loop, the flag
		// keeps the new value while the remaining children keep their old state.
		dept.setChecked(check);
		for (DeptListElement child : dept.getChildList()) {
			// The first false stops this loop and propagates up through every recursive call,
			// ending the whole walk.
			if (!(child.isHasChild() ? checkDept(child, check) : checkUser(child, check))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 选中或取消一个人；已在会话中的人不变。超过群人数上限时提示并返回false
	 */
	private boolean checkUser(DeptListElement e, boolean check) {
		// Department rows and locked members report success without any change, so a cascade
		// passes over them.
		if (!(e.getObject() instanceof UserInfoDTO) || mContactList.contains(e.getId())) {
			return true;
		}
		UserInfoDTO user = (UserInfoDTO) e.getObject();
		if (check && !mAddedUsers.contains(user)) {
			// Example: with mCheckCount 3 and a cap of 10, new users are accepted until seven are
			// added, and the eighth is refused. Re-checking a user already added skips the test.
			if (mCheckCount + mAddedUsers.size() >= Constants.GROUP_MAX) {
				showToast(String.format(getString(R.string.str_group_max), Constants.GROUP_MAX));
				return false;
			}
			mAddedUsers.add(user);
		} else if (!check) {
			// Unchecking a user that isn't in the list only clears the flag.
			mAddedUsers.remove(user);
		}
		e.setChecked(check);
		return true;
	}

	private void updateOkButton() {
		mOkBtn.setText(String.format(getString(R.string.str_ok_count), mAddedUsers.size()));
		// Enabled only with at least one new pick, so onClick always has ids to send.
		mOkBtn.setEnabled(mAddedUsers.size() > 0);
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> ids = new ArrayList<String>();
		for (UserInfoDTO user : mAddedUsers) {
			ids.add(user.getUserId());
		}
		// Invite mode returns only the new ids, as JSON under "result", and creates nothing.
		if (mChatType == Constants.GROUP_INVITE) {
			Intent data = new Intent();
			data.putExtra("result", GsonUtil.toJson(ids));
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		// 建群：已有的人、自己和新选的人
		LinkedHashSet<String> users = new LinkedHashSet<String>(mContactList);
		// The LinkedHashSet drops duplicates while keeping first-seen order. For example, contacts
		// [a,b], self a and picks [c] give [a,b,c].
		users.add(OrgUserInfoDTO.getInstance().getUserId());
		users.addAll(ids);
		// Kept in a field because mCreateListener reads it to build the stored group.
		mGroupUsers = new ArrayList<String>(users);
		if (!NetUtils.isNetworkConnected(mContext)) {
			showToast(R.string.str_no_network);
			return;
		}
		// The listener is registered before the request is sent.
		CCPMessageHandler.getInstance().setOnCreateGroupListener(mCreateListener);
		showLoading(getString(R.string.str_creating_group));
		try {
			CCPSocketApi.getInstance(mContext).createGroup("", "", GsonUtil.toJson(mGroupUsers));
		} catch (SocketException e) {
			hideLoading();
			showToast(R.string.str_no_network);
		}
	}

	/**
	 * 建群的反馈，在消息线程中回调
	 */
	private OnCreateGroupListener mCreateListener = new OnCreateGroupListener() {
		@Override
		public void success(final String groupId, String time) {
			// Called on the message thread. It stores the group with the current user as owner and
			// manager, an empty name, and members and count taken from mGroupUsers.
			GroupInfoDTO group = new GroupInfoDTO();
			group.setOwnerid(OrgUserInfoDTO.getInstance().getUserId());
			group.setGroupId(groupId);
			group.setGroupName("");
			group.setManagerid(OrgUserInfoDTO.getInstance().getUserId());
			group.setMembers(GsonUtil.toJson(mGroupUsers));
			group.setCount(mGroupUsers.size());
			group.setNameVisible(true);
			group.setCreateTime(DateUtils.dealString2Date(time, null));
			group.setPhotoUrl(CCPMessageHandler.getInstance().createGroupUrl(mGroupUsers));
			GroupDao.getInstance(mContext).addGroup(group);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideLoading();
					// Create mode returns code 301; a single-chat upgrade opens the new group chat
					// and returns RESULT_OK.
					if (mChatType == Constants.GROUP_CREATE) {
						setResult(301);
					} else {
						ChatActivity.startChatActivity(mContext, Constants.CHAT_GROUP, groupId);
						setResult(RESULT_OK);
					}
					finish();
				}
			});
		}

		@Override
		public void fail() {
			hideLoading();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The screen stays open after a failed create, so the user can press OK again.
					showToast(R.string.str_create_group_fail);
				}
			});
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
