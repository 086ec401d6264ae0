package com.jh.ccp.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.adapter.VisiblePersonnelAdapter;

/**
 * 分享的可见人员（extra "visual"：逗号分隔的用户ID）
 */
public class VisiblePersonnelActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visible_personnel);
		mActionBar.setTitle(getString(R.string.str_visible_range));
		String visual = getIntent().getStringExtra("visual");
		GridView gridView = (GridView) findViewById(R.id.gv_visible_personnel);
		gridView.setAdapter(new VisiblePersonnelAdapter(
				TextUtils.isEmpty(visual) ? null : visual.split(","), mContext));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
