/*
 * Drives the home screen, a two-column staggered list of loan items under a title bar that fades
 * from transparent to white as the list scrolls. Data comes from one POST to the first-page API;
 * onResponse parses the JSON with Gson and hands it to HomeAdapter. loadData, the handler, the
 * needRefresh flag and update together decide when that request is repeated. Pull-to-refresh
 * always refetches. The service icon asks for the call permission before opening the service
 * dialog, and item taps open loan details only when helper holds a token.
 */
package com.braverex.dd.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.util.PermissionHelper;
import com.braverex.dd.activity.LoanDetailsActivity;
import com.braverex.dd.base.BaseNoImmersionAndNoLazyFragment;
import com.braverex.dd.dialog.ServiceDialog;
import com.braverex.dd.home.HomeAdapter;
import com.braverex.dd.modle.FirstPageInfo;
import com.braverex.dd.modle.NotifyInfo;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.Observable;
import java.util.Observer;

/**
 * 首页
 */
public class HomeFragment extends BaseNoImmersionAndNoLazyFragment implements View.OnClickListener, HttpRequester.HttpCallback,
        HomeAdapter.OnItemClickListener, Observer {

    @Bind(R.id.recyclerview)
    RecyclerView mRecyclerview;
    @Bind(R.id.swiperefreshlayout)
    SwipeRefreshLayout mSwiperefreshlayout;
    @Bind(R.id.iv_location)
    ImageView mIvLocation;
    @Bind(R.id.tv_location)
    TextView mTvLocation;
    @Bind(R.id.tv_title_name)
    TextView mTvTitleName;
    @Bind(R.id.iv_service)
    ImageView mIvService;
    @Bind(R.id.rl_title)
    RelativeLayout mRlTitle;
    @Bind(R.id.ll_line)
    TextView mLlLine;

    /**
     * Created in initListener and used in initView, so initListener must run first.
     */
    private HomeAdapter adapter;
    /**
     * Scroll distance over which the title bar goes from fully transparent to fully white; it is
     * recomputed on every scroll event.
     */
    private float scrollThreshold;
    private FirstPageInfo firstPageInfo;
    /**
     * Set by a "refresh_data" notice and cleared by a successful first-page response, so loadData
     * refetches even when data already exists.
     */
    private boolean needRefresh;
    private final String callPhonePermission = Manifest.permission.CALL_PHONE;//电话
    /**
     * A compile-time constant, which lets it serve as a case label in onRequestPermissionsResult.
     */
    private final int callPhoneRequestCode = 1;//打电话的请求码

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initData() {
        // Registers the fragment with helper; notices then arrive in update below.
        helper.addObserver(this);
    }

    /**
     * 请求数据
     */
    private void requestFirstPage() {
        // Every response, success or failure, comes back to onResponse or onError on this
        // fragment, keyed by the API's id.
        new HttpRequester(context).post(this, ApiConfig.firstPageApi, new PostFormBuilder());
    }

    private boolean first = true;

    /**
     * The first call only clears the flag and fetches nothing. After that, while the fragment is
     * not resumed, it posts message 0, and the handler calls back in here, so it keeps retrying
     * until resumed. Once resumed, it requests only if nothing is loaded yet or needRefresh is
     * set.
     */
    public synchronized void loadData() {
        if (first) {
            first = false;
        } else {
            if (!isResumed()) {
                handler.sendEmptyMessage(0);
            } else {
                if (firstPageInfo == null || needRefresh) {
                    requestFirstPage();
                }
            }
        }
    }

    @Override
    protected void initListener() {
        //设置整个activity的标题栏顶到最上面
        ImmersionBar.setTitleBar(mActivity, mRlTitle);
        adapter = new HomeAdapter(mActivity);
        mRecyclerview.setAdapter(adapter);
        mRecyclerview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        //刷新动画
        mSwiperefreshlayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light
        );

        mSwiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeps the spinner visible until onResponse or onError turns it off.
                mSwiperefreshlayout.setRefreshing(true);
                requestFirstPage();
            }
        });
    }

    @Override
    protected void initView() {
        adapter.setListener(this);
        mIvService.setOnClickListener(this);
        //添加布局滑动监听事件
        mRecyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int totalDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pauses Glide image loading while a fling is settling and resumes it in every
                // other state, so images are not fetched for rows flying past.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(context).pauseRequests();
                } else  {
                    Glide.with(context).resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ViewGroup.LayoutParams lp = mRlTitle.getLayoutParams();
                // Example: a header measured at 600 px and a title bar of height 150 give a
                // threshold of 600 - 100 - 150 = 350.
                scrollThreshold = adapter.getHeaderLayout().getMeasuredHeight() - 100 - lp.height;
                // Running total of vertical scroll; upward scrolls subtract, so it tracks the
                // list's offset from the top.
                totalDy += dy;
                if (totalDy <= scrollThreshold) {//设置标题栏的透明度 随着滑动
                    // With the 350 threshold, totalDy 175 gives scale 0.5, a half-white bar and
                    // half-opaque black title text; 0 leaves the bar fully transparent.
                    float scale = totalDy / scrollThreshold;

                    mRlTitle.setBackgroundColor(ColorUtils.blendARGB(Color.TRANSPARENT,
                            ContextCompat.getColor(getActivity(), R.color.color_ffffff), scale));
                    mTvLocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_ffffff));
                    mIvLocation.setBackgroundResource(R.mipmap.ic_location_white);
                    mIvService.setBackgroundResource(R.mipmap.ic_service_white);
                    mTvTitleName.setTextColor(ColorUtils.blendARGB(Color.TRANSPARENT,
                            ContextCompat.getColor(getActivity(), R.color.color_000000), scale));
                    //设置状态栏的白色字体，滑动超过阈值时切换为黑色
                    ImmersionBar.with(mActivity).statusBarDarkFont(false).init();
                } else {//设置标题栏 超过头部滑动距离为不透明
                    // Past the threshold the bar is solid white, and the location text and icons
                    // switch to gray so they stay visible on it.
                    mRlTitle.setBackgroundColor(ColorUtils.blendARGB(Color.TRANSPARENT,
                            ContextCompat.getColor(getActivity(), R.color.color_ffffff),1.0f));
                    mTvLocation.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_979797));
                    mIvLocation.setBackgroundResource(R.mipmap.ic_location_gray);
                    mIvService.setBackgroundResource(R.mipmap.ic_service_gray);
                    ImmersionBar.with(mActivity).statusBarDarkFont(true, 0.2f).init();
                }
            }
        });
    }

    @Override
    public void onItemClick(int position) {
        // Without a token the user is sent to login instead of the details screen.
        if (TextUtils.isEmpty(helper.getToken())) {
            helper.login();
        } else {
            Intent intent = new Intent(context, LoanDetailsActivity.class);
            // Assumes position indexes firstPageInfo's list directly and that data has loaded
            // before any item can be clicked.
            intent.putExtra("id", firstPageInfo.getList().get(position).getId());
            startActivity(intent);
        }
    }

    /**
     * Only message 0 is handled; it re-enters loadData, producing the retry loop described there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadData();
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_service:
                requestCallPermission();
                break;
        }
    }


    /**
     * 请求打电话权限
     */
    private void requestCallPermission() {
        // Granted opens the dialog at once. Denied explains the reason first and asks again when
        // the user confirms. Never-ask-again asks again straight away.
        PermissionHelper.checkPermission(mActivity, callPhonePermission, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {// 权限已授予
                showServiceDialog();
            }

            @Override
            public void onDenied(String... permission) {// 需要解释原因
                PermissionHelper.showRationale(mActivity, "我们需要使用电话权限", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {// 用户点击确定后，重新请求权限
                        PermissionHelper.requestPermission(mActivity, callPhonePermission, callPhoneRequestCode);
                    }
                });
            }

            @Override
            public void onNeverAskAgain(String... permission) {
                PermissionHelper.requestPermission(mActivity, callPhonePermission, callPhoneRequestCode);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case callPhoneRequestCode:
                // The system's answer to callPhoneRequestCode is routed back through
                // PermissionHelper. Granted opens the service dialog; both refusal outcomes show
                // the same settings hint, whose button does nothing beyond closing it.
                PermissionHelper.onRequestResult(mActivity, callPhonePermission, grantResults, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {// 权限授予成功
                        showServiceDialog();
                    }

                    @Override
                    public void onDenied(String... permission) {// 权限授予失败，弹出对话框让用户去设置手动授予
                        PermissionHelper.showSettingsDialog(mActivity, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }

                    @Override
                    public void onNeverAskAgain(String... permission) {
                        PermissionHelper.showSettingsDialog(mActivity, "请在设置-应用-贷贷-权限中打开使用电话权限，以正常使用该应用功能", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                    }
                });
                break;
        }
    }

    private void showServiceDialog() {
        new ServiceDialog(mActivity).show();
    }

    @Override
    public void onResponse(int requestId, String result) {
        // Responses for other request ids are ignored here.
        if (requestId == ApiConfig.firstPageApi.id) {
            needRefresh = false;
            // Null check because the response can arrive after the views have been unbound.
            if (mSwiperefreshlayout != null) {
                mSwiperefreshlayout.setRefreshing(false);
            }
            CommonUtils.log("result:" + result);
            // Replaces any earlier data, so loadData's null check now passes until needRefresh is
            // set again.
            firstPageInfo = new Gson().fromJson(result, FirstPageInfo.class);
            adapter.setPageInfo(firstPageInfo);
        }
    }

    @Override
    public void onError(int requestId, int code, String message) {
        if (mSwiperefreshlayout != null) {
            mSwiperefreshlayout.setRefreshing(false);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every notice is assumed to be a NotifyInfo; it is matched by key, and each matching key
        // acts independently.
        final NotifyInfo notifyInfo = (NotifyInfo) arg;
        if (notifyInfo.equalsKey("goto_login")) {

        }
        if (notifyInfo.equalsKey("notify_city")) {
            // The "notify_city" payload is expected to be the city name as a String.
            final String city = (String) notifyInfo.getData();
            mTvLocation.setText(city);
        }
        if (notifyInfo.equalsKey("refresh_data")) {
            // Only marks data stale; the next loadData while resumed performs the fetch.
            needRefresh = true;
        }

    }
}
