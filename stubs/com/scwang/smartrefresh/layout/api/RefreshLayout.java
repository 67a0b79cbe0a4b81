// Replacement for SmartRefreshLayout's RefreshLayout interface (not served): what a screen calls on the layout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /**
     * The library declares these listeners in its own listener package.
     */
    interface OnRefreshListener {
        void onRefresh(RefreshLayout layout);
    }

    interface OnLoadMoreListener {
        void onLoadMore(RefreshLayout layout);
    }

    RefreshLayout autoRefresh();

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(boolean success);

    RefreshLayout finishRefreshWithNoMoreData();

    RefreshLayout finishLoadMoreWithNoMoreData();
}
