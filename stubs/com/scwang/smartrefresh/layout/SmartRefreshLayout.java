// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): only the members this app
// calls. It holds one content view, with an optional header before it and footer after it
// (children that implement RefreshInternal), and moves them as the content is pulled.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * The content follows the finger at a fixed half rate, up to half this view's height. The 1.x
 * library damps the pull more the further it goes and has more states than this, such as a
 * finished state for loading.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /** How much of a finger's move the content follows. */
    private static final float DRAG_RATE = 0.5f;

    private View header;
    private View content;
    private View footer;

    private boolean enableRefresh = true;
    /**
     * Load more starts out on in this stub. In the library it stays off until it is enabled or a
     * load-more listener is set.
     */
    private boolean enableLoadMore = true;
    private boolean enableAutoLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private RefreshState state = RefreshState.None;
    /** Down is positive (pulled for a refresh), up negative (pulled to load more). */
    private int offset;
    private float lastY;
    private boolean dragging;
    private final int touchSlop;
    private ValueAnimator animator;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::loadMoreAtEnd;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof RefreshInternal)) {
                content = child;
            } else if (content == null) {
                header = child;
            } else {
                footer = child;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (content != null) {
            content.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (header != null) {
            header.measure(exactWidth, unbounded);
        }
        if (footer != null) {
            footer.measure(exactWidth, unbounded);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, offset, width, height + offset);
        }
        if (header != null) {
            header.layout(0, offset - header.getMeasuredHeight(), width, offset);
        }
        if (footer != null) {
            footer.layout(0, height + offset, width, height + offset + footer.getMeasuredHeight());
        }
    }

    private int headerHeight() {
        return header == null ? 0 : header.getMeasuredHeight();
    }

    private int footerHeight() {
        return footer == null ? 0 : footer.getMeasuredHeight();
    }

    private boolean canPullDown() {
        return enableRefresh && content != null && !content.canScrollVertically(-1);
    }

    private boolean canPullUp() {
        return enableLoadMore && content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (state != RefreshState.None) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                if ((dy > touchSlop && canPullDown()) || (dy < -touchSlop && canPullUp())) {
                    dragging = true;
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(offset + Math.round((ev.getY() - lastY) * DRAG_RATE));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                release();
                return true;
            default:
                return true;
        }
    }

    private void moveTo(int newOffset) {
        offset = Math.max(canPullUp() ? -getHeight() / 2 : 0, Math.min(canPullDown() ? getHeight() / 2 : 0, newOffset));
        if (offset > 0) {
            setState(offset >= headerHeight() ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else if (offset < 0) {
            setState(-offset >= footerHeight() ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
        requestLayout();
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            animateTo(0, RefreshState.None);
        }
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        animateTo(headerHeight(), RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        animateTo(-footerHeight(), RefreshState.Loading);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    /** Starts loading more once the content has been scrolled to its end, when that is enabled. */
    private void loadMoreAtEnd() {
        if (enableAutoLoadMore && state == RefreshState.None && !dragging && loadMoreListener != null
                && canPullUp() && content.canScrollVertically(-1)) {
            startLoadMore();
        }
    }

    private void animateTo(int target, RefreshState endState) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(a -> {
            offset = (int) a.getAnimatedValue();
            requestLayout();
            if (offset == target) {
                setState(endState);
            }
        });
        animator.start();
    }

    private void setState(RefreshState newState) {
        if (newState == state) {
            return;
        }
        RefreshState oldState = state;
        state = newState;
        // Headers and footers are told only about changes of state in this stub. The library also
        // reports each move to them, the start of the animation, and the finish together with its
        // success.
        if (header instanceof RefreshInternal) {
            ((RefreshInternal) header).onStateChanged(this, oldState, newState);
        }
        if (footer instanceof RefreshInternal) {
            ((RefreshInternal) footer).onStateChanged(this, oldState, newState);
        }
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // This stub always passes a delay of zero. The library waits longer when the refresh began
        // only just before, so the header stays in view for a short minimum time.
        return finishRefresh(0, true);
    }

    /** Ends a refresh after the delay in ms: the header shows it finished, then the content goes back. */
    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success) {
        // The success argument is ignored in this stub. The library passes it to the header, which
        // can then show a failed refresh instead of a finished one.
        postDelayed(() -> {
            if (state == RefreshState.Refreshing) {
                setState(RefreshState.RefreshFinish);
                animateTo(0, RefreshState.None);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        post(() -> {
            // Loading goes straight back to the resting offset in this stub, and the footer never
            // hears a finished state; the library first shows a load-finished state.
            if (state == RefreshState.Loading) {
                animateTo(0, RefreshState.None);
            }
        });
        return this;
    }
}
