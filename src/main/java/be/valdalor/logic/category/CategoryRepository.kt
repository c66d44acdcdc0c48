/*
 * Loads the categories in one request to the categories path, with neither count nor after, parsed
 * by CategoryEntity.fromJson.
 */
package be.valdalor.logic.category

import be.valdalor.data.api.ApiClient
import be.valdalor.data.api.request.CategoriesRequest
import be.valdalor.logic.LoadResult

/** The categories. */
class CategoryRepository(private val api: ApiClient) {

    fun load(request: CategoriesRequest, refresh: Boolean): LoadResult<List<CategoryEntity>> =
        api.getItems("categories", null, null, CategoryEntity::fromJson)
}
