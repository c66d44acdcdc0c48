/*
 * Exercises the app's custom media views under Robolectric, each built against a resumed
 * ComponentActivity and fed hand-built metadata, playback states and queues. The seek bar and the
 * previous button both take input through applyMetadata and applyPlaybackState, and the tests move
 * the main looper's clock to drive their animators and timers. Pausing the shared activity
 * controller then checks that both drop that running work. The remaining tests check how the
 * marquee text, the playing indicator and the rounded image read their attributes, lay out,
 * animate and measure.
 */
package be.valdalor.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.activity.ComponentActivity;

import be.valdalor.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ComponentViewsTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own activity. setup() takes it
     * through create, start and resume, which lets a later controller.pause() show how the views
     * react to the lifecycle.
     */
    private final ActivityController<ComponentActivity> controller =
            Robolectric.buildActivity(ComponentActivity.class).setup();
    private final ComponentActivity activity = controller.get();

    /**
     * Only the media ID and the duration are set; every other metadata key is absent.
     */
    private static MediaMetadataCompat metadata(String mediaId, long duration) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .build();
    }

    /**
     * The three-argument setState also stamps the builder's update time from the elapsed-realtime
     * clock. Views can therefore project the position forward from it.
     */
    private static PlaybackStateCompat state(int state, long position, float speed) {
        return new PlaybackStateCompat.Builder().setState(state, position, speed).build();
    }

    /**
     * Each item's queue ID is its index, because items.size() is read before the add. With
     * ("first", "second"), "first" gets 0 and "second" gets 1.
     */
    private static List<MediaSessionCompat.QueueItem> queue(String... ids) {
        List<MediaSessionCompat.QueueItem> items = new ArrayList<>();
        for (String id : ids) {
            items.add(new MediaSessionCompat.QueueItem(
                    new MediaDescriptionCompat.Builder().setMediaId(id).build(), items.size()));
        }
        return items;
    }

    @Test
    public void seekBarFollowsMetadataAndPlaybackAndForwardsTheDrag() {
        MediaSeekBar seekBar = new MediaSeekBar(activity);
        List<Integer> changes = new ArrayList<>();
        List<SeekBar> stops = new ArrayList<>();
        seekBar.setSeekBarListener(new MediaSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(int progress) {
                changes.add(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                stops.add(bar);
            }
        });
        // Progress is moved to 500 before any metadata, so the next checks show that applyMetadata
        // resets it to 0 and sets the maximum to the 10,000 ms duration.
        seekBar.setProgress(500);
        seekBar.applyMetadata(metadata("a", 10_000));
        assertEquals(10_000, seekBar.getMax());
        assertEquals(0, seekBar.getProgress());

        // Playing at 2,000 of 10,000 at speed 2 leaves 8,000 ms of media, which takes 8,000 / 2 =
        // 4,000 ms of clock. That is the animator duration checked below.
        seekBar.applyPlaybackState(state(PlaybackStateCompat.STATE_PLAYING, 2_000, 2f));
        assertEquals(2_000, seekBar.getProgress());
        assertEquals(4_000, seekBar.getAnimator().getDuration());
        // Two seconds of clock at double speed from 2,000 would reach about 6,000; the test only
        // asks for more than 5,000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_000));
        assertTrue(seekBar.getProgress() > 5_000);
        // The animated progress is also reported through the listener's onProgressChanged.
        assertTrue(changes.contains(seekBar.getProgress()));

        // A drag cancels the animation on its next frame and reports the end of the drag.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(seekBar.getAnimator().isRunning());
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(Arrays.asList(seekBar), stops);
        // The end of the drag clears the seeking flag as well as being forwarded.
        assertFalse(seekBar.getSeeking());

        // Paused playback sets the position without animating; the activity's pause stops any
        // animator.
        seekBar.applyPlaybackState(state(PlaybackStateCompat.STATE_PAUSED, 3_000, 1f));
        // A paused state leaves no animator at all, not merely a stopped one.
        assertNull(seekBar.getAnimator());
        assertEquals(3_000, seekBar.getProgress());
        // Playing again creates an animator, so the following pause of the activity has something
        // to drop.
        seekBar.applyPlaybackState(state(PlaybackStateCompat.STATE_PLAYING, 3_000, 1f));
        controller.pause();
        assertNull(seekBar.getAnimator());

        // Outside listeners are refused, even the view's own internal one handed back, so callers
        // must go through setSeekBarListener.
        assertThrows(UnsupportedOperationException.class,
                () -> seekBar.setOnSeekBarChangeListener(shadowOf(seekBar).getOnSeekBarChangeListener()));
    }

    @Test
    public void previousButtonEnablesAfterTheFirstItemOrTenPercent() {
        PreviousButtonAutoEnabling button = new PreviousButtonAutoEnabling(activity);
        button.setImageResource(android.R.drawable.ic_media_previous);
        // "first" gets queue ID 0, which makes it the item that the ten-percent rule applies to.
        button.applyQueue(queue("first", "second"));

        // Not the first queue item: enabled while paused.
        button.applyMetadata(metadata("second", 100_000));
        // Paused at 0 on "second" still enables the button, because only the first queue item is
        // held back.
        button.applyPlaybackState(state(PlaybackStateCompat.STATE_PAUSED, 0, 1f));
        assertTrue(button.isEnabled());

        // First item inside its first 10%, paused: disabled and no timer.
        button.applyMetadata(metadata("first", 100_000));
        assertFalse(button.isEnabled());
        assertEquals(PreviousButtonAutoEnabling.AutoEnableState.STOP, button.getAutoEnableState());

        // First item past 10%: enabled.
        button.applyPlaybackState(state(PlaybackStateCompat.STATE_PAUSED, 20_000, 1f));
        assertTrue(button.isEnabled());

        // Stopped: disabled whatever the position.
        button.applyPlaybackState(state(PlaybackStateCompat.STATE_STOPPED, 20_000, 1f));
        assertFalse(button.isEnabled());

        // Playing inside the first 10%: a timer enables it once 10% is reached.
        button.applyPlaybackState(state(PlaybackStateCompat.STATE_PLAYING, 4_000, 1f));
        assertFalse(button.isEnabled());
        assertEquals(PreviousButtonAutoEnabling.AutoEnableState.PLAY, button.getAutoEnableState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6_100));
        assertTrue(button.isEnabled());
    }

    @Test
    public void previousButtonTimerIsCancelledByThePause() {
        PreviousButtonAutoEnabling button = new PreviousButtonAutoEnabling(activity);
        button.setImageResource(android.R.drawable.ic_media_previous);
        button.applyQueue(queue("first"));
        button.applyMetadata(metadata("first", 100_000));
        // With one item, playing from 0 would reach 10% at 10,000 ms. The pause cancels that
        // timer, so even a 20,000 ms idle leaves the button disabled.
        button.applyPlaybackState(state(PlaybackStateCompat.STATE_PLAYING, 0, 1f));
        controller.pause();
        assertEquals(PreviousButtonAutoEnabling.AutoEnableState.STOP, button.getAutoEnableState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20_000));
        assertFalse(button.isEnabled());
    }

    @Test
    public void marqueeTextViewScrollsOnOneLineAndKeepsItsFirstSize() {
        MarqueeTextView text = new MarqueeTextView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(text, new FrameLayout.LayoutParams(120, 40));
        activity.setContentView(root);
        assertEquals(TextUtils.TruncateAt.MARQUEE, text.getEllipsize());
        assertEquals(1, text.getMaxLines());
        assertEquals(-1, text.getMarqueeRepeatLimit());
        // A TextView marquee scrolls only while the view is selected or focused, which is why both
        // are checked along with one line and a repeat limit of -1 (forever).
        assertTrue(text.isSelected());
        assertTrue(text.isFocused());

        text.layout(0, 0, 120, 40);
        // A second, larger layout must not grow the layout params: they keep the 120 by 40 of the
        // first layout.
        text.layout(0, 0, 300, 90);
        assertEquals(120, text.getLayoutParams().width);
        assertEquals(40, text.getLayoutParams().height);
    }

    @Test
    public void playingIndicatorTakesItsColourAndAnimatesTheBars() {
        AskInfoPlayingIndicator indicator = new AskInfoPlayingIndicator(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.ai_pi_iconColor, "#FF00FF00").build());
        // "#FF00FF00" is opaque green, equal to Color.GREEN.
        assertEquals(Color.GREEN, indicator.bar0Paint.getColor());
        assertNull(indicator.bar0Paint.getPathEffect());

        indicator.startAnimations();
        assertTrue(indicator.animatorSet.isStarted());
        // 100 ms of clock lets the bar animators update their paints, which gives them path
        // effects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(indicator.bar0Paint.getPathEffect());
        assertNotNull(indicator.bar2Paint.getPathEffect());

        // Starting a second time is allowed, and a single cancel still leaves the set not started.
        indicator.startAnimations();
        indicator.cancelAnimations();
        assertFalse(indicator.animatorSet.isStarted());
    }

    @Test
    public void roundedImageViewReadsItsAttributesAndMeasuresSquare() {
        AskInfoRoundedImageView image = new AskInfoRoundedImageView(activity,
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.ai_riv_radius, "10")
                        .addAttribute(R.attr.ai_riv_halfRounded, "true")
                        .build());
        float density = activity.getResources().getDisplayMetrics().density;
        // The radius attribute is read in dp and scaled by the display density.
        assertEquals(10 * density, image.radius, 0.01f);
        assertTrue(image.halfRounded);

        // With both sides exact, the square takes the smaller side: min(300, 200) = 200.
        image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(200, image.getMeasuredWidth());
        assertEquals(200, image.getMeasuredHeight());
        // A height with a looser bound, or none, leaves the square to the exact width.
        for (int heightMode : new int[] {View.MeasureSpec.AT_MOST, View.MeasureSpec.UNSPECIFIED}) {
            // Width 300 is exact and height 1000 is only a bound or unused, so both sides become
            // 300.
            image.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, heightMode));
            assertEquals(300, image.getMeasuredWidth());
            assertEquals(300, image.getMeasuredHeight());
        }

        AskInfoRoundedImageView plain = new AskInfoRoundedImageView(activity);
        // Without attributes, the radius comes from the default integer resource, again scaled by
        // density.
        assertEquals(activity.getResources().getInteger(R.integer.default_album_art_radius) * density,
                plain.radius, 0.01f);
        // The resource setters resolve their values at once: the width through
        // getDimensionPixelSize and the colour onto borderPaint.
        plain.setBorderWidthRes(android.R.dimen.app_icon_size);
        plain.setBorderColorRes(R.color.askinfo_dark_grey_color);
        assertEquals(activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size), plain.borderWidth);
        assertEquals(activity.getColor(R.color.askinfo_dark_grey_color), plain.borderPaint.getColor());
    }
}
