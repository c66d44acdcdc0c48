/*
 * Background task submitted by loadPlaylists that fetches the home playlists and reports back
 * through the main-thread handler. On success it posts UpdatePlaylists when the data is not null,
 * then posts PlaylistsDone in every case. On failure it logs the error and posts PlaylistsFailed.
 * In both branches it sets the activity's playlistsLoaded flag before posting, so the
 * refresh-indicator check can see that this side has finished.
 */
package be.valdalor.ui.home;

import be.valdalor.core.executor.MainThreadExecutor;
import be.valdalor.util.LambdaRunnable;

import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import be.valdalor.App;
import be.valdalor.data.api.request.CategoriesRequest;
import be.valdalor.logic.LoadResult;
import be.valdalor.logic.playlist.PlaylistEntity;

import java.util.List;

/**
 * Retrieves the home playlists on a background thread.
 */
public final class PlaylistsLoader extends Lambda implements Function0 {

    public final AudioHomeActivity activity;
    public final boolean refresh;

    @Override
    public Object invoke() {
        // Always asks for four playlists from the start, with an empty cursor and page 0; unlike
        // the articles, there is no paging, and only the refresh flag changes between calls.
        LoadResult<List<PlaylistEntity>> result = App.Companion.getInstance().getPlaylistRepository().fetch(4,
                "",
                0,
                new CategoriesRequest(),
                this.refresh);
        if (result instanceof LoadResult.Success) {
            List list = (List) ((LoadResult.Success) result).getData();
            if (list != null) {
                UpdatePlaylists runnable = new UpdatePlaylists(list, this);
                MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(runnable));
            } else {
                Log.w(AudioHomeActivity.TAG, "Unable to retrieve playlists");
            }

            activity.playlistsLoaded = true;
            PlaylistsDone done = new PlaylistsDone(this);
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(done));
        } else if (result instanceof LoadResult.Failure) {
            // Logs the error's own message, or a fixed text when that message is null.
            String message = ((LoadResult.Failure) result).getError().getMessage();
            Log.e(AudioHomeActivity.TAG, message == null ? "Error while retrieving playlists" : message);
            activity.playlistsLoaded = true;
            PlaylistsFailed failed = new PlaylistsFailed(this, result);
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(failed));
        }

        return Unit.INSTANCE;
    }

    public PlaylistsLoader(final AudioHomeActivity activity, final boolean refresh) {
        super(0);
        this.activity = activity;
        this.refresh = refresh;
    }
}
