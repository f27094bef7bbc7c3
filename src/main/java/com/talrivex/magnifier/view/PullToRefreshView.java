package com.talrivex.magnifier.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * Pull-to-refresh container for one scrolling child (a ListView or ScrollView declared inside it):
 * pulling down past the child's top shows the header and calls the header listener, pulling up
 * past its end shows the footer and calls the footer listener. The screen hides them again with
 * onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * Called once per release that qualifies as a downward pull. After that, no new pull starts
     * until onHeaderRefreshComplete hides the header.
     */
    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private final View mHeaderView;
    private final View mFooterView;
    private final TextView mHeaderUpdatedText;
    private final int mTouchSlop;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    private float mDownY;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(context);
        // This view is passed as parent only so the layout params fit this LinearLayout. Nothing
        // is attached here; onFinishInflate adds both views.
        mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
        mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
        mHeaderUpdatedText = (TextView) mHeaderView.findViewById(R.id.refresh_header_updated);
        mHeaderView.setVisibility(GONE);
        mFooterView.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header goes above the declared child, the footer below it.
        addView(mHeaderView, 0);
        // After both adds, the declared child is at index 1, which getContentView relies on.
        addView(mFooterView);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    /**
     * Shows when the content was last refreshed, under the header's text.
     */
    public void setLastUpdated(CharSequence lastUpdated) {
        mHeaderUpdatedText.setText(lastUpdated);
        mHeaderUpdatedText.setVisibility(VISIBLE);
    }

    public void onHeaderRefreshComplete() {
        mHeaderView.setVisibility(GONE);
    }

    public void onFooterRefreshComplete() {
        mFooterView.setVisibility(GONE);
    }

    /**
     * The scrolling child: the one declared in the layout, between header and footer.
     */
    private View getContentView() {
        // Three children means header, declared child and footer. With fewer there is no content,
        // and every pull returns 0.
        return getChildCount() > 2 ? getChildAt(1) : null;
    }

    /**
     * @return 1 for a pull down at the content's top, -1 for a pull up at its end, 0 otherwise
     */
    private int pullDirection(float dy) {
        View content = getContentView();
        // A visible header or footer means a refresh is running. No second pull starts until the
        // matching onXxxRefreshComplete hides it.
        if (content == null || mHeaderView.getVisibility() == VISIBLE || mFooterView.getVisibility() == VISIBLE) {
            return 0;
        }
        // A positive dy is a downward drag. It must pass the touch slop so taps and small jitters
        // stay with the child. canScrollVertically(-1) being false means the child is at its top.
        if (dy > mTouchSlop && mOnHeaderRefreshListener != null && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < -mTouchSlop && mOnFooterRefreshListener != null && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            // The down event is never intercepted, so the child still gets the gesture. mDownY is
            // the origin for every later move.
            return false;
        }
        // Once a move counts as a pull, the rest of the gesture is taken from the child and goes
        // to onTouchEvent.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection(event.getY() - mDownY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The direction is checked again on release with the whole drag, so a pull dragged
            // back inside the slop triggers nothing. A listener is non-null whenever its direction
            // is returned.
            int direction = pullDirection(event.getY() - mDownY);
            if (direction > 0) {
                mHeaderView.setVisibility(VISIBLE);
                mOnHeaderRefreshListener.onHeaderRefresh(this);
            } else if (direction < 0) {
                mFooterView.setVisibility(VISIBLE);
                mOnFooterRefreshListener.onFooterRefresh(this);
            }
        }
        return true;
    }
}
