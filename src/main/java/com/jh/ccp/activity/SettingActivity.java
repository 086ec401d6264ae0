/*
 * Shows the user's settings screen and applies each choice as it is made. initView wires the
 * buttons, toggles and a progress dialog, then initData fills them from values stored under the
 * current user id held in mOwnerid. Taps go through onClick, which opens other screens or shows
 * confirmation dialogs. The contact mode lives in isDept and the "isChecked" preferences, and
 * switching it restarts the app at the home page. Logout and cache-clear results come back through
 * mProgressDialog, mHandler and the DataCleanManager callback.
 */
package com.jh.ccp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.CCPApplication;
import com.jh.ccp.R;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.utils.CCPUtil;
import com.jh.ccp.utils.DataCleanManager;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.AlertView;
import com.jh.common.dialog.ProgressDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Each toggle is keyed per user; onCheckedChanged tells them apart by reference.
	 */
	private ToggleButton mHandset, mScreencap;
	private ToggleButton mAutoLoadImg;
	private String mOwnerid;
	/**
	 * True means department contact mode; it is loaded in initData and flipped only by the mode
	 * dialog.
	 */
	private boolean isDept = true;
	private TextView tvModel;
	private Dialog mModeDialog;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_set));
		setContentView(R.layout.activity_setting);
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.bt_account_mine).setOnClickListener(this);
		findViewById(R.id.bt_remind_settings).setOnClickListener(this);
		findViewById(R.id.bt_i18n).setOnClickListener(this);
		findViewById(R.id.bt_theme).setOnClickListener(this);
		findViewById(R.id.bt_clear_cache).setOnClickListener(this);
		findViewById(R.id.bt_clear_chart_history).setOnClickListener(this);
		findViewById(R.id.bt_update_contact).setOnClickListener(this);
		findViewById(R.id.bt_change_contact).setOnClickListener(this);
		mHandset = (ToggleButton) findViewById(R.id.bt_set_phone_voice);
		mHandset.setOnCheckedChangeListener(this);
		mScreencap = (ToggleButton) findViewById(R.id.bt_shaking_screen);
		mScreencap.setOnCheckedChangeListener(this);
		mAutoLoadImg = (ToggleButton) findViewById(R.id.bt_auto_load_img);
		mAutoLoadImg.setOnCheckedChangeListener(this);
		tvModel = (TextView) findViewById(R.id.tv_contact_model);
		findViewById(R.id.logout).setOnClickListener(this);
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void initData() {
		// Runs before the user id is read from the shared OrgUserInfoDTO instance below.
		StoreUtils.getInstance().getOrgUserInfo(this);
		// the contact mode is stored locally per user id
		mOwnerid = OrgUserInfoDTO.getInstance().getUserId();
		SharedPreferences sp = mContext.getSharedPreferences("isChecked",
				Context.MODE_PRIVATE);
		// A user with no stored entry gets the default true, so department mode is shown.
		isDept = sp.getBoolean(mOwnerid, true);
		if (isDept) {
			tvModel.setText(R.string.str_contact_dept_model);
		} else
			tvModel.setText(R.string.str_contact_model);

		// The toggle listeners are already registered and mOwnerid is set, so a setChecked that
		// changes a toggle's state calls onCheckedChanged and stores the same value back under
		// this user's id.
		mHandset.setChecked(StoreUtils.getInstance().getAudioMode(mContext, mOwnerid));
		mScreencap.setChecked(StoreUtils.getInstance().getCropMode(mContext, mOwnerid));
		mAutoLoadImg.setChecked(StoreUtils.getInstance().getAutoLoadImg(mContext, mOwnerid));
	}

	@Override
	public void onClick(View v) {
    // Taps that CCPUtil.isFastDoubleClick reports as rapid repeats are dropped, so one burst of
    // taps opens at most one screen or dialog.
    if (!CCPUtil.isFastDoubleClick()) {
			int id = v.getId();
			if (id == R.id.bt_account_mine) {
				Intent intent = new Intent(mContext,
						AccountManagerActivity.class);
				startActivity(intent);
			} else if (id == R.id.bt_remind_settings) {
				Intent intent = new Intent(mContext, RemindSetActivity.class);
				startActivity(intent);
			} else if (id == R.id.bt_i18n) {
				Intent intent = new Intent(mContext, LanguageActivity.class);
				startActivity(intent);
			} else if (id == R.id.bt_theme) {
				Intent intent = new Intent(mContext, ThemeActivity.class);
				startActivity(intent);
			} else if (id == R.id.bt_clear_cache) {
				Intent intent = new Intent(mContext, ClearCacheActivity.class);
				startActivity(intent);
			} else if (id == R.id.bt_clear_chart_history) {
				showClearChatHistoryDialog();
			} else if (id == R.id.bt_change_contact) {
				contactModelAlter();
			} else if (id == R.id.bt_update_contact) {
				updateContactAlert();
			} else if (id == R.id.logout) {
				showLogoutDialog();
			}
		}
	}
		
  /**
   * Confirming sends the "action_manual_update" broadcast and shows an in-progress toast; this
   * screen gets no result back.
   */
  private void updateContactAlert() {
    AlertView alertView = new AlertView(mContext);
    alertView.setTitle(R.string.str_prompt);
    alertView.setContent(R.string.str_contact_update_tips);
    alertView.setCanceledOnTouchOutside(false);
    alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
      
      @Override
      public void onClick(DialogInterface dialog, int which) {
      	Intent intent = new Intent("action_manual_update");
      	sendBroadcast(intent);
      	showToast(R.string.str_contact_updateing);
      }
    });
    alertView.show();
  }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each change is saved at once for mOwnerid; there is no save button.
		if (buttonView == mHandset) {
			StoreUtils.getInstance()
					.setAudioMode(mContext, mOwnerid, isChecked);
		} else if (buttonView == mScreencap) {
			StoreUtils.getInstance().setCropMode(mContext, mOwnerid, isChecked);
		} else if (buttonView == mAutoLoadImg) {
			StoreUtils.getInstance().setAutoLoadImg(mContext, mOwnerid,
					isChecked);
		}
	}

	
	/**
	 * Reuses a two-option radio layout and relabels its buttons as the two contact modes. The
	 * current mode is pre-checked from isDept.
	 */
	private void contactModelAlter() {
		mModeDialog = new Dialog(mContext, R.style.process_dialog);
	
		View alert = View.inflate(mContext, R.layout.dialog_sex_chose_layout, null);
		TextView title = (TextView)alert.findViewById(R.id.tv_title);
		title.setText(getString(R.string.str_contact_change));
	
		RadioButton deptBtn = (RadioButton)alert.findViewById(R.id.tv_boy);
		deptBtn.setText(getString(R.string.str_contact_dept_model));
		RadioButton contactBtn = (RadioButton)alert.findViewById(R.id.tv_gril);
		contactBtn.setText(getString(R.string.str_contact_model));
		if(isDept){
			deptBtn.setChecked(true);
		} else contactBtn.setChecked(true);
		
		// Choosing the mode already active only closes the dialog. Choosing the other one flips
		// isDept, saves it, calls ActivityManager.exit() and relaunches HomePagerActivity.
		deptBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mModeDialog.dismiss();
				if (!isDept) {
					isDept = true;
					// Saved before the restart so the new value is already stored when screens are
					// rebuilt; initData here reads the same key.
					saveState();
					ActivityManager.exit();
					Intent intent = new Intent(mContext,
							HomePagerActivity.class);
					startActivity(intent);
					finish();
				}
				
			}
		});
		contactBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mModeDialog.dismiss();
				if (isDept) {
					isDept = false;
					saveState();
					ActivityManager.exit();
					Intent intent = new Intent(mContext,
							HomePagerActivity.class);
					startActivity(intent);
					finish();
				}
				
			}
		});
		
		mModeDialog.setContentView(alert);
		// Unlike the update-contacts prompt, this dialog can be dismissed by touching outside it,
		// which leaves the mode unchanged.
		mModeDialog.setCanceledOnTouchOutside(true);
		mModeDialog.show();

	}
	
	
	

	/**
	 * commit() writes synchronously, so the value is on disk before the restart that follows.
	 */
	private void saveState() {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"isChecked", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean(mOwnerid, isDept);
		editor.commit();
	}

	private void showClearChatHistoryDialog() {
		AlertView alertView = new AlertView(mContext);
		alertView.setTitle(R.string.str_set);
		alertView.setContent(R.string.str_is_clear_chat_history);
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only this user's message summaries and chat contents are deleted. The success
				// toast follows the two calls without checking any result.
				SummaryDao.getInstance(mContext).deleteMessageSummary(
						mOwnerid);
				ChatContentDao.getInstance(mContext).deletChatContents(
						mOwnerid);
				showToast(R.string.str_del_message_success);
			}
		});
		alertView.show();
	}

	private void showLogoutDialog() {
		AlertView alertView = new AlertView(mContext);
		alertView.setTitle(R.string.str_logout);
		alertView.setContent(R.string.str_out_log);
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog stays up while logOut runs; it is closed in onDestroy or by the
				// handler.
				mProgressDialog.setMessage(getString(R.string.str_logouting));
				mProgressDialog.show();
				CCPApplication.getInstance().logOut(false, false);
			}
		});
		alertView.show();
	}
	
	/*********************清除缓存**********************************/
	private float mCacheSize;

	@Override
	protected void onDestroy() {
		// Dismisses a progress dialog that may still be showing, for example during logout, so it
		// does not outlive the activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Created on the UI thread, so its messages are handled there. Both known codes dismiss the
	 * progress dialog and show the same finish toast: 1 comes from the callback's success and 0
	 * from its fail.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgressDialog.dismiss();
				showToast(R.string.str_toast_clear_finish);
				break;
			case 1:
				mProgressDialog.dismiss();
				showToast(R.string.str_toast_clear_finish);
				break;
			default:
				break;
			}
		};
	};

	private DataCleanManager.GetCallBack callback = new DataCleanManager.GetCallBack() {

		@Override
		public void setDeleteSize(final long size) {
			// setDeleteSize may be called off the UI thread, so the dialog is touched only through
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog closes once the reported deleted size reaches mCacheSize. With
					// the field left at 0, the first report of any size closes it.
					if (size >= mCacheSize) {
						mProgressDialog.dismiss();
					}
				}
			});
		}

		@Override
		public void success() {
			mHandler.sendEmptyMessage(1);
		}

		@Override
		public void fail() {
			mHandler.sendEmptyMessage(0);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, so no menu item reaches the superclass handler.
		return true;
	}
}
