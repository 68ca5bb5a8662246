/*
 * Passes the text of this view through AppUtils.toLocalizedSpannable every time it is set.
 */
package rthk.news.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import rthk.news.util.AppUtils;

public class LocaleSpanTextView extends AppCompatTextView {
    public LocaleSpanTextView(Context context) {
        super(context);
    }

    public LocaleSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocaleSpanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The buffer type is forced to SPANNABLE whatever the caller asked for. The one-argument
        // setText, and text set from XML during construction, both end up here.
        super.setText(AppUtils.toLocalizedSpannable(text), BufferType.SPANNABLE);
    }
}
