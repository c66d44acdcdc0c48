/*
 * Holds the loaded list and its PlaylistsLoader until it runs. Invoking it passes the list, the
 * loader's activity and its refresh flag to AudioHomeActivity.updatePlaylists.
 */
package be.valdalor.ui.home;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

/**
 * Hands the loaded playlists to the adapter on the main thread.
 */
public final class UpdatePlaylists extends Lambda implements Function0 {

    public final List list;
    public final PlaylistsLoader loader;

    @Override
    public Object invoke() {
        AudioHomeActivity.updatePlaylists(this.loader.activity, this.list, this.loader.refresh);
        return Unit.INSTANCE;
    }

    public UpdatePlaylists(final List list, final PlaylistsLoader loader) {
        super(0);
        this.list = list;
        this.loader = loader;
    }
}
