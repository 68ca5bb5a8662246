/*
 * A ListView that estimates its scroll position from the first visible row. It calls a listener
 * once the content has moved more than 100 pixels from the point where the direction last flipped,
 * and the estimate assumes every row has the first row's height. Every constructor installs the
 * list's own scroll listener, so another setOnScrollListener call replaces it and stops the
 * callbacks. The listener is called on every scroll event past the threshold, not once per change.
 */
package rthk.news.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class QuickReturnListView extends ListView {
    @SuppressWarnings("FieldCanBeLocal")
    private boolean scrollingDown = true;
    private int lastOffset = 0;
    private int anchorOffset = 0;

    ScrollChangeListener scrollChangeListener;

    public interface ScrollChangeListener {
        void onDirectionChanged(boolean isScrollingDown);
    }

    public QuickReturnListView(Context context) {
        super(context);
        setOnScrollListener(scrollListener);
    }

    public QuickReturnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(scrollListener);
    }

    public QuickReturnListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(scrollListener);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    /**
     * Field initialisers run after super() and before each constructor's body, so this is non-null
     * when the constructors install it.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (scrollChangeListener == null) return;

            View c = getChildAt(0);
            if (c == null) return;

            // Example: rows 200 px high, first visible position 3 and top -50 give -50 - 600 =
            // -650. A first visible position above 0 subtracts one more row height, giving -850.
            final int offset = c.getTop() - (getFirstVisiblePosition() * c.getHeight());
            final int topOffset = (getFirstVisiblePosition() > 0) ? offset - c.getHeight() : offset;

            // A falling offset means the content moved up. On a flip the anchor moves to the
            // current offset.
            if (!scrollingDown && (lastOffset - topOffset) > 0) {
                scrollingDown = true;
                anchorOffset = topOffset;
            } else if (scrollingDown && (lastOffset - topOffset) < 0) {
                scrollingDown = false;
                anchorOffset = topOffset;
            }
            lastOffset = topOffset;

            // Example: with an anchor of -850, an offset of -960 differs by -110, so false is
            // sent; at -900 nothing is sent.
            if ((topOffset - anchorOffset) < - 100) {
                scrollChangeListener.onDirectionChanged(false);
            } else if ((topOffset - anchorOffset) > 100) {
                scrollChangeListener.onDirectionChanged(true);
            }
        }

        @Override public void onScrollStateChanged(AbsListView lw, final int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                View c = getChildAt(0);
                // Resets the anchor when scrolling stops, using the same estimate. As in onScroll,
                // a list with no rows keeps its anchor.
                if (c == null) return;
                anchorOffset = c.getTop() - (getFirstVisiblePosition() * c.getHeight());
                if (getFirstVisiblePosition() > 0) anchorOffset -= c.getHeight();
            }
        }
    };
}
