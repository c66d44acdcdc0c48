/*
 * Connects the home scroll view's endless-scroll callback to article paging: each trigger raises
 * the activity's page by one and requests that page as an appending load, unless the articles
 * adapter is still loading.
 */
package be.valdalor.ui.home;

import be.valdalor.common.view.EndlessScrollListener;

public final class ScrollListener extends EndlessScrollListener {
    public final AudioHomeActivity activity;

    public ScrollListener(final AudioHomeActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads the next page of articles, unless a load is still running.
     */
    @Override
    public void onLoadMore() {
        if (!AudioHomeActivity.getTopArticlesAdapterOf(activity).loading) {
            activity.page = AudioHomeActivity.getPage(activity) + 1;
            AudioHomeActivity.loadArticlesDefault(activity, AudioHomeActivity.getPage(activity), false, 2);
        }
    }
}
