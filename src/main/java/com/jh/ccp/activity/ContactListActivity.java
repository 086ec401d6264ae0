/*
 * Runs LoadUserInfoListTask and, on success, copies CCPApplication.mMarkUserList into the adapter,
 * showing the no-data view when it is empty; tapping that view reloads. The nested ContactAdapter
 * both renders rows and handles clicks, opening ContactDetailsActivity in lookup-by-id mode.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.LoadUserInfoListTask;
import com.jh.ccp.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表：按拼音排序，星标联系人在前（☆），点击查看联系人详情
 */
public class ContactListActivity extends BaseActivity {

	private ListView mListView;
	private TextView mTvNoData;
	private ContactAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		initView();
		initData();
	}

	private void initView() {
		mActionBar.setTitle(getString(R.string.str_contact_model));
		mListView = (ListView) findViewById(R.id.list_view);
		mTvNoData = (TextView) findViewById(R.id.tv_no_data);
		mAdapter = new ContactAdapter(mContext);
		mListView.setAdapter(mAdapter);
		// The adapter is also the click listener, so clicks resolve the user through the list's
		// own item lookup.
		mListView.setOnItemClickListener(mAdapter);
		mTvNoData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});
	}

	/**
	 * 从本地读取联系人（同时更新应用里的联系人列表）
	 */
	private void initData() {
		excuteTask(new LoadUserInfoListTask(mContext, new ITaskCallBack() {
			@Override
			public void success() {
				// Reads CCPApplication.mMarkUserList after the task succeeds; setUsers copies its
				// elements, so later changes to that list don't show until the next load.
				mAdapter.setUsers(CCPApplication.mMarkUserList);
				mTvNoData.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}
		}));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			// Consumes the up press by returning true after finishing.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 联系人列表的adapter（主界面的联系人模式也用它）：字母相同的第一行显示字母
	 */
	static class ContactAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private Context context;
		private List<UserInfoDTO> users = new ArrayList<UserInfoDTO>();

		ContactAdapter(Context context) {
			this.context = context;
		}

		void setUsers(List<UserInfoDTO> list) {
			// Clear, then addAll, keeps the adapter's own list instance, so later changes to the
			// source list don't reach it.
			users.clear();
			users.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_list_group, null);
			}
			UserInfoDTO user = users.get(position);
			String letter = user.getSortLetters();
			// A letter header shows on the first row of each run of equal sort letters, e.g.
			// letters A, A, B give headers on rows 0 and 2; empty letters never get one. This only
			// groups correctly when the list is sorted by letter.
			boolean showLetter = position == 0
					|| !TextUtils.equals(letter, users.get(position - 1).getSortLetters());
			convertView.findViewById(R.id.title_layout).setVisibility(
					showLetter && !TextUtils.isEmpty(letter) ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.title_text)).setText(letter);
			((HeaderView) convertView.findViewById(R.id.header_view)).setImageResource(
					user.getHeaderIcon(), user.getName());
			((TextView) convertView.findViewById(R.id.tv_user_name)).setText(user.getName());
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			bundle.putString("contact_details", "contact_details_id");
			// Takes the row from the AdapterView rather than from users, so any header rows in the
			// ListView are accounted for in the position.
			bundle.putString("contact_details_id", ((UserInfoDTO) parent.getItemAtPosition(position)).getUserId());
			ContactDetailsActivity.startActivity(context, bundle);
		}
	}
}
