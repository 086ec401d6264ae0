/*
 * Builds the store and order service base URLs once from the configured BTPAddress; callers append
 * a method name such as GetStoreOwnerInfo.
 */
package com.jh.paymentcomponent.web.ali;

import com.jh.common.app.application.AddressConfig;

/**
 * 店铺与订单服务地址
 */
class StoreService {
	static final String STORE_SV = AddressConfig.getInstance().getAddress("BTPAddress")
			+ "Pelmedor.BTP.SV.StoreSV.svc/";
	static final String ORDER_SV = AddressConfig.getInstance().getAddress("BTPAddress")
			+ "Pelmedor.BTP.SV.OrderSV.svc/";
}
