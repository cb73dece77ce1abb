/*
 * Shows a paged list of account records in a CustomRefreshView. onRefresh resets to page 1 and
 * clears the rows; onLoadMore advances the page after a 500 ms delay. Both then call
 * requestAccountList, which posts the current page number. onResponse parses the JSON with Gson,
 * sets the load-more and footer state from the page size, appends the rows to accountList and
 * passes the page to the adapter. onError rolls back a failed page. A scroll listener fades the
 * title bar from transparent to color_36d0da while the list header scrolls past it.
 */
package com.braverex.dd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.base.BaseActivity;
import com.braverex.dd.home.AccountRecordAdapter;
import com.braverex.dd.modle.AccountListInfo;
import com.example.refreshview.CustomRefreshView;
import com.google.gson.Gson;
import com.gyf.barlibrary.ImmersionBar;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

public class RecordAccountActivity extends BaseActivity implements View.OnClickListener, HttpRequester.HttpCallback
        , AccountRecordAdapter.OnItemClickListener, CustomRefreshView.OnLoadListener {
    @Bind(R.id.refresh_view)
    CustomRefreshView mRefreshView;
    @Bind(R.id.bt_sure)
    Button mBtSure;
    @Bind(R.id.ll_back)
    LinearLayout mLlBack;
    @Bind(R.id.rl_title)
    RelativeLayout mRlTitle;
    /**
     * Holds every row loaded since the last refresh, so onItemClick can turn a list position into
     * a record id.
     */
    private List<AccountListInfo.ListBean> accountList = new ArrayList<>();
    private AccountListInfo accountListInfo;
    private AccountRecordAdapter accountAdapter;
    /**
     * One-based page sent to the server. It is reset on refresh, raised by onLoadMore and lowered
     * again when that load fails.
     */
    private int currentPage = 1;
    /**
     * Recomputed on every scroll event, because the header height is only known once it has been
     * measured.
     */
    private float titleScrollThreshold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the flag is already in place when the base class runs
        // its onCreate.
        fullScreenImmersion = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_account;
    }

    @Override
    protected void initListener() {
        ImmersionBar.setTitleBar(this, mRlTitle);
        mRefreshView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_light)
                , getResources().getColor(android.R.color.holo_red_light)
                , getResources().getColor(android.R.color.holo_orange_light)
                , getResources().getColor(android.R.color.holo_green_light));
        accountAdapter = new AccountRecordAdapter(this);
        mRefreshView.setAdapter(accountAdapter);
        mRefreshView.setOnLoadListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mRefreshView.setRefreshing(true);
    }

    private void requestAccountList() {
        // Load more is switched back on before each request; onResponse and onError may switch it
        // off again.
        mRefreshView.setLoadMoreEnable(true);
        PostFormBuilder builder = new PostFormBuilder();
        // Sent as the form field "page".
        builder.addParams("page", String.valueOf(currentPage));
        new HttpRequester(context).post(this, ApiConfig.ACCOUNT_LIST, builder);
    }

    @Override
    protected void initView() {
        mLlBack.setOnClickListener(this);
        mBtSure.setOnClickListener(this);
        accountAdapter.setOnItemClickListener(this);
        mRefreshView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running sum of vertical scroll since the listener was added. dy is positive when
            // scrolling down and negative when scrolling up.
            private int totalScrollDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ViewGroup.LayoutParams params = mRlTitle.getLayoutParams();
                // This is the distance the header can scroll before the title bar fully covers it.
                // A 600 px header with a 150 px title gives 450.
                titleScrollThreshold = accountAdapter.getHeaderLayout().getMeasuredHeight() - params.height;
                totalScrollDy += dy;
                if (totalScrollDy <= titleScrollThreshold) {
                    // An int divided by a float gives a float. 225 px scrolled over a 450
                    // threshold gives 0.5, a half blend from transparent to color_36d0da.
                    float fraction = totalScrollDy / titleScrollThreshold;
                    mRlTitle.setBackgroundColor(ColorUtils.blendARGB(Color.TRANSPARENT, ContextCompat.getColor(RecordAccountActivity.this, R.color.color_36d0da), fraction));
                } else {//表示完全没在顶部
                    // Past the threshold, the fraction is fixed at 1, which gives the solid color.
                    mRlTitle.setBackgroundColor(ColorUtils.blendARGB(Color.TRANSPARENT, ContextCompat.getColor(RecordAccountActivity.this, R.color.color_36d0da), 1));
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // The rows are cleared in both places so the activity list and the adapter start empty
        // before page 1 arrives.
        currentPage = 1;
        accountList.clear();
        accountAdapter.clearList();
        requestAccountList();
    }

    @Override
    public void onLoadMore() {
        // The page is incremented inside the delayed runnable, so currentPage still holds the old
        // value during the 500 ms wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage++;
                requestAccountList();
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.bt_sure:
                startActivity(new Intent(this, RecordOneAccountActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, RecordDetailsActivity.class);
        // position is used directly as an index into accountList, so the adapter must show the
        // rows in the same order.
        intent.putExtra("id", accountList.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onResponse(int id, String result) {
        if (id == ApiConfig.ACCOUNT_LIST.id) {
            CommonUtils.log("result:" + result);
            accountListInfo = new Gson().fromJson(result, AccountListInfo.class);
            int size = accountListInfo.getList().size();
            CommonUtils.log("size:" + size);
            // First page: fewer than 7 rows, including 0, turns load more off. 7 to 19 rows shows
            // the no-more-data footer, and 20 or more keeps load more on. For example, 12 rows
            // shows the footer.
            if (currentPage == 1) {
                if (size == 0) {
                    mRefreshView.setLoadMoreEnable(false);
                }
                if (size < 20) {
                    if (size < 7) {
                        mRefreshView.setLoadMoreEnable(false);
                    } else {
                        mRefreshView.showFooterMessage(getString(R.string.not_more_data));
                    }
                }
            } else {
                // On later pages, only an empty result shows the no-more-data footer.
                if (size == 0) {
                    mRefreshView.showFooterMessage(getString(R.string.not_more_data));
                }
            }
            accountList.addAll(accountListInfo.getList());
            // The adapter receives only this response's AccountListInfo, while accountList keeps
            // the rows from all pages.
            accountAdapter.setAccountList(accountListInfo);
            mRefreshView.complete();
        }
    }

    @Override
    public void onError(int requestCode, int httpErrorCode, String error) {
        // A failed load-more lowers the page again, so the next attempt asks for the same page. A
        // failed first page shows a network message as the empty view instead.
        if (currentPage > 1) {
            currentPage--;
            mRefreshView.onError();
        } else {
            mRefreshView.setEmptyView("您的网络似乎有点问题...");
        }
        // After any error, load more stays off until requestAccountList turns it back on.
        mRefreshView.setLoadMoreEnable(false);
        mRefreshView.complete();
        accountAdapter.notifyDataSetChanged();
    }
}
