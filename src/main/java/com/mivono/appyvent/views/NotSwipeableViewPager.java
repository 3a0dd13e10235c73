/*
 * setPagingEnabled flips one flag that both touch handlers check before handing the event to
 * ViewPager.
 */
package com.mivono.appyvent.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; setCurrentItem still changes the page.
 */
public class NotSwipeableViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public NotSwipeableViewPager(Context context) {
        super(context);
    }

    public NotSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, returns false without asking ViewPager, so the pager never takes touches
        // away from its children.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reporting the touch as unhandled keeps the pager from starting a drag on it.
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
