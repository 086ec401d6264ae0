/*
 * Shows the cache size reported by DataCleanManager and starts cleanCache on click with a
 * callback; the size is refreshed when the callback reports success or failure.
 */
package com.jh.ccp.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.utils.DataCleanManager;

/**
 * 清除缓存：显示缓存目录的大小，清除后提示
 */
public class ClearCacheActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvCacheSize;
	/** 清除前的缓存大小 */
	private float mCacheSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_clear_cache));
		setContentView(R.layout.activity_clear_cache);

		mTvCacheSize = (TextView) findViewById(R.id.tv_cache_size);
		findViewById(R.id.bt_clear).setOnClickListener(this);
		showCacheSize();
	}

	private void showCacheSize() {
		mCacheSize = DataCleanManager.getCacheSize();
		// The float size is cast to whole bytes before formatting, e.g. 1536 shows as roughly 1.5
		// KB.
		mTvCacheSize.setText(Formatter.formatFileSize(mContext, (long) mCacheSize));
	}

	@Override
	public void onClick(View v) {
		showLoading(getString(R.string.str_clearing));
		DataCleanManager.cleanCache(callback);
	}

	private DataCleanManager.GetCallBack callback = new DataCleanManager.GetCallBack() {

		@Override
		public void setDeleteSize(long size) {
			// Hides the dialog once the deleted bytes reach the size measured before cleaning,
			// e.g. with a size of 2048 it hides at 2048 or more.
			if (size >= mCacheSize) {
				hideLoading();
			}
		}

		@Override
		public void success() {
			finished();
		}

		@Override
		public void fail() {
			finished();
		}
	};

	/**
	 * 成功或失败都关闭加载框，提示清除完成并刷新大小
	 */
	private void finished() {
		// Wrapped in runOnUiThread so the toast and text update run on the UI thread, whatever
		// thread calls back.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoading();
				showToast(R.string.str_toast_clear_finish);
				showCacheSize();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
