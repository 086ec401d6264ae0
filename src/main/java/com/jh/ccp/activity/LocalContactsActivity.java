package com.jh.ccp.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机通讯录：聊天中选择名片（返回result），或从发现页邀请同事（wicth=1，短信邀请）
 */
public class LocalContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mListView;

	private List<ContactInfo> mContacts = new ArrayList<ContactInfo>();

	/** 邀请模式 */
	private boolean isInvite;

	/** 每行显示邀请标记 */
	private boolean isShowAdd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_contacts);
		mActionBar.setTitle(getString(R.string.str_local_contacts));

		isInvite = getIntent().getIntExtra("wicth", 0) == 1;
		isShowAdd = getIntent().getBooleanExtra("is_show_add_icon", false);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setEmptyView(findViewById(R.id.tv_no_data_hint));
		mListView.setOnItemClickListener(this);
		loadContacts();
		mListView.setAdapter(new ContactAdapter());
	}

	/**
	 * 读取手机通讯录里有号码的联系人
	 */
	private void loadContacts() {
		String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cursor = getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactInfo info = new ContactInfo();
				info.setName(cursor.getString(0));
				info.setNumber(cursor.getString(1));
				mContacts.add(info);
			}
			cursor.close();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactInfo info = mContacts.get(position);
		if (isInvite) {
			invite(info);
		} else {
			Intent data = new Intent();
			data.putExtra("result", info);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 短信邀请
	 */
	private void invite(ContactInfo info) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + info.getNumber()));
		intent.putExtra("sms_body",
				String.format(getString(R.string.str_invite_sms_text), getString(R.string.app_name)));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToast(R.string.str_application_of_no_support);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return mContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_list_local_contact, null);
			}
			ContactInfo info = mContacts.get(position);
			((TextView) convertView.findViewById(R.id.tv_user_name)).setText(info.getName());
			((TextView) convertView.findViewById(R.id.tv_phone)).setText(info.getNumber());
			convertView.findViewById(R.id.tv_invite).setVisibility(
					isShowAdd ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
