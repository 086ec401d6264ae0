/*
 * initData takes the UserInfoDTO from the extras or from the local user table. It fills each
 * labelled field only when that field has a value, and reveals buttons by mode; onClick then
 * routes by view id. Starring flips the mark, saves it through UserInfoDao and broadcasts
 * action_update_star_mark with the updated user.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.UserInfoDTO;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.ccp.view.HeaderView;

/**
 * 联系人详情。contact_details 为 "contact_details_id" 时按 contact_details_id 查同事，
 * 可发消息、打电话、设星标；为 "contact_details_card" 时显示聊天中的名片 contact_details_bean
 * （只有名字和电话），可打电话，别人发来的可存到手机通讯录（contact_myself_send 为false）。
 */
public class ContactDetailsActivity extends BaseActivity implements View.OnClickListener {

	private UserInfoDTO mUser;
	private Button mStarBtn;

	public static void startActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, ContactDetailsActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_details);
		mActionBar.setTitle(getString(R.string.str_details));
		initData();
	}

	private void initData() {
		Bundle data = getIntent().getExtras();
		// Any contact_details value other than the card one, null included, takes the lookup-by-id
		// path.
		boolean isCard = "contact_details_card".equals(data.getString("contact_details"));
		if (isCard) {
			mUser = (UserInfoDTO) data.getSerializable("contact_details_bean");
		} else {
			mUser = UserInfoDao.getInstance(mContext).getUserInfo(data.getString("contact_details_id"));
		}
		// A missing user (unknown id or absent card) shows a toast and finishes; the return stops
		// the view filling below, which would dereference null.
		if (mUser == null) {
			showToast(R.string.str_user_not_exist);
			finish();
			return;
		}
		((HeaderView) findViewById(R.id.header_view)).setImageResource(mUser.getHeaderIcon(), mUser.getName());
		((TextView) findViewById(R.id.tv_name)).setText(mUser.getName());
		setField(R.id.tv_dept, R.string.str_label_dept, mUser.getDeptName());
		setField(R.id.tv_position, R.string.str_label_position, mUser.getPositionName());
		setField(R.id.tv_phone, R.string.str_label_phone, mUser.getTelPhone());
		setField(R.id.tv_company_phone, R.string.str_label_company_phone, mUser.getCompanyPhone());
		setField(R.id.tv_email, R.string.str_label_email, mUser.getEmail());
		setField(R.id.tv_signature, R.string.str_label_signature, mUser.getSignature());
		// The call button is offered in both modes whenever a phone number exists.
		if (!TextUtils.isEmpty(mUser.getTelPhone())) {
			showButton(R.id.btn_call);
		}
		if (isCard) {
			// getBoolean defaults to false when the extra is missing, so such a card offers
			// saving.
			if (!data.getBoolean("contact_myself_send")) {
				showButton(R.id.btn_save);
			}
		} else {
			// No message button on one's own details; in lookup mode the star button is always
			// shown.
			if (!mUser.getUserId().equals(OrgUserInfoDTO.getInstance().getUserId())) {
				showButton(R.id.btn_message);
			}
			// mStarBtn is assigned only in lookup mode, and setStarText needs it; btn_star only
			// gets a click listener here.
			mStarBtn = showButton(R.id.btn_star);
			setStarText();
		}
	}

	private void setField(int viewId, int labelId, String value) {
		if (!TextUtils.isEmpty(value)) {
			TextView view = (TextView) findViewById(viewId);
			// The label resource is used as a format string with the value as its argument.
			view.setText(String.format(getString(labelId), value));
			view.setVisibility(View.VISIBLE);
		}
	}

	private Button showButton(int viewId) {
		Button button = (Button) findViewById(viewId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(this);
		return button;
	}

	private void setStarText() {
		// Any mark other than STAR_MARK counts as not starred.
		mStarBtn.setText(mUser.getStarMark() == Constants.STAR_MARK ? R.string.str_cancel_star_mark : R.string.str_star_mark);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_message) {
			ChatActivity.startChatActivity(mContext, Constants.CHAT_SINGLE, mUser.getUserId());
		} else if (id == R.id.btn_call) {
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mUser.getTelPhone())));
		} else if (id == R.id.btn_star) {
			// 星标切换，通知通讯录刷新
			mUser.setStarMark(mUser.getStarMark() == Constants.STAR_MARK ? Constants.STAR_MARK_NO : Constants.STAR_MARK);
			// The flip maps STAR_MARK to STAR_MARK_NO and any other value to STAR_MARK; it is
			// saved before the broadcast, which also carries the updated user.
			UserInfoDao.getInstance(mContext).updateUserInfo(mUser);
			Intent intent = new Intent("action_update_star_mark");
			intent.putExtra("contact_details_bean", mUser);
			sendBroadcast(intent);
			setStarText();
		} else if (id == R.id.btn_save) {
			// Opens the system insert-contact screen prefilled with name and phone; nothing is
			// saved until the user confirms there.
			Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
			intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
			intent.putExtra(ContactsContract.Intents.Insert.NAME, mUser.getName());
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, mUser.getTelPhone());
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
