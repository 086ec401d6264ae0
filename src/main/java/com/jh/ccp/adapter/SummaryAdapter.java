/*
 * Renders one row per conversation in the message list: title and avatar, a preview of the last
 * message, its send state, time, unread badge and a pinned background. The preview depends on file
 * type: text and drafts go through emoji rendering, drafts get a colored prefix, and other types
 * are described by StringUtils.fileTypeFormat. In group chats the preview is prefixed with the
 * sender's name. Each view is reused through a tagged ViewHolder, so every bind resets each
 * property it may have changed earlier.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.ThemeUtils;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.view.HeaderView;

import java.util.List;

public class SummaryAdapter extends BaseAdapter {

	private Context context;
	private List<MessageSummary> summaries;

	public SummaryAdapter(Context context, List<MessageSummary> summaries) {
		this.context = context;
		this.summaries = summaries;
	}

	@Override
	public int getCount() {
		// The list is taken in the constructor and read directly, so it must be non-null.
		return summaries.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_message_layout, null);
			
			holder.header=(HeaderView)convertView.findViewById(R.id.header_view);
			holder.name = (TextView)convertView.findViewById(R.id.tv_friend_name);
			holder.content = (TextView) convertView.findViewById(R.id.tv_mes_content);
			holder.date = (TextView) convertView.findViewById(R.id.tv_mes_date);
			holder.num = (TextView) convertView.findViewById(R.id.tv_mes_num);

			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageSummary summary = summaries.get(position);
		int filetype = summary.getFiletype();
		String content = summary.getContent();
		String fromid = summary.getFromid();
		String name = "";
		int chattype = summary.getChattype();
		String chatid = summary.getChatid();
		// Group chats show a group avatar from the header value; other chats build the avatar from
		// header and title.
		setNameHead(holder, summary, chattype, chatid);
		// Reset to dark gray on every bind because a read audio message turns the text green, and
		// a recycled row would otherwise keep that color.
		holder.content.setTextColor(context.getResources().getColor(
				R.color.darkgray));
		// The sender's name is prefixed only in group chats when the sender id is present and
		// differs from the chat id; otherwise name stays empty and adds nothing.
		if (chattype == Constants.CHAT_GROUP && !TextUtils.isEmpty(fromid)
				&& !fromid.equals(chatid)) {
			name = summary.getFromName();
		}
		if(filetype == Constants.MES_TEXT){
            
		    SpannableString spannable = EmojiUtil.getInstace().getEmoji(context, name+content);
		    
		    holder.content.setText(spannable);
		}else if( Constants.MES_DRAFT == filetype){
		    String draft=context.getString(R.string.str_draft);
		    // The draft label is prepended, then only its own characters (0 to its length) are
		    // colored with draft_color, leaving the content in the default color.
		    SpannableString spannable = EmojiUtil.getInstace().getEmoji(context, draft+content);
		    spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                    R.color.draft_color)), 0, draft.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    holder.content.setText(spannable);
		}else {
		    // Non-text types show a description built from the type and content; only
		    // picture-with-text goes through emoji rendering, other types are set as plain text.
		    String type=StringUtils.fileTypeFormat(context,
		            filetype, content);
		    if(Constants.MES_PICTXT == filetype ){
		        SpannableString spannable = EmojiUtil.getInstace().getEmoji(context, name+type);
                holder.content.setText(spannable);
		    }else{
		        holder.content.setText(name+type);
		    }
		    
		    // Read audio messages are shown in green; unread ones keep the dark gray set above.
		    if(Constants.MES_AUDIO == filetype){
		        if(summary.isReadAudio()){
		            holder.content.setTextColor(context.getResources().getColor(R.color.green));
		        }
		    }
		}
		setSummaryState(summary.getState(), holder.content);
        holder.date.setText(TimeUtils.formatDateTime(summary.getMessageDate(),context));
		// The badge is hidden at zero and capped in text, so 7 shows "7" and 150 shows "99+".
		int num = summary.getCount();
		holder.num.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		holder.num
				.setText(num > 99 ? "99+" : num + "");
				
        // The background is reset before the pinned check, so a recycled row cannot keep a pinned
        // row's background.
        convertView.setBackgroundResource(R.color.transparent);
        if (summary.isTop()) {
            int resId = ThemeUtils.getThemeDrawable(
                    R.drawable.selector_message_item_top, context);
            convertView.setBackgroundResource(resId);
        	}else{
        	    convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        	}
		return convertView;
	}

	private void setNameHead(ViewHolder holder, MessageSummary summary,
			int chattype, String chatid) {
	    if(chattype == Constants.CHAT_GROUP){
	        holder.header.setGroupUrl(summary.getHeader());
	    }else{
	        holder.header.setImageResource(summary.getHeader(), summary.getChatTitle());
	    }
		holder.name.setText(summary.getChatTitle());
	}

	// state: 0 sending, 1 failed, 2 sent
	private void setSummaryState(int state, TextView content) {
		// Success clears the state icon; state 0 and MES_FAIL each set a sending or failed icon at
		// its minimum size on the left. Any other state leaves the view's current compound
		// drawables in place.
		if (state == Constants.MES_SUCCESS) {
			content.setCompoundDrawables(null, null, null, null);
		} else {
			int id = 0;
			if (state == 0) {
				id = R.drawable.msg_state_sending;
			} else if (state == Constants.MES_FAIL) {
				id = R.drawable.msg_state_failed;
			}
			if (id != 0) {
				Drawable img = context.getResources().getDrawable(id);
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
				content.setCompoundDrawables(img, null, null, null);
			}
		}
	}
	public class ViewHolder {
		private HeaderView header;
		private TextView name;
		private TextView content;
		private TextView date;
		private TextView num;
	}
}
