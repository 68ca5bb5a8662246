/*
 * Draws a three-quarter ring inside the view's padded area, using the circleColor colour and a
 * stroke as wide as the arc_width dimension.
 */
package rthk.news.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import rthk.news.R;

public class ArcView extends View{


    public ArcView(Context context) {
        super(context);

    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.circleColor));
        paint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.arc_width));
        paint.setStyle(Paint.Style.STROKE);

        RectF rectF = new RectF();
        rectF.left = getPaddingLeft();
        rectF.top = getPaddingTop();
        rectF.right = getWidth() - getPaddingRight();
        rectF.bottom = getHeight() - getPaddingBottom();


        // Angles run clockwise from three o'clock. Starting at 270 (twelve o'clock) and sweeping
        // 270 degrees ends at nine o'clock, which leaves the top-left quarter open. The false
        // draws no lines to the centre. The stroke is centred on the rectangle's edge, so half its
        // width lies in the padding.
        canvas.drawArc(rectF, 270, 270, false, paint);
    }
}
