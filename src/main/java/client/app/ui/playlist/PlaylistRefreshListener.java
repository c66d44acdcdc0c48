/*
 * Answers a pull-to-refresh gesture by asking the held playlists activity to load the start page,
 * passing true. The start page is read from the app-wide configuration anew on each refresh.
 */
package client.app.ui.playlist;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.valdalor.App;
import be.valdalor.ui.playlist.PlaylistsActivity;

/**
 * Pull-to-refresh reloads the playlists from the configured start page.
 */
public final class PlaylistRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final PlaylistsActivity activity;

    public PlaylistRefreshListener(PlaylistsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.loadPage(App.Companion.getInstance().getConfiguration().getStartPage(), true);
    }
}
