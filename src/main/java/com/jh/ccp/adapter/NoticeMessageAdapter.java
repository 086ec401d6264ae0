/*
 * Binds each NoticeMessage row by looking up its sender in UserInfoDao and its original share in
 * NoticeMainDao on every getView() call. Sender name and head image come from the stored user, or
 * from a short prefix of the ID when the user isn't stored. A message with empty content is drawn
 * as a like, with an icon and no text; otherwise its text goes through EmojiUtil. setNotice() then
 * fills the right-hand preview.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeMessage;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.view.HeaderView;
import com.jh.ccp.view.TextImageView;

import java.util.List;

/**
 * 微分享消息列表：评论或赞的人、评论内容（赞显示赞的图标）、时间，右边是原分享的第一张图片或文字
 */
public class NoticeMessageAdapter extends BaseAdapter {
	private Context mContext;
	private List<NoticeMessage> mMessageList;
	private UserInfoDao mUserInfoDao;
	private NoticeMainDao mNoticeDao;

	public NoticeMessageAdapter(Context context, List<NoticeMessage> messageList) {
		mContext = context;
		mMessageList = messageList;
		mUserInfoDao = UserInfoDao.getInstance(context);
		mNoticeDao = NoticeMainDao.getInstance(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mMessageList == null ? 0 : mMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_notice_message, null);
			holder = new ViewHolder();
			holder.mHeader = (HeaderView) convertView.findViewById(R.id.header_view);
			holder.mName = (TextView) convertView.findViewById(R.id.tv_friend_name);
			holder.mContent = (TextView) convertView.findViewById(R.id.tv_mes_content);
			holder.mDate = (TextView) convertView.findViewById(R.id.tv_mes_date);
			holder.mNotice = (TextImageView) convertView.findViewById(R.id.tiv_notice);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeMessage message = mMessageList.get(position);
		// A null ID becomes "" so the lookup and the prefix below get a string rather than null.
		String userid = message.getUserid() == null ? "" : message.getUserid();
		UserInfoDTO user = mUserInfoDao.getUserInfo(userid);
		String name;
		if (user != null) {
			name = user.getName();
			holder.mHeader.setImageResource(user.getHeaderIcon(), name);
		} else {
			// 未知的人显示ID的前5位
			name = userid.substring(0, Math.min(5, userid.length()));
			holder.mHeader.setImageResource(null, name);
		}
		holder.mName.setText(name);
		// 赞没有内容，显示赞的图标
		if (TextUtils.isEmpty(message.getContent())) {
			// The icon is set or cleared on both paths because a recycled row may still carry the
			// other kind's drawable.
			holder.mContent.setText("");
			holder.mContent.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_notice_praise, 0, 0, 0);
		} else {
			holder.mContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.mContent.setText(EmojiUtil.getInstace().getEmoji(mContext,
					message.getContent()));
		}
		holder.mDate.setText(TimeUtils.formatDateTime(message.getTime(), mContext));
		// A missing share gives null, which setNotice() turns into an empty text preview.
		setNotice(holder.mNotice, mNoticeDao.getNoticeById(message.getNoticeid()));
		return convertView;
	}

	// 原分享：有图显示第一张图，否则显示文字
	private void setNotice(TextImageView view, NoticeContentDTO notice) {
		String url = null;
		String text = "";
		if (notice != null) {
			// A shared web link wins: its first picture and title are used instead of the share's
			// own photo and text.
			if (notice.getCusWebUrlDto() != null) {
				url = notice.getCusWebUrlDto().getFirstPicUrl();
				text = notice.getCusWebUrlDto().getTitle();
			} else {
				// The small photo URL is preferred, falling back to the full photo URL when it is
				// empty.
				url = TextUtils.isEmpty(notice.getSmphoto_url()) ? notice
						.getPhotoUrl() : notice.getSmphoto_url();
				text = notice.getNoticeContent();
			}
		}
		// No URL means a text preview; a null text becomes empty.
		if (TextUtils.isEmpty(url)) {
			view.setText(text == null ? "" : text);
		} else {
			// The field may hold several comma-separated addresses and only the first is shown,
			// e.g. "a.jpg,b.jpg" shows "a.jpg".
			view.setUrl(url.split(",")[0]);
		}
	}

	class ViewHolder {
		HeaderView mHeader;// 头像
		TextView mName;// 名字
		TextView mContent;// 评论内容
		TextView mDate;// 时间
		TextImageView mNotice;// 原分享
	}
}
