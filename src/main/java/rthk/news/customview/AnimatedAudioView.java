/*
 * Spins two outline images in opposite directions until stopped. Every constructor calls
 * initViews, which inflates the layout into this view, loads both rotations once and sets them to
 * repeat forever. startAnimation and stopAnimation apply or clear them and keep isRunning in step,
 * and getmIsRun returns that flag.
 */
package rthk.news.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import rthk.news.R;

public class AnimatedAudioView extends RelativeLayout {
    ImageView ivOutlineRight;
    ImageView ivOutlineLeft;

    Animation rotateCwAnimation;
    Animation rotateAcwAnimation;
    boolean isRunning = false;

    public AnimatedAudioView(Context context) {
        super(context);
        initViews(context);
    }

    public AnimatedAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AnimatedAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_animatedaudio, this);
        ivOutlineRight = findViewById(R.id.iv_outline_right);
        ivOutlineLeft = findViewById(R.id.iv_outline_left);

        rotateAcwAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_acw);
        rotateAcwAnimation.setRepeatCount(Animation.INFINITE);

        rotateCwAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_cw);
        rotateCwAnimation.setRepeatCount(Animation.INFINITE);
    }

    /**
     * This is a no-argument overload, not an override of View.startAnimation(Animation). The right
     * image gets the anticlockwise rotation and the left image the clockwise one.
     */
    public void startAnimation() {
        ivOutlineRight.startAnimation(rotateAcwAnimation);
        ivOutlineLeft.startAnimation(rotateCwAnimation);
        isRunning = true;
    }

    public void stopAnimation() {
        ivOutlineRight.clearAnimation();
        ivOutlineLeft.clearAnimation();
        isRunning = false;
    }

    /**
     * Reflects only the last start or stop call made here. Clearing an image's animation by other
     * means does not change it.
     */
    public boolean getmIsRun(){
        return isRunning;
    }
}
