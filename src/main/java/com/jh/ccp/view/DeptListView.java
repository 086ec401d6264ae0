/*
 * Shows the organization's department tree under a contacts row and a groups row, first from local
 * data and then brought up to date by a server call. initView builds the layout, registers a
 * broadcast receiver and runs initData. initData either reuses the user and department lists
 * cached in CCPApplication or queues LoadUserInfoListTask and LoadDeptListTask on the hosting
 * BaseActivity. The server reply's code picks one of three background tasks, which write to the
 * DAOs, rebuild the shared lists and reload the tree. Three lists are shared by all of these:
 * mUserList, mCaCheList and mMarkUserList. The context must be a BaseActivity, and REFRESH_DATA
 * casts it to HomePagerActivity.
 */
package com.jh.ccp.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.activity.BaseActivity;
import com.jh.ccp.activity.ContactListActivity;
import com.jh.ccp.activity.FeaturesActivity;
import com.jh.ccp.activity.GroupListActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.adapter.DeptListAdapter;
import com.jh.ccp.bean.DeptAndUserInfoReqDTO;
import com.jh.ccp.bean.DeptInfoDTO;
import com.jh.ccp.bean.DeptListElement;
import com.jh.ccp.bean.GetDeptUserInfoDTO;
import com.jh.ccp.bean.HasFeatureDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.DeptInfoDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.dao.task.CheckEmployeeManageTask;
import com.jh.ccp.dao.task.DeptAndUserInfoTask;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.message.CCPMessageLisener;
import com.jh.ccp.message.DeptPositionListener;
import com.jh.ccp.utils.ContactCommUtil;
import com.jh.ccp.utils.DeptComparator;
import com.jh.ccp.utils.DeptInfoComparator;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.NotifcationUtils;
import com.jh.ccp.utils.PinyinComparator;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The context must be a BaseActivity, because every task is queued through its excuteTask. The
 * constructor registers a receiver, so the owner must call unregisterReceiver when it is done with
 * the view.
 */
public class DeptListView extends RelativeLayout {
	/**
	 * Holds at most one element, the root department, whose expanded subtree the adapter renders
	 * as rows.
	 */
	private ArrayList<DeptListElement> mRootList = new ArrayList<DeptListElement>();
	private DeptComparator deptComparator;
	private PinyinComparator pinyinComparator;
	private DeptInfoComparator deptInfoComparator;

	private DeptListAdapter treeViewAdapter;
	private ListView lvGroup;
	private LinearLayout mBotLayout;
	private DeptListElement mRootElement;
	private Context mContext;
	private View mView;

	private View mContactView = null;
	private View mGroupView = null;
	/**
	 * The users with no ☆ copies, sorted by pinyin; getUserList returns this live list.
	 */
	private List<UserInfoDTO> mCaCheList = new ArrayList<UserInfoDTO>();
	/**
	 * The ☆ block from mMarkUserList first, then every user. The ☆ block is prepended after each
	 * sort, so sorting never mixes the two parts.
	 */
	private List<UserInfoDTO> mUserList = new ArrayList<UserInfoDTO>();
	/**
	 * Clones of starred users with sort letter ☆, kept separate so they can be pulled out of
	 * mUserList and put back in front.
	 */
	private List<UserInfoDTO> mMarkUserList = new ArrayList<UserInfoDTO>();
	private RelativeLayout mListLayout;
	private ProgressBar mProgressBar;
	/**
	 * Set true only by the action_manual_update broadcast. It enables the success toast and is
	 * passed to updateOrInsertUserInfos.
	 */
	private boolean isManual = false;
	private TextView mNoticeView;

	public DeptListView(Context context) {
		this(context, null);
	}

	public DeptListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// All three constructors end here, so a view inflated from XML also registers the receiver
		// and the application load listener.
		initView(context);
	}

	public DeptListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		initReceiver();
		deptComparator = new DeptComparator();
		deptInfoComparator = new DeptInfoComparator();
		pinyinComparator = new PinyinComparator();
		// Inflated with no parent and added as this layout's child only at the end of initView,
		// after the data has been set up.
		mView = View.inflate(mContext, R.layout.activity_dept_list, null);
		mListLayout = (RelativeLayout)mView.findViewById(R.id.list_layout);// 内容布局
		mProgressBar = (ProgressBar)mView.findViewById(R.id.progress_bar);// 进度条
		lvGroup = (ListView) mView.findViewById(R.id.list_view);// 内容列表
		mBotLayout = (LinearLayout) mView.findViewById(R.id.bot_layout);
		//友情提示
		mNoticeView = (TextView)mView.findViewById(R.id.contact_notice);
		mNoticeView.setText(Html.fromHtml(mContext.getResources()
				.getString(R.string.str_contact_user_notice)
				+ "<br/><font color=#1699F5>"
				+ mContext.getResources()
						.getString(R.string.str_contact_know_more)
				+ "</font>"));// 设置显示的内容
		mNoticeView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, FeaturesActivity.class);
				mContext.startActivity(intent);
			}
		});
		lvGroup.setOnScrollListener(new LvScrollEvent());
		// When the application finishes loading users, onLoadUserListener runs initData again, so
		// a load that was in progress at construction still fills this view.
		CCPApplication.getInstance().setLoadUserListener(onLoadUserListener);
		// Header rows are added before initData calls setAdapter, since older ListView versions
		// reject addHeaderView once an adapter is set.
		addContactHeadView();
		addGroupHeadView();
		initData();
		addView(mView);
	}

	private void addContactHeadView() {
		mContactView =LayoutInflater.from(mContext).inflate(R.layout.view_header_contacts,null);
		HeaderView hvHeader = (HeaderView) mContactView.findViewById(R.id.header_view);
		TextView tvName = (TextView) mContactView.findViewById(R.id.tv_user_name);

		hvHeader.setImageResource(R.drawable.ic_dept_list);
		hvHeader
				.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		tvName.setText(getResources().getString(R.string.str_contact_model));

		mContactView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,ContactListActivity.class);
				mContext.startActivity(intent);
			}
		});
		// The first header; positionListener adds the header count to adapter positions because of
		// these rows.
		lvGroup.addHeaderView(mContactView);
	}

	private void addGroupHeadView() {
		mGroupView = newGroupHeadView();
		mGroupView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		lvGroup.addHeaderView(mGroupView);
	}

	/**
	 * 群组行：打开群组列表（联系人模式的列表也用它）
	 */
	public View newGroupHeadView() {
		// Builds a separate row each time it is called, so a list that uses it gets its own
		// instance and does not share mGroupView.
		View groupView = LayoutInflater.from(mContext).inflate(R.layout.view_header_contacts,null);
		HeaderView hvHeader = (HeaderView)groupView.findViewById(R.id.header_view);
		TextView tvName = (TextView) groupView.findViewById(R.id.tv_user_name);

		hvHeader.setImageResource(R.drawable.ic_group);
		hvHeader
				.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
		tvName.setText(getResources().getString(R.string.str_group));

		groupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,GroupListActivity.class);
				// Asks GroupListActivity to show group icons.
				intent.putExtra("group_show_icon", true);
				if (intent != null) {
					mContext.startActivity(intent);
				}
			}
		});
		return groupView;
	}
	
	private void initData() {
		// Hides the bottom bar and shows the progress bar until a tree is ready.
		mBotLayout.setVisibility(View.GONE);
		mListLayout.setPadding(0, 0, 0, 0);
		hideSomeView();
		treeViewAdapter = new DeptListAdapter(mContext, mRootList,false);
		lvGroup.setAdapter(treeViewAdapter);
		treeViewAdapter.setPositionListener(positionListener);
		treeViewAdapter.setOnDataListener(onDataListener);

		// With no cached users, loading from the database starts only if the application is not
		// already loading. Otherwise the method returns and waits for onLoadUserListener to call
		// initData again.
		if (CCPApplication.mUserList == null
				|| CCPApplication.mUserList.size() == 0) {
			if (!CCPApplication.isLoadingUser) {// 当前还没开始加载直接加载
				((BaseActivity)mContext).excuteTask(new LoadUserInfoListTask());
				((BaseActivity)mContext).excuteTask(new LoadDeptListTask());
			}
			return;
		}
		spaceStarAndRealData();
		mUserList.clear();
		mUserList.addAll(CCPApplication.mUserList);
		mCaCheList.clear();
		mCaCheList.addAll(CCPApplication.mUserList);
		// Example: cached users A (starred) and B give mCaCheList = [A, B] and mUserList = [☆A, A,
		// B].
		mUserList.addAll(0, mMarkUserList);
		if (CCPApplication.mDeptRootList == null
				|| CCPApplication.mDeptRootList.size() == 0) {
			((BaseActivity)mContext).excuteTask(new LoadDeptListTask());
		} else {
			// Works on the element returned by copyElement rather than on the cached root
			// instance.
			DeptListElement element = CCPApplication.mDeptRootList.get(0)
					.copyElement(null);
			if (element != null) {
				showSomeView();
				setEmptyView();
				mRootList.clear();
				mRootList.add(element);
				treeViewAdapter.notifyDataSetChanged();
				DeptListAdapter.TreeElementIconClickListener rootClickListener = new DeptListAdapter.TreeElementIconClickListener(
						mContext, mRootList, treeViewAdapter, 0,
						positionListener, true);
				// The root is marked collapsed before its click handler runs with no view, so the
				// handler starts from a closed root and lists the first level.
				mRootList.get(0).setExpanded(false);
				rootClickListener.onClick(null);
			}
		}
		// Reached only when users were cached; the cache's last entry decides between an
		// incremental and a full request.
		requestNetWork(CCPApplication.mUserList);

	}
	
	private void spaceStarAndRealData() {
		// Cleared first, so repeated calls from initData do not duplicate the ☆ copies.
		mMarkUserList.clear();
		for (int i = 0; i < CCPApplication.mUserList.size(); i++) {
			// 星标联系人复制一份，排序字母设为☆
			UserInfoDTO userInfo = CCPApplication.mUserList.get(i);
			if (userInfo.getStarMark() == Constants.STAR_MARK) {
				UserInfoDTO temp = userInfo.clone();
				temp.setSortLetters("☆");
				mMarkUserList.add(temp);
			}
		}
	}

	/**
	 * Picks the request from the last list entry's lastUpdatedTime. An empty list sends "", which
	 * is a full download. A non-empty list whose last entry has no time sends nothing. Example:
	 * last time T sends T, which asks only for changes since T.
	 */
	private void requestNetWork(List<UserInfoDTO> tempUserList) {
		if (NetUtils.isNetworkConnected(mContext)) {
			isManual = false;
			if (tempUserList.size() != 0) {
				String lastUpdateTime = tempUserList.get(
						tempUserList.size() - 1).getLastUpdatedTime();
				if (!TextUtils.isEmpty(lastUpdateTime)) {
					loadUserInfoDataFromNetwork(lastUpdateTime);
				}
			} else {
				loadUserInfoDataFromNetwork("");
			}

		} else {
			BaseToastV.getInstance(mContext).showToastShort(
					mContext.getResources().getString(R.string.str_no_network));
		}
	}
	
	private void removeHeaderAndFooterView() {
		// Used when the tree stays empty, so only the empty view is left on screen.
		lvGroup.removeHeaderView(mContactView);
		lvGroup.removeHeaderView(mGroupView);
	}

	private void setEmptyView() {
		// Installs the empty view only once; tapping it runs initData again.
		if (lvGroup.getEmptyView() == null) {
			NotifcationUtils.setNoDataView(mContext, lvGroup, getResources()
					.getString(R.string.str_no_contact),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							initData();
						}
					});
		}
	}

	/**
	 * Publishes mRootElement as the application's cached root. When it is null an empty list is
	 * stored, so the next initData queues LoadDeptListTask again.
	 */
	private void setCacheData() {
		ArrayList<DeptListElement> tempList = new ArrayList<DeptListElement>();
		if (mRootElement != null) {
			tempList.clear();
			tempList.add(mRootElement);
		}
		CCPApplication.mDeptRootList = tempList;
	}

	private void hideSomeView() {
		mProgressBar.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the list's place in the layout while the progress bar
		// shows.
		lvGroup.setVisibility(View.INVISIBLE);
	}

	private void showSomeView() {
		mProgressBar.setVisibility(View.GONE);
		lvGroup.setVisibility(View.VISIBLE);
	}

	/**
	 * 从网络获取用户信息
	 * 
	 * @param lastUpdatedTime
	 *            上次更新时间
	 */
	private void loadUserInfoDataFromNetwork(String lastUpdatedTime) {
		DeptAndUserInfoReqDTO reqDTO = new DeptAndUserInfoReqDTO();
		// The organization id is read from the orgId entry of appId.xml in the app's assets.
		reqDTO.setOrgId(AppSystem.getInstance().readXMLFromAssets(
				"appId.xml", "orgId"));
		reqDTO.setStrDateTime(lastUpdatedTime);
		((BaseActivity)mContext).excuteTask(new DeptAndUserInfoTask(reqDTO,
				new ITaskCallBack() {

					@Override
					public void success(Object obj) {
						GetDeptUserInfoDTO dto = (GetDeptUserInfoDTO) obj;
						if(dto != null) {
						// Code 1 is a full download, 2 is new or changed users, 3 is a department
						// structure change and 0 is no change. A null reply or any other code
						// leads to no further step.
						if (dto.getCode() == 1) {
							((BaseActivity)mContext).excuteTask(new AddAllUserToDBTask(dto));
						} else if (dto.getCode() == 2) {// 下载增量数据
							((BaseActivity)mContext).excuteTask(new AddNewUserToDBTask(dto));
						} else if (dto.getCode() == 3) {// 组织架构变更
							((BaseActivity)mContext).excuteTask(new UpdateDeptToDBTask(dto));
						} else if (dto.getCode() == 0) {// 无数据更新
							showSuccessToast();
						}
						}
					}

					@Override
					public void fail(Object obj) {
						// On failure the list and empty view are shown, and the headers are
						// dropped when no tree was built.
						showSomeView();
						setEmptyView();
						if (mRootList.size() == 0) {
							removeHeaderAndFooterView();
						}
						// The server's message is preferred; the generic error string is shown
						// when the message is null or empty.
						if (obj != null && !TextUtils.isEmpty(obj.toString())){
							BaseToastV.getInstance(mContext).showToastShort(obj.toString());
						}else{
							BaseToastV.getInstance(mContext).showToastShort(mContext.getResources().
									getString(R.string.str_error_msg));
						}
					}

				}));
	}

	private void showSuccessToast() {
		// Automatic refreshes stay silent; only a manual update shows the toast.
		if (isManual) {
			BaseToastV.getInstance(mContext).showToastShort(
					mContext.getResources().getString(
							R.string.str_contact_update_success));
		}
	}

	/**
	 * The full-download path. It sets sort letters using the server time, sorts, replaces
	 * mCaCheList, writes the list to the database and posts REFRESH_DATA. It is synchronized on
	 * the view together with addNewDataToDB, so the two never run at the same time.
	 */
	private synchronized void dealRefreshUserData(
			List<UserInfoDTO> temp, String curServerDate) {
		if (temp == null || temp.size() <= 0) {
			return;
		}
		ContactCommUtil.setListDataSortLetters(temp, false, curServerDate, mMarkUserList);
		if (temp != null) {
			Collections.sort(temp, pinyinComparator);
			mCaCheList.clear();
			mCaCheList.addAll(temp);
		}
		UserInfoDao.getInstance(mContext).updateOrInsertUserInfos(temp, isManual);

		// Delivered after 500 ms on the handler's thread, where it asks HomePagerActivity to
		// reload summaries.
		handler.sendEmptyMessageDelayed(REFRESH_DATA, 500);
	}

	/**
	 * 
	 * @param temp 请求网络返回的数据
	 * @param dbDtos 当前显示的数据，拷贝版
	 * @param tempStarMark 当前置顶联系人，拷贝版
	 * @param curServerDate 最新的服务器返回时间
	 */
	private synchronized void addNewDataToDB(List<UserInfoDTO> temp,List<UserInfoDTO> dbDtos,
			List<UserInfoDTO> tempStarMark,String curServerDate) {
		// The merge path for codes 2 and 3. dbDtos and tempStarMark are the task's copies, so the
		// live lists stay untouched until success.
		if (temp == null || temp.size() <= 0) {
			return;
		}
		//去除联系人中的星标标记 以及重复的元素
		ContactCommUtil.removeStarMark(temp, dbDtos, tempStarMark);
		ContactCommUtil.removeRepeatData(temp, dbDtos);
		
		// After the starred flags and duplicates are handled, the server entries are appended and
		// the whole list gets new sort letters.
		dbDtos.addAll(temp);
    	ContactCommUtil.setListDataSortLetters(dbDtos,false,curServerDate,mMarkUserList);
    	if(dbDtos != null) {
			Collections.sort(dbDtos, pinyinComparator);
			// tempStarMark is sorted here so that success can prepend it in order.
			Collections.sort(tempStarMark, pinyinComparator);
			mCaCheList.clear();
			mCaCheList.addAll(dbDtos);
    	}
    	// The whole merged list is written, not just the new entries.
    	UserInfoDao.getInstance(mContext).updateOrInsertUserInfos(dbDtos,isManual);
    	// 延时通知界面重新加载
    	handler.sendEmptyMessageDelayed(REFRESH_DATA, 500);
	}

	/**
	 * The server reports disabled users in its list. Each one is collected first and then removed
	 * from all three lists, with matching done by the DTO's equals.
	 */
	private void removeNotEnableData(List<UserInfoDTO> netWork) {
		if (netWork != null) {
			List<UserInfoDTO> notEnable = new ArrayList<UserInfoDTO>();
			for (int i = 0; i < netWork.size(); i++) {
				if (!netWork.get(i).isIsEnable()) {
					notEnable.add(netWork.get(i));
				}
			}

			for (int i = 0; i < notEnable.size(); i++) {
				mUserList.remove(notEnable.get(i));
				mCaCheList.remove(notEnable.get(i));
				mMarkUserList.remove(notEnable.get(i));
			}
		}
	}

	/**
	 * A fling sets the adapter's isScroll flag. When scrolling goes idle after a fling, the flag
	 * is cleared and the rows are redrawn once.
	 */
	class LvScrollEvent implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				treeViewAdapter.isScroll = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (treeViewAdapter.isScroll) {
					treeViewAdapter.isScroll = false;
					treeViewAdapter.notifyDataSetChanged();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	}

	/**
	 * The constructor runs where the task is created and snapshots mUserList and mMarkUserList.
	 * doTask then edits only these copies, and success swaps them into the live lists.
	 */
	class UpdateDeptToDBTask extends BaseTask {
		private List<UserInfoDTO>  dbDtos;
		private List<UserInfoDTO> tempStarMark;
		private GetDeptUserInfoDTO dto;
		public UpdateDeptToDBTask(GetDeptUserInfoDTO dto){
			this.dto = dto;
			dbDtos = new ArrayList<UserInfoDTO>();
			for(int i =0; i< mUserList.size(); i++){
				dbDtos.add(mUserList.get(i));
			}
			tempStarMark = new ArrayList<UserInfoDTO>();
			for(int i =0; i< mMarkUserList.size(); i++){
				tempStarMark.add(mMarkUserList.get(i));
			}
		}
		@Override
		public void doTask() throws JHException {
			// 下载所有的部门信息
			List<DeptInfoDTO> deptList = dto
					.getDeptListInfo();
			if (deptList != null && deptList.size() != 0) {
				// Replaces the stored department table with the server's departments.
				DeptInfoDao.getInstance(mContext).addDeptInfoAndClearTable(
						deptList);
			}
			if (dto.getUserListInfo() != null && dto.getUserListInfo()
					.size() != 0) {
				addNewDataToDB(dto.getUserListInfo(), dbDtos, tempStarMark,dto.getCurServerDate());
			} else {
				// success puts the starred copies back in front, so they leave the copy here too
				ContactCommUtil.removeStarMark(new ArrayList<UserInfoDTO>(), dbDtos, tempStarMark);
			}
		}

		@Override
		public void success() {
			// Rebuild order: take the merged copy, drop disabled users, then prepend the sorted ☆
			// block. Example: dbDtos [A, B], stars [☆A], B disabled gives [☆A, A].
			mUserList.clear();
              mUserList.addAll(dbDtos);
              mMarkUserList.clear();
              mMarkUserList.addAll(tempStarMark);
			removeNotEnableData(dto.getUserListInfo());
			mUserList.addAll(0, mMarkUserList);
			((BaseActivity)mContext).excuteTask(new LoadDeptListTask());
			showSuccessToast();
			showSomeView();
			setEmptyView();
			ContactCommUtil.clearDeptCache();
		}

		@Override
		public void fail(String errorMessage) {
		}
		
		
	}

	/**
	 * Same snapshot and rebuild as UpdateDeptToDBTask, but no department data is written.
	 */
	class AddNewUserToDBTask extends BaseTask {
		private List<UserInfoDTO>  dbDtos;
		private List<UserInfoDTO> tempStarMark;
		private GetDeptUserInfoDTO dto;
		public AddNewUserToDBTask(GetDeptUserInfoDTO dto){
			this.dto = dto;
			dbDtos = new ArrayList<UserInfoDTO>();
			for(int i =0; i< mUserList.size(); i++){
				dbDtos.add(mUserList.get(i));
			}
			tempStarMark = new ArrayList<UserInfoDTO>();
			for(int i =0; i< mMarkUserList.size(); i++){
				tempStarMark.add(mMarkUserList.get(i));
			}
		}
		@Override
		public void doTask() throws JHException {
				addNewDataToDB(
						dto.getUserListInfo(), dbDtos, tempStarMark,dto.getCurServerDate());
		}

		@Override
		public void success() {
			mUserList.clear();
			mUserList.addAll(dbDtos);
			mMarkUserList.clear();
			mMarkUserList.addAll(tempStarMark);
			removeNotEnableData(dto.getUserListInfo());
			mUserList.addAll(0, mMarkUserList);
			((BaseActivity)mContext).excuteTask(new LoadDeptListTask());
			showSuccessToast();
			showSomeView();
			setEmptyView();
			ContactCommUtil.clearDeptCache();
		}

		@Override
		public void fail(String errorMessage) {
		}
		
		
	}

	/**
	 * Full download. The users nested in each department are flattened into temp. When there are
	 * no departments, temp stays null and dealRefreshUserData returns at once.
	 */
	class AddAllUserToDBTask extends BaseTask {
		private List<UserInfoDTO> temp;
		private GetDeptUserInfoDTO dto;
		public AddAllUserToDBTask(GetDeptUserInfoDTO dto){
			this.dto = dto;
		}
		@Override
		public void doTask() throws JHException {
			List<DeptInfoDTO> deptList = dto
					.getDeptListInfo();
			if (deptList != null && deptList.size() != 0) {
				DeptInfoDao.getInstance(mContext).addDeptInfoAndClearTable(
						deptList);
				temp = new ArrayList<UserInfoDTO>();
				for (int i = 0; i < deptList.size(); i++) {
					DeptInfoDTO deptInfo = deptList.get(i);
					if (deptInfo != null) {
						List<UserInfoDTO> item = deptInfo
								.getUserInfoList();
						if (item != null && item.size() != 0) {
							temp.addAll(item);
						}
					}
				}
			}
			dealRefreshUserData(temp,
					dto.getCurServerDate());
		}

		@Override
		public void success() {
			// mMarkUserList is cleared here, so after a full download mUserList has no ☆ block in
			// front.
			if (temp != null && temp.size() > 0) {
				mMarkUserList.clear();
				mUserList.clear();
				mUserList.addAll(temp);
				((BaseActivity)mContext).excuteTask(new LoadDeptListTask());
			} else {
				// An empty reply with nothing already shown leads to the empty state without
				// headers.
				if (mUserList.size() == 0) {
					showSomeView();
					setEmptyView();
					removeHeaderAndFooterView();
				}
			}
			showSuccessToast();
		}

		@Override
		public void fail(String errorMessage) {
			showSomeView();
			setEmptyView();
			if (mRootList.size() == 0) {
				removeHeaderAndFooterView();
			}
		}

	}

	/**
	 * Builds the root from the first department the DAO returns for "0" and fills its subtree
	 * through getEelement. A copy of the root goes to the application cache, and success shows the
	 * element that was built here.
	 */
	class LoadDeptListTask extends BaseTask {
		private DeptListElement element;
		@Override
		public void doTask() throws JHException {
			// Runs in doTask, off the success callback, so only success touches the adapter and
			// views.
			List<DeptInfoDTO> deptList = DeptInfoDao.getInstance(
					mContext).getDeptInfo(
							"0");
			if (deptList != null && deptList.size() > 0) {
				element = new DeptListElement(
						deptList.get(0).getDeptId(), deptList
						.get(0).getDeptName(),
						true, false, null,
						deptList.get(0), false);
				ContactCommUtil.getEelement(mContext,
						element, deptComparator,
						deptInfoComparator);
				mRootElement = element.copyElement(null);
				if (mRootElement != null) {
					setCacheData();
				}
			}
		}

		@Override
		public void success() {
			// When no department was found, nothing is changed here.
			if(element != null){
			showSomeView();
			mRootList.clear();
			mRootList.add(element);
			treeViewAdapter.notifyDataSetChanged();
			DeptListAdapter.TreeElementIconClickListener rootClickListener = new DeptListAdapter.TreeElementIconClickListener(
					mContext, mRootList, treeViewAdapter, 0, positionListener, true);
			mRootList.get(0).setExpanded(false);
			rootClickListener.onClick(null);
			}
			
		}

		@Override
		public void fail(String errorMessage) {
		}
		
	}
	
	/**
	 * Loads users from the database, sets their sort letters with mMarkUserList, sorts them and
	 * prepends the sorted ☆ block. success then asks the server for changes.
	 */
	class LoadUserInfoListTask extends BaseTask{
		private List<UserInfoDTO> tempUserList;
		@Override
		public void doTask() throws JHException {
			tempUserList = UserInfoDao
						.getInstance(mContext).getUserInfo();
				ContactCommUtil.setListDataSortLetters(tempUserList, true, null, mMarkUserList);
				mUserList.clear();
				mUserList.addAll(tempUserList);
				if(mUserList != null && mUserList.size() > 0) {
					Collections.sort(mUserList, pinyinComparator);
				}
				mCaCheList.clear();
				mCaCheList.addAll(mUserList);
				Collections.sort(mMarkUserList, pinyinComparator);
				mUserList.addAll(0, mMarkUserList);
		}

		@Override
		public void success() {
			// The database list, not mUserList, is passed, so its last entry's update time sets
			// the incremental request.
			requestNetWork(tempUserList);
		}

		@Override
		public void fail(String errorMessage) {
			showSomeView();
			setEmptyView();
			if (mRootList.size() == 0) {
				removeHeaderAndFooterView();
			}
		}
		
	}

	/**
	 * Adapter positions do not count header rows. Example: adapter position 3 with 2 headers
	 * selects list row 5.
	 */
	private DeptPositionListener positionListener = new DeptPositionListener() {

		@Override
		public void onMyPositionChange(int position) {
			// A negative position means there is nothing to select.
			if (lvGroup != null && position > -1) {
				lvGroup.setSelection((position + lvGroup.getHeaderViewsCount()));
			}
		}

	};

	/**
	 * Shows the notice only when the root's child list has exactly one entry and that entry wraps
	 * a UserInfoDTO; in every other case the notice is hidden.
	 */
	private CCPMessageLisener.OnNotifyDataListener onDataListener = new CCPMessageLisener.OnNotifyDataListener() {

		@Override
		public void onDataNotify() {
            if(mRootList != null && mRootList.size() > 0 && mRootList.get(0) != null){
            	if(mRootList.get(0).getChildList().size() == 1){
            		final DeptListElement element = mRootList.get(0).getChildList().get(0);
                 	if(element != null && element.getObject() != null 
                 			&& element.getObject() instanceof UserInfoDTO){
                 		mNoticeView.setVisibility(View.VISIBLE);
                 		return;
                 	} 
            	}
            }
           	mNoticeView.setVisibility(View.GONE);
		}
		
	};

	private CCPMessageLisener.OnLoadUserDataListener onLoadUserListener = new CCPMessageLisener.OnLoadUserDataListener() {

		@Override
		public void onSuccess() {
			initData();
		}

	};
	/**
	 * REFRESH_UI redraws the adapter; REFRESH_DATA asks HomePagerActivity to reload summaries.
	 */
	private static final int REFRESH_UI = 0;
	private static final int REFRESH_DATA = 2;//数据更新
	/**
	 * Created while the view is built, so it uses that thread's looper; background tasks post here
	 * to reach the UI.
	 */
	private Handler handler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {
    		int what = msg.what;
    		switch (what) {
			case REFRESH_UI:
				treeViewAdapter.notifyDataSetChanged();
				break;
			case REFRESH_DATA:
				((HomePagerActivity) mContext).reLoadSummarys();
				break;
			}
    	}

    };
	private BroadcastReceiver mUpdateContactList;

	/**
	 * Registered from the constructor for three actions, as not exported on API 33 and later.
	 */
	private void initReceiver() {
		mUpdateContactList = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// The signed-in user's record is reloaded from the database and swapped into the
				// lists, and the tree node is updated.
				if (action.equals("action_update_contact_list")) {
					String userId = OrgUserInfoDTO.getInstance().getUserId();
					UserInfoDTO userInfo = UserInfoDao.getInstance(mContext)
							.getUserInfo(userId);
					if (mUserList.indexOf(userInfo) != -1) {
						ContactCommUtil.setSingleSortLetters(userInfo);
						// the own entry is the last equal one, after a starred copy
						mUserList.set(mUserList.lastIndexOf(userInfo), userInfo);
						if (mUserList != null && mUserList.size() > 0) {
							// The ☆ copies are pulled out, the rest is sorted, and the ☆ block is
							// put back in front.
							for (int i = 0; i < mMarkUserList.size(); i++) {
								mUserList.remove(mUserList.indexOf(mMarkUserList
										.get(i)));
							}
							Collections.sort(mUserList, pinyinComparator);
							mUserList.addAll(0, mMarkUserList);
						}

						if (mCaCheList.indexOf(userInfo) != -1) {
							mCaCheList.set(mCaCheList.indexOf(userInfo),
									userInfo);
							Collections.sort(mCaCheList, pinyinComparator);
						}

						// Updates the matching node in the displayed tree; REFRESH_UI then redraws
						// it.
						ContactCommUtil.updateDeptCache(mRootList, userInfo);
						handler.sendEmptyMessage(REFRESH_UI);
					}
				} else if (action
						.equals("action_update_star_mark")) {
					// The changed contact arrives as a serialized extra.
					UserInfoDTO userDto = (UserInfoDTO) intent
							.getSerializableExtra("contact_details_bean");

					// Starring adds a ☆ copy and re-sorts only the starred block. Unstarring
					// removes the ☆ copy, if there is one, from each list and clears the flag on
					// the remaining normal entry.
					if (userDto.getStarMark() == Constants.STAR_MARK) {
						userDto.setSortLetters("☆");
						for (int i = 0; i < mMarkUserList.size(); i++) {
							mUserList.remove(mUserList.indexOf(mMarkUserList
									.get(i)));
						}

						if (mUserList.indexOf(userDto) != -1) {
							mUserList.get(mUserList.indexOf(userDto))
									.setStarMark(Constants.STAR_MARK);
						}
						// The received object itself becomes the new ☆ copy.
						mMarkUserList.add(userDto);
						Collections.sort(mMarkUserList, pinyinComparator);
						mUserList.addAll(0, mMarkUserList);
					} else {
						if (mMarkUserList.remove(userDto)) {
							mUserList.remove(userDto);
						}
						if (mUserList.indexOf(userDto) != -1) {
							mUserList.get(mUserList.indexOf(userDto))
									.setStarMark(Constants.STAR_MARK_NO);
						}
					}
				} else if (action.equals("action_manual_update")) {
					if (NetUtils.isNetworkConnected(mContext)) {
						// A manual update always sends an empty time, which is a full download,
						// and sets the success toast.
						isManual = true;
						loadUserInfoDataFromNetwork("");
					} else {
						BaseToastV.getInstance(mContext).showToastShort(
								mContext.getResources().getString(
										R.string.str_no_network));
					}
				}

			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("action_update_contact_list");
		filter.addAction("action_update_star_mark");
		filter.addAction("action_manual_update");
		if (mUpdateContactList != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(mUpdateContactList, filter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(mUpdateContactList, filter);
			}
		}
	}

	/**
	 * Returns the live sorted users with no ☆ copies.
	 */
	public List<UserInfoDTO> getUserList() {
		return mCaCheList;
	}

	/**
	 * Returns the live mUserList, with the ☆ block in front.
	 */
	public List<UserInfoDTO> getmMarkUserList() {
		return mUserList;
	}

	public void unregisterReceiver() {
		// Setting the field to null after unregistering makes a second call do nothing.
		if (mUpdateContactList != null) {
			mContext.unregisterReceiver(mUpdateContactList);
			mUpdateContactList = null;
		}
	}

	/**
	 * 急战通接收到通知的处理方法
	 */
	public void handleEBCUserNotify(String msgtype, List<String> userids) {
		// FORBIDDEN_USER deletes the given ids and, when the delete succeeds, reloads users and
		// departments from the database. Any other type requests changes since the last entry's
		// update time.
		if (msgtype.equals("FORBIDDEN_USER")) {
			if (UserInfoDao.getInstance(mContext).deleteUserInfo(userids)) {
				((BaseActivity)mContext).excuteTask(new LoadUserInfoListTask());
				((BaseActivity)mContext).excuteTask(new LoadDeptListTask());
			}
		} else {
			if(mUserList == null || mUserList.size() ==0){
				return;
			}
			// The ☆ block is at the front, so the last entry is a regular user whenever one
			// exists.
			String lastUpdateTime = mUserList.get(mUserList.size() - 1).getLastUpdatedTime();
        	if(!TextUtils.isEmpty(lastUpdateTime)){
		    	isManual = false;
		    	loadUserInfoDataFromNetwork(lastUpdateTime);
        	}
		}
	}

	/**
	 * 单人更新
	 * 
	 * @param fromuid
	 */
	public void handleUpdateNotify(String fromuid) {
		// A single user's update: the stored record is fetched, and a server call refreshes it
		// only if it exists locally.
		UserInfoDTO user = UserInfoDao.getInstance(mContext).getUserInfo(
				fromuid);
		if (user != null) {
			getOrgUserInfo(user);
		}
	}

	private void getOrgUserInfo(final UserInfoDTO user) {
		HasFeatureDTO hasFeatureDTO = new HasFeatureDTO();
		hasFeatureDTO.setEmployeeId(user.getEmployeeId());
		((BaseActivity)mContext).excuteTask(new CheckEmployeeManageTask(hasFeatureDTO, new ITaskCallBack() {
			@Override
			public void success(Object obj) {
				if (obj instanceof OrgUserInfoDTO) {
					OrgUserInfoDTO org = (OrgUserInfoDTO) obj;
					// Server data is merged with local fields, such as checked, owner, top, update
					// time and star mark, before it is saved.
					UserInfoDTO userDto = org.toUserInfoDTO();
					userDto.setChecked(user.isChecked());
					userDto.setOwnerid(user.getOwnerid());
					userDto.setTop(user.isTop());
					userDto.setLastUpdatedTime(user.getLastUpdatedTime());
					userDto.setStarMark(user.getStarMark());
					ContactCommUtil.setSingleSortLetters(userDto);
					UserInfoDao.getInstance(mContext).updateUserInfo(
							userDto);

					for (int i = 0; i < mMarkUserList.size(); i++) {
						mUserList.remove(mUserList.indexOf(mMarkUserList
								.get(i)));
					}

					if (mUserList.indexOf(userDto) != -1) {
						// A disabled user is removed from mUserList and mMarkUserList here and
						// from mCaCheList below.
						if (userDto.isIsEnable()) {
							mUserList.set(mUserList.indexOf(userDto), userDto);
							if (mMarkUserList.indexOf(userDto) != -1) {
								UserInfoDTO temp = userDto.clone();
								temp.setSortLetters("☆");
								mMarkUserList.set(mMarkUserList.indexOf(temp),
										temp);
							}
							Collections.sort(mUserList, pinyinComparator);
							Collections.sort(mMarkUserList, pinyinComparator);
						} else {
							mUserList.remove(userDto);
							mMarkUserList.remove(userDto);
						}
					}
					// The ☆ block is put back even when the user was not found in mUserList.
					mUserList.addAll(0, mMarkUserList);

					if (mCaCheList.indexOf(userDto) != -1) {
						if (userDto.isIsEnable()) {
							mCaCheList.set(mCaCheList.indexOf(userDto), userDto);
							Collections.sort(mCaCheList, pinyinComparator);
						} else {
							mCaCheList.remove(userDto);
						}
					}

					ContactCommUtil.updateDeptCache(mRootList, userDto);
					handler.sendEmptyMessage(REFRESH_UI);
				}
			}

			@Override
			public void fail() {
			}
		}));
	}

}
