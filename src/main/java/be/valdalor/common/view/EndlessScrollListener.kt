package be.valdalor.common.view

import androidx.core.widget.NestedScrollView

/** Asks for more when a scroll down brings the end of the content within half a screen. */
abstract class EndlessScrollListener : NestedScrollView.OnScrollChangeListener {
    @JvmField
    var canLoadMore = true

    override fun onScrollChange(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val content = view.getChildAt(0) ?: return
        if (canLoadMore && scrollY > oldScrollY && content.bottom - (view.height + scrollY) <= view.height / 2) {
            onLoadMore()
        }
    }

    abstract fun onLoadMore()
}
