/*
 * Turns a request for more items from the base scroll listener into a page load on the main
 * thread, unless the adapter is already loading.
 */
package be.valdalor.ui.article;

import androidx.recyclerview.widget.LinearLayoutManager;

import be.valdalor.core.executor.MainThreadExecutor;
import be.valdalor.util.LambdaRunnable;
import be.valdalor.widget.scroll.EndlessRecyclerScrollListener;

/**
 * Class handling articles pagination when the user scroll to the end of the list
 * of articles.
 */
public final class EndlessScrollListener extends EndlessRecyclerScrollListener {
    public final FilteredArticlesActivity activity;

    @Override
    public void onLoadMore() {
        // Skipping while loading keeps a second page request from overlapping one already in
        // progress.
        if (!activity.adapter.loading) {
            NextPageLoader nextPageLoader = new NextPageLoader(this);
            // Posted so that NextPageLoader changes currentPage on the main thread.
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(nextPageLoader));
        }
    }

    public EndlessScrollListener(FilteredArticlesActivity activity, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.activity = activity;
    }
}
