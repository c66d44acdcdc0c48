package be.valdalor.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

import be.valdalor.InterceptTouchListener;
import be.valdalor.PlayerActivity;

public final class ConstraintLayoutInterceptor extends ConstraintLayout {

  /**
   * While null, touches are still intercepted but nothing starts.
   */
  public OnInterceptTouchEventListener listener;

  /**
   * Creates the layout with a context
   *
   * @param context The context.
   */
  public ConstraintLayoutInterceptor(Context context) {
    super(context);
  }

  /**
   * Creates the layout with XML attributes
   *
   * @param context Application context
   * @param attrs   XML Attributes
   */
  public ConstraintLayoutInterceptor(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Creates the layout with XML attributes and a default style
   *
   * @param context      Application context
   * @param attrs        XML attributes set
   * @param defStyleAttr The default style if provided by Android context
   */
  public ConstraintLayoutInterceptor(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Always returning true takes every gesture away from the children. After interception, later
    // events of the gesture go to onTouchEvent, so the player starts once per gesture, on the
    // first event.
    if (listener != null) {
      // Start the player activity from the mini player's view
      InterceptTouchListener miniPlayerListener = (InterceptTouchListener) listener;
      PlayerActivity.Companion.start(miniPlayerListener.interceptor.getContext(), false);
    }
    return true;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  public final OnInterceptTouchEventListener getOnInterceptTouchEventListener() {
    return listener;
  }

  public final void setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener) {
    this.listener = listener;
  }

  public interface OnInterceptTouchEventListener {
  }
}
