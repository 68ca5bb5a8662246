package rthk.news.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

/*
 * Class for an image that can be scaled or panned.
 */
public class TouchImageView extends NetworkImageView{

    // Storage for image-drawing data.
    Matrix drawMatrix;
    /**
     * Scratch buffer reused by constrainTranslation for the nine matrix values.
     */
    float[] matrixValues;

    // Storage for current drag/scroll/zoom event.
    int touchMode = TOUCH_MODE_NEW_EVENT;
    /**
     * Taken from the measure specs in onMeasure; zero until the first measure.
     */
    int viewWidth, viewHeight;
    PointF lastTouch = new PointF();
    ScaleGestureDetector scaleDetector;

    // Used limits scaling.
    float minZoom = 1.0f;
    float maxZoom = 3.0f;
    /**
     * Cumulative zoom relative to the fitted baseline. onScale keeps it within [minZoom, maxZoom].
     */
    float currentZoom = 1.0f;

    // Storage for the virtual image (base matrix) size.
    protected float contentWidth;
    /**
     * Size of the fitted image at zoom 1. For example, a 2000x1000 bitmap in a 1080x1920 view fits
     * at 0.54, giving 1080x540.
     */
    protected float contentHeight;

    // Used for skipping unnecessary setup.
    int lastMeasuredSize;

    // State tracking scroll and swipe behavior.
    boolean edgeReached = false;
    /**
     * edgeReached is set when a move finds the zoomed image flush with a horizontal edge.
     * pendingSwipe is set on lift while at an edge, and any later non-exiting move clears it.
     */
    boolean pendingSwipe;
    PointF downPoint = new PointF();

    final static int TOUCH_MODE_NEW_EVENT = 0;
    final static int TOUCH_MODE_MOVING = 1;
    final static int TOUCH_MODE_SCALING = 2;

    // Disable touch event handling.
    public boolean touchEnabled = true;


    /**
     * May be null; every call through it is guarded.
     */
    private OnScaleListener scaleListener = null;

    // Custom listener interface for owner to respond to scroll/swipe/zoom events.
    public interface OnScaleListener {
        void onZoomStart();
        void onZoomEnd();
        void onZoomChanged(float scale);
        void onZoomReset();
        int getViewWidth();
        void onMaxZoom();
    }


    public TouchImageView(Context context) {
        super(context);
        setup(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        // Clickable, so performClick on a short tap reaches the click listener.
        super.setClickable(true);
        scaleDetector = new ScaleGestureDetector(context, new ZoomGestureListener());
        drawMatrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(drawMatrix);
        // With MATRIX scale type, drawMatrix alone decides placement and scale.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (!touchEnabled) {
                    return false;
                }
                // Handle pinch gesture, if it was detected.
                scaleDetector.onTouchEvent(e);

                PointF point = new PointF(e.getX(), e.getY());
                // Get width to test edge conditions
                int width=0;
                if(scaleListener!=null)
                    width = scaleListener.getViewWidth();

                switch (e.getAction()) {
                    // Store virtual touch data for later move calculations.
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(point);
                        downPoint.set(lastTouch);
                        // A new press starts a pan. onScaleBegin switches to SCALING, which stops
                        // panning until the next down.
                        touchMode = TOUCH_MODE_MOVING;
                        break;

                    // Upon finger lift, end the drag and check for a click.
                    case MotionEvent.ACTION_UP:
                        // A pinch (SCALING) or a lifted first finger (NEW_EVENT) since the down is no tap.
                        boolean singleFinger = touchMode == TOUCH_MODE_MOVING;
                        touchMode = TOUCH_MODE_NEW_EVENT;
                        // Treat a short movement as a click.
                        int xDiff = (int) Math.abs(point.x - downPoint.x);
                        int yDiff = (int) Math.abs(point.y - downPoint.y);
                        // Under 10 px in both axes counts as a tap. For example, a 6 px by 9 px
                        // drift still clicks.
                        if (singleFinger && xDiff < 10 && yDiff < 10) performClick();
                        // Execute swipe after touch event ends.
                        if (edgeReached) {
                            pendingSwipe = true;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = TOUCH_MODE_NEW_EVENT;
                        break;

                    // Calculate pan or swipe
                    case MotionEvent.ACTION_MOVE:
                        // Panning happens only in MOVING, so moves after a pinch or a pointer lift
                        // are ignored until the next down.
                        if (touchMode == TOUCH_MODE_MOVING) {
                            float deltaX = point.x - lastTouch.x;
                            float deltaY = point.y - lastTouch.y;
                            // Only allow translation along an axis where the zoomed image is larger than the view.
                            deltaX = freeAxisDelta(deltaX, viewWidth, contentWidth * currentZoom);
                            deltaY = freeAxisDelta(deltaY, viewHeight, contentHeight * currentZoom);

                            // Apply the translation, then trap any out-of-bounds conditions
                            drawMatrix.postTranslate(deltaX, deltaY);
                            // The pan is applied first and then clamped to the image bounds.
                            constrainTranslation();

                            lastTouch.set(point.x, point.y);
                            // The right edge is reached when offsetX + objectWidth <= width. The
                            // left edge is reached when the translation rounds to exactly 0. For
                            // example, objectWidth 2160 with offsetX -1080 on a 1080 width is
                            // flush right.
                            float[] values = new float[9];
                            drawMatrix.getValues(values);
                            int objectWidth = Math.round(contentWidth * currentZoom);
                            int offsetX = Math.round(values[Matrix.MTRANS_X]);
                            // At fitted zoom, every move calls onZoomEnd, so the pager keeps
                            // swiping. The exact compare works because reset and the min clamp set
                            // exactly 1.
                            if (currentZoom != 1) {
                                // Exit if the current view is on the edge AND has scrolled further to the edge already
                                if (objectWidth + offsetX <= width) {
                                    // The first move at an edge only marks it. The next move there
                                    // calls onZoomEnd, so the pager can take over the swipe.
                                    if (edgeReached) {
                                        if(scaleListener!=null)scaleListener.onZoomEnd();
                                        break;
                                    }
                                    edgeReached = true;
                                    pendingSwipe = false;
                                    break;
                                }
                                // Exit if the current view is on the edge AND has scrolled further to the edge already
                                else if (offsetX == 0 ) {
                                    if (edgeReached) {
                                        if(scaleListener!=null)scaleListener.onZoomEnd();
                                        break;
                                    }
                                    edgeReached = true;
                                    pendingSwipe = false;
                                    break;
                                }
                                // Away from both edges, the pager is blocked again and the edge
                                // flags are cleared.
                                if(scaleListener!=null)scaleListener.onZoomStart();
                                edgeReached = false;
                                pendingSwipe = false;
                            } else {
                                if(scaleListener!=null)scaleListener.onZoomEnd();
                            }
                        }
                        break;
                }

                // The matrix is pushed to the view after every handled event, even ones that
                // changed nothing.
                setImageMatrix(drawMatrix);
                invalidate();
                // Consumes every event while touch is enabled, so the view receives the rest of
                // the gesture.
                return true;
            }

        });
    }

    // Shift the image away from any out-of-bounds edges
    void constrainTranslation() {
        // Get current image location and size information.
        drawMatrix.getValues(matrixValues);
        float translationX = matrixValues[Matrix.MTRANS_X];
        float translationY = matrixValues[Matrix.MTRANS_Y];
        // Set the zoomed-in desired bounds.
        float boundsX = contentWidth * currentZoom;
        float boundsY = contentHeight * currentZoom;
        // Calculate offset correction.
        float correctedX = getOverflowCorrection(translationX, viewWidth, boundsX);
        float correctedY = getOverflowCorrection(translationY, viewHeight, boundsY);
        // Apply offset correction only if it's necessary.
        if (correctedX != 0 || correctedY != 0) {
            drawMatrix.postTranslate(correctedX, correctedY);
        }
    }

    /**
     * Only affects later pinches; the current zoom is not re-clamped.
     */
    public void setMaxZoom(float maxZoom){
        this.maxZoom = maxZoom;
    }

    // Allow movement along an axis only if the content is larger than the view.
    float freeAxisDelta(float requestedDelta, float viewSize, float contentSize) {
        // For example, content 540 tall in a 1920 view drops all vertical drag.
        if (contentSize <= viewSize) return 0;
        else return requestedDelta;
    }

    // Return the offset needed to bring the content back within its allowed bounds.
    float getOverflowCorrection(float currentOffset, float viewSize, float contentSize) {
        // Allowed offsets are [0, view - content] when the content fits and [view - content, 0]
        // when it is larger. For example, content 2160 in a 1080 view allows -1080..0, so offset
        // 50 returns -50 and offset -1200 returns 120.
        float maxOffset = 0;
        float minOffset = 0;
        if (contentSize <= viewSize) {
            maxOffset = viewSize - contentSize;
        } else {
            minOffset = viewSize - contentSize;
        }
        if (currentOffset < minOffset) {
            return -currentOffset + minOffset;
        } else if (currentOffset > maxOffset) {
            return -currentOffset + maxOffset;
        }
        return 0;
    }

    /**
     * Returns to the fitted baseline using the last measured view size. With no drawable or a zero
     * intrinsic size, it returns after setting currentZoom to 1, without refitting or notifying.
     */
    public void resetZoom() {
        currentZoom = 1;
        if (currentZoom == 1) {
            Drawable d = getDrawable();
            if (d == null) return;  // no drawable
            

            if ((d.getIntrinsicWidth() == 0) || (d.getIntrinsicHeight() == 0)) return;  // nothing to measure?

            int bmWidth = d.getIntrinsicWidth();
            int bmHeight = d.getIntrinsicHeight();

            // Fit the image into the view without distortion.
            float scaleX = (float)viewWidth / bmWidth;
            float scaleY = (float)viewHeight / bmHeight;
            // The smaller axis ratio fits the whole image, and the offsets below centre it. This
            // is the same math as in onMeasure.
            float drawScale = Math.min(scaleX, scaleY);
            drawMatrix.setScale(drawScale, drawScale);
            float offsetX = (viewWidth - (drawScale * bmWidth)) / 2;
            float offsetY = (viewHeight - (drawScale * bmHeight)) / 2;
            drawMatrix.postTranslate(offsetX, offsetY);
            // Store the actual visible image size.
            contentWidth = viewWidth - (2 * offsetX);
            contentHeight = viewHeight - (2 * offsetY);
            // Put this to view
            setImageMatrix(drawMatrix);
        }
        // Make adjustments if the translation is currently out of bounds.
        constrainTranslation();
        // Notified on every completed reset, including page changes, so the host shows its
        // controls again.
        if(scaleListener!=null)scaleListener.onZoomReset();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Superclass method performs measuring.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Put "hard" dimension data where it will be needed.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Sizes come straight from the specs, whatever the measure mode.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Avoid unnecessary calculations.
        if ((lastMeasuredSize != viewWidth || lastMeasuredSize != viewHeight) && viewWidth != 0 && viewHeight != 0) {
            lastMeasuredSize = viewHeight;
            // Perform scaling here if this is a new "baseline" zoom
            if (currentZoom == 1) {
                Drawable d = getDrawable();
                // With no drawable, nothing is fitted or clamped, and lastMeasuredSize is cleared
                // so that the measure after the image arrives fits it.
                if (d == null) { lastMeasuredSize = 0; return; }  // no drawable

                if ((d.getIntrinsicWidth() == 0) || (d.getIntrinsicHeight() == 0)) { lastMeasuredSize = 0; return; }  // nothing to measure?

                int bmWidth = d.getIntrinsicWidth();
                int bmHeight = d.getIntrinsicHeight();

                // Fit the image into the view without distortion.
                float scaleX = (float)viewWidth / bmWidth;
                float scaleY = (float)viewHeight / bmHeight;
                float drawScale = Math.min(scaleX, scaleY);
                drawMatrix.setScale(drawScale, drawScale);
                float offsetX = (viewWidth - (drawScale * bmWidth)) / 2;
                float offsetY = (viewHeight - (drawScale * bmHeight)) / 2;
                drawMatrix.postTranslate(offsetX, offsetY);
                // Store the actual visible image size.
                contentWidth = viewWidth - (2 * offsetX);
                contentHeight = viewHeight - (2 * offsetY);
                // Put this to view
                setImageMatrix(drawMatrix);
            }
            // Make adjustments if the translation is currently out of bounds.
            constrainTranslation();
        }
    }

    private class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Entering SCALING stops one-finger panning until the next ACTION_DOWN.
            touchMode = TOUCH_MODE_SCALING;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor applies to this event only, and zoom is the running product. For example,
            // at 2.8 a factor of 1.2 would give 3.36. Zoom is clamped to 3.0 and the applied
            // factor becomes 3.0 / 2.8, about 1.071.
            float scaleFactor = detector.getScaleFactor();
            float oldZoom = currentZoom;
            // Test new boundary condition using Cumulative Zoom on the member variable.
            currentZoom *= scaleFactor;

            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                // Make sure we constrain the post scale value to actual cumulative limit, not pointlessly big value.
                scaleFactor = maxZoom / oldZoom;
                if(scaleListener!=null)scaleListener.onMaxZoom();
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                // Make sure we constrain to actual cumulative limit, not pointlessly small value.
                scaleFactor = minZoom / oldZoom;
                // Reaching the minimum is reported as a reset, which restores the host's controls.
                if(scaleListener!=null)scaleListener.onZoomReset();
            } else {
                if(scaleListener!=null)scaleListener.onZoomChanged(currentZoom);
            }

            // Scale around the view center while the image fits in either direction, otherwise around the focal point.
            if (contentWidth * currentZoom <= viewWidth || contentHeight * currentZoom <= viewHeight) {
                drawMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            } else {
                drawMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            }
            // Make adjustments if the translation is currently out of bounds.
            constrainTranslation();
            return true;
        }
    }

    /**
     * Passing null stops all callbacks, since every call checks for null.
     */
    public void setOnScaleListener(OnScaleListener listener){
        this.scaleListener = listener;
    }

}
