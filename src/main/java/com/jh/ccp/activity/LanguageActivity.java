package com.jh.ccp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.R;

import java.util.Locale;

/**
 * 多语言：选择应用的语言，保存后重启界面
 */
public class LanguageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private static final String PREFS = "language";
	/** 各语言的选项id与语言标签（空串为跟随系统） */
	private static final int[] IDS = { R.id.rb_follow_system, R.id.rb_chinese, R.id.rb_english };
	private static final String[] TAGS = { "", "zh-CN", "en" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_language));
		setContentView(R.layout.activity_language);

		RadioGroup group = (RadioGroup) findViewById(R.id.rg_language);
		String language = getLanguage(this);
		for (int i = 0; i < TAGS.length; i++) {
			if (TAGS[i].equals(language)) {
				group.check(IDS[i]);
			}
		}
		group.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < IDS.length; i++) {
			if (IDS[i] == checkedId) {
				setLanguage(TAGS[i]);
				// 与切换主题一样，关闭所有界面后重新打开首页
				ActivityManager.exit();
				startActivity(new Intent(mContext, HomePagerActivity.class));
				finish();
			}
		}
	}

	/**
	 * 已选的语言标签，空串为跟随系统
	 */
	private static String getLanguage(Context context) {
		return context.getSharedPreferences(PREFS, MODE_PRIVATE).getString(PREFS, "");
	}

	/**
	 * 保存并应用语言（各版本都改本进程的资源配置，LocaleManager不改应用自己的资源）
	 */
	private void setLanguage(String tag) {
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString(PREFS, tag).commit();
		applyLanguage(getApplicationContext());
	}

	/**
	 * 把保存的语言用到本进程的资源配置上，应用启动时也调用；跟随系统时用系统的语言
	 */
	@SuppressWarnings("deprecation")
	public static void applyLanguage(Context context) {
		String tag = getLanguage(context);
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.locale = tag.length() == 0 ? Resources.getSystem().getConfiguration().locale
				: Locale.forLanguageTag(tag);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
