/*
 * Stand-in for the SmartRefreshLayout library (not served): a frame around one content view (the
 * screen's list) that fires refresh when the user pulls the content down at its top and load-more
 * when the user pulls it up at its end. No header or footer art; the content follows the finger.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Pull-to-refresh and pull-to-load-more layout. Tests (and code) fire the same actions as a pull
 * with {@link #autoRefresh()} and {@link #autoLoadMore()}.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    /** Pull distance, in dp, that fires the action when the finger is lifted. */
    private static final int TRIGGER_DP = 64;

    private OnRefreshLoadMoreListener listener;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;

    private final int touchSlop;
    private final float triggerPx;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pullDirection;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerPx = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    /** Starts a refresh as a pull down would. Returns false when one is running already. */
    public boolean autoRefresh() {
        if (refreshing || loading) {
            return false;
        }
        refreshing = true;
        if (listener != null) {
            listener.onRefresh(this);
        }
        return true;
    }

    /** Starts a load-more as a pull up would. Returns false when disabled or busy. */
    public boolean autoLoadMore() {
        if (!enableLoadMore || refreshing || loading) {
            return false;
        }
        loading = true;
        if (listener != null) {
            listener.onLoadMore(this);
        }
        return true;
    }

    /** True between a refresh start and its finishRefresh. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /** True between a load-more start and its finishLoadMore. */
    public boolean isLoading() {
        return loading;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh();
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** Removes the current content and puts the given view in its place, filling the layout. */
    @Override
    public RefreshLayout setRefreshContent(View content) {
        View old = getContent();
        if (old == content) {
            return this;
        }
        if (old != null) {
            old.setTranslationY(0);
            removeView(old);
        }
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return startPull(ev.getY() - downY);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pullDirection == 0 && !startPull(dy)) {
                    return true;
                }
                View content = getContent();
                if (content != null) {
                    float shift = dy / 2;
                    content.setTranslationY(pullDirection > 0 ? Math.max(0, shift) : Math.min(0, shift));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View c = getContent();
                if (c != null) {
                    c.setTranslationY(0);
                }
                boolean fire = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) / 2 >= triggerPx;
                int direction = pullDirection;
                pullDirection = 0;
                if (fire && direction > 0) {
                    autoRefresh();
                } else if (fire && direction < 0) {
                    autoLoadMore();
                }
                return true;
            default:
                return true;
        }
    }

    /** Decides whether a move of dy starts a pull: down at the content's top, up at its end. */
    private boolean startPull(float dy) {
        if (Math.abs(dy) <= touchSlop || refreshing || loading) {
            return false;
        }
        View content = getContent();
        if (dy > 0 && (content == null || !content.canScrollVertically(-1))) {
            pullDirection = 1;
        } else if (dy < 0 && enableLoadMore && (content == null || !content.canScrollVertically(1))) {
            pullDirection = -1;
        }
        return pullDirection != 0;
    }
}
