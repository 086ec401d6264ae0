/*
 * Store owner's name and id as parsed from the service; GetStoreInfoTask drops it when ownerId is
 * missing.
 */
package com.jh.paymentcomponent.web.ali;

/**
 * 店铺的店主（金币支付的收款方）
 */
public class StoreOwnerInfo {
	private String name;
	private String ownerId;

	public String getName() {
		return name;
	}

	public String getOwnerId() {
		return ownerId;
	}
}
