package player.core.extensions;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

public final class MediaUtils {
    private MediaUtils() {
    }

    public static int getQueueSize(MediaControllerCompat controller) {
        List<MediaSessionCompat.QueueItem> queue = controller.getQueue();
        return queue != null ? queue.size() : 0;
    }

    /** Whether the session is on the last item of its queue. */
    public static boolean isLastItemPlaying(MediaControllerCompat controller) {
        List<MediaSessionCompat.QueueItem> queue = controller.getQueue();
        PlaybackStateCompat state = controller.getPlaybackState();
        return queue != null && !queue.isEmpty() && state != null
                && state.getActiveQueueItemId() == queue.get(queue.size() - 1).getQueueId();
    }

    /**
     * Formats milliseconds as "m:ss", minutes padded to minuteDigits, or as "h:mm:ss" with
     * showHours; a negative time counts as zero.
     */
    public static String formatDuration(long milliseconds, boolean showHours, int minuteDigits) {
        long seconds = Math.max(0, milliseconds) / 1000;
        if (showHours) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.ROOT, "%0" + minuteDigits + "d:%02d", seconds / 60, seconds % 60);
    }

    /** Metadata without a media id stands for no article. */
    public static boolean isPlaceholder(MediaMetadataCompat metadata) {
        return TextUtils.isEmpty(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    }
}
