/*
 * Ad lottery tuple from the server, keeping the field names m_Item1 to m_Item5. LotteryDialogNew
 * shows Item2 as the title, passes Item4 as the code and opens Item5 on join. Item5 is the only
 * field with a setter.
 */
package com.pelmedor.gold.lottery.adlottery;

/**
 * 广告抽奖信息（服务端元组）：Item1 抽奖id，Item2 名称，Item3 图片地址，Item4 赚金币编码，Item5 答题页地址
 */
public class GoldLotteryDTO {
	private String m_Item1;
	private String m_Item2;
	private String m_Item3;
	private String m_Item4;
	private String m_Item5;

	public String getM_Item1() {
		return m_Item1;
	}

	public String getM_Item2() {
		return m_Item2;
	}

	public String getM_Item3() {
		return m_Item3;
	}

	public String getM_Item4() {
		return m_Item4;
	}

	public String getM_Item5() {
		return m_Item5;
	}

	public void setM_Item5(String m_Item5) {
		this.m_Item5 = m_Item5;
	}
}
