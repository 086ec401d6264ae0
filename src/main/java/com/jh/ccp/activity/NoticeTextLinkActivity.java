package com.jh.ccp.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.utils.EmojiUtil;
import com.jh.ccp.utils.StringUtils;

/**
 * 分享的全文（extra "content"，超过140字且带链接的文字），链接可以点击
 */
public class NoticeTextLinkActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_text_link);
		mActionBar.setTitle(getString(R.string.str_full_text));
		TextView content = (TextView) findViewById(R.id.tv_content);
		String text = getIntent().getStringExtra("content");
		// autoLink在设置文字时生成链接
		content.setText(EmojiUtil.getInstace().getEmoji(mContext, text == null ? "" : text));
		content.setOnTouchListener(StringUtils.getLinkedTextViewListener(mContext));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
