/*
 * Every text change reruns search, which reloads the conversation from ChatContentDao and keeps
 * entries whose content contains the trimmed key. The shared mResults list backs the adapter, so
 * notifyDataSetChanged follows every change. Clicking a result opens ChatActivity with the message
 * time in milliseconds and the search flag set to true.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.TimeUtils;
import com.jh.ccp.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查找一个会话（extras chatType、chatId）中保存的文字消息；点一条结果，以搜索模式打开会话，定位到这条消息。
 */
public class ChatHistoryActivity extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {

	private int mChatType;
	private String mChatId;
	private String mOwnerid;
	private List<ChatEntity> mResults = new ArrayList<ChatEntity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_history);
		mActionBar.setTitle(getString(R.string.str_search_chat_history));
		mChatType = getIntent().getIntExtra("chatType", Constants.CHAT_SINGLE);
		mChatId = getIntent().getStringExtra("chatId");
		// Read once here; rows this user sent show this id as the sender.
		mOwnerid = OrgUserInfoDTO.getInstance().getUserId();
		((EditText) findViewById(R.id.et_search)).addTextChangedListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_history);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 在会话的文字消息中查找key，新的在前
	 */
	private void search(String key) {
		// Results are cleared first, so an empty or whitespace-only key leaves the list empty.
		mResults.clear();
		if (!TextUtils.isEmpty(key)) {
			for (ChatEntity entity : ChatContentDao.getInstance(mContext).getChatEntitys(mOwnerid, mChatId, 0)) {
				// Plain case-sensitive substring test, e.g. key "ok" matches "ok then" but not
				// "OK"; entities with null content are skipped.
				if (entity.getContent() != null && entity.getContent().contains(key)) {
					mResults.add(entity);
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Called after each edit, so every keystroke triggers a full DAO read and scan.
		search(s.toString().trim());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatEntity entity = mResults.get(position);
		// The message time goes over as epoch milliseconds in a string, e.g. 1000 becomes "1000".
		ChatActivity.startChatActivity(mContext, mChatType, mChatId, String.valueOf(entity.getDate().getTime()),
				true);
	}

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mResults.size();
		}

		@Override
		public ChatEntity getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused, and every field below is set each time, so a recycled row
			// shows no stale data.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_message_layout, null);
			}
			ChatEntity entity = mResults.get(position);
			// 自己发的显示自己，收到的显示发送人
			String userId = entity.getIssend() == Constants.MES_SEND ? mOwnerid : entity.getFromid();
			UserInfoDTO user = UserInfoDao.getInstance(mContext).getUserInfo(userId);
			// Without a stored user record, the raw user id is shown as the name and the header
			// gets a null icon.
			String name = user == null ? userId : user.getName();
			((HeaderView) convertView.findViewById(R.id.header_view)).setImageResource(
					user == null ? null : user.getHeaderIcon(), name);
			((TextView) convertView.findViewById(R.id.tv_friend_name)).setText(name);
			((TextView) convertView.findViewById(R.id.tv_mes_content)).setText(entity.getContent());
			((TextView) convertView.findViewById(R.id.tv_mes_date)).setText(TimeUtils.formatDateTime(
					entity.getDate(), mContext));
			return convertView;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
