/*
 * Tests the home screen, the playlists grid and the playlist detail screen under Robolectric, with
 * the MediaHost rule in place; its stopServer is what the error cases use to make loads fail. Each
 * test opens its screen through start, which sets the activity up and calls settle, after which
 * the first pages are expected to be on screen; settle is called again after every click or load
 * whose result is checked. Several tests take the latch from holdBackground so that a page load is
 * still pending when a refresh begins, then count it down to check that the refresh's result wins.
 * The open, close and send entries that tracked() returns are checked at the end of several tests.
 */
package be.valdalor.ui;

import static be.valdalor.testing.MediaHost.dialogMessage;
import static be.valdalor.testing.MediaHost.holdBackground;
import static be.valdalor.testing.MediaHost.settle;
import static be.valdalor.testing.MediaHost.tracked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import be.valdalor.App;
import be.valdalor.PlayerActivity;
import be.valdalor.R;
import be.valdalor.core.player.client.MediaClientHelper;
import be.valdalor.logic.playlist.PlaylistEntity;
import be.valdalor.testing.MediaHost;
import be.valdalor.ui.category.CategoriesActivity;
import be.valdalor.ui.home.AudioHomeActivity;
import be.valdalor.ui.home.HomeRefreshListener;
import be.valdalor.ui.playlist.PlaylistDetailActivity;
import be.valdalor.ui.playlist.PlaylistsActivity;

import client.app.ui.playlist.PlaylistRefreshListener;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;


@RunWith(RobolectricTestRunner.class)
public class HomeAndPlaylistsTest {
    /**
     * Shared by the detail tests: 6 and 225000 are expected on screen as "6 articles" and
     * 00:03:45, which is 225 seconds; the share URI makes the share item visible; p5 is the id
     * that appears in the tracked entries.
     */
    private static final PlaylistEntity WEEKEND = new PlaylistEntity("p5", "Weekend listening", 6, 225000,
            URI.create("https://news.example/share/p5"), null);
    /**
     * A new MediaHost is made for each test, so stopping its server in one test does not carry
     * over to the next.
     */
    @Rule
    public final MediaHost host = new MediaHost();
    private App app;

    @Before
    public void findApp() {
        // Read again before each test because Robolectric creates a fresh application for every
        // test. The configuration and strings it returns are what the assertions compare against.
        app = App.Companion.getInstance();
    }

    /**
     * setup() drives the activity through create, start and resume and makes its window visible. A
     * null intent is enough for screens that need no extras, but PlaylistDetailActivity needs its
     * playlist extra; the last test shows it failing without one.
     */
    private static <T extends android.app.Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns. Successive calls therefore see
        // each started activity once, in order, and give null when nothing new was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsPlaylistsAndPagesTheTopArticles() {
        ActivityController<AudioHomeActivity> controller = start(AudioHomeActivity.class, null);
        AudioHomeActivity home = controller.get();
        assertEquals(app.getConfiguration().getPlaylistsTitle(), text(home, R.id.playlistsTitle));
        assertEquals(4, home.getPlaylistsAdapter().getItemCount());
        RecyclerView playlists = home.findViewById(R.id.recyclerViewPlaylists);
        // The first playlist cell must be exactly playlist_item_width wide, not stretched to fill
        // the RecyclerView.
        assertEquals(home.getResources().getDimensionPixelSize(R.dimen.playlist_item_width), playlists.getChildAt(0).getWidth());
        assertEquals(5, home.getTopArticlesAdapter().getItemCount());

        // Scrolled to the bottom: the next pages, up to an empty one.
        NestedScrollView scroll = home.findViewById(R.id.nestedScrollViewHome);
        // There are five items per page (5 at start, 10 after one load in the next test). Scroll 1
        // brings the list to 10 and scroll 2 to 12, because page 2 holds only two items. Scroll 3
        // asks for page 3, which comes back empty and turns canLoadMore off. Scroll 4 must then
        // load nothing, so page stays at 3.
        for (int scrolls = 0; scrolls < 4; scrolls++) {
            // The listener is called directly, with scrollY equal to the content height, as a
            // scroll to the very bottom would report it.
            home.scrollListener.onScrollChange(scroll, 0, scroll.getChildAt(0).getHeight(), 0, 0);
            settle();
        }
        assertEquals(12, home.getTopArticlesAdapter().getItemCount());
        assertFalse(home.scrollListener.canLoadMore);
        assertEquals(3, home.page);

        // Destroying the screen makes it log its close entry, next to the open entry it logged
        // during setup.
        controller.destroy();
        assertTrue(tracked().containsAll(List.of("open Home", "close Home")));
    }

    @Test
    public void homeRefreshStopsTheSpinnerOnceBothListsAnswered() {
        AudioHomeActivity home = start(AudioHomeActivity.class, null).get();
        // One extra page brings the list to 10. The first id is kept so the test can check that
        // the refresh starts over from the same first page.
        home.scrollListener.onLoadMore();
        settle();
        assertEquals(10, home.getTopArticlesAdapter().getItemCount());
        String first = home.getTopArticlesAdapter().getItems().get(0).getId();

        // The refresh comes while a page load still waits for the background thread.
        CountDownLatch held = holdBackground();
        // The latch holds this load back, so it is still pending when the refresh below begins.
        home.scrollListener.onLoadMore();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefreshHome);
        swipe.setRefreshing(true);
        // The playlists half of the refresh is marked done by hand. The spinner may then stop only
        // once the top articles answer, and the latch still blocks them.
        new HomeRefreshListener(home).onRefresh();
        home.playlistsLoaded = true;
        home.updateRefreshIndicator(true);
        assertTrue(swipe.isRefreshing());
        // Releasing the latch lets both the held page load and the refresh answer. The expected 5
        // items and page 0 show that the held page was not added on top of the refreshed first
        // page.
        held.countDown();
        settle();
        assertFalse(swipe.isRefreshing());
        assertEquals(5, home.getTopArticlesAdapter().getItemCount());
        assertEquals(first, home.getTopArticlesAdapter().getItems().get(0).getId());
        assertEquals(0, home.page);
    }

    @Test
    public void homeWithTheServerDownEndsLoadingAndShowsTheError() {
        // The server is stopped before the screen starts, so both first loads fail. Each adapter
        // must still leave its loading state, and the network error dialog must appear.
        host.stopServer();
        AudioHomeActivity home = start(AudioHomeActivity.class, null).get();
        assertFalse(home.getTopArticlesAdapter().loading);
        assertFalse(home.getPlaylistsAdapter().loading);
        assertEquals(app.getString(R.string.error_network_message), dialogMessage());
    }

    @Test
    public void homeLeadsToTheOtherScreensAndPlaysAnArticle() {
        AudioHomeActivity home = start(AudioHomeActivity.class, null).get();
        home.findViewById(R.id.allPlaylistsButton).performClick();
        // Each click's intent is read with nextStarted before the next click, since that call
        // removes it.
        assertEquals(PlaylistsActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.filterArticlesButton).performClick();
        assertEquals(CategoriesActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        RecyclerView playlists = home.findViewById(R.id.recyclerViewPlaylists);
        // Child 1 is the second playlist, p2, which reaches the detail screen as a Serializable
        // extra under this key.
        playlists.getChildAt(1).performClick();
        Intent detail = nextStarted(home);
        assertEquals(PlaylistDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("p2", ((PlaylistEntity) detail.getSerializableExtra("PlaylistDetailActivity.EXTRA_PLAYLIST")).getId());

        RecyclerView articles = home.findViewById(R.id.recyclerViewTopArticles);
        // Clicking the second row sends Play for a2. After settle, the mini player shows that
        // article's title, the layout two levels above its details is visible, and only the played
        // row shows the playing indicator.
        articles.getChildAt(1).performClick();
        settle();
        assertTrue(tracked().contains("send Home Play(mediaId=a2)"));
        assertEquals("City council votes on the new tram line", text(home, R.id.articleTitleTv));
        assertEquals(View.VISIBLE, ((View) home.findViewById(R.id.miniPlayerDetailsLayout).getParent().getParent()).getVisibility());
        View indicator = articles.getChildAt(1).findViewById(R.id.playingIndicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(View.GONE, articles.getChildAt(0).findViewById(R.id.playingIndicator).getVisibility());
    }

    @Test
    public void homeToolbarShowsTheConfiguredLogoAndClosesAsTaskRoot() {
        AudioHomeActivity home = start(AudioHomeActivity.class, null).get();
        assertEquals(R.drawable.default_toolbar_logo,
                shadowOf(((ImageView) home.findViewById(R.id.toolbarIcon)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_close_white_24dp,
                shadowOf(((Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon()).getCreatedFromResId());
        // Up is selected with the close icon as navigation icon; the screen must finish.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(home.isFinishing());

        // A screen started after this configuration change is expected to show the new logo
        // instead of the default one.
        app.getConfiguration().setToolbarLogo(R.drawable.ic_share_black_24dp);
        AudioHomeActivity configured = start(AudioHomeActivity.class, null).get();
        assertEquals(R.drawable.ic_share_black_24dp,
                shadowOf(((ImageView) configured.findViewById(R.id.toolbarIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playlistsGridPagesRefreshesAndOpensADetail() {
        ActivityController<PlaylistsActivity> controller = start(PlaylistsActivity.class, null);
        PlaylistsActivity screen = controller.get();
        RecyclerView grid = screen.findViewById(R.id.recyclerViewPlaylistsGrid);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // Grid position 0 takes two spans and position 1 takes one, so the first cell is wider
        // than the ones after it.
        assertEquals(2, layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(1));
        assertEquals(5, screen.adapter.getItemCount());

        // Scrolling to the last cell asks for another page. None comes, so the list stays at 5 and
        // hasMore turns false.
        grid.scrollToPosition(4);
        settle();
        assertEquals(5, screen.adapter.getItemCount());
        assertFalse(screen.scrollListener.hasMore);

        // The refresh replaces the list from the start page; the grid then fills up again. It comes
        // while a page load still waits for the background thread.
        CountDownLatch held = holdBackground();
        // A load of the current page is held by the latch. The refresh must then turn hasMore back
        // on at once, before either answer arrives.
        screen.loadPage(screen.page, false);
        new PlaylistRefreshListener(screen).onRefresh();
        assertTrue(screen.scrollListener.hasMore);
        held.countDown();
        settle();
        // After the release the grid holds p1 to p5 once each, in order, so the held page added no
        // duplicates behind the refreshed first page.
        assertEquals(List.of("p1", "p2", "p3", "p4", "p5"),
                screen.adapter.getItems().stream().map(PlaylistEntity::getId).collect(Collectors.toList()));

        grid.getChildAt(0).performClick();
        assertEquals(PlaylistDetailActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        controller.destroy();
        assertTrue(tracked().containsAll(List.of("open Playlists", "close Playlists")));

        // A second grid screen started with the server down must show the network error.
        host.stopServer();
        start(PlaylistsActivity.class, null);
        assertEquals(app.getString(R.string.error_network_message), dialogMessage());
    }

    @Test
    public void playlistDetailShowsThePlaylistAndPagesItsArticles() {
        // createIntent puts WEEKEND into the intent. Its title is expected on the collapsing
        // toolbar rather than in a TextView.
        ActivityController<PlaylistDetailActivity> controller = start(PlaylistDetailActivity.class,
                PlaylistDetailActivity.Companion.createIntent(app, WEEKEND));
        PlaylistDetailActivity detail = controller.get();
        assertEquals("Weekend listening",
                ((CollapsingToolbarLayout) detail.findViewById(R.id.collapsingToolbar)).getTitle().toString());
        assertEquals("6 articles", text(detail, R.id.playlistTotalArticlesTv));
        // The 225000 of WEEKEND is formatted as 00:03:45 and placed inside the
        // playlist_total_duration string.
        assertEquals(app.getString(R.string.playlist_total_duration, "00:03:45"), text(detail, R.id.playlistDurationTv));

        RecyclerView list = detail.findViewById(R.id.recyclerViewPlaylistArticles);
        // Each pass scrolls to the current last row. With five per page, the passes bring in the
        // sixth and last article and then find no more, so hasMore ends false.
        for (int scrolls = 0; scrolls < 3; scrolls++) {
            list.scrollToPosition(detail.articlesAdapter.getItemCount() - 1);
            settle();
        }
        assertEquals(6, detail.articlesAdapter.getItemCount());
        assertFalse(detail.getArticlesScrollListener().hasMore);

        // Play all is expected to queue all 6 articles, with a6 as the current item in the
        // helper's metadata.
        detail.findViewById(R.id.playAllButton).performClick();
        settle();
        MediaClientHelper helper = detail.getMediaClientHelper();
        assertEquals("a6", helper.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertEquals(6, helper.mediaController.getQueue().size());

        // A refresh while a page load still waits for the background thread starts from the top.
        CountDownLatch held = holdBackground();
        // A held load of the current page is followed by a refresh from page 0. Once the latch is
        // released, only the first 5 articles must remain.
        detail.loadArticles(detail.page, false);
        detail.loadArticles(0, true);
        held.countDown();
        settle();
        assertEquals(5, detail.articlesAdapter.getItemCount());

        SwipeRefreshLayout swipe = detail.findViewById(R.id.swipeRefreshPlaylist);
        // The spinner is set by hand and the server is stopped, so this refresh fails. It must
        // still stop the spinner and show the error.
        swipe.setRefreshing(true);
        host.stopServer();
        detail.loadArticles(0, true);
        settle();
        assertFalse(swipe.isRefreshing());
        assertEquals(app.getString(R.string.error_network_message), dialogMessage());

        controller.destroy();
        // Entries for this screen are keyed by PlaylistKey with the playlist id.
        assertTrue(tracked().containsAll(List.of("open PlaylistKey(id=p5)", "close PlaylistKey(id=p5)")));
    }

    @Test
    public void playlistDetailMenuSharesQueuesAndOpensThePlayer() {
        PlaylistDetailActivity detail = start(PlaylistDetailActivity.class,
                PlaylistDetailActivity.Companion.createIntent(app, WEEKEND)).get();
        // WEEKEND has a share URI, so the share item is visible. The p3 playlist further down has
        // none, and its item is hidden.
        assertTrue(detail.shareMenuItem.isVisible());
        // onMenuOpened is given a menu holding the share item; this is what sends the
        // ShareMenuEvent checked below.
        RoboMenu menu = new RoboMenu(detail);
        menu.add(0, R.id.menu_share, 0, "share");
        detail.onMenuOpened(0, menu);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        // The started intent wraps the real share intent in EXTRA_INTENT, and that inner intent
        // carries the playlist's share URI as EXTRA_TEXT.
        Intent share = nextStarted(detail);
        assertEquals("https://news.example/share/p5",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_to_queue));
        settle();
        assertEquals(6, detail.getMediaClientHelper().mediaController.getQueue().size());
        // With no active network, the second queue request fails at once and shows the error
        // dialog without any settle.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_to_queue));
        assertEquals(app.getString(R.string.error_network_message), dialogMessage());
        assertTrue(tracked().containsAll(List.of("send PlaylistKey(id=p5) ShareMenuEvent(playlistId=p5)",
                "send PlaylistKey(id=p5) ShareEvent(playlistId=p5)", "send PlaylistKey(id=p5) QueueEvent(playlistId=p5)")));

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.default_menu_player));
        assertEquals(PlayerActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

        PlaylistDetailActivity unshared = start(PlaylistDetailActivity.class, PlaylistDetailActivity.Companion.createIntent(app,
                new PlaylistEntity("p3", "Sport round-up", 3, 120000, null, null))).get();
        assertFalse(unshared.shareMenuItem.isVisible());
        // Built without an intent, the screen has no playlist extra and throws
        // IllegalStateException from create.
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(PlaylistDetailActivity.class).create());
    }
}
