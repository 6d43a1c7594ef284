/*
 * Stand-in for the SmartRefreshLayout library (not served): the layout as its listeners see it.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * A layout that refreshes its content on a pull down and loads more on a pull up.
 */
public interface RefreshLayout {

    /** Ends a running refresh. */
    RefreshLayout finishRefresh();

    /** Ends a running refresh; success tells whether it brought data. */
    RefreshLayout finishRefresh(boolean success);

    /** Ends a running load-more. */
    RefreshLayout finishLoadMore();

    /** Allows or blocks load-more. */
    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Replaces the content view. */
    RefreshLayout setRefreshContent(View content);
}
