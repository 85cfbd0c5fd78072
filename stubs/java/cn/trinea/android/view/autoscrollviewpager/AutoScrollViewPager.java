/*
 * Replacement for the AutoScrollViewPager widget of the "Android Auto Scroll ViewPager" library,
 * which no registry here serves. It is this project's own code, written from the app's callers
 * (Fragment/Home): a support ViewPager that, once startAutoScroll() is called, moves to the next
 * page every setInterval(long) milliseconds and back to the first page after the last one, until
 * stopAutoScroll() is called or the view leaves its window.
 */
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The library's AutoScrollViewPager pauses auto-scrolling by default while the user touches it.
 * This stub handles no touch events, so scrolling goes on during a drag.
 */
public class AutoScrollViewPager extends ViewPager {

    /** Milliseconds between two pages until setInterval(long) is called. */
    private static final int DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) {
                return;
            }
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
        if (autoScroll) {
            startAutoScroll();
        }
    }

    /** Starts (or restarts) moving one page forward every interval milliseconds. */
    public void startAutoScroll() {
        autoScroll = true;
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    /** Shows the next page, or the first page after the last one; nothing while there are fewer than two pages. */
    void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count < 2) {
            return;
        }
        int next = getCurrentItem() + 1;
        setCurrentItem(next >= count ? 0 : next, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }
}
