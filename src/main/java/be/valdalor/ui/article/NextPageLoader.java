/*
 * Loads the next page on the main thread: increments the activity's currentPage and loads it
 * without refresh, so the results are appended to the list. For example, currentPage 2 becomes 3
 * and page 3 is fetched.
 */
package be.valdalor.ui.article;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * This runnable fetches the next page of articles in the {@link FilteredArticlesActivity}.
 */
public final class NextPageLoader extends Lambda<Unit> implements Function0<Unit> {
    public final EndlessScrollListener listener;

    @Override
    public Unit invoke() {
        FilteredArticlesActivity activity = listener.activity;
        activity.currentPage = activity.currentPage + 1;
        activity.loadArticles(activity.currentPage, false);
        return Unit.INSTANCE;
    }

    public NextPageLoader(EndlessScrollListener listener) {
        super(0);
        this.listener = listener;
    }
}
