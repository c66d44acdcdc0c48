/*
 * Each click starts the intent that PlaylistsActivity.Companion.createIntent builds from the held
 * AudioHomeActivity, which is both the context and the starter.
 */
package be.valdalor.ui.home;

import android.view.View;

import be.valdalor.ui.playlist.PlaylistsActivity;

/**
 * "All playlists" opens the playlists screen.
 */
public final class AllPlaylistsClickListener implements View.OnClickListener {
    public final AudioHomeActivity activity;

    public AllPlaylistsClickListener(AudioHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(PlaylistsActivity.Companion.createIntent(activity));
    }
}
