/*
 * Shows a paged list from ApiConfig.firstPageApi in a pull-to-refresh view whose title bar fades
 * in as the list scrolls. Refresh and refreshData reset page to 1, load-more raises it after a
 * delay, and each reply in onResponse or onError updates itemList, the adapter, the footer and the
 * load-more switch. update takes NotifyInfo messages from helper: a city name fills the location
 * text, and a refresh_data key sets needRefresh for the next refreshData. The service icon runs a
 * CALL_PHONE permission check whose grant opens a ServiceDialog.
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
import android.support.v7.widget.RecyclerView;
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
import com.braverex.dd.home.HomeAdapter2;
import com.braverex.dd.modle.FirstPageInfo;
import com.braverex.dd.modle.NotifyInfo;
import com.example.refreshview.CustomRefreshView;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class LoanFragment extends BaseNoImmersionAndNoLazyFragment implements View.OnClickListener,
        HttpRequester.HttpCallback, HomeAdapter2.OnItemClickListener, CustomRefreshView.OnLoadListener,
        Observer {
    @Bind(R.id.refresh_view)
    CustomRefreshView mRefreshView;
    @Bind(R.id.iv_location)
    ImageView mIvLocation;
    @Bind(R.id.tv_location)
    TextView mTvLocation;
    @Bind(R.id.iv_service)
    ImageView mIvService;
    @Bind(R.id.ll_line)
    TextView mLlLine;
    @Bind(R.id.rl_title)
    RelativeLayout mRlTitle;


    /**
     * 1-based page sent with each request; reset to 1 on refresh, raised by load-more and lowered
     * again when that load fails. onResponse reads it to decide whether to clear the list.
     */
    private int page = 1;

    /**
     * Rows of every page loaded since the last page-1 reply, in order; onItemClick maps a clicked
     * position to a row id through this list.
     */
    private List<FirstPageInfo.ListBean> itemList = new ArrayList<>();

    private HomeAdapter2 adapter;
    /**
     * Last parsed reply; null until the first success, which is how refreshData tells that nothing
     * has loaded yet.
     */
    private FirstPageInfo firstPageInfo;

    private final String callPhonePermission = Manifest.permission.CALL_PHONE;
    /**
     * A final int with a constant initializer is a compile-time constant, which
     * onRequestPermissionsResult needs in order to use it as a case label.
     */
    private final int callPhoneRequestCode = 1;

    /**
     * Set only by a refresh_data notification and cleared by any successful reply, so it makes the
     * next refreshData reload page 1 even when data is already shown.
     */
    private boolean needRefresh;//是否需要刷新请求


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loan;
    }

    @Override
    protected void initData() {
        helper.addObserver(this);
    }

    /**
     * Sends the current page number as the "page" form field; the reply comes back through
     * onResponse or onError with ApiConfig.firstPageApi's id.
     */
    private void requestPage() {
        PostFormBuilder builder = new PostFormBuilder();
        builder.addParams("page", String.valueOf(page));
        new HttpRequester(context).post(this, ApiConfig.firstPageApi, builder);
    }

    /**
     * Message 0 re-runs refreshData. refreshData posts that message whenever the fragment is not
     * resumed, so the check repeats on this handler's looper until the fragment resumes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshData();
                    break;
            }
        }
    };

    /**
     * Requests page 1 only when nothing has loaded yet or a reload was flagged; otherwise a call
     * sends no request. It is synchronized on the fragment, so two callers cannot run the check at
     * once.
     */
    public synchronized void refreshData() {
        if (!isResumed()) {
            handler.sendEmptyMessage(0);
            return;
        }
        if (firstPageInfo == null || needRefresh) {
            page = 1;
            requestPage();
        }
    }

    @Override
    protected void initListener() {
        ImmersionBar.setTitleBar(mActivity, mRlTitle);

        mRefreshView.getSwipeRefreshLayout().setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_light),
                getResources().getColor(android.R.color.holo_red_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_green_light));
        // initView calls adapter.setOnItemClickListener, so it relies on this method having run
        // first.
        adapter = new HomeAdapter2(mActivity);
        mRefreshView.setAdapter(adapter);
        mRefreshView.setOnLoadListener(this);
    }

    private int titleScrollThreshold;//标题滑动临界值

    @Override
    protected void initView() {
        adapter.setOnItemClickListener(this);
        mIvService.setOnClickListener(this);
        mRefreshView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running sum of dy since the listener was added; it is not reset when the list
            // reloads.
            private int scrollOffset = 0;//滑动偏移量

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide loads pause only while a fling settles and resume on idle or drag.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    //列表滑动时不加载图片
                    Glide.with(context).pauseRequests();
                } else {
                    //恢复
                    Glide.with(context).resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ViewGroup.LayoutParams layoutParams = mRlTitle.getLayoutParams();
                // Example: a header measured at 600 px and a title 150 px high give 600 - 100 -
                // 150 = 350. At scrollOffset 175 the ratio is 0.5 and the bar is half white; past
                // 350 the else branch paints it fully white.
                titleScrollThreshold = adapter.getHeaderLayout().getMeasuredHeight() - 100 - layoutParams.height;
                scrollOffset = scrollOffset + dy;
                if (scrollOffset <= titleScrollThreshold) {
                    //根据偏移量改变
                    float ratio = (float)scrollOffset / titleScrollThreshold;
                    mRlTitle.setBackgroundColor(ColorUtils.blendARGB(Color.TRANSPARENT, ContextCompat
                            .getColor(getActivity(), R.color.color_ffffff), ratio));
                    // Below the threshold the text and icons are white and the status bar font is
                    // light. The else branch switches to gray icons and a dark font once the bar
                    // is solid white.
                    mTvLocation.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_ffffff));
                    mIvLocation.setBackgroundResource(R.mipmap.ic_location_white);
                    mIvService.setBackgroundResource(R.mipmap.ic_service_white);
                    // ImmersionBar is re-initialized on every scroll event in either branch, not
                    // only when the branch changes.
                    ImmersionBar.with(mActivity)
                            .statusBarDarkFont(false)
                            .init();
                } else {
                    //完全不可见
                    mRlTitle.setBackgroundColor(ColorUtils.blendARGB(Color.TRANSPARENT, ContextCompat
                            .getColor(getActivity(), R.color.color_ffffff), 1f));
                    mTvLocation.setTextColor(ContextCompat.getColor(getActivity(),R.color.color_979797));
                    mIvLocation.setBackgroundResource(R.mipmap.ic_location_gray);
                    mIvService.setBackgroundResource(R.mipmap.ic_service_gray);
                    ImmersionBar.with(mActivity)
                            .statusBarDarkFont(true,0.2f)
                            .init();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The old rows are not cleared here; onResponse clears them when the page-1 reply arrives.
        page = 1;
        requestPage();
    }

    @Override
    public void onLoadMore() {
        // page is raised inside the delayed runnable, so for 500 ms it still names the last loaded
        // page. The new Handler posts to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                requestPage();
            }
        }, 500);
    }

    @Override
    public void onItemClick(int position) {
        // An empty or null token means no login, so the click goes to helper.login instead of
        // opening the details screen.
        if (TextUtils.isEmpty(helper.getToken())) {
            helper.login();
        } else {
            Intent intent = new Intent(context, LoanDetailsActivity.class);
            // position is used directly as an index into itemList, so the adapter's clickable rows
            // must line up with it.
            FirstPageInfo.ListBean listBean = itemList.get(position);
            intent.putExtra("id", listBean.getId());
            startActivity(intent);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_service:
                requestCallPermission();
                break;
            default:
                break;
        }
    }

    /**
     * A grant opens the dialog at once. A denial shows a rationale whose button requests the
     * permission with callPhoneRequestCode, and never-ask-again requests it directly. The answer
     * to either request comes back through onRequestPermissionsResult.
     */
    private void requestCallPermission() {
        PermissionHelper.checkPermission(mActivity, callPhonePermission, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                showCallDialog();
            }

            @Override
            public void onDenied(String... deniedPermissions) {
                PermissionHelper.showRationale(mActivity, "我们需要使用电话权限", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.requestPermission(mActivity, callPhonePermission, callPhoneRequestCode);
                    }
                });
            }

            @Override
            public void onNeverAskAgain(String... neverAskAgainPermissions) {
                PermissionHelper.requestPermission(mActivity, callPhonePermission, callPhoneRequestCode);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case callPhoneRequestCode:
                // If the permission is refused again or blocked, only a settings dialog appears,
                // and its button listener has an empty body.
                PermissionHelper.onRequestResult(mActivity, callPhonePermission,
                        grantResults, new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                showCallDialog();
                            }

                            @Override
                            public void onDenied(String... deniedPermissions) {
                                PermissionHelper.showSettingsDialog(mActivity, "请在设置-应用-贷贷-权限中打开使用电话权限，" +
                                                "以正常使用该应用功能",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                            }

                            @Override
                            public void onNeverAskAgain(String... neverAskAgainPermissions) {
                                PermissionHelper.showSettingsDialog(mActivity, "请在设置-应用-贷贷-权限中打开使用电话权限，" +
                                                "以正常使用该应用功能",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                            }
                        });
                break;
            default:
                break;
        }
    }

    private void showCallDialog() {
        new ServiceDialog(mActivity).show();
    }

    @Override
    public void onResponse(int id, String result) {
        // Replies for other request ids are ignored.
        if (id == ApiConfig.firstPageApi.id) {
            // Any successful reply clears the flag, including a load-more page.
            needRefresh = false;
            CommonUtils.log("result:" + result);
            firstPageInfo = new Gson().fromJson(result, FirstPageInfo.class);
            if (page == 1)
                //清空列表
            {
                itemList.clear();
                adapter.clearList();
            }
            itemList.addAll(firstPageInfo.getList());
            // The rows of this page only: an empty later page means the end was reached.
            int size = firstPageInfo.getList().size();
            CommonUtils.log("size:" + size);
            mRefreshView.setLoadMoreEnable(true);
            // Example: a page-1 reply with 0 rows turns load-more off and shows the bottom footer.
            // One with 12 rows keeps load-more on and shows the footer, and one with 20 or more
            // keeps load-more on with no footer. On later pages only an empty reply shows the
            // footer.
            if (page == 1) {
                if (size == 0)//默认刷新未返回数据,列表才处于空
                {
                    mRefreshView.setLoadMoreEnable(false);
                }
                if (size < 20) {
                    mRefreshView.showFooterMessage(getString(R.string.loan_bottom));
                }
            } else {
                if (size == 0) {
                    mRefreshView.showFooterMessage(getString(R.string.loan_bottom));
                }
            }
            // The adapter gets the whole parsed reply, separately from itemList.
            adapter.setFirstPageInfo(firstPageInfo);

            mRefreshView.complete();
        }
    }

    @Override
    public void onError(int id, int status, String message) {
        // Every failing request lands here, whatever its id. Example: if a load-more for page 3
        // fails, page drops back to 2, so the next load-more asks for page 3 again. A failing
        // page-1 request shows the footer instead, and load-more is switched off in both cases.
        if (page > 1)
            //加载更多失败
        {
            page--;
            mRefreshView.onError();
        } else {
            mRefreshView.showFooterMessage(getString(R.string.loan_bottom));
        }
        mRefreshView.setLoadMoreEnable(false);
        mRefreshView.complete();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Each notification from helper must carry a NotifyInfo: any other type fails the cast,
        // and a null argument fails at equalsKey.
        NotifyInfo notifyInfo = (NotifyInfo)arg;
        if (notifyInfo.equalsKey("notify_city")) {
            String city = (String)notifyInfo.getData();
            mTvLocation.setText(city);
        }
        if(notifyInfo.equalsKey("refresh_data")){
            // This only flags the reload; refreshData must still be called for a request to go
            // out.
            needRefresh = true;
        }
    }
}
