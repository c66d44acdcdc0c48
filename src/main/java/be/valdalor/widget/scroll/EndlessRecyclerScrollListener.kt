package be.valdalor.widget.scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks for more when the last item comes into view, while there may be more. */
abstract class EndlessRecyclerScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    @JvmField
    var hasMore = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val count = layoutManager.itemCount
        if (hasMore && count > 0 && layoutManager.findLastVisibleItemPosition() == count - 1) {
            onLoadMore()
        }
    }

    abstract fun onLoadMore()
}
