/*
 * Runs a quarter-turn 3D flip on a view about the screen centre. Flip-in turns from 90 to 0
 * degrees while moving forward from depth, and flip-out turns from 0 to -90 degrees while moving
 * back. Both entry points feed runFlip, which builds a Rotate3dAnimation and starts it on the
 * view. When a FlipListener is given, runFlip also reports the animation's end and, 300 ms later,
 * completion.
 */
package rthk.news.customview;

import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

public class FlipAnimationHelper {

    public interface FlipListener{
        void onFlipHalfway();
        void onFlipComplete();
    }

    public static void flipIn(final View view, WindowManager windowManager){
        flipInWithListener(view, windowManager, null);
    }

    public static void flipInWithListener(final View view, WindowManager windowManager, final FlipListener flipListener){
        runFlip(90, 0, false, view, windowManager, flipListener);
    }

    public static void flipOutWithListener(final View view, WindowManager windowManager, final FlipListener flipListener){
        runFlip(0, -90, true, view, windowManager, flipListener);
    }

    private static void runFlip(final float from, final float to, final boolean reverse, final View view, WindowManager windowManager, final FlipListener flipListener){
        // Set up animation
        final Display display = windowManager.getDefaultDisplay();
        // The pivot is the middle of the whole display, not of the view, so the view swings around
        // the screen midpoint; e.g. a 1080x1920 display gives (540, 960).
        final float centerX = display.getWidth() / 2.0f;
        final float centerY = display.getHeight() / 2.0f;
        Rotate3dAnimation rotateAnim = new Rotate3dAnimation(from, to, centerX, centerY, 400.0f, reverse);

        // Control timing
        rotateAnim.reset();
        rotateAnim.setDuration(300L);
        // Fill-after keeps the final frame, so a flipped-out view stays turned edge-on at -90
        // degrees.
        rotateAnim.setFillAfter(true);
        rotateAnim.setInterpolator(new AccelerateInterpolator());

        // Allow client to respond to flip animation events
        if (flipListener != null){
            rotateAnim.setAnimationListener(new Animation.AnimationListener(){
                public void onAnimationRepeat(Animation animation){
                }

                @Override
                public void onAnimationStart(Animation animation){
                }

                public void onAnimationEnd(Animation animation){
                    // Fires when the rotation itself finishes; onFlipComplete follows 300 ms later
                    // on the view's handler.
                    flipListener.onFlipHalfway();
                    // After a short delay, invoke the listener again to signal flip complete
                    view.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    flipListener.onFlipComplete();
                                }
                            },
                            300L
                    );

                }
            });
        }

        // Clearing first drops any flip still running on this view, so the new one starts from its
        // own start angle.
        view.clearAnimation();
        view.startAnimation(rotateAnim);
    }


}
