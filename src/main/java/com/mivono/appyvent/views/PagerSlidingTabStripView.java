/*
 * Builds a row of tabs, one per page of a ViewPager's adapter, and draws thin dividers between
 * them plus an indicator bar that slides from tab to tab as the pager scrolls. setViewPager
 * creates the tabs and registers the inner PageListener. That listener writes the current page and
 * scroll fraction into shared fields, invalidates, and forwards each callback to an optional
 * delegate. onDraw reads those fields against the laid-out tab bounds to place the indicator. The
 * pager must already have its adapter when setViewPager is called.
 */
package com.mivono.appyvent.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page, a tap selects the page and an indicator line
 * follows the pager under the current tab.
 */
public class PagerSlidingTabStripView extends HorizontalScrollView {

    /** An adapter implementing this gives a view drawn behind the tab of each page (may be null). */
    public interface TabBackgroundProvider {
        /**
         * Called once per page while setViewPager builds the tabs; a non-null result is stacked
         * under the tab in a FrameLayout.
         */
        View getPageTabBackground(int position);
    }

    /** An adapter implementing this gives the whole tab view of each page instead of its title. */
    public interface TabCustomViewProvider {
        /**
         * Called once per page in setViewPager; the returned view takes the place of the generated
         * TextView and still gets the click listener that selects its page.
         */
        View getPageTabCustomView(int position);
    }

    /**
     * Holds the tabs in page order, so child i is page i; onDraw and setTextColor rely on that
     * mapping.
     */
    private final LinearLayout mTabsContainer;
    /**
     * A single instance, so that setViewPager can remove it before adding it again.
     */
    private final PageListener mPageListener = new PageListener();
    private final Paint mPaint = new Paint();
    /**
     * Pixel sizes fixed in the constructor from dp; at a density of 2, for example, 3 dp gives 6
     * px.
     */
    private final int mIndicatorHeight;
    private final int mDividerWidth;
    private final int mDividerPadding;

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    /**
     * Written by setViewPager and by PageListener, read by onDraw: the page the indicator starts
     * from, and the fraction (0 up to 1) it has moved toward the next page.
     */
    private int mCurrentPosition;
    private float mCurrentPositionOffset;

    private int mIndicatorColor = Color.WHITE;
    private int mDividerColor = Color.TRANSPARENT;
    private int mTextColor = Color.WHITE;

    public PagerSlidingTabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport lets tabs that fit stretch across the full width, and clearing
        // will-not-draw lets this container's onDraw paint the dividers and indicator.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        mIndicatorHeight = dp(3);
        mDividerWidth = dp(1);
        mDividerPadding = dp(12);

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // the strip's listener is registered once, however often the pager is set again
        pager.removeOnPageChangeListener(mPageListener);
        pager.addOnPageChangeListener(mPageListener);

        PagerAdapter adapter = pager.getAdapter();
        // Clears the old tabs first, so calling this again rebuilds the row instead of appending
        // to it.
        mTabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof TabCustomViewProvider) {
                tab = ((TabCustomViewProvider) adapter).getPageTabCustomView(i);
            } else {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                text.setTextColor(mTextColor);
                text.setPadding(dp(12), 0, dp(12), 0);
                tab = text;
            }
            View background = adapter instanceof TabBackgroundProvider
                    ? ((TabBackgroundProvider) adapter).getPageTabBackground(i) : null;
            if (background != null) {
                FrameLayout frame = new FrameLayout(getContext());
                frame.addView(background);
                frame.addView(tab);
                tab = frame;
            }
            // A final copy of the loop index, so each listener selects its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so a tap goes to the pager most recently set.
                    mPager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the row evenly; 360 px shared by three tabs gives
            // about 120 px each.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // The indicator starts on the pager's current page with no slide.
        mCurrentPosition = pager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        invalidate();
    }

    /**
     * The delegate receives each pager callback after the strip has updated itself.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setDividerColorResource(int resId) {
        mDividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setIndicatorColor(int color) {
        mIndicatorColor = color;
        invalidate();
    }

    /**
     * The color is stored for tabs built later and applied now to existing children that are
     * TextViews.
     */
    public void setTextColor(int color) {
        mTextColor = color;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(color);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabsContainer.getChildCount();
        // Returns early while there are no tabs, such as before setViewPager.
        if (count == 0) {
            return;
        }
        int height = getHeight();

        // dividers between the tabs
        mPaint.setColor(mDividerColor);
        // Draws one divider on the right edge of every tab except the last, so three tabs get two.
        // Each divider is inset by mDividerPadding at the top and bottom.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight(), mDividerPadding, tab.getRight() + mDividerWidth, height - mDividerPadding, mPaint);
        }

        // indicator under the current tab, sliding toward the next one while the pager scrolls
        View current = mTabsContainer.getChildAt(Math.min(mCurrentPosition, count - 1));
        // The tab at the stored position, clamped to the last tab, gives the starting bounds.
        float left = current.getLeft();
        float right = current.getRight();
        // While a scroll is under way toward an existing next tab, each edge moves by the offset.
        // With offset 0.25, a current tab spanning 0 to 120 and a next tab spanning 120 to 240,
        // the bar spans 30 to 150.
        if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
            View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        mPaint.setColor(mIndicatorColor);
        // A full-width band along the bottom of the view, mIndicatorHeight tall.
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mPaint);
    }

    private int dp(int value) {
        // The cast truncates the converted pixel value toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Keeps the indicator in step with the pager and passes every callback on to
     * mDelegatePageListener when one is set.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The pager reports the leftmost visible page, so the offset always measures movement
            // toward position + 1, as onDraw assumes.
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPosition = position;
            // A settled selection clears the offset, so the bar sits exactly under the selected
            // tab.
            mCurrentPositionOffset = 0f;
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State changes do not affect the drawing; they are only forwarded.
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
