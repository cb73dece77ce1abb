/*
 * Base service that caches the application, its context and the AppSession in onCreate for
 * subclasses to use. onBind returns null, so clients cannot bind to it.
 */
package com.braverex.dd.base;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.braverex.dd.AppSession;
import com.braverex.dd.MyApplication;

public class BaseService extends Service {
	
	protected MyApplication app;
	protected AppSession helper;
	protected Context context;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Subclasses can use these fields only after calling super.onCreate.
		app = (MyApplication) getApplication();
		context = getApplicationContext();
		helper = AppSession.getInstance(context);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
