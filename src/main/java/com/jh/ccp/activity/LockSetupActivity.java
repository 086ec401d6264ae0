/*
 * Guides the user through setting an unlock pattern in three steps: draw, confirm, then check.
 * onPatternDetected records the first drawing of four or more cells and moves to step 2, then
 * compares the second drawing with it. In step 3 the pattern is either saved for the current user,
 * closing the screen, or shown as wrong so the user can try the confirmation again. updateView
 * applies the screen state for the current step. The home button returns to step 1 from step 2 or
 * 3, and leaves from step 1.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class LockSetupActivity extends BaseActivity implements LockPatternView.OnPatternListener {
	private static final String TAG = "LockSetupActivity";
	private LockPatternView lockPatternView;
	private TextView mTvTips;

	private static final int STEP_1 = 1;
	private static final int STEP_2 = 2;
	private static final int STEP_3 = 3;

	/**
	 * Current step; every change is followed by updateView.
	 */
	private int step;
	private boolean confirm = false;
	/**
	 * First drawing; null means the next valid drawing is taken as the first.
	 */
	private List<LockPatternView.Cell> choosePattern;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_setup);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		lockPatternView.setOnPatternListener(this);
		initView();
		step = STEP_1;
		updateView();
	}

	private void initView() {
		mTvTips = (TextView) findViewById(R.id.tv_drawing_tips);
		mActionBar.setTitle("取消");
	}

	private void updateView() {
		switch (step) {
		case STEP_1:
			// Clearing choosePattern here makes the next drawing count as a new first pattern.
			choosePattern = null;
			confirm = false;
			mActionBar.setTitle("取消");
			mTvTips.setText("绘制解锁图案");
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case STEP_2:
			// The title now reads as reset, since home from here goes back to step 1 instead of
			// leaving.
			mActionBar.setTitle("重置");
			mTvTips.setText("确认解锁图案");
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case STEP_3:
			if (confirm == true) {
				// 第三步两次确认图案一致
				lockPatternView.disableInput();// 不允许绘制
				String ownerid = OrgUserInfoDTO.getInstance().getUserId();
				StoreUtils.getInstance().setDeviceLock(mContext,ownerid, choosePattern);
				finish();
			} else {
				// 第三步两次确认图案不一致
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// On a mismatch the step stays 3 and choosePattern is kept, so each further
				// drawing is compared with the first one again.
				lockPatternView.enableInput();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) { // 上一步
			if (STEP_2 <= step) {
				step = STEP_1;
				updateView();
			} else {
				finish();
			}
		}
		// Returns true for every item, so no further menu handling runs.
		return true;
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

		// Short drawings are rejected in any step, without changing step or choosePattern.
		if (pattern.size() < 4) {
			showToast("至少连接4个点，请重试");
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		} else if (choosePattern == null) { // 记录第一次绘制的图案
			// A copy keeps the first pattern independent of the list the view passes in.
			choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
			step = STEP_2;
			updateView();
		} else { // 第二次绘制图案

			// Both lists are compared in order, cell by cell.
			if (choosePattern.equals(pattern)) {
				confirm = true;
				showToast("设置成功");
			} else {
				confirm = false;
				showToast("与上一次绘制图案不一致");
			}
			step = STEP_3;
			updateView();
		}
	}

}
