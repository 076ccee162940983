/*
 * A horizontally scrolling row of TextView tabs built from a ViewPager's adapter, with a coloured
 * bar under the selected tab. setViewPager fills the inner TabStrip, one tab per page, and tabs
 * are built nowhere else, so a changed adapter needs another setViewPager call. After that, an
 * internal page listener moves the bar, scrolls the selected tab toward the middle, and passes
 * each pager callback on to the outside listener, if one is set.
 */
package com.evvavik.ekamenoclient.ui.client.widgets;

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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip of tabs over a ViewPager: one tab per page with the adapter's page title, and a line
 * under the selected one. A tap on a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * This is the only child of the scroll view and holds one TextView per page, in page order.
     */
    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    /**
     * This is optional. Each callback reaches it after the strip's own work.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the view's width when the tabs are narrower, so the
        // weight given to each tab can share out the spare width.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Colours for the selected tab's line, used in turn by tab position.
     */
    public void setSelectedIndicatorColors(int... colors) {
        // The varargs array is kept by reference. An empty array turns the bar off, because onDraw
        // checks its length.
        mTabStrip.colors = colors;
        mTabStrip.invalidate();
    }

    /**
     * Told of the pager's page changes after this strip.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPagerPageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so a second call does not add a second set.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        // A null pager leaves the strip empty and clears mViewPager.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        int padding = dp(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.WHITE);
            tab.setAllCaps(true);
            tab.setPadding(padding, dp(12), padding, dp(12));
            // The index is copied to a final local so each click listener keeps its own page
            // number.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            // Width WRAP_CONTENT with weight 1: each tab is at least as wide as its text, and
            // leftover width is split equally between tabs.
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // The pager's current page is marked here, because no page-selected event arrives for the
        // page already showing.
        mTabStrip.select(mViewPager.getCurrentItem());
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates. For example, 16 on a screen of density 2.0 gives
        // 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The bar moves before scrolling and before the outside listener is told.
            mTabStrip.select(position);
            View tab = mTabStrip.getChildAt(position);
            if (tab != null) {
                // This scroll x puts the tab's centre at the view's centre. A tab at left 400, 200
                // wide, in a 600-wide view gives 400 - (600 - 200) / 2 = 200. smoothScrollTo keeps
                // the value inside the scroll range.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mViewPagerPageChangeListener != null) {
                mViewPagerPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tabs; draws the line under the selected one.
     */
    private class TabStrip extends LinearLayout {

        /**
         * This starts empty, so no bar is drawn until colours are set.
         */
        int[] colors = new int[0];
        private int selected;
        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default. This turns drawing on so the bar appears.
            setWillNotDraw(false);
        }

        void select(int position) {
            selected = position;
            // Redraws so the bar moves to the new tab.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            // getChildAt returns null for a position with no tab, for example before tabs exist.
            if (tab != null && colors.length > 0) {
                // Colours cycle by position. With two colours, tab 3 uses colors[1].
                paint.setColor(colors[selected % colors.length]);
                // The bar is 3dp high, spans the tab's left to right edges, and sits on the
                // strip's bottom edge.
                canvas.drawRect(tab.getLeft(), getHeight() - dp(3), tab.getRight(), getHeight(), paint);
            }
        }
    }
}
