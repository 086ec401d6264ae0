/*
 * Builds the my-gold page: a header, a list of ways to earn coins and a list of promoted ads. The
 * header shows the name and coin count when the user is logged in, or a login button otherwise.
 * excuteWebTask drives loading on the main thread: it redraws the header, queues the earn-method
 * and ad tasks, and for a logged-in user also queues the coin count, the new-earn-method check and
 * a one-time lottery check. The earn tasks and the lottery callbacks all end in showNewItemSpot,
 * which matches each list row to earnMethods by index.
 */
package com.pelmedor.gold.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.web.CustomHtmlUrlActivity;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.exception.JHException;
import com.jh.paymentcomponent.task.ServiceClient;
import com.jh.util.GsonUtil;
import com.pelmedor.gold.BaseWebContentActivity;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.cash.InterfaceUrlManager;
import com.pelmedor.gold.controller.NewEarnGoldMethodMessageManager;
import com.pelmedor.gold.dto.EarnMethodDTO;
import com.pelmedor.gold.lottery.GetLotteryActivityInfoTask;
import com.pelmedor.gold.lottery.IGetLotteryCallback;
import com.pelmedor.gold.lottery.LotteryDTO;
import com.pelmedor.gold.lottery.adlottery.ADLotteryDTO;
import com.pelmedor.gold.lottery.adlottery.GetLotteryWithAdDataTask;
import com.pelmedor.gold.lottery.adlottery.GoldLotteryDTO;
import com.pelmedor.gold.lottery.adlottery.IGetADLotteryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的金币：登录信息与金币数、赚金币方式（有新方式时显示提示点）、推广广告；
 * 加载时检查有没有新的抽奖活动（弹窗提示）
 */
public class MyGoldViewNew extends LinearLayout implements View.OnClickListener, IGetLotteryCallback,
		IGetADLotteryCallback {
	/** 广告点击统计的类型：金币页推广位 */
	private static final int AD_TYPE_GOLD = 1;
	private ScrollView scrollView;
	private TextView nameView, numberView;
	private View loginBtn;
	private LinearLayout earnList, adList;
	private View adTitle;
	/**
	 * Kept in the same order as the rows of earnList. showEarnMethods replaces both together, and
	 * showNewItemSpot reads the code for row i from index i.
	 */
	private List<EarnMethodDTO> earnMethods = new ArrayList<EarnMethodDTO>();
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set before the lottery task is queued, so only the first excuteWebTask that runs while
	 * logged in inside an Activity checks for lotteries. While the user is logged out it stays
	 * false, so a later call still checks.
	 */
	private boolean lotteryChecked = false;
	/** 已检查过抽奖的广告 */
	private Set<String> checkedAds = new HashSet<String>();

	public MyGoldViewNew(Context context) {
		super(context);
		init();
	}

	public MyGoldViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.gold_my_view, this, true);
		scrollView = (ScrollView) findViewById(R.id.gold_my_scroll);
		nameView = (TextView) findViewById(R.id.gold_my_name);
		numberView = (TextView) findViewById(R.id.gold_my_number);
		loginBtn = findViewById(R.id.gold_my_login);
		loginBtn.setOnClickListener(this);
		earnList = (LinearLayout) findViewById(R.id.gold_my_earn_list);
		adList = (LinearLayout) findViewById(R.id.gold_my_ad_list);
		adTitle = findViewById(R.id.gold_my_ad_title);
		initLoginOrNotHeadView();
	}

	private boolean isLogin() {
		return ILoginService.getIntance().isUserLogin();
	}

	/**
	 * 加载页面数据（可在任意线程调用）
	 */
	public void excuteWebTask() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The login state may have changed since the last load, so the header is redrawn
				// before the tasks are queued.
				initLoginOrNotHeadView();
				ConcurrenceExcutor.getInstance().appendTask(new GetEarnMethodsTask());
				ConcurrenceExcutor.getInstance().appendTask(new GetAdvertisesTask());
				if (isLogin()) {
					notifyGoldNumber();
					NewEarnGoldMethodMessageManager manager = NewEarnGoldMethodMessageManager
							.getManager(getContext());
					// The callback ignores the list it receives and only redraws every spot
					// through showNewItemSpot.
					manager.execGetNoUserEarnTask(true,
							manager.new GetNoUserEarnTask(new NewEarnGoldMethodMessageManager.IGetNoUserEarnCallBack() {
								@Override
								public void doTaskWithData(List<String> data) {
									showNewItemSpot();
								}
							}));
					if (!lotteryChecked && getContext() instanceof Activity) {
						lotteryChecked = true;
						ConcurrenceExcutor.getInstance().appendTask(
								new GetLotteryActivityInfoTask(MyGoldViewNew.this, (Activity) getContext()));
					}
				}
			}
		});
	}

	/**
	 * 按登录状态显示头部：已登录显示名字和金币数，未登录显示登录按钮
	 */
	public void initLoginOrNotHeadView() {
		if (isLogin()) {
			nameView.setText(TextUtils.isEmpty(GoldMainActivity.userName) ? "" : GoldMainActivity.userName);
			numberView.setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
		} else {
			nameView.setText(R.string.gold_not_login);
			numberView.setVisibility(View.GONE);
			loginBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新金币数
	 */
	public void notifyGoldNumber() {
		// Does nothing while logged out, because the coin count is hidden then.
		if (isLogin()) {
			ConcurrenceExcutor.getInstance().appendTask(new GetGoldTask(numberView));
		}
	}

	/**
	 * 在用户没用过的赚金币方式上显示提示点
	 */
	public void showNewItemSpot() {
		NewEarnGoldMethodMessageManager manager = NewEarnGoldMethodMessageManager.getManager(getContext());
		// Loops over the rows rather than over earnMethods, so with no rows nothing is read. Each
		// row's spot shows when the manager reports the method at the same index as new.
		for (int i = 0; i < earnList.getChildCount(); i++) {
			View item = earnList.getChildAt(i);
			boolean isNew = manager.showNewEarnSpotOnItem(earnMethods.get(i).getCode());
			item.findViewById(R.id.gold_earn_new).setVisibility(isNew ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 重新加载全部数据
	 */
	public void notifyViewData() {
		excuteWebTask();
	}

	/**
	 * 回到页面顶部
	 */
	public void fromBack2Top() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		// Only the login button is given this listener; earn and ad rows have listeners of their
		// own.
		if (v == loginBtn) {
			getContext().startActivity(new Intent(getContext(), LoginActivity.class));
		}
	}

	@Override
	public void notifyLotteryTimer(LotteryDTO dto) {
		// The dto is not used. The callback only triggers a redraw of the spots, posted so that it
		// runs on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showNewItemSpot();
			}
		});
	}

	@Override
	public void notifyNewGameMessage(GoldLotteryDTO dto) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showNewItemSpot();
			}
		});
	}

	private void showEarnMethods(List<EarnMethodDTO> methods) {
		earnMethods = methods;
		// Old rows are dropped first so that the row count equals the new list's size, which keeps
		// the index match with earnMethods.
		earnList.removeAllViews();
		for (final EarnMethodDTO method : methods) {
			View item = LayoutInflater.from(getContext()).inflate(R.layout.gold_earn_item, earnList, false);
			((TextView) item.findViewById(R.id.gold_earn_name)).setText(method.getName());
			((TextView) item.findViewById(R.id.gold_earn_describe)).setText(method.getDescribe());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), BaseWebContentActivity.class);
					// The opened page receives the game URL built from the method's url, along
					// with the method's name and code as extras.
					intent.putExtra("url", InterfaceUrlManager.getGamePageUrl(getContext(), method.getUrl()));
					intent.putExtra("name", method.getName());
					intent.putExtra("code", method.getCode());
					getContext().startActivity(intent);
				}
			});
			earnList.addView(item);
		}
		// Spots are set as soon as the rows are built, so new rows show their mark without waiting
		// for the manager's callback.
		showNewItemSpot();
	}

	private void showAdvertises(List<AdvertiseResponseDTO> ads) {
		adList.removeAllViews();
		// An empty list hides the section title as well as leaving the list empty.
		adTitle.setVisibility(ads.isEmpty() ? View.GONE : View.VISIBLE);
		for (final AdvertiseResponseDTO ad : ads) {
			TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.gold_ad_item, adList, false);
			item.setText(ad.getName());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomHtmlUrlActivity.startHtmlActivityOnClickAd(getContext(), ad, AD_TYPE_GOLD, null);
				}
			});
			adList.addView(item);
		}
	}

	/**
	 * Builds a fresh map on each call, holding only the app id; both the earn-method and ad
	 * requests use it.
	 */
	private Map<String, String> appRequest() {
		Map<String, String> req = new HashMap<String, String>();
		req.put("appId", AppSystem.getInstance().getAppId());
		return req;
	}

	/** 赚金币方式 */
	private class GetEarnMethodsTask extends GoldViewTask {
		private EarnMethodDTO.Rsp rsp;

		GetEarnMethodsTask() {
			super(MyGoldViewNew.this.getContext());
		}

		@Override
		public void doTask() throws JHException {
			rsp = GsonUtil.parseMessage(ServiceClient.post(InterfaceUrlManager.GET_EARN_METHODS, appRequest()),
					EarnMethodDTO.Rsp.class);
		}

		@Override
		protected void onResult() {
			// A missing reply or missing data leaves the current rows and earnMethods as they
			// were.
			if (rsp != null && rsp.getData() != null) {
				showEarnMethods(rsp.getData());
			}
		}
	}

	/** 推广广告；带抽奖的广告检查一次抽奖弹窗 */
	private class GetAdvertisesTask extends GoldViewTask {
		private List<AdvertiseResponseDTO> ads;
		private List<ADLotteryDTO> adLotteries;

		GetAdvertisesTask() {
			super(MyGoldViewNew.this.getContext());
		}

		@Override
		public void doTask() throws JHException {
			// The same reply is parsed twice: once as plain ads for the list and once as
			// ad-lottery records for the lottery check.
			String json = ServiceClient.post(InterfaceUrlManager.GET_ADVERTISES, appRequest());
			ads = GsonUtil.parseList(json, AdvertiseResponseDTO.class);
			adLotteries = GsonUtil.parseList(json, ADLotteryDTO.class);
		}

		@Override
		protected void onResult() {
			// Without a parsed ad list, nothing is shown and no lottery check runs.
			if (ads == null) {
				return;
			}
			showAdvertises(ads);
			// The lottery task needs an Activity and a logged-in user; without them the ads are
			// shown but not checked.
			if (isLogin() && MyGoldViewNew.this.getContext() instanceof Activity) {
				for (ADLotteryDTO adLottery : adLotteries) {
					// Only records with a non-empty biz id are checked. checkedAds.add returns
					// false for an ad id already seen, so each ad is checked at most once per
					// view. For example, a second load that returns the same ad id queues no new
					// task.
					if (!TextUtils.isEmpty(adLottery.getBizId()) && checkedAds.add(adLottery.getAdId())) {
						ConcurrenceExcutor.getInstance().appendTask(new GetLotteryWithAdDataTask(adLottery,
								(Activity) MyGoldViewNew.this.getContext(), MyGoldViewNew.this));
					}
				}
			}
		}
	}
}
