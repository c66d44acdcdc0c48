/*
 * Listener for a ConstraintLayoutInterceptor that keeps the interceptor it was created for;
 * MiniPlayerView attaches one to its details layout.
 */
package be.valdalor;

import be.valdalor.component.ConstraintLayoutInterceptor;

public final class InterceptTouchListener implements ConstraintLayoutInterceptor.OnInterceptTouchEventListener {
    public final ConstraintLayoutInterceptor interceptor;

    public InterceptTouchListener(ConstraintLayoutInterceptor constraintLayoutInterceptor) {
        this.interceptor = constraintLayoutInterceptor;
    }
}
