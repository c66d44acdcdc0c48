package be.valdalor.core.player;

import android.util.Log;

import c.r.c_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Zero-arity lambda that passes the stored list reference to the callback's b.
 */
public final class PlaylistsLoadedCallback extends Lambda implements Function0 {
    public final List playlists;
    public final c_2.m callback;

    @Override
    public Object invoke() {
        // Logs at warning level; a null list throws here, so b never runs.
        Log.w(MediaPlaybackService.TAG, new StringBuilder("Loading ").append(this.playlists.size()).append(" playlists").toString());
        this.callback.b(this.playlists);
        return Unit.INSTANCE;
    }


    public PlaylistsLoadedCallback(List playlists, c_2.m callback) {
        super(0);
        this.playlists = playlists;
        this.callback = callback;
    }
}
