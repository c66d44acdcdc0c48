/*
 * Keeps a seek bar in step with a media session. Metadata sets the maximum to the item's duration.
 * Each playback state sets the position and, while playing, runs a linear ValueAnimator from that
 * position to the maximum over the remaining play time. A touch drag sets the seeking flag, which
 * makes the next animation frame cancel the animator so it stops overwriting the thumb; only a new
 * playback state starts it again. Progress changes and the end of a drag are passed on through
 * seekBarListener, and onPause stops any running animation. Metadata should be applied before
 * playback state, since the animation target is the current maximum.
 */
package be.valdalor.component

import android.animation.ValueAnimator
import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.AttributeSet
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.SeekBar
import androidx.activity.ComponentActivity
import shared.view.helper.LifecycleHandler
import androidx.appcompat.widget.AppCompatSeekBar

class MediaSeekBar : AppCompatSeekBar, LifecycleHandler {
    /**
     * True from the start to the end of a user drag, and read on each animation frame.
     */
    var seeking: Boolean = false
    var animator: ValueAnimator? = null

    var seekBarListener: SeekBarListener? = null

    var progressUpdateListener = ProgressAnimatorListener()

    private val seekBarChangeHandler = SeekBarChangeHandler()
    private val lifecycleObserver = ViewLifecycleObserver()

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle)

    init {
        // Only an activity context gets its lifecycle bound; any other context just logs an error,
        // though the handler is still set below.
        if (context is ComponentActivity) {
            val lifecycle = (context as ComponentActivity).getLifecycle()
            lifecycleObserver.bindLifecycle(lifecycle)
        } else {
            Log.e(TAG, "Cannot bind a lifecycle for context: ${context}")
        }
        with(lifecycleObserver) {
            this.setHandler(this@MediaSeekBar)
        }
        // Calls the superclass setter directly, because this class's own override of it throws.
        super.setOnSeekBarChangeListener(seekBarChangeHandler)
    }

    fun resetThumbOffset() {
        setThumbOffset(10000)
    }

    fun applyMetadata(mediaMetadata: MediaMetadataCompat?) {
        // Null metadata or a missing duration gives a maximum of 0; the Long duration is narrowed
        // to an Int.
        val duration = mediaMetadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)?.toInt() ?: 0
        setProgress(0)
        setMax(duration)
    }

    fun applyPlaybackState(playbackState: PlaybackStateCompat?) {
        // Any running animation is stopped first, so an old animator and the new position never
        // drive progress together.
        stopAnimator()

        val currentPosition = playbackState?.position?.toInt() ?: 0
        setProgress(currentPosition)

        if (playbackState != null && playbackState.state == PlaybackStateCompat.STATE_PLAYING) {
            // remaining playback time, scaled by the playback speed
            val timeToEnd = ((max - currentPosition) / playbackState.playbackSpeed).toInt()
            // Zero is accepted; a position past max gives a negative time, and no animation
            // starts. Example: max 180000, position 60000, speed 2.0 gives 60000 ms.
            if (timeToEnd > -1) {
                animator = ValueAnimator.ofInt(currentPosition, max).setDuration(timeToEnd.toLong())
                animator?.let {
                    it.interpolator = LinearInterpolator()
                    // The shared listener instance is attached so that stopAnimator can detach
                    // that same instance.
                    it.addUpdateListener(progressUpdateListener)
                    it.start()
                }
            }
        }
    }

    fun stopAnimator() {
        animator?.let {
            it.removeUpdateListener(progressUpdateListener)
            it.cancel()
            animator = null
        }
    }

    /**
     * External listeners are refused; callers register through seekBarListener instead.
     */
    override fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener) {
        throw UnsupportedOperationException("Cannot add listeners to a MediaSeekBar")
    }

    override fun onPause() {
        stopAnimator()
    }

    override fun onResume() {
    }

    inner class ProgressAnimatorListener : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
            // Cancelling here ends the animation for good; it does not resume when the drag ends.
            if (seeking) {
                valueAnimator.cancel()
            } else {
                val animatedInt = valueAnimator.animatedValue as Int
                setProgress(animatedInt)
            }
        }
    }

    inner class SeekBarChangeHandler : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar) {
            seeking = true
        }

        /**
         * The listener runs while seeking is still true.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            seekBarListener?.let {
                it.onStopTrackingTouch(seekBar)
            }
            seeking = false
        }

        /**
         * Forwards every change, including those made by the animator and by setProgress, since
         * fromUser is not checked.
         */
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            seekBarListener?.let {
                it.onProgressChanged(progress)
            }
        }
    }

    interface SeekBarListener {
        fun onProgressChanged(progress: Int)
        fun onStopTrackingTouch(seekBar: SeekBar)
    }

    companion object {
        /**
         * hashCode here belongs to the companion object, so every instance shares this tag.
         */
        val TAG = MediaSeekBar::class.java.simpleName + "@${hashCode()}"
    }
}
