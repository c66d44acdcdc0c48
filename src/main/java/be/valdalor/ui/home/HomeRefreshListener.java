package be.valdalor.ui.home;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh reloads both lists; the spinner stops once both have reported again.
 */
public final class HomeRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final AudioHomeActivity activity;

    public HomeRefreshListener(AudioHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.playlistsLoaded = false;
        activity.articlesLoaded = false;
        activity.loadPlaylists(true);
        activity.loadArticles(0, true);
    }
}
