package be.valdalor.component;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import app.shared.util.DimensionUtils;

import be.valdalor.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * AskInfoPlayingIndicator is a view that shows an animated volume bar.
 */
public final class AskInfoPlayingIndicator extends View {

  /*
   * Paint.Style attributes
   */
  public static final Paint.Style STROKE_STYLE = Paint.Style.STROKE;

  /*
   * Properties
   */
  public final float strokeWidth;
  public final float margin;
  public final Path bar0Path, bar1Path, bar2Path;
  public final Paint bar0Paint, bar1Paint, bar2Paint;

  /**
   * Assigned in readAttributes, which every constructor calls.
   */
  public List<? extends Animator> animators;

  public final AnimatorSet animatorSet;

  /**
   * Construct the view with the defined constructor
   *
   * @param context Application context
   */
  public AskInfoPlayingIndicator(Context context) {
    super(context);

    // Both resource integers are in dp and are converted to pixels once, at construction.
    strokeWidth = DimensionUtils.dpToPx(getResources(), getResources().getInteger(R.integer.default_stroke_playing_indicator));
    margin = DimensionUtils.dpToPx(getResources(), getResources().getInteger(R.integer.default_margin_playing_indicator));
    bar0Path = new Path();
    bar1Path = new Path();
    bar2Path = new Path();
    bar0Paint = new Paint();
    bar1Paint = new Paint();
    bar2Paint = new Paint();
    animatorSet = new AnimatorSet();
    // Read xml attributes
    readAttributes(null);
  }

  /**
   * Construct view with defined constructor
   *
   * @param context Application context
   * @param attrs   XML attributes set
   */
  public AskInfoPlayingIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);

    strokeWidth = DimensionUtils.dpToPx(getResources(), getResources().getInteger(R.integer.default_stroke_playing_indicator));
    margin = DimensionUtils.dpToPx(getResources(), getResources().getInteger(R.integer.default_margin_playing_indicator));
    bar0Path = new Path();
    bar1Path = new Path();
    bar2Path = new Path();
    bar0Paint = new Paint();
    bar1Paint = new Paint();
    bar2Paint = new Paint();
    animatorSet = new AnimatorSet();
    // Read xml attributes
    readAttributes(attrs);
  }

  /**
   * Construct view with defined constructor
   *
   * @param context      Application context
   * @param attrs        XML attributes set
   * @param defStyleAttr The default style if provided by Android context
   */
  public AskInfoPlayingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    strokeWidth = DimensionUtils.dpToPx(getResources(), getResources().getInteger(R.integer.default_stroke_playing_indicator));
    margin = DimensionUtils.dpToPx(getResources(), getResources().getInteger(R.integer.default_margin_playing_indicator));
    bar0Path = new Path();
    bar1Path = new Path();
    bar2Path = new Path();
    bar0Paint = new Paint();
    bar1Paint = new Paint();
    bar2Paint = new Paint();
    animatorSet = new AnimatorSet();
    // Read xml attributes
    readAttributes(attrs);
  }

  /**
   * Reads XML attributes and applies those to paints
   *
   * @param attrSet XML attributes
   */
  public final void readAttributes(AttributeSet attrSet) {
    // Get theme
    Context context = getContext();
    Resources.Theme theme = context.getTheme();
    // Read styled attributes
    TypedArray attrs = theme.obtainStyledAttributes(attrSet, R.styleable.AskInfoPlayingIndicator, 0, 0);
    // Make sure the array gets recycled
    try {
      // Get access to icon color
      int iconColor = attrs.getColor(R.styleable.AskInfoPlayingIndicator_ai_pi_iconColor, Color.BLUE);
      // Store color in paint
      setIconColor(iconColor);
    } finally {
      // Clean up TypedArray
      attrs.recycle();
    }
    // Create animators list
    // TODO: Could this be enhanced utilizing a for-loop ??
    animators = Arrays.asList(
        createPhaseAnimator(0, 500, 0.75f),
        createPhaseAnimator(1, 300, 0.5f),
        createPhaseAnimator(2, 500, 0.5f)
    );
    // The three bar animators run at the same time. Each repeats forever, so the set never ends by
    // itself and only cancelAnimations stops it.
    animatorSet.playTogether((Collection) animators);
  }

  /**
   * Sets the color of the paints and builds the volume bar paths
   *
   * @param iconColor Color to apply to volume bars
   */
  public final void setIconColor(int iconColor) {
    // Volume bar 0
    bar0Paint.setColor(iconColor);
    bar0Paint.setStrokeWidth(strokeWidth);
    bar0Paint.setStyle(STROKE_STYLE);
    // Volume bar 1
    bar1Paint.setColor(iconColor);
    bar1Paint.setStrokeWidth(strokeWidth);
    bar1Paint.setStyle(STROKE_STYLE);
    // Volume bar 2
    bar2Paint.setColor(iconColor);
    bar2Paint.setStrokeWidth(strokeWidth);
    bar2Paint.setStyle(STROKE_STYLE);
    /*
     * Create three volume bars on Drawing Canvas
     */
    // Determine X positions of three volume bars
    float x0 = strokeWidth;
    float x1 = strokeWidth + margin + strokeWidth;
    float x2 = margin + x1 + strokeWidth;
    // Volume bar 0
    bar0Path.moveTo(x0, 100);
    bar0Path.lineTo(x0, 25);
    // Volume bar 1
    bar1Path.moveTo(x1, 100);
    bar1Path.lineTo(x1, 15);
    // Volume bar 2
    bar2Path.moveTo(x2, 100);
    bar2Path.lineTo(x2, 50);
  }

  /**
   * Animation on the Volume Indicator starts
   */
  public final void startAnimations() {
    animatorSet.start();
  }

  /**
   * Stopping the animation of the Volume Indicator
   */
  public final void cancelAnimations() {
    animatorSet.cancel();
  }

  /**
   * Override onDraw method
   *
   * @param canvas The canvas used to paint volume indicator
   */
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Draw volume bar 0
    canvas.drawPath(bar0Path, bar0Paint);
    // Draw volume bar 1
    canvas.drawPath(bar1Path, bar1Paint);
    // Draw volume bar 2
    canvas.drawPath(bar2Path, bar2Paint);
  }

  /**
   * ObjectAnimator finds its setter by name, so "phase" + barIndex must match setPhase0, setPhase1
   * or setPhase2. Renaming those setters stops the bars from moving, with no compile error. The
   * value runs from range to 0, then reverses, forever; bar 0 goes 0.75 to 0 in 500 ms and back.
   */
  public final ObjectAnimator createPhaseAnimator(int barIndex, long duration, float range) {
    ObjectAnimator phaseAnimator = ObjectAnimator.ofFloat(
        this,
        "phase" + barIndex,
        range, 0f
    );
    phaseAnimator.setDuration(duration);
    phaseAnimator.setRepeatCount(Animation.INFINITE);
    phaseAnimator.setRepeatMode(ValueAnimator.REVERSE);
    return phaseAnimator;
  }

  /**
   * Dash and gap are both the full path length, so a single dash is in view. Shifting it by
   * percent × length leaves length × (1 − percent) visible from the path start. For bar 0, length
   * 75 and percent 0.75 give phase 56.25, so 18.75 px is drawn.
   */
  public final PathEffect createDashEffect(float range, float percent, float initial) {
    // The initial value is a lower bound on the phase; all callers pass 0.
    float phase = Math.max(percent * range, initial);
    return new DashPathEffect(new float[]{range, range}, phase);
  }

  /*
   * Phase Animators
   */
  public final void setPhase0(float phase) {
    // Runs on every animation frame. The path is measured again each time, and invalidate triggers
    // onDraw with the new dash.
    PathMeasure path = new PathMeasure(bar0Path, false);
    float length = path.getLength();
    PathEffect effect = createDashEffect(length, phase, 0.0f);
    bar0Paint.setPathEffect(effect);
    invalidate();
  }

  public final void setPhase1(float phase) {
    PathMeasure path = new PathMeasure(bar1Path, false);
    float length = path.getLength();
    PathEffect effect = createDashEffect(length, phase, 0.0f);
    bar1Paint.setPathEffect(effect);
    invalidate();
  }

  public final void setPhase2(float phase) {
    PathMeasure path = new PathMeasure(bar2Path, false);
    float length = path.getLength();
    PathEffect effect = createDashEffect(length, phase, 0.0f);
    bar2Paint.setPathEffect(effect);
    invalidate();
  }
}
