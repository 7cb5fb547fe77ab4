package com.samsung.mobileauthor.application.service;

import android.app.Service;
import android.content.Context;
import android.os.Handler;

/**
 * The one manager of the discovery service: the same start, bind and answer work as
 * ServiceManager, with an instance of its own.
 */
public class AutoDiscoverySrvcMgr extends ServiceManager {

	private static AutoDiscoverySrvcMgr sInstance;

	public AutoDiscoverySrvcMgr(Context context, Class<? extends Service> serviceClass, Handler handler) {
		super(context, serviceClass, handler);
	}

	public static synchronized AutoDiscoverySrvcMgr getInstance(Context context,
			Class<? extends Service> serviceClass, Handler handler) {
		if (sInstance == null || !sInstance.belongsTo(context, serviceClass)) {
			sInstance = new AutoDiscoverySrvcMgr(context, serviceClass, handler);
		}
		sInstance.setHandler(handler);
		return sInstance;
	}
}
