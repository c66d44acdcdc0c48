/*
 * A no-argument function holding the detail activity and its playlist. Invoking it downloads the
 * image URL synchronously through ImageLoader.download. It then posts the bitmap to the
 * main-thread handler, so the header view is touched only there.
 */
package be.valdalor.ui.playlist;

import android.graphics.Bitmap;
import android.widget.ImageView;

import be.valdalor.R;
import be.valdalor.core.executor.MainThreadExecutor;
import be.valdalor.logic.playlist.PlaylistEntity;
import be.valdalor.util.ImageLoader;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Runs on the background executor: downloads the playlist's picture and shows it in the header.
 */
public final class PlaylistInfoLoader extends Lambda<Unit> implements Function0<Unit> {
    public final PlaylistDetailActivity activity;
    public final PlaylistEntity playlist;

    public PlaylistInfoLoader(PlaylistDetailActivity activity, PlaylistEntity playlist) {
        super(0);
        this.activity = activity;
        this.playlist = playlist;
    }

    @Override
    public Unit invoke() {
        Bitmap picture = ImageLoader.INSTANCE.download(playlist.getImageUrl());
        // A null bitmap, from a null URL or a failed download, leaves the header unchanged.
        if (picture != null) {
            MainThreadExecutor.Companion.getHandler().post(() ->
                    ((ImageView) activity.findCachedViewById(R.id.playlistImage)).setImageBitmap(picture));
        }
        return Unit.INSTANCE;
    }
}
