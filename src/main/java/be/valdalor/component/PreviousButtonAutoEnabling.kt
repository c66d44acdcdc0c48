/*
 * Enables a Previous button only while the session is playing or paused and either the current
 * item is not the first queue entry or more than 10% of it has been played. The button is tinted
 * black when enabled and dark grey when disabled. Metadata, playback state and queue updates each
 * store their part and then call updateEnabledState, which rebuilds the whole rule from the stored
 * fields. While the first queue item plays below the 10% mark, an AutoEnableTimer is started for
 * the time left to that mark, and autoEnableState keeps it from starting twice. Metadata and queue
 * changes, any non-playing state and onPause cancel that pending timer, while onResume recomputes
 * the state and may start a new one.
 */
package be.valdalor.component

import android.content.Context
import android.os.CountDownTimer
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import be.valdalor.R
import shared.view.helper.AutoEnableTimer
import shared.view.helper.LifecycleHandler

class PreviousButtonAutoEnabling : AppCompatImageButton, LifecycleHandler {
    var mediaId: String? = null
    /**
     * Holds the media id of the first queue entry only, as set by applyQueue.
     */
    var queueItemMediaId: String? = null
    var duration: Long? = null
    var playbackState: Int? = null
    var position: Long? = null

    var countDownTimer: CountDownTimer? = null
    /**
     * PLAY while a timer started by updateEnabledState is pending, STOP otherwise.
     */
    var autoEnableState = AutoEnableState.STOP

    private val lifecycleObserver = ViewLifecycleObserver()

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    init {
        if (context is ComponentActivity) {
            val lifecycle = (context as ComponentActivity).getLifecycle()
            lifecycleObserver.bindLifecycle(lifecycle)
        } else {
            Log.e(TAG, "Cannot bind a lifecycle on PreviousButtonAutoEnabling for context: ${context}")
        }
        lifecycleObserver.setHandler(this)
    }

    private fun setTint(colorRes: Int) {
        val drawable = drawable
        val color = ResourcesCompat.getColor(resources, colorRes, context.theme)
        DrawableCompat.setTint(drawable, color)
    }

    fun cancelAutoEnable() {
        // Nothing is cancelled unless a timer was started, and the timer reference is kept after
        // cancelling.
        if (autoEnableState === AutoEnableState.PLAY) {
            autoEnableState = AutoEnableState.STOP
            countDownTimer?.run {
                cancel()
            }
        }
    }

    fun applyMetadata(mediaMetadata: MediaMetadataCompat?) {
        // Cancels the pending timer so that one counted for the previous item does not run on into
        // the new one.
        cancelAutoEnable()
        mediaId = mediaMetadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        duration = mediaMetadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
        updateEnabledState()
    }

    fun applyPlaybackState(playbackState: PlaybackStateCompat?) {
        // A playing state leaves a pending timer running, so repeated position updates do not
        // restart it.
        if (playbackState == null || playbackState.state != PlaybackStateCompat.STATE_PLAYING) {
            cancelAutoEnable()
        }
        this.playbackState = playbackState?.state
        position = playbackState?.position
        updateEnabledState()
    }

    fun applyQueue(queue: MutableList<MediaSessionCompat.QueueItem>?) {
        cancelAutoEnable()

        val queueDescription: MediaDescriptionCompat? = queue?.firstOrNull()?.description
        queueItemMediaId = queueDescription?.mediaId
        updateEnabledState()
    }

    fun updateEnabledState() {
        val isPlayingOrPaused =
            listOf(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.STATE_PAUSED)
                .contains(playbackState)

        val isCurrentQueueItem = queueItemMediaId != null && queueItemMediaId == mediaId
        // Example: a duration of 200000 and a position of 25000 pass the 20000 threshold, so the
        // button is enabled even on the first queue item.
        val tooAheadInCurrentQueueItem =
            isCurrentQueueItem && position != null && duration != null
                    && position!!.toDouble() > duration!! * 0.1

        // The else branch acts only on an enabled button, so the grey tint is applied once per
        // disable.
        if (isPlayingOrPaused && queueItemMediaId != null && (!isCurrentQueueItem || tooAheadInCurrentQueueItem)) {
            enableWithTint(this)
        } else if (isEnabled) {
            isEnabled = false
            setTint(R.color.askinfo_dark_grey_color)
        }

        if (!isEnabled) {
            if (playbackState != null && playbackState == PlaybackStateCompat.STATE_PLAYING && isCurrentQueueItem && !tooAheadInCurrentQueueItem) {
                // time left until 10% of the current item has been played
                val toStartInMs: Long = (duration!! * 0.1 - position!!).toLong()
                // Example: a duration of 200000 and a position of 15000 give 5000 ms. Later
                // updates before that time keep the first timer, because the state is already
                // PLAY.
                if (autoEnableState !== AutoEnableState.PLAY) {
                    autoEnableState = AutoEnableState.PLAY
                    countDownTimer = AutoEnableTimer(this, toStartInMs, toStartInMs, 1000).start()
                }
            }
        }
    }

    override fun onPause() {
        cancelAutoEnable()
    }

    override fun onResume() {
        // Recomputing here can start a fresh timer after onPause cancelled the previous one.
        updateEnabledState()
    }

    enum class AutoEnableState {
        STOP,
        PLAY
    }

    companion object {
        /**
         * hashCode here belongs to the companion object, so every instance shares this tag.
         */
        val TAG = PreviousButtonAutoEnabling::class.java.simpleName + "@${hashCode()}"

        /**
         * Enables the button and tints it black only if it is disabled, so repeated calls change
         * nothing.
         */
        fun enableWithTint(enabling: PreviousButtonAutoEnabling) {
            with(enabling) {
                if (!isEnabled) {
                    isEnabled = true
                    setTint(R.color.askinfo_black_color)
                }
            }
        }
    }
}
