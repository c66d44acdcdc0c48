package player.core

import android.support.v4.media.MediaMetadataCompat
import android.widget.ImageView
import be.valdalor.PlayerActivity
import be.valdalor.R
import be.valdalor.core.executor.MainThreadExecutor
import be.valdalor.util.ImageLoader

/** Downloads the artwork of the metadata and shows it while the player still shows that article. */
class ArtworkLoader(
    private val activity: PlayerActivity,
    private val source: String,
    private val metadata: MediaMetadataCompat
) : () -> Unit {
    override fun invoke() {
        val bitmap = ImageLoader.download(source) ?: return
        MainThreadExecutor.handler.post {
            if (activity.mediaMetadata?.description?.mediaId == metadata.description.mediaId) {
                activity.findViewById<ImageView>(R.id.artworkImageView)?.setImageBitmap(bitmap)
            }
        }
    }
}
