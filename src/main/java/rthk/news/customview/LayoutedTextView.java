/*
 * A TextView that calls an optional listener after each layout pass, once its size and text layout
 * are known.
 */
package rthk.news.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LayoutedTextView extends TextView {
    private OnLayoutListener onLayoutListener;

    public LayoutedTextView(Context context) {
        super(context);
    }

    public LayoutedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super runs first, so sizes and lines are set when the listener reads them. The changed
        // flag is not checked, so the listener fires on every pass.
        super.onLayout(changed, left, top, right, bottom);
        if (onLayoutListener != null) onLayoutListener.onLayoutDone(this);
    }

    /**
     * Holds one listener at a time; passing null stops the calls.
     */
    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
        this.onLayoutListener = onLayoutListener;
    }

    public static interface OnLayoutListener {
        public void onLayoutDone(TextView textView);
    }
}
