/*
 * Inflates one layout for every playlist row and fixes the row's width when the size is
 * FIXED_WIDTH. It binds title and cover, loading covers in the background through
 * ImageLoader.load. A tap passes the playlist to the adapter's listener.
 */
package be.valdalor.ui.playlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import be.valdalor.common.view.LoadingListAdapter
import be.valdalor.R
import be.valdalor.component.AskInfoRoundedImageView
import be.valdalor.logic.playlist.PlaylistEntity
import be.valdalor.util.ImageLoader

/** A list of playlists: cover and title. */
class PlaylistsAdapter(private val context: Context, private val size: PlaylistItemSize, private val itemLayout: Int) :
    LoadingListAdapter<PlaylistEntity, PlaylistsAdapter.PlaylistViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val view = LayoutInflater.from(context).inflate(itemLayout, parent, false)
        if (size == PlaylistItemSize.FIXED_WIDTH) {
            // Inflating against the parent gives the view layout params whose width can be
            // overwritten; NO_FIXED_WIDTH keeps the layout's own width.
            view.layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.playlist_item_width)
        }
        return PlaylistViewHolder(view)
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        val playlist = items[position]
        holder.title.text = playlist.title
        // Clearing first keeps a reused holder from showing the previous playlist's cover, and
        // ImageLoader's tag check drops a late earlier download.
        holder.cover.setImageDrawable(null)
        ImageLoader.load(playlist.imageUrl, holder.cover)
        holder.itemView.setOnClickListener { listener?.invoke(playlist) }
    }

    class PlaylistViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = ViewCompat.requireViewById(view, R.id.playlistTitle)
        val cover: AskInfoRoundedImageView = ViewCompat.requireViewById(view, R.id.playlistCover)
    }
}
