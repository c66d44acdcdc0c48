/*
 * Full-screen player screen that sends commands through MediaClientHelper and mirrors the media
 * session's state in its views. onCreate wires each control to a transport command, logging an
 * analytics event first through logPlayerEvent, which needs the current item's media id. The
 * lazily built MediaCallback is registered when onConnected fires, re-added in onResume only after
 * that, and removed in onPause and finish. Its callbacks store the latest metadata in
 * mediaMetadata, which the share, article and logging code read. A queue fragment is added at
 * creation and starts hidden when the layout has a player layer.
 */
package be.valdalor;

import player.core.ArtworkLoader;
import player.core.QueueFragment;
import player.core.SwipeToDismissTouchListener;
import player.core.extensions.MediaUtils;
import player.core.media.client.callback.MediaCallbackBase;
import be.valdalor.core.player.client.MediaClientHelper;
import be.valdalor.core.executor.BackgroundExecutor;
import be.valdalor.util.LambdaRunnable;
import player.core.util.PermissionHelper;
import be.valdalor.util.ShareHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;

import be.valdalor.component.MarqueeTextView;
import be.valdalor.component.MediaSeekBar;
import be.valdalor.component.PreviousButtonAutoEnabling;

import com.google.android.material.button.MaterialButton;

import be.valdalor.data.actionbar.ActionBarDefaults;
import be.valdalor.data.actionbar.ActionBarHelper;
import app.base.service.analytics.PlayerEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

/**
 * The MediaClientHelper built in onCreate receives this activity as its callback, so onConnected
 * runs once the helper connects.
 */
public final class PlayerActivity extends AppCompatActivity implements MediaClientHelper.Callback {

    public static final Companion Companion = new Companion();
    /**
     * Tag for the log lines written by handlePlayEnd and MediaCallback.
     */
    public static final String TAG = PlayerActivity.class.getSimpleName();

    public MediaClientHelper mediaClientHelper;
    /**
     * Set by onConnected; onResume re-adds the media callback only after this is true, so a resume
     * that comes before the connection leaves registration to onConnected.
     */
    public boolean mediaRestored;
    /**
     * Null until onCreateOptionsMenu runs; MediaCallback checks for null before toggling its
     * visibility.
     */
    public MenuItem shareMenuItem;
    /**
     * Latest metadata from onMetadataChanged, null before the first update; logPlayerEvent drops
     * events and the share and article actions do nothing while it is null.
     */
    public MediaMetadataCompat mediaMetadata;
    /**
     * Lazy, so every add and remove call passes the same callback instance.
     */
    public final Lazy<MediaCallback> mediaCallback = LazyKt.lazy(() -> new MediaCallback());
    /**
     * Built on the first getValue call, which happens in onCreate.
     */
    public final Lazy<QueueFragment> queueFragment = LazyKt.lazy(QueueFragmentFactory.INSTANCE);

    public static final class Companion {
        private Companion() {
        }

        /**
         * Opens the player only when permission is granted; otherwise it requests permission and
         * stops. With forceStart true and an empty playlist it shows a toast instead; with
         * forceStart false the player opens even on an empty playlist.
         */
        public final void start(Context context, boolean forceStart) {
            if (PermissionHelper.Companion.requestedPermissionGranted(context)) {
                if (!(forceStart && App.Companion.getInstance().getSegmenter().getPlaylist().isEmpty())) {
                    ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeCustomAnimation(
                            context,
                            R.anim.slide_up_start_enter,
                            R.anim.slide_up_start_exit
                    );
                    context.startActivity(
                            createIntent(context),
                            activityOptionsCompat.toBundle()
                    );
                } else {
                    Toast.makeText(context, R.string.player_nothing_playing_message, Toast.LENGTH_LONG).show();
                }
            } else {
                PermissionHelper.Companion.requestPermission(context);
            }
        }

        public final Intent createIntent(Context context) {
            Intent intent = new Intent(context, PlayerActivity.class);
            // NEW_TASK lets a non-activity context start the screen; SINGLE_TOP reuses an instance
            // already on top instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return intent;
        }
    }

    //region MARK: Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaClientHelper = new MediaClientHelper(this, this);
        setContentView(R.layout.player_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar set just above is the support action bar; each setting repeats the lookup
        // and its null check.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_down_black_24dp);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Opens the player bar that logPlayerEvent sends events to; onDestroy closes it again.
        ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
        if (actionBarHelper != null) {
            actionBarHelper.open(ActionBarDefaults.PlayerBar.INSTANCE);
        }

        AppCompatImageButton playPauseButton = findViewById(R.id.playPauseButton);
        // Only STATE_PLAYING leads to pause; a null state or any other state, such as paused,
        // buffering or stopped, leads to play. The event is logged before the command, so it
        // carries the current item's media id.
        playPauseButton.setOnClickListener(view -> {
            PlaybackStateCompat playbackState = mediaClientHelper.getPlaybackState();
            if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                logPlayerEvent(PauseAction.INSTANCE);
                mediaClientHelper.pause();
            } else {
                logPlayerEvent(PlayAction.INSTANCE);
                mediaClientHelper.play();
            }
        });

        MediaSeekBar seekBar = findViewById(R.id.seekBar);
        seekBar.setSeekBarListener(new MediaSeekBar.SeekBarListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is widened to long and passed both to the seek event and to seekTo,
                // which takes milliseconds, so the seek bar's progress is treated as a millisecond
                // position.
                long newPosition = seekBar.getProgress();
                logPlayerEvent(new SeekAction(newPosition));
                MediaControllerCompat.TransportControls transportControls = mediaClientHelper.getTransportControls();
                if (transportControls != null) {
                    transportControls.seekTo(newPosition);
                }
            }

            @Override
            public void onProgressChanged(int newTime) {
                // Refreshes both time labels while the thumb moves, before any seek is sent.
                updateTimeLabels(newTime);
            }
        });

        AppCompatImageButton rewindButton = findViewById(R.id.rewindButton);
        rewindButton.setOnClickListener(view -> {
            // The event is logged even when there are no transport controls; only the rewind
            // command is skipped.
            logPlayerEvent(RewindAction.INSTANCE);
            MediaControllerCompat.TransportControls transportControls = mediaClientHelper.getTransportControls();
            if (transportControls != null) {
                transportControls.rewind();
            }
        });
        AppCompatImageButton fastForwardButton = findViewById(R.id.fastForwardButton);
        fastForwardButton.setOnClickListener(view -> {
            // As with rewind, the event is logged even when the fast-forward command cannot be
            // sent.
            logPlayerEvent(FastForwardAction.INSTANCE);
            MediaControllerCompat.TransportControls transportControls = mediaClientHelper.getTransportControls();
            if (transportControls != null) {
                transportControls.fastForward();
            }
        });
        PreviousButtonAutoEnabling previousButton = findViewById(R.id.previousButton);
        previousButton.setOnClickListener(view -> {
            // This button enables itself from the metadata, state and queue passed to it in
            // MediaCallback, so updateButtons does not handle it.
            logPlayerEvent(PreviousAction.INSTANCE);
            mediaClientHelper.skipToPrevious();
        });
        AppCompatImageButton nextButton = findViewById(R.id.nextButton);
        nextButton.setOnClickListener(view -> {
            logPlayerEvent(NextAction.INSTANCE);
            mediaClientHelper.skipToNext();
        });

        MaterialButton goToWrittenArticleButton = findViewById(R.id.goToWrittenArticleButton);
        // Acts only when metadata with a source URL exists; onMetadataChanged hides the button
        // otherwise. The event factory ignores its argument and reads the media id from the
        // METADATA_KEY_MEDIA_ID entry instead.
        goToWrittenArticleButton.setOnClickListener(view -> {
            MediaMetadataCompat metadata = mediaMetadata;
            if (metadata != null) {
                String sourceUrl = metadata.getString("METADATA_KEY_SOURCE_URL");
                if (sourceUrl != null) {
                    logPlayerEvent(mediaId -> new PlayerEvent.OpenArticle(
                            mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)));
                    App.Companion.getInstance().getNavigation().getArticleOpener().openArticle(Uri.parse(sourceUrl));
                }
            }
        });

        MaterialButton showQueueButton = findViewById(R.id.showQueueButton);
        // Not every layout has this button, so the lookup can return null.
        if (showQueueButton != null) {
            showQueueButton.setOnClickListener(view -> {
                // Switches the action bar to the queue bar, makes the player layer visible and
                // shows the fragment that was hidden at creation, with a slide-left animation.
                ActionBarHelper helper = App.Companion.getInstance().getActionBarHelper();
                if (helper != null) {
                    helper.open(ActionBarDefaults.QueueBar.INSTANCE);
                }
                QueueFragment fragment = queueFragment.getValue();
                View playerLayer = findViewById(R.id.playerLayer);
                if (playerLayer != null) {
                    playerLayer.setVisibility(View.VISIBLE);
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_left_start_enter, R.anim.slide_left_start_exit);
                transaction.show(fragment);
                transaction.commit();
            });
        }

        // With a player layer the queue starts hidden and appears through showQueueButton; without
        // one it is visible from the start.
        boolean queueShouldBeVisible = findViewById(R.id.playerLayer) != null;
        QueueFragment fragment = queueFragment.getValue();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.queueContainer, fragment);
        if (queueShouldBeVisible) {
            transaction.hide(fragment);
        }
        transaction.commit();

        View playerLayer = findViewById(R.id.playerLayer);
        if (playerLayer != null) {
            // Lets the user dismiss the player layer by swiping.
            playerLayer.setOnTouchListener(new SwipeToDismissTouchListener(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_menu, menu);
        // Kept so onMetadataChanged can show the share item only when a share URL exists.
        shareMenuItem = menu.findItem(R.id.menu_player_share);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // new URI throws the checked URISyntaxException, which sneakyThrow rethrows without
        // declaring it; a share URL with a space, for example, fails to parse and propagates.
        try {
            int itemId = item.getItemId();
            boolean handled = true;
            // Home is the down arrow set in onCreate; finish closes the screen with the slide-down
            // animation.
            if (itemId == android.R.id.home) {
                finish();
            } else if (itemId == R.id.menu_player_share) {
                // The share event is logged even when no share URL is present.
                logPlayerEvent(ShareAction.INSTANCE);
                MediaMetadataCompat metadata = mediaMetadata;
                if (metadata != null) {
                    String shareUrl = metadata.getString("METADATA_KEY_SHARE_URL");
                    if (shareUrl != null) {
                        ShareHelper.INSTANCE.share(this, new URI(shareUrl));
                    }
                }
            } else {
                handled = super.onOptionsItemSelected(item);
            }
            return handled;
        } catch (URISyntaxException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void onConnected() {
        // Marks the connection and registers the callback, then reads the queue size. A missing
        // controller gives -1, so a restore is requested only when the queue is known to be empty.
        mediaRestored = true;
        mediaClientHelper.addMediaCallback(getMediaCallback());
        MediaControllerCompat controller = mediaClientHelper.mediaController;
        int queueSize;
        if (controller != null) {
            queueSize = MediaUtils.getQueueSize(controller);
        } else {
            Log.w(MediaClientHelper.TAG, "Cannot get queue size, controller is null. Returning -1");
            queueSize = -1;
        }
        if (queueSize == 0) {
            MediaControllerCompat.TransportControls transportControls = mediaClientHelper.getTransportControls();
            if (transportControls != null) {
                // Asks the session to play the "//restore" media id with empty extras;
                // handlePlayEnd sends the same request.
                transportControls.playFromMediaId("//restore", Bundle.EMPTY);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mediaRestored) {
            // Balances the removal in onPause.
            mediaClientHelper.addMediaCallback(getMediaCallback());
        }
    }

    @Override
    public void onPause() {
        // Stops view updates while the screen is not in the foreground.
        mediaClientHelper.removeMediaCallback(getMediaCallback());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Closes the player bar opened in onCreate before the helper is released.
        ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
        if (actionBarHelper != null) {
            actionBarHelper.close(ActionBarDefaults.PlayerBar.INSTANCE);
        }
        mediaClientHelper.release();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Removing here as well as in onPause stops updates as soon as finish is called.
        mediaClientHelper.removeMediaCallback(getMediaCallback());
        super.finish();
        // Set after super.finish so the exit uses the slide-down pair, matching the slide-up used
        // in start.
        overridePendingTransition(R.anim.slide_down_finish_enter, R.anim.slide_down_finish_exit);
    }
    //endregion

    public final MediaCallback getMediaCallback() {
        return mediaCallback.getValue();
    }

    /**
     * maxIndex is the queue size, null when unknown. Next stays disabled unless the queue has at
     * least two items, the last item is not playing (or there is no controller) and the state is
     * not error; other buttons are disabled only while buffering or in error. Example: queue size
     * 1 disables next; size 3 with item 2 paused enables it.
     */
    public final void updateButtons(List<? extends AppCompatImageButton> buttons, Integer maxIndex, int state) {
        AppCompatImageButton nextButton = findViewById(R.id.nextButton);
        for (AppCompatImageButton button : buttons) {
            boolean isEnabled;
            // Next needs at least two queued items; the other buttons only need a state that is not buffering or error
            if (button == nextButton) {
                isEnabled = false;
                if (maxIndex != null && maxIndex >= 2) {
                    MediaControllerCompat controller = mediaClientHelper.mediaController;
                    // A missing controller counts as the last item not playing, so next can still
                    // be enabled.
                    isEnabled = (controller == null || !MediaUtils.isLastItemPlaying(controller))
                            && state != PlaybackStateCompat.STATE_ERROR;
                }
            } else {
                isEnabled = state != PlaybackStateCompat.STATE_BUFFERING && state != PlaybackStateCompat.STATE_ERROR;
            }
            button.setEnabled(isEnabled);
            // The tint follows the enabled flag just set: black when enabled, dark grey when
            // disabled.
            int tint = button.isEnabled() ? R.color.askinfo_black_color : R.color.askinfo_dark_grey_color;
            DrawableCompat.setTint(button.getDrawable(), ResourcesCompat.getColor(getResources(), tint, getTheme()));
        }
    }

    /**
     * The argument is the playback position: it fills the elapsed label, and the duration minus it
     * fills the remaining label. Example: duration 300000 and position 120000 give 180000 left,
     * shown with a leading "- "; without metadata the remaining time is 0.
     */
    public final void updateTimeLabels(long remaining) {
        String elapsed = MediaUtils.formatDuration(remaining, false, 1);
        MediaMetadataCompat metadata = mediaMetadata;
        long left = metadata != null
                ? metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) - remaining
                : 0L;
        String total = "- " + MediaUtils.formatDuration(left, false, 1);

        TextView timeElapsed = findViewById(R.id.timeElapsed);
        timeElapsed.setText(elapsed);
        TextView remainingTime = findViewById(R.id.remainingTime);
        remainingTime.setText(total);
    }

    /**
     * Builds "first | middle | artist" from a subtitle split on "|". Example: "A | B | C" with
     * artist X gives "A", then " | ", then " B " (the text between the first " |" and the last "|
     * "), then " | X". A subtitle with no "|" such as "News" gives "" + " | " + "News", because
     * the substring calls fall back to the whole string.
     */
    public final String buildSubtitle(MediaMetadataCompat metadata) {
        StringBuilder builder = new StringBuilder();
        String subtitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
        builder.append(subtitle != null
                && StringsKt.split(subtitle, new String[]{"|"}, false, 0).size() == 3
                ? StringsKt.substringBefore(subtitle, " |", subtitle) : "");
        builder.append(" | ");
        String displaySubtitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE);
        String afterFirst;
        String middle;
        if (displaySubtitle == null
                || (afterFirst = StringsKt.substringAfter(displaySubtitle, " |", displaySubtitle)) == null
                || (middle = StringsKt.substringBeforeLast(afterFirst, "| ", afterFirst)) == null) {
            middle = "";
        }
        builder.append(middle);
        // The artist part, with its " | " prefix, is left out when there is no artist.
        String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST) != null
                ? " | " + metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
                : "";
        builder.append(artist);
        return builder.toString();
    }

    /**
     * With preventFinish false and a non-empty playlist, only STATE_NONE shows a toast and
     * requests a restore; other states do nothing. Otherwise it always shows a toast and finishes.
     * onPlaybackStateChanged passes false, so with an empty playlist any state update closes the
     * screen.
     */
    public final void handlePlayEnd(PlaybackStateCompat state, boolean preventFinish) {
        Log.i(TAG, "Handle play end from player, state = "
                + (state != null ? Integer.valueOf(state.getState()) : null));
        if (!preventFinish && !App.Companion.getInstance().getSegmenter().getPlaylist().isEmpty()) {
            if (state != null && state.getState() == PlaybackStateCompat.STATE_NONE) {
                Toast.makeText(this, R.string.playlist_end_info, Toast.LENGTH_LONG).show();
                MediaControllerCompat.TransportControls transportControls = mediaClientHelper.getTransportControls();
                if (transportControls != null) {
                    transportControls.playFromMediaId("//restore", Bundle.EMPTY);
                }
            }
        } else {
            Toast.makeText(this, R.string.playlist_end_info, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Takes the media id from the metadata description and builds the event only when sending it;
     * the event is dropped when the metadata, description, media id or action bar helper is null.
     */
    public final void logPlayerEvent(Function1<? super String, ? extends PlayerEvent> eventFactory) {
        MediaMetadataCompat metadata = mediaMetadata;
        if (metadata != null) {
            MediaDescriptionCompat description = metadata.getDescription();
            if (description != null) {
                String mediaId = description.getMediaId();
                if (mediaId != null) {
                    ActionBarHelper actionBarHelper = App.Companion.getInstance().getActionBarHelper();
                    if (actionBarHelper != null) {
                        actionBarHelper.send(ActionBarDefaults.PlayerBar.INSTANCE, eventFactory.invoke(mediaId));
                    }
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original checked exception is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    //region MARK: MediaCallback
    public final class MediaCallback extends MediaCallbackBase {

        public MediaCallback() {
            // Hands the outer activity to the base callback.
            super(PlayerActivity.this);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Stores the metadata both in the base class's field and in the activity's
            // mediaMetadata, which the click handlers and logPlayerEvent read.
            this.metadata = metadata;
            Log.d(TAG, "Metadata changed: "
                    + (metadata != null ? metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE) : null));
            mediaMetadata = metadata;
            // The share item and the article button appear only when their URL keys are present,
            // so their handlers rarely meet a missing URL.
            MenuItem menuItem = shareMenuItem;
            if (menuItem != null) {
                menuItem.setVisible((metadata != null ? metadata.getString("METADATA_KEY_SHARE_URL") : null) != null);
            }
            MaterialButton goToWrittenArticleButton = PlayerActivity.this.findViewById(R.id.goToWrittenArticleButton);
            if (goToWrittenArticleButton != null) {
                goToWrittenArticleButton.setVisibility(
                        (metadata != null ? metadata.getString("METADATA_KEY_SOURCE_URL") : null) == null
                                ? View.GONE : View.VISIBLE);
            }
            // Null or placeholder metadata updates only the share and article controls; the other
            // views keep showing the previous item.
            if (metadata != null && !MediaUtils.isPlaceholder(metadata)) {
                MediaSeekBar seekBar = PlayerActivity.this.findViewById(R.id.seekBar);
                seekBar.applyMetadata(metadata);
                PreviousButtonAutoEnabling previousButton = PlayerActivity.this.findViewById(R.id.previousButton);
                previousButton.applyMetadata(metadata);
                seekBar.setSelected(true);
                MarqueeTextView articleTitleTextView = PlayerActivity.this.findViewById(R.id.articleTitlePlayerTv);
                articleTitleTextView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                TextView legendTextView = PlayerActivity.this.findViewById(R.id.legendTv);
                legendTextView.setText(buildSubtitle(metadata));
                // A missing icon URI becomes the text "null" through String.valueOf; the artwork
                // loads on the background executor, not on the UI thread.
                String artworkSource = String.valueOf(metadata.getDescription().getIconUri());
                ArtworkLoader artworkLoader = new ArtworkLoader(PlayerActivity.this, artworkSource, metadata);
                BackgroundExecutor.Companion.getExecutor().submit(new LambdaRunnable(artworkLoader));
            }
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Buttons change only when the state is non-null, while the seek bar and previous
            // button get the state even when it is null.
            super.onPlaybackStateChanged(state);
            if (state != null) {
                AppCompatImageButton playPauseButton = PlayerActivity.this.findViewById(R.id.playPauseButton);
                playPauseButton.setImageResource(
                        state.getState() == PlaybackStateCompat.STATE_PLAYING
                                ? R.drawable.ic_pause_circle_outline_black
                                : R.drawable.ic_play_circle_outline_black
                );
                MediaControllerCompat controller = mediaClientHelper.mediaController;
                List<MediaSessionCompat.QueueItem> queue;
                Integer queueSize;
                // The queue size is null when the controller or its queue is missing, which keeps
                // next disabled in updateButtons.
                if (controller != null && (queue = controller.getQueue()) != null) {
                    queueSize = queue.size();
                } else {
                    queueSize = null;
                }
                boolean isBuffering = state.getState() == PlaybackStateCompat.STATE_BUFFERING;
                ProgressBar loadingButton = PlayerActivity.this.findViewById(R.id.loadingButton);
                // While buffering, the spinner takes the play/pause button's place; INVISIBLE
                // keeps both views' layout space.
                loadingButton.setVisibility(isBuffering ? View.VISIBLE : View.INVISIBLE);
                playPauseButton.setVisibility(isBuffering ? View.INVISIBLE : View.VISIBLE);
                // The previous button is left out because it enables itself.
                updateButtons(java.util.Arrays.asList(new AppCompatImageButton[]{
                        PlayerActivity.this.findViewById(R.id.rewindButton),
                        PlayerActivity.this.findViewById(R.id.fastForwardButton),
                        PlayerActivity.this.findViewById(R.id.nextButton)
                }), queueSize, state.getState());
            }
            MediaSeekBar seekBar = PlayerActivity.this.findViewById(R.id.seekBar);
            seekBar.applyPlaybackState(state);
            PreviousButtonAutoEnabling previousButton = PlayerActivity.this.findViewById(R.id.previousButton);
            previousButton.applyPlaybackState(state);
            // Passes the helper's current state, not the parameter, and never prevents finishing.
            handlePlayEnd(mediaClientHelper.getPlaybackState(), false);
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            PreviousButtonAutoEnabling previousButton = PlayerActivity.this.findViewById(R.id.previousButton);
            // Only the previous button reacts to queue changes; the next button is re-evaluated on
            // the next state change.
            previousButton.applyQueue(queue);
        }
    }
    //endregion
}
