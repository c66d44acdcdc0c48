/*
 * A one-argument function object, usable wherever a PlaylistEntity to Unit function is expected.
 * Each call starts the intent PlaylistDetailActivity.Companion.createIntent builds from the held
 * activity and the tapped playlist.
 */
package be.valdalor.ui.playlist;

import android.app.Activity;

import be.valdalor.logic.playlist.PlaylistEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * A tap on a playlist opens its detail.
 */
public final class PlaylistClickListener extends Lambda<Unit> implements Function1<PlaylistEntity, Unit> {
    public final Activity activity;

    public PlaylistClickListener(Activity activity) {
        super(1);
        this.activity = activity;
    }

    @Override
    public Unit invoke(PlaylistEntity playlist) {
        activity.startActivity(PlaylistDetailActivity.Companion.createIntent(activity, playlist));
        return Unit.INSTANCE;
    }
}
