package be.valdalor.ui.playlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.valdalor.core.executor.BackgroundExecutor;
import be.valdalor.ui.BaseActivity;
import be.valdalor.ui.playlist.PlaylistItemSize;
import be.valdalor.ui.playlist.PlaylistsAdapter;
import be.valdalor.ui.playlist.PlaylistClickListener;
import client.app.ui.playlist.PlaylistRefreshListener;
import be.valdalor.util.LambdaRunnable;
import be.valdalor.common.view.SpaceItemDecoration;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import be.valdalor.App;
import be.valdalor.R;
import be.valdalor.data.actionbar.ActionBarDefaults;
import be.valdalor.data.actionbar.ActionBarHelper;

import java.util.HashMap;

/**
 * The [Activity] that presents the playlists to the user.
 */
public final class PlaylistsActivity extends BaseActivity {
    /**
     * The current page that is shown.
     */
    public int page;

    /**
     * The [PlaylistsAdapter] responsible for the data binding to the [RecyclerView].
     */
    public final PlaylistsAdapter adapter = new PlaylistsAdapter(this, PlaylistItemSize.NO_FIXED_WIDTH, R.layout.playlist_item);

    /**
     * The [GridLayoutManager] that is used by this [Activity].
     */
    public final Lazy<GridLayoutManager> gridLayoutManager;

    /**
     * The [ScrollLoadMoreListener] that notifies the [activity] if the user scrolls to the bottom of the list.
     */
    public final ScrollLoadMoreListener scrollListener;

    /**
     * The cursor used to request the next page of playlists.
     */
    public String nextCursor;

    /**
     * Reading the lazy value here creates the GridLayoutManager during construction, so the scroll
     * listener and onCreate use the same instance.
     */
    public PlaylistsActivity() {
        /**
         * Creates the [GridLayoutManager] with two spans on first access.
         */
        final class GridLayoutManagerInitializer extends Lambda<GridLayoutManager> implements Function0<GridLayoutManager> {
            @Override
            public GridLayoutManager invoke() {
                return new GridLayoutManager(PlaylistsActivity.this, 2);
            }

            public GridLayoutManagerInitializer() {
                super(0);
            }
        }
        this.gridLayoutManager = LazyKt.lazy(new GridLayoutManagerInitializer());
        // This is the starting cursor; loadPage resets to this same value on every refresh.
        this.nextCursor = "";
        this.scrollListener = new ScrollLoadMoreListener(this, this.gridLayoutManager.getValue());
    }

    /**
     * Loads a new page.
     *
     * @param page    The new page.
     * @param refresh Whether a refresh should be performed.
     */
    public final void loadPage(int page, boolean refresh) {
        // Called before the task is submitted, so the adapter enters its loading state before any
        // background work starts.
        this.adapter.startLoading(refresh);

        if (refresh) {
            // A refresh restarts pagination: the cursor, the page number and the end-of-list flag
            // go back to their starting values.
            this.nextCursor = "";
            this.page = page;
            // This re-enables scroll loading after an empty page switched it off.
            this.scrollListener.hasMore = true;
        }
        PlaylistFetchTask asyncTask = new PlaylistFetchTask(this, page, refresh);

        // The fetch runs off the main thread; the task posts its UI updates back to the main
        // thread itself.
        BackgroundExecutor.Companion.getExecutor().submit(new LambdaRunnable(asyncTask));
    }

    /**
     * Stops the refreshing of the [SwipeRefreshLayout] after a refresh load.
     *
     * @param refresh Whether the load was a refresh.
     */
    public final void stopRefreshing(boolean refresh) {
        if (refresh) {
            SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) this.findCachedViewById(R.id.swipeRefreshPlaylists);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Lazily created by findCachedViewById and kept for the lifetime of the activity.
     */
    public HashMap<Integer, View> findViewCache;

    /**
     * The companion object is introduced as a place to store the static members and helper functions of an [Activity].
     */
    public static final PlaylistsActivity.Companion Companion;
    public static final KProperty[] gridLayoutManagerProperties;
    public static final String TAG;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean darkIcons = this.getResources().getBoolean(R.bool.dark_icons_status_bar);
        int theme = darkIcons ? R.style.AskInfo_AppTheme_Dark : R.style.AskInfo_AppTheme;
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        this.setTheme(theme);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.playlists_activity);
        // The first load uses the configured start page with refresh set, which resets the cursor,
        // page and end-of-list flag.
        this.loadPage(App.Companion.getInstance().getConfiguration().getStartPage(), true);

        ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
        if (actionBarHelper != null) {
            // Closed again in onDestroy.
            actionBarHelper.open(ActionBarDefaults.Playlists.INSTANCE);
        }

        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) this.findCachedViewById(R.id.swipeRefreshPlaylists);
        swipeRefresh.setColorSchemeColors(ResourcesCompat.getColor(this.getResources(), R.color.askinfo_action_color, null));
        RecyclerView recyclerView = (RecyclerView) this.findCachedViewById(R.id.recyclerViewPlaylistsGrid);
        GridLayoutManager layoutManager = this.gridLayoutManager.getValue();
        // With this lookup the first item spans the whole two-column row.
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
        // The dimension is truncated to whole pixels.
        int margin = (int) recyclerView.getResources().getDimension(R.dimen.rv_playlists_margin);
        recyclerView.addItemDecoration(new SpaceItemDecoration(margin));
        this.adapter.listener = new PlaylistClickListener(this);
        ((RecyclerView) this.findCachedViewById(R.id.recyclerViewPlaylistsGrid)).addOnScrollListener(this.scrollListener);
        ((SwipeRefreshLayout) this.findCachedViewById(R.id.swipeRefreshPlaylists)).setOnRefreshListener(new PlaylistRefreshListener(this));
        this.loadPage(this.page, false);
    }

    /**
     * Static accessor used by ScrollLoadMoreListener to read the page.
     */
    public static final int getPage(PlaylistsActivity activity) {
        return activity.page;
    }

    /**
     * Loads the page; bit 2 of the mask makes the refresh flag default to false.
     */
    public static void loadPageWithDefaults(PlaylistsActivity activity, int page, boolean refresh, int mask) {
        // When bit 2 of the mask is set, refresh is forced to false whatever was passed in, e.g.
        // mask 2 with refresh true still loads without a refresh.
        if ((mask & 2) != 0) {
            refresh = false;
        }

        activity.loadPage(page, refresh);
    }

    /**
     * Static entry point used by the fetch task's main-thread callbacks.
     */
    public static final void updateRefreshing(PlaylistsActivity activity, boolean refresh) {
        activity.stopRefreshing(refresh);
    }

    public static final PlaylistsAdapter getAdapter(PlaylistsActivity activity) {
        return activity.adapter;
    }

    public View findCachedViewById(int id) {
        // A miss stores null, and get then returns null again, so an id with no view is looked up
        // on every call.
        if (this.findViewCache == null) {
            this.findViewCache = new HashMap<>();
        }

        View view = this.findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.findViewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Mirrors the open in onCreate.
        ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
        if (actionBarHelper != null) {
            actionBarHelper.close(ActionBarDefaults.Playlists.INSTANCE);
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Only the home (up) item closes the screen; every other item goes to the superclass.
        if (item.getItemId() != android.R.id.home) {
            handled = super.onOptionsItemSelected(item);
        } else {
            finish();
            handled = true;
        }
        return handled;
    }

    static {
        KProperty[] properties = new KProperty[1];
        // The property reference describes the lazily created gridLayoutManager; index 0 of
        // gridLayoutManagerProperties refers to it.
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PlaylistsActivity.class), "gridLayoutManager", "getGridLayoutManager()Landroidx/recyclerview/widget/GridLayoutManager;");
        Reflection.property1(property);
        properties[0] = property;
        gridLayoutManagerProperties = properties;
        Companion = new PlaylistsActivity.Companion();
        // The tag is the simple class name, "PlaylistsActivity".
        TAG = PlaylistsActivity.class.getSimpleName();
    }

    public static final class Companion {
        /**
         * Creates an [Intent] to start this [Activity].
         *
         * @param context The context of the [Activity] that wants to start the [PlaylistsActivity].
         *
         * @return The [Intent] that can be used to start this [PlaylistsActivity].
         */
        public final Intent createIntent(Context context) {
            return new Intent(context, PlaylistsActivity.class);
        }

        private Companion() {
        }
    }
}
