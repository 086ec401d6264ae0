/*
 * A list view that adds a header row for a new notice message banner and a footer row used while
 * loading more items. The header banner shows a count of new notice messages and the avatar of the
 * first returned sender. Vertical drags move the list through pull, release and refreshing states,
 * and a release in the release state calls the listener's onDownPullRefresh. When scrolling
 * settles with the last row in view, the footer is shown and the listener's onLoadMoring is
 * called. Callers end each cycle with hideHeaderView and hideFooterView, which reset the state so
 * the next pull or load can start.
 */
package com.jh.ccp.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.ccp.R;
import com.jh.ccp.activity.NoticeMessageActivity;
import com.jh.ccp.bean.NoticeMessage;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.StoreUtils;

import java.util.List;

public class RefreshListView extends ListView implements
		android.widget.AbsListView.OnScrollListener {

	private static final String TAG = "RefreshListView";

	/**
	 * The state moves from DOWN_PULL to RELEASE_REFRESH and back while dragging, and to REFRESHING
	 * on release; only hideHeaderView leaves REFRESHING.
	 */
	private final int DOWN_PULL = 0;// 下拉刷新
	private final int RELEASE_REFRESH = 1;// 释放刷新
	private final int REFRESHING = 2;// 正在刷新

	private int currentState = DOWN_PULL;

	private View mNoticeMessageView;

	private TextView mTvMessageNum;
	
	private HeaderView headerView;// 通知发送者头像
	private View headerLayout;// 头布局
	/**
	 * Y position of the last ACTION_DOWN, used as the origin for every following move offset.
	 */
	private int downY;

	/**
	 * Written by onScroll; a pull is only handled while this is 0, that is, with the list at its
	 * top.
	 */
	private int firstVisibleItemPosition;

	private String userId;

	private View footerView;// 脚布局

	private int footerViewHeight;// 脚布局高度

	/**
	 * Set by onScroll when the last row is visible, read by onScrollStateChanged to start loading
	 * more.
	 */
	private boolean isScrollToBottom;

	private OnRefreshListener mOnRefreshListener;

	/**
	 * Keeps onLoadMoring from firing again until hideFooterView clears it.
	 */
	private boolean isLoadMoring = false;
	
	private Context mContext;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Read once here; setHeader and the banner click handler both query notices for this id.
		userId = OrgUserInfoDTO.getInstance().getUserId();
		initHeaderView();
		initFooterView();
		// Registering itself as scroll listener is what keeps firstVisibleItemPosition and
		// isScrollToBottom up to date.
		setOnScrollListener(this);

	}

	private void initFooterView() {
		footerView = View.inflate(getContext(), R.layout.listview_footer, null);

		// 提前指定此view 的宽高
		footerView.measure(0, 0);

		// 获取脚布局的高度
		footerViewHeight = footerView.getMeasuredHeight();

		// 把脚布局加到listView的底部
		addFooterView(footerView);

		// 往上提脚布局高度
		footerView.setPadding(0, -footerViewHeight, 0, 0);

	}

	private void initHeaderView() {

		headerLayout = View.inflate(getContext(), R.layout.listview_header, null);
		mNoticeMessageView = headerLayout.findViewById(R.id.notice_message);
		mNoticeMessageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The count is taken with the old show time before that time is moved forward, so
				// the activity receives the number counted since the previous viewing.
				int noticeMessageCount = NoticeMainDao.getInstance(getContext())
						.getNoticeMessageCount(
								userId,
								StoreUtils.getInstance()
								.getNoticeMessageShowTime(
										getContext(), userId));
				List<NoticeMessage> noticeMessageList = NoticeMainDao
						.getInstance(getContext()).getNoitceMessage(userId, 1);
				// Stores the time of the first message returned as the new show time, so the next
				// setHeader counts only messages after it.
				long time = noticeMessageList.get(0).getTime().getTime();
				StoreUtils.getInstance().setNoticeMessageShowTime(getContext(),
						userId, time);
				Intent intent = new Intent(getContext(),
						NoticeMessageActivity.class);
				intent.putExtra("count", noticeMessageCount);
				getContext().startActivity(intent);
				// The banner stays hidden until setHeader runs again and finds new messages.
				v.setVisibility(View.GONE);
			}
		});
		mTvMessageNum = (TextView) headerLayout.findViewById(R.id.tv_notice_message_num);
		headerView = (HeaderView)  headerLayout.findViewById(R.id.header_view);
		// Must run after the three header views are looked up, since setHeader writes to them.
		setHeader();
		addHeaderView(headerLayout);

	}
	
	/**
	 * The banner is shown only when a show time has been stored (not 0), the count is above 0 and
	 * a message is returned; for example, a show time of 0 hides it whatever the count.
	 */
	public void setHeader(){
		long showTime = StoreUtils.getInstance().getNoticeMessageShowTime(mContext,
				userId);
		int noticeMessageCount = NoticeMainDao.getInstance(mContext)
				.getNoticeMessageCount(userId, showTime);
		if (showTime == 0) {
			mNoticeMessageView.setVisibility(View.GONE);
		} else {
			if (noticeMessageCount == 0) {
				mNoticeMessageView.setVisibility(View.GONE);
			} else {
				mTvMessageNum.setText(String
						.format(mContext
								.getString(R.string.str_notice_new_message_num),
								noticeMessageCount));

				List<NoticeMessage> noticeMessageList = NoticeMainDao
						.getInstance(mContext).getNoitceMessage(userId, 1);
				if (noticeMessageList != null && noticeMessageList.size() > 0) {
					NoticeMessage noticeMessage = noticeMessageList.get(0);
					UserInfoDTO user = UserInfoDao.getInstance(mContext)
							.getUserInfo(noticeMessage.getUserid());
					if (user == null) {
						// Without a stored user, the avatar gets no icon and the first five
						// characters of the sender id as its label.
						headerView.setImageResource(null, noticeMessage.getUserid().substring(0, 5));
					} else {
						headerView.setImageResource(user.getHeaderIcon(), user.getName());
					}
					mNoticeMessageView.setVisibility(View.VISIBLE);
				} else {
					mNoticeMessageView.setVisibility(View.GONE);
				}
			}
		}
	}

	// 触摸监听
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returned while a pull is handled so the ListView does not also scroll the rows.
		boolean isConsume = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: // 按下
			downY = (int) ev.getY();
			break;

		case MotionEvent.ACTION_MOVE: // 移动

			int newY = (int) ev.getY();

			// Example: pressing at y=100 and moving to y=200 gives diffY=-50 and paddingTop=30,
			// which enters RELEASE_REFRESH; moving back to y=130 gives -5, which returns to
			// DOWN_PULL.
			int diffY = (downY - newY) / 2;// 移动偏移量（二分之一）

			int paddingTop = -20 - diffY;// 计算头部padding控制刷新

			headerLayout.setPadding(0, paddingTop, 0, 0);// 设置头布局的padding值

			// While refreshing, the header padding still follows the finger but the state is left
			// alone.
			if (currentState == REFRESHING) {// 如果正在刷新直接返回
				return super.onTouchEvent(ev);
			}

			// Drags that are not downward past the rest padding, or that start with the list
			// scrolled, break out and scroll the list normally; a paddingTop of exactly 0 changes
			// no state.
			if (firstVisibleItemPosition == 0 && paddingTop > -20) {// 下拉刷新
				Log.i(TAG, "paddingTop: " + paddingTop);
				if (paddingTop > 0 && currentState == DOWN_PULL) {// 当前是下拉刷新转变为松开刷新
					Log.i(TAG, "松开刷新");
					currentState = RELEASE_REFRESH;
					refreshHeaderView();
				} else if (paddingTop < 0 && currentState == RELEASE_REFRESH) {
					Log.i(TAG, "下拉刷新");
					currentState = DOWN_PULL;
					refreshHeaderView();
				}
				return isConsume;
			}

			break;

		case MotionEvent.ACTION_UP:// 抬起

			// The header returns to its rest padding on every release, whatever the state.
			headerLayout.setPadding(0, -20, 0, 0);

			if (currentState == RELEASE_REFRESH) {// 如果当前是松开刷新进入正在刷新
				currentState = REFRESHING;
				refreshHeaderView();

				if (mOnRefreshListener != null) {
					mOnRefreshListener.onDownPullRefresh();// 通知listView集合监听刷新
				}

			}

			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void refreshHeaderView() {

		switch (currentState) {
		case DOWN_PULL:// 下拉刷新
			break;
		case RELEASE_REFRESH:

			break;
		case REFRESHING:// 正在刷新
			break;

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Loading starts when the list stops or starts a fling with the last row visible and no
		// load already running.
		if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
				&& isScrollToBottom && !isLoadMoring) {
			isLoadMoring = true;
			footerView.setPadding(0, 0, 0, 0);
			// Jumps to the end so the footer just made visible is on screen.
			setSelection(getCount());
			if (mOnRefreshListener != null) {
				mOnRefreshListener.onLoadMoring();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		firstVisibleItemPosition = firstVisibleItem;

		// Example: first visible 10, 5 visible, 15 in total gives 10+5=15, so the bottom is
		// reached.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			isScrollToBottom = true;
		} else {
			isScrollToBottom = false;
		}
	}

	// 设置监听(对外提供设置监听的方法)
	public void setOnRefreshListener(OnRefreshListener listener) {
		// Only one listener is kept; a new call replaces the old one, and null is allowed because
		// each call site checks it.
		this.mOnRefreshListener = listener;
	}

	/**
	 * Callers must call this after a refresh, as it is the only way out of REFRESHING.
	 */
	public void hideHeaderView() {
		currentState = DOWN_PULL;
		// Resets padding on headerLayout, which holds the padding onTouchEvent sets.
		headerLayout.setPadding(0, -20, 0, 0);
	}

	public void hideFooterView() {

		// Hides the footer again and lets the next bottom scroll start another load.
		footerView.setPadding(0, -footerViewHeight, 0, 0);
		isLoadMoring = false;
	}
}
