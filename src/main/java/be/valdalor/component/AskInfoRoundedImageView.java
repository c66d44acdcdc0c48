package be.valdalor.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import app.shared.util.DimensionUtils;

import be.valdalor.R;

/**
 * Image view with rounded corners and an optional border.
 */
public final class AskInfoRoundedImageView extends AppCompatImageView {

  public float radius;
  public final Paint borderPaint;
  public int borderWidth;
  public final Path clipPath;
  public boolean halfRounded;

  /**
   * Instantiation of rounded Image view
   *
   * @param context The application context
   */
  public AskInfoRoundedImageView(Context context) {
    super(context);
    /*
     * Initializing the default radius from the resources
     */
    radius = DimensionUtils.dpToPx(getResources(), getResources().getInteger(R.integer.default_album_art_radius));
    /*
     * Initialize paint border
     */
    clipPath = new Path();
    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
  }

  /**
   * Instantiation of rounded Image view
   *
   * @param context The application context
   * @param attrs   The attribute set, used to get the custom attributes for the view
   */
  public AskInfoRoundedImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    /*
     * Initializing the default radius from the resources
     */
    radius = DimensionUtils.dpToPx(getResources(), getResources().getInteger(R.integer.default_album_art_radius));
    /*
     * Initialize paint border
     */
    clipPath = new Path();
    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    // Load attributes
    loadAttributes(context, attrs);
  }

  /**
   * Instantiation of rounded Image view
   *
   * @param context  The application context
   * @param attrs    The attribute set, used to get the custom attributes for the view
   * @param styleRes Defined theme style
   */
  public AskInfoRoundedImageView(Context context, AttributeSet attrs, int styleRes) {
    super(context, attrs, styleRes);
    /*
     * Initializing the default radius from the resources
     */
    radius = DimensionUtils.dpToPx(getResources(), getResources().getInteger(R.integer.default_album_art_radius));
    /*
     * Initialize paint border
     */
    clipPath = new Path();
    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setStyle(Paint.Style.STROKE);
    // Load attributes
    loadAttributes(context, attrs);
  }

  /**
   * Custom set of attributes
   *
   * @param context In needs a context for the Theme's styled attributes
   * @param attrSet In order to reed styled attribute
   */
  public final void loadAttributes(Context context, AttributeSet attrSet) {
    // Set styled attributes
    TypedArray attrs = context.getTheme()
        .obtainStyledAttributes(attrSet, R.styleable.AskInfoRoundedImageView, 0, 0);
    // The TypedArray is recycled in finally, so it is released even if reading throws.
    try {
      // Applying attributes to half round image or not
      halfRounded = attrs.getBoolean(R.styleable.AskInfoRoundedImageView_ai_riv_halfRounded, false);
      // Applying attributes to radius of the image
      int radius = attrs.getInteger(R.styleable.AskInfoRoundedImageView_ai_riv_radius, -1);
      // Just to check if the radius is apply within the attributes
      if (radius > -1) this.radius = DimensionUtils.dpToPx(getResources(), radius);

    } finally {
      // Recycle attributes
      attrs.recycle();
    }
  }

  /**
   * Sets the width of the border
   *
   * @param width An integer used to save the width on the variable
   */
  public final void setBorderWidth(int width) {
    // Customize the border width
    borderWidth = width;
    // Width is in pixels; 0 or less disables the border in dispatchDraw.
    borderPaint.setStrokeWidth(width);
  }

  /**
   * Sets the color from the RES file on the color on border
   *
   * @param border Set color from res
   */
  public final void setBorderColorRes(int border) {
    // Resolve the color resource with the current theme
    setBorderColor(ResourcesCompat.getColor(getResources(), border, getContext().getTheme()));
  }

  /**
   * Sets the border width from a dimension resource.
   *
   * @param id Set width from res
   */
  public final void setBorderWidthRes(int id) {
    // Set width of the border
    setBorderWidth(getResources().getDimensionPixelSize(id));
  }

  /**
   * Sets RGB color and alpha color to the paint border.
   *
   * @param color Parse color to the border
   */
  public final void setBorderColor(int color) {
    // Set the border color
    borderPaint.setColor(color);
  }

  /**
   * OnDraw of the view
   *
   * @param canvas the canvas on which the background will be drawn
   */
  @Override
  public void onDraw(Canvas canvas) {
    // Save and restore keep the clip limited to the image drawing.
    canvas.save();
    canvas.clipPath(clipPath);
    super.onDraw(canvas);
    canvas.restore();
  }

  /**
   * onDrawForeground of the canvas
   *
   * @param canvas the canvas on which the background will be drawn
   */
  @Override
  public void onDrawForeground(Canvas canvas) {
    // The foreground is clipped to the same rounded shape as the image.
    canvas.save();
    canvas.clipPath(clipPath);
    super.onDrawForeground(canvas);
    canvas.restore();
  }

  /**
   * onMeasure of the view
   *
   * @param widthMeasureSpec  Horizontal space requirements as imposed by the parent.
   * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
   */
  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The spec with the smaller size is passed for both dimensions, so the view is measured
    // square. An unspecified spec sets no bound, so the other spec is taken.
    boolean heightSmaller = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
        && MeasureSpec.getSize(heightMeasureSpec) < MeasureSpec.getSize(widthMeasureSpec);
    int squareSpec = heightSmaller ? heightMeasureSpec : widthMeasureSpec;
    super.onMeasure(squareSpec, squareSpec);
  }


  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Reset first, so a resize replaces the old shape instead of adding to it.
    clipPath.reset();
    // In half-rounded mode the rectangle extends radius pixels below the view. The bottom corners
    // are cut off, so only the top corners look rounded. For example, h 200 and radius 16 give a
    // bottom of 216.
    float bottom = halfRounded ? h + radius : h;
    clipPath.addRoundRect(
        new RectF(0, 0, w, bottom),
        radius,
        radius,
        Path.Direction.CCW
    );
  }

  /**
   * Draw a round rect of the border.
   *
   * @param canvas the canvas on which the border will be drawn.
   */
  @Override
  public void dispatchDraw(Canvas canvas) {
    // If the parameter is positive then keep the border
    if (borderWidth > 0) {
      //Get view height
      float viewHeight = halfRounded ? getHeight() + radius : getHeight();
      RectF rect = new RectF(0, 0, getWidth(), viewHeight);
      // The border is drawn before the children, so any child draws over it. The stroke is centred
      // on the rectangle edge.
      canvas.drawRoundRect(rect, radius, radius, borderPaint);
    }

    super.dispatchDraw(canvas);
  }
}
