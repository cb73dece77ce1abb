/*
 * Shows the user's browse records in a paged pull-to-refresh list, and opens a loan detail screen
 * for a tapped record. onRefresh and onLoadMore both go through requestPage, which posts the
 * current page number. onResponse parses the reply with Gson, sets the load-more and footer state
 * from how many rows came back, and appends the rows to recordList. onError rolls the page number
 * back so a failed load-more can be retried. currentPage ties each request to its reply, so it
 * must still hold the page just requested when the reply arrives.
 */
package com.braverex.dd.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.R;
import com.braverex.dd.home.BrowseRecordAdapter;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.base.BaseActivity;
import com.braverex.dd.modle.BrowseRecordInfo;
import com.example.refreshview.CustomRefreshView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览记录
 *
 */

public class BrowseRecordingActivity extends BaseActivity implements HttpRequester.HttpCallback,
        BrowseRecordAdapter.OnItemClickListener, CustomRefreshView.OnLoadListener {

    @Bind(R.id.refresh_view)
    CustomRefreshView mRefreshView;


    private BrowseRecordInfo browseRecordInfo ;
    /**
     * Handed to the adapter when it is built. This class only changes it in place (clear, addAll)
     * and never reassigns it, and onItemClick indexes it by adapter position.
     */
    private List<BrowseRecordInfo.ListBean> recordList = new ArrayList<>() ;
    private BrowseRecordAdapter adapter ;
    /**
     * Page number sent with the next request. It starts at 1, onLoadMore raises it, and onError
     * lowers it again when a later page fails.
     */
    private int currentPage = 1 ;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browse_recording;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {
        setTitle("浏览记录");
        mRefreshView.getSwipeRefreshLayout().setColorSchemeColors(getResources().getColor(android.R.color.holo_blue_light),
                getResources().getColor(android.R.color.holo_red_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_green_light));
        // The adapter is created here over recordList, so this must run before any callback that
        // calls adapter.notifyDataSetChanged.
        adapter = new BrowseRecordAdapter(this,R.layout.item_browse_list,recordList) ;
        adapter.setOnItemClickListener(this);

        mRefreshView.setAdapter(adapter);
        mRefreshView.setOnLoadListener(this);
        mRefreshView.setRefreshing(true);

    }

    /**
     * Posts only the page number, and the reply arrives in onResponse or onError under
     * BROWSE_RECORD.id. The page sent is whatever currentPage holds at call time, so callers set
     * currentPage first.
     */
    private void requestPage() {
        PostFormBuilder form = new PostFormBuilder();
        form.addParams("page", String.valueOf(currentPage));
        new HttpRequester(context).post(this, ApiConfig.BROWSE_RECORD, form);
    }

    @Override
    protected void initView() {
        mRefreshView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 惯性滑动时暂停图片加载
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(context).pauseRequests();
                } else {
                    Glide.with(context).resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * Resets to page 1 and empties the list before the request, so the first page replaces the old
     * rows instead of being appended to them. The adapter is told at once, so the list shows no
     * row that is no longer there while the reply is awaited.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        recordList.clear();
        adapter.notifyDataSetChanged();
        requestPage();
    }

    @Override
    public void onLoadMore() {
        // Waits 1000 ms on a Handler for the current thread, then raises the page number just
        // before the request is sent. For example, after page 2 has loaded this asks for page 3.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                currentPage += 1;
                requestPage();
            }
        }, 1000);

    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, LoanDetailsActivity.class);
        // The position is used directly as an index into recordList, and that record's platform id
        // is passed to the detail screen as the "id" extra.
        intent.putExtra("id",recordList.get(position).getPlatformId());
        startActivity(intent);
    }

    @Override
    public void onResponse(int requestCode, String result) {
        if (requestCode == ApiConfig.BROWSE_RECORD.id) {
            CommonUtils.log("result:" + result);
            browseRecordInfo = new Gson().fromJson(result,BrowseRecordInfo.class) ;
            //请求数据的长度
            int requestDataLength = browseRecordInfo.getList().size();
            // First page: load-more is switched back on, then an empty reply shows the empty view.
            // Fewer than 7 rows turns load-more off. 7 to 19 rows shows the no-more footer. 20 or
            // more leaves load-more on.
            if (currentPage == 1) {
                mRefreshView.setLoadMoreEnable(true);
                if (requestDataLength == 0) {
                    mRefreshView.setEmptyView("暂无记录");
                }
                if (requestDataLength < 20) {
                    if (requestDataLength < 7) {
                        mRefreshView.setLoadMoreEnable(false);
                    } else {
                        mRefreshView.showFooterMessage(getString(R.string.not_more_data));
                    }
                }
            } else {
                // For pages after the first, only an empty reply changes the footer. For example,
                // page 3 returning 0 rows shows the no-more message and leaves recordList as it
                // was.
                if (requestDataLength == 0) {
                    mRefreshView.showFooterMessage(getString(R.string.not_more_data));
                }
            }

            // Rows are appended for every page, including page 1, which relies on onRefresh having
            // cleared the list first. complete ends the refresh or load-more indicator before the
            // adapter redraws.
            recordList.addAll(browseRecordInfo.getList());
            mRefreshView.complete();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(int requestCode, int errorCode, String message) {
        // A failed later page undoes the increment from onLoadMore: failing page 3 sets
        // currentPage back to 2, so the next load-more asks for page 3 again. A failed first page
        // shows a network message as the empty view instead.
        if (currentPage > 1) {
            currentPage--;
            mRefreshView.onError();
        } else {
            mRefreshView.setEmptyView("您的网络似乎有点问题...");
        }
        mRefreshView.complete();
        adapter.notifyDataSetChanged();

    }
}
