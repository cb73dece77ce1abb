/*
 * Combines a SwipeRefreshLayout, a RecyclerView with a linear layout manager, and an empty-view
 * container. The caller's adapter is wrapped in LoadMoreAdapter, which adds one footer row when
 * load-more is on and the list is not empty. An observer on the caller's adapter swaps the list
 * and the empty container as the count reaches or leaves zero. A pull or setRefreshing(true) calls
 * OnLoadListener.onRefresh. Scrolling to the last row of a list of more than 20 rows calls
 * onLoadMore, once per load, until the loading flag is cleared.
 */
package com.example.refreshview;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;


public class CustomRefreshView extends FrameLayout implements SwipeRefreshLayout.OnRefreshListener {
    private EmptyViewObserver adapterObserver;
    private boolean observerRegistered;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private boolean isEmpty;
    private View emptyView;
    private TextView emptyTextView;
    /**
     * Set when onLoadMore fires or a footer message shows. Cleared by complete, resetLoadMore,
     * onRefresh and disabling load-more. While it is set, scrolling never starts another load.
     */
    private boolean isLoadingMore;
    public boolean loadMoreEnabled;//是否显示底部的加载更多View
    private LoadMoreAdapter loadMoreAdapter;
    public OnLoadListener onLoadListener;
    private FrameLayout emptyContainer;
    private BaseFooterView footerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Kept across scroll events; it is updated only while a LinearLayoutManager, or a subclass of
     * it, is in use.
     */
    private int lastVisiblePosition = 0;
    private Context context;
    private boolean refreshEnabled;

    public CustomRefreshView(Context context) {
        this(context, null);
    }

    public CustomRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        isEmpty = false;
        refreshEnabled = true;
        isLoadingMore = false;
        loadMoreEnabled = true;
        footerView = new SimpleFooterView(getContext());
        // The default footer is given its owner here; setFooterView does not do this for a
        // replacement.
        footerView.setCustomRefreshView(this);
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.custom_refresh_layout, this);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.SwipeRefreshLayout);
        emptyContainer = (FrameLayout) rootView.findViewById(R.id.blank_view);
        FrameLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        emptyContainer.setLayoutParams(lp);
        swipeRefreshLayout.setColorSchemeColors(Color.BLACK);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.RecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        layoutManager = recyclerView.getLayoutManager();
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No load starts while refreshing or while one is already running.
                if (loadMoreEnabled && !isRefreshing() && !isLoadingMore) {
                    // The manager is read again each time, since a caller can replace it through
                    // getRecyclerView.
                    layoutManager = recyclerView.getLayoutManager();
                    if(layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;
                        lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();
                    }
                    int totalItemCount = loadMoreAdapter == null ? 0 : loadMoreAdapter.getItemCount();
                    // Needs more than 20 rows, with the footer row (the last position) in view.
                    // With 30 data rows and load-more on, the count is 31, and onLoadMore fires
                    // when position 30 becomes visible. With 20 data rows the count is 21, which
                    // is still enough.
                    if (totalItemCount > 20 && lastVisiblePosition == totalItemCount-1) {
                        if (onLoadListener != null) {
                            // The flag is set before the callback so that further scroll events
                            // during the load don't fire it again.
                            isLoadingMore = true;
                            onLoadListener.onLoadMore();
                        }
                    }
                }
            }
        });
    }

    public void setRefreshEnable(boolean enable){
        this.refreshEnabled = enable;
        // Disabling stops the pull gesture from starting a refresh.
        swipeRefreshLayout.setEnabled(refreshEnabled);
    }

    public boolean getRefreshEnable(){
        return refreshEnabled;
    }

    public void setLoadMoreEnable(boolean enable) {
        // Disabling clears the loading flag first. getItemCount and isLoadMorePosition read
        // loadMoreEnabled on every call, so the footer row's presence follows it.
        if (!enable) {
            resetLoadMore();
        }
        this.loadMoreEnabled = enable;
    }

    public boolean getLoadMoreEnable() {
        return loadMoreEnabled;
    }

    public boolean isRefreshing() {
        return swipeRefreshLayout.isRefreshing();
    }

    public SwipeRefreshLayout getSwipeRefreshLayout(){
        return swipeRefreshLayout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setFooterView(BaseFooterView footerView) {
        // A null footer is ignored. Footer holders are built from this field when RecyclerView
        // creates the footer row, so holders already created keep the earlier footer.
        if(footerView != null) {
            this.footerView = footerView;
        }
    }

    /**
     * 设置没有数据
     */
    public void setEmptyView(String text) {
        // One empty view is inflated on the first call and reused. The container is emptied first,
        // because a view already in it cannot be added again. The observer then reruns so
        // visibility matches the count; this happens only once an adapter is set.
        if (emptyContainer.getChildCount() > 0) {
            emptyContainer.removeAllViews();
        }
        if (emptyView == null) {
            emptyView = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
            emptyTextView = (TextView) emptyView.findViewById(R.id.module_base_empty_text);
        }
        emptyContainer.addView(emptyView);
        emptyTextView.setText(text);
        if (adapterObserver != null) {
            adapterObserver.onChanged();
        }
    }

    /**
     * 设置没有数据
     */
    public void setCreateView(View view) {
        if (emptyContainer.getChildCount() > 0) {
            emptyContainer.removeAllViews();
        }
        emptyContainer.addView(view);
        if (adapterObserver != null) {
            adapterObserver.onChanged();
        }
    }

    /**
     * 设置适配器
     *
     * @param adapter
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A null adapter is ignored. The observer goes on the wrapped adapter, so that adapter's
        // own notifications toggle the empty view. One observer instance is kept across calls,
        // and it leaves the previous adapter first, so it is on one adapter once.
        if (adapter != null) {
            if (adapterObserver == null) {
                adapterObserver = new EmptyViewObserver();
            }
            if (observerRegistered) {
                loadMoreAdapter.unregisterAdapterDataObserver(adapterObserver);
            }
            loadMoreAdapter = new LoadMoreAdapter(adapter);
            recyclerView.setAdapter(loadMoreAdapter);
            adapter.registerAdapterDataObserver(adapterObserver);
            observerRegistered = true;
            // Runs the empty check at once, so an adapter that starts empty shows the empty
            // container immediately.
            adapterObserver.onChanged();
        }
    }

    /**
     * 更新完成，刷新停止。
     */
    public void complete() {
        // Call this when a refresh or a load-more ends: it stops the spinner and clears the
        // loading flag, so scrolling can start the next load.
        swipeRefreshLayout.setRefreshing(false);
        resetLoadMore();
    }

    /**
     * 设置刷新状态
     */
    public void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.setRefreshing(refreshing);
        // SwipeRefreshLayout does not call its listener when refreshing is set from code, so
        // onRefresh is fired here, through this view's own so the footer resets as on a pull.
        // It is skipped while a load-more is running.
        if (refreshing && !isLoadingMore && onLoadListener != null) {
            onRefresh();
        }
    }

    public void resetLoadMore() {
        isLoadingMore = false;
        if (loadMoreAdapter != null) {
            loadMoreAdapter.notifyItemChanged(loadMoreAdapter.getItemCount());
        }
    }

    @Override
    public void onRefresh() {
        // Reached from a pull and from setRefreshing(true). Without a listener it does nothing;
        // otherwise it clears the loading flag and resets the footer before the listener reloads.
        if (onLoadListener != null) {
            isLoadingMore = false;
            if (footerView != null) {
                footerView.resetFooter();
            }
            onLoadListener.onRefresh();
        }
    }

    public void showFooterMessage(String message){
        if (footerView != null) {
            // Setting the loading flag keeps scrolling from starting a load while the message
            // shows, until complete, resetLoadMore or a refresh clears it.
            isLoadingMore = true;
            footerView.showFooterMessage(message);
        }
    }

    public void onError() {
        // Only forwards to the footer; the loading flag stays as it was.
        if(footerView != null) {
            footerView.onError();
        }
    }

    /**
     * Only onChanged is overridden, and the base class's item-range callbacks do nothing. So range
     * notifications such as inserts or removes don't update the empty view, while
     * notifyDataSetChanged and the direct calls here do. It reads the wrapper's count, which is 0
     * exactly when the wrapped adapter's count is 0.
     */
    class EmptyViewObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                if (adapter.getItemCount() == 0) {
                    isEmpty = true;
                    recyclerView.setVisibility(GONE);
                    emptyContainer.setVisibility(VISIBLE);
                } else {
                    isEmpty = false;
                    emptyContainer.setVisibility(GONE);
                    recyclerView.setVisibility(VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Puts back the observer that onDetachedFromWindow removed, and rechecks the empty view.
        if (loadMoreAdapter != null && !observerRegistered) {
            loadMoreAdapter.registerAdapterDataObserver(adapterObserver);
            observerRegistered = true;
            adapterObserver.onChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if(observerRegistered){
            // The wrapper forwards this to the wrapped adapter, removing the observer added in
            // setAdapter or onAttachedToWindow.
            loadMoreAdapter.unregisterAdapterDataObserver(adapterObserver);
            observerRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Puts the footer after all data rows, so data positions map one-to-one onto the wrapped
     * adapter.
     */
    private class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter;

        public LoadMoreAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> wrappedAdapter) {
            this.wrappedAdapter = wrappedAdapter;
        }

        public boolean isLoadMorePosition(int itemPosition) {
            // With 5 data rows and load-more on, the count is 6 and position 5 is the footer; with
            // load-more off, no position is.
            return loadMoreEnabled && itemPosition == getItemCount() - 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 256 is the view type of the footer
            return 256 == viewType ? new FooterViewHolder(footerView) : wrappedAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The footer row is not bound here; its content changes through the
            // FooterStateCallback methods.
            if (!isLoadMorePosition(position)) {
                wrappedAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return isLoadMorePosition(position) ? 256 : wrappedAdapter.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            int count = wrappedAdapter == null ? 0 : wrappedAdapter.getItemCount();
            // An empty list gets no footer, so EmptyViewObserver sees a count of 0.
            if (count == 0) {
                return 0;
            }
            return loadMoreEnabled ? count + 1 : count;
        }

        @Override
        public long getItemId(int position) {
            return wrappedAdapter.getItemId(position);
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            Log.i("tag", "registerAdapterDataObserver--------------");
            // Registration is forwarded, so the observer RecyclerView adds in setAdapter listens
            // to the wrapped adapter, and that adapter's notifications reach the list directly.
            wrappedAdapter.registerAdapterDataObserver(observer);
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            Log.i("tag", "unregisterAdapterDataObserver--------------");
            wrappedAdapter.unregisterAdapterDataObserver(observer);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onRefresh follows a pull or setRefreshing(true), and onLoadMore follows scrolling to the
     * footer; finish either one with complete.
     */
    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }
}
