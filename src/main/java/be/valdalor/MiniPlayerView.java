/*
 * Drives a compact player bar from a media session. Each attach builds a new MediaClientHelper and
 * inflates the layout only once. Once the helper connects, and again on each resume,
 * ControllerCallback is registered; it is removed on pause. Its queue, playback state and metadata
 * handlers update the buttons, time labels, seek bar and visibility through this view's update
 * methods, which all read views via findCachedView and share the playbackManager and duration
 * fields. Button clicks first send a PlayerEvent built by a mapper from the current media id, then
 * call the matching command on playbackManager.
 */
package be.valdalor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.base.service.analytics.PlayerEvent;

import be.valdalor.component.ConstraintLayoutInterceptor;
import be.valdalor.component.MarqueeTextView;
import be.valdalor.component.MediaSeekBar;
import be.valdalor.component.PreviousButtonAutoEnabling;
import be.valdalor.component.ViewLifecycleObserver;

import be.valdalor.core.player.client.MediaClientHelper;
import be.valdalor.data.actionbar.ActionBarDefaults;
import be.valdalor.data.actionbar.ActionBarHelper;

import kotlin.jvm.functions.Function1;

import player.core.extensions.MediaUtils;
import player.core.media.client.callback.MediaCallbackBase;
import shared.view.helper.LifecycleHandler;

import java.util.HashMap;
import java.util.List;

/**
 * Compact player bar: it connects a MediaClientHelper on attach, mirrors the session's state,
 * metadata and queue, and hides itself while there is no metadata.
 */
public final class MiniPlayerView extends FrameLayout implements MediaClientHelper.Callback, LifecycleHandler {
    public static final Companion Companion = new Companion();
    /**
     * Built from the simple class name, '@' and the hash code of the single Companion object, so
     * every instance in one process logs under the same tag.
     */
    public static final String TAG = MiniPlayerView.class.getSimpleName() + '@' + Companion.hashCode();
    /**
     * A single instance, so the add in onConnected and onResume and the remove in onPause all
     * refer to the same object.
     */
    public final ControllerCallback metadataCallback;
    public final ViewLifecycleObserver lifecycleObserver;
    /**
     * Replaced on every attach and released on detach; it is null before the first attach, which
     * is why every use is null-checked.
     */
    public MediaClientHelper playbackManager;
    /**
     * Taken from METADATA_KEY_DURATION of the latest metadata and null when metadata is null;
     * updateTime subtracts the position from it for the remaining label.
     */
    public Long duration;
    /**
     * Created lazily by findCachedView and maps a view id to the view found for it.
     */
    public HashMap<Integer, View> viewCache;

    /**
     * Session callback whose three overrides keep the bar in step with the controller; it passes
     * the view's context to the base class.
     */
    public final class ControllerCallback extends MediaCallbackBase {
        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            // The controller reports a cleared queue as null.
            Log.i(MiniPlayerView.TAG, "Queue changed: " + (queue != null ? queue.size() : 0));
            // The size is read again from the controller's queue rather than from the argument,
            // and it stays null when the manager, the controller or its queue is missing.
            MediaClientHelper playbackManager = MiniPlayerView.this.playbackManager;
            MediaControllerCompat mediaController;
            List<MediaSessionCompat.QueueItem> queueItems;
            Integer queueSize;
            if (playbackManager != null && (mediaController = playbackManager.mediaController) != null
                    && (queueItems = mediaController.getQueue()) != null) {
                queueSize = queueItems.size();
            } else {
                queueSize = null;
            }
            // setQueueSize is called only while the next button is disabled and the queue holds
            // more than one item, so this handler can enable the button but never disables it.
            // Example: a disabled button and a queue of 3 lead to setQueueSize(3).
            if (MiniPlayerView.this.findCachedView(R.id.nextButton) != null) {
                ImageButton nextButton = (AppCompatImageButton) MiniPlayerView.this.findCachedView(R.id.nextButton);
                if (!nextButton.isEnabled() && queueSize != null && queueSize > 1) {
                    MiniPlayerView.this.setQueueSize(queueSize);
                }
            }
            // The previous button receives the queue exactly as passed in, including null.
            PreviousButtonAutoEnabling previousButtonAutoEnabling = (PreviousButtonAutoEnabling) MiniPlayerView.this.findCachedView(R.id.previousButton);
            if (previousButtonAutoEnabling != null) {
                previousButtonAutoEnabling.applyQueue(queue);
            }
        }

        @Override
        @SuppressLint({"SetTextI18n"})
        public void onPlaybackStateChanged(PlaybackStateCompat playbackStateCompat) {
            super.onPlaybackStateChanged(playbackStateCompat);
            // A null state skips the icon, loading, queue and time updates, but it is still handed
            // to the seek bar and the previous button below.
            if (playbackStateCompat != null) {
                Log.i(MiniPlayerView.TAG, "Playback state changed:" + playbackStateCompat);
                ((AppCompatImageButton) MiniPlayerView.this.findCachedView(R.id.playPauseButton)).setImageResource(playbackStateCompat.getState() == PlaybackStateCompat.STATE_PLAYING ? R.drawable.ic_mini_pause_outline_black : R.drawable.ic_mini_play_outline_black);
                MediaClientHelper playbackManager = MiniPlayerView.this.playbackManager;
                MediaControllerCompat mediaController;
                List<MediaSessionCompat.QueueItem> queueItems;
                Integer queueSize;
                if (playbackManager != null && (mediaController = playbackManager.mediaController) != null
                        && (queueItems = mediaController.getQueue()) != null) {
                    queueSize = queueItems.size();
                } else {
                    queueSize = null;
                }
                // STATE_BUFFERING passes false, which shows the spinner in place of the
                // play/pause button.
                MiniPlayerView.this.updateLoadingState(playbackStateCompat.getState() != PlaybackStateCompat.STATE_BUFFERING);
                // Re-evaluates the next button on every non-null state change; a null size
                // disables it.
                MiniPlayerView.this.setQueueSize(queueSize);
                // The remaining label also needs duration, which onMetadataChanged sets; without
                // it only the elapsed time shows.
                MiniPlayerView.this.updateTime(playbackStateCompat.getPosition());
            }
            ((MediaSeekBar) MiniPlayerView.this.findCachedView(R.id.seekBar)).applyPlaybackState(playbackStateCompat);
            PreviousButtonAutoEnabling previousButtonAutoEnabling = (PreviousButtonAutoEnabling) MiniPlayerView.this.findCachedView(R.id.previousButton);
            if (previousButtonAutoEnabling != null) {
                previousButtonAutoEnabling.applyPlaybackState(playbackStateCompat);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadataCompat) {
            // Stores the metadata in the base class field before any view is updated.
            this.metadata = mediaMetadataCompat;
            Log.i(MiniPlayerView.TAG, "Metadata changed: " + (mediaMetadataCompat != null ? mediaMetadataCompat.getText(MediaMetadataCompat.METADATA_KEY_TITLE) : null));
            MiniPlayerView.this.updateMetadata(mediaMetadataCompat);
            MiniPlayerView.this.duration = mediaMetadataCompat != null ? Long.valueOf(mediaMetadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)) : null;
            // Null or placeholder metadata hides the bar, and anything else shows it. The tracker
            // hears close or open only when visibility really changes: an already GONE bar returns
            // before close, and an already VISIBLE bar returns before open, so repeated metadata
            // sends no duplicate events.
            if (mediaMetadataCompat == null || MediaUtils.isPlaceholder(mediaMetadataCompat)) {
                if (MiniPlayerView.this.getVisibility() == View.GONE) {
                    return;
                }
                // The tracker may be null; the visibility change still happens then.
                ActionBarHelper tracker = App.Companion.getInstance().getActionBarHelper();
                if (tracker != null) {
                    tracker.close(new ActionBarDefaults.MiniPlayer(MiniPlayerView.this.getContext().getClass()));
                }
                MiniPlayerView.this.setVisibility(View.GONE);
                return;
            }
            if (MiniPlayerView.this.getVisibility() == View.VISIBLE) {
                return;
            }
            ActionBarHelper tracker = App.Companion.getInstance().getActionBarHelper();
            if (tracker != null) {
                tracker.open(new ActionBarDefaults.MiniPlayer(MiniPlayerView.this.getContext().getClass()));
            }
            MiniPlayerView.this.setVisibility(View.VISIBLE);
        }

        public ControllerCallback() {
            super(MiniPlayerView.this.getContext());
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public MiniPlayerView(Context context) {
        this(context, null, 0);
    }

    public MiniPlayerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * The observer is bound to the activity lifecycle only when the context is a
     * ComponentActivity; any other context logs an error and binds no lifecycle. In both cases
     * this view becomes the observer's handler, and onPause and onResume below are its
     * LifecycleHandler methods.
     */
    public MiniPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.metadataCallback = new ControllerCallback();
        this.lifecycleObserver = new ViewLifecycleObserver();
        if (context instanceof ComponentActivity) {
            this.lifecycleObserver.bindLifecycle(((ComponentActivity) context).getLifecycle());
        } else {
            Log.e(MiniPlayerView.TAG, "Cannot bind a lifecycle on MiniPlayer for context: " + context);
        }
        this.lifecycleObserver.setHandler(this);
    }

    /**
     * Calls findViewById only on a cache miss. A null result is stored, but HashMap.get returns
     * null for it just as for a missing key, so that id is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onConnected() {
        MediaClientHelper playbackManager = this.playbackManager;
        if (playbackManager != null) {
            playbackManager.addMediaCallback(this.metadataCallback);
        }
    }

    // The next button is only enabled when the queue holds at least two items.
    public final void setQueueSize(Integer queueSize) {
        // Example: queueSize 3 with a controller whose last queue item is playing leaves the
        // button disabled with the dark grey tint, while queueSize 3 with no controller enables
        // it. A missing playbackManager always leaves it disabled.
        ImageButton nextButton = (AppCompatImageButton) findCachedView(R.id.nextButton);
        if (nextButton != null) {
            boolean enabled = false;
            if (queueSize != null && queueSize >= 2) {
                MediaClientHelper playbackManager = this.playbackManager;
                if (playbackManager != null) {
                    MediaControllerCompat mediaController = playbackManager.mediaController;
                    if (mediaController != null ? !MediaUtils.isLastItemPlaying(mediaController) : true) {
                        enabled = true;
                    }
                }
            }
            nextButton.setEnabled(enabled);
            // The tint follows the state just set and is applied to the button's own drawable
            // using the current theme.
            int colorRes = nextButton.isEnabled() ? R.color.askinfo_black_color : R.color.askinfo_dark_grey_color;
            Drawable drawable = nextButton.getDrawable();
            Resources resources = getResources();
            Context context = getContext();
            DrawableCompat.setTint(drawable, ResourcesCompat.getColor(resources, colorRes, context.getTheme()));
        }
    }

    /**
     * Example: duration 180000 at position 60000 formats 120000 for the remaining label, prefixed
     * with "- ". With no duration the remaining label is cleared.
     */
    public final void updateTime(long position) {
        String elapsed = MediaUtils.formatDuration(position, false, 1);
        String remaining;
        Long duration = this.duration;
        if (duration != null) {
            remaining = "- " + MediaUtils.formatDuration(duration.longValue() - position, false, 1);
        } else {
            remaining = "";
        }
        TextView timeElapsed = (TextView) this.findCachedView(R.id.timeElapsed);
        timeElapsed.setText(elapsed);
        TextView remainingTime = (TextView) this.findCachedView(R.id.remainingTime);
        remainingTime.setText(remaining);
    }

    /**
     * Applies new metadata to the previous button, the title and the seek bar, and resets the time
     * labels to position 0 so the previous item's time does not stay on screen.
     */
    public final void updateMetadata(MediaMetadataCompat mediaMetadataCompat) {
        PreviousButtonAutoEnabling previousButtonAutoEnabling = (PreviousButtonAutoEnabling) findCachedView(R.id.previousButton);
        if (previousButtonAutoEnabling != null) {
            previousButtonAutoEnabling.applyMetadata(mediaMetadataCompat);
        }
        MarqueeTextView articleTitle = (MarqueeTextView) findCachedView(R.id.articleTitleTv);
        articleTitle.setText(mediaMetadataCompat != null ? mediaMetadataCompat.getText(MediaMetadataCompat.METADATA_KEY_TITLE) : null);
        updateTime(0);
        ((MediaSeekBar) findCachedView(R.id.seekBar)).applyMetadata(mediaMetadataCompat);
        SeekBar mediaSeekBar = (MediaSeekBar) findCachedView(R.id.seekBar);
        mediaSeekBar.setSelected(true);
    }

    /**
     * The factory is invoked only when the manager, metadata, description and media id all exist;
     * nothing is sent if any of these or the tracker is null.
     */
    public final void dispatchMediaAction(Function1<? super String, ? extends PlayerEvent> eventFactory) {
        MediaClientHelper playbackManager = this.playbackManager;
        if (playbackManager != null) {
            MediaMetadataCompat metadata = playbackManager.getMetadata();
            if (metadata != null) {
                MediaDescriptionCompat description = metadata.getDescription();
                if (description != null) {
                    String mediaId = description.getMediaId();
                    if (mediaId != null) {
                        ActionBarHelper tracker = App.Companion.getInstance().getActionBarHelper();
                        if (tracker != null) {
                            tracker.send(new ActionBarDefaults.MiniPlayer(getContext().getClass()), eventFactory.invoke(mediaId));
                        }
                    }
                }
            }
        }
    }

    /**
     * true shows the play/pause button and hides the spinner, and false does the reverse.
     * INVISIBLE rather than GONE keeps the space of both views, so the bar does not shift when
     * they swap.
     */
    public final void updateLoadingState(boolean loaded) {
        ProgressBar progressBar = (ProgressBar) findCachedView(R.id.loadingButton);
        progressBar.setVisibility(loaded ? View.INVISIBLE : View.VISIBLE);
        ImageButton imageButton = (AppCompatImageButton) findCachedView(R.id.playPauseButton);
        imageButton.setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs on every onLayout call, so the listeners are set again on each layout pass, and
     * resetThumbOffset runs each time too. setOnClickListener replaces any earlier click listener
     * rather than adding another.
     */
    public final void bindListeners() {
        ((AppCompatImageButton) findCachedView(R.id.playPauseButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The bar pauses only when a manager exists and its state is STATE_PLAYING; a
                // missing manager, a null state or any other state falls through to the play
                // branch.
                MediaClientHelper manager = MiniPlayerView.this.playbackManager;
                if (manager != null) {
                    PlaybackStateCompat playbackState = manager.getPlaybackState();
                    if (playbackState != null && playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                        MiniPlayerView.this.dispatchMediaAction(PauseRequestMapper.INSTANCE);
                        MediaClientHelper pauseManager = MiniPlayerView.this.playbackManager;
                        if (pauseManager != null) {
                            pauseManager.pause();
                        }
                        return;
                    }
                }
                MiniPlayerView.this.dispatchMediaAction(PlayRequestMapper.INSTANCE);
                MediaClientHelper playManager = MiniPlayerView.this.playbackManager;
                if (playManager != null) {
                    playManager.play();
                }
            }
        });
        ((AppCompatImageButton) findCachedView(R.id.closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The bar hides even when there is no manager to stop.
                MiniPlayerView.this.dispatchMediaAction(CloseActionMapper.INSTANCE);
                MediaClientHelper manager = MiniPlayerView.this.playbackManager;
                if (manager != null) {
                    manager.stop();
                }
                MiniPlayerView.this.setVisibility(View.GONE);
            }
        });
        // Null-checked, as are the previous and next buttons below, so a layout without them still
        // binds.
        ConstraintLayoutInterceptor detailsLayout = (ConstraintLayoutInterceptor) findCachedView(R.id.miniPlayerDetailsLayout);
        if (detailsLayout != null) {
            detailsLayout.setOnInterceptTouchEventListener(new InterceptTouchListener(detailsLayout));
        }
        ImageButton previousButton = (PreviousButtonAutoEnabling) findCachedView(R.id.previousButton);
        if (previousButton != null) {
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    MiniPlayerView.this.dispatchMediaAction(PreviousActionMapper.INSTANCE);
                    MediaClientHelper manager = MiniPlayerView.this.playbackManager;
                    if (manager != null) {
                        manager.skipToPrevious();
                    }
                }
            });
        }
        ImageButton nextButton = (AppCompatImageButton) findCachedView(R.id.nextButton);
        if (nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    MiniPlayerView.this.dispatchMediaAction(NextActionMapper.INSTANCE);
                    MediaClientHelper manager = MiniPlayerView.this.playbackManager;
                    if (manager != null) {
                        manager.skipToNext();
                    }
                }
            });
        }
        ((MediaSeekBar) findCachedView(R.id.seekBar)).resetThumbOffset();
        ((MediaSeekBar) findCachedView(R.id.seekBar)).setSeekBarListener(new MediaSeekBar.SeekBarListener() {
            @Override
            public void onProgressChanged(int progress) {
                MiniPlayerView.this.updateTime(progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        // A new helper is built on every attach, and onDetachedFromWindow releases it.
        this.playbackManager = new MediaClientHelper(context, this);
        // The layout is inflated on the first attach, so views exist only after it; a later attach
        // keeps them. bindListeners runs from onLayout, which comes later.
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.miniplayer_view, this, true);
        }
        // Starting hidden means onMetadataChanged finds the bar GONE, so the first real metadata
        // shows it and reports open.
        setVisibility(View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        MediaClientHelper playbackManager = this.playbackManager;
        if (playbackManager != null) {
            // Released before the superclass detach runs; the field still points to the released
            // helper until the next attach replaces it.
            playbackManager.release();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The views exist by the time layout runs, since onAttachedToWindow inflates them.
        bindListeners();
    }

    @Override
    public void onPause() {
        MediaClientHelper playbackManager = this.playbackManager;
        if (playbackManager != null) {
            // Stops callbacks while paused; onResume adds the same instance back.
            playbackManager.removeMediaCallback(this.metadataCallback);
        }
    }

    @Override
    public void onResume() {
        MediaClientHelper playbackManager = this.playbackManager;
        if (playbackManager != null) {
            playbackManager.addMediaCallback(this.metadataCallback);
        }
    }
}
