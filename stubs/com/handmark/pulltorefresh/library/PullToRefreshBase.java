/*
 * Small replacement for the handmark PullToRefresh library (com.handmark.pulltorefresh.library):
 * a vertical LinearLayout that wraps the refreshable view and calls the refresh listeners when the
 * user pulls past the start or the end of that view and lets go.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permits(Mode direction) {
            return this == BOTH || this == direction;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    final FrameLayout mRefreshableViewWrapper;
    private final ProgressBar mHeaderProgress;
    private final ProgressBar mFooterProgress;
    private final int mTouchSlop;

    /**
     * In this stub the mode always starts as PULL_FROM_START. The library also takes it from the
     * layout's ptrMode attribute, which this stub does not read.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHeaderProgress = createProgress(context);
        mFooterProgress = createProgress(context);
        // The three-argument super.addView: the others would reach the override below.
        super.addView(mHeaderProgress, -1, progressParams());
        super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooterProgress, -1, progressParams());
    }

    private static ProgressBar createProgress(Context context) {
        ProgressBar progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        return progress;
    }

    private static LayoutParams progressParams() {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return params;
    }

    /**
     * Builds the wrapped view; attrs are those of the layout that declares this view.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * @return whether the user can pull further in the given direction: the wrapped view shows
     * its first (PULL_FROM_START) or last (PULL_FROM_END) part entirely
     */
    protected boolean isReadyForPull(Mode direction) {
        return !mRefreshableView.canScrollVertically(direction == Mode.PULL_FROM_START ? -1 : 1);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Children declared inside this view in a layout go into the wrapped view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * What a pull released in the given direction does: shows the progress on that side and calls
     * the listener, unless the mode forbids that direction or a refresh is still running.
     *
     * @param direction PULL_FROM_START (pull down) or PULL_FROM_END (pull up)
     * @return whether a refresh started
     */
    public final boolean pullAndRelease(Mode direction) {
        if (mRefreshing || !mMode.permits(direction)
                || (direction != Mode.PULL_FROM_START && direction != Mode.PULL_FROM_END)) {
            return false;
        }
        // In this stub only a progress bar shows and nothing moves. In the library, the pulled
        // view follows the finger and a header or footer with text and animation appears.
        mRefreshing = true;
        (direction == Mode.PULL_FROM_START ? mHeaderProgress : mFooterProgress).setVisibility(VISIBLE);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (direction == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
        return true;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(GONE);
        mFooterProgress.setVisibility(GONE);
    }

    /**
     * The direction of a vertical move by dy that the user may pull in now, or null.
     */
    private Mode pullDirection(float dy) {
        Mode direction = dy > mTouchSlop ? Mode.PULL_FROM_START : dy < -mTouchSlop ? Mode.PULL_FROM_END : null;
        if (direction == null || mRefreshing || !mMode.permits(direction) || !isReadyForPull(direction)) {
            return null;
        }
        return direction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            return false;
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection(event.getY() - mDownY) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Mode direction = pullDirection(event.getY() - mDownY);
            if (direction != null) {
                pullAndRelease(direction);
            }
        }
        return true;
    }
}
