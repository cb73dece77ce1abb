/*
 * Lighter base for FragmentActivity subclasses. onCreate caches the application context, the
 * session and the application, and every setContentView overload wraps the root in a
 * TextViewHolder stored in contentHolder. Unlike BaseActivity, it does no view binding, no
 * immersion setup and no registration with the application.
 */
package com.braverex.dd.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.braverex.dd.AppSession;
import com.braverex.dd.MyApplication;
import com.braverex.dd.home.TextViewHolder;

public class BaseFragmentActivity extends FragmentActivity {
	protected MyApplication app;
	protected AppSession helper;
	protected Context context;
	protected TextViewHolder contentHolder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are assigned after super.onCreate returns, so they are still null in any code that
		// runs inside super.onCreate.
		context = getApplicationContext();
		helper = AppSession.getInstance(context);
		app = (MyApplication) getApplication();
	}

	@Override
	public void setContentView(View view) {
		contentHolder = new TextViewHolder(view);
		super.setContentView(contentHolder.itemView);
	}

	@Override
	public void setContentView(int layoutResID) {
		contentHolder = new TextViewHolder(View.inflate(this, layoutResID, null));
		super.setContentView(contentHolder.itemView);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentHolder = new TextViewHolder(view);
		super.setContentView(contentHolder.itemView, params);
	}

	@Override
	public void finish() {
		super.finish();
	}
}
