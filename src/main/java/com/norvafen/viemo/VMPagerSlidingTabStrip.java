/*
 * Builds a row of TextView tabs from a ViewPager adapter's titles and draws an underline below the
 * tab of the current page. setTextColor and setShouldExpand only affect tabs made later, so call
 * them before setViewPager. setOnPageChangeListener needs the pager, so call it after. Tapping a
 * tab moves the pager, and each page selection triggers a redraw that moves the underline.
 */
package com.norvafen.viemo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab per page title of a ViewPager; a tap selects the page, and a line marks the selected tab
 */
public class VMPagerSlidingTabStrip extends LinearLayout {
    /**
     * This paint draws the underline. Its colour comes from setIndicatorColor, and is Paint's
     * default black until that is called.
     */
    private final Paint indicatorPaint = new Paint();
    private int textColor;
    private boolean shouldExpand;
    private ViewPager pager;

    public VMPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw by default, so this turns drawing on and lets the indicator
        // appear.
        setWillNotDraw(false);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
    }

    /**
     * Text colour of the tabs that setViewPager makes
     */
    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Whether the tabs that setViewPager makes share the width evenly
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    /**
     * Pass the pager's page changes on to a listener; call after setViewPager
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Throws NullPointerException if called before setViewPager, because pager is still null
        // then.
        pager.addOnPageChangeListener(listener);
    }

    public void setViewPager(final ViewPager pager) {
        this.pager = pager;
        // Clears any earlier tabs, so a second call does not leave the old tab views in the strip.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied into a final local so each click listener captures its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(textColor);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // With shouldExpand, width 0 and weight 1 give every tab an equal share of the strip;
            // otherwise each tab is as wide as its text.
            addView(tab, shouldExpand ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only asks for a redraw; onDraw reads the current item itself, so the underline
                // jumps to the new tab once the page is selected.
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is nothing to draw before setViewPager or when the adapter has no pages.
        if (pager == null || getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(pager.getCurrentItem());
        // This is 3 dp in pixels. At density 2 the underline is 6 px tall and spans the selected
        // tab from its left edge to its right along the strip's bottom.
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), indicatorPaint);
    }
}
