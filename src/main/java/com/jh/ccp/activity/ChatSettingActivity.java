/*
 * Shows and edits the settings of one chat, single or group as chosen by the "chatType" extra: the
 * member grid, pinning, shielding, history search and clearing, and for groups the name, flags,
 * member changes and leaving. onCreate runs initView, initData and setListener in that order,
 * because initData fills views found by initView and setListener hands listeners to the adapter
 * built in initData. Member changes, renames and quitting are sent through CCPSocketApi with the
 * progress dialog shown, and results come back through listeners registered on the
 * CCPMessageHandler singleton, which update mUserIds, mUserInfos, the stored group and a notify
 * message.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.adapter.ChatSettingAdapter;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.CCPMessageLisener.OnAddMemberListener;
import com.jh.ccp.message.CCPMessageLisener.OnDelMemberListener;
import com.jh.ccp.message.CCPMessageLisener.OnModifyGroupNamelListener;
import com.jh.ccp.message.CCPMessageLisener.OnQuitGroupListener;
import com.jh.ccp.message.CCPMessageLisener.OnUpdateMemberReceiver;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.SoftInputUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.view.AlertEditView;
import com.jh.ccp.view.AlertView;
import com.jh.ccp.view.GridViewShowAll;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.messagecenter.protocal.SocketException;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatSettingActivity extends BaseActivity implements OnClickListener,OnUpdateMemberReceiver{
	private String mOwnerid;
	/**
	 * Chat kind from the intent, -1 when the extra is missing; with any value other than
	 * CHAT_GROUP the group views are never looked up, so group-only code tests this first.
	 */
	private int mChatType ;
	private AlertEditView mAlertEditView;
	private GridViewShowAll mGridView;
	private ChatSettingAdapter mAdapter;
	private TextView mNameTextView;
	private UserInfoDTO mUserInfoDTO;
	private GroupInfoDTO mGroupInfoDTO;
	/**
	 * Users shown in the member grid, in grid order; the adapter is built with this same list, so
	 * changes appear after notifyUserHeadersView.
	 */
	private List<UserInfoDTO> mUserInfos = new ArrayList<UserInfoDTO>();
	private String mChatId;
	private View mNameLayout,mCodeScanLayout,mShieldLayout,mClearLayout,mSearchLayout,mLastLineView,mShowNameLayout,mOftenUseLayout;
	private ToggleButton mShowNameBox,mOftenUseBox,mHeadChatBox,mShieldBox;
	private Button mQuitBtn;
	private boolean mIsTop;
	private MessageSummary summary;
	/**
	 * Member ids of the chat, passed to the contact pickers as the already chosen list, checked
	 * against Constants.GROUP_MAX and saved as JSON by updateGroupDB; in a single chat it holds
	 * just the partner's id.
	 */
	private ArrayList<String> mUserIds = new ArrayList<String>();
	/**
	 * JSON id list returned by the picker, kept until AddMemberListener.success reads it.
	 */
	private String usersinvited;
	private ProgressDialog progressDialog;
	/**
	 * Picks the contact picker: DeptListActivity when true, ContactsEditActivity otherwise.
	 */
	private boolean isDept = true;
	/**
	 * Grid position of the member whose removal was last sent; DelMemberListener.success removes
	 * that position.
	 */
	private int delPos;
	/**
	 * Set once the history is cleared, so finish returns result code 601.
	 */
	private boolean isClearChat = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_setting);
		initView();
		initData();
		setListener();
	}
	private void initView() {
		
		String title = getString(R.string.str_set);
		
		mChatType = getIntent().getIntExtra("chatType", -1);
		
		mGridView = (GridViewShowAll) findViewById(R.id.gv_group_chat);
		mSearchLayout = findViewById(R.id.rl_search_chat_history);
		mClearLayout = findViewById(R.id.rl_clear_chat_history);
		mHeadChatBox = (ToggleButton) findViewById(R.id.chb_head_chat);
		mShieldLayout = findViewById(R.id.group_shield);
		mShieldBox = (ToggleButton) findViewById(R.id.chb_shield);
		mClearLayout.setOnClickListener(this);
		mSearchLayout.setOnClickListener(this);
		
		// The picker choice is stored per user, keyed by the current user id, and defaults to
		// true.
		SharedPreferences sp =mContext.getSharedPreferences("isChecked", Context.MODE_PRIVATE);
		isDept = sp.getBoolean(OrgUserInfoDTO.getInstance().getUserId(), true);
		// Only group chats find and show the group views; for other types these fields stay null.
		if(mChatType==Constants.CHAT_GROUP){
			title = getString(R.string.str_group_setting);
			
			mNameLayout = findViewById(R.id.group_name_layout);
			mOftenUseLayout = findViewById(R.id.group_often_user);
			mNameTextView = (TextView) findViewById(R.id.group_name);
			mShowNameLayout = findViewById(R.id.group_show_name_layout);
			mShowNameBox = (ToggleButton) findViewById(R.id.chb_show_member);
			mOftenUseBox = (ToggleButton) findViewById(R.id.chb_often_user);
			mCodeScanLayout = findViewById(R.id.rl_group_code_scan);
			mLastLineView = findViewById(R.id.last_line);
			mQuitBtn = (Button) findViewById(R.id.quit_btn);
			
			mNameLayout.setVisibility(View.VISIBLE);
			mOftenUseLayout.setVisibility(View.VISIBLE);
			mShowNameLayout.setVisibility(View.VISIBLE);
			mShowNameBox.setVisibility(View.VISIBLE);
			mOftenUseBox.setVisibility(View.VISIBLE);
			mCodeScanLayout.setVisibility(View.GONE);
			mLastLineView.setVisibility(View.VISIBLE);
			mQuitBtn.setVisibility(View.VISIBLE);
			
			mNameLayout.setOnClickListener(this);
			mCodeScanLayout.setOnClickListener(this);
			mQuitBtn.setOnClickListener(this);
		}
		mActionBar.setTitle(title);
		// One dialog is shared by all requests; it is dismissed by showToastOnUiThread or where a
		// send throws.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
	}
	private void initData() {
		// Stays null for single chats, so the adapter gets no manager id then.
		String managerid = null;
		mOwnerid = OrgUserInfoDTO.getInstance().getUserId();
		if(mChatType==Constants.CHAT_SINGLE){
			
			mUserInfoDTO = (UserInfoDTO) getIntent().getSerializableExtra("chat");
			if(mUserInfoDTO!=null){
				mChatId = mUserInfoDTO.getUserId();
				mUserIds.add(mChatId);
				mUserInfos.add(mUserInfoDTO);
				mShieldBox.setChecked(StoreUtils.getInstance().getIsShield(mContext, mOwnerid, mUserInfoDTO.getUserId()));
			}
		}else if(mChatType==Constants.CHAT_GROUP){
			mGroupInfoDTO = (GroupInfoDTO) getIntent().getSerializableExtra("chat");
			if(mGroupInfoDTO!=null){
				mChatId = mGroupInfoDTO.getGroupId();
				mNameTextView.setText(mGroupInfoDTO.getGroupName());
				mShowNameBox.setChecked(mGroupInfoDTO.isNameVisible());
				// getUserInfos returns at once when the "members" list is null or empty, leaving
				// the grid without members.
				mUserIds = getIntent().getStringArrayListExtra("members");
				getUserInfos(mUserIds);
				managerid = mGroupInfoDTO.getManagerid();
				mShowNameBox.setChecked(mGroupInfoDTO.isNameVisible());
				// The listeners are attached only after setChecked, so loading the stored values
				// does not fire them and write the same values back.
				mShowNameBox.setOnCheckedChangeListener(new CheckedChangeListener());
				mOftenUseBox.setChecked(mGroupInfoDTO.isOftenuse());
				mOftenUseBox.setOnCheckedChangeListener(new CheckedChangeListener());
				mShieldBox.setChecked(StoreUtils.getInstance().getIsShield(mContext, mOwnerid, mGroupInfoDTO.getGroupId()));
			}
		}
		// Attached after the stored shield value is set, for the same reason as the group toggles.
		mShieldBox.setOnCheckedChangeListener(new CheckedChangeListener());
		mAdapter = new ChatSettingAdapter(mContext, mUserInfos, managerid);
		mGridView.setAdapter(mAdapter);
		// The summary is null when the chat has none yet; mIsTop then starts false and
		// setHeadChatBox creates a summary on pause if pinning is turned on.
		summary = SummaryDao.getInstance(mContext).getMessageSummary(mOwnerid, mChatId);
		if(summary==null){
			mIsTop = false;
		}else{
			mIsTop =summary.isTop();
		}
		mHeadChatBox.setChecked(mIsTop);
	}
	private void setListener() {
		// Group message listeners are registered only for groups; onDestroy clears them again.
		if(mChatType==Constants.CHAT_GROUP){
			CCPMessageHandler.getInstance().setOnDelMemberListener(delListener);
			CCPMessageHandler.getInstance().setOnAddMemberListener(addListener);
			CCPMessageHandler.getInstance().SetUpdateMemberReceiver(this);
			CCPMessageHandler.getInstance().setOnQuitGroupListener(quitListener);
			CCPMessageHandler.getInstance().setModifyGroupNamelListener(modifyListener);
			mAdapter.setRemoveLisener(new RemoveMemberLisener());
			mAdapter.setAddLisener(new AddMemberLisener(Constants.GROUP_INVITE));
		}else {
			mAdapter.setAddLisener(new AddMemberLisener(Constants.SINGLE_INVITE));
		}
	}
	/**
	 * 通过id获取Group中的UserInfoDTO
	 * @param ids
	 */
	private void getUserInfos(ArrayList<String> ids) {
		if(ids==null||ids.size()==0){
			return;
		}
		// Stored users for all ids are fetched in one call, then ids are walked in order so the
		// grid follows member order; ids with no stored user are skipped. Example: ids [a, m, b]
		// with manager m gives [a], then [m, a], then [m, a, b].
		List<UserInfoDTO> tempUserInfos = UserInfoDao.getInstance(mContext).getUserInfosByIds(ids);
		for(int i=0;i<ids.size();i++){
			for(int j =0;j<tempUserInfos.size();j++){
				if(ids.get(i).equals(tempUserInfos.get(j).getUserId())){
					if(ids.get(i).equals(mGroupInfoDTO.getManagerid())&&mUserInfos.size()!=0){
						mUserInfos.add(0,tempUserInfos.get(j));
					}else{
						mUserInfos.add(tempUserInfos.get(j));
					}
				}
			}
		}
	}
	/**
	 * Each toggle is written straight to storage: the group flags through GroupDao, the shield
	 * flag through StoreUtils under the owner id and the chat id.
	 */
	class CheckedChangeListener implements OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView==mShowNameBox){
				mGroupInfoDTO.setNameVisible(isChecked);
				GroupDao.getInstance(mContext).updateGroup(mGroupInfoDTO);
			}else if(buttonView==mOftenUseBox){
				mGroupInfoDTO.setOftenuse(isChecked);
				GroupDao.getInstance(mContext).updateGroup(mGroupInfoDTO);
			}else if(buttonView==mShieldBox){
				if(mChatType==Constants.CHAT_SINGLE){
					if(mUserInfoDTO!=null)
						StoreUtils.getInstance().saveIsShield(mContext,mOwnerid, isChecked,mUserInfoDTO.getUserId());
				}else if(mChatType==Constants.CHAT_GROUP){
					if(mGroupInfoDTO!=null)
					StoreUtils.getInstance().saveIsShield(mContext,mOwnerid, isChecked,
							mGroupInfoDTO.getGroupId());
				}
			}
		}
		
	}
	/**
	 * 新添加成员
	 */
	class AddMemberLisener implements OnClickListener{
		/**
		 * GROUP_INVITE or SINGLE_INVITE; passed on to DeptListActivity as "chatType".
		 */
		private int addType;
		
		public AddMemberLisener(int addType) {
			super();
			this.addType = addType;
		}

		@Override
		public void onClick(View v) {
			// The cap is checked against mUserIds, so it counts members only once their ids have
			// been added.
			if(addType==Constants.GROUP_INVITE&& mUserIds.size()>= Constants.GROUP_MAX){
					String notice = String.format(mContext.getResources().getString(R.string.str_group_max), Constants.GROUP_MAX);
					showToast(notice);
			}else if (isDept) {
				Intent intent = new Intent(mContext, DeptListActivity.class);
				intent.putStringArrayListExtra("contact_list", mUserIds);
				intent.putExtra("search_check_count", mUserIds.size());
				intent.putExtra("chatType", addType);
				intent.putExtra("search_show_box", true);
				// onActivityResult reads any returned data as invited ids, whatever the request
				// code.
				ChatSettingActivity.this.startActivityForResult(intent,300);
			} else {
				ContactsEditActivity.startContactsEditActivity(mContext, mUserIds, addType);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Data is null when the picker closes without a result; then nothing is sent.
		if(data!=null){
			if(!NetUtils.isNetworkConnected(mContext)){
				showToast(R.string.str_no_network);
			}else{
				progressDialog.setMessage(getResources().getString(R.string.str_add_group_members));
				progressDialog.show();
				usersinvited = data.getStringExtra("result");
				try {
					// The dialog stays up until AddMemberListener reports back; only a throwing
					// send dismisses it here.
					CCPSocketApi.getInstance(mContext).inviteJoinGroup(mGroupInfoDTO.getGroupId(),usersinvited);
				} catch (Exception e) {
					showToast(R.string.str_toast_add_faild);
					progressDialog.dismiss();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 删除成员
	 */
	class RemoveMemberLisener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(!NetUtils.isNetworkConnected(mContext)){
				showToast(R.string.str_no_network);
			}else{
				try {
					progressDialog.setMessage(getString(R.string.str_remove_members));
					progressDialog.show();
					// The grid item's tag holds its position in mUserInfos; it is kept in delPos
					// because the success callback gets only the group id and time.
					delPos = (Integer) v.getTag();
					CCPSocketApi.getInstance(mContext).delGroupMember(mChatId,mUserInfos.get(delPos).getUserId());
				} catch (Exception e) {
					progressDialog.dismiss();
					showToast(R.string.str_no_network);
				}
			}
		}
	}
	
	/**
	 *<p> 退出群点击事件</p>
	 */
	class QuitConfirmListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				progressDialog.setMessage(getString(R.string.str_applicant_exit));
				progressDialog.show();
				// Manager flag sent with the quit: "1" when the current user manages the group,
				// otherwise "0".
				String managerid = mGroupInfoDTO.getManagerid();
                String manager = "";
                if(managerid.equals(mOwnerid))
                    manager = "1";
                else
                    manager = "0";
                if(!manager.equals(""))
                    CCPSocketApi.getInstance(mContext).quitGroup(mChatId,manager);
			} catch (Exception e) {
				progressDialog.dismiss();
				showToast(R.string.str_no_network);
			}
			
		}
	
	}
	
	/**
	 * 清除聊天历史记录
	 */
	class ClearChatListener implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Clearing is local only: the summary and stored messages of this chat are deleted,
			// with no server request.
			SummaryDao.getInstance(mContext).deleteMessageSummary(mOwnerid, mChatId);
			ChatContentDao.getInstance(mContext).deletChatContents(mOwnerid,mChatId);
			showToast(R.string.str_del_message_success);
			isClearChat = true;
		}
	}
	
	private ClearChatListener clearChatListener  = new ClearChatListener();
	private QuitConfirmListener quitConfirmListener = new QuitConfirmListener();
	/**
	 *删除群成员
	 */
	private OnDelMemberListener delListener = new DelMemberListener();
	class DelMemberListener implements OnDelMemberListener{
		
		@Override
		public void success(final String groupid,final String time) {
			showToastOnUiThread(R.string.str_deleted);
			// The lists the grid's adapter reads are changed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The id is read before the removal so the notify text can still name the
					// removed member.
					String delId = mUserInfos.get(delPos).getUserId();
					mUserIds.remove(mUserInfos.get(delPos).getUserId());
					mUserInfos.remove(delPos);
					notifyUserHeadersView();
					// Runs after both lists change, so the stored members, count and photo url
					// match the grid.
					updateGroupDB();
					String content = String.format(mContext.getString(R.string.str_del_group), createUserName(delId));
					CCPMessageHandler.getInstance().saveNotifyMessage(content, time, groupid,GUID.getGUID());
				}
			});
		}

		@Override
		public void fail() {
			showToastOnUiThread(R.string.str_no_network);
		}
	}
	/**
	 *新添群成员
	 */
	private OnAddMemberListener addListener = new AddMemberListener();
	class AddMemberListener implements OnAddMemberListener{
		
		@Override
		public void success(final String groupid,final String time) {
			showToastOnUiThread(R.string.str_add_success);
			// The lists the grid's adapter reads are changed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With no invited ids kept, nothing changes, though the success toast is still
					// shown.
					if(!TextUtils.isEmpty(usersinvited)){
						ArrayList<String> invitedIds = StringUtils.json2List(usersinvited);
						List<UserInfoDTO> users = UserInfoDao.getInstance(mContext).getUserInfosByIds(invitedIds);
						// The invited ids join the members even when their users are not stored here yet;
						// only the grid waits for the stored users.
						mUserIds.addAll(invitedIds);
						if(users!=null&&users.size()>0){
							// New users go in before the trailing entries: the last two when the
							// current user manages the group, otherwise the last one, the same
							// counts of empty UserInfoDTO entries onUpdateMember appends. Example:
							// [m, a, x, y] for a manager with new user b becomes [m, a, b, x, y].
							if(mOwnerid.equals(mGroupInfoDTO.getManagerid()))
								mUserInfos.addAll(mUserInfos.size()-2,users);
							else
								mUserInfos.addAll(mUserInfos.size()-1,users);
							// Remove icons are turned off whenever the grid is rebuilt with new
							// members.
							mAdapter.setShowRemoveIcon(false);
							notifyUserHeadersView();
						}
						updateGroupDB();
						String content = String.format(mContext.getString(R.string.str_invisit_group), createUserName(usersinvited));
						CCPMessageHandler.getInstance().saveNotifyMessage(content, time, groupid, GUID.getGUID());
					}
				}
			});
		}

		@Override
		public void fail() {
			showToastOnUiThread(R.string.str_no_network);
		}
	}
	/**
	 * 退出群
	 */
	private OnQuitGroupListener quitListener= new QuitGroupListener();
	class QuitGroupListener implements OnQuitGroupListener{
		@Override
		public void success(String groupid) {
			showToastOnUiThread(R.string.str_toast_quit_group);
			// The group, its summary, its messages and its entry in the shared group cache are
			// removed, then HomePagerActivity opens and this screen finishes, since the chat is
			// gone for this user.
			GroupDao.getInstance(mContext).deleteGroup(mOwnerid, groupid);
			SummaryDao.getInstance(mContext).deleteMessageSummary(mOwnerid, groupid);
			ChatContentDao.getInstance(mContext).deletChatContents(mOwnerid, groupid);
			removeGroupCache(groupid);
			Intent i = new Intent(mContext,HomePagerActivity.class);
			startActivity(i);
			finish();
		}

		@Override
		public void fail() {
			showToastOnUiThread(R.string.str_no_network);
		}
		
	}
	/**
	 * 修改讨论组名
	 */
	private OnModifyGroupNamelListener modifyListener = new ModifyNameListener();
	class ModifyNameListener implements OnModifyGroupNamelListener{

		@Override
		public void success(String groupid,String time) {
			// Only renames of this group are applied; the new name is read back from the dialog,
			// so mAlertEditView must still hold the text that was sent.
			if(groupid.equals(mGroupInfoDTO.getGroupId())){
				showToastOnUiThread(R.string.str_modify_success);
				mGroupInfoDTO.setGroupName(mAlertEditView.getContentText());
				GroupDao.getInstance(mContext).updateGroupName(mOwnerid,groupid,mAlertEditView.getContentText());
				// Only the text view change is posted to the UI thread; the stored name and notify
				// message are written on the callback's thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mNameTextView.setText(mGroupInfoDTO.getGroupName());
					}
				});
				// The notify text starts with the current user's name.
				String content = OrgUserInfoDTO.getInstance().getName()+ String.format(mContext.getResources().getString(R.string.str_modify_group_name), mGroupInfoDTO.getGroupName());
				CCPMessageHandler.getInstance().saveNotifyMessage(content, time, groupid, GUID.getGUID());
			}
		}

		@Override
		public void fail() {
			showToastOnUiThread(R.string.str_modify_failed);
		}
		
	}
	
	private DialogInterface.OnClickListener mModifyListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A request is sent only when the edited text differs from the current name; an
			// unchanged name closes the dialog with nothing sent.
			if (!mAlertEditView.getContentText().equals(mGroupInfoDTO.getGroupName())) {
				if (!NetUtils.isNetworkConnected(mContext)) {
					showToast(R.string.str_no_network);
					return;
				}
				SoftInputUtils.hideSoftInputMethod(mContext);
				progressDialog.setMessage(getString(R.string.str_modifying));
				progressDialog.show();
				try {
					CCPSocketApi.getInstance(mContext).modifyGroupName(mGroupInfoDTO.getGroupId(),
									mAlertEditView.getContentText());
				} catch (SocketException e) {
					// showToastOnUiThread also dismisses the progress dialog shown above.
					showToastOnUiThread(R.string.str_modify_failed);
					e.printStackTrace();
				}
			}
		}
	};
	
	
	/**
	 * Ends a request: dismisses the shared progress dialog and shows the message on the UI thread,
	 * so the message callbacks may call it from any thread.
	 */
	public void showToastOnUiThread(final int resid){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progressDialog.dismiss();
				showToast(resid);
			}
		});
	}
	
	/**
	 * Posts the refresh, so it works both from the UI thread and from callbacks on other threads.
	 */
	private void notifyUserHeadersView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Members JSON, count and photo url are all derived from mUserIds, so it must already hold the
	 * change before this runs.
	 */
	private void updateGroupDB(){
		mGroupInfoDTO.setMembers(GsonUtil.toJson(mUserIds));
		mGroupInfoDTO.setCount(mUserIds.size());
		mGroupInfoDTO.setPhotoUrl(CCPMessageHandler.getInstance().createGroupUrl(mUserIds));
		GroupDao.getInstance(mContext).updateGroup(mGroupInfoDTO);
	}
	
	@Override
	protected void onDestroy() {
		// The handler is a singleton, so the listeners are cleared here to stop callbacks reaching
		// a destroyed activity.
		CCPMessageHandler.getInstance().setOnDelMemberListener(null);
		CCPMessageHandler.getInstance().SetUpdateMemberReceiver(null);
		CCPMessageHandler.getInstance().setOnAddMemberListener(null);
		CCPMessageHandler.getInstance().setOnQuitGroupListener(null);
		CCPMessageHandler.getInstance().setModifyGroupNamelListener(null);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Search and clear apply to both chat types; the block below handles the views that exist
		// only for groups.
		if(v==mSearchLayout){
			Intent intent = new Intent(this, ChatHistoryActivity.class);
			intent.putExtra("chatType", mChatType);
			intent.putExtra("chatId", mChatId);
			startActivity(intent);
		}else if(v == mClearLayout){
			AlertView alertView = new AlertView(mContext);
			alertView.setTitle(R.string.str_set);
			alertView.setContent(R.string.str_is_clear_chat_history);
			alertView.setOnConfirmListener(clearChatListener);
			alertView.show();
		}
		if(mChatType==Constants.CHAT_GROUP){
			if(v == mNameLayout){
				// A new dialog each time; it is kept in the field because mModifyListener and
				// ModifyNameListener read its text later.
				mAlertEditView = new AlertEditView(mContext);
				mAlertEditView.setTitle(R.string.str_set);
				mAlertEditView.setContent(mGroupInfoDTO.getGroupName());
				mAlertEditView.setOnConfirmListener(mModifyListener);
				mAlertEditView.show();
			}else if(v == mQuitBtn){
				if(!NetUtils.isNetworkConnected(mContext)){
					showToast(R.string.str_no_network);
				}else{
					AlertView alertView = new AlertView(mContext);
					alertView.setTitle(R.string.str_set);
					alertView.setContent(R.string.str_quit_group_hide);
					alertView.setOnConfirmListener(quitConfirmListener);
					alertView.show();
				}
			}else if(v==mCodeScanLayout){
				if(mGroupInfoDTO!=null){
					// Here the cap uses the stored member count rather than mUserIds.size().
					if(mGroupInfoDTO.getCount()>= Constants.GROUP_MAX){
						String notice = mContext.getResources().getString(R.string.str_group_max);
						notice = String.format(notice, Constants.GROUP_MAX);
						showToast(notice);
					}else {
						Intent intent = new Intent(mContext,GroupScanCodeActivity.class);
						intent.putExtra("group_id", mGroupInfoDTO.getGroupId());
						mContext.startActivity(intent);
					}
				}
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		// Runs on every pause, so the pin state is saved whenever the screen leaves the
		// foreground.
		setHeadChatBox();
		super.onPause();
	}
	private void setHeadChatBox(){
		// Pinning is written only on pause, and only if the toggle differs from the state loaded
		// in initData or last written here. Toggling twice writes nothing.
		if(mHeadChatBox!=null&&mHeadChatBox.isChecked()!=mIsTop){
			
			if(summary!=null){
				summary.setIstop(mHeadChatBox.isChecked());
				summary.setTopDate(new Date());
				if(summary.getFiletype()==-10){
					summary.setFiletype(Constants.MES_TEXT);
				}
				SummaryDao.getInstance(mContext).updateTopState(summary);
			}else{
				// With no summary for the chat, the pin is saved in a new empty text summary
				// through updateMessageSummary; this local variable hides the field, which stays
				// null.
				MessageSummary summary = new MessageSummary();
				if(mChatType==Constants.CHAT_SINGLE){
					summary.setChatid(mUserInfoDTO.getUserId());
				}else if(mChatType==Constants.CHAT_GROUP){
					summary.setChatid(mGroupInfoDTO.getGroupId());
				}
				summary.setOwnerid(mOwnerid);
				summary.setChattype(mChatType);
				summary.setFromid("");
				summary.setFiletype(Constants.MES_TEXT);
				summary.setMessageDate(new Date());
				summary.setState(Constants.MES_SUCCESS);
				summary.setIstop(mHeadChatBox.isChecked());
				summary.setContent("");
				summary.setTopDate(new Date());
				SummaryDao.getInstance(mContext).updateMessageSummary(summary);
				
			}
			// Recorded so the next pause writes only if the toggle changes again.
			mIsTop = mHeadChatBox.isChecked();
		}
	}
	private void removeGroupCache(String groupid) {
		// Removes the first cached group with this id from the shared list; does nothing when the
		// list is null or empty.
		if(CCPApplication.mGroupList ==null||CCPApplication.mGroupList.size()==0){
			return;
		}
		for(int i=0;i<CCPApplication.mGroupList.size();i++){
			GroupInfoDTO group = CCPApplication.mGroupList.get(i);
			if(group.getGroupId().equals(groupid)){
				CCPApplication.mGroupList.remove(i);
				break;
			}
		}
	}
	@Override
	public void onUpdateMember(String groupId) {
		// Only the open group reloads; its members are reread from GroupDao as a JSON id list.
		if(mChatId.equals(groupId)){
			String members = GroupDao.getInstance(mContext).findGroup(mOwnerid, groupId).getMembers();
			final ArrayList<String> memberIds = StringUtils.json2List(members);
			// The lists the grid's adapter reads are changed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The member ids follow the stored group too, for the cap check and later writes.
					mUserIds = memberIds;
					mUserInfos.clear();
					getUserInfos(memberIds);
					// Empty UserInfoDTO entries follow the members, two for the manager and one
					// otherwise; AddMemberListener inserts new users before them.
					if(mOwnerid.equals(mGroupInfoDTO.getManagerid())){
						mUserInfos.add(new UserInfoDTO());
					}
					mUserInfos.add(new UserInfoDTO());
					mAdapter.setShowRemoveIcon(false);
					notifyUserHeadersView();
				}
			});
		}
	}
	@Override
	public void finish() {
		// Result 601 tells the opener the history was cleared; it is set on any exit through
		// finish, including after quitting.
		if(isClearChat){
			setResult(601);
		}
		super.finish();
	}
}
