/*
 * Fetches the app's share text from a web service and hands it to a ShareView grid of share
 * targets. When the ShareView asks for content, getShareContentFromWeb queues a BaseTask on the
 * shared ConcurrenceExcutor that requests the data for this app id. On success the JSON reply is
 * parsed into a GetShareInfoDTO, turned into a content map and passed to the ShareView, which then
 * shares it. A progress dialog covers the request, and cancelling it or destroying the screen
 * cancels the latest task.
 */
package com.jh.ccp.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.R;
import com.jh.common.about.service.AboutService;
import com.jh.common.about.view.GetShareInfoDTO;
import com.jh.common.about.view.ShareReq;
import com.jh.common.app.application.AppSystem;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.share.Control.ShareAppContentController;
import com.jh.common.share.ShareView;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.HashMap;

public class ShareAppActivity extends BaseActivity {

	private ConcurrenceExcutor excutor;
	/**
	 * Holds only the most recently created fetch; each new request replaces it, so cancelAllTask
	 * reaches just that one.
	 */
	private BaseTask getShareContentTask;
	private ShareView shareView;
	private ProgressDialog progressDialog;
	private TextView tvShareFriend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_share));
		setContentView(R.layout.activity_share_app);
		initProgressDialog();
		initView();
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(getString(R.string.str_share_start));
		progressDialog.setCanceledOnTouchOutside(false);
		// When the dialog is cancelled, the pending fetch is cancelled too; outside touches cannot
		// cancel it.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAllTask();
			}
		});
	}

	private void cancelAllTask() {
		if (getShareContentTask != null) {
			getShareContentTask.cancelTask();
		}
	}

	private void initView() {
		excutor = ConcurrenceExcutor.getInstance();
		tvShareFriend = (TextView) findViewById(R.id.tv_share_friend);
		shareView = (ShareView) findViewById(R.id.qrcode_shareview);
		// The app name is inserted into the share-to-friend text.
		tvShareFriend.setText(String.format(getString(R.string.str_share_to_friend_text),
				getString(R.string.app_name)));
		// The background colour is cleared first, then replaced with a drawable.
		shareView.setBackgroundColor(Color.TRANSPARENT);
		shareView.setBackgroundResource(R.drawable.papernormal_white);
		shareView.setShareTitleVisibility(View.GONE);
		shareView.setShareDownLineVisibility(View.GONE);
		shareView.setShareUpLineVisibility(View.GONE);
		shareView.setCancleButtonVisibile(false);
		// 设置排序，一行显示几个
		shareView.setGridView(3, 10);
		// ShareView calls this event when it needs content, and each call starts a new web
		// request.
		shareView.setShareContentEvent(new ShareView.ShareContentEvent() {

			@Override
			public void getShareContent() {
				getShareContentFromWeb();
			}
		});
	}

	public void getShareContentFromWeb() {
		getShareContentTask = new BaseTask() {
			// Written by doTask and read in success; it stays null if the service call returns
			// nothing.
			String reply = null;
			@Override
			public void doTask() throws JHException {
				AboutService aboutService = new AboutService();
				ShareReq reqInfo = new ShareReq();
				reqInfo.setAppId(AppSystem.getInstance().getAppId());
				reply = aboutService.getShareContent(null, reqInfo);
			}
			
			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
				// On failure the dialog closes and no toast is shown.
				progressDialog.cancel();
			}
			
			@Override
			public void success() {
				super.success();
				progressDialog.cancel();
				// An empty reply closes the dialog without sharing and without a toast.
				if (!TextUtils.isEmpty(reply)) {
					GetShareInfoDTO dto = GsonUtil.parseMessage(reply, GetShareInfoDTO.class);
					if (dto != null) {
						String shareText;
						// The message body falls back to the topic when the content is empty:
						// content "" and topic "News" give "News".
						if (TextUtils.isEmpty(dto.getShareContent())) {
							shareText = dto.getShareTopic();
						}else{
							shareText = dto.getShareContent();
						}
						try {
							String webPageUrl = dto.getShareGotoUrl();
							String title = dto.getShareTopic();
							// The same goto URL, topic and source are passed again here, together
							// with the chosen text and the fixed tag "shareApp".
							HashMap<Integer, String> content = ShareAppContentController
									.getShareContentForNews(dto.getShareGotoUrl(),
											dto.getShareTopic(),
											shareText,
											"shareApp",dto.getShareMessSrc());
							String imageUrl = dto.getIcon();
							String message = "shareApp";
							String shareAppName = dto.getShareMessSrc();
							shareView.setShareContentMap(webPageUrl, title, content,
									imageUrl, message, shareAppName);
							shareView.shareContentToOthers();
						} catch (Exception e) {
							showToast(R.string.str_toast_share_fail);
						}
					}else{
						showToast(R.string.str_toast_share_fail);
					}
				}
			}
			
			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
				// The dialog appears in the task's prepare step and is cancelled in both success
				// and fail.
				progressDialog.show();
			}
		};
		excutor.appendTask(getShareContentTask);
	}
	
	
	@Override
	protected void onDestroy() {
		// A fetch still running when the screen is destroyed is cancelled here.
		cancelAllTask();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		// Returns true for every item, so none reach the superclass handler.
		return true;
	}
}
