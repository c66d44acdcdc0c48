/*
 * Home screen showing a horizontal row of playlists and a paged list of articles inside a
 * pull-to-refresh scroll view. onCreate wires both RecyclerViews, the click listeners, the scroll
 * listener and the refresh listener, then starts both loads. loadPlaylists and loadArticles call
 * startLoading on their adapter and submit a loader to the background executor. The loaders write
 * the shared fields page, lastArticleId, the scroll listener's canLoadMore and the two loaded
 * flags. The article callbacks come back through updateTopArticles and hideRefreshIndicator.
 */
package be.valdalor.ui.home;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.valdalor.common.view.SpaceItemDecoration;
import be.valdalor.core.executor.BackgroundExecutor;
import be.valdalor.core.player.client.MediaClientHelper;
import be.valdalor.ui.BaseActivity;
import be.valdalor.ui.article.ArticleClickListener;
import be.valdalor.ui.article.ArticlesAdapter;
import be.valdalor.ui.playlist.PlaylistClickListener;
import be.valdalor.ui.playlist.PlaylistItemSize;
import be.valdalor.ui.playlist.PlaylistsAdapter;
import be.valdalor.util.LambdaRunnable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import be.valdalor.App;
import be.valdalor.R;
import be.valdalor.data.actionbar.ActionBarDefaults;
import be.valdalor.data.actionbar.ActionBarHelper;

import java.util.HashMap;
import java.util.List;

public final class AudioHomeActivity extends BaseActivity {

    public static final String TAG = AudioHomeActivity.class.getSimpleName();

    /**
     * Page size for the article repository. A non-empty page moves the cursor forward; an empty
     * page stops further scroll loads.
     */
    static final int ARTICLES_PER_PAGE = 5;
    /**
     * Current article page number. The first article load in onCreate passes it while it is still
     * 0, each scroll load raises it first, and a refresh sets it to the value passed to
     * loadArticles.
     */
    public int page = 0;
    /**
     * Set by the loaders on the background thread once a Success or Failure result comes back; a
     * refresh only stops the spinner when both flags are true.
     */
    public boolean playlistsLoaded;
    public boolean articlesLoaded;

    /**
     * A grid is used only when this is true and the device is a tablet; the flag is also passed to
     * the articles adapter.
     */
    public final boolean gridEnabled = true;

    /**
     * The adapters and the media client are built lazily on their first getValue, which onCreate
     * triggers after the content view is set.
     */
    public final Lazy<ArticlesAdapter> topArticlesAdapterDelegate = LazyKt.lazy(new Function0<ArticlesAdapter>() {
        @Override
        public ArticlesAdapter invoke() {
            return new ArticlesAdapter(AudioHomeActivity.this, R.layout.article_item, gridEnabled);
        }
    });
    public final Lazy<PlaylistsAdapter> playlistsAdapterDelegate = LazyKt.lazy(new Function0<PlaylistsAdapter>() {
        @Override
        public PlaylistsAdapter invoke() {
            return new PlaylistsAdapter(AudioHomeActivity.this, PlaylistItemSize.FIXED_WIDTH, R.layout.playlist_item);
        }
    });
    /**
     * Created with a null second argument; onDestroy releases it through getValue, which would
     * build it there if nothing had used it yet.
     */
    public final Lazy<MediaClientHelper> mediaClientHelperDelegate = LazyKt.lazy(new Function0<MediaClientHelper>() {
        @Override
        public MediaClientHelper invoke() {
            return new MediaClientHelper(AudioHomeActivity.this, null);
        }
    });

    /**
     * Order matters: index 0 is the articles adapter, 1 the playlists adapter and 2 the media
     * client.
     */
    public static final KProperty[] propertyReferences;
    public static final Companion Companion;

    static {
        KProperty[] properties = new KProperty[3];
        PropertyReference1Impl topArticlesReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AudioHomeActivity.class), "topArticlesAdapter",
                "getTopArticlesAdapter()Lbe/valdalor/ui/article/ArticlesAdapter;");
        Reflection.property1(topArticlesReference);
        properties[0] = topArticlesReference;
        PropertyReference1Impl playlistsReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AudioHomeActivity.class), "playlistsAdapter",
                "getPlaylistsAdapter()Lbe/valdalor/ui/playlist/PlaylistsAdapter;");
        Reflection.property1(playlistsReference);
        properties[1] = playlistsReference;
        PropertyReference1Impl mediaClientReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AudioHomeActivity.class), "mediaClientHelper",
                "getMediaClientHelper()Lbe/valdalor/core/player/client/MediaClientHelper;");
        Reflection.property1(mediaClientReference);
        properties[2] = mediaClientReference;
        propertyReferences = properties;
        Companion = new Companion();
    }

    /**
     * Paging cursor for articles. It is empty before the first page; after that it holds the id of
     * the last article received. A refresh resets it both in loadArticles and again in
     * ArticlesLoader.
     */
    public String lastArticleId = "";
    /**
     * Shared with ArticlesLoader, which clears canLoadMore when a page comes back empty and sets
     * it again on a refresh.
     */
    public final ScrollListener scrollListener = new ScrollListener(this);
    public HashMap<Integer, View> viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final AudioHomeActivity activity = this;
        // The theme must be set before views are inflated, so it comes ahead of super.onCreate and
        // setContentView; the dark variant follows the dark_icons_status_bar resource.
        setTheme(getResources().getBoolean(R.bool.dark_icons_status_bar) ? R.style.AskInfo_AppTheme_NoActionBar_Dark
                : R.style.AskInfo_AppTheme_NoActionBar);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_home_activity);

        setupToolbar(null, false);
        // The helper can be null, so the open call is skipped in that case; onDestroy closes the
        // same Home entry under the same check.
        ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
        if (actionBarHelper != null) {
            actionBarHelper.open(ActionBarDefaults.Home.INSTANCE);
        }

        // Customize title
        TextView playlistsTitle = (TextView) findCachedView(R.id.playlistsTitle);
        playlistsTitle.setText(App.Companion.getInstance().getConfiguration().getPlaylistsTitle());

        // Set volume control stream to media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Set colors for refresh indicator
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedView(R.id.swipeRefreshHome);
        swipeRefreshLayout.setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.askinfo_action_color, null));

        // Setup playlists adapter and decoration
        RecyclerView playlists = (RecyclerView) findCachedView(R.id.recyclerViewPlaylists);
        playlists.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        playlists.setAdapter(getPlaylistsAdapter());
        int playlistsMargin = (int) playlists.getResources().getDimension(R.dimen.rv_playlists_margin);
        playlists.addItemDecoration(new SpaceItemDecoration(playlistsMargin));

        // Tablets with the grid enabled get a two-column grid with spacing; all other devices get
        // a single list with dividers.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        boolean isGrid = isTablet && gridEnabled;

        // Setup articles layout manager and decoration, different depending on display size
        LinearLayoutManager articlesLayoutManager;
        if (isGrid) {
            articlesLayoutManager = new GridLayoutManager(activity, 2);
        } else {
            articlesLayoutManager = new LinearLayoutManager(activity);
        }

        RecyclerView.ItemDecoration articlesDecoration;
        if (isGrid) {
            int articlesMargin = (int) getResources().getDimension(R.dimen.rv_articles_margin);
            articlesDecoration = new SpaceItemDecoration(articlesMargin);
        } else {
            // A LinearLayoutManager built with only a context is vertical, so the dividers fall
            // between rows.
            int orientation = articlesLayoutManager.getOrientation();
            articlesDecoration = new DividerItemDecoration(this, orientation);
        }

        // Setup articles adapter with layout manager and decoration
        RecyclerView articles = (RecyclerView) findCachedView(R.id.recyclerViewTopArticles);
        articles.setLayoutManager(articlesLayoutManager);
        articles.setAdapter(getTopArticlesAdapter());
        articles.addItemDecoration(articlesDecoration);

        // Setup callbacks for articles and playlists
        ArticlesAdapter articlesAdapter = getTopArticlesAdapter();
        // The click listener shares the lazily built media client that onDestroy later releases.
        articlesAdapter.listener = new ArticleClickListener(activity,
                mediaClientHelperDelegate.getValue(),
                ActionBarDefaults.Home.INSTANCE);

        getPlaylistsAdapter().listener = new PlaylistClickListener(activity);

        AppCompatButton moreButton = (AppCompatButton) findCachedView(R.id.allPlaylistsButton);
        moreButton.setOnClickListener(new AllPlaylistsClickListener(activity));

        AppCompatButton filterButton = (AppCompatButton) findCachedView(R.id.filterArticlesButton);
        filterButton.setOnClickListener(new FilterArticlesClickListener(activity));

        // Set home scroll listener
        NestedScrollView homeScrollView = (NestedScrollView) findCachedView(R.id.nestedScrollViewHome);
        // Scroll-driven paging: ScrollListener's onLoadMore requests the next page unless the
        // articles adapter is already loading.
        homeScrollView.setOnScrollChangeListener(scrollListener);

        // Set refresh listener
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findCachedView(R.id.swipeRefreshHome);
        refreshLayout.setOnRefreshListener(new HomeRefreshListener(activity));

        // Initial playlists load
        loadPlaylists(false);

        // Initial articles load
        loadArticles(page, false);
    }

    @Override
    public void onBackPressed() {
        finish();  // essentially identical to the default behavior, but adds finish() animation
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The toolbar home button closes the screen, going through finish so that the slide-down
        // transition is used.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void setupToolbar(String title, boolean reverse) {
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Toolbar logo, falling back to the default logo
        int logoResId = App.Companion.getInstance().getConfiguration().getToolbarLogo();
        AppCompatImageView toolbarIcon = (AppCompatImageView) findCachedView(R.id.toolbarIcon);
        // Any configured value above -1, including 0, is used as the logo resource id; -1 or lower
        // falls back to the default drawable.
        toolbarIcon.setImageResource(logoResId > -1 ? logoResId : R.drawable.default_toolbar_logo);

        // Show a close icon when this activity is the task root
        if (isTaskRoot() && getResources().getBoolean(R.bool.dark_icons_status_bar)) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp);
            }

        } else if (isTaskRoot() && !getResources().getBoolean(R.bool.dark_icons_status_bar)) {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            }
        }

        // BaseActivity always receives a null title and reverse set to true, whatever arguments
        // this override was given.
        super.setupToolbar(null, true);
    }

    @Override
    public void onDestroy() {
        ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
        if (actionBarHelper != null) {
            // Mirrors the open call in onCreate.
            actionBarHelper.close(ActionBarDefaults.Home.INSTANCE);
        }

        // The media client is released before the base teardown runs.
        mediaClientHelperDelegate.getValue().release();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish, so the slide-down pair replaces the default exit
        // animation; both onBackPressed and the home button come through here.
        overridePendingTransition(R.anim.slide_down_finish_enter, R.anim.slide_down_finish_exit);
    }

    public final ArticlesAdapter getTopArticlesAdapter() {
        return topArticlesAdapterDelegate.getValue();
    }

    public final PlaylistsAdapter getPlaylistsAdapter() {
        return playlistsAdapterDelegate.getValue();
    }

    public final void loadPlaylists(final boolean refresh) {
        getPlaylistsAdapter().startLoading(refresh);
        PlaylistsLoader runnable = new PlaylistsLoader(this, refresh);
        BackgroundExecutor.Companion.getExecutor().submit(new LambdaRunnable(runnable));
    }

    public final void loadArticles(final int page, final boolean refresh) {
        // startLoading runs on the main thread before the submit; ScrollListener checks the
        // adapter's loading field before it requests another page.
        getTopArticlesAdapter().startLoading(refresh);

        // A refresh resets the cursor, the page number and scroll paging here on the main thread;
        // ArticlesLoader repeats the cursor and canLoadMore reset when it runs.
        if (refresh) {
            lastArticleId = "";
            this.page = page;
            scrollListener.canLoadMore = true;
        }

        ArticlesLoader runnable = new ArticlesLoader(this, page, refresh);
        BackgroundExecutor.Companion.getExecutor().submit(new LambdaRunnable(runnable));
    }

    /**
     * Each view is looked up only once: the first call for an id runs findViewById and stores the
     * result, and later calls return the stored view. A null result is stored, but it reads back
     * as a miss, so that id is looked up again on the next call.
     */
    public View findCachedView(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(resId);
        if (view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }

    /**
     * Default-argument helper: when bit 2 of mask is set, refresh is forced to false whatever was
     * passed in. ScrollListener passes mask 2, so its loads always append; mask 0 keeps the given
     * refresh value.
     */
    public static void loadArticlesDefault(AudioHomeActivity activity, int page, boolean refresh, int mask) {
        if ((mask & 2) != 0) {
            refresh = false;
        }

        activity.loadArticles(page, refresh);
    }

    /**
     * Called on the main thread from ArticlesLoaded: a refresh replaces the adapter's items, and a
     * page load appends to them.
     */
    public static final void updateTopArticles(AudioHomeActivity activity, List list, boolean refresh) {
        if (refresh) {
            activity.getTopArticlesAdapter().setItems(list);
        } else {
            activity.getTopArticlesAdapter().addItems(list);
        }

    }

    /**
     * Uses the same replace-or-append rule for the playlists adapter.
     */
    public static final void updatePlaylists(AudioHomeActivity activity, List list, boolean refresh) {
        if (refresh) {
            activity.getPlaylistsAdapter().setItems(list);
        } else {
            activity.getPlaylistsAdapter().addItems(list);
        }

    }

    /**
     * The spinner only stops for a refresh, and only when both loaded flags are true; for example,
     * refresh true with playlistsLoaded true and articlesLoaded false leaves it spinning.
     */
    public final void updateRefreshIndicator(boolean refresh) {
        if (refresh && playlistsLoaded && articlesLoaded) {
            SwipeRefreshLayout layout = (SwipeRefreshLayout) findCachedView(R.id.swipeRefreshHome);
            layout.setRefreshing(false);
        }

    }

    public static final void hideRefreshIndicator(AudioHomeActivity activity, boolean refresh) {
        activity.updateRefreshIndicator(refresh);
    }

    public static final int getPage(AudioHomeActivity activity) {
        return activity.page;
    }

    public static final ArticlesAdapter getTopArticlesAdapterOf(AudioHomeActivity activity) {
        return activity.getTopArticlesAdapter();
    }

    public static final class Companion {

        /**
         * NEW_TASK lets this intent start the activity from a context that is not an activity, and
         * SINGLE_TOP reuses an instance already at the top instead of stacking a second one.
         */
        public final Intent createIntent(Context context) {
            Intent intent = new Intent(context, AudioHomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return intent;
        }
        private Companion() {
        }
    }
}
