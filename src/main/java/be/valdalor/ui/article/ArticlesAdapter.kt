/*
 * Binds articles into rows and marks the one being played. While attached to a RecyclerView the
 * adapter holds its own connection to the playback service, and it closes that connection when
 * detached. The playback callback records whether the state is playing and rebinds every row. Each
 * bind then compares the row's article id with the current article of App.instance.segmenter.
 */
package be.valdalor.ui.article

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import be.valdalor.common.view.LoadingListAdapter
import be.valdalor.App
import be.valdalor.R
import be.valdalor.component.AskInfoPlayingIndicator
import be.valdalor.core.player.client.MediaClientHelper
import be.valdalor.logic.article.ArticleEntity
import player.core.extensions.MediaUtils

/**
 * A list of articles: title and duration, and the playing indicator on the article the app's queue
 * is playing.
 */
class ArticlesAdapter(private val context: Context, private val itemLayout: Int, @JvmField val grid: Boolean) :
    LoadingListAdapter<ArticleEntity, ArticlesAdapter.ArticleViewHolder>() {

    /**
     * False until the first state arrives; paused, stopped and any other non-playing state also
     * count as false.
     */
    private var playing = false
    private var mediaClientHelper: MediaClientHelper? = null

    private val playbackCallback = object : MediaControllerCompat.Callback() {
        @SuppressLint("NotifyDataSetChanged")
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) = notifyDataSetChanged()

        @SuppressLint("NotifyDataSetChanged")
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playing = state?.state == PlaybackStateCompat.STATE_PLAYING
            notifyDataSetChanged()
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The callback is added before the connection completes, so onConnected registers it and
        // pushes the current metadata and state, which sets playing without waiting for a change.
        mediaClientHelper = MediaClientHelper(context, null).also { it.addMediaCallback(playbackCallback) }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Release unregisters the callback and disconnects, so no updates reach a detached
        // adapter; a later attach opens a new connection.
        mediaClientHelper?.release()
        mediaClientHelper = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ArticleViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false))

    override fun onBindViewHolder(holder: ArticleViewHolder, position: Int) {
        val article = items[position]
        holder.title.text = article.title
        holder.duration.text = MediaUtils.formatDuration(article.duration, false, 1)
        val current = playing && App.instance.segmenter.currentArticle?.id == article.id
        holder.indicator.visibility = if (current) View.VISIBLE else View.GONE
        // Holders are reused, so every bind sets both visibility and animation; otherwise a reused
        // row could keep another article's indicator.
        if (current) holder.indicator.startAnimations() else holder.indicator.cancelAnimations()
        holder.itemView.setOnClickListener { listener?.invoke(article) }
    }

    class ArticleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = ViewCompat.requireViewById(view, R.id.articleTitle)
        val duration: TextView = ViewCompat.requireViewById(view, R.id.articleDuration)
        val indicator: AskInfoPlayingIndicator = ViewCompat.requireViewById(view, R.id.playingIndicator)
    }
}
