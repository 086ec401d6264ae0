package com.jh.paymentcomponent.manager;

/**
 * 是否设置过支付密码的回调
 */
public interface IHasPwdCallBack {
	/**
	 * @param code 0 有支付密码，1 没有支付密码，其他 查询失败
	 */
	void doTaskBasisPwdCode(int code);
}
