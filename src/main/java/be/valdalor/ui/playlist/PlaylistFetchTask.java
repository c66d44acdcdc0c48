package be.valdalor.ui.playlist;

import android.util.Log;

import be.valdalor.core.error.ErrorDialogHelper;
import be.valdalor.core.executor.MainThreadExecutor;
import be.valdalor.util.LambdaRunnable;

import kotlin.collections.CollectionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import be.valdalor.App;
import be.valdalor.data.api.request.CategoriesRequest;
import be.valdalor.logic.LoadResult;
import be.valdalor.logic.playlist.PlaylistEntity;

import java.util.List;

/**
 * A task that fetches the playlists and updates the UI once they are returned.
 *
 * @param page    The page to fetch.
 * @param refresh Whether the call was triggered by a pull-refresh.
 */
public final class PlaylistFetchTask extends Lambda<Object> implements Function0<Object> {

    /**
     * The [Activity] that calls this [PlaylistFetchTask].
     */
    public final PlaylistsActivity activity;

    /**
     * The page that is or has been loaded.
     */
    public final int page;

    /**
     * Whether the loading is refreshing the current page.
     */
    public final boolean refresh;

    /**
     * Fetches the playlists.
     */
    public final void fetchPlaylists() {
        if (this.refresh) {
            // A page task that was still running when the refresh reset these may have set them
            // since; this task runs after it, so the refresh starts from the first page.
            this.activity.nextCursor = "";
            this.activity.scrollListener.hasMore = true;
        }
        // This runs on the background thread and reads nextCursor from the activity, so it uses
        // the cursor left by the previous page.
        LoadResult<List<PlaylistEntity>> result = App.Companion.getInstance().getPlaylistRepository().fetch(3, this.activity.nextCursor, this.page, new CategoriesRequest(), this.refresh);
        if (result instanceof LoadResult.Success) {
            List playlists = (List) ((LoadResult.Success) result).getData();
            if (playlists != null) {
                if (!playlists.isEmpty()) {
                    // The cursor for the next request is the id of a playlist on this page.
                    PlaylistEntity cursorPlaylist = (PlaylistEntity) CollectionsKt.last(playlists);
                    this.activity.nextCursor = cursorPlaylist.getId();
                } else {
                    // An empty page ends pagination until the next refresh sets the flag back to
                    // true.
                    this.activity.scrollListener.hasMore = false;
                }

                // The list is posted even when empty, so a refresh that returns nothing still
                // replaces the adapter's items.
                ShowPlaylists showPlaylists = new ShowPlaylists(playlists);
                MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(showPlaylists));
            } else {
                // Null data only logs a warning; no items are posted, but the refresh indicator is
                // still stopped below.
                Log.w(PlaylistsActivity.TAG, "Unable to retrieve playlists");
            }

            StopRefreshing stopRefreshing = new StopRefreshing();
            // This is posted after ShowPlaylists, and the main-thread handler runs the two in that
            // order.
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(stopRefreshing));
        } else if (result instanceof LoadResult.Failure) {
            String message = ((LoadResult.Failure) result).getError().getMessage();
            if (message == null) {
                // This fallback is used when the error carries no message of its own.
                message = "Error while retrieving playlists";
            }

            Log.e(PlaylistsActivity.TAG, message);
            ShowError showError = new ShowError(result);
            // The error is handled on the main thread because it shows a dialog.
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(showError));
        }
    }

    public PlaylistFetchTask(PlaylistsActivity activity, int page, boolean refresh) {
        super(0);
        this.activity = activity;
        this.page = page;
        this.refresh = refresh;
    }

    @Override
    public Object invoke() {
        fetchPlaylists();
        return Unit.INSTANCE;
    }

    /**
     * Hands the fetched playlists to the adapter, replacing them on a refresh and appending otherwise.
     */
    public final class ShowPlaylists extends Lambda<Object> implements Function0<Object> {
        public final List playlists;

        public ShowPlaylists(List playlists) {
            super(0);
            this.playlists = playlists;
        }

        @Override
        public Object invoke() {
            // A refresh replaces the list; loading a further page appends to it.
            if (refresh) {
                activity.adapter.setItems(playlists);
            } else {
                activity.adapter.addItems(playlists);
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Ends the pull-refresh indicator.
     */
    public final class StopRefreshing extends Lambda<Object> implements Function0<Object> {
        public StopRefreshing() {
            super(0);
        }

        @Override
        public Object invoke() {
            PlaylistsActivity.updateRefreshing(activity, refresh);
            return Unit.INSTANCE;
        }
    }

    /**
     * Ends the loading state and shows the error of a failed request.
     */
    public final class ShowError extends Lambda<Object> implements Function0<Object> {
        public final LoadResult result;

        public ShowError(LoadResult result) {
            super(0);
            this.result = result;
        }

        @Override
        public Object invoke() {
            PlaylistsActivity.updateRefreshing(activity, refresh);
            PlaylistsActivity.getAdapter(activity).stopLoading();
            // The cast holds because ShowError is only built from a Failure result.
            ErrorDialogHelper.Companion.show(activity, ((LoadResult.Failure) result).getTitle(), ((LoadResult.Failure) result).getMessage(), ((LoadResult.Failure) result).getError());
            return Unit.INSTANCE;
        }
    }
}
