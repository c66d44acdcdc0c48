/*
 * Shows categories in a RecyclerView. Each row is inflated from the layout id given at
 * construction, which must contain categoryTitle and categoryImage, and is bound from
 * LoadingListAdapter's items list. A tap passes the bound category to the adapter's listener.
 */
package app.client.ui.category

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
import be.valdalor.logic.category.CategoryEntity
import be.valdalor.util.ImageLoader

/** The grid of categories: picture and title. */
class CategoriesAdapter(private val context: Context, private val itemLayout: Int) :
    LoadingListAdapter<CategoryEntity, CategoriesAdapter.CategoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CategoryViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false))

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = items[position]
        holder.title.text = category.title
        // A recycled holder may still show the previous category's picture, so clearing it leaves
        // the view empty until ImageLoader sets the new one.
        holder.picture.setImageDrawable(null)
        ImageLoader.load(category.imageUrl, holder.picture)
        // listener is read at tap time, so one set after binding still applies, and a null
        // listener ignores the tap.
        holder.itemView.setOnClickListener { listener?.invoke(category) }
    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = ViewCompat.requireViewById(view, R.id.categoryTitle)
        val picture: AskInfoRoundedImageView = ViewCompat.requireViewById(view, R.id.categoryImage)
    }
}
