/*
 * Button view that plays a fly-to-category animation for a product image. setControlView must run
 * first: its first call fixes the root layout that the flying copy is added to, the category view
 * it flies to, and the target point, all in coordinates relative to the root. startFlyAnimation
 * then places an 80 dp copy of the source image's drawable over the source and moves it along a
 * quadratic Bézier curve while spinning it once. At the end it removes the copy and pulses the
 * category view.
 */
package com.bridenix.pipe.category.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridenix.library.common.ImageLoader;

public class ZSLShoppingMoveImg extends TextView {

    private Activity activity;
    private ViewGroup rootLayout;
    private View categoryView;
    /**
     * Window positions of the category view and the root layout; their difference gives positions
     * relative to the root, where the flying copy lives.
     */
    int[] controlLocation = new int[2];
    int[] anchorLocation = new int[2];
    /**
     * Top centre of the category view relative to the root, the end point of every flight.
     */
    PointF targetPoint = new PointF();
    PointF controlPoint = new PointF();
    /**
     * Set by the first setControlView call, so later calls change nothing.
     */
    private boolean initialized = false;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private Context context;

    public ZSLShoppingMoveImg(Context context) {
        super(context);
        this.context = context;
    }

    public ZSLShoppingMoveImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ZSLShoppingMoveImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ZSLShoppingMoveImg(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    /**
     * Rounds to the nearest pixel: 80 dp at density 2.0 gives 160.5, which truncates to 160.
     */
    private static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Grows the view by 40% around its centre over 200 ms, then one reversed repeat shrinks it
     * back, 400 ms in total.
     */
    private Animation createPulseAnimation() {
        ScaleAnimation pulse = new ScaleAnimation(
                1.0f, 1.4f, 1.0f, 1.4f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        pulse.setDuration(200);
        pulse.setRepeatCount(1);
        pulse.setRepeatMode(Animation.REVERSE);
        return pulse;
    }

    /**
     * Adds an 80 by 80 dp ImageView showing the given drawable to the root layout at startP; the
     * animation's end handler removes it.
     */
    private ImageView createFlyingImage(PointF startP, String imageUrl, Drawable drawable) {
        ImageView addToCard = new ImageView(context);
        addToCard.setImageDrawable(drawable);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dpToPx(context, 80), dpToPx(context, 80));
        addToCard.setLayoutParams(params);
        addToCard.setX(startP.x);
        addToCard.setY(startP.y);
        rootLayout.addView(addToCard);
        return addToCard;
    }

    /**
     * Only the first view is used, and it must be an ImageView because its drawable is copied.
     * rootLayout and targetPoint come from setControlView, which must have run before.
     */
    public void startFlyAnimation(final String imgUrl, View... views) {

        View imgView = views[0];
        int location[] = new int[2];
        imgView.getLocationInWindow(location);
        PointF startP = new PointF();
        // The start point is the source image's window position, made relative to the root layout.
        startP.x = location[0] - anchorLocation[0];
        startP.y = location[1] - anchorLocation[1];
        controlPoint = new PointF(); // each flight keeps its own curve
        // The control point sits level with the start and directly above or below the target, so
        // the path leaves sideways and then bends toward the target.
        controlPoint.x = targetPoint.x;
        controlPoint.y = startP.y;
        Drawable drawable = ((ImageView) imgView).getDrawable();

        final ImageView flyingImage = createFlyingImage(startP, imgUrl, drawable);

        final ObjectAnimator flyAnim = ObjectAnimator.ofObject(
                flyingImage, "mPointF", new BezierEvaluator(controlPoint), startP, targetPoint);
        final ObjectAnimator rotateAnimation = ObjectAnimator.ofFloat(flyingImage, "rotation", 0, 360);

        // The animated PointF is applied to the copy's x and y here; the update also stores the
        // copy as the animator's target, which onAnimationEnd reads to remove it.
        flyAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                flyingImage.setX(point.x);
                flyingImage.setY(point.y);
                animation.setTarget(flyingImage);
            }
        });
        flyAnim.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The spin lasts as long as the flight, 800 ms, so the copy makes one full turn on
                // its way.
                rotateAnimation.setDuration(800);
                rotateAnimation.start();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                View flyingView = (View) ((ObjectAnimator) animation).getTarget();
                // Removing the copy leaves the root layout as it was, and the category view then
                // pulses to show the item arrived.
                rootLayout.removeView(flyingView);
                if (categoryView != null) {
                    categoryView.startAnimation(createPulseAnimation());
                }
            }

        });
        flyAnim.setDuration(800);
        flyAnim.start();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setControlView(ViewGroup layout, View... views) {
        if (!initialized) {
            rootLayout = layout;
            categoryView = views[0];
            categoryView.getLocationInWindow(controlLocation);
            rootLayout.getLocationInWindow(anchorLocation);
            // Example: a category view at window x 300 and width 120, with the root at window x 0,
            // gives a target x of 360; y is the category view's top edge.
            targetPoint.x = controlLocation[0] - anchorLocation[0] + categoryView.getWidth() / 2;
            targetPoint.y = controlLocation[1] - anchorLocation[1];
            initialized = true;
        }
    }

    /**
     * Quadratic Bézier evaluator computing (1-t)²·p0 + 2t(1-t)·c + t²·p2 with a fixed control
     * point c.
     */
    class BezierEvaluator implements TypeEvaluator {

        private PointF controlPoint;

        public BezierEvaluator(PointF controlPoint) {
            this.controlPoint = controlPoint;
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (PointF) startValue, (PointF) endValue);
        }

        /**
         * Returns a new point on each call. With p0 (0,400), c (360,400), p2 (360,0) and t 0.5: x
         * = 0 + 180 + 90 = 270 and y = 100 + 200 + 0 = 300; t 0 gives p0 and t 1 gives p2.
         */
        public PointF interpolate(float t, PointF p0, PointF p2) {
            PointF p1 = new PointF();
            p1.x = (1 - t) * (1 - t) * p0.x + 2 * t * (1 - t) * controlPoint.x + t * t * p2.x;
            p1.y = (1 - t) * (1 - t) * p0.y + 2 * t * (1 - t) * controlPoint.y + t * t * p2.y;
            return p1;
        }

    }
}
