/*
 * Steps through the guide pages of a ViewFlipper with one button. On the last page the button is
 * relabelled, and the next tap clears the first-login flag, opens the home screen and closes the
 * guide.
 */
package com.jh.ccp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.jh.ccp.R;
import com.jh.ccp.utils.StoreUtils;

/**
 * 首次登录的引导页：逐页介绍，最后一页进入首页，以后登录不再显示
 */
public class FirstGuideActivity extends BaseActivity implements View.OnClickListener {

	private ViewFlipper mVfGuide;
	private Button mBtnNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No up navigation, so the guide can only be left by finishing it.
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setTitle(getString(R.string.app_name));
		setContentView(R.layout.activity_first_guide);

		mVfGuide = (ViewFlipper) findViewById(R.id.vf_guide);
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mBtnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With three pages, taps on pages 0 and 1 advance the flipper. Landing on page 2 relabels
		// the button, and the tap on page 2 takes the else branch.
		if (mVfGuide.getDisplayedChild() < mVfGuide.getChildCount() - 1) {
			mVfGuide.showNext();
			if (mVfGuide.getDisplayedChild() == mVfGuide.getChildCount() - 1) {
				mBtnNext.setText(R.string.str_guide_start);
			}
		} else {
			// Cleared before leaving, so later logins skip the guide.
			StoreUtils.getInstance().setFirstLogin(mContext, false);
			startActivity(new Intent(mContext, HomePagerActivity.class));
			finish();
		}
	}
}
