/*
 * Base fragment that defers initData until the fragment is both visible (via setUserVisibleHint)
 * and has its view created. onViewCreated binds ButterKnife and caches the context objects. It
 * then either starts lazyLoad or, when laziness is off, runs initData and immersion setup at once;
 * initListener and initView follow in both cases. The three flags are shared by onViewCreated,
 * setUserVisibleHint and lazyLoad, so initData runs only once while the immersion bar is rebuilt
 * on each visible call.
 */
package com.braverex.dd.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.braverex.dd.AppSession;
import com.braverex.dd.MyApplication;
import com.braverex.dd.home.TextViewHolder;
import com.gyf.barlibrary.ImmersionBar;

public abstract class BaseLazyFragment extends Fragment {
	/**
	 * Fragment当前状态是否可见
	 */
	protected boolean isVisibleToUser;
	/**
	 * 是否还在等待懒加载
	 */
	protected boolean isLazyLoadPending;
	/**
	 * 是否进行了视图的准备
	 */
	protected boolean isViewPrepared;

	protected ImmersionBar immersionBar;

	protected MyApplication app;
	protected AppSession helper;
	protected Context context;
	protected TextViewHolder contentHolder;
	protected Activity mActivity;
	protected View rootView;
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be an Activity; onViewCreated takes the application context and the
		// application from mActivity.
		mActivity = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(),container,false);
		return rootView;
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, rootView);
		// getView() returns rootView here, because onCreateView returned it.
		contentHolder = new TextViewHolder(getView());
		context = mActivity.getApplicationContext();
		helper = AppSession.getInstance(context);
		app = (MyApplication) mActivity.getApplication();
		if (isLazyEnabled()) {
			// lazyLoad clears this flag when it runs initData, so initData runs only once.
			isLazyLoadPending = true;
			isViewPrepared = true;
			lazyLoad();
		} else {
			initData();
			if (isImmersionEnabled()) {
				initImmersionBar();
			}
		}
	    initListener();
	    initView();
	}

	/**
	 * 设置布局的资源文件
	 */
	protected abstract int getLayoutId();

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (immersionBar != null) {
			immersionBar.destroy();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This hint can arrive before the view exists; lazyLoad then finds both flags false and
		// does nothing, and the work runs when onViewCreated calls lazyLoad.
		if (getUserVisibleHint()) {
			this.isVisibleToUser = true;
			onVisible();
		} else {
			this.isVisibleToUser = false;
			onInvisible();
		}
	}

	/**
	 * 如果Fragment可见时，进行沉浸式状态栏加载
	 */
	protected boolean isImmersionEnabled() {
		return true;
	}

	/**
	 * 是否启用懒加载
	 */
	protected boolean isLazyEnabled() {
		return true;
	}

	/**
	 * 显示时调用
	 */
	protected void onVisible() {
		// With laziness disabled, isLazyLoadPending and isViewPrepared are never set, so this call
		// does nothing.
		lazyLoad();
	}

	/**
	 * 隐藏时调用
	 */
	protected void onInvisible() {

	}

	/**
	 * 要实现延迟加载Fragment内容需要在 lazyLoad嵌套 initData
	 */
	private void lazyLoad() {
		// Example: the first visible call after the view is ready runs initData and clears the
		// flag; later visible calls skip initData but still re-initialise the immersion bar.
		if (isVisibleToUser && isLazyLoadPending) {
			isLazyLoadPending = false;
			initData();
		}
		if (isVisibleToUser && isViewPrepared && isImmersionEnabled()) {
			initImmersionBar();
		}
	}

	protected void initData() {

	}

	protected void initImmersionBar() {
		// A new ImmersionBar is built on each call, and the field keeps the latest one for
		// onHiddenChanged and onDestroy.
		immersionBar = ImmersionBar.with(this);
		immersionBar.navigationBarWithKitkatEnable(false).init();
	}

	/** 初始化监听器 */
	protected void initListener() {

	}

	protected void initView() {

	}

	// 重新显示时刷新沉浸式状态栏
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// This covers fragments switched by show/hide transactions, where the visibility hint does
		// not change.
		if (!hidden && immersionBar != null) {
			immersionBar.init();
		}
	}
}
