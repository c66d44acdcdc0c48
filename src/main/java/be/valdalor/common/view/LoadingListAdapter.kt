/*
 * Keeps a RecyclerView's items in a mutable list that subclasses bind from. It also carries a
 * loading flag that callers set before a load and that every addition of items clears.
 */
package be.valdalor.common.view

import android.annotation.SuppressLint
import androidx.recyclerview.widget.RecyclerView

/** A list's items, the listener of a tap on one, and whether a load is running. */
abstract class LoadingListAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    @JvmField
    var listener: ((T) -> Unit)? = null

    @JvmField
    var loading = false

    val items = mutableListOf<T>()

    fun setItems(list: List<T>) {
        items.clear()
        addItems(list)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addItems(list: List<T>) {
        val start = items.size
        items.addAll(list)
        loading = false
        // A first fill redraws everything, while later additions announce just the new range. For
        // example, 10 items plus 5 gives notifyItemRangeInserted(10, 5).
        if (start == 0) notifyDataSetChanged() else notifyItemRangeInserted(start, list.size)
    }

    fun startLoading(refresh: Boolean) {
        loading = true
    }

    fun stopLoading() {
        loading = false
    }

    override fun getItemCount() = items.size
}
