/*
 * Shows the current user's groups in a searchable list and, depending on intent extras, opens a
 * group's details or its chat, or forwards shared or chat content into it. Groups load first from
 * the local GroupDao through LoadGroupListTask, and if none are stored they are fetched over the
 * socket, with the reply arriving through a CCPMessageHandler listener; UI updates go through
 * mHandler message codes. mAllGroup holds the sorted full list, mOftenUse the often-used subset,
 * and mData shows that subset first and then the full list, with the adapter told the prefix
 * length. Tapping a group whose members are unknown fetches them first, and the members listener
 * then continues to gotoNextPage.
 */
package com.jh.ccp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.jh.app.util.BaseTask;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.adapter.GroupListAdapter;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.CCPMessageLisener;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.ccp.utils.GroupComparator;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.NotifcationUtils;
import com.jh.ccp.utils.PinYinUtils;
import com.jh.ccp.utils.SoftInputUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.view.SoftInputLayout;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.exception.JHException;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GroupListActivity extends BaseActivity {
	
	/**
	 * Message codes handled by mHandler: NULL means the server had no groups (no toast), FAILED
	 * shows an error toast, SUCCESS reveals the list, NOTIFY_DATA only redraws rows.
	 */
	private static final int FLAG_REFRESH_VIEW_NULL = 100;
	private static final int FLAG_REFRESH_VIEW_FAILED = 101;
	private static final int FLAG_REFRESH_VIEW_SUCCESS = 102;
	private static final int FLAG_REFRESH_NOTIFY_DATA = 103;
	/**
	 * Adapter data: the often-used groups followed by every group, so an often-used group appears
	 * twice, as the same object in both rows.
	 */
	private List<GroupInfoDTO> mData = new ArrayList<GroupInfoDTO>();
	private List<GroupInfoDTO> mAllGroup = new ArrayList<GroupInfoDTO>();
	private List<GroupInfoDTO> mOftenUse = new ArrayList<GroupInfoDTO>();
	private GroupListAdapter adapter;
	private ProgressBar mProgressBar;
	private ListView lvGroup;
	private SearchView mSearchView;
	private SearchDataTask mSearchTask;
	/**
	 * Cache from group id to a name built from the group manager, filled by checkCacheData and
	 * never invalidated.
	 */
	private HashMap<String, String> names = new HashMap<String, String>();
	/**
	 * From the "group_show_icon" extra, default true. When true the create menu item is shown and
	 * taps open group details; when false taps open a chat or a forward.
	 */
	private boolean isShowRightIcon = true;
	private SoftInputLayout mMainLayout;
	
	private boolean isForward = false; 
	private NoticeLinkTypeDTO noticeLink; // 转发链接
	private ChatEntity chatEntity; // 普通消息
	private ArrayList<ChatEntity> transfers; // 合并转发
	/**
	 * Selects which forwarded payload getIntentData reads: 0 link, 1 to 4 a single ChatEntity, 5 a
	 * list of entities.
	 */
	private int type; // 分享消息传递过来的类型

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_group) + "(" + 0 + ")");
		setContentView(R.layout.activity_group_list);
		initView();
		initData();
		
		// Registered here so the member replies requested by item taps have a receiver for the
		// whole life of the screen.
		getGroupMembersListener();
	}

	/**
	 * Appends rather than replaces, so callers clear mOftenUse first. It keeps the sorted order of
	 * groups, for example a sorted [A, B*, C*] adds B then C.
	 */
	private void setOftenUseList(List<GroupInfoDTO> groups) {
		for (int i = 0; i < groups.size(); i++) {
			GroupInfoDTO info = groups.get(i);
			if (info.isOftenuse()) {
				mOftenUse.add(info);
			}
		}
	}

	/**
	 * 从网络中获取群组组信息
	 */
	private void getGroupListFromNetWork() {
		// The listener is set before the request is sent, so a fast reply cannot arrive with no
		// receiver.
		getGroupListListener();
		try {
			if (!NetUtils.isNetworkConnected(mContext)) {
				showToast(R.string.str_no_network);
				// With no network the request is skipped and the empty view is shown straight away
				// instead of leaving the progress bar spinning.
				setEmptyView();
				mProgressBar.setVisibility(View.GONE);
				lvGroup.setVisibility(View.VISIBLE);
			} else {
				CCPSocketApi.getInstance(mContext).fetchGroupListUsers();
			}
		} catch (SocketException e) {
			mHandler.sendEmptyMessage(FLAG_REFRESH_VIEW_FAILED);
		}
	}

	/**
	 * 查询群组 基础信息
	 */
	class LoadGroupListTask extends BaseTask {

		private List<GroupInfoDTO> groupInfos;

		@Override
		public void doTask() throws JHException {
			// Reads only the locally stored groups of the current user.
			groupInfos = GroupDao.getInstance(mContext).findGroups(OrgUserInfoDTO.getInstance().getUserId());
		}

		@Override
		public void fail(String message) {
			mHandler.sendEmptyMessage(FLAG_REFRESH_VIEW_FAILED);
		}

		@Override
		public void success() {
			// An empty local store is not treated as "no groups": it triggers the network fetch,
			// and only that result can show the empty state.
			if (groupInfos.size() <= 0) {
				getGroupListFromNetWork();
			} else {
				// 保存组信息排序
				mOftenUse.clear();
				sortGroupList(groupInfos);
				// 常用默认
				setOftenUseList(groupInfos);
				// 列表数据
				mData.addAll(groupInfos);
				// 保存当前的源数据
				mAllGroup.clear();
				mAllGroup.addAll(groupInfos);
				// Prepending after the full list was added gives the layout [often-used...,
				// all...]. mData is not cleared here, so this relies on it being empty at first
				// load.
				mData.addAll(0, mOftenUse);
				mHandler.sendEmptyMessage(FLAG_REFRESH_VIEW_SUCCESS);
			}
		}
	}

	private void getGroupListListener() {
		CCPMessageHandler.getInstance().setGetGroupIdsListener(new CCPMessageLisener.OnGetGroupListIdListener() {

			@Override
			public void success(final List<GroupInfoDTO> groupInfos) {
				// A null list is ignored, leaving the progress bar as it was. The rebuild runs on
				// the UI thread because the lists are shared with the adapter.
				if (groupInfos != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The same prefix-then-all layout as the local load gives.
							mData.clear();
							mOftenUse.clear();
							// 保存组信息排序
							sortGroupList(groupInfos);
							setOftenUseList(groupInfos);
							// 列表数据
							mData.addAll(groupInfos);
							// 保存当前的源数据
							mAllGroup.clear();
							mAllGroup.addAll(groupInfos);
							mData.addAll(0, mOftenUse);
							// 刷新列表
							mHandler.sendEmptyMessage(FLAG_REFRESH_VIEW_SUCCESS);
						}
					});
				}
			}

			@Override
			public void fail(boolean isNull) {
				// isNull separates "server returned nothing", which shows the empty view without a
				// toast, from a real failure.
				if (isNull) {
					mHandler.sendEmptyMessage(FLAG_REFRESH_VIEW_NULL);
				} else {
					mHandler.sendEmptyMessage(FLAG_REFRESH_VIEW_FAILED);
				}
			}
		});
	}

	/**
	 * 监听网络环境获得的群成员
	 */
	private void getGroupMembersListener() {
		CCPMessageHandler.getInstance().setGetGroupMembersListener(new CCPMessageLisener.OnGetGroupMembersListener() {

			@Override
			public void success(String group, String members, int count) {
				// Only the first matching row is updated. Because the often-used prefix holds the
				// same objects as the full list, setting members there also updates the duplicate
				// row.
				hideLoading();
				for(int i = 0;i< mData.size();i++){
					GroupInfoDTO groupInfoDTO = mData.get(i);
					if(group.equals(groupInfoDTO.getGroupId())){
						groupInfoDTO.setMembers(members);
						groupInfoDTO.setCount(count);
						mHandler.sendEmptyMessage(FLAG_REFRESH_NOTIFY_DATA);
						// The members are stored so the next tap on this group finds them and
						// skips the fetch.
						GroupDao.getInstance(mContext).updateGroup(groupInfoDTO);
						//知道了正确的群数据后，跳转到下一个界面
						gotoNextPage(groupInfoDTO);
						break;
					}
				}
			}

			@Override
			public void fail() {
				hideLoading();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mMainLayout = (SoftInputLayout) findViewById(R.id.main_layout);
		lvGroup = (ListView) findViewById(R.id.list_view);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mProgressBar.setVisibility(View.VISIBLE);
		lvGroup.setVisibility(View.GONE);
		lvGroup.setOnItemClickListener(new onItemClickListen());
		lvGroup.setOnTouchListener(new View.OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still scroll and receive item clicks after the
				// keyboard is hidden.
				SoftInputUtils.hideSoftInputMethod(mContext);
	            return false;
            }
		});
		
		//softinputlayout对收回键盘的监听
		mMainLayout.setOnResizeListener(new SoftInputLayout.OnResizeListener() {
			@Override
            public void OnResize(int w, int h, int oldw, int oldh) {
				// A taller layout means the soft keyboard has closed, so the search box gives up
				// focus to match.
				if(h>oldh){
					if(mSearchView !=null){
						mSearchView.clearFocus();
					}
				}
            }
		});
	}

	class onItemClickListen implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String members = adapter.getItem(position).getMembers();
			// An empty value or the literal "[]" counts as unknown members. The fetch reply is
			// handled in getGroupMembersListener, which then calls gotoNextPage, so nothing opens
			// here in that case.
			if(TextUtils.isEmpty(members) || members.equals("[]")){
				// A row with no group id cannot be fetched, so the tap is ignored.
				if(!TextUtils.isEmpty(adapter.getItem(position).getGroupId())){
					if (NetUtils.isNetworkConnected(mContext)) {
						showLoading(getResources().getString(R.string.str_init_group_members));
						try {
							CCPSocketApi.getInstance(mContext).fetchGroupMembers(adapter.getItem(position).getGroupId());
						} catch (SocketException e) {
							showToast(R.string.str_no_network);
							e.printStackTrace();
						}
					}else{
						showToast(R.string.str_no_network);
					}
				}
			}else{
				GroupInfoDTO groupInfo = adapter.getItem(position);
				if(groupInfo != null){
					gotoNextPage(groupInfo);
				}
			}
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		isShowRightIcon = getIntent().getBooleanExtra("group_show_icon", true);
		isForward = getIntent().getBooleanExtra("isForward", false);
		if(isForward){
			getIntentData();
		}
		// mData is still empty at this point, so the title reads 0 until getGroupSuccess sets the
		// real count.
		mActionBar.setTitle(getString(R.string.str_group) + "(" + mData.size() + ")");
		adapter = new GroupListAdapter(mContext, mData);
		adapter.setOftenUseCount(mOftenUse.size());
		lvGroup.setAdapter(adapter);
		// The list shows the progress bar until this task, or the network fallback it may start,
		// posts a result.
		excuteTask(new LoadGroupListTask());
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// A type outside 0 to 5 leaves noticeLink, chatEntity and transfers all null.
			type = intent.getIntExtra("type", 0);
			switch (type) {
				case 0:
					noticeLink = (NoticeLinkTypeDTO) bundle.getSerializable("noticeLink");
					break;
				case 1:
				case 2:
				case 3:
				case 4:
					chatEntity = (ChatEntity) bundle.getSerializable("chatEntity");
					break;
				case 5:
					transfers = (ArrayList<ChatEntity>) bundle.getSerializable("LIST");
					break;
			}
		}
	}

	/**
	 * Created on the UI thread, so its messages are handled there. Background callbacks post to it
	 * to touch views.
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_REFRESH_VIEW_NULL:
				refreshViewWhenFailed(true);
				break;
			case FLAG_REFRESH_VIEW_FAILED:
				refreshViewWhenFailed(false);
				break;
			case FLAG_REFRESH_VIEW_SUCCESS:
				getGroupSuccess();
				break;
			case FLAG_REFRESH_NOTIFY_DATA:
				// The prefix count is resent on every redraw because mOftenUse may have changed
				// since the adapter last heard it.
				adapter.setOftenUseCount(mOftenUse.size());
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 构建一个空的view
	 */
	private void setEmptyView() {
		// Installed once. Later calls keep the existing empty view instead of stacking new ones.
		if (lvGroup.getEmptyView() == null) {
			NotifcationUtils
					.setNoDataView(mContext, lvGroup, getResources().getString(R.string.str_no_group), null);
		}
	}

	/**
	 * 获取群成功的处理结果
	 */
	private void getGroupSuccess() {
		setEmptyView();
		mProgressBar.setVisibility(View.GONE);
		lvGroup.setVisibility(View.VISIBLE);
		// The count shown uses mAllGroup, so often-used groups duplicated in mData are not counted
		// twice.
		mActionBar.setTitle(getString(R.string.str_group) + "(" + mAllGroup.size() + ")");
		adapter.setOftenUseCount(mOftenUse.size());
		adapter.notifyDataSetChanged();

	}

	/**
	 * 获取群信息失败的处理结果
	 * 
	 * @param isNull
	 */
	private void refreshViewWhenFailed(boolean isNull) {
		setEmptyView();
		mProgressBar.setVisibility(View.GONE);
		lvGroup.setVisibility(View.VISIBLE);
		if(!isNull){
			showToast(this.getResources().getString(R.string.str_get_group_list_failed));
		}
	}

	/**
	 * 分享文字或者图片出去
	 * 
	 * @param groupInfo
	 */
	public void handleShareContent(GroupInfoDTO groupInfo) {
		// Shared content is read from the intent of the UserInfoListActivity found in
		// ActivityManager, not from this screen's intent. If that activity is not found, nothing
		// is sent.
		UserInfoListActivity activity = (UserInfoListActivity) ActivityManager
				.getActivity(UserInfoListActivity.class.getName());
		if (activity != null) {
			Intent intent = activity.getIntent();
			String type = intent.getType();
			if (!TextUtils.isEmpty(type)) {
				if ("text/plain".equals(type)) {
					handleSendText(intent,groupInfo);
				} else if (type.startsWith("image/")) {
					handleSendImage(intent,groupInfo);
				}
			}
		}
	}
	
	private void handleSendText(Intent intent,GroupInfoDTO groupInfo) {
		String text = intent.getStringExtra(Intent.EXTRA_TEXT);
		String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
		// When the text holds a URL it is sent as a link card. Otherwise the whole text is sent as
		// a text message.
		String url = StringUtils.containsUrl(text);//提取字符串中的url
		if (!TextUtils.isEmpty(url)) {
			NoticeLinkTypeDTO link = new NoticeLinkTypeDTO();
			link.setUrl(url);
			if (TextUtils.isEmpty(title)) {
				link.setTitle(getString(R.string.str_share_title));
			} else {
				link.setTitle(title);
			}
			// The URL is cut out of the text, so text made of "read " plus the URL leaves "read "
			// as the card body. Text that was only the URL falls back to a default string.
			String webText = text.replace(url, "");
			if (TextUtils.isEmpty(webText)) {
				link.setWebContent(getString(R.string.str_share_text));
			} else {
				link.setWebContent(webText);
			}
			String content =  GsonUtil.format(link);
			ChatEntity entity = new ChatEntity();
			entity.setContent(content);
			entity.setChattype(Constants.CHAT_GROUP);
			entity.setFiletype(Constants.MES_LINK);
			transferMessage(entity,groupInfo);
		} else {
			ChatEntity entity = new ChatEntity();
			entity.setContent(text);
			// saveMessage copies content and file type but takes its chat type from its own
			// argument, so this value does not reach the stored copy.
			entity.setChattype(Constants.CHAT_SINGLE);
			entity.setFiletype(Constants.MES_TEXT);
			transferMessage(entity,groupInfo);
		}
	}
	
	private void handleSendImage(Intent intent,GroupInfoDTO groupInfo) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			// The share is dropped when no EXTRA_STREAM Uri is present. The same path serves as
			// both the local file and the thumbnail.
			String fileurl = StringUtils.getImagePath(this, imageUri);
			ChatEntity entity = new ChatEntity();
			entity.setLocalpath(fileurl);
			entity.setThumbnail(fileurl);
			entity.setChattype(Constants.CHAT_GROUP);
			entity.setFiletype(Constants.MES_IMAGE);
			transferMessage(entity,groupInfo);
		}
	}

	private void gotoForwardChat(GroupInfoDTO groupInfo) {
		// The network is checked before anything is saved, so offline taps store nothing and only
		// show a toast.
		if (NetUtils.isNetworkConnected(mContext)) {
			Intent intent = getIntent();
			String action = intent.getAction();
			// A system share (ACTION_SEND) takes its content from the sharing intent. Any other
			// forward uses the payload read by getIntentData, chosen by type.
			if (Intent.ACTION_SEND.equals(action)) {
				handleShareContent(groupInfo);
			} else {
				switch (type) {
					case 0: {
						String content = GsonUtil.format(noticeLink);
						ChatEntity entity = new ChatEntity();
						entity.setContent(content);
						entity.setChattype(Constants.CHAT_GROUP);
						entity.setFiletype(Constants.MES_LINK);
						transferMessage(entity,groupInfo);
						break;
					}
					case 1:
					case 3:
					case 4:
						chatEntity.setChattype(Constants.CHAT_GROUP);
						transferMessage(chatEntity, groupInfo);
						break;
					case 2:
						// Type 2 forces the file type to image before forwarding, while types 1, 3
						// and 4 keep the entity's own file type.
						chatEntity.setFiletype(Constants.MES_IMAGE);
						chatEntity.setChattype(Constants.CHAT_GROUP);
						transferMessage(chatEntity, groupInfo);
						break;
					case 5:
						transferChatMessage(groupInfo);
						break;
				}
			}
		} else {
			showToast(R.string.str_no_network);
		}
	}

	/**
	 * 转发链接、文字、语音、视频、图片
	 * 
	 * @param ce
	 * @param groupInfo
	 */
	public void transferMessage(ChatEntity ce,GroupInfoDTO groupInfo) {
		saveMessage(ce,groupInfo);
		// The message is stored and queued before the chat opens, and this screen then finishes so
		// back returns past it.
		ChatActivity.startChatActivity(this, Constants.CHAT_GROUP, groupInfo.getGroupId());
		finish();
	}

	/**
	 * 转发多条消息
	 * 
	 * @param groupInfo
	 */
	public void transferChatMessage(GroupInfoDTO groupInfo) {
		// Each entity is saved and sent separately in list order, then a single chat screen is
		// opened for the group.
		for (ChatEntity ce : transfers) {
			saveMessage(ce,groupInfo);
		}
		ChatActivity.startChatActivity(this, Constants.CHAT_GROUP, groupInfo.getGroupId());
		finish();
	}

	/**
	 * 转发内容保存
	 * 
	 * @param ce
	 * @param groupInfo
	 */
	public void saveMessage(ChatEntity ce,GroupInfoDTO groupInfo) {
		saveMessage(this, ce, groupInfo.getGroupId(), Constants.CHAT_GROUP);
	}

	/**
	 * 转发内容保存到会话chatId（chattype 0群聊，1单聊；UserInfoListActivity也用）
	 */
	static void saveMessage(Context context, ChatEntity ce, String chatId, int chattype) {
		// Builds a new entity with a new message id for this chat instead of resending the source
		// entity. It is handed to the sender only if it was stored.
		ChatEntity entity = new ChatEntity();
		// The owner is the current user, and both the chat id and the sender id are set to the
		// target chat's id.
		entity.setOwnerid(OrgUserInfoDTO.getInstance().getUserId());
		entity.setContent(ce.getContent());
		entity.setFiletype(ce.getFiletype());
		entity.setChatid(chatId);
		entity.setFromid(chatId);
		entity.setChattype(chattype);
		// A fresh GUID keeps the forwarded copy from colliding with the source message's id in the
		// store.
		entity.setMessageid(GUID.getGUID());
		entity.setIssend(Constants.MES_SEND);
		entity.setDate(new Date(System.currentTimeMillis()));
		entity.setLocalpath(ce.getLocalpath());
		entity.setThumbnail(ce.getThumbnail());
		// The local date is the same Date object as the send time, so both read identically.
		entity.setLocalDate(entity.getDate());
		entity.setDuration(ce.getDuration());
		entity.setTotalsize(ce.getTotalsize());
		if (ChatContentDao.getInstance(context).addChatContent(entity)) {
			CCPApplication.getInstance().sendMessage(entity);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_search_group, menu);
		mSearchView = (SearchView) menu.findItem(R.id.menu_search_item).getActionView();
		// 修改搜索框默认提示
		mSearchView.setQueryHint(getResources().getString(R.string.str_search_input));
		// 为该SearchView组件设置事件监听器
		mSearchView.setOnQueryTextListener(new NewOnQueryTextListener());
		// The create item stays hidden unless this screen was opened from the contacts group list,
		// that is when isShowRightIcon is true.
		if (isShowRightIcon)
			menu.findItem(R.id.menu_group_create).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.menu_group_create) {
			// 创建群组，当前用户默认选中
			ArrayList<String> userIds = new ArrayList<String>();
			userIds.add(OrgUserInfoDTO.getInstance().getUserId());
			// A per-user flag in the "isChecked" preferences, keyed by user id and defaulting to
			// true, picks the department picker over the contacts editor.
			SharedPreferences sp = mContext.getSharedPreferences("isChecked", Context.MODE_PRIVATE);
			boolean isDept = sp.getBoolean(OrgUserInfoDTO.getInstance().getUserId(), true);
			if (isDept) {
				Intent intent = new Intent(mContext, DeptListActivity.class);
				intent.putStringArrayListExtra("contact_list", userIds);
				// The current user is preselected, so the picker starts with a count of 1.
				intent.putExtra("search_check_count", userIds.size());
				intent.putExtra("chatType", Constants.GROUP_CREATE);
				intent.putExtra("search_show_box", true);
				// Request code 300 is answered in onActivityResult, which reloads the groups when
				// the result is 301.
				startActivityForResult(intent, 300);
			} else {
				ContactsEditActivity.startContactsEditActivity(mContext, userIds, Constants.GROUP_CREATE);
			}
		}
		return true;
	}

	class NewOnQueryTextListener implements SearchView.OnQueryTextListener {

		@Override
		public boolean onQueryTextSubmit(String query) {
			// 提交事件时的调用的方法
			return true;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			// 字符变化过程事件中的调用的方法
			if (!TextUtils.isEmpty(newText)) {
				// Any running search is cancelled before a new one starts, so each keystroke
				// starts a fresh task.
				cancelTask();
				mSearchTask = new SearchDataTask(newText);
				excuteTask(mSearchTask);
			} else {
				cancelTask();
				// Clearing the query rebuilds the often-used prefix from the full list and shows
				// mData again.
				mOftenUse.clear();
				setOftenUseList(mAllGroup);
				adapter.setOftenUseCount(mOftenUse.size());
				adapter.updateListView(mData);
			}
			// Returning false leaves the SearchView's own text handling in effect.
			return false;
		}
	}

	class SearchDataTask extends BaseTask {
		
		private String filterStr;
		private List<GroupInfoDTO> tempInfos;

		public SearchDataTask(String filterStr) {
			this.filterStr = filterStr;
		}

		@Override
		public void doTask() throws JHException {
			tempInfos = filterGroupInfoData(filterStr);
		}

		@Override
		public void fail(String errorMessage) {
			cancelTask();
		}

		@Override
		public void success() {
			// The empty view text is switched to "no data" so an empty search result does not read
			// as "no groups".
			NotifcationUtils.setNoDataView(mContext, lvGroup,
					getString(R.string.str_no_data), null);
			// Results are applied only while a search task is still registered. Clearing the query
			// nulls mSearchTask through cancelTask, so a search still running then is discarded.
			if (mSearchTask != null) { // 要先判断是否关闭
				mSearchTask.cancelTask();
				mSearchTask = null;
				mOftenUse.clear();
				setOftenUseList(tempInfos);
				// The results get the same often-used-first layout as mData, using only the
				// matching often-used groups.
				tempInfos.addAll(0, mOftenUse);
				adapter.setOftenUseCount(mOftenUse.size());
				adapter.updateListView(tempInfos);
			}
		}
	}
	
	// 搜索框查找
	private List<GroupInfoDTO> filterGroupInfoData(String filterStr) {
		List<GroupInfoDTO> filteredList = new ArrayList<GroupInfoDTO>();
		// Empty input or no loaded groups gives an empty list without scanning.
		if (mAllGroup == null || mAllGroup.size() == 0 || TextUtils.isEmpty(filterStr)) {
			return filteredList;
		} else {
			filteredList.clear();
			//模糊查询：中文，英文，首字母，首字母小写
			for (GroupInfoDTO groupInfo : mAllGroup) {
				String name = groupInfo.getGroupName();
				if (TextUtils.isEmpty(name)){
					if (adapter != null) {
						// Groups with no name are matched against the adapter's fallback name. A
						// group still nameless after that is skipped by the check below.
						name = adapter.getUserName(groupInfo);
					}
				}
				// Matches on the name ignoring case, on the upper-cased name containing the input
				// as typed (for example "AB" finds "ab team"), or on the first-letter spelling
				// exactly or ignoring case.
				String firstSpell = PinYinUtils.getFirstSpell(name);
				// The name is compared in lower case with the lower-cased filterStr, so mixed-case
				// input such as "Ab" finds "ab" and "AB" as well.
				if (!TextUtils.isEmpty(name) && 
					(name.toLowerCase(Locale.CHINA).contains(filterStr.toLowerCase(Locale.CHINA)) 
					|| name.toUpperCase(Locale.CHINA).contains(filterStr)
					|| firstSpell.contains(filterStr)
					|| firstSpell.toLowerCase(Locale.CHINA).contains(filterStr.toLowerCase(Locale.CHINA)))) {
					filteredList.add(groupInfo);
				}
			}
		}
		return filteredList;
	}

	private void cancelTask() {
		if (mSearchTask != null) {
			// The task object is cancelled and the reference dropped, which is also the signal
			// SearchDataTask.success checks.
			mSearchTask.cancelTask();
			mSearchTask = null;
		}
	}

	/**
	 * 选人回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 300
				&& resultCode == 301) {
			// 群创建成功刷新群列表
			mData = GroupDao.getInstance(mContext).findGroups(OrgUserInfoDTO.getInstance().getUserId());
			if(mData != null){
				// 排序并提取常用组
				mOftenUse.clear();
				sortGroupList(mData);
				setOftenUseList(mData);
				//全张列表保存
				mAllGroup.clear();
				mAllGroup.addAll(mData);
				//常用组置顶
				mData.addAll(0,mOftenUse);
				mActionBar.setTitle(getString(R.string.str_group) + "(" + mAllGroup.size() + ")");
				adapter = new GroupListAdapter(mContext, mData);
				adapter.setOftenUseCount(mOftenUse.size());
				lvGroup.setAdapter(adapter);
			}
			//没有群组时显示暂无群组
			if(mData == null || mData.size() == 0){
				setEmptyView();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 对群列表进行排序
	 * @param groupInfos
	 */
	private void sortGroupList(List<GroupInfoDTO> groupInfos) {
		// Sorts in place, so the caller's list is reordered before the often-used subset is taken
		// from it.
		Collections.sort(groupInfos, new GroupComparator());
	}
	
	/**
	 * 缓存以群主名字命名的群名称
	 * @param group
	 */
	private void checkCacheData(GroupInfoDTO group) {
		if (!names.containsKey(group.getGroupId())) {
			UserInfoDTO manager = UserInfoDao.getInstance(mContext).getUserInfo(group.getManagerid());
			// With no stored manager the name is just the suffix string. The result is cached, so
			// later changes to the manager's info are not picked up.
			String name = (manager == null ? "" : manager.getName()) + mContext.getString(R.string.str_the_group);
			names.put(group.getGroupId(), name);
		}
	}

	public String getUserName(GroupInfoDTO group) {
		checkCacheData(group);
		return names.get(group.getGroupId());
	}
	
	/**
	 * 不同的透传跳转不同的界面
	 */
	private void gotoNextPage(GroupInfoDTO groupInfo){
		// 说明是从群组联系人列表进来的
		if (isShowRightIcon) {
			Intent intent = new Intent(mContext, GroupDetailsActivity.class);
			intent.putExtra("group_details", groupInfo.getGroupId());
			((Activity) mContext).startActivityForResult(intent, 300);
		} else {// 跳转普通转发界面
			// With the icon hidden, the forward flag picks between forwarding content into the
			// group and simply opening its chat.
			if (isForward) {
				gotoForwardChat(groupInfo);
			} else {
				ChatActivity.startChatActivity(mContext, Constants.CHAT_GROUP,groupInfo.getGroupId());
			}
		}
	}

	@Override
	protected void onPause(){
		//更新当前的群组数据到公共的变量里面去
		CCPApplication.mGroupList = mAllGroup;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		//清除页面里面的监听事件
		CCPMessageHandler.getInstance().setGetGroupIdsListener(null);
		CCPMessageHandler.getInstance().setGetGroupMembersListener(null);
		super.onDestroy();
	}

}
