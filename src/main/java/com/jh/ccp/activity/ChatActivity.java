/*
 * Runs one conversation screen, single or group, chosen by the chatType and chatId extras that
 * parseExtra copies into static fields. Messages load from ChatContentDao through background tasks
 * into the shared entities list that ChatAdapter draws. New outgoing messages go through
 * inflateMessage and saveMessage, which store them, rebuild the chat summary and hand them to
 * CCPApplication for sending. Incoming messages and send-status updates arrive through the
 * registered receiver and send listener and are applied on the UI thread. A check mode, driven by
 * checkList and illegalNum, lets several messages be deleted or forwarded at once, and the edit
 * box text is kept as a per-chat draft.
 */
package com.jh.ccp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.adapter.ChatAdapter;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.ContactInfo;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.LocationDTO;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.bean.VideoInfo;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.dao.task.CompressPicTask;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.CCPMessageLisener;
import com.jh.ccp.message.OnMessageSendListener;
import com.jh.ccp.utils.AudioPlayer;
import com.jh.ccp.utils.CCPUtil;
import com.jh.ccp.utils.FileUtils;
import com.jh.ccp.utils.MediaPickActivity;
import com.jh.ccp.utils.NotifcationUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.ThemeUtils;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.view.AlertView;
import com.jh.ccp.view.ChatEditView;
import com.jh.ccp.view.SoftInputLayout;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.exception.JHException;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The activity is itself the chat receiver, pull-to-refresh header listener, click and long-click
 * handler and resize listener, so it is what gets passed to the adapter, the dialog buttons and
 * the layout.
 */
public class ChatActivity extends BaseActivity implements CCPMessageLisener.OnChatReceiver,
		PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener, View.OnLongClickListener,
		SoftInputLayout.OnResizeListener {

	private PullToRefreshView mRefreshView;

	private ListView mLVChatMessage;

	private ChatEditView mEditView;

	private ActionBar mActionBar;
	private View mViewBack;
	private TextView mTvTitle, mTvTotal;
	private ImageView mIvIncall;
	private UserInfoDTO user;
	/**
	 * group, chatid and chattype are static, so all instances share the chat last set by
	 * parseExtra, and inner tasks and callbacks read the values current when they run, not when
	 * they were created.
	 */
	private static GroupInfoDTO group;
	private static String chatid;
	private static int chattype;
	private String ownerid;
	/**
	 * Messages the adapter draws, in load order; the positions kept in checkList and in the dialog
	 * view tags are indexes into this list.
	 */
	private ArrayList<ChatEntity> entities;
	private ChatAdapter chatAdapter;
	/**
	 * Indexes into entities of the messages ticked in check mode, in the order they were ticked;
	 * switchListMode empties it.
	 */
	private ArrayList<Integer> checkList;

	/**
	 * One callback is shared by every image compression task, and each success becomes an image
	 * message.
	 */
	private CompressCallBack compressCallBack = new CompressCallBack();
	
	/**
	 * mCopy's tag holds the long-pressed message position and mLook's tag holds the pressed row
	 * view; onClick reads both when a dialog button is pressed.
	 */
	private View mCopy;
	private TextView mLook;
	private TextView mMore;
	private Dialog mItemDialog;

	private SoftInputLayout mInputLayout;
	private LinearLayout mMoreLayout;
	private ImageView mDelete, mTransfer;

	private AlertView alertView;
	private ConfirmListener confirmListener;
	/**
	 * Number of ticked audio messages; transferSubmit leaves these out, and a count above zero
	 * makes the forward button ask for confirmation first.
	 */
	private int illegalNum = 0;

	private NewMessageSendListener messageSendListener;

	private Menu mMenu;

	private boolean mIsFromSearch = false;
	/**
	 * mMsgDate is the search hit time passed in the intent; mUpDate holds the millisecond time of
	 * the oldest loaded message and anchors the next older search query.
	 */
	private String mMsgDate = null;
	private String mUpDate = null;
	private SummaryDao summaryDao;
	private ChatContentDao contentDao;
	/**
	 * Read from the chat_from_desk extra; LoadChatInfo leaves the screen when such a group chat
	 * has no visible group.
	 */
	private boolean isFromDesk = false;

	/**
	 * Either flag makes the next onResume reload the message list from scratch instead of keeping
	 * the current one.
	 */
	private boolean isOnNewIntent = false;
	private boolean isClearChat = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Without a login the login screen opens and finish is requested, yet the rest of this
		// method still runs, since finish does not return from onCreate.
		if(!SharedPreferencesUtil.getInstance().isLogin()){
			LoginActivity.startLogin(mContext);
			finish();
		}
		// Keeps the screen on while chatting and routes the hardware volume keys to the voice call
		// stream.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		ActivityManager.exitPre(this);
		setContentView(R.layout.activity_chat_layout);
		// The order matters: initView finds the views that initData gives the adapter and
		// listeners, and initData reads the intent extras that pick the chat.
		initActionBar();
		initView();
		initData();

		// Paired with uregisterHeaderset in onDestroy.
		AudioPlayer.getInstance(mContext).registerHeaderset(mContext);
	}

	private void initActionBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setCustomView(R.layout.view_chat_home);
		// From API 17 the back target is the ll_back_title view of the custom bar, before that the
		// ll_back view; either one gets the theme's pressed background and this activity as click
		// handler.
		if(Build.VERSION.SDK_INT >= 17){
			mViewBack = mActionBar.getCustomView().findViewById(R.id.ll_back_title);
		}else{
			mViewBack = mActionBar.getCustomView().findViewById(R.id.ll_back);
		}
		int focus = ThemeUtils.getThemeDrawable(R.drawable.abs__item_background_holo_black, mContext);
		mTvTitle = (TextView) mActionBar.getCustomView().findViewById(
				R.id.title);
		mTvTotal = (TextView) mActionBar.getCustomView().findViewById(
				R.id.tv_total);
		mIvIncall = (ImageView) mActionBar.getCustomView().findViewById(
				R.id.iv_in_call);
		ownerid = OrgUserInfoDTO.getInstance().getUserId();
		// The in-call icon shows the stored per-user audio mode, which the long-press dialog of a
		// voice message toggles.
		boolean isIncall = StoreUtils.getInstance().getAudioMode(this, ownerid);
		mIvIncall.setVisibility(isIncall ? View.VISIBLE : View.GONE);
		mViewBack.setBackgroundResource(focus);
		mViewBack.setOnClickListener(this);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
	}

	private void initView() {
		mLVChatMessage = (ListView) findViewById(R.id.lv_chat_message);
		mRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		mEditView = (ChatEditView) findViewById(R.id.chat_edit);
		mMoreLayout = (LinearLayout) findViewById(R.id.ll_more);
		mDelete = (ImageView) findViewById(R.id.iv_delete);
		mTransfer = (ImageView) findViewById(R.id.iv_transfer);
		mInputLayout = (SoftInputLayout) findViewById(R.id.main_layout);
		mInputLayout.setOnResizeListener(this);
		mDelete.setOnClickListener(this);
		mTransfer.setOnClickListener(this);
		mEditView.setVisibility(View.VISIBLE);
		mEditView.setOnEditViewListener(new NewOnEditViewListener());

		mRefreshView.setOnHeaderRefreshListener(this);
		// Only pulling down at the top is used, to load older messages; the footer and load-more
		// are turned off.
		mRefreshView.setNoAddMore(true);
		mRefreshView.setFootViewVisible(false);
		initMesAlert();
	}

	private void initData() {
		ownerid = OrgUserInfoDTO.getInstance().getUserId();
		entities = new ArrayList<ChatEntity>();
		checkList = new ArrayList<Integer>();

		alertView = new AlertView(mContext);
		confirmListener = new ConfirmListener();
		messageSendListener = new NewMessageSendListener();

		chatAdapter = new ChatAdapter(this, entities);
		alertView.setOnConfirmListener(confirmListener);
		summaryDao = SummaryDao.getInstance(this);
		contentDao = ChatContentDao.getInstance(this);
		chatAdapter.setOnLongClickListener(this);
		chatAdapter.setOnReSendClickListener(this);
		mLVChatMessage.setAdapter(chatAdapter);
		// Registers this screen for incoming chat messages and send-status updates; onDestroy
		// clears both registrations.
		CCPMessageHandler.getInstance().setOnChatReceiver(this);
		CCPApplication.getInstance()
				.setOnMessageSendListener(messageSendListener);

		mLVChatMessage.setOnItemClickListener(new ListViewItemClickListener());
		mLVChatMessage.setOnTouchListener(new NewOnTouchListener());
		// parseExtra has to run before the check below because it sets chatid. A chat whose id
		// equals the current user's id is not opened: the home pager is shown on its first tab, or
		// started on it, and this screen finishes.
		parseExtra(getIntent());
		
		if (ownerid.equals(chatid)) {
			HomePagerActivity homePager = ActivityManager.getHomePagerActivity();
			if (homePager !=null) {
				homePager.setHomePagerIndex(0);
			}else {
				HomePagerActivity.startHomePageActivity(mContext,0);
			}
			finish();
			return;
		}
	}

	/**
	 * Shows a count in the title bar, hidden at zero or below and capped above 99, so 5 shows 5
	 * and 120 shows 99+.
	 */
	public void setTotalText(int total) {
		mTvTotal.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
		mTvTotal.setText(total > 99 ? "99+" : total + "");
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// This screen is reused for another chat: the current chat's draft is saved and check mode
		// left before parseExtra replaces chatid, and isOnNewIntent makes onResume reload
		// everything for the new chat.
		super.onNewIntent(intent);
		if(!SharedPreferencesUtil.getInstance().isLogin()){
			LoginActivity.startLogin(mContext);
			finish();
		}
		isOnNewIntent = true;
		saveDraft();
		switchListMode(false);
		parseExtra(intent);
		if (ownerid.equals(chatid)) {
			HomePagerActivity homePager = ActivityManager.getHomePagerActivity();
			if (homePager !=null) {
				homePager.setHomePagerIndex(0);
			}else {
				HomePagerActivity.startHomePageActivity(mContext,0);
			}
			finish();
			return;
		}
	}

	/**
	 * Copies the chat choice from the extras into the static fields, with chatType defaulting to a
	 * single chat and isSearch to false, then clears notifications for this chat. The intent is
	 * expected to carry extras.
	 */
	private void parseExtra(Intent intent) {
		Bundle data = intent.getExtras();
		chattype = data.getInt("chatType", Constants.CHAT_SINGLE);
		chatid = data.getString("chatId");
		isFromDesk = data.getBoolean("chat_from_desk");
		mMsgDate = data.getString("msgDate");
		mIsFromSearch = data.getBoolean("isSearch", false);
		NotifcationUtils.getInstance(this).clear(chatid);
	}

	public ListView getListView() {
		return mLVChatMessage;
	}

	@Override
	protected void onResume() {
		// A returning picker or settings screen sets isActivityResult, and then nothing reloads
		// unless a chat clear was reported. Otherwise, outside check mode, chat info is always
		// reloaded, while the message list reloads only when it is empty, after a new intent or
		// after a clear: search entries load around mMsgDate, others load the newest page, and the
		// saved draft goes back into the edit box.
		super.onResume();
		NotifcationUtils.getInstance(this).clear(chatid);
		if (isActivityResult && !isClearChat) {
			isActivityResult = false;
		}else if (!chatAdapter.isCheckMode()) {
			excuteTask(new LoadChatInfo());
			if (!isClearChat && !isOnNewIntent && entities.size() > 0) {
				isOnNewIntent = false;
				isClearChat = false;
			} else {
				isOnNewIntent = false;
				isClearChat = false;
				if (mIsFromSearch) {
					entities.clear();
					excuteTask(new LoadSearchChatTask(mMsgDate,false,true,false));
				} else {
					excuteTask(new LoadChatDataTask(0));
				}
				showDraft();
			}
		}
		// Resets the flag in the case where it was set together with isClearChat, since that path
		// skipped the first branch and reloaded.
		if (isActivityResult) {
			isActivityResult = false;
		}
	}

	private void showDraft() {
		// Drafts are stored per owner and chat, so each conversation gets back its own unsent
		// text.
		String draft = StoreUtils.getInstance().getChatDraft(this, ownerid,
				chatid);
		mEditView.setEditContent(draft);
	}

	private void initMesAlert() {
		// Built once: all five buttons (copy, look, more, forward, delete) route to onClick, and
		// onLongClick decides which ones show for the pressed message.
		mItemDialog = new Dialog(this, R.style.process_dialog);
		View alert = View.inflate(this, R.layout.dialog_chat_item_layout, null);
		mCopy = (TextView) alert.findViewById(R.id.tv_copy);
		mLook = (TextView) alert.findViewById(R.id.tv_look);
		mMore = (TextView) alert.findViewById(R.id.tv_more);
		mCopy.setOnClickListener(this);
		mLook.setOnClickListener(this);
		mMore.setOnClickListener(this);
		alert.findViewById(R.id.tv_forward).setOnClickListener(this);
		alert.findViewById(R.id.tv_delete).setOnClickListener(this);
		mItemDialog.setContentView(alert);
		mItemDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 进入会话
	 * 
	 * @param context
	 * @param chatType
	 *            会话类型
	 * @param chatId
	 *            会话id
	 * 
	 */
	public static void startChatActivity(Context context, int chatType,
			String chatId) {
		// Opens a plain chat with no search anchor, so the newest messages load.
		startChatActivity(context, chatType, chatId, null, false);
	}

	/**
	 * 进入会话
	 * 
	 * @param context
	 * @param chatType
	 *            会话类型
	 * @param chatId
	 *            会话id
	 * @param msgDate
	 *            消息时间
	 * @param isSearch
	 *            是否为搜索结果
	 */
	public static void startChatActivity(Context context, int chatType,
			String chatId, String msgDate, boolean isSearch) {
		// chat_from_desk is not set here, so parseExtra reads it as false.
		Intent i = new Intent(context, ChatActivity.class);
		Bundle data = new Bundle();
		data.putString("chatId", chatId);
		data.putInt("chatType", chatType);
		data.putString("msgDate", msgDate);
		data.putBoolean("isSearch", isSearch);
		i.putExtras(data);
		context.startActivity(i);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (v == mViewBack) {
			onBack();
			return;
		} else if (R.id.tv_forward == id) {
			// Forwarding from the dialog sends just the long-pressed message.
			int position = (Integer) mCopy.getTag();
			ArrayList<ChatEntity> transfers = new ArrayList<ChatEntity>();
			transfers.add(entities.get(position));
			openUserInfoList(transfers);
		} else if (R.id.tv_delete == id) {
			int position = (Integer) mCopy.getTag();
			View view = (View) mLook.getTag();
			// This runs before the removal below, while entities still holds the message at
			// position; a row without a voice icon skips it.
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_voice);
			if (null != imageView) {
				imageView.setTag(Integer.MIN_VALUE, entities.get(position));
				if (AudioPlayer.getInstance(mContext).isPlaying()) {
					AudioPlayer.getInstance(mContext).startAudio(position, mContext);

				}
			}
			// The message leaves the list and the database, then notifySummary rebuilds the
			// summary from whatever message is now last, or deletes it when none remain.
			String messageid = entities.remove(position).getMessageid();
			contentDao.deletChatContent(messageid);
			showToast(R.string.str_has_delete);
			chatAdapter.notifyDataSetChanged();
			notifySummary();
		} else if (R.id.tv_copy == id) {
			int position = (Integer) mCopy.getTag();
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(entities.get(position).getContent());
			showToast(R.string.str_has_copy);
		} else if (R.id.tv_look == id) {
			int position = (Integer) mCopy.getTag();
			// For a voice message the look button flips the stored audio mode instead of opening
			// the message: setSpeakerphone gets the new mode and the in-call icon shows only while
			// it is on.
			int type = entities.get(position).getFiletype();
			if (Constants.MES_AUDIO == type) {
				if (StoreUtils.getInstance().getAudioMode(this, ownerid)) {
					showToast(R.string.str_change_to_normal_mode);
					AudioPlayer.getInstance(this).setSpeakerphone(false);
					StoreUtils.getInstance().setAudioMode(this, ownerid, false);
					mIvIncall.setVisibility(View.GONE);
				} else {
					showToast(R.string.str_change_to_incall_mode);
					AudioPlayer.getInstance(this).setSpeakerphone(true);
					StoreUtils.getInstance().setAudioMode(this, ownerid, true);
					mIvIncall.setVisibility(View.VISIBLE);
				}
			}else {
				chatAdapter.onMessageClick(position,
						(View) mLook.getTag());
			}
		} else if (R.id.tv_more == id) {
			// More enters check mode with the pressed message ticked; switchListMode runs first
			// because it empties checkList and resets illegalNum.
			int position = (Integer) mCopy.getTag();
			ChatEntity entity = entities.get(position);
			entity.setCheck(true);
			switchListMode(true);
			checkIllegalNum(entity.getFiletype(), true);
			checkList.add(position);
		} else if (R.id.iv_delete == id) {
			// Deleting ticked messages asks for confirmation first; ConfirmListener then works
			// through checkList.
			alertView.setContent(R.string.str_prompt_delete_content);
			confirmListener.setClickId(ConfirmListener.DEL);
			alertView.show();
		} else if (R.id.iv_transfer == id) {
			// When voice messages are ticked a warning is shown first, since transferSubmit drops
			// them; otherwise forwarding starts at once.
			if (illegalNum > 0) {
				alertView.setContent(R.string.str_prompt_transfer_content);
				confirmListener.setClickId(ConfirmListener.TRANS);
				alertView.show();
			} else {
				transferSubmit();
			}
		} else if (R.id.iv_state == id) {
			// Resend works only outside check mode and once the chat's group or user has been
			// loaded; the failure flag goes back to 0 and the list redraws before the message is
			// handed to sendMessage.
			if (!chatAdapter.isCheckMode()) {
				if (chattype == Constants.CHAT_GROUP && null != group || Constants.CHAT_SINGLE == chattype
						&& null != user) {
					ChatEntity entity = (ChatEntity) v.getTag();
					entity.setIsfail(0);
					chatAdapter.notifyDataSetChanged();
					CCPApplication.getInstance().sendMessage(entity);
				}
			}
		}
		mItemDialog.dismiss();
	}

	/**
	 * Enters or leaves multi-select: ticks and the audio count reset, the adapter switches mode,
	 * and the delete and forward bar replaces the edit box in check mode. The menu item is
	 * disabled with a transparent icon while checking and gets the chat or group icon back
	 * afterwards.
	 */
	private void switchListMode(boolean isCheck) {
		illegalNum = 0;
		checkList.clear();
		chatAdapter.setCheckMode(isCheck);
		chatAdapter.notifyDataSetChanged();
		mMoreLayout.setVisibility(isCheck ? View.VISIBLE : View.GONE);
		mEditView.setVisibility(!isCheck ? View.VISIBLE : View.GONE);
		if (null != mMenu) {
			MenuItem item = mMenu.findItem(R.id.menu_textfield);
			int id = R.color.transparent;
			if (!isCheck) {
				if (Constants.CHAT_SINGLE == chattype) {
					id = R.drawable.ic_menu_chat;
				} else {
					id = R.drawable.ic_menu_group;
				}
			}
			item.setIcon(id);
			item.setEnabled(!isCheck);
		}
	}

	/**
	 * Set by onActivityResult and consumed by the next onResume, which then skips its reload.
	 */
	private boolean isActivityResult;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		isActivityResult = true;
		// Any open panel of the edit view is closed before the result is handled.
		mEditView.onBack();
		if (resultCode == RESULT_OK) {
			// TAKE_PHOTO returns no Intent data because the photo path comes from CCPApplication.
			// All other requests need data, so they are handled only when data is non-null.
			if (requestCode == MediaPickActivity.TAKE_PHOTO) {
				takePhotoResult();
			} else if (null != data) {
				// Results with data are dispatched by request code; request 4 is read as a contact
				// card and request 5 as a location.
				if (requestCode == MediaPickActivity.PHOTO_ALBUM) {// 相册
					photoAlbumResult(data);
				} else if (requestCode == MediaPickActivity.TAKE_VIDEO) {// 摄像
					takeVideoResult(data);
				} else if (requestCode == MediaPickActivity.VIDEO_ALBUM) {// 相册
					videoAlbumResult(data);
				} else if (requestCode == 4) {
					cardListResult(data);
				} else if (requestCode == 5) {
					locationResult(data);
				}
			}
		}
		// Request 600 is the settings screen opened from the menu; its result 601 sets isClearChat
		// so onResume reloads the list.
		if (requestCode == 600 && resultCode == 601) {
			isClearChat = true;
		}
	}

	private void locationResult(Intent data) {
		LocationDTO info = (LocationDTO) data.getSerializableExtra("result");
		// The picked location is turned into JSON and sent as the message content.
		String json = GsonUtil.format(info);
		ChatEntity entity = new ChatEntity();
		entity.setFiletype(Constants.MES_LOCATION);
		entity.setContent(json);
		inflateMessage(entity);
	}

	private void cardListResult(Intent data) {
		ContactInfo info = (ContactInfo) data.getSerializableExtra("result");
		// sortLetters is nulled before the card is turned into JSON, so that field carries no
		// value in the message.
		info.setSortLetters(null);
		String json = GsonUtil.format(info);
		ChatEntity entity = new ChatEntity();
		entity.setFiletype(Constants.MES_CARD);
		entity.setContent(json);
		inflateMessage(entity);
	}

	private void takeVideoResult(Intent data) {
		// Below API 11 the video result is a MediaStore Uri and is read through takeVideoUriResult.
		if (Build.VERSION.SDK_INT >= 11) {
			// From API 11 the recorder returns the paths and duration as extras, and the size is
			// read from the file on disk and cast to int.
			String thumbnail = data.getStringExtra("thumbnail");
			String videopath = data.getStringExtra("videopath");
			int duration = data.getIntExtra("duration", 0);
			int size = (int) new File(videopath).length();

			ChatEntity entity = new ChatEntity();
			entity.setFiletype(Constants.MES_VIDEO);
			entity.setLocalpath(videopath);
			entity.setTotalsize(size);
			entity.setThumbnail(thumbnail);
			entity.setDuration(duration);
			inflateMessage(entity);
		} else {
			takeVideoUriResult(data);
		}
	}

	private void videoAlbumResult(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			VideoInfo info = (VideoInfo) extras.getSerializable("data");
			String videopath = info.getUrl();
			// Only .mp4 and .3gp paths are accepted, and files over 20 * 1024 * 1024 = 20,971,520
			// bytes are refused with a toast, so a 26,214,400-byte clip is rejected.
			if (!videopath.endsWith(".mp4") && !videopath.endsWith(".3gp")) {
				showToast(R.string.str_toast_video_no);
			} else {
				int totalsize = info.getTotalsize();
				if (totalsize > 20 * 1024 * 1024) {
					showToast(R.string.str_too_larger_file);
				} else {
					String thumbnail = info.getThumbnail();

					ChatEntity entity = new ChatEntity();
					entity.setFiletype(Constants.MES_VIDEO);
					entity.setLocalpath(videopath);
					entity.setTotalsize(totalsize);
					entity.setThumbnail(thumbnail);
					entity.setDuration(info.getDuration());
					inflateMessage(entity);
				}
			}
		}
	}

	private void takeVideoUriResult(Intent data) {
		// Reads the path, duration and size of the recorded video from MediaStore through the
		// returned Uri and applies the same extension and 20 MB checks as the album path.
		Uri uri = data.getData();
		String[] columns = { MediaStore.Video.VideoColumns.DATA,
				MediaStore.Video.VideoColumns.DURATION,
				MediaStore.Video.VideoColumns.SIZE };
		Cursor c = getContentResolver().query(uri, columns, null, null, null);
		if (c == null) {
			showToast(R.string.str_toast_video_no);
		} else {
			c.moveToFirst();
			String videopath = c.getString(c.getColumnIndex(columns[0]));
			if (!videopath.endsWith(".mp4") && !videopath.endsWith(".3gp")) {
				showToast(R.string.str_toast_video_no);
			} else {
				String totalsize = c.getString(c.getColumnIndex(columns[2]));
				// MediaStore returns size and duration as strings here, so both are parsed to int.
				int size = Integer.valueOf(totalsize);
				if (size > 20 * 1024 * 1024) {
					showToast(R.string.str_too_larger_file);
				} else {
					String duration = c
							.getString(c.getColumnIndex(columns[1]));
					// The thumbnail is made here at 110 by 130 and saved to storage; a video whose
					// frame cannot be read is refused.
					Bitmap bitmap = FileUtils.getVideoThumbnail(videopath, 110,
							130);
					if (bitmap == null) {
						showToast(R.string.str_toast_video_bad);
					} else {
						String thumbnail = FileUtils.saveToSDCard(bitmap);

						ChatEntity entity = new ChatEntity();
						entity.setFiletype(Constants.MES_VIDEO);
						entity.setLocalpath(videopath);
						entity.setTotalsize(size);
						entity.setThumbnail(thumbnail);
						entity.setDuration(Integer.valueOf(duration));
						inflateMessage(entity);
					}
				}
			}
			// Every branch of the checks above falls through to here, so the cursor is closed
			// whichever way they end.
			c.close();
		}
	}

	private void photoAlbumResult(Intent data) {
		String filepath = data.getStringExtra("path");
		// Picked and captured photos are both compressed in the background, and CompressCallBack
		// turns the compressed file path into an image message.
		excuteTask(new CompressPicTask(null, filepath, compressCallBack));
	}

	private void takePhotoResult() {

		String imageUrl = CCPApplication.getInstance().getTakePhotoUrl();
		File file = new File(imageUrl);
		// A capture is used only if the file exists and holds more than 100 bytes; a missing or
		// smaller file is ignored without a message.
		if (file.exists() && file.length() > 100) {
			excuteTask(new CompressPicTask(null, imageUrl, compressCallBack));
		}
	}
	class CompressCallBack extends ITaskCallBack{

		@Override
		public void success(Object obj) {
			super.success(obj);
			ChatEntity entity = new ChatEntity();
			entity.setFiletype(Constants.MES_IMAGE);
			// The compressed file serves as both the image and its thumbnail.
			entity.setLocalpath((String)obj);
			entity.setThumbnail((String)obj);
			inflateMessage(entity);
		}
	}

	/**
	 * 创建消息保存到数据库
	 * 
	 * @param entity
	 *            消息体
	 */
	public void inflateMessage(ChatEntity entity) {
		// Fills the fields shared by every outgoing message: fromid is set to chatid, a new GUID
		// becomes the message id, and the send and local dates are the current time.
		entity.setOwnerid(ownerid);
		entity.setChatid(chatid);
		entity.setFromid(chatid);
		entity.setChattype(chattype);
		entity.setMessageid(GUID.getGUID());
		entity.setIssend(Constants.MES_SEND);
		entity.setDate(new Date(System.currentTimeMillis()));
		entity.setLocalDate(entity.getDate());
		// When the chat's group or user was not found, the message is stored as failed (1) and not
		// sent; otherwise it is stored with 0 and sent.
		if (chattype == Constants.CHAT_GROUP && null == group) {
			saveMessage(entity, 1);
		} else if (Constants.CHAT_SINGLE == chattype && null == user) {
			saveMessage(entity, 1);
		} else {
			saveMessage(entity, 0);
		}
	}

	/**
	 * 消息保存到数据库
	 * 
	 * @param entity
	 *            消息体
	 * @param isfail
	 *            消息状态
	 */
	private void saveMessage(ChatEntity entity, int isfail) {
		entity.setIsfail(isfail);
		// Nothing is shown or sent unless the database insert reports success; after that the
		// summary is rebuilt from the newest stored message and a message with state 0 goes to
		// CCPApplication.
		if (ChatContentDao.getInstance(this).addChatContent(entity)) {
			entities.add(entity);
			chatAdapter.notifyDataSetChanged();
			notifySummary();
			if (isfail == 0) {
				CCPApplication.getInstance().sendMessage(entity);
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// In check mode this returns false, so the long press is not consumed. Otherwise it stores
		// the position and row for onClick and shapes the dialog: text messages offer copy, other
		// types offer look, and for voice messages look is labelled with the mode it switches to.
		if (!chatAdapter.isCheckMode()) {
			int position = (Integer) v.getTag();
			mCopy.setTag(position);
			mLook.setTag(v);
			int type = entities.get(position).getFiletype();
			if (type == Constants.MES_TEXT) {//文本
				mCopy.setVisibility(View.VISIBLE);
				mLook.setVisibility(View.GONE);
			} else {
				mCopy.setVisibility(View.GONE);
				mLook.setVisibility(View.VISIBLE);
				mLook.setText(R.string.str_look);
				if (Constants.MES_AUDIO == type ) {//文件为声音消息
					if (StoreUtils.getInstance().getAudioMode(this, ownerid)) {
						mLook.setText(R.string.str_use_normal_mode);
					} else {
						mLook.setText(R.string.str_use_incall_mode);
					}
				}
			}
			mItemDialog.show();
			return true;
		}
		return false;
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The settings item gets the chat or group icon and stays hidden until the user or group
		// is known; LoadChatInfo and notifyViewOnUi change it later, since the menu can be built
		// before loading ends.
		getSupportMenuInflater().inflate(R.menu.menu_chat_info, menu);
		mMenu = menu;
		int id = R.drawable.ic_menu_chat; 
		if (Constants.CHAT_SINGLE == chattype) {
			id = R.drawable.ic_menu_chat;
			if(null == user){
				mMenu.findItem(R.id.menu_textfield).setVisible(false);
			}else{
				mMenu.findItem(R.id.menu_textfield).setVisible(true);
			}
		} else {
			id = R.drawable.ic_menu_group;
			if(null == group){
				mMenu.findItem(R.id.menu_textfield).setVisible(false);
			}else{
				mMenu.findItem(R.id.menu_textfield).setVisible(true);
			}
		}
		menu.findItem(R.id.menu_textfield).setIcon(id);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		if (android.R.id.home == itemId) {
			onBack();
		} else if (R.id.menu_textfield == itemId) {
			Intent i = new Intent(this, ChatSettingActivity.class);
			if (chattype == Constants.CHAT_GROUP) {
				if (TextUtils.isEmpty(group.getMembers())) {
					showToast(R.string.str_init_group_set);
					return result;
				}
				updateGroupInfo(group);
				ArrayList<String> members = StringUtils.json2List(group.getMembers());
				i.putExtra("chat", group);
				i.putStringArrayListExtra("members", members);
			} else if (Constants.CHAT_SINGLE == chattype) {
				i.putExtra("chat", user);
			}
			i.putExtra("chatType", chattype);
			startActivityForResult(i, 600);
		}
		result = super.onOptionsItemSelected(item);
		return result;
	}

	private void onBack() {
		// In check mode, back only clears the ticks and leaves check mode; clearChatCheck runs
		// first because switchListMode empties checkList. Otherwise the draft is saved, the home
		// pager is shown on tab 0 or started, and this screen finishes.
		if (chatAdapter.isCheckMode()) {
			clearChatCheck();
			switchListMode(false);
		} else {
			saveDraft();
			HomePagerActivity homePager = ActivityManager.getHomePagerActivity();
			if (homePager !=null) {
				homePager.setHomePagerIndex(0);
			}else {
				HomePagerActivity.startHomePageActivity(mContext,0);
			}
			finish();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down loads older messages. Search entries query from mUpDate, the oldest loaded
		// time; otherwise the input panel and keyboard close and LoadChatDataTask gets the number
		// of messages already loaded as its position.
		if (mIsFromSearch) {
			excuteTask(new LoadSearchChatTask(mUpDate, true, false, false));
		} else {
			mEditView.onBack();
			CCPUtil.hideSoftInputMethod(this);
			excuteTask(new LoadChatDataTask(entities.size()));
		}
	}

	@Override
	public boolean onReceive(ChatEntity entity, boolean isDel) {
		// Only messages for the open chat are taken, and true reports them as handled here;
		// messages for other chats return false.
		if (entity.getChatid().equals(chatid)) {
			notifyViewOnUi(entity, isDel);
			return true;
		}
		return false;
	}

	private void notifyViewOnUi(final ChatEntity entity, final boolean isDel) {
		// Posted to the UI thread, since the list and views may only change there. In a group chat
		// a message with a negative file type counts as a group change: with isDel the group is
		// dropped and the settings item hidden, otherwise the group is reloaded from GroupDao and
		// the title and item updated.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				entities.add(entity);
				if (chattype == Constants.CHAT_GROUP && entity.getFiletype() < 0) {
					if (isDel) {
						group = null;
						mMenu.findItem(R.id.menu_textfield).setVisible(false);
					} else {
						group = GroupDao.getInstance(mContext)
								.findVisibleGroup(ownerid, chatid);
						updateGroupInfo(group);
						mMenu.findItem(R.id.menu_textfield).setVisible(true);
					}
				}
				chatAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The edit view's onBack returns true when it handled the press itself; only otherwise
		// does the screen go back.
		if (!mEditView.onBack()) {
			onBack();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the draft so unsent text survives the activity being recreated.
		saveDraft();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		// Voice playback stops whenever the screen leaves view.
		AudioPlayer.getInstance(this).stopAudio();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Removes the listeners set in initData so no callbacks reach this activity once it is
		// gone.
		CCPApplication.getInstance().setOnMessageSendListener(null);
		CCPMessageHandler.getInstance().setOnChatReceiver(null);
		AudioPlayer.getInstance(mContext).uregisterHeaderset(mContext);
		super.onDestroy();
	}

	/**
	 * 更新或者删除消息摘要
	 */
	private void notifySummary() {
		// The summary mirrors the newest stored message, copying its content, type, sender, state
		// and date; with no messages left the summary row is deleted. Nothing happens when chatid
		// is empty.
		if (!TextUtils.isEmpty(chatid)) {
			ChatEntity entity = contentDao.getLastChatEntity(ownerid, chatid);
			if (null != entity) {
				String content = entity.getContent();
				int type = entity.getFiletype();
				String fromid = entity.getFromid();
				int state = entity.getIsfail();
				Date date = entity.getDate();
				MessageSummary summary = initSummary(state, type, fromid,
						content, date);
				summaryDao.updateMessageSummary(summary);
			} else {
				summaryDao.deleteMessageSummary(ownerid, chatid);
			}
		}
	}

	/**
	 * 保存编辑框草稿
	 */
	private void saveDraft() {
		if (!TextUtils.isEmpty(chatid)) {
			String draft = mEditView.getEditContent();
			StoreUtils.getInstance().setChatDraft(this, ownerid, chatid, draft);
			// An empty draft rebuilds the summary from the last message, so an earlier draft entry
			// goes away; a non-empty one replaces the summary with a draft entry dated now, from
			// chatid, in success state.
			if (TextUtils.isEmpty(draft)) {
				notifySummary();
			} else {
				MessageSummary summary = initSummary(Constants.MES_SUCCESS, Constants.MES_DRAFT, chatid, draft,
						new Date());
				summaryDao.updateMessageSummary(summary);
			}
		}
	}

	/**
	 * 构造一个消息摘要
	 * 
	 * @param state
	 *            消息状态
	 * @param type
	 *            消息类型
	 * @param fromid
	 *            发送者id
	 * @param content
	 *            消息内容
	 * @param date
	 *            消息时间
	 * @return
	 */
	private MessageSummary initSummary(int state, int type, String fromid,
			String content, Date date) {
		MessageSummary summary = new MessageSummary();
		summary.setChatid(chatid);
		summary.setOwnerid(ownerid);
		summary.setChattype(chattype);
		summary.setFromid(fromid);
		summary.setMessageDate(date);
		summary.setFiletype(type);
		summary.setContent(content);
		summary.setState(state);
		// The message date also serves as the summary's top date.
		summary.setTopDate(date);
		return summary;
	}

	/**
	 * 更新群聊信息
	 * 
	 * @param newGroup
	 *            更新后的群聊信息
	 */
	private void updateGroupInfo(GroupInfoDTO newGroup) {
		// A null group leaves the current group and title unchanged. The title is the group name,
		// or a generic group label when empty, passed through subTitleString with the count, then
		// followed by the count, so a 12-member group named Team ends in (12).
		if (null != newGroup) {
			group = newGroup;
			int count = group.getCount();
			String name = group.getGroupName();
			if (TextUtils.isEmpty(name)) {
				name = getString(R.string.str_group_chat);
			}
			mTvTitle.setText(StringUtils.subTitleString(name, "" + count) + "("
					+ count + ")");
		}
	}

	/**
	 * doTask loads the group or the user for the chat off the UI thread and success applies it. A
	 * group chat opened from the desk whose group is not visible sends the user back to the home
	 * pager; otherwise the home pager count is refreshed for this chat and the name visibility,
	 * title and menu icon are set.
	 */
	class LoadChatInfo extends BaseTask {
		@Override
		public void doTask() throws JHException {
			if (chattype == Constants.CHAT_GROUP) {
				group = GroupDao.getInstance(mContext).findVisibleGroup(
						ownerid, chatid);
			} else if (Constants.CHAT_SINGLE == chattype) {
				user = UserInfoDao.getInstance(mContext).getUserInfo(chatid);
			}
		}

		@Override
		public void fail(String errorMessage) {

		}

		@Override
		public void success() {
			HomePagerActivity homePager = ActivityManager.getHomePagerActivity();

			if (chattype == Constants.CHAT_GROUP && null == group && isFromDesk) {
				if (homePager !=null) {
					homePager.setHomePagerIndex(0);
				}else {
					HomePagerActivity.startHomePageActivity(mContext,0);
				}
				finish();
			} else {
				if (homePager != null) {
					homePager.setChatTotalText(chatid);
				}
				if (chattype == Constants.CHAT_GROUP && null != group) {
					setNameVisible(group.isNameVisible());
					updateGroupInfo(group);
					if (null != mMenu) {
						mMenu.findItem(R.id.menu_textfield).setIcon(
								R.drawable.ic_menu_group);
						if(null == group){
							mMenu.findItem(R.id.menu_textfield).setVisible(false);
						}else{
							mMenu.findItem(R.id.menu_textfield).setVisible(true);
						}
					}
				} else if (Constants.CHAT_SINGLE == chattype && null != user) {
					String name = user.getName();
					if (TextUtils.isEmpty(name)) {
						mTvTitle.setText(R.string.str_empty_name);
					} else {
						mTvTitle.setText(StringUtils.subTitleString(name));
					}
					if (null != mMenu) {
						mMenu.findItem(R.id.menu_textfield).setIcon(
								R.drawable.ic_menu_chat);
					}
				}
			}
		}
	}

	class ListViewItemClickListener implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row taps toggle a tick only in check mode; in normal mode this listener does
			// nothing.
			if (chatAdapter.isCheckMode()) {
				setItemCheck(position);
			}
		}
	}

	/**
	 * Loads one page of messages for the given position in the background and sorts it by
	 * ChatEntity's natural order; success puts it above the shown messages. Position 0 means a
	 * fresh load, which empties the list first. A failure only ends the refresh animation.
	 */
	class LoadChatDataTask extends BaseTask {

		private List<ChatEntity> list;
		private int position;

		public LoadChatDataTask(int position) {
			super();
			this.position = position;
		}

		@Override
		public void doTask() throws JHException {
			list = contentDao.findChatContents(ownerid, chatid, position);
			Collections.sort(list);
		}

		@Override
		public void fail(String errorMessage) {
			mRefreshView.onHeaderRefreshComplete(TimeUtils.formatDateTime(
					new Date(), mContext));
		}

		@Override
		public void success() {
			if (position == 0) {
				entities.clear();
			}
			entities.addAll(0, list);
			mRefreshView.onHeaderRefreshComplete(TimeUtils.formatDateTime(
					new Date(), mContext));
			chatAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Loads messages around a search hit. With a msgDate, findSearchChatContents fetches messages
	 * on one side of that time and dealQueryData prepends the results when orientation is true and
	 * appends them otherwise; without a date the newest page is loaded.
	 */
	class LoadSearchChatTask extends BaseTask {

		private int selection = 0;
		private String msgDate = null;
		private boolean orientation = false;
		private List<ChatEntity> list = null;
		private boolean isFirstQuery = false;
		private boolean isAutoQuerySecond = false;
		private int count = 0;

		public LoadSearchChatTask(String msgDate, boolean orientation,
				boolean isFirstQuery, boolean isAutoQuerySecond) {
			super();
			this.msgDate = msgDate;
			this.orientation = orientation;
			this.isFirstQuery = isFirstQuery;
			this.isAutoQuerySecond = isAutoQuerySecond;
		}

		@Override
		public void doTask() throws JHException {
			if (null != msgDate) {
				list = ChatContentDao.getInstance(mContext)
						.findSearchChatContents(ownerid, chatid, msgDate,
								orientation);
				// count is the batch size before any duplicate is removed, and it drives the
				// scroll and the follow-up query below.
				count = list.size();
			} else {
				list = ChatContentDao.getInstance(mContext).findChatContents(
						ownerid, chatid, 0);
				selection = 0;
			}
		}

		@Override
		public void fail(String errorMessage) {

		}

		@Override
		public void success() {
			dealQueryData();
			Collections.sort(entities);
			chatAdapter.notifyDataSetChanged();
			mLVChatMessage.setSelection(selection);
			// For the automatic follow-up query, the list scrolls to index count - 1, the end of
			// the batch just prepended.
			if (isAutoQuerySecond) {
				if (count > 0) {
					mLVChatMessage.setSelection(count - 1);
				}
			}
			mRefreshView.onHeaderRefreshComplete(TimeUtils.formatDateTime(
					new Date(), mContext));
			if (entities.size() > 0) {
				// mUpDate becomes the oldest loaded time in milliseconds. After the first search
				// query, fewer than 15 results start one automatic older query from that time; it
				// has isFirstQuery false, so it does not chain further.
				mUpDate = String
						.valueOf(entities.get(0).getDate().getTime());
				if (null != msgDate) {
					if (isFirstQuery) {
						if (count < 15) {
							((BaseActivity) mContext)
									.excuteTask(new LoadSearchChatTask(mUpDate,
											true, false, true));
						}
					}
				}
			}
		}

		// 处理消息
		private void dealQueryData() {
			// Queries on either side of a time can return the boundary message again, so it is
			// dropped: for prepends, the sorted batch's last message when it matches the current
			// first; for appends, the batch's first when it matches the current last. Existing
			// [m5, m6] plus older [m3, m4, m5] gives [m3, m4, m5, m6].
			if (orientation) {
				if (entities.size() > 0) {
					Collections.sort(list);
					if (entities.get(0).getMessageid()
							.equals(list.get(list.size() - 1).getMessageid())) {
						list.remove(list.get(list.size() - 1));
						selection = 0;
					}
				}
				entities.addAll(0, list);
			} else {
				if (entities.size() > 0
						&& entities.get(entities.size() - 1).getMessageid()
								.equals(list.get(0).getMessageid())) {
					list.remove(list.get(0));
				}
				entities.addAll(list);
			}
		}
	}

	class NewOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching the list closes the input panel and keyboard; returning false lets the list
			// still scroll and handle clicks.
			mEditView.onBack();
			CCPUtil.hideSoftInputMethod(mContext);
			return false;
		}
	}

	class NewOnEditViewListener implements ChatEditView.OnEditViewListener {

		@Override
		public void onMessageSend(String content) {
			// Empty text is refused with a toast instead of being sent.
			if (TextUtils.isEmpty(content)) {
				showToast(R.string.str_toast_send_null);
			} else {
				ChatEntity entity = new ChatEntity();
				entity.setContent(content);
				entity.setFiletype(Constants.MES_TEXT);
				inflateMessage(entity);
			}
		}

		@Override
		public void onFinishedRecord(String filepath, int time) {
			// Recordings of time 0 or less are dropped; the list scrolls to the end before the
			// voice message is added.
			if (time > 0) {	
				scrollToPosition(entities.size());
				ChatEntity entity = new ChatEntity();
				entity.setLocalpath(filepath);
				entity.setDuration(time);
				entity.setFiletype(Constants.MES_AUDIO);
				inflateMessage(entity);
			}
		}

		@Override
		public void onShotClick() {
			// The screenshot path held by CCPApplication is compressed and sent as an image, then
			// cleared so the next shot starts fresh.
			String url = CCPApplication.getInstance().getCCPShotUrl();
			excuteTask(new CompressPicTask(null, url, compressCallBack));
			CCPApplication.getInstance().setCCPShotUrl(null);
		}
	}

	class NewMessageSendListener implements OnMessageSendListener {

		@Override
		public void update(final ChatEntity entity) {
			// Status changes for this user's messages replace the matching entry by message id on
			// the UI thread; only the first match is replaced, and an unknown id just causes a
			// redraw.
			if (ownerid.equals(entity.getOwnerid())) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < entities.size(); i++) {
							String messageid = entities.get(i).getMessageid();
							if (messageid.equals(entity.getMessageid())) {
								entities.set(i, entity);
								break;
							}
						}
						chatAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 查看对方名称
	 * 
	 * @param isSee
	 *            true查看
	 */
	public void setNameVisible(boolean isSee) {
		// Stores the choice on the group and in the adapter; group must be non-null here.
		group.setNameVisible(isSee);
		chatAdapter.setNameVisible(isSee);
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * 消息选择
	 * 
	 * @param position
	 */
	public void setItemCheck(int position) {
		// Toggles one message's tick. checkList removes by value through Integer.valueOf, since
		// remove(int) would drop by index instead. Delete and forward stay enabled only while at
		// least one message is ticked.
		ChatEntity entity = entities.get(position);
		boolean check = !entity.isCheck();
		entity.setCheck(check);
		chatAdapter.notifyDataSetChanged();
		if (check) {
			checkList.add(position);
		} else {
			checkList.remove(Integer.valueOf(position));
		}
		checkIllegalNum(entity.getFiletype(), check);
		mDelete.setEnabled(checkList.size() > 0);
		mTransfer.setEnabled(checkList.size() > 0);
	}

	/**
	 * 统计不可转发消息
	 * 
	 * @param type
	 *            消息类型
	 * @param check
	 *            true选择/false不选
	 */
	public void checkIllegalNum(int type, boolean check) {
		// Only voice messages count: ticking adds one and unticking takes one away, so two ticked
		// and one unticked leaves 1.
		if (Constants.MES_AUDIO == type) {
			if (check) {
				illegalNum++;
			} else {
				illegalNum--;
			}
		}
	}

	/**
	 * 转发
	 * 
	 * @param messages
	 *            消息的列表
	 */
	public void openUserInfoList(ArrayList<ChatEntity> messages) {
		// The messages are sorted, then passed as the LIST extra with type 5 to the user list
		// screen.
		Collections.sort(messages);
		Intent intent = new Intent(mContext, UserInfoListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("LIST", messages);
		intent.putExtra("type", 5);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 确认窗口点击事件监听
	 */
	class ConfirmListener implements DialogInterface.OnClickListener {
		private static final int DEL = 0;
		private static final int TRANS = 1;
		/**
		 * Records which check-mode action the shared confirmation dialog confirms; onClick sets it
		 * before showing the dialog.
		 */
		private int id;

		public void setClickId(int id) {
			this.id = id;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (id == DEL) {
				// Messages are gathered first and removed together with removeAll, because
				// removing by index inside the loop would shift the positions still held in
				// checkList.
				ArrayList<ChatEntity> dels = new ArrayList<ChatEntity>();
				for (Integer i : checkList) {
					ChatEntity del = entities.get(i);
					dels.add(del);
					contentDao.deletChatContent(del.getMessageid());
				}
				entities.removeAll(dels);
				switchListMode(false);
				showToast(R.string.str_has_delete);
				notifySummary();
			} else if (id == TRANS) {
				transferSubmit();
			}
		}
	}

	/**
	 * 转发提交
	 */
	public void transferSubmit() {
		// Voice messages are left out. When none remain, the ticks are cleared and check mode ends
		// instead of opening the target list.
		ArrayList<ChatEntity> transfers = new ArrayList<ChatEntity>();
		for (Integer i : checkList) {
			ChatEntity entity = entities.get(i);
			int filetype = entity.getFiletype();
			if (Constants.MES_AUDIO != filetype) {
				transfers.add(entity);
			}
		}
		if (transfers.size() > 0) {
			openUserInfoList(transfers);
		} else {
			clearChatCheck();
			switchListMode(false);
		}
	}

	/**
	 * 清空消息选择
	 */
	private void clearChatCheck() {
		// Has to run before switchListMode, which empties checkList and would leave these ticks
		// set.
		for (Integer i : checkList) {
			entities.get(i).setCheck(false);
		}
	}

	/**
	 * 滚动到指定位置
	 * 
	 * @param position
	 */
	public void scrollToPosition(final int position) {
		// Posting defers the selection until the list has laid out its new rows; -1 means no
		// scroll, and callers pass entities.size() to reach the bottom.
		if (position != -1) {
			mLVChatMessage.post(new Runnable() {
				@Override
				public void run() {
					mLVChatMessage.setSelection(position);
					mLVChatMessage.clearFocus();
				}
			});
		}
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		// A smaller height, as when the keyboard opens, moves the list to the newest message.
		if (h < oldh) {
			scrollToPosition(entities.size());
		}
	}
}
