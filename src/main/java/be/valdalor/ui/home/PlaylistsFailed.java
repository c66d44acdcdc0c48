/*
 * Runs after a failed playlists load. It hides the refresh indicator according to the loader's
 * refresh flag and ends the playlists adapter's loading state. It then shows the failure's title,
 * message and error through ErrorDialogHelper.
 */
package be.valdalor.ui.home;

import be.valdalor.core.error.ErrorDialogHelper;
import be.valdalor.logic.LoadResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Ends the playlists' loading and shows the failure; only built from a Failure.
 */
public final class PlaylistsFailed extends Lambda implements Function0 {

    public final PlaylistsLoader loader;
    public final LoadResult result;

    @Override
    public Object invoke() {
        AudioHomeActivity activity = this.loader.activity;
        AudioHomeActivity.hideRefreshIndicator(activity, this.loader.refresh);
        activity.getPlaylistsAdapter().stopLoading();
        // The cast throws ClassCastException for a Success, so the constructor must get a Failure.
        LoadResult.Failure failure = (LoadResult.Failure) this.result;
        ErrorDialogHelper.Companion.show(activity, failure.getTitle(), failure.getMessage(), failure.getError());
        return Unit.INSTANCE;
    }

    public PlaylistsFailed(final PlaylistsLoader loader, final LoadResult result) {
        super(0);
        this.loader = loader;
        this.result = result;
    }
}
