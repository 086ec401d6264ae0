/*
 * Shows the account-and-security screen: the logged-in account name from SharedPreferencesUtil,
 * plus two rows, one opening the password-change screen and one opening lock setup. onResume
 * checks whether the current user already has a device lock, and onClick uses that result to
 * decide whether the lock row does anything.
 */
package com.jh.ccp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.login.SharedPreferencesUtil;

/**
 * 账号与安全
 * 
 */
public class AccountManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The change-password row (its view id says reset_password); onClick opens ChangePasswordActivity.
     */
    private TextView mChangePassword;
    /**
     * The lock-setting row; onClick opens LockSetupActivity from it while no lock is set.
     */
    private View mTvLockSetting;
    private TextView mTVAccount;
    /**
     * Set in onResume and read in onClick; it starts false, and the shown code only ever assigns
     * true, so once a lock is seen it stays true for this activity instance.
     */
    private boolean isLock = false;
    private String ownerid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.str_account_safe));
        this.setContentView(R.layout.activity_account_manager);

        initView();
    }

    private void initView() {
        mTVAccount = (TextView)findViewById(R.id.tv_current_account);
        mChangePassword = (TextView)findViewById(R.id.bt_reset_password);
        mChangePassword.setOnClickListener(this);
        mTvLockSetting = findViewById(R.id.tv_lock_setting);
        mTvLockSetting.setOnClickListener(this);
        mTVAccount.setText(SharedPreferencesUtil.getInstance().getAccount());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so the lock lookup is keyed by whichever user OrgUserInfoDTO
        // currently holds.
        ownerid = OrgUserInfoDTO.getInstance().getUserId();
        // Any non-empty stored lock value counts as set. With "", the flag stays false and tapping
        // the lock row opens LockSetupActivity.
        if (!StoreUtils.getInstance().getDeviceLock(mContext, ownerid).equals("")) {
            isLock = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (mTvLockSetting == v) {
            // While a lock is recorded, tapping the lock row does nothing.
            if (!isLock) {
                Intent intent = new Intent(mContext, LockSetupActivity.class);
                startActivity(intent);
            }
        } else if (mChangePassword == v) {
            Intent intent = new Intent(mContext, ChangePasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, but only home finishes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
