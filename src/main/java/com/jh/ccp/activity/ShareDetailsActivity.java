/*
 * Shows one shared post (a notice) in full: its text or link card, its pictures, its praises and
 * its comments. The user can praise, comment, reply, copy or delete from this screen. The notice
 * passed in the intent is used only for its id and is reloaded from the local notice store. Each
 * action first changes the in-memory lists and the local DAOs, then redraws through notifyChanged,
 * then queues a server task on the shared ConcurrenceExcutor, whose callbacks post to the handler
 * or close the screen. finish() returns either the updated notice or a deletion broadcast to the
 * caller. A sendState of 3 blocks all posting actions.
 */
package com.jh.ccp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.adapter.NoticePicShowAdapter;
import com.jh.ccp.adapter.ShareCommentAdatper;
import com.jh.ccp.adapter.ShareSupportAdatper;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeCommentDeleteReqDTO;
import com.jh.ccp.bean.NoticeCommentReqDTO;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeDeleteReqDTO;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.NoticePraiseDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.NoticePraiseDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.NoticCommentDeleteTask;
import com.jh.ccp.dao.task.NoticeCommentTask;
import com.jh.ccp.dao.task.NoticeDeleteTask;
import com.jh.ccp.dao.task.NoticePraiseTask;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.TextOnLongClickListenCopy;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.utils.UserInfoUtil;
import com.jh.ccp.view.AlertView;
import com.jh.ccp.view.ChooseHeadDialog;
import com.jh.ccp.view.GridViewShowAll;
import com.jh.ccp.view.HeaderView;
import com.jh.ccp.view.ShareEditView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class ShareDetailsActivity extends BaseActivity implements View.OnClickListener,ShareEditView.OnSendListener {
	private InputMethodManager imm;
	
	private ScrollView sv;
	private ChooseHeadDialog copyDeleteDialog;
	
	/**
	 * When true, finish() broadcasts a deletion and returns RESULT_DELETE instead of handing the
	 * updated notice back.
	 */
	private boolean isDelete =false;
	/**
	 * Decides whether the next sent comment carries replyUid as its reply target. It is cleared
	 * after every send.
	 */
	private boolean isReply;
	 
	private NoticeContentDTO notice;
	/**
	 * The comment last tapped or long-pressed; the copy and delete buttons of copyDeleteDialog act
	 * on this object.
	 */
	private NoticeCommentDTO noticeCommentDTO;
	private List<NoticePraiseDTO> mNoticeSupportList;
	private List<NoticeCommentDTO> mNoticeCommentList;
	private ShareEditView editView;
	private HeaderView mHeaderView;
	private TextView mNoticeWriter;
	private TextView mPublishTime;
	private TextView mFlagLink;
	
	private TextView mNoticeContent;
	
	private RelativeLayout mNoticeLink;
	
	private ImageView mLinkPic;
	
	private TextView mLinkTitle;
	
	private TextView mTvNoticePraise;
	
	private TextView mTvComment;
	
	private LinearLayout mVseparate;
	
	private ImageView mCommentNotice;
	
	/**
	 * Set from the "noticeMessage" intent extra or by tapping another user's comment. It is never
	 * cleared here, so isReply decides whether it is used.
	 */
	private String replyUid;
	
	/**
	 * Copied from the loaded notice. The value 3 disables praise, comment and send and hides the
	 * delete button.
	 */
	private int sendState;
	
	private TextView mDeleteNotice;
	
	private GridViewShowAll mGrNoticeSupport;
	
	private ShareSupportAdatper mGrAdapter;

	private ListView mLvNoticeComment;
	
	private ShareCommentAdatper mLvAdapter;
	
	private LinearLayout mNoticeSupport;
	
	private LinearLayout mLlPraiseComment;
	
	/**
	 * Link attached to the notice; null means a plain post whose text and photos are shown instead
	 * of a link card.
	 */
	private NoticeLinkTypeDTO cusWebUrlDto;
	
	private LinearLayout mLlNoticePraise;
	
	private LinearLayout mLlNoticeComment;
	
	private GridViewShowAll mShaiPic;
	
	private LinearLayout mLlPraiseHeaderView;
	
	private NoticePicShowAdapter showAdapter;
	
	private AlertView alertView;
	
	/**
	 * Time the praise/comment menu was last closed; onClick ignores a reopen within 200 ms of it.
	 */
	private long closeTime;
	
	private UserInfoDao mUserDao;
	
	private TextOnLongClickListenCopy textCopy;
	private NoticePraiseDao praiseDao;
	
	/**
	 * Shared queue on which every server task of this screen is appended.
	 */
	private ConcurrenceExcutor excutor;


	public void setNoticeCommentDTO(NoticeCommentDTO noticeCommentDTO) {
		this.noticeCommentDTO = noticeCommentDTO;
	}


	/**
	 * 评论内容操作
	 * @param who
	 */
	public void sendComment(String who) {
		// 是自己的评论 显示删除 
		if (OrgUserInfoDTO.getInstance().getUserId().equals(who)) {
			// The tapped comment is the current user's, so the copy/delete dialog opens with
			// delete shown; noticeCommentDTO was set by the caller and is the delete target.
			copyDeleteDialog.btnTwo.setVisibility(View.VISIBLE);
			copyDeleteDialog.show();
		}else {
			// Someone else's comment: its author becomes the reply target and the input is
			// switched to reply mode.
			replyUid = who;
			replyComment();
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_details);
		mActionBar.setTitle(getString(R.string.str_details));
		mUserDao = UserInfoDao.getInstance(mContext);
		excutor = ConcurrenceExcutor.getInstance();
		praiseDao = NoticePraiseDao.getInstance(mContext);
		// Only the id of this extra is used; initData replaces it with the stored copy.
		notice = (NoticeContentDTO)getIntent().getSerializableExtra("notice");
		// A non-empty value makes initData open the screen already replying to that user.
		replyUid = getIntent().getStringExtra("noticeMessage");
		// initView must run first: initData uses the views, textCopy and alertView that it
		// creates.
		initView();
		initData();
	}
	
	// 初始化数据
		private void initData() {
			// Reloads the notice so praises and comments come from local storage; a missing notice
			// closes the screen at once.
			notice = NoticeMainDao.getInstance(mContext).getNoticeById(notice.getId());
			if (notice != null) {
				sendState = notice.getSendState();
				mNoticeCommentList = notice.getNoticeComment();
				mNoticeSupportList = notice.getNoticeSupport();
				// getNoticeWriter with false yields the icon, with true the display name.
				mHeaderView.setImageResource(getNoticeWriter(notice.getUsrId(), false), getNoticeWriter(notice.getUsrId(), true));
				mNoticeWriter.setText(getNoticeWriter(notice.getUsrId(), true));
				mCommentNotice.setOnClickListener(ShareDetailsActivity.this);
				mNoticeContent.setOnLongClickListener(textCopy);
				cusWebUrlDto = notice.getCusWebUrlDto();
					// Without a link the post shows its own text and photo grid; with a link it
					// shows the link's text and a clickable link card.
					if (cusWebUrlDto == null) {
						mNoticeLink.setVisibility(View.GONE);
						mFlagLink.setVisibility(View.GONE);
						if (TextUtils.isEmpty(notice.getNoticeContent())) {
							mNoticeContent.setVisibility(View.GONE);
						}else {
							mNoticeContent.setVisibility(View.VISIBLE);
							mNoticeContent.setText(EmojiUtil.getInstace()
									.getEmoji(mContext, notice.getNoticeContent()));
							mNoticeContent.setTag(notice.getNoticeContent());
						}
						 // The grid appears only when photoUrl is non-empty, yet the thumbnail
						 // list smphoto_url is preferred when present.
						 if (TextUtils.isEmpty(notice.getPhotoUrl())) {
							mShaiPic.setVisibility(View.GONE);
						}else {
							mShaiPic.setVisibility(View.VISIBLE);
							String photoUrls = notice.getSmphoto_url();
							if (TextUtils.isEmpty(photoUrls)) {
								photoUrls = notice.getPhotoUrl();
							}
							// Column layout follows the picture count: one picture gets a single
							// column two thirds of the screen wide, four pictures a 2×2 grid, and
							// any other count three quarter-width columns. For example, "a,b,c,d"
							// splits into 4 and gives 2 columns.
							String[] picUrls = photoUrls.split(",");
							if (picUrls.length == 1) {
								mShaiPic.setNumColumns(1);
								mShaiPic.setColumnWidth(CCPApplication.screenWidth * 2 / 3);
							} else if (picUrls.length == 4) {
								mShaiPic.setNumColumns(2);
								mShaiPic.setColumnWidth(CCPApplication.screenWidth / 4);
							} else {
								mShaiPic.setNumColumns(3);
								mShaiPic.setColumnWidth(CCPApplication.screenWidth / 4);
							}
							showAdapter = new NoticePicShowAdapter(mContext);
							showAdapter.getPicUrlList().addAll(Arrays.asList(picUrls));
							mShaiPic.setAdapter(showAdapter);
							mShaiPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									Intent intent = new Intent();
									// Passes the whole URL list plus the tapped position, so the
									// viewer opens on the picture that was touched.
									intent.putStringArrayListExtra("noticeShow", (ArrayList<String>)showAdapter.getPicUrlList());
									intent.putExtra("imgShow", "noticeShow");
									intent.putExtra("index", position);
									intent.setClass(mContext, PublishImgShowActivity.class);
									startActivity(intent);
								}
							});
						}
					
					}else {
						if (TextUtils.isEmpty(cusWebUrlDto.getContent())) {
							mNoticeContent.setVisibility(View.GONE);
						}else {
							mNoticeContent.setVisibility(View.VISIBLE);
							mNoticeContent.setText(EmojiUtil.getInstace()
									.getEmoji(mContext, cusWebUrlDto.getContent()));
							mNoticeContent.setTag(cusWebUrlDto.getContent());
						}
						
						mNoticeLink.setVisibility(View.VISIBLE);
						//图片缩放
						mLinkPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
						if (TextUtils.isEmpty(cusWebUrlDto.getFirstPicUrl())) {
							mLinkPic.setVisibility(View.GONE);
						}else {
							mLinkPic.setVisibility(View.VISIBLE);
							ImageLoader.getInstance(mContext).DisplayImage(cusWebUrlDto.getFirstPicUrl(), mLinkPic, R.drawable.friends_sends_pictures_no);
						}
						// The link title is shown wrapped in 【】 brackets.
						mLinkTitle.setText("【"+cusWebUrlDto.getTitle()+"】");
						mFlagLink.setVisibility(View.VISIBLE);
						mNoticeLink.setOnClickListener(this);
					}
					mPublishTime.setText(TimeUtils.formatDateTime(notice.getNoticeTime(), ShareDetailsActivity.this.mContext));
					 // Delete is offered only when the notice is not in state 3 and the current
					 // user wrote it.
					 if (sendState != 3) {
						if (OrgUserInfoDTO.getInstance().getUserId().equals(notice.getUsrId())) {
							mDeleteNotice.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A new DeleteNoticeListener is bound to this notice each
									// time; the actual deletion runs only on the dialog's confirm
									// button.
									alertView.setContent(mContext.getString(R.string.str_prompt_delete_content));
									deleteListener= new DeleteNoticeListener(notice);
									alertView.setOnConfirmListener(deleteListener);
									alertView.setCanceledOnTouchOutside(true);
									alertView.show();
								}
							});
							mDeleteNotice.setVisibility(View.VISIBLE);
						}else {
							mDeleteNotice.setVisibility(View.GONE);
						}
					}else {
						mDeleteNotice.setVisibility(View.GONE);
					}
					// Reply mode opened from the intent: the hint names the user being replied to.
					if (!TextUtils.isEmpty(replyUid)) {
						isReply = true;
						String noticeWriter = UserInfoUtil.getInstance(mContext).getNoticeWriter(replyUid, true);
						editView.setHint(mContext.getResources().getString(R.string.str_reply_to)
								+ noticeWriter + ":");
					}
					// Fills both adapters and sets section visibility for the lists just loaded.
					notifyChanged();
			}else {
				// Calls the parent finish directly, so the override below, which reads notice, is
				// skipped and no result is set.
				super.finish();
			}
		}
		
		  /**
		   * Enters reply mode for replyUid. It toggles the keyboard, shows the target's name in
		   * the hint, scrolls to the bottom where the input is, and focuses the edit text.
		   */
		  private void replyComment() {
			  isReply = true;
			  inputMethod();
			  String noticeWriter = UserInfoUtil.getInstance(mContext).getNoticeWriter(replyUid, true);
			  editView.setHint(mContext.getResources().getString(R.string.str_reply_to)
					+ noticeWriter + ":");
			  sv.fullScroll(ScrollView.FOCUS_DOWN);
			  editView.editTextRequestFocus();
		}


		// 初始化view
	private void initView() {
		sv = (ScrollView) findViewById(R.id.sv);
		editView = (ShareEditView) findViewById(R.id.editview);
		mHeaderView = (HeaderView) findViewById(R.id.header_view);
		mNoticeWriter = (TextView)findViewById(R.id.tv_notice_writer);
		mFlagLink = (TextView)findViewById(R.id.tv_flag_link);
		mNoticeContent = (TextView)findViewById(R.id.tv_notice_text_content);
		mNoticeLink = (RelativeLayout)findViewById(R.id.rl_notice_link);
		mLinkPic = (ImageView)findViewById(R.id.iv_link_pic);
		mLinkTitle = (TextView)findViewById(R.id.tv_link_title);
		mTvNoticePraise = (TextView)findViewById(R.id.tv_notice_praise);
		mTvComment = (TextView)findViewById(R.id.tv_notice_comment);
		mShaiPic = (GridViewShowAll)findViewById(R.id.gv_shai_pic);
		mCommentNotice = (ImageView)findViewById(R.id.iv_comment_notice);
		mPublishTime = (TextView)findViewById(R.id.tv_publish_time);
		mDeleteNotice = (TextView)findViewById(R.id.btn_delete_notice);
		mGrNoticeSupport = (GridViewShowAll)findViewById(R.id.gv_notice_support);
		mLvNoticeComment = (ListView)findViewById(R.id.lv_notice_comment);
		mNoticeSupport = (LinearLayout)findViewById(R.id.ll_notice_support);
		mLlPraiseComment = (LinearLayout)findViewById(R.id.ll_praise_comment);
		mLlNoticePraise = (LinearLayout)findViewById(R.id.bt_notice_praise);
		mLlNoticeComment = (LinearLayout)findViewById(R.id.bt_notice_comment);
		mVseparate = (LinearLayout)findViewById(R.id.v_separate);
		// Any touch on the comment list hides the keyboard. Returning false lets the list still
		// handle the touch for scrolling and clicks.
		mLvNoticeComment.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputLayout();
				return false;
			}

		});

		imm = (InputMethodManager) mContext
		.getSystemService(Context.INPUT_METHOD_SERVICE);
		mNoticeContent.setOnTouchListener(StringUtils.getLinkedTextViewListener(ShareDetailsActivity.this.mContext));
		mLlPraiseHeaderView = (LinearLayout)findViewById(R.id.ll_praise_headerview);
		copyDeleteDialog = new ChooseHeadDialog(ShareDetailsActivity.this.mContext);
		copyDeleteDialog.setItemContent(
				R.string.str_copy, R.string.str_delete, -1);
		copyDeleteDialog.setCameraOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Copy button: puts the selected comment's text on the clipboard and confirms with
				// a toast.
				ClipboardManager clip = (ClipboardManager) ShareDetailsActivity.this.mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(noticeCommentDTO.getCometContent()); // 复制
				BaseToastV.getInstance(ShareDetailsActivity.this.mContext).showToastShort(ShareDetailsActivity.this.mContext.getString(R.string.str_copied_to_the_clipboard));
				copyDeleteDialog.dismiss();
			}
		});
		editView
		.setHint(getString(R.string.str_comment));
		editView.setOnSendListener(ShareDetailsActivity.this);

		copyDeleteDialog
				.setFileOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Delete button: the comment leaves the list and the screen first. It is
						// then saved locally marked deleted, and a server delete is queued with no
						// callback.
						mNoticeCommentList.remove(
								noticeCommentDTO);
						notifyChanged();
						NoticeCommentDeleteReqDTO deleteReq = new NoticeCommentDeleteReqDTO();
						deleteReq.setCometid(noticeCommentDTO.getId());
						deleteReq.setNoticeid(noticeCommentDTO.getNoticeId());
						deleteReq.setUsrid(OrgUserInfoDTO.getInstance()
								.getUserId());
						noticeCommentDTO.setDelete(true);
						NoticeCommentDao.getInstance(
								ShareDetailsActivity.this.mContext)
								.addNoticeComment(noticeCommentDTO);
						excutor.appendTask(new NoticCommentDeleteTask(
								deleteReq, null));
						copyDeleteDialog.dismiss();
					}
				});
		textCopy = new TextOnLongClickListenCopy(mContext);
		alertView = new AlertView(ShareDetailsActivity.this.mContext);
		// The praise/comment menu starts hidden and is toggled by the comment icon.
		mLlPraiseComment.setVisibility(View.GONE);
		mLlNoticePraise.setOnClickListener(this);
		mLlNoticeComment.setOnClickListener(this);
		mGrAdapter = new ShareSupportAdatper(mContext);
		mGrNoticeSupport.setAdapter(mGrAdapter);
		mGrNoticeSupport.setOnItemClickListener(supportListener);
		mLvAdapter = new ShareCommentAdatper(mContext);
		mLvNoticeComment.setAdapter(mLvAdapter);
		// A long press opens copy/delete; a plain tap replies, or offers delete when the comment
		// is the user's own.
		mLvNoticeComment.setOnItemLongClickListener(noticeCommentlistener);
		mLvNoticeComment.setOnItemClickListener(noticeCommentReplylistener);
		mHeaderView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the contact page of the notice's author, identified by the
				// "contact_details_id" key.
				Bundle bundle = new Bundle();
				bundle.putString("contact_details", "contact_details_id");
				bundle.putString("contact_details_id", notice.getUsrId());
				ContactDetailsActivity.startActivity(mContext, bundle);
			}
		});
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Hides the keyboard before leaving through finish(), so the result is still set.
			imm.hideSoftInputFromWindow(ShareDetailsActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private AdapterView.OnItemLongClickListener noticeCommentlistener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes mNoticeCommentList, the same list that notifyChanged hands to
			// the comment adapter.
			noticeCommentDTO = mNoticeCommentList.get(position);
			// Delete is shown only when the current user wrote the comment; copy is always
			// offered.
			if(OrgUserInfoDTO.getInstance().getUserId().equals(noticeCommentDTO.getCometUsrId())){
				copyDeleteDialog.btnTwo.setVisibility(View.VISIBLE);
			}else {
				copyDeleteDialog.btnTwo.setVisibility(View.GONE);
			}
			copyDeleteDialog.show();
			// Returns true: the long press is handled, so no click follows it.
			return true;
		}
	};
	
	
	/**
	 * Visibility rules: the whole section shows when either list is non-empty, the praise header
	 * only when there are praises, and the separator only when both lists are non-empty. Example:
	 * 2 praises and 0 comments gives a visible section and header with the separator gone. The
	 * adapters then receive the current list objects.
	 */
	private void notifyChanged() {
		if (mNoticeSupportList.size() > 0 || mNoticeCommentList.size() > 0) {
			mNoticeSupport.setVisibility(View.VISIBLE);
			if (mNoticeSupportList.size() > 0) {
				mLlPraiseHeaderView.setVisibility(View.VISIBLE);
				if (mNoticeCommentList.size() > 0) {
					mVseparate.setVisibility(View.VISIBLE);
				}else {
					mVseparate.setVisibility(View.GONE);
				}
			}else {
				mVseparate.setVisibility(View.GONE);
				mLlPraiseHeaderView.setVisibility(View.GONE);
			}
		}else {
			mNoticeSupport.setVisibility(View.GONE);
		}
		mGrAdapter.setmPraiseList(mNoticeSupportList);
		mLvAdapter.setmPraiseList(mNoticeCommentList);
		mGrAdapter.notifyDataSetChanged();
		mLvAdapter.notifyDataSetChanged();
	}


	private AdapterView.OnItemClickListener noticeCommentReplylistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Records the tapped comment so that sendComment can open the delete dialog on it when
			// it is the user's own.
			noticeCommentDTO = mNoticeCommentList.get(position);
			sendComment(noticeCommentDTO.getCometUsrId());
		}
	};

	private AdapterView.OnItemClickListener supportListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Opens the personal share page of the user who gave the tapped praise.
			NoticePraiseDTO praise = mNoticeSupportList.get(position);
			Intent intent = new Intent(mContext, PersonalShareActivity.class);
			intent.putExtra("userid", praise.getSupport_UId());
			mContext.startActivity(intent);
		}

	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_comment_notice) {
			long now = System.currentTimeMillis();
			// A reopen less than 200 ms after closeLlPraiseComment ran is ignored; the check only
			// matters when the menu is hidden.
			if (now - closeTime > 200) {
				if (mLlPraiseComment.getVisibility() == View.VISIBLE) {
					closeLlPraiseComment();
				}else {
					Animation popupstart = AnimationUtils.loadAnimation(this,
							R.anim.popupstart);
					mLlPraiseComment.startAnimation(popupstart);
					mLlPraiseComment.setVisibility(View.VISIBLE);
					// The label follows the stored record: Issupport 0 means currently praised and
					// shows cancel. A missing record or Issupport 1 shows praise.
					NoticePraiseDTO noticePraise = NoticePraiseDao.getInstance(mContext).getNoticePraise(OrgUserInfoDTO.getInstance().getUserId(), notice.getId());
					if(noticePraise == null){
						mTvNoticePraise.setText(mContext.getString(R.string.str_praise));
					}else if(noticePraise.getIssupport() == 0){
						mTvNoticePraise.setText(mContext.getString(R.string.str_cancel));
					}else{
						mTvNoticePraise.setText(mContext.getString(R.string.str_praise));
					}
					// For state 3 the menu still opens, but its praise and comment buttons are
					// disabled.
					if (sendState == 3) {
						mTvNoticePraise.setEnabled(false);
						mTvComment.setEnabled(false);
						mLlNoticePraise.setEnabled(false);
						mLlNoticeComment.setEnabled(false);
					}else {
						mTvNoticePraise.setEnabled(true);
						mTvComment.setEnabled(true);
						mLlNoticePraise.setEnabled(true);
						mLlNoticeComment.setEnabled(true);
					}
				}
			}
		}else if (v.getId() == R.id.bt_notice_praise) {
			// Toggles the user's praise: a new record starts at 0 (praised), and an existing one
			// flips between 0 and 1 (cancelled). For example, a stored 0 becomes 1 and every entry
			// of this user is removed from the list.
			if (sendState != 3) {
				String userId = OrgUserInfoDTO.getInstance().getUserId();
				NoticePraiseDTO noticePraise = praiseDao.getNoticePraise(userId, notice.getId());
				if(noticePraise == null){
					//如果库中没有，就代表点赞
					noticePraise = new NoticePraiseDTO();
					noticePraise.setSupport_UId(userId);
					noticePraise.setNoticeId(notice.getId());
					noticePraise.setIssupport(0);
				}else if(noticePraise.getIssupport() == 0){
					//如果点赞，就改为取消
					noticePraise.setIssupport(1);
				}else{
					//如果已取消，就改为点赞
					noticePraise.setIssupport(0);
				}
				noticePraise.setSupportTime(System.currentTimeMillis());
				praiseDao.addNoticePraise(noticePraise);
				if(noticePraise.getIssupport()==0){
					//点赞有，就加进去
					mNoticeSupportList.add(noticePraise);
				}else{
					//取消的话，就判断在不在，在的话就删除
					List<NoticePraiseDTO> tempList =new ArrayList<NoticePraiseDTO>();
					for(NoticePraiseDTO temp : mNoticeSupportList){
						if(userId.equals(temp.getSupport_UId())){
						tempList.add(temp);
					}
					}
					for(NoticePraiseDTO temp : tempList){
						mNoticeSupportList.remove(temp);
					}
				}
				// Marked successful and redrawn before the server task has run, so the screen
				// changes at once.
				noticePraise.setIsSuccess(1);
				handler.sendEmptyMessage(0);
				excutor.appendTask(new NoticePraiseTask(noticePraise, new ITaskCallBack() {

					// Failure with a payload is treated as the notice having been deleted on the
					// server. The local copy is removed and finish() reports a deletion.
					@Override
					public void fail(Object obj) {
						super.fail(obj);
						showToast(R.string.str_toast_the_micro_share_has_been_deleted);
						NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
						isDelete = true;
						ShareDetailsActivity.this.finish();
					}

					@Override
					public void fail() {
						super.fail();
						showToast(R.string.no_network);
					}
				}));
			}
		}
		else if (v.getId() == R.id.bt_notice_comment) {
			if (sendState != 3) {
				// Starts a plain comment: the menu closes, any reply mode is dropped, and the
				// keyboard is toggled open.
				mLlPraiseComment.setVisibility(View.GONE);
				editView.onBack();
				editView.editTextRequestFocus();
				isReply = false;
				inputMethod();
			}
		}
		else if (v.getId() == R.id.rl_notice_link) {
			// Opens the link page with the full link DTO as the "noticeLink" extra.
			Intent intent = new Intent(mContext, ShareLinkActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("noticeLink", cusWebUrlDto);
			intent.putExtras(b);
			startActivity(intent);
		}
	}
	
	private void hideInput() {
		imm.hideSoftInputFromWindow(ShareDetailsActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	
	

	/**
	 * Created on the main thread, so task callbacks and updateNow reach the views through it.
	 * Message 0 only redraws; message 2 reloads both lists from the DAOs first.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			 switch (msg.what) {
			case 0:
				notifyChanged();
				break;
			case 2:
				// Replaces the list objects; notifyChanged then passes the new ones to the
				// adapters.
				mNoticeCommentList = NoticeCommentDao.getInstance(ShareDetailsActivity.this).getNoticeCommentList(notice.getId());
				mNoticeSupportList = NoticePraiseDao.getInstance(mContext).getNoticePraiseList(notice.getId());
				
				sv.fullScroll(ScrollView.FOCUS_DOWN);//滚动到底部
				notifyChanged();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Kept so that the confirm listener built when the delete button was last pressed stays
	 * referenced.
	 */
	private DeleteNoticeListener deleteListener;

	class DeleteNoticeListener implements DialogInterface.OnClickListener {
		private NoticeContentDTO notice;

		
		public DeleteNoticeListener(NoticeContentDTO notice) {
			super();
			this.notice = notice;
		}

		public NoticeContentDTO getNotice() {
			return notice;
		}

		public void setNotice(NoticeContentDTO notice) {
			this.notice = notice;
		}

		/**
		 * The local delete and finish() run before the server task is queued. finish() sees
		 * isDelete set and broadcasts the deletion, and the task callbacks do nothing further.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			isDelete = true;
			NoticeDeleteReqDTO noticeReq = new NoticeDeleteReqDTO();
			noticeReq.setNoticeid(notice.getId());
			noticeReq.setUsrid(OrgUserInfoDTO.getInstance().getUserId());
			NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
			ShareDetailsActivity.this.finish();
			// 删除服务器notice
			excutor.appendTask(new NoticeDeleteTask(noticeReq, new ITaskCallBack() {
				
				@Override
				public void success() {
					super.success();
				}
				
				@Override
				public void fail(Object obj) {
					super.fail(obj);
				} 
			}));
		}
	}
	
		@Override
		public void finish() {
		Intent intent = new Intent(this,PersonalShareActivity.class);
		// The caller's list position is echoed back, -1 when none was given, so the caller can
		// update or remove that row.
		int index = getIntent().getIntExtra("position", -1);
		intent.putExtra("position", index);
		// Not deleted: the current praise and comment lists are attached to the notice and
		// returned with RESULT_BRING.
		if (!isDelete) {
			notice.setNoticeSupport(mNoticeSupportList);
			notice.setNoticeComment(mNoticeCommentList);
			intent.putExtra("notice", notice);
			setResult(Constants.RESULT_BRING, intent);
		}else {
			// Deleted: other screens learn of it through the "com.jh.ccp.delete_notice" broadcast
			// carrying the notice, and the caller gets RESULT_DELETE with only the position.
			Intent intentBroadcast = new Intent();  
			intentBroadcast.setAction("com.jh.ccp.delete_notice");
			Bundle bundle = new Bundle();
			bundle.putSerializable("delete_notice", notice);
			intentBroadcast.putExtras(bundle);  
			sendBroadcast(intentBroadcast);  
			setResult(Constants.RESULT_DELETE, intent);
		}
		super.finish();
	}

		/**
		 * Closes the praise/comment menu with its exit animation and records closeTime for the 200
		 * ms reopen guard.
		 */
		private void closeLlPraiseComment() {
			closeTime = System.currentTimeMillis();
			Animation popupend = AnimationUtils.loadAnimation(this,R.anim.popupend);
			mLlPraiseComment.startAnimation(popupend);
			mLlPraiseComment.setVisibility(View.GONE);
		}

		/**
		 * Returns the author's name (isGetName true) or icon (false) from UserInfoDao. An unknown
		 * user gets the first five characters of the id as the name, or "" for an empty id, and a
		 * null icon. A known user with an empty icon also yields null.
		 */
		public String getNoticeWriter(String topicUserid, boolean isGetName) {
			UserInfoDTO userDto;
			String writerName = null;
			String writerIcon = null;

			userDto = mUserDao.getUserInfo(topicUserid);
			if (userDto == null) {
				writerName = isGetName ? ((TextUtils.isEmpty(topicUserid) ? ""
						: topicUserid.substring(0, 5))) : null;
			} else {
				writerName = userDto.getName();
				writerIcon = userDto.getHeaderIcon();
			}
			return isGetName ? writerName : (TextUtils.isEmpty(writerIcon) ? null
					: writerIcon);
		} 
		
		/**
		 * Used by the comment list's touch listener; it works like hideInput.
		 */
		private void hideInputLayout() {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}	
		
		/**
		 * Posts message 2 so that the reload and scroll run on the handler's thread, whichever
		 * thread calls this.
		 */
		public void updateNow(){
			handler.sendEmptyMessage(2);
		}


		@Override
		public void onSend(String text) {
			// Sending is ignored for state 3. The text passes through regexBlank, and an empty
			// result only shows a toast.
			if (sendState!=3) {
				editView.editTextRequestFocus();
				String content = StringUtils.regexBlank(text);
				
				if(TextUtils.isEmpty(content)){
					this.showToast(R.string.str_content_cannot_be_empty);
				}else {
					// Restores the plain comment hint before sending, since reply mode ends with
					// this send.
					editView.setHint(getString(R.string.str_comment));
					hideInput();
					sendComment(content,replyUid);
				}
			}
		}
		
		// 发送评论或回复
		private void sendComment(String contentStr,String replyuid) {
			NoticeCommentReqDTO commentReq = new NoticeCommentReqDTO();
			NoticeCommentDTO cusCommentDto = new NoticeCommentDTO();
			// In reply mode the target is taken from replyUid. isReply is cleared afterwards, so
			// the next send is a plain comment unless a reply is started again.
			if(isReply){
				cusCommentDto.setReplyuid(replyUid);
			}
			cusCommentDto.setCometContent(contentStr);
			cusCommentDto.setCometTime(new Date());
			cusCommentDto.setCometUsrId(OrgUserInfoDTO.getInstance().getUserId());
			cusCommentDto.setNoticeId(notice.getId());
			cusCommentDto.setSendState(false);
			NoticeCommentDao.getInstance(mContext).addNoticeComment(cusCommentDto);
			mNoticeCommentList.add(cusCommentDto);
			isReply = false;
			notifyChanged();
			sv.fullScroll(ScrollView.FOCUS_DOWN);//滚动到底部
			commentReq.setCusCommentDto(cusCommentDto);
			excutor.appendTask(new NoticeCommentTask(commentReq,new ITaskCallBack() {
				@Override
				public void success() {
					 super.success();
					 handler.sendEmptyMessage(0);
				}
				@Override
				public void fail(Object obj) {
					super.fail(obj);
					showToast(R.string.str_toast_the_micro_share_has_been_deleted);
					isDelete = true;
					NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
					ShareDetailsActivity.this.finish();
				}
			}));
		}
		
		/**
		 * toggleSoftInput flips the keyboard, so callers use it to open the keyboard while it is
		 * hidden.
		 */
		private void inputMethod() {
			imm
			.toggleSoftInput(
					0,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		@Override
		public void onBackPressed() {
			// editView.onBack returning true means the input consumed the back press; otherwise
			// the normal back handling runs.
			if (!editView.onBack()) {
				super.onBackPressed();
			}
		}
}
