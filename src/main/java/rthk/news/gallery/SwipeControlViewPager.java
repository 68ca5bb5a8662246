/*
 * A ViewPager whose touch paging can be switched off. While swipeEnabled is false, it neither
 * intercepts children's touches nor handles drags itself, so touches reach the page content.
 */
package rthk.news.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeControlViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public SwipeControlViewPager(Context context) {
        super(context);
    }

    public SwipeControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reports the swipe flag rather than the view's enabled state.
     */
    public boolean isEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.swipeEnabled) {
            return super.onTouchEvent(event);
        }

        return false;
    }

    /**
     * Takes effect from the next touch event.
     */
    public void setSwipeEnable(boolean enable){
        this.swipeEnabled = enable;
    }
}
