/*
 * Holds the gold module's service URLs, built once from AddressConfig when the class loads. It
 * also builds game page URLs with the app id, session id and device id appended.
 */
package com.pelmedor.gold.cash;

import android.content.Context;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.hardware.HardwareInfo;

/**
 * 金币模块的服务地址
 */
public class InterfaceUrlManager {
	private static final String GOLD_ACCOUNT_SV = AddressConfig.getInstance().getGoldAddress()
			+ "Pelmedor.AMP.FSP.SV.GoldAccountSV.svc/";

	/** 当前用户还没有用过的赚金币方式 */
	public static final String GETNOUSEREARN_NEW = GOLD_ACCOUNT_SV + "GetNoUserEarnNew";

	/** 当前用户的金币余额 */
	public static final String GET_GOLD_ACCOUNT = GOLD_ACCOUNT_SV + "GetGoldAccount";

	/** 当前用户的金币收支明细 */
	public static final String GET_GOLD_RECORDS = GOLD_ACCOUNT_SV + "GetGoldRecords";

	/** 金币转账 */
	public static final String TRANSFER_GOLD = GOLD_ACCOUNT_SV + "TransferGold";

	/** 金币充值下单 */
	public static final String RECHARGE_GOLD = GOLD_ACCOUNT_SV + "Recharge";

	/** 赚金币方式列表 */
	public static final String GET_EARN_METHODS = AddressConfig.getInstance().getGameAddress()
			+ "Pelmedor.AMP.Game.BP.EarnBP.svc/GetEarnMethods";

	/** 广告列表 */
	public static final String GET_ADVERTISES = AddressConfig.getInstance().getAddress("Advertisement")
			+ "Pelmedor.AMP.ADM.SV.AdvertiseSV.svc/GetAdvertises";

	/**
	 * 游戏页面地址：游戏服务地址 + path，带上应用id、会话id、设备号
	 */
	public static String getGamePageUrl(Context context, String path) {
		// The joining character depends on whether path already has a query.
		// "LottInfo/Details?lotteryId=7" gets "&appId=…", while "Home" gets "?appId=…". The values
		// are appended without URL encoding.
		return AddressConfig.getInstance().getGameAddress() + path
				+ (path.indexOf('?') < 0 ? "?" : "&")
				+ "appId=" + AppSystem.getInstance().getAppId()
				+ "&sessionId=" + ContextDTO.getCurrentSessionId()
				+ "&deviceId=" + new HardwareInfo(context).getDeviceId();
	}
}
