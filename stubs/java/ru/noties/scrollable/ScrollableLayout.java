package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Scrollable's ScrollableLayout (not served). Its children are stacked top to
 * bottom: all but the last form the header, and the last (the content) is given the layout's own
 * height. A vertical drag scrolls the header away before the content scrolls, and brings it back
 * only once the delegate says the content can't scroll up any more. Scroll changes go to the
 * listeners with the largest scroll, the header's height. It reads no custom attributes.
 */
public class ScrollableLayout extends FrameLayout {

    private final int mTouchSlop;
    private final List<OnScrollChangedListener> mListeners = new ArrayList<>();
    private CanScrollVerticallyDelegate mDelegate;
    private int mMaxScrollY;
    private float mDownY;
    private float mLastY;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        mDelegate = delegate;
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        mListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View content = getChildAt(getChildCount() - 1);
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (i == getChildCount() - 1) {
                mMaxScrollY = y - getPaddingTop();
            }
            child.layout(getPaddingLeft(), y, getPaddingLeft() + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight();
        }
        scrollTo(0, Math.min(getScrollY(), mMaxScrollY));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = mDownY - event.getY();
                return Math.abs(dy) > mTouchSlop && takesScroll(dy);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(0, Math.max(0, Math.min(mMaxScrollY, getScrollY() + (int) (mLastY - event.getY()))));
                mLastY = event.getY();
                return true;
            default:
                return true;
        }
    }

    /**
     * A drag up (dy > 0) goes to the header while it is showing; a drag down once the content is
     * at its top.
     */
    private boolean takesScroll(float dy) {
        if (dy > 0) {
            return getScrollY() < mMaxScrollY;
        }
        return getScrollY() > 0 && !mDelegate.canScrollVertically(-1);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollChangedListener listener : mListeners) {
            listener.onScrollChanged(t, oldt, mMaxScrollY);
        }
    }
}
