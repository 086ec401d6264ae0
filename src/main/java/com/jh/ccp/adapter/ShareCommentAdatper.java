/*
 * Binds one comment per row in a share's detail view, showing the commenter's avatar, name,
 * optional "reply to" target, emoji-rendered text and formatted time. Each row looks up the
 * commenter in UserInfoDao, or falls back to a shortened id, then builds a spannable name line
 * whose user names are MyClickablieSpan links to PersonalShareActivity. Tapping the comment text
 * hands the comment back to the hosting ShareDetailsActivity to start a reply, so the adapter must
 * be created with that activity as its Context.
 */
package com.jh.ccp.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.activity.PersonalShareActivity;
import com.jh.ccp.activity.ShareDetailsActivity;
import com.jh.ccp.bean.NoticeCommentDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.utils.UserInfoUtil;
import com.jh.ccp.utils.ViewHolder;
import com.jh.ccp.view.HeaderView;

import java.util.List;

public class ShareCommentAdatper extends BaseAdapter {
    private Context mContext;
    private UserInfoDao mUserDao;
    private List<NoticeCommentDTO> mCommentList;

    /**
     * Keeps the given list reference as it is; a null list gives zero rows through getCount.
     */
    public void setmPraiseList(List<NoticeCommentDTO> commentList) {
        this.mCommentList = commentList;
    }

    public ShareCommentAdatper(Context ctx) {
        this.mContext = ctx;
        this.mUserDao=UserInfoDao.getInstance(ctx);
    }
    @Override
    public int getCount() {
        return mCommentList == null ? 0 : mCommentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCommentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final NoticeCommentDTO comment = mCommentList.get(position);
        if (convertView == null) {
            convertView=View.inflate(mContext, R.layout.item_list_share_details_comment, null);
        }
        RelativeLayout commentIcon=ViewHolder.get(convertView,R.id.rl_comment_ico);
        HeaderView headerView = ViewHolder.get(convertView, R.id.header_view);
        TextView friendName=ViewHolder.get(convertView, R.id.tv_friend_name);
        TextView commentContent=ViewHolder.get(convertView, R.id.tv_mes_content);
        TextView commentDate=ViewHolder.get(convertView, R.id.tv_mes_date);
        // Only the first row shows the comment icon; INVISIBLE rather than GONE keeps its space,
        // so text in every row stays aligned.
        if(0==position){
            commentIcon.setVisibility(View.VISIBLE);
        }else{
            commentIcon.setVisibility(View.INVISIBLE);
        }
        String name;
        String headerIcon;
        // Users found locally supply name and avatar; otherwise the first five characters of the
        // id become the name and the avatar is null, so the id must be non-null with at least five
        // characters.
        UserInfoDTO userInfo = mUserDao.getUserInfo(comment.getCometUsrId());
        if (userInfo != null) {
            name = userInfo.getName();
            headerIcon = userInfo.getHeaderIcon();
        } else {
            name = comment.getCometUsrId().substring(0, 5);
            headerIcon = null;
        }

        headerView.setImageResource(headerIcon, name);
        // Without a reply target, the whole name is a single clickable span for the commenter.
        if (TextUtils.isEmpty(comment.getReplyuid())) {
            SpannableStringBuilder style = new SpannableStringBuilder(name);
            style.setSpan(new MyClickablieSpan(comment.getCometUsrId()), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            friendName.setText(style);
        } else {
            // The line is name + reply label + reply name, with three adjacent spans. For a name
            // of length 3 and a label of length 4, 0..3 links to the commenter, 3..7 is black, and
            // 7..end links to the replied-to user.
            String replyName = UserInfoUtil.getInstance(mContext).getNoticeWriter(comment.getReplyuid(), true);
            String reply = mContext.getResources().getString(R.string.str_reply_to);
            String commentName = name + reply + replyName;
            SpannableStringBuilder style = new SpannableStringBuilder(commentName);
            style.setSpan(new MyClickablieSpan(comment.getCometUsrId()), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black)), name.length(), name.length() + reply.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new MyClickablieSpan(comment.getReplyuid()), name.length() + reply.length(), commentName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            friendName.setText(style);
        }
        // The avatar opens the same PersonalShareActivity page as the commenter's name span, keyed
        // by the "userid" extra.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, PersonalShareActivity.class);
                intent.putExtra("userid", comment.getCometUsrId());
                mContext.startActivity(intent);
            }
        });
        friendName.setClickable(true);
        friendName.setFocusable(true);
        // ClickableSpan only receives taps when the TextView has LinkMovementMethod, so without
        // this the name links would not respond.
        friendName.setMovementMethod(LinkMovementMethod.getInstance());
        commentContent.setText(EmojiUtil.getInstace().getEmoji(mContext, comment.getCometContent()));
        // The comment must be set on the activity before sendComment runs, so the reply is tied to
        // this comment; the cast requires mContext to be a ShareDetailsActivity.
        commentContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShareDetailsActivity) mContext).setNoticeCommentDTO(comment);
                ((ShareDetailsActivity) mContext).sendComment(comment.getCometUsrId());
            }
        });
        commentContent.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
        commentDate.setText(TimeUtils.formatDateTime(comment.getCometTime(), mContext));
        return convertView;
    }
    /**
     * 可点击的用户名，点击后打开该用户的分享页
     */
    class MyClickablieSpan extends ClickableSpan{
        /**
         * Id of the user this span links to: the commenter or the replied-to user, depending on
         * where the span sits.
         */
        private String userid;
        public MyClickablieSpan(String userid){
            this.userid=userid;
        }
        @Override
        public void onClick(View widget) {
            Intent intent=new Intent(mContext, PersonalShareActivity.class);
            intent.putExtra("userid", userid);
            ((ShareDetailsActivity)mContext).startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Draws link text in the comment_user color without the default underline, so names
            // look styled rather than like web links.
            ds.setColor(mContext.getResources().getColor(R.color.comment_user));
            ds.setUnderlineText(false);
        }
    }
}
