package be.valdalor.core.player;

import android.util.Log;

import androidx.media.MediaBrowserServiceCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Zero-arity lambda that passes the stored list reference to the callback's sendResult.
 */
public final class PlaylistsLoadedCallback extends Lambda implements Function0 {
    public final List playlists;
    public final MediaBrowserServiceCompat.Result callback;

    @Override
    public Object invoke() {
        // Logs at warning level; a null list throws here, so sendResult never runs.
        Log.w(MediaPlaybackService.TAG, new StringBuilder("Loading ").append(this.playlists.size()).append(" playlists").toString());
        this.callback.sendResult(this.playlists);
        return Unit.INSTANCE;
    }


    public PlaylistsLoadedCallback(List playlists, MediaBrowserServiceCompat.Result callback) {
        super(0);
        this.playlists = playlists;
        this.callback = callback;
    }
}
