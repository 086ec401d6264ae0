/*
 * Renders the notice feed of NoticeActivity: each row shows the writer's header and name, the
 * publish time, either plain text with a photo grid or a link card, the praise names and comment
 * lines, and owner-only visibility and delete controls. getView recycles rows through ViewHolder,
 * then hands off to initLinkNotice or initNoLinkNotice depending on whether the notice carries a
 * link DTO, and to initPraiseComment unless the owner's send has failed. Deleting a notice or a
 * comment changes the local DAO first, then the in-memory list, refreshes the list, and queues a
 * server task on the shared ConcurrenceExcutor. One comment-button popup is shared by all rows
 * through popupWindow, popupwindowNotice and endTime, and several listeners cast mContext back to
 * NoticeActivity to reach its methods.
 */
package com.jh.ccp.adapter;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;
import com.jh.ccp.activity.NoticeActivity;
import com.jh.ccp.activity.NoticeTextLinkActivity;
import com.jh.ccp.activity.PersonalShareActivity;
import com.jh.ccp.activity.PublishImgShowActivity;
import com.jh.ccp.activity.ShareDetailsActivity;
import com.jh.ccp.activity.ShareLinkActivity;
import com.jh.ccp.activity.VisiblePersonnelActivity;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.NoticeCommentDeleteReqDTO;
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
import com.jh.ccp.dao.task.NoticCommentDeleteTask;
import com.jh.ccp.dao.task.NoticeDeleteTask;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.ImageLoader;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.TextOnLongClickListenCopy;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.view.AlertView;
import com.jh.ccp.view.ChooseHeadDialog;
import com.jh.ccp.view.HeaderView;
import com.jh.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeAdapter extends BaseAdapter {
	/**
	 * Typed as Context but only ever assigned the NoticeActivity passed to the constructor, which
	 * is why the listeners below can cast it back to NoticeActivity.
	 */
	private Context mContext;
	/**
	 * Notice whose action popup was opened last; set in initPopup, cleared when the same notice's
	 * popup is toggled off, and exposed through getPopupwindowNotice.
	 */
	private NoticeContentDTO popupwindowNotice;
	/**
	 * Attached to the popup's praise button in initPopup; stays null until setClickPraise is
	 * called, leaving that button without a handler.
	 */
	private OnClickListener clickPraise;
	private LayoutInflater mInflater;
	/**
	 * Backing list of the adapter; getNoticeList hands out this same list, so anyone changing it
	 * must call notifyDataSetChanged afterwards.
	 */
	private List<NoticeContentDTO> mNoticeList = new ArrayList<NoticeContentDTO>();
	/**
	 * The single popup shared by every row; null when none has been opened through initPopWindow
	 * or after it was toggled off there.
	 */
	private PopupWindow popupWindow;
	private ConcurrenceExcutor excutor;
	private AlertView alertView;
	private UserInfoDao mUserDao;
	/**
	 * Cache for getNoticeWriter keyed by user id; only found users are stored, so an unknown id is
	 * looked up in the DAO again each time.
	 */
	private Map<String, UserInfoDTO> userMap = new HashMap<String, UserInfoDTO>();
	/**
	 * Time in milliseconds of the last popup dismissal, written by the dismiss listener and read
	 * by initPopWindow to tell a closing tap from a new one.
	 */
	private long endTime;
	/**
	 * Replaced on every delete-button tap, so it always carries the notice of the most recent tap.
	 */
	private DeleteNoticeListener deleteListener;
	/**
	 * One copy-on-long-press listener shared by the text views of all rows.
	 */
	private TextOnLongClickListenCopy textCopy;

	public NoticeAdapter(NoticeActivity ctx) {
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
		excutor = ConcurrenceExcutor.getInstance();
		alertView = new AlertView(mContext);
		mUserDao = UserInfoDao.getInstance(mContext);
		textCopy = new TextOnLongClickListenCopy(mContext);
	}

	public NoticeContentDTO getPopupwindowNotice() {
		return popupwindowNotice;
	}

	public void setClickPraise(OnClickListener clickPraise) {
		this.clickPraise = clickPraise;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<NoticeContentDTO> getNoticeList() {
		return mNoticeList;
	}

	@Override
	public int getCount() {
		return mNoticeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the notice; callers need
		// getNoticeList().get(position) to reach the data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The notice is fetched before the row view is prepared, so both new and recycled rows
		// bind the same data.
		final NoticeContentDTO notice = mNoticeList.get(position);
		// Listeners that read their notice from a view tag are attached only once, when the row is
		// inflated; the tags are refreshed on every bind below, so a recycled row always acts on
		// its current notice.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_notice, null);
			holder = new ViewHolder();
			holder.mIvHead = (HeaderView) convertView
					.findViewById(R.id.header_view);
			holder.mTvFlagLink = (TextView) convertView
					.findViewById(R.id.tv_flag_link);
			holder.mTvNoticeWriter = (TextView) convertView
					.findViewById(R.id.tv_notice_writer);
			holder.mTvTextContent = (TextView) convertView
					.findViewById(R.id.tv_notice_text_content);
			holder.mRlNoticeLink = (RelativeLayout) convertView
					.findViewById(R.id.rl_notice_link);
			holder.mIvLinkPic = (ImageView) convertView
					.findViewById(R.id.iv_link_pic);
			holder.mIvVisual = (ImageView) convertView
					.findViewById(R.id.iv_visual);
			holder.mTvVisual = convertView.findViewById(R.id.tv_visual);
			holder.mTvLinkTitle = (TextView) convertView
					.findViewById(R.id.tv_link_title);
			holder.mGvShaiPic = (GridView) convertView
					.findViewById(R.id.gv_shai_pic);
			holder.mTvPublishTime = (TextView) convertView
					.findViewById(R.id.tv_publish_time);
			holder.mBtDeleteNotice = (TextView) convertView
					.findViewById(R.id.btn_delete_notice);
			holder.mBtCommentNotice = (ImageView) convertView
					.findViewById(R.id.iv_comment_notice);
			holder.mLlPraiseCommentContent = (LinearLayout) convertView
					.findViewById(R.id.ll_praise_comment_content);
			holder.mLlPraise = (RelativeLayout) convertView
					.findViewById(R.id.ll_praise);
			holder.mRlSendFail = convertView.findViewById(R.id.rl_send_fail);
			holder.mTvPraiseUsername = (TextView) convertView
					.findViewById(R.id.tv_praise_username);
			holder.mLlNoticeComment = (LinearLayout) convertView
					.findViewById(R.id.tv_notice_comment);
			holder.mTvFullText = (TextView) convertView
					.findViewById(R.id.tv_full_text);
			holder.mTVTextContentLink = (TextView) convertView
					.findViewById(R.id.tv_notice_text_link_content);
			holder.mTvFullText.setOnClickListener(fullTextNotice);
			holder.mVSeparate = convertView.findViewById(R.id.v_separate);
			holder.mTvNoticeWriter.setOnClickListener(startPersonalShare);
			holder.mIvHead.setOnClickListener(startPersonalShare);
			holder.mTVTextContentLink.setOnClickListener(startTextLinkNotice);
			// Each inflated row owns one picture adapter, reused and refilled whenever the row is
			// recycled.
			holder.showAdapter = new NoticePicShowAdapter(mContext);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String userid = notice.getUsrId();
		// A missing user id becomes an empty string so the DAO lookup, the substring fallback and
		// the equals checks below work on it.
		if (userid == null) {
			userid = "";
		}
		UserInfoDTO userInfo = mUserDao.getUserInfo(userid);
		String writerPortrail = null;
		String writer = null;
		String writerName = null;
		if (userInfo != null) {
			writer = userInfo.getRealName();
			writerPortrail = userInfo.getHeaderIcon();
			writerName = userInfo.getName();
		} else {
			// Unknown writer: the first up to five characters of the id stand in for both the name
			// and the header text, e.g. id "a1b2c3d4" gives "a1b2c"; the portrait stays null.
			writerName = userid.substring(0, Math.min(5, userid.length()));
			writer = userid.substring(0, Math.min(5, userid.length()));
		}
		holder.mIvHead.setImageResource(writerPortrail, writer);
		holder.mTvNoticeWriter.setText(writerName);
		holder.mTvPublishTime.setText(TimeUtils.formatDateTime(notice.getNoticeTime(),mContext));
		// Tags are reset on each bind because the shared listeners read the notice from the
		// clicked view.
		holder.mTvFullText.setTag(notice);
		holder.mTvNoticeWriter.setTag(notice);
		holder.mIvHead.setTag(notice);
		// Below Honeycomb the text content is not ellipsized; from Honeycomb on it is cut at the
		// end.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			holder.mTvTextContent.setEllipsize(null);
		} else {
			holder.mTvTextContent.setEllipsize(TextUtils.TruncateAt.END);
		}
		// Current user's id; an unset id becomes an empty string so the comparison below fails
		// instead of throwing.
		String userId = OrgUserInfoDTO.getInstance().getUserId();
		holder.mTvTextContent.setOnLongClickListener(textCopy);
		holder.mTvTextContent
				.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
		if (userId == null) {
			userId = "";
		}
		// Hidden first because the row may be recycled from one where the label was shown.
		holder.mTvVisual.setVisibility(View.GONE);
		// Owner controls appear only for the current user's own notice whose send state is not 3,
		// the state a failed notice is given while it is being resent.
		if (userId.equals(notice.getUsrId())
				&& notice.getSendState() != 3) {
			if (notice.isIsPublic()) {// 公开
				holder.mIvVisual.setVisibility(View.GONE);
			} else {
				holder.mIvVisual.setVisibility(View.VISIBLE);
				String authuids = notice.getAuthuids();
				// An authorised-user list that equals the owner's own id means only the owner can
				// see it: a lock icon with no click action; any other list is stored as the tag
				// and opened in VisiblePersonnelActivity.
				if (authuids.equals(userId)) {// 自己可见
					holder.mIvVisual
							.setImageResource(R.drawable.selector_notice_privaty);
					holder.mIvVisual.setOnClickListener(null);
				} else {
					holder.mIvVisual.setTag(notice.getAuthuids());
					holder.mIvVisual
							.setImageResource(R.drawable.selector_notice_visual);// 可见人员
					holder.mIvVisual.setOnClickListener(startVisualInfo);
					holder.mTvVisual.setVisibility(View.VISIBLE);
				}
			}
			holder.mBtDeleteNotice.setVisibility(View.VISIBLE);
			holder.mBtDeleteNotice.setTag(notice);
			// A new listener per bind, but the notice is read from the tag when clicked, so it
			// matches the row at that moment.
			holder.mBtDeleteNotice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NoticeContentDTO noticeContent = (NoticeContentDTO) v.getTag();
					alertView.setContent(mContext
							.getString(R.string.str_prompt_delete_content));
					// Confirming the dialog runs DeleteNoticeListener.onClick for this notice.
					deleteListener = new DeleteNoticeListener(noticeContent);
					alertView.setOnConfirmListener(deleteListener);
					alertView.setCanceledOnTouchOutside(true);
					alertView.show();
				}
			});
		} else {
			holder.mIvVisual.setVisibility(View.GONE);
			holder.mBtDeleteNotice.setVisibility(View.GONE);
		}
		// 链接
		if (notice.getCusWebUrlDto() == null) {
			initNoLinkNotice(position, notice, holder);
		} else {
			initLinkNotice(notice, holder);
		}
		// 发送失败
		if (userid.equals(OrgUserInfoDTO.getInstance().getUserId())
				&& notice.getSendState() == 1) {
			holder.mRlSendFail.setVisibility(View.VISIBLE);
			holder.mRlSendFail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					notice.setSendState(3);
					notifyDataSetChanged();
					((NoticeActivity) mContext).adapterSendNotice(notice);
				}
			});
			holder.mLlPraiseCommentContent.setVisibility(View.GONE);
		} else {
			holder.mRlSendFail.setVisibility(View.GONE);
			// The listener is cleared so a recycled row cannot resend the notice it showed before.
			holder.mRlSendFail.setOnClickListener(null);
			// 添加赞评数据
			initPraiseComment(notice, holder);
		}
		// Final copy of the holder so the anonymous listener can anchor the popup to this row's
		// comment button.
		final ViewHolder rowHolder = holder;
		holder.mBtCommentNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initPopWindow(rowHolder.mBtCommentNotice, notice);
			}
		});
		return convertView;
	}

	/**
	 * Shows the praise and comment block when either list has entries, and the separator only when
	 * both do; comment lines are rebuilt from scratch on every bind since the container is
	 * recycled with the row.
	 */
	private void initPraiseComment(NoticeContentDTO notice, ViewHolder holder) {
		List<NoticePraiseDTO> noticeSupport = notice.getNoticeSupport();
		List<NoticeCommentDTO> noticeComment = notice.getNoticeComment();
		if ((noticeComment != null && noticeComment.size() > 0)
				|| (noticeSupport != null && noticeSupport.size() > 0)) {
			holder.mLlPraiseCommentContent.setVisibility(View.VISIBLE);
			if (noticeComment != null && noticeSupport != null) {
				if (noticeComment.size() > 0 && noticeSupport.size() > 0) {
					holder.mVSeparate.setVisibility(View.VISIBLE);
				} else {
					holder.mVSeparate.setVisibility(View.GONE);
				}
			} else {
				holder.mVSeparate.setVisibility(View.GONE);
			}
			if (noticeSupport != null && noticeSupport.size() > 0) {
				holder.mLlPraise.setVisibility(View.VISIBLE);
				// setPraiseText is only reached with a non-empty praise list, which it depends on
				// when it reads the first entry.
				CharSequence supportUserName = setPraiseText(noticeSupport);
				holder.mTvPraiseUsername.setText(supportUserName);
				// LinkMovementMethod is what lets the clickable name spans receive taps.
				holder.mTvPraiseUsername.setMovementMethod(LinkMovementMethod
						.getInstance());
			} else {
				holder.mLlPraise.setVisibility(View.GONE);
			}
			// Emptied before adding, otherwise a recycled row would keep the comments of its
			// previous notice.
			holder.mLlNoticeComment.removeAllViews();
			if (noticeComment != null && noticeComment.size() > 0) {
				for (int i = 0; i < noticeComment.size(); i++) {
					NoticeCommentDTO noticeCommentDTO = noticeComment.get(i);
					TextView commentView = setComment(noticeCommentDTO, notice);
					holder.mLlNoticeComment.addView(commentView);
				}
				holder.mLlNoticeComment.setVisibility(View.VISIBLE);
			} else {
				holder.mLlNoticeComment.setVisibility(View.GONE);
			}
		} else {
			holder.mLlPraiseCommentContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Link notice: the photo grid is hidden and the text comes from the link DTO instead of the
	 * notice. Text over 140 characters that contains a URL goes to the link text view, which opens
	 * NoticeTextLinkActivity with the whole text; any other text goes to the emoji text view, with
	 * the "full text" button shown past 140 characters. E.g. 200 characters with a URL uses the
	 * link view, 200 without a URL uses the emoji view plus the button, 100 characters uses the
	 * emoji view alone.
	 */
	private void initLinkNotice(NoticeContentDTO notice, ViewHolder holder) {
		holder.mGvShaiPic.setVisibility(View.GONE);
		holder.mTvFlagLink.setVisibility(View.VISIBLE);
		holder.mTvFullText.setVisibility(View.GONE);
		NoticeLinkTypeDTO cusWebUrlDto = notice.getCusWebUrlDto();
		String content = cusWebUrlDto.getContent();

		if (TextUtils.isEmpty(content)) {
			holder.mTvTextContent.setVisibility(View.GONE);
			holder.mTvFullText.setVisibility(View.GONE);
			holder.mTVTextContentLink.setVisibility(View.GONE);
		} else {
			if (StringUtils.hasUrl(content) && content.length() > 140) {
				holder.mTvFullText.setVisibility(View.GONE);
				holder.mTvTextContent.setVisibility(View.GONE);
				holder.mTVTextContentLink.setVisibility(View.VISIBLE);
				holder.mTVTextContentLink.setText(content);
				holder.mTVTextContentLink.setTag(content);
			} else {
				holder.mTVTextContentLink.setVisibility(View.GONE);
				if (content.length() > 140) {
					holder.mTvFullText.setVisibility(View.VISIBLE);
				} else {
					holder.mTvFullText.setVisibility(View.GONE);
				}

				holder.mTvTextContent.setVisibility(View.VISIBLE);
				holder.mTvTextContent.setText(EmojiUtil.getInstace()
						.getEmoji(mContext, content));
				holder.mTvTextContent.setTag(content);
			}
		}

		// The DTO is tagged on the card so startLinkNotice can pass it on.
		holder.mRlNoticeLink.setTag(cusWebUrlDto);
		holder.mRlNoticeLink.setVisibility(View.VISIBLE);
		holder.mIvLinkPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Without a preview picture URL the image view is hidden; otherwise it loads
		// asynchronously with a placeholder.
		if (TextUtils.isEmpty(cusWebUrlDto.getFirstPicUrl())) {
			holder.mIvLinkPic.setVisibility(View.GONE);
		} else {
			holder.mIvLinkPic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(mContext).DisplayImage(
					cusWebUrlDto.getFirstPicUrl(),
					holder.mIvLinkPic,
					R.drawable.friends_sends_pictures_no);

		}
		// Below Honeycomb the title has no line limit and no ellipsis; otherwise it is cut to two
		// lines with an end ellipsis.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			holder.mTvLinkTitle.setEllipsize(null);
			holder.mTvLinkTitle.setMaxLines(Integer.MAX_VALUE);
		} else {
			holder.mTvLinkTitle.setEllipsize(TextUtils.TruncateAt.END);
			holder.mTvLinkTitle.setMaxLines(2);
		}
		holder.mTvLinkTitle.setText("【" + cusWebUrlDto.getTitle() + "】");
		holder.mRlNoticeLink.setOnClickListener(startLinkNotice);
	}

	/**
	 * The tag is the authorised-user string set in getView, passed to VisiblePersonnelActivity
	 * under "visual".
	 */
	private OnClickListener startVisualInfo = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			Intent intent = new Intent(mContext, VisiblePersonnelActivity.class);
			intent.putExtra("visual", tag);
			mContext.startActivity(intent);
		}
	};
	/**
	 * Opens the writer's personal page with request code 1002, the same code the praise and
	 * comment name spans use, so NoticeActivity receives these results together.
	 */
	private OnClickListener startPersonalShare = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, PersonalShareActivity.class);
			intent.putExtra("userid", ((NoticeContentDTO) v.getTag())
					.getUsrId());
			((NoticeActivity) mContext).startActivityForResult(intent,
					1002);

		}
	};

	/**
	 * Plain notice: the link flag and card are hidden, and the text placement follows the same
	 * 140-character and URL rule as initLinkNotice, but uses the notice's own content.
	 */
	private void initNoLinkNotice(final int position, final NoticeContentDTO notice,
			ViewHolder holder) {
		// 不带链接
		holder.mTvFlagLink.setVisibility(View.GONE);
		holder.mRlNoticeLink.setVisibility(View.GONE);
		String noticeContent = notice.getNoticeContent();
		if (TextUtils.isEmpty(noticeContent)) {
			holder.mTvTextContent.setVisibility(View.GONE);
			holder.mTvFullText.setVisibility(View.GONE);
			holder.mTVTextContentLink.setVisibility(View.GONE);
		} else {
			if (StringUtils.hasUrl(noticeContent) && noticeContent.length() > 140) {
				holder.mTvFullText.setVisibility(View.GONE);
				holder.mTvTextContent.setVisibility(View.GONE);
				holder.mTVTextContentLink.setVisibility(View.VISIBLE);
				holder.mTVTextContentLink.setText(noticeContent);
				holder.mTVTextContentLink.setTag(noticeContent);
			} else {
				holder.mTVTextContentLink.setVisibility(View.GONE);
				if (noticeContent.length() > 140) {
					holder.mTvFullText.setVisibility(View.VISIBLE);
				} else {

					holder.mTvFullText.setVisibility(View.GONE);
				}

				holder.mTvTextContent.setVisibility(View.VISIBLE);
				holder.mTvTextContent.setText(EmojiUtil.getInstace().getEmoji(mContext,noticeContent));
				holder.mTvTextContent.setTag(noticeContent);
			}
		}
		// The grid is shown when either the full-size or the thumbnail list is non-empty; the grid
		// itself prefers thumbnails and falls back to full-size URLs.
		if (TextUtils.isEmpty(notice.getPhotoUrl())
				&& TextUtils.isEmpty(notice.getSmphoto_url())) {
			holder.mGvShaiPic.setVisibility(View.GONE);
		} else {
			holder.mGvShaiPic.setVisibility(View.VISIBLE);
			// 图片
			String smphoto_url = notice.getSmphoto_url();
			if (TextUtils.isEmpty(smphoto_url)) {
				smphoto_url = notice.getPhotoUrl();
			}
			// URLs are comma-separated. One picture gets a single column two thirds of the screen
			// wide, four get a 2x2 grid, any other count gets three columns, the multi-picture
			// widths being a quarter of the screen; on a 1080-pixel screen that is 720 or 270.
			String[] urls = smphoto_url.split(",");
			if (urls.length == 1) {
				holder.mGvShaiPic.setNumColumns(1);
				holder.mGvShaiPic
						.setColumnWidth(CCPApplication.screenWidth * 2 / 3);
			} else {
				if (urls.length == 4) {
					holder.mGvShaiPic.setNumColumns(2);
					holder.mGvShaiPic.setColumnWidth(CCPApplication.screenWidth / 4);
				} else {
					holder.mGvShaiPic.setNumColumns(3);
					holder.mGvShaiPic.setColumnWidth(CCPApplication.screenWidth / 4);
				}
			}

			if (urls != null) {
				// The row's picture list is cleared and refilled so a recycled row never shows the
				// previous notice's pictures.
				if (holder.showAdapter != null) {
					if (holder.showAdapter.getPicUrlList().size() > 0) {
						holder.showAdapter.getPicUrlList().clear();
					}
					holder.showAdapter.getPicUrlList()
							.addAll(Arrays.asList(urls));
				}
			}
			holder.mGvShaiPic.setAdapter(holder.showAdapter);
			// Inside this listener position is the tapped grid index, not the row position.
			holder.mGvShaiPic.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Bundle bundle = new Bundle();
					// Taps open the full-size list from getPhotoUrl (the thumbnails when it is empty)
					// and pass the tapped grid index; the two lists are assumed to line up in order.
					String[] split = (TextUtils.isEmpty(notice.getPhotoUrl()) ? notice.getSmphoto_url()
							: notice.getPhotoUrl()).split(",");
					ArrayList<String> urls = new ArrayList<String>();
					for (String string : split) {
						urls.add(string);
					}
					bundle.putString("imgShow", "noticeShow");
					bundle.putStringArrayList("noticeShow", urls);
					bundle.putInt("index", position);
					PublishImgShowActivity.startViewPicToChat(mContext, bundle);
				}
			});
		}

	}

	/**
	 * Toggles the popup. None open: open it. Open for another notice: close it and open for the
	 * tapped one. Open for the same notice: close it, and reopen only if more than 500 ms passed
	 * since the last dismissal. With outside touches enabled, a tap on the same comment button
	 * first dismisses the popup and records endTime, then arrives here, so within 500 ms it only
	 * closes; a tap long after an outside dismissal still finds the field set and reopens.
	 */
	private void initPopWindow(View view, NoticeContentDTO notice) {
		if (popupWindow == null) {
			initPopup(view, notice);
		} else {
			popupWindow.dismiss();
			popupWindow = null;
			// popupwindowNotice is set together with popupWindow in initPopup and cleared only
			// here together with it, so it is non-null whenever popupWindow is.
			if (!popupwindowNotice.equals(notice)) {
				initPopup(view, notice);
			} else {
				popupwindowNotice = null;
				// 消除popuwindown重新弹出事件
				if (System.currentTimeMillis() - endTime > 500) {
					initPopup(view, notice);
				}
			}
		}
	}

	/**
	 * Builds a 198 x 44 dp popup whose right edge sits at the anchor's left edge (x is the
	 * anchor's x minus the width) and whose top is 11 dp above the anchor's top.
	 */
	private void initPopup(View view, final NoticeContentDTO notice) {
		popupwindowNotice = notice;
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popup_notice, null);
		int width = DensityUtil.dip2px(mContext, 198);
		int height = DensityUtil.dip2px(mContext, 44);
		popupWindow = new PopupWindow(contentView, width, height);

		int[] location = new int[2];
		view.getLocationOnScreen(location);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Recorded on every dismissal, whether from a tap outside or from code, so
				// initPopWindow can measure the 500 ms gap.
				endTime = System.currentTimeMillis();
			}
		});
		popupWindow.setAnimationStyle(R.style.popupAnimStyle);
		popupWindow
				.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - popupWindow.getWidth(),
						(location[1] - DensityUtil.dip2px(mContext, 11)));
		View btPraise = contentView.findViewById(R.id.bt_notice_praise);
		TextView tvPraise = (TextView) contentView
				.findViewById(R.id.tv_notice_praise);
		TextView tvComment = (TextView) contentView
				.findViewById(R.id.tv_notice_comment);
		// A local praise record with issupport 0 means the current user has already praised, so
		// the button offers cancel; no record or any other value offers praise.
		NoticePraiseDTO noticePraise = NoticePraiseDao.getInstance(mContext)
				.getNoticePraise(OrgUserInfoDTO.getInstance().getUserId(),
						notice.getId());
		if (noticePraise == null) {
			tvPraise.setText(mContext.getString(R.string.str_praise));
		} else {
			if (noticePraise.getIssupport() == 0) {
				tvPraise.setText(mContext.getString(R.string.str_cancel));
			} else {
				tvPraise.setText(mContext.getString(R.string.str_praise));
			}
		}
		btPraise.setOnClickListener(clickPraise);
		View btComment = contentView.findViewById(R.id.bt_notice_comment);
		btComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the popup and asks the activity to open the comment box with no reply
				// target.
				popupWindow.dismiss();
				((NoticeActivity) mContext).sendComment(notice, null);
			}
		});
		// 发送状态
		if (notice.getSendState() == 0) {
			// Only state 0 enables the praise and comment actions; a failed, resending or any
			// other state disables them.
			btPraise.setEnabled(true);
			btComment.setEnabled(true);
			tvPraise.setEnabled(true);
			tvComment.setEnabled(true);
		} else {
			btPraise.setEnabled(false);
			btComment.setEnabled(false);
			tvPraise.setEnabled(false);
			tvComment.setEnabled(false);
		}
	}

	/**
	 * Builds one comment line: "name: text", or for a reply "name, reply word, reply name: text".
	 * Names get clickable spans and the reply word a color. E.g. "Ann", a 2-character reply word
	 * and "Bob" give spans [0,3), [3,5) and [5,8); in the plain form the span covers name plus
	 * colon, [0,4) for "Ann:".
	 */
	private TextView setComment(NoticeCommentDTO noticeCommentDTO,
			NoticeContentDTO notice) {
		TextView textView = new TextView(mContext);

		CharSequence text = getCmmentLink(noticeCommentDTO);

		textView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(4);
		String name = getNoticeWriter(noticeCommentDTO.getCometUsrId(), true);
		String replyuid = noticeCommentDTO.getReplyuid();
		int start = 0;
		if (!TextUtils.isEmpty(replyuid)
				&& !replyuid.equals("00000000-0000-0000-0000-000000000000")) {
			// Reply form; both names go through getNoticeWriter, so each is a cached name, an id
			// prefix or an empty string.
			String replyName = getNoticeWriter(noticeCommentDTO.getReplyuid(),true);
			String reply = mContext.getResources().getString(R.string.str_reply_to);
			String replyTo = name + reply + replyName;
			String comment = replyTo + ": ";
			SpannableStringBuilder style = new SpannableStringBuilder(comment);
			setCommentUser(noticeCommentDTO.getCometUsrId(), style, start,
					name.length());
			int end = name.length() + reply.length();
			style.setSpan(new ForegroundColorSpan(mContext.getResources()
					.getColor(R.color.notice_comment)), name.length(), end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			setCommentUser(
					noticeCommentDTO.getReplyuid(),
					style,
					end,
					end + replyName.length());

			style.append(text);

			textView.setText(style);
		} else {
			String comment = name + ": ";
			SpannableStringBuilder style = new SpannableStringBuilder(comment);
			setCommentUser(noticeCommentDTO.getCometUsrId(), style, start,
					name.length() + 1);
			style.append(text);

			textView.setText(style);
		}

		textView.setFocusable(false);
		textView.setPadding(2, 2, 2, 2);
		textView.setBackgroundResource(R.drawable.selector_item_bg_notice_comment);
		// The comment and its notice are stored under separate tag keys for commentListener and
		// commentCopyDelete.
		textView.setTag(R.id.tag_notice_comment, noticeCommentDTO);
		textView.setTag(R.id.tag_notice, notice);
		textView.setOnClickListener(commentListener);
		textView.setOnLongClickListener(commentCopyDelete);
		textView.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
		// Needed so both the name spans and links in the comment text respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		return textView;
	}

	/**
	 * Sets the emoji text, color and auto-link mask on a temporary TextView and returns only its
	 * text; the view itself is never attached.
	 */
	private CharSequence getCmmentLink(NoticeCommentDTO noticeCommentDTO) {
		// 设置显示连接
		TextView linkView = new TextView(mContext);
		String cometContent = noticeCommentDTO.getCometContent();
		linkView.setText(EmojiUtil.getInstace().getEmoji(mContext,cometContent));

		linkView.setTextColor(mContext.getResources().getColor(R.color.notice_comment));
		linkView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES
				| Linkify.PHONE_NUMBERS);
		linkView.setMovementMethod(LinkMovementMethod.getInstance());
		return linkView.getText();
	}

	/**
	 * Marks the range start to end as a link to the given user's personal page, using
	 * MyClickablieSpan for color and click.
	 */
	private void setCommentUser(String userid,
			SpannableStringBuilder spannableString, int start, int end) {
		spannableString.setSpan(new MyClickablieSpan(userid), start, end,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Tapping one's own comment opens the copy/delete dialog; tapping anyone else's starts a reply
	 * addressed to that comment's writer.
	 */
	private OnClickListener commentListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			NoticeContentDTO notice = (NoticeContentDTO) v
					.getTag(R.id.tag_notice);
			NoticeCommentDTO noticeCommentDTO = (NoticeCommentDTO) v
					.getTag(R.id.tag_notice_comment);
			String userid = noticeCommentDTO.getCometUsrId();
			if (userid.equals(OrgUserInfoDTO.getInstance().getUserId())) {
				showCopyDeleteDialog(notice, noticeCommentDTO);
			} else {
				((NoticeActivity) mContext).sendComment(notice, userid);
			}
		}
	};
	/**
	 * A long press always opens the dialog; the delete item is shown there only for the current
	 * user's own comments.
	 */
	private OnLongClickListener commentCopyDelete = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			NoticeContentDTO notice = (NoticeContentDTO) v
					.getTag(R.id.tag_notice);
			NoticeCommentDTO noticeCommentDTO = (NoticeCommentDTO) v
					.getTag(R.id.tag_notice_comment);
			showCopyDeleteDialog(notice, noticeCommentDTO);
			// Returning true consumes the long press, so no click fires after it.
			return true;
		}
	};
	/**
	 * Passes both the notice and its index in mNoticeList, with request code 0, to the details
	 * screen.
	 */
	private OnClickListener fullTextNotice = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ShareDetailsActivity.class);
			intent.putExtra("position",
					mNoticeList.indexOf((NoticeContentDTO) v.getTag()));
			intent.putExtra("notice", (NoticeContentDTO) v.getTag());
			((NoticeActivity) mContext).startActivityForResult(intent,
					0);
		}
	};
	private OnClickListener startLinkNotice = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no network a toast is shown and the link page is not opened.
			if (NetUtils.isNetworkConnected(mContext) == false) {
				BaseToastV.getInstance(mContext).showToastShort(
						mContext.getString(R.string.str_no_network));
			} else {
				Intent intent = new Intent(mContext, ShareLinkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("noticeLink",
						(NoticeLinkTypeDTO) v.getTag());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		}
	};

	/**
	 * Copy/delete dialog for a comment. Copy puts the raw comment text on the clipboard. Delete,
	 * only offered for one's own comment, flags it deleted in the local comment DAO, removes it
	 * from the notice's list, refreshes the rows, then queues the server request, so the list
	 * updates without waiting for the network.
	 */
	private void showCopyDeleteDialog(final NoticeContentDTO notice,
			final NoticeCommentDTO noticeCommentDTO) {
		final ChooseHeadDialog showCopyDeleteDialog = new ChooseHeadDialog(
				mContext);
		showCopyDeleteDialog.setItemContent(R.string.str_copy,
				R.string.str_delete,
				-1);
		if (OrgUserInfoDTO.getInstance().getUserId()
				.equals(noticeCommentDTO.getCometUsrId())) {
			showCopyDeleteDialog.btnTwo.setVisibility(View.VISIBLE);
			showCopyDeleteDialog
					.setFileOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NoticeCommentDeleteReqDTO deleteReq = new NoticeCommentDeleteReqDTO();
							deleteReq.setCometid(noticeCommentDTO.getId());
							deleteReq.setNoticeid(noticeCommentDTO
									.getNoticeId());
							deleteReq.setUsrid(OrgUserInfoDTO.getInstance()
									.getUserId());
							noticeCommentDTO.setDelete(true);// 数据库删除标识
							NoticeCommentDao
									.getInstance(mContext)
									.addNoticeComment(
											noticeCommentDTO);
							notice.getNoticeComment().remove(noticeCommentDTO);
							notifyDataSetChanged();
							ConcurrenceExcutor.getInstance().appendTask(
									new NoticCommentDeleteTask(deleteReq, null));
							showCopyDeleteDialog.dismiss();
						}
					});
		} else {
			showCopyDeleteDialog.btnTwo.setVisibility(View.GONE);
		}
		showCopyDeleteDialog.setCameraOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ClipboardManager manager = (ClipboardManager) mContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				manager.setText(noticeCommentDTO.getCometContent());
				BaseToastV.getInstance(mContext).showToastShort(
						mContext.getString(R.string.str_copied_to_the_clipboard));
				showCopyDeleteDialog.dismiss();
			}
		});
		showCopyDeleteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		showCopyDeleteDialog.show();
	}

	private OnClickListener startTextLinkNotice = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the raw content stored when the text was routed to the link view.
			String content = (String) v.getTag();
			Intent intent = new Intent(mContext, NoticeTextLinkActivity.class);
			intent.putExtra("content", content);
			mContext.startActivity(intent);
		}
	};

	// 设置赞列表
	private CharSequence setPraiseText(List<NoticePraiseDTO> noticeSupport) {
		String noticeId = noticeSupport.get(0).getNoticeId();
		String userId = OrgUserInfoDTO.getInstance().getUserId();
		boolean selfPraised = false;
		NoticePraiseDTO noticePraise = NoticePraiseDao.getInstance(mContext)
				.getNoticePraise(userId, noticeId);
		if ((noticePraise != null) && (noticePraise.getIssupport() == 0)) {
			selfPraised = true;
		}
		SpannableStringBuilder style = new SpannableStringBuilder();
		int start = 0;
		int end = 0;
		int size;
		if (selfPraised) {
			size = 5;
		} else {
			size = 4;
		}
		List<String> names = new ArrayList<String>();
		// Stops either at the end of the list or once the limit is reached; duplicates by display
		// name are skipped and do not count.
		for (int i = 0; (i < noticeSupport.size()) && (names.size() < size); i++) {
			final NoticePraiseDTO noticePraiseDTO = noticeSupport.get(i);
			String name;
			if (selfPraised && names.size() == 4) {
				// 自己点赞，补在最后
				name = getNoticeWriter(userId, true);
				end = end + name.length() + 1;
				names.add(name);
				style.append(name + ",");
				style.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(mContext,
								PersonalShareActivity.class);
						intent.putExtra("userid", OrgUserInfoDTO.getInstance()
								.getUserId());
						((NoticeActivity) mContext).startActivityForResult(
								intent, 1002);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setUnderlineText(false);// 去掉下划线
					}
				}, start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				break;
			} else {
				if (userId.equals(noticePraiseDTO.getSupport_UId())) {
					selfPraised = false;
					size = 4;
				}
				name = getNoticeWriter(noticePraiseDTO.getSupport_UId(), true);
				if (!names.contains(name)) {
					end = end + name.length() + 1;
					names.add(name);
					style.append(name + ",");
					style.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							Intent intent = new Intent(mContext,
									PersonalShareActivity.class);
							intent.putExtra("userid",
									noticePraiseDTO.getSupport_UId());
							((NoticeActivity) mContext).startActivityForResult(
									intent, 1002);
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							ds.setUnderlineText(false);// 去掉下划线
						}
					}, start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// start only advances when a name was added, keeping it at the beginning of
					// the next name.
					start = end;
				}
			}
		}
		// Drops the trailing comma; the text is never empty here because the first entry is always
		// added.
		style.delete(style.length() - 1, style.length());
		style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.comment_user)), 0, style.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Compared against the final limit, which may have dropped back to 4 when the user was
		// found in the list.
		if (noticeSupport.size() > size) {
			String format = String.format(mContext.getResources().getString(R.string.str_lot_of_praise), noticeSupport.size());
			style.append(format);
			style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), style.length()-format.length(), style.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Returns the built text with its spans, detached from the builder.
		return style.subSequence(0, style.length());
	}

	/**
	 * With isName true returns the user's name, otherwise the header icon, or null when it is
	 * empty. Found users are cached in userMap. An unknown user gives an empty string for a null
	 * id, the first five characters of the id when a name is asked for, and null otherwise.
	 */
	public String getNoticeWriter(String topicUserid, boolean isName) {
		String writerName = null;
		UserInfoDTO userDto = userMap.get(topicUserid);
		if (userDto == null) {
			userDto = mUserDao.getUserInfo(topicUserid);
			if (userDto != null) {
				userMap.put(topicUserid, userDto);
			}
		}
		if (userDto != null) {
			writerName = userDto.getName();
			if (!isName) {
				writerName = userDto.getHeaderIcon();
				if (TextUtils.isEmpty(writerName)) {
					writerName = null;
				}
			}
		} else {
			if (topicUserid == null) {
				writerName = "";
			} else if (isName){
				writerName = topicUserid.substring(0, 5);
			}
		}
		return writerName;
	}

	/**
	 * One per inflated row, stored as the row's tag and reused on recycling.
	 */
	class ViewHolder {
		HeaderView mIvHead;// 头像
		TextView mTvNoticeWriter;// 发布人名
		TextView mTvTextContent;// 文字内容
		ImageView mIvLinkPic;// 链接图片
		ImageView mIvVisual;// 可见人员按钮
		View mTvVisual;// 可见人员按钮旁的文字
		TextView mTvFlagLink;// 标识链接文字
		TextView mTvLinkTitle;// 链接标题
		GridView mGvShaiPic;// 发布图片缩略图
		TextView mTvPublishTime;// 发布分享时间
		TextView mBtDeleteNotice;// 删除按钮
		ImageView mBtCommentNotice;// 评论按钮
		NoticePicShowAdapter showAdapter;// 适配器
		LinearLayout mLlPraiseCommentContent;// 赞评的添加
		RelativeLayout mLlPraise;// 赞
		TextView mTvPraiseUsername;// 赞人名
		LinearLayout mLlNoticeComment;// 评论
		TextView mTvFullText;// 全文
		RelativeLayout mRlNoticeLink;// 链接布局
		View mRlSendFail;// 发送失败
		View mVSeparate;// 赞评分割线
		TextView mTVTextContentLink;// 文字内容（链接）

	}

	/**
	 * Link to a user's personal page: drawn in the comment user color without underline, opened
	 * with request code 1002.
	 */
	class MyClickablieSpan extends ClickableSpan {

		private String userid;

		public MyClickablieSpan(String userid) {
			this.userid = userid;
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(mContext, PersonalShareActivity.class);
			intent.putExtra("userid", userid);
			((NoticeActivity) mContext).startActivityForResult(intent,
					1002);

		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(mContext.getResources().getColor(R.color.comment_user));
			ds.setUnderlineText(false);
		}

	}

	/**
	 * Confirm handler of the delete dialog: removes the notice from the local DAO, queues the
	 * server delete for the current user, drops it from mNoticeList, refreshes, and tells the
	 * activity to hide its comment box.
	 */
	class DeleteNoticeListener implements DialogInterface.OnClickListener {
		private NoticeContentDTO notice;

		public DeleteNoticeListener(NoticeContentDTO notice) {
			this.notice = notice;
		}

		public NoticeContentDTO getNotice() {
			return notice;
		}

		public void setNotice(NoticeContentDTO notice) {
			this.notice = notice;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			NoticeDeleteReqDTO noticeReq = new NoticeDeleteReqDTO();
			noticeReq.setNoticeid(notice.getId());
			noticeReq.setUsrid(OrgUserInfoDTO.getInstance().getUserId());
			// The local delete and the list removal happen right away and do not wait for the
			// queued server task.
			NoticeMainDao.getInstance(mContext).deleteNotice(notice.getId());
			excutor.appendTask(new NoticeDeleteTask(noticeReq, null));
			mNoticeList.remove(notice);
			notifyDataSetChanged();
			((NoticeActivity) mContext).hideCommentBox();
		}
	}
}
