/*
 * Plays audio behind a media session. Controllers send commands through SessionCallback, which
 * drives one MediaPlayer at a time over the queue kept in App.instance.segmenter (its playlist and
 * current index). Each step ends in setState, which records the state and publishes it with the
 * active queue index; play, prepare and restore also publish the queue and the current article's
 * metadata. Browsing clients get one level of playlists, fetched on the background executor and
 * answered on the main thread. Choosing a playlist loads its articles the same way and plays from
 * the first.
 */
package be.valdalor.core.player

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import be.valdalor.App
import be.valdalor.R
import be.valdalor.core.executor.BackgroundExecutor
import be.valdalor.core.executor.MainThreadExecutor
import be.valdalor.data.api.request.CategoriesRequest
import be.valdalor.logic.LoadResult
import be.valdalor.logic.article.ArticleEntity
import be.valdalor.util.LambdaRunnable

/**
 * Plays the app's queue (`App.getSegmenter()`) with a MediaPlayer and publishes it, the current
 * article and the playback state through its media session; lists the playlists to browsers.
 */
class MediaPlaybackService : MediaBrowserServiceCompat() {
    /**
     * Created in onCreate, and every other method assumes it exists. Its token is handed to the
     * browser service so that clients can connect.
     */
    lateinit var session: MediaSessionCompat
    /**
     * player is null when nothing is loaded. prepared becomes true only in the prepared listener
     * and false on every release, and it guards start, pause and seek, which need a prepared
     * player.
     */
    private var player: MediaPlayer? = null
    private var prepared = false
    /**
     * The last state passed to setState, kept so that seekTo can republish the same state with the
     * new position.
     */
    private var state = PlaybackStateCompat.STATE_NONE
    /**
     * Read through the App each time, so the service and the screens share one queue and one
     * current index.
     */
    private val segmenter get() = App.instance.segmenter

    override fun onCreate() {
        super.onCreate()
        session = MediaSessionCompat(this, TAG)
        session.setCallback(SessionCallback())
        // An empty queue and STATE_NONE are published before the session goes active, so the first
        // controller to connect sees a defined state.
        session.setQueue(emptyList())
        setState(PlaybackStateCompat.STATE_NONE, 0)
        session.isActive = true
        sessionToken = session.sessionToken
    }

    override fun onDestroy() {
        releasePlayer()
        session.release()
        super.onDestroy()
    }

    /**
     * Every client gets the same root, with no check of its package or uid.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(ROOT_ID, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        // detach lets this method return before the answer exists. The load runs on the single
        // background thread, and the answer is posted as a callback to the main thread.
        result.detach()
        BackgroundExecutor.executor.submit {
            // parentId is not read, so every parent gets the same list of up to BROWSE_COUNT
            // playlists.
            val loaded = App.instance.playlistRepository.fetch(BROWSE_COUNT, "", 0, CategoriesRequest(), false)
            val answer = if (loaded is LoadResult.Success) {
                PlaylistsLoadedCallback(loaded.data.map {
                    // Each item is browsable and has the id PLAYLIST_PREFIX plus the playlist id;
                    // for example, id 42 gives "playlist/42". The icon is null when the playlist
                    // has no image URL.
                    MediaBrowserCompat.MediaItem(MediaDescriptionCompat.Builder()
                        .setMediaId(PLAYLIST_PREFIX + it.id)
                        .setTitle(it.title)
                        .setIconUri(it.imageUrl?.let(Uri::parse))
                        .build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE)
                }, result)
            } else {
                NullResultCallback(result)
            }
            MainThreadExecutor.handler.post(LambdaRunnable(answer))
        }
    }

    /** Makes the articles the queue and plays the one at index. */
    private fun play(articles: List<ArticleEntity>, index: Int) {
        // The queue is replaced before it is published, so the published items match the indices
        // that prepare and the callbacks use.
        segmenter.playlist.clear()
        segmenter.playlist.addAll(articles)
        publishQueue()
        prepare(index)
    }

    private fun publishQueue() {
        // Queue item ids are list indices (0, 1, 2…), which onSkipToQueueItem and
        // setActiveQueueItemId rely on.
        session.setQueue(segmenter.playlist.mapIndexed { index, article ->
            MediaSessionCompat.QueueItem(metadata(article).description, index.toLong())
        })
    }

    /**
     * The old player is released first, then current moves and the metadata is published, and
     * BUFFERING is reported until the prepared listener starts playback. index must lie within the
     * playlist, or the list access throws.
     */
    private fun prepare(index: Int) {
        releasePlayer()
        segmenter.current = index
        val article = segmenter.playlist[index]
        session.setMetadata(metadata(article))
        setState(PlaybackStateCompat.STATE_BUFFERING, 0)
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setAudioAttributes(AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build())
        // Playback begins only here, after asynchronous preparation, and prepared now allows
        // onPlay, onPause and seekTo to act.
        mediaPlayer.setOnPreparedListener {
            prepared = true
            it.start()
            setState(PlaybackStateCompat.STATE_PLAYING, 0)
        }
        // At the end of an article, playback moves to the next one, or empties the session after
        // the last.
        mediaPlayer.setOnCompletionListener { skipToNext() }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener { _, _, _ ->
            playbackError()
            true
        }
        // setDataSource can throw on a URL it cannot use, and that case reports the same error
        // state as a playback failure.
        try {
            mediaPlayer.setDataSource(article.audioUrl)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            playbackError()
        }
    }

    private fun playbackError() {
        // No player is left behind, so a later onPlay with a current article prepares that article
        // again.
        releasePlayer()
        setState(PlaybackStateCompat.STATE_ERROR, 0, getString(R.string.player_error_message))
    }

    private fun skipToNext() {
        // Example: with 3 articles and current 1, article 2 is prepared; with current 2, the queue
        // ends.
        if (segmenter.current + 1 < segmenter.playlist.size) {
            prepare(segmenter.current + 1)
        } else {
            // The end of the queue: the session is emptied, the app keeps the queue for "//restore".
            releasePlayer()
            // current returns to 0, so a later restore stops at the first article.
            segmenter.current = 0
            session.setQueue(emptyList())
            session.setMetadata(null)
            setState(PlaybackStateCompat.STATE_NONE, 0)
        }
    }

    /** Puts the app's queue back into the session, stopped at the current article. */
    private fun restore() {
        val current = segmenter.current
        // Nothing is published when current is outside the playlist, for example when the queue is
        // empty. Otherwise no player is created, and the state is STOPPED at position 0.
        if (current !in segmenter.playlist.indices) {
            return
        }
        publishQueue()
        session.setMetadata(metadata(segmenter.playlist[current]))
        setState(PlaybackStateCompat.STATE_STOPPED, 0)
    }

    private fun seekTo(position: Long) {
        // Ignored when there is no player or preparation has not finished. The position is clamped
        // to 0..duration: rewinding at 10 000 ms gives -5 000, which becomes 0. The current state
        // is republished with the new position, so a paused player stays paused.
        val mediaPlayer = player ?: return
        if (prepared) {
            val target = position.coerceIn(0L, mediaPlayer.duration.toLong())
            mediaPlayer.seekTo(target.toInt())
            setState(state, target)
        }
    }

    private fun releasePlayer() {
        // Every path that changes article, stops or fails passes through here. With no player,
        // only the fields are reset.
        player?.release()
        player = null
        prepared = false
    }

    /**
     * The speed is 1 only while playing, so controllers advance the position from the given value
     * only in that state. The active queue item is always the current index, even after the queue
     * ends, when it is 0.
     */
    private fun setState(state: Int, position: Long, error: String? = null) {
        this.state = state
        val builder = PlaybackStateCompat.Builder()
            .setActions(ACTIONS)
            .setState(state, position, if (state == PlaybackStateCompat.STATE_PLAYING) 1f else 0f)
            .setActiveQueueItemId(segmenter.current.toLong())
        if (error != null) {
            builder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, error)
        }
        session.setPlaybackState(builder.build())
    }

    /**
     * Duration comes from the article, not the player. Besides the standard keys, the source and
     * share URLs travel under the two custom keys defined below.
     */
    private fun metadata(article: ArticleEntity) = MediaMetadataCompat.Builder()
        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, article.id)
        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, article.title)
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, article.title)
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, article.subtitle)
        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, article.author)
        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, article.duration)
        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, article.imageUrl)
        .putString(METADATA_KEY_SOURCE_URL, article.sourceUrl)
        .putString(METADATA_KEY_SHARE_URL, article.shareUrl)
        .build()

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        // Resumes a prepared player from its position. With no player but a current article, it
        // prepares that article, which starts once ready. While a player is still preparing, the
        // command is ignored.
        override fun onPlay() {
            val mediaPlayer = player
            if (mediaPlayer != null && prepared) {
                mediaPlayer.start()
                setState(PlaybackStateCompat.STATE_PLAYING, mediaPlayer.currentPosition.toLong())
            } else if (segmenter.currentArticle != null && mediaPlayer == null) {
                prepare(segmenter.current)
            }
        }

        override fun onPause() {
            // Only a prepared player that is playing is paused; otherwise nothing changes.
            val mediaPlayer = player ?: return
            if (prepared && mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                setState(PlaybackStateCompat.STATE_PAUSED, mediaPlayer.currentPosition.toLong())
            }
        }

        // The queue and current index are kept, so a later onPlay prepares the current article
        // again.
        override fun onStop() {
            releasePlayer()
            setState(PlaybackStateCompat.STATE_STOPPED, 0)
        }

        override fun onSeekTo(position: Long) = seekTo(position)

        // Steps are STEP_MS from the player's position. Without a player, the value starts at 0,
        // but seekTo ignores it anyway.
        override fun onRewind() = seekTo((player?.currentPosition ?: 0) - STEP_MS)

        override fun onFastForward() = seekTo((player?.currentPosition ?: 0) + STEP_MS)

        override fun onSkipToNext() = skipToNext()

        override fun onSkipToPrevious() {
            // At the first article this restarts it rather than going back: current 0 seeks to 0,
            // while current 2 prepares article 1.
            if (segmenter.current > 0) prepare(segmenter.current - 1) else seekTo(0)
        }

        override fun onSkipToQueueItem(id: Long) {
            // The id is the queue index set in publishQueue, and an id outside the playlist is
            // ignored.
            if (id.toInt() in segmenter.playlist.indices) prepare(id.toInt())
        }

        override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) {
            // RESTORE republishes the kept queue without playing. A PLAYLIST_PREFIX id loads up to
            // PLAYLIST_COUNT of that playlist's articles in the background and plays from the
            // first on the main thread. Any other id plays the single ArticleEntity passed in
            // extras under EXTRA_ARTICLE; the id itself is not read, and missing extras do
            // nothing.
            when {
                mediaId == RESTORE -> restore()
                mediaId.startsWith(PLAYLIST_PREFIX) -> BackgroundExecutor.executor.submit {
                    val loaded = App.instance.playlistRepository.loadArticles(mediaId.removePrefix(PLAYLIST_PREFIX),
                        PLAYLIST_COUNT, "", 0, CategoriesRequest(), false)
                    MainThreadExecutor.handler.post {
                        // An empty playlist counts as a failure. The Failure's message is used
                        // when it has one, and the generic player error otherwise.
                        if (loaded is LoadResult.Success && loaded.data.isNotEmpty()) {
                            play(loaded.data, 0)
                        } else {
                            setState(PlaybackStateCompat.STATE_ERROR, 0,
                                (loaded as? LoadResult.Failure)?.message ?: getString(R.string.player_error_message))
                        }
                    }
                }
                else -> (extras?.getSerializable(EXTRA_ARTICLE) as? ArticleEntity)?.let { play(listOf(it), 0) }
            }
        }
    }

    companion object {
        const val TAG = "MediaPlaybackService"
        const val ROOT_ID = "root"
        /**
         * These ids, the extra key and the two metadata keys are the strings that clients send or
         * read, so they must match on both sides.
         */
        const val RESTORE = "//restore"
        const val PLAYLIST_PREFIX = "playlist/"
        const val EXTRA_ARTICLE = "be.valdalor.ARTICLE"
        const val METADATA_KEY_SOURCE_URL = "METADATA_KEY_SOURCE_URL"
        const val METADATA_KEY_SHARE_URL = "METADATA_KEY_SHARE_URL"
        private const val BROWSE_COUNT = 100
        private const val PLAYLIST_COUNT = 100
        /**
         * 15 seconds per rewind or fast-forward.
         */
        private const val STEP_MS = 15_000L
        /**
         * The actions advertised by every published state, whatever that state is.
         */
        private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
            PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SEEK_TO or
            PlaybackStateCompat.ACTION_REWIND or PlaybackStateCompat.ACTION_FAST_FORWARD or
            PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
            PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
    }
}
