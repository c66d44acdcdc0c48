/*
 * Every use of the session goes through mediaController, which is null until ConnectionCallback
 * builds it from the browser's session token and null again after release. While it is null, the
 * getters return null and the transport methods do nothing. Callbacks therefore live in
 * mediaCallbacks, which outlasts the connection, and register is the single place they reach the
 * controller. Callers create the helper, add callbacks, and call release when they are done.
 */
package be.valdalor.core.player.client;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import be.valdalor.core.player.MediaPlaybackService;
import be.valdalor.logic.article.ArticleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of MediaPlaybackService: connects on construction, then exposes the session's state and
 * controls. Media callbacks added before the connection are registered once it is made; each one
 * gets the current metadata, state and queue when it is registered.
 */
public final class MediaClientHelper {
    public static final String TAG = MediaClientHelper.class.getSimpleName();

    /**
     * Public and assigned from the connection callback, so readers must expect null before
     * onConnected and after release.
     */
    public MediaControllerCompat mediaController;
    private final Context context;
    private final Callback callback;
    private final MediaBrowserCompat mediaBrowser;
    /**
     * Holds each callback once and keeps it across the gap before the connection exists.
     */
    private final List<MediaControllerCompat.Callback> mediaCallbacks = new ArrayList<>();

    public MediaClientHelper(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        // The null root hints send no extras to the service when connecting.
        mediaBrowser = new MediaBrowserCompat(context, new ComponentName(context, MediaPlaybackService.class),
                new ConnectionCallback(), null);
        mediaBrowser.connect();
    }

    public PlaybackStateCompat getPlaybackState() {
        return mediaController != null ? mediaController.getPlaybackState() : null;
    }

    public MediaMetadataCompat getMetadata() {
        return mediaController != null ? mediaController.getMetadata() : null;
    }

    public MediaControllerCompat.TransportControls getTransportControls() {
        return mediaController != null ? mediaController.getTransportControls() : null;
    }

    public void play() {
        if (mediaController != null) {
            mediaController.getTransportControls().play();
        }
    }

    public void pause() {
        if (mediaController != null) {
            mediaController.getTransportControls().pause();
        }
    }

    public void stop() {
        if (mediaController != null) {
            mediaController.getTransportControls().stop();
        }
    }

    public void skipToNext() {
        if (mediaController != null) {
            mediaController.getTransportControls().skipToNext();
        }
    }

    public void skipToPrevious() {
        if (mediaController != null) {
            mediaController.getTransportControls().skipToPrevious();
        }
    }

    /** Makes the article the queue and plays it. */
    public void playArticle(ArticleEntity article) {
        // The article itself goes in the extras as a Serializable under EXTRA_ARTICLE, and its id
        // is the media id. Without a controller the request is dropped, not queued.
        Bundle extras = new Bundle();
        extras.putSerializable(MediaPlaybackService.EXTRA_ARTICLE, article);
        if (mediaController != null) {
            mediaController.getTransportControls().playFromMediaId(article.getId(), extras);
        }
    }

    /** Makes the playlist's articles the queue and plays them from the first. */
    public void playPlaylist(String playlistId) {
        if (mediaController != null) {
            // A playlist is named only by its media id, PLAYLIST_PREFIX followed by playlistId,
            // with no extras.
            mediaController.getTransportControls().playFromMediaId(MediaPlaybackService.PLAYLIST_PREFIX + playlistId, Bundle.EMPTY);
        }
    }

    public void addMediaCallback(MediaControllerCompat.Callback mediaCallback) {
        // The contains check makes a repeated add do nothing, so no callback is registered twice
        // with the controller.
        if (!mediaCallbacks.contains(mediaCallback)) {
            mediaCallbacks.add(mediaCallback);
            if (mediaController != null) {
                register(mediaCallback);
            }
        }
    }

    public void removeMediaCallback(MediaControllerCompat.Callback mediaCallback) {
        // Also works before the connection; then only the list entry is removed.
        mediaCallbacks.remove(mediaCallback);
        if (mediaController != null) {
            mediaController.unregisterCallback(mediaCallback);
        }
    }

    /** Unregisters every callback and disconnects. */
    public void release() {
        // Iterating a copy is needed because removeMediaCallback removes from mediaCallbacks, and
        // iterating the list itself would throw ConcurrentModificationException.
        for (MediaControllerCompat.Callback mediaCallback : new ArrayList<>(mediaCallbacks)) {
            removeMediaCallback(mediaCallback);
        }
        mediaBrowser.disconnect();
        // Clearing the controller makes later controls do nothing, as before the connection.
        mediaController = null;
    }

    private void register(MediaControllerCompat.Callback mediaCallback) {
        mediaController.registerCallback(mediaCallback);
        // The initial push comes after registerCallback, in the order queue, metadata, state. A
        // null queue is skipped, while null metadata or state is passed on.
        List<MediaSessionCompat.QueueItem> queue = mediaController.getQueue();
        if (queue != null) {
            mediaCallback.onQueueChanged(queue);
        }
        mediaCallback.onMetadataChanged(mediaController.getMetadata());
        mediaCallback.onPlaybackStateChanged(mediaController.getPlaybackState());
    }

    public interface Callback {
        void onConnected();
    }

    private final class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
            // A copy again, since a callback reacting to its initial push may add or remove
            // callbacks.
            for (MediaControllerCompat.Callback mediaCallback : new ArrayList<>(mediaCallbacks)) {
                register(mediaCallback);
            }
            // The outer callback may be null and runs only after every media callback is
            // registered.
            if (callback != null) {
                callback.onConnected();
            }
        }

        @Override
        public void onConnectionFailed() {
            // Only logged: the controller stays null, so the controls keep doing nothing.
            Log.e(TAG, "Cannot connect to the media service");
        }
    }
}
