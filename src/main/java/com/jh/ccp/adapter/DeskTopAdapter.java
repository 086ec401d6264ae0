/*
 * Shows chat summaries, one row per conversation, with name, last-message preview, time, unread
 * badge and pinned background. Each bind looks up the display name through GroupDao or UserInfoDao
 * and stores it in the names cache by chat id; setChatName reads that cache and falls back to an
 * empty-name string. The preview adds the sender's name in group chats, colours a draft label, and
 * formats non-text types through StringUtils.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.GroupDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.ThemeUtils;
import com.jh.ccp.utils.TimeUtils;

import java.util.HashMap;
import java.util.List;

public class DeskTopAdapter extends BaseAdapter {
	private List<MessageSummary> summaries;
	/**
	 * Written on each bind only when the lookup finds a record; if a later lookup fails, the
	 * earlier name stays.
	 */
	private HashMap<String, String> names;
	private Context context;
	private UserInfoDao userDao;
	private GroupDao groupDao;
	/**
	 * Read once at construction; every group lookup is scoped to this owner.
	 */
	private String ownerid;

	public DeskTopAdapter(Context context, List<MessageSummary> summaries) {
		names = new HashMap<String, String>();
		this.context = context;
		this.summaries = summaries;
		userDao = UserInfoDao.getInstance(context);
		groupDao = GroupDao.getInstance(context);
		ownerid = OrgUserInfoDTO.getInstance().getUserId();
	}

	@Override
	public int getCount() {
		return summaries.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the summary.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.item_list_desk_top, null);
			holder.name = (TextView) view.findViewById(R.id.tv_friend_name);
			holder.content = (TextView) view.findViewById(R.id.tv_mes_content);
			holder.date = (TextView) view.findViewById(R.id.tv_mes_date);
			holder.num = (TextView) view.findViewById(R.id.tv_mes_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MessageSummary summary = summaries.get(position);
		String chatid = summary.getChatid();
		int chattype = summary.getChattype();
		// Group chats use the group name. Unnamed groups take the manager's name plus the group
		// suffix, and a missing manager leaves just the suffix.
		if (chattype == Constants.CHAT_GROUP) {// 群组
			GroupInfoDTO group = groupDao.findGroup(ownerid, chatid);
			if (group != null) {
				String groupName = group.getGroupName();
				// An unnamed group is shown as its manager's name plus the "group" suffix; a manager
				// missing from the local store gives the suffix alone.
				if (TextUtils.isEmpty(groupName)) {
					String managerId = group.getManagerid();
					UserInfoDTO manager = userDao.getUserInfo(managerId);
					groupName = manager == null ? "" : manager.getName();
					groupName += context.getString(R.string.str_the_group);
				}
				names.put(chatid, groupName);
			}
		} else {// 聊天
			UserInfoDTO user = userDao.getUserInfo(chatid);
			if (user != null) {
				String name = user.getName();
				names.put(chatid, name);
			}
		}
		setChatName(chatid, holder.name);
		int filetype = summary.getFiletype();
		String content = summary.getContent();
		String fromid = summary.getFromid();
		String name = "";
		// The sender prefix is added only in group chats when fromid is non-empty and differs from
		// the chat id, and the colon only when the name is non-empty. Example: sender name N and
		// content "ok" give "N:ok".
		if (chattype == Constants.CHAT_GROUP && !TextUtils.isEmpty(fromid)
				&& !fromid.equals(chatid)) {
			UserInfoDTO user = userDao.getUserInfo(fromid);
			if (user != null) {
				name = user.getName();
				if (!TextUtils.isEmpty(name)) {
					name += ":";
				}
			}
		}
		// Text goes through emoji parsing with the prefix. A draft shows the draft label with no
		// sender prefix. Picture-text is emoji-parsed after type formatting, and any other type is
		// plain prefix plus formatted type.
		if (filetype == Constants.MES_TEXT) {
			SpannableString spannable = EmojiUtil.getInstace().getEmoji(
					context, name + content);
			holder.content.setText(spannable);
		} else if (Constants.MES_DRAFT == filetype) {// 草稿
			String draft = context.getString(R.string.str_draft);
			SpannableString spannable = EmojiUtil.getInstace().getEmoji(
					context, draft + content);
			// The colour covers exactly the draft label's length, leaving the content in the
			// normal colour.
			spannable.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.draft_color)), 0, draft.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.content.setText(spannable);
		} else {
			String type = StringUtils.fileTypeFormat(context, filetype, content);
			if (Constants.MES_PICTXT == filetype) {
				SpannableString spannable = EmojiUtil.getInstace().getEmoji(
						context, name + type);
				holder.content.setText(spannable);
			} else {
				holder.content.setText(name+ type);
			}			
		}
		holder.date.setText(TimeUtils.formatDateTime(
				summary.getMessageDate(), context));
		int num = summary.getCount();
		holder.num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		// The badge is hidden at zero or below and capped at "99+": 150 shows "99+", 7 shows "7".
		holder.num.setText(num > 99 ? "99+" : num + "");
		// Both branches set the background so a recycled row cannot keep a pinned row's
		// background.
		view.setBackgroundResource(R.color.transparent);
		if (summary.isTop()) {
			int resId = ThemeUtils.getThemeDrawable(
					R.drawable.selector_message_item_top, context);
			view.setBackgroundResource(resId);
		} else {
			view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		}
		return view;
	}

	/**
	 * An empty or missing cached name shows the empty-name string.
	 */
	public void setChatName(String id, TextView view) {
		String name = names.get(id);
		if (TextUtils.isEmpty(name)) {
			view.setText(R.string.str_empty_name);
		} else {
			view.setText(name);
		}
	}

	public class ViewHolder {
		private TextView name;
		private TextView content;
		private TextView date;
		private TextView num;
	}

}
