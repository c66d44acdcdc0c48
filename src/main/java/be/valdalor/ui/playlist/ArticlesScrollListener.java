/*
 * Takes the activity from its ScrollListenerFactory. When the endless scroll listener asks for
 * more, it advances the activity's page and loads that page without refresh.
 */
package be.valdalor.ui.playlist;

import androidx.recyclerview.widget.LinearLayoutManager;

import be.valdalor.widget.scroll.EndlessRecyclerScrollListener;

/**
 * Loads the playlist detail's next page of articles, unless a load is still running.
 */
public final class ArticlesScrollListener extends EndlessRecyclerScrollListener {
    public final PlaylistDetailActivity activity;

    public ArticlesScrollListener(ScrollListenerFactory factory, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.activity = factory.activity;
    }

    @Override
    public void onLoadMore() {
        // While the adapter is loading, the page is neither advanced nor requested, so it does not
        // advance twice for one load.
        if (!activity.articlesAdapter.loading) {
            activity.page = activity.page + 1;
            activity.loadArticles(activity.page, false);
        }
    }
}
