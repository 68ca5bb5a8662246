/*
 * Tracks scroll direction in a ScrollView and tells a listener once the view has moved more than
 * 80 pixels since the last flip. On a flip, both the anchor and the accumulator are set to the
 * current y. After that the accumulator adds each step, so it follows y. The listener is called on
 * every scroll step past the threshold.
 */
package rthk.news.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class QuickReturnScrollView extends ScrollView {
    @SuppressWarnings("FieldCanBeLocal")
    private boolean scrollingDown = true;
    private int scrollAccumulator = 0;
    private int anchorY = 0;

    ScrollChangeListener scrollChangeListener;

    public interface ScrollChangeListener {
        void onDirectionChanged(boolean isScrollingDown);
    }

    public QuickReturnScrollView(Context context) {
        super(context);
    }

    public QuickReturnScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickReturnScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollChangeListener == null) return;

        // An unchanged y falls to the else branch and counts as upward movement, so it resets the
        // anchor if the last move was downward.
        if (y > oldY) {
            if (!scrollingDown) {
                scrollAccumulator = anchorY = y;
            } else {
                // Adds the step. Example: a flip at y=500 followed by y=510 gives 510, still
                // short of 500+80, so nothing fires yet.
                scrollAccumulator += y - oldY;
            }
            scrollingDown = true;
        } else {
            if (scrollingDown) {
                scrollAccumulator = anchorY = y;
            } else {
                // Steps here are negative. Example: a flip at y=500 followed by y=410 gives 410,
                // which is below 420, so true is sent.
                scrollAccumulator += y - oldY;
            }
            scrollingDown = false;
        }

        // Moving down past the threshold sends false. Moving up sends true once the accumulator
        // is 80 below the anchor.
        if (scrollingDown && scrollAccumulator > anchorY + 80) {
            scrollChangeListener.onDirectionChanged(false);
        } else if (!scrollingDown && scrollAccumulator < (anchorY - 80)){
            scrollChangeListener.onDirectionChanged(true);
        }
    }
}
