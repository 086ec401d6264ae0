/*
 * Main screen with three tabs (conversations, contacts, discover), each backed by a page view that
 * setHomePagerIndex shows or hides. It registers as the message handler's receiver. New messages
 * reload the conversation summaries in a background task, and share, user-change and update
 * notices go to the discover and contacts views on the UI thread. The contacts tab shows either
 * the department tree or a flat list, chosen by a per-user preference, with a search list layered
 * on top. When onCreate sends a logged-out user to login, no views are built, and reLoadSummarys
 * and onDestroy check for that.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;
import com.jh.app.util.BaseTask;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.adapter.SummaryAdapter;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.MicroShareDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.CCPMessageLisener;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.DeptListView;
import com.jh.ccp.view.ExploreView;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 主界面：消息、通讯录、发现三个页签；未登录时进入登录界面
 */
public class HomePagerActivity extends BaseActivity implements
		CCPMessageLisener.OnMessageReceiver, View.OnClickListener {

	// 页签
	private TextView[] mTabs;
	// 页面
	private View[] mPages;
	// 消息未读数
	private TextView mTvChatTotal;
	// 发现的提醒
	private TextView mTvShareTag;
	// 会话列表
	private ListView mLvSummary;
	private SummaryAdapter mSummaryAdapter;
	/**
	 * Backs mSummaryAdapter; only LoadSummaryTask.success replaces its contents.
	 */
	private List<MessageSummary> mSummarys = new ArrayList<MessageSummary>();
	// 通讯录（部门模式显示，联系人模式只用其数据）
	private DeptListView mDeptListView;
	// 联系人模式的列表
	private ContactListActivity.ContactAdapter mContactAdapter;
	// 通讯录的搜索结果
	private ListView mLvSearch;
	private ContactListActivity.ContactAdapter mSearchAdapter;
	// 发现
	private ExploreView mExploreView;
	/**
	 * Current user id, used for every DAO query and as the key of the contacts-mode preference.
	 */
	private String mOwnerid;

	/**
	 * 进入主界面
	 * 
	 * @param context
	 * @param index
	 *            页签：0消息，1通讯录，2发现
	 */
	public static void startHomePageActivity(Context context, int index) {
		Intent intent = new Intent(context, HomePagerActivity.class);
		// An out-of-range index falls back to the conversations tab in setHomePagerIndex.
		intent.putExtra("home_tab_index", index);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 未登录（或当前用户已清除，如手势锁输错五次）进入登录界面
		if (!SharedPreferencesUtil.getInstance().isLogin()
				|| TextUtils.isEmpty(StoreUtils.getInstance().getOrgUserInfo(mContext).getUserId())) {
			// Returns before setContentView, leaving mSummaryAdapter and mDeptListView null.
			LoginActivity.startLogin(mContext);
			finish();
			return;
		}
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setTitle(getString(R.string.app_name));
		setContentView(R.layout.activity_home_pager);
		mOwnerid = OrgUserInfoDTO.getInstance().getUserId();
		initView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// The tab order must match the page order, because tab i shows mPages[i].
		mTabs = new TextView[] { (TextView) findViewById(R.id.tv_tab_message),
				(TextView) findViewById(R.id.tv_tab_contacts),
				(TextView) findViewById(R.id.tv_tab_explore) };
		mPages = new View[] { findViewById(R.id.lv_summary),
				findViewById(R.id.fl_contacts), findViewById(R.id.fl_explore) };
		for (TextView tab : mTabs) {
			tab.setOnClickListener(this);
		}
		mTvChatTotal = (TextView) findViewById(R.id.tv_chat_total);
		mTvShareTag = (TextView) findViewById(R.id.tv_share_tag);

		// 消息
		mLvSummary = (ListView) mPages[0];
		mSummaryAdapter = new SummaryAdapter(mContext, mSummarys);
		mLvSummary.setAdapter(mSummaryAdapter);
		mLvSummary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mSummarys directly, since this list has no header.
				MessageSummary summary = mSummarys.get(position);
				ChatActivity.startChatActivity(mContext, summary.getChattype(), summary.getChatid());
			}
		});

		// 通讯录：先加载本地联系人，部门树等待加载完成
		if (CCPApplication.mUserList.size() == 0 && !CCPApplication.isLoadingUser) {
			// Starts loading only when no users are cached and no load is running, so two loads
			// never overlap.
			CCPApplication.getInstance().loadUserInfoList(this);
		}
		mDeptListView = new DeptListView(mContext);
		FrameLayout contacts = (FrameLayout) mPages[1];
		SharedPreferences sp = getSharedPreferences("isChecked", Context.MODE_PRIVATE);
		// Per-user flag in the "isChecked" preferences. A missing value defaults to true, which
		// shows the department tree; false shows the flat list.
		if (sp.getBoolean(mOwnerid, true)) {
			contacts.addView(mDeptListView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			ListView lvContacts = new ListView(mContext);
			// 与部门模式一样，顶部是群组行
			lvContacts.addHeaderView(mDeptListView.newGroupHeadView(), null, false);
			// The same adapter also handles item clicks.
			mContactAdapter = new ContactListActivity.ContactAdapter(mContext);
			lvContacts.setAdapter(mContactAdapter);
			lvContacts.setOnItemClickListener(mContactAdapter);
			contacts.addView(lvContacts, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Added last, so it lies above the contacts content in the FrameLayout and covers it while
		// visible.
		mLvSearch = new ListView(mContext);
		mLvSearch.setBackgroundResource(R.color.ccp_white);
		mLvSearch.setVisibility(View.GONE);
		mSearchAdapter = new ContactListActivity.ContactAdapter(mContext);
		mLvSearch.setAdapter(mSearchAdapter);
		mLvSearch.setOnItemClickListener(mSearchAdapter);
		contacts.addView(mLvSearch, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// 发现
		mExploreView = new ExploreView(mContext);
		((FrameLayout) mPages[2]).addView(mExploreView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		CCPMessageHandler.getInstance().setOnMessageReceiver(this);
		fetchGroupList();
		// The tab comes from the intent and defaults to conversations.
		setHomePagerIndex(getIntent().getIntExtra("home_tab_index", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		reLoadSummarys();
	}

	@Override
	protected void onDestroy() {
		if (mDeptListView != null) {
			mDeptListView.unregisterReceiver();
		}
		super.onDestroy();
		// 没有其他主界面时不再接收通知
		if (mSummaryAdapter != null && ActivityManager.getHomePagerActivity() == null) {
			// Cleared only when no other home screen remains. A null mSummaryAdapter means
			// onCreate returned early and never registered.
			CCPMessageHandler.getInstance().setOnMessageReceiver(null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 搜索同事
		getSupportMenuInflater().inflate(R.menu.menu_search_group, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.menu_search_item).getActionView();
		searchView.setQueryHint(getString(R.string.str_search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Filters on every keystroke; submit is not handled.
				searchContacts(newText.trim());
				return true;
			}
		});
		return true;
	}

	/**
	 * 在通讯录页签按名字或拼音找同事，没有输入时显示通讯录
	 */
	private void searchContacts(String text) {
		List<UserInfoDTO> result = new ArrayList<UserInfoDTO>();
		for (UserInfoDTO user : mDeptListView.getUserList()) {
			// Names match case-sensitively and pinyin matches case-insensitively, so "zh" finds
			// pinyin ZHANGSAN. A null pinyin becomes "null", and empty text matches everyone, but
			// the list is hidden then.
			if (user.getName().contains(text)
					|| String.valueOf(user.getPinYin()).toUpperCase().contains(text.toUpperCase())) {
				result.add(user);
			}
		}
		mSearchAdapter.setUsers(result);
		mLvSearch.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
		if (text.length() > 0) {
			// Switches to the contacts tab so the results are visible.
			setHomePagerIndex(1);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabs.length; i++) {
			if (v == mTabs[i]) {
				setHomePagerIndex(i);
			}
		}
	}

	/**
	 * 切换页签
	 */
	public void setHomePagerIndex(int index) {
		if (index < 0 || index >= mPages.length) {
			index = 0;
		}
		for (int i = 0; i < mPages.length; i++) {
			mPages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
			mTabs[i].setSelected(i == index);
		}
		if (index == 1) {
			// Entering the contacts tab refreshes the flat list.
			refreshContacts();
		}
	}

	/**
	 * 重新加载会话列表（可在任意线程调用）
	 */
	public void reLoadSummarys() {
		if (mSummaryAdapter != null) {
			excuteTask(new LoadSummaryTask());
		}
	}

	/**
	 * 进入会话后清除其未读数，把其他会话的未读总数显示到会话界面
	 */
	public void setChatTotalText(String chatId) {
		SummaryDao summaryDao = SummaryDao.getInstance(mContext);
		// Clears the stored count for chatId, then sums the unread counts of the other chats.
		// Example: {a:2, b:5} with chatId a gives 5. The key check also skips chatId if the query
		// still returns it.
		summaryDao.updateMessageCount(mOwnerid, chatId, 0);
		int total = 0;
		for (Map.Entry<String, Integer> entry : summaryDao.findUnReadSummary(mOwnerid).entrySet()) {
			if (!entry.getKey().equals(chatId)) {
				total += entry.getValue();
			}
		}
		ChatActivity chat = (ChatActivity) ActivityManager.getActivity(ChatActivity.class.getName());
		if (chat != null) {
			// Also updates the badge of an open chat screen.
			chat.setTotalText(total);
		}
		setBadge(mTvChatTotal, total);
	}

	/**
	 * 发现页签显示新消息数
	 */
	public void setShareTag(int count) {
		setBadge(mTvShareTag, count);
	}

	/**
	 * 取消发现页签的提醒
	 */
	public void cancelShareTag() {
		mTvShareTag.setVisibility(View.GONE);
	}

	private void setBadge(TextView badge, int count) {
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		// Zero hides the badge, and counts above 99 show "99+".
		badge.setText(count > 99 ? "99+" : String.valueOf(count));
	}

	/**
	 * 联系人模式：列表数据取自通讯录
	 */
	private void refreshContacts() {
		if (mContactAdapter != null) {
			// In tree mode mContactAdapter is null and nothing happens; otherwise the list takes
			// its users from the department view.
			mContactAdapter.setUsers(mDeptListView.getmMarkUserList());
		}
	}

	/**
	 * 获取群列表连同成员（结果重建群组表后刷新会话，群设置要用成员）
	 */
	private void fetchGroupList() {
		CCPMessageHandler.getInstance().setGetGroupIdsListener(
				new CCPMessageLisener.OnGetGroupListIdListener() {
					@Override
					public void success(List<GroupInfoDTO> dtos) {
						// Reloads the summaries so group titles and avatars use the rebuilt group
						// table; failures are ignored.
						reLoadSummarys();
					}

					@Override
					public void fail(boolean needRetry) {
					}
				});
		excuteTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				try {
					CCPSocketApi.getInstance(mContext).fetchGroupListUsers();
				} catch (SocketException e) {
					// Rethrown as JHException so BaseTask treats it as a failed task.
					throw new JHException(e.getMessage());
				}
			}
		});
	}

	@Override
	public void onMessage(String chatId) {
		// Goes through a background task, so it is called without posting to the UI thread.
		reLoadSummarys();
	}

	@Override
	public void onShare(final MicroShareDTO dto) {
		// These callbacks come from the message thread, so the view work is posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mExploreView.showShareRemind(dto);
			}
		});
	}

	@Override
	public void onEBCUser(final String msgtype, final List<String> userids) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDeptListView.handleEBCUserNotify(msgtype, userids);
			}
		});
	}

	@Override
	public void onModifUser(final String userid) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mDeptListView.handleUpdateNotify(userid);
			}
		});
	}

	/**
	 * 读取会话摘要，补全头像、标题、发送人、语音已读，置顶的在前，按时间倒序
	 */
	class LoadSummaryTask extends BaseTask {
		private List<MessageSummary> summarys;
		/**
		 * The sum of unread counts over all conversations, shown on the conversations badge.
		 */
		private int total;

		@Override
		public void doTask() throws JHException {
			summarys = SummaryDao.getInstance(mContext).findMessageSummarys(mOwnerid);
			UserInfoDao userDao = UserInfoDao.getInstance(mContext);
			for (MessageSummary summary : summarys) {
				String chatid = summary.getChatid();
				String fromid = summary.getFromid();
				// Group rows get the member JSON as their avatar source and the group title. A
				// sender whose id differs from the chat id is prefixed as "Name:".
				if (summary.getChattype() == Constants.CHAT_GROUP) {
					GroupInfoDTO group = GroupDao.getInstance(mContext).findGroup(mOwnerid, chatid);
					if (group != null) {
						summary.setHeader(group.getMembers());
						String title = group.getGroupName();
						if (TextUtils.isEmpty(title)) {
							UserInfoDTO manager = userDao.getUserInfo(group.getManagerid());
							title = (manager != null ? manager.getName() : "")
									+ getString(R.string.str_the_group);
						}
						summary.setChatTitle(title);
					}
					if (!TextUtils.isEmpty(fromid) && !fromid.equals(chatid)) {
						UserInfoDTO from = userDao.getUserInfo(fromid);
						if (from != null && !TextUtils.isEmpty(from.getName())) {
							summary.setFromName(from.getName() + ":");
						}
					}
				} else {
					// Single chats take the other user's avatar and name.
					UserInfoDTO user = userDao.getUserInfo(chatid);
					if (user != null) {
						summary.setHeader(user.getHeaderIcon());
						summary.setChatTitle(user.getName());
					}
				}
				// An empty string stands in for a missing sender name.
				if (summary.getFromName() == null) {
					summary.setFromName("");
				}
				if (summary.getFiletype() == Constants.MES_AUDIO && summary.getMessageDate() != null) {
					// Looks up the audio read state by owner, chat, sender and message time.
					summary.setReadAudio(ChatContentDao.getInstance(mContext).findUReadAudio(
							mOwnerid, chatid, fromid, summary.getMessageDate().getTime()));
				}
				total += summary.getCount();
			}
			Collections.sort(summarys, new Comparator<MessageSummary>() {
				@Override
				public int compare(MessageSummary a, MessageSummary b) {
					// Pinned rows come first, ordered by pin time newest first, with a missing pin
					// time counting as 0 and sorting last. The other rows follow by message time,
					// newest first.
					if (a.isTop() != b.isTop()) {
						return a.isTop() ? -1 : 1;
					}
					if (a.isTop()) {
						return Long.compare(b.getTopDate() != null ? b.getTopDate().getTime() : 0,
								a.getTopDate() != null ? a.getTopDate().getTime() : 0);
					}
					return Long.compare(b.getMessageDate().getTime(), a.getMessageDate().getTime());
				}
			});
		}

		@Override
		public void success() {
			// The contents are swapped on the UI thread before the adapter is notified.
			mSummarys.clear();
			mSummarys.addAll(summarys);
			mSummaryAdapter.notifyDataSetChanged();
			setBadge(mTvChatTotal, total);
			// Also refreshes the flat contact list, if it is shown.
			refreshContacts();
		}
	}
}
