package player.core.media.client.callback;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

/**
 * Base of the session callbacks of the player screens: keeps the last metadata and shows the
 * session's error message when playback fails.
 */
public class MediaCallbackBase extends MediaControllerCompat.Callback {
    public final Context context;
    public MediaMetadataCompat metadata;

    public MediaCallbackBase(Context context) {
        this.context = context;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        if (state != null && state.getState() == PlaybackStateCompat.STATE_ERROR && state.getErrorMessage() != null) {
            Toast.makeText(context, state.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
