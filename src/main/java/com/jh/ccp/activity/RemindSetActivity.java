package com.jh.ccp.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;

/**
 * 新消息提醒：通知、声音、振动、夜间免打扰，按用户保存
 */
public class RemindSetActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	private ToggleButton mNewInform, mPromptTone, mShake, mNoDisturb;
	private String mOwnerid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_remind_settings));
		setContentView(R.layout.activity_remind_set);

		mOwnerid = OrgUserInfoDTO.getInstance().getUserId();
		StoreUtils store = StoreUtils.getInstance();
		mNewInform = initToggle(R.id.bt_new_inform, store.isNewInform(mContext, mOwnerid));
		mPromptTone = initToggle(R.id.bt_prompt_tone, store.isPromptTone(mContext, mOwnerid));
		mShake = initToggle(R.id.bt_shake, store.isShake(mContext, mOwnerid));
		mNoDisturb = initToggle(R.id.bt_no_disturb, store.isNoDisturb(mContext, mOwnerid));
	}

	private ToggleButton initToggle(int id, boolean checked) {
		ToggleButton toggle = (ToggleButton) findViewById(id);
		toggle.setChecked(checked);
		toggle.setOnCheckedChangeListener(this);
		return toggle;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mNewInform) {
			StoreUtils.getInstance().setNewInform(mContext, mOwnerid, isChecked);
		} else if (buttonView == mPromptTone) {
			StoreUtils.getInstance().setPromptTone(mContext, mOwnerid, isChecked);
		} else if (buttonView == mShake) {
			StoreUtils.getInstance().setShake(mContext, mOwnerid, isChecked);
		} else if (buttonView == mNoDisturb) {
			StoreUtils.getInstance().setNoDisturb(mContext, mOwnerid, isChecked);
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
