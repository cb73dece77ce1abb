/*
 * A TextSwitcher that builds its own single-line TextViews and swaps them with a vertical slide.
 * init registers the view as its factory and installs one entering and one leaving SlideAnimation.
 * Each animation moves its child through a Camera by the switcher's full height over 1200 ms on an
 * accelerating curve. resetAnimations puts these two instances back if others were set.
 */
package com.braverex.dd.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.braverex.dd.R;

/**
 * 描述 : 垂直滚动TextView
 */
public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private Context mContext;
    private SlideAnimation inAnimation;
    private SlideAnimation outAnimation;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // ViewSwitcher.setFactory calls makeView at once, creating the two children the switcher
        // alternates between.
        setFactory(this);
        inAnimation = createAnimation(true, true);
        // Both animations are built with downward true, so they move the same way: the outgoing
        // line leaves as the incoming one arrives.
        outAnimation = createAnimation(false, true);
        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
    }

    private SlideAnimation createAnimation(boolean isIn, boolean downward) {
        SlideAnimation animation = new SlideAnimation(isIn, downward);
        animation.setDuration(1200);
        // With fillAfter false, the child is not held at its final offset once the slide ends.
        animation.setFillAfter(false);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    class SlideAnimation extends Animation {
        private final boolean entering;
        private final boolean downward;
        private float pivotY;
        private float pivotX;
        private Camera camera;

        public SlideAnimation(boolean isEntering, boolean downward) {
            this.entering = isEntering;
            this.downward = downward;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
            // The pivots come from the switcher's own size, not from the width and height passed
            // in, which are the animated child's. They are read when the animation starts.
            pivotY = AutoVerticalScrollTextView.this.getHeight();
            pivotX = AutoVerticalScrollTextView.this.getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation transformation) {
            float centerX = pivotX;
            float centerY = pivotY;
            final Camera camera = this.camera;
            final Matrix matrix = transformation.getMatrix();
            int direction = downward ? 1 : -1;
            camera.save();
            // The entering offset runs from -height to 0 and the leaving one from 0 to +height,
            // both times direction. For a 40 px view at interpolated time 0.25, the entering child
            // is at -30 and the leaving one at 10.
            if (entering) {
                camera.translate(0f, direction * pivotY * (interpolatedTime - 1f), 0f);
            } else {
                camera.translate(0f, direction * pivotY * interpolatedTime, 0f);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // The pre/post translate pair applies the camera matrix about (pivotX, pivotY), the
            // switcher's bottom-right corner.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.LEFT);
        textView.setTextSize(12);
        textView.setSingleLine(true);
        // This call replaces the LEFT gravity set above.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_979797));
        return textView;
    }

    /**
     * Restores the in and out animations if they have been replaced.
     */
    public void resetAnimations() {
        if (getInAnimation() != inAnimation)
            setInAnimation(inAnimation);
        if (getOutAnimation() != outAnimation)
            setOutAnimation(outAnimation);
    }
}
