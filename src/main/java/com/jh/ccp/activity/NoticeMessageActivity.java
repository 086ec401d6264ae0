/*
 * Lists the current user's notice messages, loaded in pages from NoticeMainDao, and opens a
 * notice's details when one is tapped. The first page size comes from the "count" extra and the
 * total from getNoticeMessageCount. A footer view is added only while fewer messages are shown
 * than exist. Tapping the footer reloads a list ten items longer into the same list object, then
 * the handler refreshes the adapter and drops the footer once everything is shown.
 */
package com.jh.ccp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.adapter.NoticeMessageAdapter;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.NoticeMessage;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.utils.NotifcationUtils;

import java.util.List;

/**
 * 消息列表
 */
@SuppressLint("HandlerLeak")
public class NoticeMessageActivity extends BaseActivity {
	
	private ListView mListView;
	private List<NoticeMessage> messageList;
	private NoticeMessageAdapter adapter;
	/**
	 * Total message count for the user, read once in initData; it is compared with the list size
	 * to decide on the footer.
	 */
	private int messageSum;
	private String userid;
	/**
	 * Footer view that stays in the list while more messages remain.
	 */
	private View footerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_message_list));
		setContentView(R.layout.activity_notice_message);
		// The user id must be read before initData queries by it.
		userid = OrgUserInfoDTO.getInstance().getUserId();
		
		// initView runs first so that mListView exists for initData.
		initView();
		initData();
	}

	private void initData() {
		messageSum = NoticeMainDao.getInstance(this).getNoticeMessageCount(userid, 0L);
		footerView = View.inflate(this, R.layout.view_notice_message_footerview, null);
		Intent intent = getIntent();
		// The page size defaults to 10; 0 is treated as the default and values above 20 are
		// capped, e.g. 35 becomes 20 and 0 becomes 10.
		int messageCount = 10;
		if (intent != null) {
			messageCount = intent.getIntExtra("count",10);
			if (messageCount == 0) {
				messageCount = 10;
			}
			if (messageCount > 20) {
				messageCount = 20;
			}
		}
		NotifcationUtils.setNoDataView(this, mListView, null);
		messageList = NoticeMainDao.getInstance(this).getNoitceMessage(userid, messageCount);
		// The footer is added only when the first page is non-empty yet shorter than the total,
		// e.g. 10 of 25 gets a footer while 10 of 10 does not.
		if (messageList != null && messageList.size() > 0 && messageList.size() < messageSum) {
			mListView.addFooterView(footerView);
		}
		adapter = new NoticeMessageAdapter(this, messageList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The footer sits right after the last message, so its position equals the list size,
			// and any smaller position is a message.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击底部footer时加载更多
				if (position == messageList.size()) {
					// Reloads from the start with ten more than are shown, e.g. 10 shown asks for
					// 20, and refills the existing list object instead of replacing it.
					List<NoticeMessage> dragMessageList = NoticeMainDao.getInstance(NoticeMessageActivity.this).getNoitceMessage(userid, messageList.size() + 10);
					messageList.clear();
					messageList.addAll(dragMessageList);
					handler.sendEmptyMessage(0);
				} else {
					NoticeMessage message = messageList.get(position);
					NoticeContentDTO notice = NoticeMainDao.getInstance(NoticeMessageActivity.this).getNoticeById(message.getNoticeid());
					Intent intent = new Intent(NoticeMessageActivity.this, ShareDetailsActivity.class);
					intent.putExtra("notice", notice);
					// The extra named "noticeMessage" carries the message's user id, and it is
					// added only when the content is non-empty.
					if (!TextUtils.isEmpty(message.getContent())) {
						intent.putExtra("noticeMessage", message.getUserid());
					}
					startActivity(intent);
				}
			}
		});
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_notice_message);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		} else if (itemId == R.id.menu_message_clear) {
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Message 0 is the only one handled: it refreshes the list and removes the footer once every
	 * message is shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				if (messageList.size() >= messageSum) {
					mListView.removeFooterView(footerView);
				}
				break;

			default:
				break;
			}
		}
	};
	
}
