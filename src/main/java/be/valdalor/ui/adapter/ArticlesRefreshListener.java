/*
 * Each pull calls loadArticles on the FilteredArticlesActivity with its category's firstPage and
 * refresh true, so the list restarts where that category's articles begin.
 */
package be.valdalor.ui.adapter;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.valdalor.ui.article.FilteredArticlesActivity;

/**
 * Pull-to-refresh reloads the category's articles from its first page.
 */
public final class ArticlesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final FilteredArticlesActivity activity;

    public ArticlesRefreshListener(FilteredArticlesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadArticles(activity.getCategory().getFirstPage(), true);
    }
}
