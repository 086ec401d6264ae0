/*
 * Full-screen unlock screen that checks a drawn pattern against the one stored for the current
 * user. initData loads the stored pattern string by user id and closes at once if none exists. A
 * matching drawing clears the locked state and closes. Wrong drawings of four or more cells count
 * down five attempts, and running out, or tapping re-login, clears user data, the locked state and
 * the stored pattern. Back sends the task to the background instead of leaving the lock screen.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.HeaderView;
import com.jh.ccp.view.LockPatternView;
import com.jh.common.collect.BaseCollectActivity;

import java.util.List;

public class LockScreenActivity extends BaseCollectActivity implements LockPatternView.OnPatternListener, View.OnClickListener {
	private static final String TAG = "LockActivity";
	private LockPatternView lockPatternView;
	private HeaderView mHeaderView;
	private TextView mTvLockTips;
	private TextView mTvReLogin;
	private List<LockPatternView.Cell> lockPattern;
	/**
	 * Counts down on each wrong pattern of four or more cells. Failures one to four take it from 5
	 * to 1, and the fifth failure, seen with the value 1, triggers the wipe.
	 */
	private int attemptsLeft = 5;
	private Context mContext;
	/**
	 * User id that the lock data is keyed by; set in initData.
	 */
	private String ownerid = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_lock);
		initView();
		initData();
	}

	private void initView() {
		mHeaderView = (HeaderView) findViewById(R.id.iv_head);
		mTvReLogin = (TextView) findViewById(R.id.tv_re_login);
		lockPatternView = (LockPatternView)findViewById(R.id.lock_pattern);
		mTvLockTips = (TextView) findViewById(R.id.tv_lock_tips);
		mTvReLogin.setOnClickListener(this);
		lockPatternView.setOnPatternListener(this);
	}

	private void initData() {
		 ownerid = OrgUserInfoDTO.getInstance().getUserId();
		 String patternString = StoreUtils.getInstance().getDeviceLock(mContext,ownerid);
		if (patternString == null) {
			finish();
		} else {
			// The stored string is turned back into a cell list so onPatternDetected can compare
			// it with List.equals.
			lockPattern = LockPatternView.stringToPattern(patternString);
			
			String userName = OrgUserInfoDTO.getInstance().getName();
			String headImg = OrgUserInfoDTO.getInstance().getHeaderIcon();
			mHeaderView.setImageResource(headImg, userName);
		}
	}
	
	@Override
	public void onBackPressed() {
		// The activity stays alive in the background, and the user is recorded as locked again
		// whenever a stored pattern exists.
		moveTaskToBack(true);
		if (!StoreUtils.getInstance().getDeviceLock(mContext,ownerid).equals(""))
			StoreUtils.getInstance().setLockState(mContext,ownerid, true);
	}

	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternDetected");
		// List.equals compares cell by cell in order, so the same cells drawn in another order do
		// not match.
		if (pattern.equals(lockPattern)) { // 图案匹配，解锁
			StoreUtils.getInstance().setLockState(mContext,ownerid, false);
			finish();
		} else {
			// Drawings that are too short are rejected without spending an attempt.
			if (pattern.size() < 4) {
				showToast("至少连接4个点，请重试");
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			} else {
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// attemptsLeft is 1 only on the fifth counted failure; the stored pattern is then
				// removed along with the user data.
				if (attemptsLeft == 1) {
					CCPApplication.getInstance().clearUserData(false,false);
					StoreUtils.getInstance().setLockState(mContext,ownerid, false);
					StoreUtils.getInstance().setDeviceLock(mContext,ownerid,null);
				}else{
					attemptsLeft -- ;
					// Example: after the first wrong attempt attemptsLeft becomes 4, so the tip reads
					// "4次失败后…".
					Animation shake = new TranslateAnimation(0, 10, 0, 0); //平移   
						   // The tip slides 10 px sideways, oscillating through 5 cycles in 800
						   // ms.
						   shake.setInterpolator(new CycleInterpolator(5));
						   shake.setDuration(800);
						   
						   mTvLockTips.setAnimation(shake);
						   
							String tips = String.valueOf(attemptsLeft) + "" + "次失败后，需要重新登录。" ;
							mTvLockTips.setTextColor(Color.RED);
							mTvLockTips.setText(tips);
					}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Re-login does the same cleanup as running out of attempts.
		if(v == mTvReLogin){
			CCPApplication.getInstance().clearUserData(false,false);
			StoreUtils.getInstance().setLockState(mContext,ownerid, false);
			StoreUtils.getInstance().setDeviceLock(mContext,ownerid,null);
		}
	}
}
