package com.jh.ccp.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.NoticeLinkTypeDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.utils.StringUtils;
import com.jh.ccp.view.HeaderView;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发、分享的目标选择：选一个联系人，消息保存并发送后打开与他的会话；“群组”转到GroupListActivity。
 * 内容由extras给出：type 0 noticeLink，1-4 chatEntity，5 LIST；或系统分享（ACTION_SEND 文字或图片）。
 */
public class UserInfoListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;
	private List<UserInfoDTO> mUsers = new ArrayList<UserInfoDTO>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!SharedPreferencesUtil.getInstance().isLogin()) {
			LoginActivity.startLogin(mContext);
			finish();
			return;
		}
		setContentView(R.layout.activity_user_info_list);
		mActionBar.setTitle(getString(R.string.str_send_to));
		initView();
		initData();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.list_view);
		// 群组入口
		View groupView = View.inflate(mContext, R.layout.view_header_contacts, null);
		((HeaderView) groupView.findViewById(R.id.header_view)).setImageResource(R.drawable.ic_group);
		((TextView) groupView.findViewById(R.id.tv_user_name)).setText(R.string.str_group);
		mListView.addHeaderView(groupView);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	private void initData() {
		String myId = OrgUserInfoDTO.getInstance().getUserId();
		for (UserInfoDTO user : UserInfoDao.getInstance(mContext).getUserInfo()) {
			if (!user.getUserId().equals(myId)) {
				mUsers.add(user);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int index = position - mListView.getHeaderViewsCount();
		if (index < 0) {
			// 转发到群组，extras和系统分享的action一并带过去
			Intent intent = new Intent(getIntent());
			intent.setClass(mContext, GroupListActivity.class);
			intent.putExtra("group_show_icon", false);
			intent.putExtra("isForward", true);
			startActivity(intent);
		} else {
			sendToUser(mUsers.get(index).getUserId());
		}
	}

	@SuppressWarnings("unchecked")
	private void sendToUser(String uid) {
		Intent intent = getIntent();
		int type = intent.getIntExtra("type", 0);
		if (Intent.ACTION_SEND.equals(intent.getAction())) {
			ChatEntity entity = getShareEntity(intent);
			if (entity != null) {
				GroupListActivity.saveMessage(this, entity, uid, Constants.CHAT_SINGLE);
			}
		} else if (type == 0) {
			ChatEntity entity = new ChatEntity();
			entity.setContent(GsonUtil.format(intent.getSerializableExtra("noticeLink")));
			entity.setFiletype(Constants.MES_LINK);
			GroupListActivity.saveMessage(this, entity, uid, Constants.CHAT_SINGLE);
		} else if (type == 5) {
			for (ChatEntity ce : (ArrayList<ChatEntity>) intent.getSerializableExtra("LIST")) {
				GroupListActivity.saveMessage(this, ce, uid, Constants.CHAT_SINGLE);
			}
		} else {
			ChatEntity entity = (ChatEntity) intent.getSerializableExtra("chatEntity");
			if (type == 2) {
				entity.setFiletype(Constants.MES_IMAGE);
			}
			GroupListActivity.saveMessage(this, entity, uid, Constants.CHAT_SINGLE);
		}
		ChatActivity.startChatActivity(mContext, Constants.CHAT_SINGLE, uid);
		finish();
	}

	/**
	 * 系统分享的文字（含链接时为链接消息）或图片
	 */
	private ChatEntity getShareEntity(Intent intent) {
		ChatEntity entity = new ChatEntity();
		String type = intent.getType();
		if ("text/plain".equals(type)) {
			String text = intent.getStringExtra(Intent.EXTRA_TEXT);
			String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
			String url = StringUtils.containsUrl(text);
			if (TextUtils.isEmpty(url)) {
				entity.setContent(text);
				entity.setFiletype(Constants.MES_TEXT);
			} else {
				NoticeLinkTypeDTO link = new NoticeLinkTypeDTO();
				link.setUrl(url);
				link.setTitle(TextUtils.isEmpty(title) ? getString(R.string.str_share_title) : title);
				String webText = text.replace(url, "");
				link.setWebContent(TextUtils.isEmpty(webText) ? getString(R.string.str_share_text) : webText);
				entity.setContent(GsonUtil.format(link));
				entity.setFiletype(Constants.MES_LINK);
			}
		} else if (type != null && type.startsWith("image/")) {
			Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
			if (imageUri == null) {
				return null;
			}
			String fileurl = StringUtils.getImagePath(this, imageUri);
			entity.setLocalpath(fileurl);
			entity.setThumbnail(fileurl);
			entity.setFiletype(Constants.MES_IMAGE);
		} else {
			return null;
		}
		return entity;
	}

	private BaseAdapter mAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mUsers.size();
		}

		@Override
		public UserInfoDTO getItem(int position) {
			return mUsers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.view_header_contacts, null);
			}
			UserInfoDTO user = mUsers.get(position);
			((HeaderView) convertView.findViewById(R.id.header_view)).setImageResource(user.getHeaderIcon(),
					user.getName());
			((TextView) convertView.findViewById(R.id.tv_user_name)).setText(user.getName());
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
