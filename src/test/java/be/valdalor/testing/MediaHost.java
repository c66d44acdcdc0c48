/*
 * Provides a JUnit rule that, before each test, points the app at a local audio news server and
 * registers every WAV file's length with Robolectric's media player shadow. It also grants the
 * playback permission, creates the media playback service and routes binds for it to that one
 * instance. Three shadows stand in for Android's media plumbing: RoutedSession records the session
 * that last set a callback in the static current field, RoutedController reads metadata and queue
 * from it and registers callbacks there, and RoutedControls posts transport commands onto its
 * callback handler. Controllers and commands therefore need a session that has already set its
 * callback. Static helpers let tests drain the threads, hold the background thread, and read
 * tracked log lines and the last dialog's text.
 */
package be.valdalor.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;

import audionews.AudioNewsServer;

import be.valdalor.App;
import be.valdalor.core.executor.BackgroundExecutor;
import be.valdalor.core.player.MediaPlaybackService;
import be.valdalor.data.actionbar.LogActionBarHelper;

import player.core.util.PermissionHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part under Robolectric, as a test rule: starts the API stand-in and the media service,
 * grants the playback permission, lets clients bind the service, plays the stand-in's audio files for their length, and routes between media controllers and
 * the session what Android's media system service would (the shadows, registered in
 * robolectric.properties).
 */
public final class MediaHost extends ExternalResource {
    /**
     * Public so that tests can build URLs from the server and call the service directly.
     */
    public AudioNewsServer server;
    public MediaPlaybackService service;

    @Override
    protected void before() throws Exception {
        // Frames wait for the clock, so a running animation does not move time on by itself.
        ShadowChoreographer.setPaused(true);
        // Port 0 lets the system pick a free port for each test.
        server = new AudioNewsServer(0);
        App app = App.Companion.getInstance();
        app.getConfiguration().setApiBaseUrl(server.url());
        // The path is resolved against the working directory of the test run.
        try (DirectoryStream<Path> files = Files.newDirectoryStream(Path.of("stubs/audionews/files"), "*.wav")) {
            for (Path file : files) {
                // A WAV's length: its data bytes over the byte rate of its header.
                ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(file), 0, 44).order(ByteOrder.LITTLE_ENDIAN);
                // Offset 28 of the standard 44-byte header holds the byte rate. For example,
                // 88,200 data bytes at 44,100 bytes per second gives 2,000 ms. The multiplication
                // is done in long before the cast.
                int length = (int) ((Files.size(file) - 44) * 1000 / header.getInt(28));
                // The key is the exact URL the app requests for that file. The info gives its
                // duration and a preparation delay of 0.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "files/" + file.getFileName()),
                        new ShadowMediaPlayer.MediaInfo(length, 0));
            }
        }
        shadowOf(app).grantPermissions(PermissionHelper.PERMISSION);
        // Only create() runs; the service receives no start command here.
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Any bind to the service component returns the binder from onBind for the browser-service
        // action, so every browser client connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        // Lets the service's start-up work on both threads finish before the test begins.
        settle();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Stops the stand-in server; the app's calls then fail as with no connection. */
    public void stopServer() {
        server.stop();
    }

    /** Runs the background executor and the main thread (a frame at a time) until both are idle. */
    public static void settle() {
        // Six rounds of one background drain and one main-thread frame each. Work that hops
        // between the threads more than about six times may still be pending when this returns.
        for (int round = 0; round < 6; round++) {
            try {
                // Submitting an empty task and waiting for it drains everything queued before it.
                // This blocks while holdBackground's latch is still held, so it must not be called
                // until the latch is counted down.
                BackgroundExecutor.Companion.getExecutor().submit(() -> { }).get();
            } catch (Exception e) {
                // Interruption and execution failures are rethrown unchecked, so callers need no
                // throws clause.
                throw new IllegalStateException(e);
            }
            // With frames paused in before(), moving the clock by exactly one frame delay runs one
            // frame and the main-thread tasks due by then.
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
    }

    /** Holds the background thread until the returned latch is counted down; tasks queue behind it. */
    public static CountDownLatch holdBackground() {
        CountDownLatch held = new CountDownLatch(1);
        // A Callable is used, not a Runnable, so that await can throw InterruptedException.
        BackgroundExecutor.Companion.getExecutor().submit(() -> {
            held.await();
            return null;
        });
        return held;
    }

    /** What the app tracked, one line per call, oldest first. */
    public static List<String> tracked() {
        // Reads the log lines written under the action-bar helper's tag, in the order they were
        // logged.
        return ShadowLog.getLogsForTag(LogActionBarHelper.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        // Requires that a dialog was shown and that it has a TextView with the platform message
        // ID.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Android's session side: keeps what the session publishes and tells the controllers. */
    @Implements(MediaSession.class)
    public static class RoutedSession extends ShadowMediaSession {
        /**
         * Shared by all three shadows. When several sessions exist, only the one that set a
         * callback last receives routed commands and controller reads.
         */
        static RoutedSession current;
        private MediaSession.Callback callback;
        private Handler handler;
        private MediaMetadata metadata;
        private List<MediaSession.QueueItem> queue;
        /**
         * Insertion order fixes the order in which listeners are told. Registering the same
         * callback again keeps its place and replaces its handler.
         */
        private final Map<MediaController.Callback, Handler> listeners = new LinkedHashMap<>();

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            current = this;
            this.callback = callback;
            // A null handler falls back to the main looper, both here and for controller
            // listeners.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            tell(listener -> listener.onMetadataChanged(metadata));
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> queue) {
            this.queue = queue;
            tell(listener -> listener.onQueueChanged(queue));
        }

        @Implementation
        protected MediaSessionManager.RemoteUserInfo getCurrentControllerInfo() {
            // Reports a fixed package name with this process's pid and uid as the caller of any
            // command.
            return new MediaSessionManager.RemoteUserInfo("com.ralnetix.dh", Process.myPid(), Process.myUid());
        }

        private void tell(Consumer<MediaController.Callback> event) {
            // Each listener gets its own post on its handler, so delivery waits for that looper to
            // run. The copy fixes the recipients at the moment the value is published.
            for (Map.Entry<MediaController.Callback, Handler> listener : new ArrayList<>(listeners.entrySet())) {
                listener.getValue().post(() -> event.accept(listener.getKey()));
            }
        }

        static void command(Consumer<MediaSession.Callback> command) {
            RoutedSession session = current;
            // The session is taken when the command is issued, not when it runs. If its callback
            // has been cleared by then, the command is dropped.
            session.handler.post(() -> {
                if (session.callback != null) {
                    command.accept(session.callback);
                }
            });
        }
    }

    /** Android's controller side: reads the session and registers with it. */
    @Implements(MediaController.class)
    public static class RoutedController extends ShadowMediaController {
        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            // Returns null until the session has published a value.
            return RoutedSession.current.metadata;
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            return RoutedSession.current.queue;
        }

        @Implementation
        @Override
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            // The base shadow's own bookkeeping is kept alongside the routing.
            super.registerCallback(callback, handler);
            RoutedSession.current.listeners.put(callback, handler != null ? handler : new Handler(Looper.getMainLooper()));
        }

        @Implementation
        @Override
        protected void unregisterCallback(MediaController.Callback callback) {
            super.unregisterCallback(callback);
            RoutedSession.current.listeners.remove(callback);
        }
    }

    /** Android's routing of a controller's commands to the session's callback. */
    @Implements(MediaController.TransportControls.class)
    public static class RoutedControls {
        /**
         * Each transport control posts the session callback method of the same name. seekTo,
         * skipToQueueItem and playFromMediaId pass their arguments through unchanged.
         */
        @Implementation
        protected void play() {
            RoutedSession.command(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            RoutedSession.command(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            RoutedSession.command(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(long position) {
            RoutedSession.command(callback -> callback.onSeekTo(position));
        }

        @Implementation
        protected void rewind() {
            RoutedSession.command(MediaSession.Callback::onRewind);
        }

        @Implementation
        protected void fastForward() {
            RoutedSession.command(MediaSession.Callback::onFastForward);
        }

        @Implementation
        protected void skipToNext() {
            RoutedSession.command(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            RoutedSession.command(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            RoutedSession.command(callback -> callback.onSkipToQueueItem(id));
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            RoutedSession.command(callback -> callback.onPlayFromMediaId(mediaId, extras));
        }
    }
}
