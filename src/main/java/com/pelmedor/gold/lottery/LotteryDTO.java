/*
 * Reply of the first-time lottery lookup. LotteryInfo keeps the server tuple's field names.
 * LotteryDialog puts Item1 into the detail page URL as the lottery id, shows Item2 as the title
 * and passes Item6 on as the code.
 */
package com.pelmedor.gold.lottery;

/**
 * 首次参与的抽奖活动（GetFirstTimeForLotteryById 的返回）
 */
public class LotteryDTO {
	private LotteryInfo data;

	public LotteryInfo getData() {
		return data;
	}

	/**
	 * 抽奖信息（服务端元组）：Item1 抽奖id，Item2 名称，Item3 图片地址，Item6 赚金币编码
	 */
	public static class LotteryInfo {
		private String m_Item1;
		private String m_Item2;
		private String m_Item3;
		private String m_Item6;

		public String getM_Item1() {
			return m_Item1;
		}

		public String getM_Item2() {
			return m_Item2;
		}

		public String getM_Item3() {
			return m_Item3;
		}

		public String getM_Item6() {
			return m_Item6;
		}
	}
}
