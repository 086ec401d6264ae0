/*
 * Lists the colour themes in a grid, marks the one stored as current, and on a tap saves the
 * chosen theme and restarts at the home page. initThemeData builds one ThemeDTO per entry from
 * three parallel arrays, the adapter renders them, and the listener handed to the adapter reads
 * the theme id from the tapped view's tag.
 */
package com.jh.ccp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.Constants;
import com.jh.ccp.R;
import com.jh.ccp.adapter.ThemeAdapter;
import com.jh.ccp.bean.ThemeDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.dialog.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class ThemeActivity extends BaseActivity {

	private List<ThemeDTO> mThemes = new ArrayList<ThemeDTO>();
	private ThemeAdapter mAdapter;

	private GridView mGVTheme;

	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme);

		initView();
		initData();
		initListener();
	}

	private void initView() {
		mActionBar.setTitle(getString(R.string.str_theme));

		mGVTheme = (GridView) findViewById(R.id.gv_theme);
	}

	private void initData() {
		initThemeData();
		mAdapter = new ThemeAdapter(mContext, mThemes);
		mGVTheme.setAdapter(mAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void initThemeData() {
		// The three arrays are parallel: index i gives the background, id and name of one theme,
		// so they must keep the same length and order.
		int[] themeBG = { R.drawable.theme_classic, R.drawable.theme_blue, R.drawable.theme_green,
				R.drawable.theme_red };
		int[] themeId = { Constants.THEME_CLASSIC, Constants.THEME_BLUE, Constants.THEME_GREEN,
				Constants.THEME_RED };
		int[] themeName = { R.string.str_theme_classic, R.string.str_theme_blue, R.string.str_theme_green,
				R.string.str_theme_red };
		int focusId = StoreUtils.getInstance().getTeme(mContext);

		for (int i = 0; i < themeId.length; i++) {
			ThemeDTO theme = new ThemeDTO();
			// Only the entry whose id matches the stored theme is focused; if none matches, none
			// is highlighted.
			if (themeId[i] == focusId) {
				theme.setFocus(true);
			}
			theme.setEnable(true);
			theme.setDrawableId(themeBG[i]);
			theme.setId(themeId[i]);
			theme.setName(getString(themeName[i]));
			mThemes.add(theme);
		}
	}

	private void initListener() {
		mAdapter.setSetThemeListener(new ThemeClickListener());
	}

	class ThemeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The adapter must tag each clickable view with an Integer theme id, or this cast
			// fails.
			int theme = (Integer) v.getTag();
			changeToTheme(theme);
		}

		private void changeToTheme(int theme) {
			StoreUtils.getInstance().setTheme(mContext, theme);
			dialog=new ProgressDialog(mContext);
			dialog.show();
			dialog.setMessage(mContext.getResources().getString(R.string.str_loading));
			// The choice is saved first, then ActivityManager.exit runs and the home page is
			// started fresh; the dialog is dismissed in this same call, before that page can draw.
			ActivityManager.exit();
			mContext.startActivity(new Intent(mContext, HomePagerActivity.class));
			dialog.dismiss();
			((Activity) mContext).finish();
		}
	}

}
