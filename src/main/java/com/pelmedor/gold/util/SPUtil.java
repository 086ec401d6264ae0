/*
 * Singleton around the "gold_sp" preferences, holding a single joined-lottery entry that each
 * setLotteryId call overwrites.
 */
package com.pelmedor.gold.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.login.ILoginService;

/**
 * 金币模块的本地存储：记录当前用户已参加的抽奖
 */
public class SPUtil {
	private static final String SP_NAME = "gold_sp";
	private static final String KEY_LOTTERY_ID = "lotteryId";
	private static SPUtil instance;
	private SharedPreferences sp;

	private SPUtil(Context context) {
		// The application context is used, so the singleton does not hold the caller's activity.
		sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SPUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SPUtil(context);
		}
		return instance;
	}

	/**
	 * 记录已参加的抽奖，按"登录用户id_抽奖id"保存（抽奖弹窗按此比较）
	 */
	public void setLotteryId(String lotteryId) {
		// Stored as "<userId>_<lotteryId>". For example, user u1 with lottery 42 gives "u1_42", so
		// the same lottery joined under another account does not match. Only the latest lottery is
		// kept.
		sp.edit().putString(KEY_LOTTERY_ID,
				ILoginService.getIntance().getLoginUserId() + "_" + lotteryId).commit();
	}

	public String getLotteryId() {
		// Returns an empty string when nothing has been saved yet.
		return sp.getString(KEY_LOTTERY_ID, "");
	}
}
