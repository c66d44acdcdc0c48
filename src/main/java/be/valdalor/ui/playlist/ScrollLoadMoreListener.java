package be.valdalor.ui.playlist;

import androidx.recyclerview.widget.LinearLayoutManager;

import be.valdalor.core.executor.MainThreadExecutor;
import be.valdalor.util.LambdaRunnable;
import be.valdalor.widget.scroll.EndlessRecyclerScrollListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * An [EndlessRecyclerScrollListener] implementation that handles the paginated loading of the playlists.
 *
 * @param linearLayoutManager The [LinearLayoutManager] that handles the scrolling.
 */
public final class ScrollLoadMoreListener extends EndlessRecyclerScrollListener {

    /**
     * The [Activity] that this [ScrollLoadMoreListener] is retrieving data for.
     */
    public final PlaylistsActivity activity;

    @Override
    public void onLoadMore() {
        // No new page is requested while the adapter is loading, which avoids duplicate requests
        // while scrolling continues.
        if (!this.activity.adapter.loading) {
            LoadNextPage loadNextPage = new LoadNextPage();
            // Posting delays the load until the current scroll callback has returned.
            MainThreadExecutor.Companion.getHandler().post(new LambdaRunnable(loadNextPage));
        }

    }

    public ScrollLoadMoreListener(PlaylistsActivity activity, LinearLayoutManager linearLayoutManager) {
        super(linearLayoutManager);
        this.activity = activity;
    }

    /**
     * Advances the activity to the next page and loads it.
     */
    public final class LoadNextPage extends Lambda<Object> implements Function0<Object> {
        public LoadNextPage() {
            super(0);
        }

        @Override
        public Object invoke() {
            PlaylistsActivity playlistsActivity = activity;
            // The page is advanced before loading, e.g. page 3 becomes 4 and page 4 is requested.
            playlistsActivity.page = PlaylistsActivity.getPage(playlistsActivity) + 1;
            // Mask 2 forces refresh to false, so the cursor and end-of-list flag are kept.
            PlaylistsActivity.loadPageWithDefaults(playlistsActivity, PlaylistsActivity.getPage(playlistsActivity), false, 2);
            return Unit.INSTANCE;
        }
    }
}
