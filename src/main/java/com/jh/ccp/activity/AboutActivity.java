/*
 * Shows the About screen: the app name with the version read from the package manager, a
 * check-update row driven by CheckUpdateView, and a help panel filled from the chatPlatformFAQ.txt
 * asset. The panel is toggled with RegisterActivity.setDeclare, and the action-bar title switches
 * between the about and help strings along with it. The help row opens the panel and the close
 * button shuts it. The home button and the back key also shut the panel, and they leave the screen
 * only when it is already hidden.
 */
package com.jh.ccp.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.R;
import com.jh.ccp.utils.StringUtils;
import com.jh.common.about.view.CheckUpdateView;
import com.jh.common.dialog.ProgressDialog;

import java.io.InputStream;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvVersion;
    private CheckUpdateView checkUpdate;
    private Button mBtnClose;
    private View mVDeclare;
    private View mVShowDeclare;
    private TextView mTvDeclare;
    private ProgressDialog progressDialog;

    /**
     * setContentView must run before initView, because findViewById finds nothing without the
     * layout; initData then fills in the views that initView looked up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActionBar.setTitle(getString(R.string.str_about));
        this.setContentView(R.layout.activity_about);
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("正在加载广告...");
        progressDialog.setCanceledOnTouchOutside(false);
        initView();
        initData();
    }

    private void initView() {
        mTvVersion = (TextView)findViewById(R.id.app_version);
        checkUpdate = (CheckUpdateView)findViewById(R.id.common_about_checkupdate_view);
        checkUpdate.setTag(this);
        // The update row reuses CheckUpdateView's own click listener, so tapping it starts the
        // same update check as that view.
        findViewById(R.id.about_update).setOnClickListener(checkUpdate.onClickListener);
        mVDeclare = findViewById(R.id.layout_declare);
        mTvDeclare = (TextView)findViewById(R.id.tv_content);
        mVShowDeclare = findViewById(R.id.about_help);
        mBtnClose = (Button)findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(this);
        mVShowDeclare.setOnClickListener(this);
    }

    private void initData() {
        // One try block covers both steps. A failure reading the FAQ asset is only printed, and it
        // also skips the version label; a failure in getVersionName leaves the help text set but
        // the label blank.
        try {
            InputStream is = getAssets().open("chatPlatformFAQ.txt");
            String declare = StringUtils.readTextFile(is);
            mTvDeclare.setText(declare);
            String appName = getString(R.string.app_name);
            // For example, with app_name "Chat" and versionName "2.1", the label reads "Chat
            // V2.1".
            mTvVersion.setText(String.format(appName + " V%s", getVersionName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home mirrors onBackPressed: while the help panel is open, it only closes the panel and
        // restores the title. True is returned for every item, so no menu item reaches the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            if (mVDeclare.getVisibility() == View.VISIBLE) {
                mActionBar.setTitle(getString(R.string.str_about));
                RegisterActivity.setDeclare(mVDeclare, false);
            } else {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mVShowDeclare) {
            mActionBar.setTitle(getString(R.string.str_help));
            RegisterActivity.setDeclare(mVDeclare, true);
        } else if (v == mBtnClose) {
            mActionBar.setTitle(getString(R.string.str_about));
            RegisterActivity.setDeclare(mVDeclare, false);
        }
    }

    @Override
    public void onBackPressed() {
        if (mVDeclare.getVisibility() == View.VISIBLE) {
            mActionBar.setTitle(getString(R.string.str_about));
            RegisterActivity.setDeclare(mVDeclare, false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 获取APK中的版本名称
     * 
     * @return 版本名称
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名，flags为0
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        // getPackageInfo throws NameNotFoundException for an unknown package name; this method
        // lets it propagate to the catch in initData.
        return packInfo.versionName;
    }
}
