/*
 * Implements the (CategoryEntity) -> Unit type, so it can serve as LoadingListAdapter's listener.
 * Each tap starts FilteredArticlesActivity with an intent built for that category.
 */
package app.client.ui.category

import android.app.Activity
import be.valdalor.logic.category.CategoryEntity
import be.valdalor.ui.article.FilteredArticlesActivity

/** A tap on a category opens its articles. */
class CategoryClickListener(private val activity: Activity) : (CategoryEntity) -> Unit {
    override fun invoke(category: CategoryEntity) {
        activity.startActivity(FilteredArticlesActivity.intentFactory.createIntent(activity, category))
    }
}
