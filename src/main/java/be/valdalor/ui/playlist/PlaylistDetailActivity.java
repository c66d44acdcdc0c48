/*
 * Shows one playlist's header and a paged, pull-to-refresh list of its articles, with share, queue
 * and player menu actions. The playlist arrives as a serializable intent extra built by
 * Companion.createIntent and is read lazily. Article loading is shared with ArticleLoader and its
 * follow-up tasks through the public fields page, lastArticleId and articlesAdapter and through
 * the scroll listener's hasMore flag. loadArticles submits a loader to the background executor,
 * and the loader posts adapter updates, spinner stops and error dialogs back to the main thread.
 * Action bar events go out under a PlaylistKey for this playlist, opened in onCreate and closed in
 * onDestroy.
 */
package be.valdalor.ui.playlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.valdalor.App;
import be.valdalor.PlayerActivity;
import be.valdalor.R;
import be.valdalor.core.executor.BackgroundExecutor;
import be.valdalor.core.player.client.MediaClientHelper;
import be.valdalor.data.actionbar.ActionBarDefaults;
import be.valdalor.data.actionbar.ActionBarEvents;
import be.valdalor.data.actionbar.ActionBarHelper;
import be.valdalor.logic.playlist.PlaylistEntity;
import be.valdalor.ui.BaseActivity;
import be.valdalor.ui.article.ArticleClickListener;
import be.valdalor.ui.article.ArticlesAdapter;
import be.valdalor.util.LambdaRunnable;
import be.valdalor.util.NetworkHelper;
import be.valdalor.util.ShareHelper;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.button.MaterialButton;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class PlaylistDetailActivity extends BaseActivity {
    public static final Companion Companion = new Companion();
    public static final String TAG = PlaylistDetailActivity.class.getSimpleName();
    private static final String EXTRA_PLAYLIST = "PlaylistDetailActivity.EXTRA_PLAYLIST";

    /**
     * Starts at zero as an int field, so the first load in onCreate passes page 0; here it is
     * assigned only by loadArticles on a refresh.
     */
    public int page;
    public MenuItem shareMenuItem;
    /**
     * Created on first use by findCachedViewById; maps view ids to the views found for them.
     */
    public HashMap<Integer, View> viewCache;
    public final ArticlesAdapter articlesAdapter = new ArticlesAdapter(this, R.layout.article_item, false);
    public final Lazy<MediaClientHelper> mediaClientHelper;
    /**
     * Holds null when the activity has no intent or the extra is missing; onCreate then throws.
     */
    public final Lazy<PlaylistEntity> playlist;
    /**
     * Paging cursor: the id of the last article loaded, reset on refresh; ArticleLoader reads and
     * writes it from the background thread.
     */
    public String lastArticleId;
    public final Lazy<LinearLayoutManager> layoutManagerArticles;
    /**
     * Built by ScrollListenerFactory on first access; ArticleLoader clears its hasMore flag on an
     * empty page, and a refresh sets it again.
     */
    public final Lazy<ArticlesScrollListener> articlesScrollListener;

    public PlaylistDetailActivity() {
        mediaClientHelper = LazyKt.lazy(() -> new MediaClientHelper(this, null));
        playlist = LazyKt.lazy(() -> {
            Intent intent = getIntent();
            return (PlaylistEntity) (intent != null ? intent.getSerializableExtra(EXTRA_PLAYLIST) : null);
        });
        lastArticleId = "";
        layoutManagerArticles = LazyKt.lazy(() -> new LinearLayoutManager(this));
        articlesScrollListener = LazyKt.lazy(new ScrollListenerFactory(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is chosen from a boolean resource and has to be set before super.onCreate so
        // that the views inflated afterwards use it.
        setTheme(getResources().getBoolean(R.bool.dark_icons_status_bar_playlist)
                ? R.style.AskInfo_AppTheme_NoActionBar_Transparent_Dark
                : R.style.AskInfo_AppTheme_NoActionBar_Transparent);
        super.onCreate(savedInstanceState);

        // Init UI
        if (getPlaylist() == null) {
            // Failing here lets the rest of onCreate call getPlaylist().getId() without null
            // checks.
            throw new IllegalStateException("A playlist is required");
        }
        setContentView(R.layout.playlist_detail_activity);
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
        if (actionBarHelper != null) {
            // Opens this playlist's key so that the later send calls in the menu handlers and the
            // close in onDestroy address the same key.
            actionBarHelper.open(new ActionBarDefaults.PlaylistKey(getPlaylist().getId()));
        }

        ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshPlaylist))
                .setColorSchemeColors(ResourcesCompat.getColor(getResources(), R.color.askinfo_action_color, null));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Does nothing while shareMenuItem is still null; onCreateOptionsMenu calls it again once
        // the item has been found.
        updateShareVisibility();

        // Show the playlist's details
        PlaylistEntity playlist = getPlaylist();
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findCachedViewById(R.id.collapsingToolbar);
        collapsingToolbar.setTitle(playlist.getTitle());

        TextView playlistTotalArticlesTv = (TextView) findCachedViewById(R.id.playlistTotalArticlesTv);
        // The count is passed twice: once to pick the plural form and once as the format argument.
        playlistTotalArticlesTv.setText(getResources().getQuantityString(R.plurals.selection_count_articles,
                playlist.getTotalArticles(), playlist.getTotalArticles()));

        TextView playlistDurationTv = (TextView) findCachedViewById(R.id.playlistDurationTv);
        long totalDuration = playlist.getTotalDuration();
        // The total is treated as milliseconds and formatted in GMT, so the time of day equals the
        // duration: 3,725,000 ms shows as 01:02:05, and a negative total is clamped to zero and
        // shows 00:00:00.
        SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        playlistDurationTv.setText(getString(
                R.string.playlist_total_duration,
                durationFormat.format(new Date(totalDuration < 0L ? 0L : totalDuration))));

        ((ImageView) findCachedViewById(R.id.playlistImage)).setColorFilter(
                ContextCompat.getColor(this, R.color.askinfo_playlist_big_photo_overlay),
                PorterDuff.Mode.SRC_OVER);

        BackgroundExecutor.Companion.getExecutor().submit(new LambdaRunnable(new PlaylistInfoLoader(this, playlist)));

        // Init articles list
        RecyclerView recyclerViewPlaylistArticles = (RecyclerView) findCachedViewById(R.id.recyclerViewPlaylistArticles);
        // The same lazy LinearLayoutManager gives the divider its orientation and is handed to the
        // scroll listener.
        recyclerViewPlaylistArticles.setLayoutManager(getLayoutManagerArticles());
        recyclerViewPlaylistArticles.setAdapter(articlesAdapter);
        recyclerViewPlaylistArticles.addItemDecoration(new DividerItemDecoration(
                recyclerViewPlaylistArticles.getContext(), getLayoutManagerArticles().getOrientation()));

        // Article clicks are reported under the same PlaylistKey that the action bar helper was
        // opened with.
        articlesAdapter.listener = new ArticleClickListener(this, getMediaClientHelper(),
                new ActionBarDefaults.PlaylistKey(getPlaylist().getId()));
        ((MaterialButton) findCachedViewById(R.id.playAllButton)).setOnClickListener(new PlayAllClickListener(this));
        ((RecyclerView) findCachedViewById(R.id.recyclerViewPlaylistArticles)).addOnScrollListener(getArticlesScrollListener());
        ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshPlaylist)).setOnRefreshListener(new RefreshListener(this));

        // Init & load articles
        loadArticles(page, false);
    }

    /**
     * A refresh resets the cursor and page, then sets the scroll listener's hasMore flag. Other
     * loads keep the cursor, so the next page is appended. The loader reads lastArticleId and page
     * when it runs, not when it is submitted.
     */
    public final void loadArticles(int page, boolean isRefreshing) {
        // The adapter enters its loading state before the work is queued; ErrorPresenter ends it
        // on failure.
        articlesAdapter.startLoading(isRefreshing);
        if (isRefreshing) {
            this.lastArticleId = "";
            this.page = page;
            getArticlesScrollListener().hasMore = true;
        }

        // Each call submits a new loader; nothing here cancels or waits for a loader that is
        // already running.
        ArticleLoader loader = new ArticleLoader(this, isRefreshing);
        BackgroundExecutor.Companion.getExecutor().submit(new LambdaRunnable(loader));
    }

    /**
     * Non-refresh loads leave the SwipeRefreshLayout alone; RefreshStopper and ErrorPresenter pass
     * the loader's flag in.
     */
    public final void stopRefreshing(boolean refresh) {
        if (refresh) {
            SwipeRefreshLayout swipeRefreshPlaylist = (SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshPlaylist);
            swipeRefreshPlaylist.setRefreshing(false);
        }
    }

    // Looks up views by id and keeps them for later calls
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        // A missing id is stored as null, so a lookup that found nothing calls findViewById again
        // on the next request.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final ArticlesScrollListener getArticlesScrollListener() {
        return articlesScrollListener.getValue();
    }

    public final LinearLayoutManager getLayoutManagerArticles() {
        return layoutManagerArticles.getValue();
    }

    public final MediaClientHelper getMediaClientHelper() {
        return mediaClientHelper.getValue();
    }

    public final PlaylistEntity getPlaylist() {
        return playlist.getValue();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.playlist_menu, menu);

        // Setup MenuItem
        applyStatusBarStyle(menu, android.R.color.white, R.bool.dark_icons_status_bar_playlist);
        shareMenuItem = menu.findItem(R.id.menu_share);
        // Runs again now that the item exists: share stays visible only when the playlist has a
        // share URL.
        updateShareVisibility();
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The share-menu event is sent only for a menu that contains the share item.
        if ((menu != null ? menu.findItem(R.id.menu_share) : null) != null) {
            ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
            if (actionBarHelper != null) {
                actionBarHelper.send(new ActionBarDefaults.PlaylistKey(getPlaylist().getId()),
                        new ActionBarEvents.ShareMenuEvent(getPlaylist().getId()));
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    public final void updateShareVisibility() {
        MenuItem shareMenuItem = this.shareMenuItem;
        if (shareMenuItem != null) {
            PlaylistEntity playlist = getPlaylist();
            shareMenuItem.setVisible((playlist != null ? playlist.getShareUrl() : null) != null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.menu_share) {
            URI shareUrl = getPlaylist().getShareUrl();
            // Without a share URL, choosing the share item does nothing.
            if (shareUrl != null) {
                ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
                if (actionBarHelper != null) {
                    actionBarHelper.send(new ActionBarDefaults.PlaylistKey(getPlaylist().getId()),
                            new ActionBarEvents.ShareEvent(getPlaylist().getId()));
                }

                ShareHelper.INSTANCE.share(this, shareUrl);
            }
        } else if (itemId == R.id.menu_add_to_queue) {
            ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
            if (actionBarHelper != null) {
                actionBarHelper.send(new ActionBarDefaults.PlaylistKey(getPlaylist().getId()),
                        new ActionBarEvents.QueueEvent(getPlaylist().getId()));
            }

            // The queue event above is sent whether or not the device is online.
            if (NetworkHelper.INSTANCE.isConnected(this)) {
                getMediaClientHelper().playPlaylist(getPlaylist().getId());
            } else {
                NetworkHelper.INSTANCE.showOfflineDialog(this);
            }
        } else if (itemId == R.id.default_menu_player) {
            PlayerActivity.Companion.start(this, true);
        } else {
            // Items not handled here go to the base class, and its result is returned instead of
            // true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is routed through finish so it gets the same slide-down transition.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish so that the slide-down animation replaces the default
        // exit transition.
        overridePendingTransition(R.anim.slide_down_finish_enter, R.anim.slide_down_finish_exit);
    }

    @Override
    public void onDestroy() {
        PlaylistEntity playlist = getPlaylist();
        // getPlaylist can be null here when the intent lacked the extra.
        if (playlist != null) {
            ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
            if (actionBarHelper != null) {
                actionBarHelper.close(new ActionBarDefaults.PlaylistKey(playlist.getId()));
            }
        }
        // getMediaClientHelper creates the helper here if nothing used it earlier, and it is then
        // released.
        getMediaClientHelper().release();
        super.onDestroy();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Uses the same extra key that the lazy playlist field reads back with
         * getSerializableExtra.
         */
        public final Intent createIntent(Context context, PlaylistEntity playlist) {
            return new Intent(context, PlaylistDetailActivity.class)
                    .putExtra(EXTRA_PLAYLIST, playlist);
        }
    }
}
