/*
 * Lazily created process-wide singleton that only carries a public handler field; getInstance is
 * synchronized so concurrent first calls still create one instance.
 */
package com.jh.advertisement.manager;

import android.os.Handler;

/**
 * 广告操作管理：广告页浏览满 5 秒后向 handler 发消息 0；handler 由需要这个通知的界面设置，没有设置时为 null
 */
public class AdvertiseOperateManager {
	private static AdvertiseOperateManager instance;

	public Handler handler;

	private AdvertiseOperateManager() {
	}

	public static synchronized AdvertiseOperateManager getInstance() {
		if (instance == null) {
			instance = new AdvertiseOperateManager();
		}
		return instance;
	}
}
