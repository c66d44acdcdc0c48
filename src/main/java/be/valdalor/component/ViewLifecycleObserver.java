package be.valdalor.component;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import shared.view.helper.LifecycleHandler;

/**
 * Forwards lifecycle events to a {@link LifecycleHandler}
 */
public final class ViewLifecycleObserver implements LifecycleObserver {

  /**
   * The handler that calls the lifecycle methods of the view
   */
  public LifecycleHandler handler;

  /**
   * Sets the handler for lifecycle of the view
   *
   * @param handler Manages lifecycle of view
   */
  public final void setHandler(LifecycleHandler handler) {
    // Can be replaced or set to null at any time; each forward checks for null first.
    this.handler = handler;
  }

  /**
   * Registers this observer on the given lifecycle
   *
   * @param lifecycle The lifecycle to observe
   */
  public final void bindLifecycle(Lifecycle lifecycle) {
    // Events reach the handler only after setHandler; until then they are dropped.
    lifecycle.addObserver(this);
  }

  /**
   * Forwards the pause event to the handler
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  public final void onPause() {
    // A null handler makes the pause event a no-op.
    if (handler != null) {
      handler.onPause();
    }
  }

  /**
   * Forwards the resume event to the handler
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public final void onResume() {
    if (handler != null) {
      handler.onResume();
    }
  }
}
