/*
 * Shows the media session's queue as a list of titles, and a tap skips playback to that item.
 * `onCreateView` builds the list, then registers a callback that refills both the queue field and
 * the adapter on every queue change. `onDestroyView` releases the helper. Rows and queue entries
 * keep the same order, so a row position indexes the queue directly.
 */
package player.core

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import be.valdalor.core.player.client.MediaClientHelper

/** The session's queue; a tap on an item plays it. */
class QueueFragment : Fragment() {
    private lateinit var mediaClientHelper: MediaClientHelper
    private var queue: List<MediaSessionCompat.QueueItem> = emptyList()
    private lateinit var adapter: ArrayAdapter<CharSequence>

    private val queueCallback = object : MediaControllerCompat.Callback() {
        override fun onQueueChanged(items: MutableList<MediaSessionCompat.QueueItem>?) {
            // A null queue becomes empty, which clears the list.
            queue = items.orEmpty()
            adapter.clear()
            // A missing title shows as an empty row, so rows stay aligned with queue items.
            adapter.addAll(queue.map { it.description.title ?: "" })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1)
        val list = ListView(requireContext())
        list.setBackgroundResource(android.R.color.white)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            mediaClientHelper.transportControls?.skipToQueueItem(queue[position].queueId)
        }
        // The adapter is assigned before the callback is registered, because the callback writes
        // to it.
        mediaClientHelper = MediaClientHelper(requireContext(), null)
        mediaClientHelper.addMediaCallback(queueCallback)
        return list
    }

    override fun onDestroyView() {
        mediaClientHelper.release()
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = QueueFragment()
    }
}
