package shared.view.helper;

/**
 * What a view does when its activity pauses or resumes; ViewLifecycleObserver forwards both.
 */
public interface LifecycleHandler {
    void onPause();

    void onResume();
}
