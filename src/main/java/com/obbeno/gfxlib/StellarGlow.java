/*
 * Draws an animated glow as a custom View. Each frame stacks radial-gradient circles and
 * transformed copies of two pre-baked 500x500 gradient bitmaps, blends them with a SCREEN transfer
 * mode and blurs the whole view with a RenderEffect. start creates a background thread that posts
 * invalidates at frameRate, bakes the bitmaps through rebuildShaders and builds two AnimatorSets
 * through rebuildAnimators. The animators' update listeners write the scale, alpha, rotation and
 * offset fields that onDraw reads. The thread begins paused, and the set listeners resume or pause
 * it as the sets start, pause and end. Hiding or detaching calls release, and becoming visible or
 * drawing again calls start.
 */
package com.obbeno.gfxlib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;

import java.util.Arrays;

import res.ColorRes;
import util.GlowMath;

/**
 * 流动星系动效着色器
 */
public class StellarGlow extends View {
    /**
     * Guards creation of renderThread in start and its stop-and-join in release, so the two cannot
     * interleave.
     */
    final private Object threadLock = new Object();
    private Thread renderThread = null;
    /**
     * Volatile because the UI thread writes it and renderLoop reads it; stop clears it to end the
     * loop.
     */
    private volatile boolean running = false;
    /**
     * pause writes this without the lock, and renderLoop reads it only under pauseLock. The loop
     * therefore sees a pause at its next check, after at most one more posted frame.
     */
    private volatile boolean paused = false;
    private final Object pauseLock = new Object();

    /**
     * Written only by the render thread. Its start value of 0 makes the first elapsed time huge,
     * so the first frame is posted without sleeping.
     */
    private long lastFrameTime = 0;
    /**
     * Frames per second for renderLoop. For example, 30 gives a period of 1000/30 = 33.3 ms, which
     * becomes 33 ms after the long cast.
     */
    private int frameRate = 30;
    /**
     * Maps a 0 to 100 percent value to a paint alpha of 0 to 255. For example, 50 gives 50*255/100
     * = 127.5, which truncates to 127. In two-color mode animParamsC drives it.
     */
    private void updateAlpha(ValueAnimator valueAnimator) {
        alpha = (int) ((float)valueAnimator.getAnimatedValue() * 255 / 100);
    }

    private void updateOffsetA(ValueAnimator valueAnimator) {
        offsetA = (float) valueAnimator.getAnimatedValue();
    }

    private void updateOffsetB(ValueAnimator valueAnimator) {
        offsetB = (float) valueAnimator.getAnimatedValue();
    }

    private void updateOffsetC(ValueAnimator valueAnimator) {
        offsetC = (float) valueAnimator.getAnimatedValue();
    }

    /**
     * Shares baseRotation with updateBaseRotationOneColor; rebuildAnimators attaches only one of
     * the two, depending on mode.
     */
    private void updateBaseRotationTwoColors(ValueAnimator valueAnimator) {
        baseRotation = (float) valueAnimator.getAnimatedValue();
    }

    private void updateRotationA(ValueAnimator valueAnimator) {
        rotationA = (float) valueAnimator.getAnimatedValue();
    }

    private void updateOffsetD(ValueAnimator valueAnimator) {
        offsetD = (float) valueAnimator.getAnimatedValue();
    }

    private void updateOffsetE(ValueAnimator valueAnimator) {
        offsetE = (float) valueAnimator.getAnimatedValue();
    }

    private void updateOffsetF(ValueAnimator valueAnimator) {
        offsetF = (float) valueAnimator.getAnimatedValue();
    }

    /**
     * baseRotationSecond is read only by the two-color branch of onDraw.
     */
    private void updateBaseRotationSecond(ValueAnimator valueAnimator) {
        baseRotationSecond = (float) valueAnimator.getAnimatedValue();
    }

    /**
     * Same percent-to-alpha formula as updateAlpha, driven by oneColorParamsB in one-color mode.
     */
    private void updateAlphaPercent(ValueAnimator valueAnimator) {
        alpha = (int) ((float)valueAnimator.getAnimatedValue() * 255 / 100);
    }

    private void updateBaseRotationOneColor(ValueAnimator valueAnimator) {
        baseRotation = (float) valueAnimator.getAnimatedValue();
    }

    /**
     * Turns a percent into a factor. For example, 89 becomes 0.89 and 102 becomes 1.02.
     */
    private void updateScale(ValueAnimator valueAnimator) {
        scale = (float) valueAnimator.getAnimatedValue() * 0.01f;
    }

    /**
     * Pauses the render loop.
     */
    public void pause() {
        // Does not notify; a loop blocked in wait stays blocked until resume.
        paused = true;
    }

    public void resume() {
        // notifyAll under pauseLock wakes a renderLoop that is blocked in pauseLock.wait.
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /**
     * Selects which animators rebuildAnimators builds, which main color rebuildShaders uses and
     * which branch onDraw draws. all returns a new array on each call.
     */
    public enum Mode {
        ONE_COLOR,
        TWO_COLORS;

        public static Mode[] all() {
            return new Mode[]{ONE_COLOR, TWO_COLORS};
        }
    }

    /**
     * lightColor1 is the main color in ONE_COLOR and darkColor1 is the main color in TWO_COLORS.
     * darkColor2 colors gradient2 and bitmap2.
     */
    private int lightColor1;
    private int darkColor1;
    private int darkColor2;

    private Mode mode = Mode.ONE_COLOR;

    //One color anim params
    private float[] oneColorParamsA = new float[]{89f, 100f, 0f, 0f, 0.1f, 1f, 1000};
    /**
     * Each seven-value array reads as start value, end value, the four control points x1, y1, x2,
     * y2 of a PathInterpolator, and a duration in milliseconds that rebuildAnimators truncates to
     * int.
     */
    private float[] oneColorParamsB = new float[]{0f, 100f, 0f, 0f, 0.1f, 1f, 1000};
    private float[] oneColorParamsC = new float[]{76f, -5f, 0f, 0f, 0.1f, 1f, 1000};

    //Two colors anim params
    private float[] animParamsA = new float[]{90f, 102f, 0f, 0f, 0.12f, 0.75f, 833f};
    /**
     * setAnimValues replaces animParamsA to animParamsE with consecutive seven-value slices, and
     * only the TWO_COLORS branch of rebuildAnimators reads them.
     */
    private float[] animParamsB = new float[]{102f, 100f, 0.26f, 0.46f, 0.48f, 1f, 833f};
    private float[] animParamsC = new float[]{0f, 100f, 0.33f, 0f, 0.67f, 1f, 500};
    private float[] animParamsD = new float[]{81f, 0f, 0.33f, 0f, 0.67f, 1f, 1000};
    private float[] animParamsE = new float[]{-144f, -97f, 0.33f, 0f, 0.67f, 1f, 1000};
    /**
     * Index 0 of A and B multiplies the gradient radius in rebuildShaders. Index 0 of C and D
     * scales the bitmap layers in onDraw, C for bitmap1 and D for bitmap2. Index 1 of A is the
     * blur radius applied at the end of onDraw.
     */
    private float[] circleParamsA = new float[]{1f, 50f, 1f};
    private float[] circleParamsB = new float[]{1f, 25f, 1f};
    private float[] circleParamsC = new float[]{0.85f, 25f, 1f};
    private float[] circleParamsD = new float[]{0.85f, 25f, 1f};
    /**
     * Centre of gradient1 and gradient2 in shader space. setClockSize sets it to (-clockSize *
     * 0.15, 0).
     */
    private float[] gradientOffset = {-20, 0};
    /**
     * Subtracted from bitmapOffset for most bitmap layers. onSizeChanged sets x to radiusScale /
     * 2.5, for example 384 / 2.5 = 153.6.
     */
    private float[] gradientOffsetSecond = {-40, 0};

    /**
     * onSizeChanged sets this to ((w - 500)/2, (h - 500)/2), which places the 500 px bitmap's
     * corner so that the bitmap's centre sits on the view's centre.
     */
    private float[] bitmapOffset =new float[] {-40, -40};
    /**
     * Upper bound for radiusScale in onSizeChanged and setClockSize.
     */
    private float clockSize = 384;

    /**
     * Applied to the shared paint at the start of every onDraw, so it fades every layer at once.
     */
    private int alpha = 255;
    private float scale = 1;

    private float baseRotation = 0f;
    /**
     * Set from outside through setColor1Rotation and added to baseRotation for every first-color
     * layer.
     */
    private float color1Rotation = 0f;

    private float rotationA = 0f;

    private float offsetA = 0;
    private float offsetB = 0;
    private float offsetC = 0;
    private float offsetD = 0;
    private float offsetE = 0;
    private float offsetF = 0;

    //two colors
    private float baseRotationSecond = -97f;
    private float color2Rotation = 0f;

    /**
     * Built by rebuildShaders. onDraw uses them without a null check and relies on start having
     * run rebuildShaders first.
     */
    private RadialGradient gradient1 = null;
    private RadialGradient gradient2 = null;

    /**
     * Glow radius in view pixels, equal to min(clockSize, half the smaller view side).
     */
    private float radiusScale = 1.f;

    /**
     * animatorSet1 holds the one-shot intro animators and animatorSet2 holds the infinitely
     * repeating linear rotations.
     */
    private AnimatorSet animatorSet1 = null;
    private AnimatorSet animatorSet2 = null;

    /**
     * One instance is rewritten for every layer of every frame; postRotate appends the shared
     * rotation after the GlowMath setup.
     */
    private final Matrix matrix = new Matrix();

    /**
     * 500x500 ARGB_8888 bitmaps created in start and baked in rebuildShaders: bitmap1 in the main
     * color and bitmap2 in darkColor2.
     */
    private Bitmap bitmap1 = null;
    private Bitmap bitmap2 = null;
    /**
     * Offscreen canvas used only for baking; it is a different object from the canvas that onDraw
     * receives.
     */
    private Canvas canvas = null;
    private Paint paint = null;

    /**
     * Factor that maps the baked bitmap's 250 px radius to radiusScale. For example, radiusScale
     * 384 gives 384 / 250 = 1.536.
     */
    private float pixelScale = 0;

    private boolean initialized = false;

    /**
     * One listener instance, shared by every animator that drives scale.
     */
    private final ValueAnimator.AnimatorUpdateListener updateListener = animation -> updateScale(animation);

    public StellarGlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the colors are loaded here; the thread, bitmaps and animators wait for start.
        loadColors();
    }

    public final void start() {

        // The thread is marked running before it starts, otherwise renderLoop would exit at once.
        // It is paused first, so it blocks in wait until an animator set's onAnimationStart
        // resumes it.
        synchronized (threadLock) {
            setFrameRate(30);
            setRunning(true);
            pause();
            renderThread = new Thread(this::renderLoop);
            renderThread.start();
        }

        // The bitmap size is fixed and independent of the view; onDraw scales the bitmaps by
        // pixelScale, and onSizeChanged assumes 500 in bitmapOffset.
        bitmap1 = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        bitmap2 = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
        if (canvas == null) canvas = new Canvas();
        if (paint == null) paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);

        // SCREEN lightens where layers overlap, so stacked layers brighten rather than cover each
        // other.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));

        // Must be set before the two rebuild calls, which return early while it is false.
        initialized = true;

        rebuildShaders();
        rebuildAnimators();

        postInvalidate();
    }
    /**
     * Does nothing until rebuildAnimators has built the set. Starting it fires onAnimationStart in
     * listener2, which resumes the render loop.
     */
    public void startSet2() {
        if (animatorSet2 != null) {
            animatorSet2.start();
        }
    }
    public void startSet1() {
        if (animatorSet1 != null) {
            animatorSet1.start();
        }
    }
    /**
     * Cancelling fires onAnimationEnd in listener2, which pauses the render loop unless
     * animatorSet1 is still running.
     */
    public void cancelSet2() {
        if (animatorSet2 != null) {
            animatorSet2.cancel();
        }
    }
    /**
     * Keeps the render loop running while either set runs. On end or pause it pauses the loop only
     * if animatorSet2 is not running, and it reads that field directly on each callback.
     */
    private final AnimatorListenerAdapter listener1 = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(@NonNull Animator animation) {
            if (!animatorSet2.isRunning()) {
                if (renderThread != null) {
                    pause();
                }
            }
            super.onAnimationEnd(animation);
        }
        @Override
        public void onAnimationPause(Animator animation) {
            if (!animatorSet2.isRunning()) {
                if (renderThread != null) {
                    pause();
                }
            }
            super.onAnimationPause(animation);
        }
        @Override
        public void onAnimationResume(Animator animation) {
            if (renderThread != null) {
                resume();
            }
            super.onAnimationResume(animation);
        }
        @Override
        public void onAnimationStart(Animator animation) {
            // Every start of the set wakes the render loop, even if the other set had paused it.
            if (renderThread != null) {
                resume();
            }
            super.onAnimationStart(animation);
        }
    };
    /**
     * Mirror of listener1 for animatorSet2; it pauses only when animatorSet1 is not running.
     */
    private final AnimatorListenerAdapter listener2 = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(@NonNull Animator animation) {
            if (!animatorSet1.isRunning()) {
                if (renderThread != null) {
                    pause();
                }
            }
            super.onAnimationEnd(animation);
        }
        @Override
        public void onAnimationPause(Animator animation) {
            if (!animatorSet1.isRunning()) {
                if (renderThread != null) {
                    pause();
                }
            }
            super.onAnimationPause(animation);
        }
        @Override
        public void onAnimationResume(Animator animation) {
            if (renderThread != null) {
                resume();
            }
            super.onAnimationResume(animation);
        }
        @Override
        public void onAnimationStart(Animator animation) {
            if (renderThread != null) {
                resume();
            }
            super.onAnimationStart(animation);
        }
    };
    public void stop() {
        running = false;
        // resume wakes a loop blocked in wait, so it re-checks running, sees false and exits
        // instead of waiting forever.
        resume();
    }
    /**
     * Returns early until start has run. Old sets lose their listeners before cancel, because
     * cancel fires onAnimationEnd and those listeners read the other set's field, which may
     * already be null. The new sets are not started here; startSet1 and startSet2 do that.
     */
    public final void rebuildAnimators() {
        if (!initialized) return;

        if (animatorSet1 != null) {
            animatorSet1.removeAllListeners();
            animatorSet1.cancel();
            animatorSet1 = null;
        }
        if (animatorSet2 != null) {
            animatorSet2.removeAllListeners();
            animatorSet2.cancel();
            animatorSet2 = null;
        }

        // animatorSet1 runs scale, alpha and base rotation once, each for 1000 ms. animatorSet2
        // loops three linear angles. For example, offsetA turns 360 degrees every 8000 ms, which
        // is 45 degrees per second.
        if (mode == Mode.ONE_COLOR) {
            ValueAnimator v1 = ValueAnimator.ofFloat(oneColorParamsA[0], oneColorParamsA[1]);
            v1.setInterpolator(new PathInterpolator(oneColorParamsA[2], oneColorParamsA[3],
                    oneColorParamsA[4], oneColorParamsA[5]));
            v1.setDuration((int) oneColorParamsA[6]);
            v1.addUpdateListener(updateListener);

            ValueAnimator v2 = ValueAnimator.ofFloat(oneColorParamsB[0], oneColorParamsB[1]);
            v2.setInterpolator(new PathInterpolator(oneColorParamsB[2], oneColorParamsB[3],
                    oneColorParamsB[4], oneColorParamsB[5]));
            v2.setDuration((int) oneColorParamsB[6]);
            v2.addUpdateListener(this::updateAlphaPercent);

            ValueAnimator v3 = ValueAnimator.ofFloat(oneColorParamsC[0], oneColorParamsC[1]);
            v3.setInterpolator(new PathInterpolator(oneColorParamsC[2], oneColorParamsC[3],
                    oneColorParamsC[4], oneColorParamsC[5]));
            v3.setDuration((int) oneColorParamsC[6]);
            v3.addUpdateListener(this::updateBaseRotationOneColor);

            ValueAnimator v4 = ValueAnimator.ofFloat(0f, 360f);
            v4.setDuration(8000);
            v4.setRepeatCount(ValueAnimator.INFINITE);
            v4.setInterpolator(new LinearInterpolator());
            v4.addUpdateListener(this::updateOffsetA);

            ValueAnimator v5 = ValueAnimator.ofFloat(360f, 0f);
            v5.setDuration(24000);
            v5.setRepeatCount(ValueAnimator.INFINITE);
            v5.setInterpolator(new LinearInterpolator());
            v5.addUpdateListener(this::updateOffsetB);

            ValueAnimator v6 = ValueAnimator.ofFloat(360f, 0f);
            v6.setDuration(10000);
            v6.setRepeatCount(ValueAnimator.INFINITE);
            v6.setInterpolator(new LinearInterpolator());
            v6.addUpdateListener(this::updateOffsetC);

            animatorSet1 = new AnimatorSet();
            // The three run together, so the set ends when the longest one ends.
            animatorSet1.playTogether(v2, v3, v1);
            animatorSet1.addListener(listener1);

            animatorSet2 = new AnimatorSet();
            animatorSet2.playTogether(v4, v5, v6);
            animatorSet2.addListener(listener2);
        }
        else {
            // v1 and v2 both drive scale through updateListener; v2 starts only after v1 ends, so
            // their writes do not overlap.
            ValueAnimator v1 = ValueAnimator.ofFloat(animParamsA[0], animParamsA[1]);
            v1.setInterpolator(new PathInterpolator(animParamsA[2], animParamsA[3],
                    animParamsA[4], animParamsA[5]));
            v1.setDuration((int) animParamsA[6]);
            v1.addUpdateListener(updateListener);

            ValueAnimator v2 = ValueAnimator.ofFloat(animParamsB[0], animParamsB[1]);
            v2.setInterpolator(new PathInterpolator(animParamsB[2], animParamsB[3],
                    animParamsB[4], animParamsB[5]));
            v2.setDuration((int) animParamsB[6]);
            v2.addUpdateListener(updateListener);

            ValueAnimator v3 = ValueAnimator.ofFloat(animParamsC[0], animParamsC[1]);
            v3.setInterpolator(new PathInterpolator(animParamsC[2], animParamsC[3],
                    animParamsC[4], animParamsC[5]));
            v3.setDuration((int) animParamsC[6]);
            v3.addUpdateListener(this::updateAlpha);

            ValueAnimator v4 = ValueAnimator.ofFloat(animParamsD[0], animParamsD[1]);
            v4.setInterpolator(new PathInterpolator(animParamsD[2], animParamsD[3],
                    animParamsD[4], animParamsD[5]));
            v4.setDuration((int) animParamsD[6]);
            v4.addUpdateListener(this::updateBaseRotationTwoColors);

            ValueAnimator v5 = ValueAnimator.ofFloat(animParamsE[0], animParamsE[1]);
            v5.setInterpolator(new PathInterpolator(animParamsE[2], animParamsE[3],
                    animParamsE[4], animParamsE[5]));
            v5.setDuration((int) animParamsE[6]);
            v5.addUpdateListener(this::updateBaseRotationSecond);

            ValueAnimator vRotationA = ValueAnimator.ofFloat(0f, 360f);
            vRotationA.setDuration(14000);
            vRotationA.setRepeatCount(ValueAnimator.INFINITE);
            vRotationA.setInterpolator(new LinearInterpolator());
            vRotationA.addUpdateListener(this::updateRotationA);

            ValueAnimator vOffsetD = ValueAnimator.ofFloat(360f, 0f);
            vOffsetD.setDuration(24000);
            vOffsetD.setRepeatCount(ValueAnimator.INFINITE);
            vOffsetD.setInterpolator(new LinearInterpolator());
            vOffsetD.addUpdateListener(this::updateOffsetD);

            ValueAnimator vOffsetE = ValueAnimator.ofFloat(360f, 0f);
            vOffsetE.setDuration(20000);
            vOffsetE.setRepeatCount(ValueAnimator.INFINITE);
            vOffsetE.setInterpolator(new LinearInterpolator());
            vOffsetE.addUpdateListener(this::updateOffsetE);

            ValueAnimator vOffsetF = ValueAnimator.ofFloat(360f, 0f);
            vOffsetF.setDuration(30000);
            vOffsetF.setRepeatCount(ValueAnimator.INFINITE);
            vOffsetF.setInterpolator(new LinearInterpolator());
            vOffsetF.addUpdateListener(this::updateOffsetF);

            animatorSet1 = new AnimatorSet();
            // v3, v4 and v5 start together with v1. v2 starts after v1, so scale goes 90 to 102 in
            // 833 ms, then 102 to 100 in 833 ms, and the set ends after about 1666 ms.
            animatorSet1.play(v3).with(v1);
            animatorSet1.play(v4).with(v1);
            animatorSet1.play(v5).with(v1);

            animatorSet1.play(v2).after(v1);
            animatorSet1.addListener(listener1);

            animatorSet2 = new AnimatorSet();
            // Four infinite linear loops with periods of 14, 24, 20 and 30 seconds, so the layers
            // they drive never line up exactly.
            animatorSet2.playTogether(vRotationA, vOffsetD, vOffsetE, vOffsetF);
            animatorSet2.addListener(listener2);
        }
    }

    /**
     * Returns early until start has created canvas, paint and the bitmaps. The shaders are sized
     * from radiusScale, and both bitmaps are baked once here so onDraw only transforms them.
     */
    public final void rebuildShaders() {
        if (!initialized) return;

        //First Circle
        int mainColor = mode == Mode.ONE_COLOR ? lightColor1 : darkColor1;

        // Radius is radiusScale * circleParamsA[0] * 1.1; for example, 384 * 1 * 1.1 = 422.4. With
        // null positions the three colors are spread evenly, so the gradient is solid out to half
        // the radius and then fades to transparent.
        gradient1 = new RadialGradient(gradientOffset[0], gradientOffset[1],
                radiusScale * circleParamsA[0] * 1.1f, new int[]{mainColor, mainColor, 0}, null, Shader.TileMode.CLAMP);

        //Second Circle
        gradient2 = new RadialGradient(gradientOffset[0], gradientOffset[1],
                radiusScale * circleParamsB[0] * 1.1f, new int[]{darkColor2, darkColor2, 0}, null, Shader.TileMode.CLAMP);

        // Binding the bitmap first makes getWidth and getHeight report 500, so pixelScale and the
        // gradient geometry below are computed in bitmap pixels.
        canvas.setBitmap(bitmap1);
        pixelScale = radiusScale / (canvas.getHeight() / 2f);

        // A fade from mainColor at the bitmap centre (250, 250) to transparent at radius 250,
        // filling the bitmap's inscribed circle.
        var gradient = new RadialGradient(
                canvas.getWidth() / 2f,
                canvas.getHeight() / 2f,
                canvas.getHeight() / 2f,
                new int[]{mainColor, 0}, null, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        // The bitmap is reused across rebuilds, so it is cleared first. Drawn with SCREEN onto
        // transparent pixels, the gradient then lands as is instead of mixing with the previous
        // bake.
        canvas.drawColor(0, BlendMode.CLEAR);
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getHeight() / 2f, paint);

        gradient = new RadialGradient(
                canvas.getWidth() / 2f,
                canvas.getHeight() / 2f,
                canvas.getHeight() / 2f,
                new int[]{darkColor2, 0}, null, Shader.TileMode.CLAMP);

        // Same bake into bitmap2 with darkColor2.
        canvas.setBitmap(bitmap2);
        paint.setShader(gradient);
        canvas.drawColor(0, BlendMode.CLEAR);
        canvas.drawCircle(canvas.getWidth() / 2f, canvas.getHeight() / 2f, canvas.getHeight() / 2f, paint);

        // postInvalidate can be called from a non-UI thread and schedules onDraw there.
        postInvalidate();
    }

    public float[] getAnimValues() {
        // Pairs with setAnimValues, which slices its input into the five seven-value arrays A to
        // E.
        return GlowMath.concat(animParamsA, animParamsB, animParamsC, animParamsD, animParamsE);
    }
    public float[] getCirclesParams() {
        // Pairs with setCirclesParams, which reads four three-value slices.
        return GlowMath.concat(circleParamsA, circleParamsB, circleParamsC, circleParamsD);
    }
    public float getColor1Rotation() {
        return color1Rotation;
    }
    public float getColor2Rotation() {
        return color2Rotation;
    }
    public int[] getLightColors() {
        // The fourth entry is always 0; setLightColors reads only the first three.
        return new int[]{lightColor1, darkColor1, darkColor2, 0};
    }
    public Mode getMode() {
        return mode;
    }

    @Override
    public void onDetachedFromWindow() {
        // Cleared before release so rebuildShaders and rebuildAnimators do nothing until start
        // runs again.
        initialized = false;
        release();
        super.onDetachedFromWindow();
    }

    @SuppressLint("CanvasSize")
    @Override
    public void onDraw(Canvas canvas) {
        // Any missing resource, for example after release on detach or when hidden, triggers a
        // full start before drawing.
        if ((paint == null) || (this.canvas == null) || (bitmap1 == null) || (bitmap2 == null) || (renderThread == null)) {
            start();
        }

        // Each layer below also replaces the paint's shader, while this alpha stays for all of
        // them.
        paint.setAlpha(alpha);

        // One rotated gradient circle, then four copies of bitmap1 at different scales and angles.
        // Each copy is finally turned by baseRotation + color1Rotation about the view centre.
        if (mode == Mode.ONE_COLOR) {
            GlowMath.setScaleRotate(matrix, scale, baseRotation + color1Rotation, getWidth() / 2f, getHeight() / 2f);
            gradient1.setLocalMatrix(matrix);
            paint.setShader(gradient1);
            // The circle is wider than the gradient (radiusScale * 2.5, for example 960 px for
            // 384). CLAMP repeats the transparent last color out there, so only the gradient
            // shows.
            canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f, radiusScale * 2.5f, paint);
            //second
            GlowMath.setScaleRotateTranslate(matrix, scale * circleParamsC[0] * pixelScale * 1.0f, scale * circleParamsC[0] * pixelScale * 0.80f,
                    offsetA + -46,
                    bitmapOffset[0] - gradientOffsetSecond[0],
                    bitmapOffset[1] - gradientOffsetSecond[1],
                    this.canvas.getWidth() / 2f,
                    this.canvas.getHeight() / 2f);
            // Appends the shared rotation about the view centre, so every layer also follows the
            // intro rotation and color1Rotation. For example, with scale 1, circleParamsC[0] 0.85
            // and pixelScale 1.536, the two scale arguments just above are about 1.306 and 1.045.
            matrix.postRotate(baseRotation + color1Rotation, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(bitmap1, matrix, paint);
            //third
            GlowMath.setScaleRotateTranslate(matrix, scale * circleParamsC[0] * pixelScale * 1.1f, scale * circleParamsC[0] * pixelScale * 1.08f,
                    offsetB + -46,
                    bitmapOffset[0],
                    bitmapOffset[1],
                    this.canvas.getWidth() / 2f,
                    this.canvas.getHeight() / 2f);
            matrix.postRotate(baseRotation + color1Rotation, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(bitmap1, matrix, paint);
            //fourth
            GlowMath.setScaleRotateTranslate(matrix, scale * circleParamsC[0] * pixelScale * 1.1f, scale * circleParamsC[0] * pixelScale * 1.08f,
                    -46,
                    bitmapOffset[0] - gradientOffsetSecond[0],
                    bitmapOffset[1] - gradientOffsetSecond[1],
                    this.canvas.getWidth() / 2f,
                    this.canvas.getHeight() / 2f);
            // Unlike the second and third layers, this one passes the constant -46 with no
            // animated offset, so it moves only through this shared postRotate.
            matrix.postRotate(baseRotation + color1Rotation, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(bitmap1, matrix, paint);
            //fifth
            GlowMath.setScaleRotateTranslate(matrix, scale * circleParamsC[0] * pixelScale * 1.34f, scale * circleParamsC[0] * pixelScale * 1.38f,
                    offsetC,
                    bitmapOffset[0] - gradientOffsetSecond[0],
                    bitmapOffset[1] - gradientOffsetSecond[1],
                    this.canvas.getWidth() / 2f,
                    this.canvas.getHeight() / 2f);
            // offsetC loops from 360 to 0 every 10 seconds, which gives this largest layer its own
            // spin.
            matrix.postRotate(baseRotation + color1Rotation, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(bitmap1, matrix, paint);
        } else {
            //first
            GlowMath.setScaleRotate(matrix, scale, baseRotation + color1Rotation, getWidth() / 2f, getHeight() / 2f);
            // Same first circle as in one-color mode, in darkColor1.
            gradient1.setLocalMatrix(matrix);
            paint.setShader(gradient1);
            canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f, radiusScale * 2.5f, paint);
            //second
            GlowMath.setScaleRotate(matrix, scale, baseRotationSecond + color2Rotation, getWidth() / 2f, getHeight() / 2f);
            // The second circle turns with baseRotationSecond + color2Rotation, independently of
            // the first color.
            gradient2.setLocalMatrix(matrix);
            paint.setShader(gradient2);
            canvas.drawCircle(getWidth() * 0.5f, getHeight() * 0.5f, radiusScale * 2.5f, paint);
            //third
            GlowMath.setScaleRotateTranslate(matrix, scale * circleParamsC[0] * pixelScale * 1.0f, scale * circleParamsC[0] * pixelScale * 0.80f,
                    rotationA,
                    bitmapOffset[0] - gradientOffsetSecond[0],
                    bitmapOffset[1] - gradientOffsetSecond[1],
                    this.canvas.getWidth() / 2f,
                    this.canvas.getHeight() / 2f);
            // The three bitmap1 layers share rotationA. The final rotations of +10, 0 and -10
            // degrees, together with the 45-degree offset on the middle layer, fan them out.
            matrix.postRotate(baseRotation + 10 + color1Rotation, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(bitmap1, matrix, paint);
            //forth
            GlowMath.setScaleRotateTranslate(matrix, scale * circleParamsC[0] * pixelScale * 1.0f, scale * circleParamsC[0] * pixelScale * 0.8f,
                    rotationA + 45f,
                    bitmapOffset[0] - gradientOffsetSecond[0],
                    bitmapOffset[1] - gradientOffsetSecond[1],
                    this.canvas.getWidth() / 2f,
                    this.canvas.getHeight() / 2f);
            matrix.postRotate(baseRotation + color1Rotation, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(bitmap1, matrix, paint);

            GlowMath.setScaleRotateTranslate(matrix, scale * circleParamsC[0] * pixelScale * 1.0f, scale * circleParamsC[0] * pixelScale * 0.9f,
                    rotationA,
                    bitmapOffset[0] - gradientOffsetSecond[0],
                    bitmapOffset[1] - gradientOffsetSecond[1],
                    this.canvas.getWidth() / 2f,
                    this.canvas.getHeight() / 2f);
            matrix.postRotate(baseRotation - 10f + color1Rotation, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(bitmap1, matrix, paint);
            //second
            GlowMath.setScaleRotateTranslate(matrix, scale * circleParamsD[0] * pixelScale * 1.0f, scale * circleParamsD[0] * pixelScale * 0.8f,
                    offsetD,
                    bitmapOffset[0] - gradientOffsetSecond[0],
                    bitmapOffset[1] - gradientOffsetSecond[1],
                    this.canvas.getWidth() / 2f,
                    this.canvas.getHeight() / 2f);
            // The bitmap2 layers use circleParamsD and the second color's rotation, fanned out by
            // the same +10, -10 and 0 pattern.
            matrix.postRotate(baseRotationSecond + 10 + color2Rotation, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(bitmap2, matrix, paint);
            //second-1
            GlowMath.setScaleRotateTranslate(matrix, scale * circleParamsD[0] * pixelScale * 1f, scale * circleParamsD[0] * pixelScale * 0.8f,
                    offsetE,
                    bitmapOffset[0] - gradientOffsetSecond[0],
                    bitmapOffset[1] - gradientOffsetSecond[1],
                    this.canvas.getWidth() / 2f,
                    this.canvas.getHeight() / 2f);
            matrix.postRotate(baseRotationSecond - 10 + color2Rotation, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(bitmap2, matrix, paint);

            GlowMath.setScaleRotateTranslate(matrix, scale * circleParamsD[0] * pixelScale * 1.0f, scale * circleParamsD[0] * pixelScale * 0.9f,
                    offsetF,
                    bitmapOffset[0] - gradientOffsetSecond[0],
                    bitmapOffset[1] - gradientOffsetSecond[1],
                    this.canvas.getWidth() / 2f,
                    this.canvas.getHeight() / 2f);
            matrix.postRotate(baseRotationSecond + color2Rotation, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(bitmap2, matrix, paint);
        }

        // Blurs the whole view by circleParamsA[1] pixels on both axes (50 by default); a new
        // effect object is created on every frame.
        setRenderEffect(RenderEffect.createBlurEffect(circleParamsA[1], circleParamsA[1], Shader.TileMode.CLAMP));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sizes of zero are skipped, because the values below would collapse to 0.
        if (w < 1 || h < 1) return;

        // Integer halves. For example, 1080x2340 gives min(384, min(540, 1170)) = 384.
        radiusScale   = Math.min(clockSize, Math.min(w / 2, h / 2));
        // 500 matches the bitmap size created in start. For example, 1080x2340 gives (290, 920).
        bitmapOffset   = new float[] {(w - 500) / 2f, (h - 500) / 2f};
        gradientOffsetSecond = new float[] {radiusScale / 2.5f, 0};
        // Returns early before start; the new values are used by the rebuildShaders call inside
        // start.
        rebuildShaders();
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Hiding releases the thread, bitmaps and animators; becoming visible again rebuilds them
        // through start.
        if (visibility != VISIBLE) {
            initialized             = false;
            release();
        } else { // Visible
            // The initialized check stops an already running view from starting a second time.
            if (!initialized) {
                start();
            }
        }
    }
    /**
     * Runs on renderThread. Each pass blocks while paused, sleeps out the rest of the frame period
     * and then posts an invalidate.
     */
    public void renderLoop() {
        while (running) {
            // Check to see if rendering is paused; if so, block execution
            // of this thread until it is resumed.
            synchronized (pauseLock) {
                if (!running) { // may have changed while waiting to
                    break;  // synchronize on pauseLock
                }
                // After wait returns the loop re-checks running, because stop resumes the thread
                // precisely to let it exit.
                if (paused) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException ex) {
                        // An interrupt while paused ends the loop.
                        break;
                    }
                    if (!running) { // running might have changed since we paused
                        break;
                    }
                }
            }

            // check elapsed time since last post()
            long elapsedTimeMillis = System.currentTimeMillis() - lastFrameTime;
                // Sleep is min(period - elapsed, period). At 30 fps with 5 ms elapsed, this is
                // min(28, 33) = 28 ms. After a long pause elapsed is large and the result is
                // negative, so the frame is posted at once. A negative elapsed time is capped at
                // one period.
                long sleepTimeoutMillis = Math.min(
                        (long)(1000.0f / frameRate - elapsedTimeMillis),
                        (long)(1000.0f / frameRate));
                if (sleepTimeoutMillis > 0) {
                    try {
                        Thread.sleep(sleepTimeoutMillis);
                    } catch (InterruptedException ex) {
                        // An interrupt during sleep is rethrown unchecked and ends the render
                        // thread.
                        throw new RuntimeException(ex);
                    }
                }

                postInvalidate();

            // Measured after the post, so the next elapsed time covers only the pause check,
            // unless the loop was blocked.
            lastFrameTime = System.currentTimeMillis();
        }
    }
    public final void release() {
        try {
            // Holding threadLock stops start from creating a thread while this one is being
            // joined. join blocks the caller for up to one sleep period, until the loop notices
            // running is false.
            synchronized (threadLock) {
                if (renderThread != null) {
                    stop();
                    // Wait for Thread to die
                    renderThread.join();
                }
                renderThread = null;
            }
        } catch (InterruptedException ex) {
            // The current Thread was interrupted while waiting for the render Thread to die.
            throw new RuntimeException(ex);
        }

        if (canvas != null) {
            // Detaches bitmap1 or bitmap2 from the offscreen canvas before they are recycled
            // below.
            canvas.setBitmap(null);
            canvas = null;
        }
        // The fields keep the recycled bitmaps. renderThread is null after this, so onDraw calls
        // start, which replaces them before they are drawn.
        if (bitmap1 != null) bitmap1.recycle();
        if (bitmap2 != null) bitmap2.recycle();
        if (paint != null) {
            // A null paint is one of the conditions that make onDraw call start.
            paint = null;
        }

        if (animatorSet1 != null) {
            // Listeners are removed before cancel, for the same reason as in rebuildAnimators.
            animatorSet1.removeAllListeners();
            animatorSet1.cancel();
            animatorSet1 = null;
        }
        if (animatorSet2 != null) {
            animatorSet2.removeAllListeners();
            animatorSet2.cancel();
            animatorSet2 = null;
        }
    }
    public final void loadColors() {
        // Read from resources with a null theme; setLightColors can override the values later.
        lightColor1       = getResources().getColor(ColorRes.LightColor1, null);
        darkColor1        = getResources().getColor(ColorRes.DarkColor1, null);
        darkColor2        = getResources().getColor(ColorRes.DarkColor2, null);
    }

    public void setAnimValues(float[] values) {
        // The input needs at least 35 values. Arrays.copyOfRange pads with zeros past the end, so
        // 30 values leave animParamsE with two values and five zeros, including a zero duration.
        // Fewer than 28 values throw. The rebuilt sets are not started here.
        animParamsA = Arrays.copyOfRange(values, 0, 7);
        animParamsB = Arrays.copyOfRange(values, 7, 14);
        animParamsC = Arrays.copyOfRange(values, 14, 21);
        animParamsD = Arrays.copyOfRange(values, 21, 28);
        animParamsE = Arrays.copyOfRange(values, 28, 35);
        rebuildAnimators();
    }
    public void setCirclesParams(float[] values) {
        // Same padding rule, with 12 values expected.
        circleParamsA = Arrays.copyOfRange(values, 0, 3);
        circleParamsB = Arrays.copyOfRange(values, 3, 6);
        circleParamsC = Arrays.copyOfRange(values, 6, 9);
        circleParamsD = Arrays.copyOfRange(values, 9, 12);
        rebuildShaders();
        rebuildAnimators();
    }
    public void setClockSize(int value) {
        // Halves its input. For example, 768 gives clockSize 384 and gradientOffset x of -384 / 10
        // * 1.5 = -57.6. radiusScale can only shrink here; a larger clockSize takes effect at the
        // next onSizeChanged.
        clockSize   = value / 2f;
        gradientOffset = new float[] {-clockSize / 10f * 1.5f, 0};
        radiusScale   = Math.min(radiusScale, clockSize);
        rebuildShaders();
    }
    public void setColor1Rotation(float rotation) {
        color1Rotation = rotation;
        // Requests a single redraw, which takes effect even while the render loop is paused.
        postInvalidate();
    }
    public void setColor2Rotation(float rotation) {
        color2Rotation = rotation;
        postInvalidate();
    }
    public void setFrameRate(int value) {
        // start resets this to 30. With 0, 1000f / frameRate is infinite and casts to
        // Long.MAX_VALUE, so the loop sleeps indefinitely.
        frameRate = value;
    }
    public void setLightColors(int[] colors) {
        // Needs at least three entries; getLightColors returns four.
        lightColor1       = colors[0];
        darkColor1        = colors[1];
        darkColor2        = colors[2];
        rebuildShaders();
    }
    public void setMode(Mode value) {
        // onDraw switches branch on the next frame. The rebuilt sets stay idle until startSet1 or
        // startSet2 is called.
        mode = value;
        rebuildAnimators();
        rebuildShaders();
    }
    public void setRunning(boolean value) {
        running = value;
    }
}
