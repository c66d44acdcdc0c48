/*
 * Drives the player under Robolectric with a `MediaHost` rule. Tests connect a
 * `MediaClientHelper`, play an article or a playlist, then work the player screen, the mini player
 * and a media browser. They check session metadata, queue and state, views, started intents,
 * toasts, and the events listed by `tracked()`. Every session-changing step is followed by
 * `settle()` before checks. `play()` advances the main looper's clock so playback time passes.
 */
package be.valdalor;

import static be.valdalor.testing.MediaHost.settle;
import static be.valdalor.testing.MediaHost.tracked;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import be.valdalor.component.MediaSeekBar;
import be.valdalor.core.player.MediaPlaybackService;
import be.valdalor.core.player.client.MediaClientHelper;
import be.valdalor.data.api.request.CategoriesRequest;
import be.valdalor.logic.LoadResult;
import be.valdalor.logic.article.ArticleEntity;
import be.valdalor.testing.MediaHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import player.core.util.PermissionHelper;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The rule supplies the server whose URL prefixes artwork links and whose `stopServer` the
     * browse test calls.
     */
    @Rule
    public final MediaHost host = new MediaHost();
    private App app;

    /**
     * Reads the app singleton before each test; the helpers below build clients and fetch articles
     * through it.
     */
    @Before
    public void findApp() {
        app = App.Companion.getInstance();
    }

    /**
     * Creates a helper on the app context and settles once, so the first command a test sends
     * comes after that setup work.
     */
    private MediaClientHelper connect() {
        MediaClientHelper helper = new MediaClientHelper(app, null);
        settle();
        return helper;
    }

    /**
     * Fetches with the arguments shown and picks the article with the id. The cast expects a
     * `Success` result, so any other result fails with a `ClassCastException`, and an absent id
     * fails at `get()`.
     */
    @SuppressWarnings("unchecked")
    private ArticleEntity article(String id) {
        List<ArticleEntity> all = ((LoadResult.Success<List<ArticleEntity>>) app.getArticleRepository()
                .fetch(20, "", 0, new CategoriesRequest(), true)).getData();
        return all.stream().filter(article -> article.getId().equals(id)).findFirst().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String mediaId(MediaClientHelper helper) {
        return helper.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
    }

    /**
     * `idleFor` moves the main looper's clock forward, running tasks due by then. For example, 31
     * s carries past the end of a 30 s article.
     */
    private static void play(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        settle();
    }

    /**
     * `setup()` creates, starts and resumes the player from its own `createIntent`. The settle
     * lets it pick up the current session state.
     */
    private PlayerActivity startPlayer() {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                PlayerActivity.Companion.createIntent(app)).setup().get();
        settle();
        return player;
    }

    /**
     * Checks each metadata field for one article, then a playlist's queue, the move to the next
     * item when one ends, and an unknown playlist.
     */
    @Test
    public void anArticleOrAPlaylistPlaysWithItsMetadataAndQueue() {
        MediaClientHelper helper = connect();
        helper.playArticle(article("a3"));
        settle();
        MediaMetadataCompat metadata = helper.getMetadata();
        assertEquals("a3", metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
        assertEquals("The winter exhibition opens", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("Culture |Museums| 16 December", metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE));
        assertEquals("Clara Maes", metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals(30000, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // The icon URI is built on the test server's URL, so artwork is served by the rule's
        // server.
        assertEquals(host.server.url() + "files/art-culture.png", metadata.getDescription().getIconUri().toString());
        assertEquals("https://news.example/a3", metadata.getString(MediaPlaybackService.METADATA_KEY_SOURCE_URL));
        // a3 has a source URL but no share URL; the two are separate metadata keys.
        assertNull(metadata.getString(MediaPlaybackService.METADATA_KEY_SHARE_URL));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, helper.getPlaybackState().getState());
        // A single article plays as a queue of one.
        assertEquals(1, helper.mediaController.getQueue().size());

        helper.playPlaylist("p2");
        settle();
        List<String> queue = new ArrayList<>();
        for (MediaSessionCompat.QueueItem item : helper.mediaController.getQueue()) {
            queue.add(item.getDescription().getMediaId());
        }
        // The playlist replaces the queue in its own order, and the segmenter's playlist also
        // holds four items.
        assertEquals(List.of("a3", "a6", "a9", "a12"), queue);
        assertEquals(4, app.getSegmenter().getPlaylist().size());

        // The queue plays through: the next article when one ends, nothing at the end.
        play(Duration.ofSeconds(31));
        // 31 s is past a3's 30000 ms, so playback has moved to the second queue item.
        assertEquals("a6", mediaId(helper));
        // An unknown playlist puts the session in the error state, with the server error text as
        // its message.
        helper.playPlaylist("nope");
        settle();
        assertEquals(PlaybackStateCompat.STATE_ERROR, helper.getPlaybackState().getState());
        assertEquals(app.getString(R.string.error_server_message), helper.getPlaybackState().getErrorMessage().toString());
    }

    /**
     * Builds the player screen over a playing p4 and works each control against the session.
     */
    @Test
    public void playerScreenFollowsTheSessionAndItsButtonsActOnIt() {
        MediaClientHelper helper = connect();
        helper.playPlaylist("p4");
        settle();
        PlayerActivity player = startPlayer();
        assertEquals("City council votes on the new tram line", text(player, R.id.articleTitlePlayerTv));
        assertEquals("News | City | Bram Jacobs", text(player, R.id.legendTv));
        assertEquals("0:00", text(player, R.id.timeElapsed));
        // Only the prefix is checked, so any remaining time from 0:40 to 0:49 passes.
        assertTrue(text(player, R.id.remainingTime).startsWith("- 0:4"));
        // By the time the player settled, the artwork had been downloaded and set as a bitmap.
        assertTrue(((ImageView) player.findViewById(R.id.artworkImageView)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, player.findViewById(R.id.goToWrittenArticleButton).getVisibility());

        // A click pauses and shows the play icon; the second click resumes.
        player.findViewById(R.id.playPauseButton).performClick();
        settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, helper.getPlaybackState().getState());
        assertEquals(R.drawable.ic_play_circle_outline_black,
                shadowOf(((ImageView) player.findViewById(R.id.playPauseButton)).getDrawable()).getCreatedFromResId());
        player.findViewById(R.id.playPauseButton).performClick();
        settle();
        assertEquals(PlaybackStateCompat.STATE_PLAYING, helper.getPlaybackState().getState());

        MediaSeekBar seekBar = player.findViewById(R.id.seekBar);
        seekBar.setProgress(10000);
        // The seek is fired the way the end of a drag fires it, by calling `onStopTrackingTouch`
        // after setting the progress.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        settle();
        // The 200 ms margin allows for playback moving on while it plays.
        assertEquals(10000, helper.getPlaybackState().getPosition(), 200);
        player.findViewById(R.id.rewindButton).performClick();
        settle();
        // From 10 s, rewind lands on 0, and fast-forward then lands on 15 s.
        assertEquals(0, helper.getPlaybackState().getPosition(), 200);
        player.findViewById(R.id.fastForwardButton).performClick();
        settle();
        assertEquals(15000, helper.getPlaybackState().getPosition(), 200);

        // Next is enabled before the last item only; previous leads back.
        assertTrue(player.findViewById(R.id.nextButton).isEnabled());
        // p4 holds two items, a2 then a5, so next reaches the last item and then disables itself.
        player.findViewById(R.id.nextButton).performClick();
        settle();
        assertEquals("a5", mediaId(helper));
        assertFalse(player.findViewById(R.id.nextButton).isEnabled());
        assertTrue(player.findViewById(R.id.previousButton).isEnabled());
        player.findViewById(R.id.previousButton).performClick();
        settle();
        assertEquals("a2", mediaId(helper));
        // Each event names the screen and the media id current when it was sent, so Previous
        // carries a5.
        assertTrue(tracked().containsAll(List.of("open PlayerBar", "send PlayerBar Pause(mediaId=a2)",
                "send PlayerBar Play(mediaId=a2)", "send PlayerBar Seek(mediaId=a2, position=10000)",
                "send PlayerBar Rewind(mediaId=a2)", "send PlayerBar FastForward(mediaId=a2)",
                "send PlayerBar Next(mediaId=a2)", "send PlayerBar Previous(mediaId=a5)")));

        // The queue, and a tap on one of its items.
        player.findViewById(R.id.showQueueButton).performClick();
        settle();
        Fragment queue = player.queueFragment.getValue();
        assertTrue(queue.isVisible());
        ListView list = (ListView) queue.getView();
        // One row per queue item of p4.
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second queue item, a5.
        list.performItemClick(list, 1, 1);
        settle();
        assertEquals("a5", mediaId(helper));

        player.findViewById(R.id.goToWrittenArticleButton).performClick();
        // The article link is started through the app context, so its intent is read from the
        // app's shadow, not the player's.
        Intent article = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals("https://news.example/a5", article.getDataString());
        assertTrue(player.shareMenuItem.isVisible());
        player.onOptionsItemSelected(new RoboMenuItem(R.id.menu_player_share));
        // Share is wrapped in a chooser, so the URL sits in the inner intent's text extra.
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals("https://news.example/share/a5",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(tracked().containsAll(List.of("send PlayerBar OpenArticle(mediaId=a5)", "send PlayerBar Share(mediaId=a5)")));

        // The home item finishes the player.
        player.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(player.isFinishing());
    }

    /**
     * a9 has no links, so the article button and share item are hidden. As a queue of one it has
     * no next item.
     */
    @Test
    public void articleWithoutLinksHidesThemAndASwipeDownClosesThePlayer() {
        MediaClientHelper helper = connect();
        helper.playArticle(article("a9"));
        settle();
        PlayerActivity player = startPlayer();
        assertEquals(View.GONE, player.findViewById(R.id.goToWrittenArticleButton).getVisibility());
        assertFalse(player.shareMenuItem.isVisible());
        assertFalse(player.findViewById(R.id.nextButton).isEnabled());

        View layer = player.findViewById(R.id.playerLayer);
        long now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // The up event lies half the layer's height below the down event, a long enough swipe to
        // close the player.
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 100 + layer.getHeight() / 2f, 0));
        assertTrue(player.isFinishing());
    }

    /**
     * When the only article ends, the end toast shows, playback stops, the queue keeps a3, and the
     * player stays open.
     */
    @Test
    public void endOfTheQueueIsToldAndTheQueueRestored() {
        MediaClientHelper helper = connect();
        helper.playArticle(article("a3"));
        settle();
        PlayerActivity player = startPlayer();
        play(Duration.ofSeconds(31));
        assertEquals(app.getString(R.string.playlist_end_info), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, helper.getPlaybackState().getState());
        assertEquals(1, helper.mediaController.getQueue().size());
        assertEquals("a3", mediaId(helper));
        assertFalse(player.isFinishing());
    }

    /**
     * With nothing played, the player finishes at once and shows the same end toast.
     */
    @Test
    public void playerWithAnEmptyQueueCloses() {
        PlayerActivity player = startPlayer();
        assertTrue(player.isFinishing());
        assertEquals(app.getString(R.string.playlist_end_info), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Without the permission, start only asks for it. With it, the two boolean values lead to a
     * toast with nothing started, or to the player.
     */
    @Test
    public void startingThePlayerNeedsThePermissionAndSomethingToPlay() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf(app).denyPermissions(PermissionHelper.PERMISSION);
        PlayerActivity.Companion.start(screen, false);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
        // Nothing else is started after the request.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertArrayEquals(new String[]{PermissionHelper.PERMISSION},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        shadowOf(app).grantPermissions(PermissionHelper.PERMISSION);
        PlayerActivity.Companion.start(screen, true);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(app.getString(R.string.player_nothing_playing_message), ShadowToast.getTextOfLatestToast());
        // Same granted permission, but with false the player itself is started.
        PlayerActivity.Companion.start(screen, false);
        assertEquals(PlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The mini player hides until something plays, keeps one child when re-attached, then mirrors
     * and controls the session.
     */
    @Test
    public void miniPlayerShowsWhatPlaysAndControlsIt() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MiniPlayerView mini = new MiniPlayerView(screen);
        screen.setContentView(mini);
        settle();
        assertEquals(View.GONE, mini.getVisibility());
        // Attached again, the view keeps its one layout.
        screen.setContentView(new View(screen));
        screen.setContentView(mini);
        settle();
        assertEquals(1, mini.getChildCount());

        MediaClientHelper helper = connect();
        helper.playPlaylist("p4");
        settle();
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals("City council votes on the new tram line", ((TextView) mini.findViewById(R.id.articleTitleTv)).getText().toString());
        assertTrue(((TextView) mini.findViewById(R.id.remainingTime)).getText().toString().startsWith("- 0:4"));
        // The bar's maximum is the 45 s of p4's first item, in milliseconds.
        assertEquals(45000, ((MediaSeekBar) mini.findViewById(R.id.seekBar)).getMax());
        play(Duration.ofSeconds(5));
        // After 5 s of looper time the progress is about 5000.
        assertEquals(5000, ((MediaSeekBar) mini.findViewById(R.id.seekBar)).getProgress(), 200);

        mini.findViewById(R.id.playPauseButton).performClick();
        settle();
        assertEquals(PlaybackStateCompat.STATE_PAUSED, helper.getPlaybackState().getState());
        // Paused at 5 s, the elapsed time reads `0:05`.
        assertEquals("0:05", ((TextView) mini.findViewById(R.id.timeElapsed)).getText().toString());
        mini.findViewById(R.id.nextButton).performClick();
        settle();
        assertEquals("a5", mediaId(helper));
        mini.findViewById(R.id.previousButton).performClick();
        settle();
        assertEquals("a2", mediaId(helper));
        // Events name the host screen by its class string, for example `MiniPlayer(screen=class
        // androidx.appcompat.app.AppCompatActivity)`.
        String screenName = "MiniPlayer(screen=" + AppCompatActivity.class + ")";
        assertTrue(tracked().containsAll(List.of("open " + screenName, "send " + screenName + " Pause(mediaId=a2)",
                "send " + screenName + " Next(mediaId=a2)", "send " + screenName + " Previous(mediaId=a5)")));

        View details = mini.findViewById(R.id.miniPlayerDetailsLayout);
        long now = SystemClock.uptimeMillis();
        // A bare down touch on the details area is enough to start the player.
        details.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(PlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Close hides the view, stops playback and records a Close event.
        mini.findViewById(R.id.closeButton).performClick();
        settle();
        assertEquals(View.GONE, mini.getVisibility());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, helper.getPlaybackState().getState());
        assertTrue(tracked().contains("send " + screenName + " Close"));
        // A queue cleared to null is taken as empty.
        mini.metadataCallback.onQueueChanged(null);
        // With the queue empty, previous is disabled.
        assertFalse(mini.findViewById(R.id.previousButton).isEnabled());
    }

    /**
     * Subscribes to the browse root twice: first while the server runs, then after it has been
     * stopped.
     */
    @Test
    public void browsingTheRootListsThePlaylistsOrFails() {
        List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        MediaBrowserCompat.SubscriptionCallback subscription = new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                children.addAll(items);
            }

            @Override
            public void onError(String parentId) {
                errors.add(parentId);
            }
        };
        // Each attempt disconnects and stops the server afterwards, so only the first one finds it
        // running.
        for (int attempt = 0; attempt < 2; attempt++) {
            MediaBrowserCompat browser = new MediaBrowserCompat(app, new ComponentName(app, MediaPlaybackService.class),
                    new MediaBrowserCompat.ConnectionCallback(), null);
            browser.connect();
            settle();
            browser.subscribe(browser.getRoot(), subscription);
            settle();
            browser.disconnect();
            host.stopServer();
        }
        // All five children come from the successful subscription; the first is the browsable
        // playlist p1.
        assertEquals(5, children.size());
        assertEquals("playlist/p1", children.get(0).getMediaId());
        assertEquals("Today in five minutes", children.get(0).getDescription().getTitle().toString());
        assertTrue(children.get(0).isBrowsable());
        // Exactly one error is recorded, for the root id.
        assertEquals(List.of(MediaPlaybackService.ROOT_ID), errors);
    }
}
