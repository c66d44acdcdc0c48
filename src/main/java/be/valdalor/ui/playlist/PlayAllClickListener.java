/*
 * A click asks the activity's MediaClientHelper to play the playlist by id; before the helper
 * connects, playPlaylist does nothing and the tap is lost.
 */
package be.valdalor.ui.playlist;

import android.view.View;

/**
 * "Play all" plays the playlist from its first article.
 */
public final class PlayAllClickListener implements View.OnClickListener {
    public final PlaylistDetailActivity activity;

    public PlayAllClickListener(PlaylistDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.getMediaClientHelper().playPlaylist(activity.getPlaylist().getId());
    }
}
