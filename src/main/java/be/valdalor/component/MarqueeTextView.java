/*
 * A single-line text view whose text scrolls as a marquee without end, kept running by staying
 * selected and always reporting focus; after its first layout it fixes its layout size to the
 * measured bounds.
 */
package be.valdalor.component;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

public final class MarqueeTextView extends AppCompatTextView
    implements View.OnLayoutChangeListener {

  public MarqueeTextView(Context context) {
    this(context, null);
  }

  public MarqueeTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setSingleLine();
    setEllipsize(TextUtils.TruncateAt.MARQUEE);
    // -1 lets the marquee repeat without limit.
    setMarqueeRepeatLimit(-1);
    setSelected(true);

    addOnLayoutChangeListener(this);
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    ViewGroup.LayoutParams layoutParams = getLayoutParams();
    // Fixed pixel sizes replace wrap or match values, so later text changes do not resize the
    // view.
    layoutParams.height = bottom - top;
    layoutParams.width = right - left;

    // Removed first, so the relayout setLayoutParams requests does not run this again.
    removeOnLayoutChangeListener(this);

    setLayoutParams(layoutParams);
  }

  @Override
  public boolean isFocused() {
    // Always reporting focus keeps the marquee scrolling while other views hold focus.
    return true;
  }

  @Override
  public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    // Focus loss is not passed to super, so it cannot stop the marquee.
    if (focused) {
      super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    if (hasWindowFocus) {
      super.onWindowFocusChanged(hasWindowFocus);
    }
  }
}
