/*
 * Base for the app's AppCompat activities. onCreate sets the layout from getLayoutId, binds
 * ButterKnife, caches the application context, session and application, and registers the activity
 * with the application. It then runs initImmersionBar (when enabled), initData, initListener and
 * initView, in that order. Subclasses supply the layout and override those hooks. The immersionBar
 * field is shared by onCreate, the EMUI 3.1 navigation-bar observer and onDestroy, which destroys
 * the bar and unregisters the observer.
 */
package com.braverex.dd.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.braverex.dd.AppSession;
import com.braverex.dd.MyApplication;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.home.TextViewHolder;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.OSUtils;

public abstract class BaseActivity extends AppCompatActivity{
	protected boolean fullScreenImmersion = false;
	protected MyApplication app;
	protected AppSession helper;
	protected Context context;
	public ImmersionBar immersionBar;
	protected TextViewHolder contentHolder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This goes through the overridden setContentView below, so contentHolder wraps the root
		// before ButterKnife looks up views and before any hook calls setTitle.
		setContentView(getLayoutId());
		// 绑定注解
		ButterKnife.bind(this);
		context = getApplicationContext();
		helper = AppSession.getInstance(context);
		app = (MyApplication) getApplication();
		app.addActivity(this);
		CommonUtils.log(getClass().getSimpleName());
		// The bar is built before initData, initListener and initView run, so those hooks see a
		// non-null immersionBar whenever immersion is enabled.
		if (isImmersionEnabled()) {
			initImmersionBar();
		}
		initData();
		initListener();
	    initView();
	    //华为emui 3.1设备虚拟导航键位图解决方案
	    if(OSUtils.isEMUI3_1()){
			ContentResolver resolver = getContentResolver();
			Uri showUri = Settings.System.getUriFor("navigationbar_is_min");
			// notifyForDescendants is true, and navBarObserver re-initialises the bar each time
			// this setting changes.
			resolver.registerContentObserver(showUri, true, navBarObserver);
		}
	}
	
	@Override
	public void setContentView(View view) {
		// All three overloads wrap the root in a TextViewHolder, so contentHolder always matches
		// the last view set; setTitle reads views through it.
		contentHolder = new TextViewHolder(view);
		super.setContentView(contentHolder.itemView);
	}

	@Override
	public void setContentView(int layoutResID) {
		contentHolder = new TextViewHolder(View.inflate(this, layoutResID, null));
		super.setContentView(contentHolder.itemView);
	}
	
	/**
	 * Expects the current layout to contain tv_title and ll_back; tapping the back area only
	 * finishes the activity.
	 */
	public void setTitle(String title){
		((TextView) contentHolder.findView(R.id.tv_title)).setText(title);
		contentHolder.findView(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		contentHolder = new TextViewHolder(view);
		super.setContentView(contentHolder.itemView, params);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bar stays null when a subclass returns false from isImmersionEnabled, because
		// initImmersionBar is never called.
		if (immersionBar != null) {
			immersionBar.destroy();
		}
		// Removes the observer registered in onCreate on EMUI 3.1.
		if (OSUtils.isEMUI3_1()) {
			getContentResolver().unregisterContentObserver(navBarObserver);
		}
	}
	
	//获取布局文件ID
	protected abstract int getLayoutId() ;

	//初始化控件
	protected void initView() {

	}
	
	//初始化监听器
	protected void initListener() {

	}
			
	protected void initData() {
	
	}
	
	protected void initImmersionBar() {
		//在BaseActivity里初始化
		immersionBar = ImmersionBar.with(this);
		// When fullScreenImmersion is false, the layout must contain a view with id top_view,
		// which ImmersionBar sizes to the status bar height.
		if(fullScreenImmersion) {
			immersionBar.init();
		} else {
			//这个TopView高度是状态栏高度,是为了给状态栏预留空间的
			immersionBar.statusBarView(R.id.top_view).init();
		}
	}
	
	protected boolean isImmersionEnabled() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		com.b.a.b.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		com.b.a.b.onPause(this);
	}

	@Override
	public void finish() {
		// The soft keyboard is hidden after super.finish, so an open input method does not stay up
		// over the next screen.
		super.finish();
		hideSoftInput();
	}

	/** 隐藏软键盘 */
	public void hideSoftInput() {
		View view = getWindow().peekDecorView();
		// peekDecorView returns null until the window's decor exists; in that case there is no
		// window token and nothing to hide.
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	//华为emui 3.1设备虚拟导航键位图解决方案
	private ContentObserver navBarObserver = new ContentObserver(new Handler()) {
        // The observer's Handler is created while the activity is being constructed, so onChange
        // is posted to that thread's looper.
        @Override
        public void onChange(boolean selfChange) {
            // Without an immersion bar there is nothing to adjust.
            if (immersionBar == null) {
                return;
            }
            // A value of 1 gives a transparent navigation bar; any other value, including the
            // default 0 when the setting is absent, restores a black, non-fullscreen bar.
            if (Settings.System.getInt(getContentResolver(), "navigationbar_is_min", 0) == 1) {
                // 如果隐藏导航键
            	immersionBar.transparentNavigationBar().init();
            } else { 
            	immersionBar.navigationBarColor(android.R.color.black).fullScreen(false).init();
            }
        }
    };
   
}
