package com.jh.ccp.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.utils.DataCleanManager;
import com.jh.common.dialog.ProgressDialog;

/**
 * 清除缓存：显示缓存目录的大小，清除后提示
 */
public class ClearCacheActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvCacheSize;
	private ProgressDialog mProgressDialog;
	/** 清除前的缓存大小 */
	private float mChcheSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_clear_cache));
		setContentView(R.layout.activity_clear_cache);

		mTvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
		findViewById(R.id.bt_clear).setOnClickListener(this);
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		showCacheSize();
	}

	private void showCacheSize() {
		mChcheSize = DataCleanManager.getCacheSize();
		mTvCacheSize.setText(Formatter.formatFileSize(mContext, (long) mChcheSize));
	}

	@Override
	public void onClick(View v) {
		mProgressDialog.setMessage(getString(R.string.str_clearing));
		mProgressDialog.show();
		DataCleanManager.cleanCache(callback);
	}

	/**
	 * 0 失败，1 成功：都关闭进度框，提示清除完成并刷新大小
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			showToast(R.string.str_toast_clear_finish);
			showCacheSize();
		}
	};

	private DataCleanManager.GetCallBack callback = new DataCleanManager.GetCallBack() {

		@Override
		public void setDeleteSize(final long size) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (size >= mChcheSize) {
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
	protected void onDestroy() {
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
