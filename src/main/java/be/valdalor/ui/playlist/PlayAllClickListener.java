package be.valdalor.ui.playlist;

import android.view.View;

import be.valdalor.core.player.client.MediaClientHelper;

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
        MediaClientHelper.playPlaylist$default(activity.getMediaClientHelper(), activity.getPlaylist().getId(), null, 2);
    }
}
