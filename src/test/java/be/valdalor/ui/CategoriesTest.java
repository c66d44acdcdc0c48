/*
 * Runs the categories grid and a category's article list against the local server and the real
 * playback service, set up per test by the MediaHost rule. Each step that queues background work
 * is followed by settle() before its results are checked. The checks cover adapter contents,
 * paging, pull-to-refresh, the intent started by a click, playback through the media controller,
 * tracked log lines and the error dialog shown once the server is stopped.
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

import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.client.ui.category.RefreshListener;

import be.valdalor.App;
import be.valdalor.R;
import be.valdalor.logic.article.ArticleEntity;
import be.valdalor.logic.category.CategoryEntity;
import be.valdalor.testing.MediaHost;
import be.valdalor.ui.adapter.ArticlesRefreshListener;
import be.valdalor.ui.article.FilteredArticlesActivity;
import be.valdalor.ui.category.CategoriesActivity;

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

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {
    /**
     * A category built in the test, with no image, passed to the article screen through its
     * intent.
     */
    private static final CategoryEntity NEWS = new CategoryEntity("news", "News", null, 0);
    /**
     * A new host, with its own server and service, is made for each test and torn down after it.
     */
    @Rule
    public final MediaHost host = new MediaHost();
    private App app;

    @Before
    public void findApp() {
        app = App.Companion.getInstance();
    }

    private static List<String> ids(FilteredArticlesActivity screen) {
        return screen.adapter.getItems().stream().map(ArticleEntity::getId).collect(Collectors.toList());
    }

    @Test
    public void categoriesGridRefreshesAndOpensACategory() {
        ActivityController<CategoriesActivity> controller = Robolectric.buildActivity(CategoriesActivity.class).setup();
        settle();
        CategoriesActivity screen = controller.get();
        assertEquals(5, screen.adapter.getItemCount());
        assertEquals(app.getString(R.string.categories_title), screen.getSupportActionBar().getTitle().toString());
        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) screen.findViewById(R.id.recyclerViewPlaylistsGrid)).getLayoutManager();
        // Grid positions 3 and 4 (the fourth and fifth categories) span 1 and 2 respectively.
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(3));
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(4));

        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshCategories);
        swipe.setRefreshing(true);
        // The listener is invoked directly instead of through a gesture. The adapter's loading
        // flag is already set before any background work has run.
        new RefreshListener(screen).onRefresh();
        assertTrue(screen.adapter.loading);
        settle();
        assertFalse(swipe.isRefreshing());
        assertFalse(screen.adapter.loading);
        assertEquals(5, screen.adapter.getItemCount());

        ((RecyclerView) screen.findViewById(R.id.recyclerViewPlaylistsGrid)).getChildAt(2).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(FilteredArticlesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("sport", ((CategoryEntity) opened.getSerializableExtra(FilteredArticlesActivity.IntentFactory.EXTRA_CATEGORY)).getId());

        controller.destroy();
        // Opening and closing the screen are tracked under the default title.
        assertTrue(tracked().containsAll(List.of("open Default", "close Default")));
        host.stopServer();
        // A fresh screen built after the server stops fails its load and shows the network error
        // in a dialog.
        Robolectric.buildActivity(CategoriesActivity.class).setup();
        settle();
        assertEquals(app.getString(R.string.error_network_message), dialogMessage());
    }

    @Test
    public void categoryArticlesPageRefreshAndPlay() {
        ActivityController<FilteredArticlesActivity> controller = Robolectric.buildActivity(FilteredArticlesActivity.class,
                FilteredArticlesActivity.intentFactory.createIntent(app, NEWS)).setup();
        settle();
        FilteredArticlesActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recyclerViewFilteredArticles);
        // Each scroll to the last item asks for the next page, and settle lets it arrive. Three
        // rounds reach the end of the news category's five articles and clear hasMore.
        for (int scrolls = 0; scrolls < 3; scrolls++) {
            list.scrollToPosition(screen.adapter.getItemCount() - 1);
            settle();
        }
        assertEquals(List.of("a1", "a2", "a5", "a8", "a11"), ids(screen));
        assertFalse(screen.endlessScrollListener.hasMore);

        // The refresh comes while a page load still waits for the background thread.
        CountDownLatch held = holdBackground();
        // This page load queues behind the held task, so the refresh below happens before the load
        // runs.
        screen.loadArticles(screen.currentPage, false);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshFilteredArticles);
        swipe.setRefreshing(true);
        new ArticlesRefreshListener(screen).onRefresh();
        assertTrue(screen.endlessScrollListener.hasMore);
        held.countDown();
        settle();
        assertFalse(swipe.isRefreshing());
        // After both finish, the list still holds the same five articles, with no page appended
        // twice.
        assertEquals(List.of("a1", "a2", "a5", "a8", "a11"), ids(screen));

        // Tapping the third row plays a5 through the media controller. The tracked line carries
        // both the category and the media ID.
        list.getChildAt(2).performClick();
        settle();
        assertEquals("a5", screen.mediaClientHelper.getValue().getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertTrue(tracked().contains("send Title(id=news) Play(mediaId=a5)"));

        swipe.setRefreshing(true);
        host.stopServer();
        // A refresh with the server down must still stop the spinner and clear loading as well as
        // show the network error.
        screen.loadArticles(0, true);
        settle();
        assertFalse(swipe.isRefreshing());
        assertFalse(screen.adapter.loading);
        assertEquals(app.getString(R.string.error_network_message), dialogMessage());
        controller.destroy();
        assertTrue(tracked().containsAll(List.of("open Title(id=news)", "close Title(id=news)")));

        // Without the category extra, the screen refuses to create.
        assertThrows(IllegalStateException.class, () -> Robolectric.buildActivity(FilteredArticlesActivity.class).create());
    }
}
