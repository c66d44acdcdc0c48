/*
 * A pull calls loadArticles on the detail activity with page 0 and refresh true, without changing
 * the activity's page field.
 */
package be.valdalor.ui.playlist;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh reloads the playlist's articles from the first page.
 */
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final PlaylistDetailActivity activity;

    public RefreshListener(PlaylistDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadArticles(0, true);
    }
}
