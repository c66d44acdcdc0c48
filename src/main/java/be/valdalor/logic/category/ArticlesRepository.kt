/*
 * Both calls ask ApiClient for article items, the top list under articles and a category's list
 * under categories/{id}/articles, each limited to count, with lastId sent as after, and each
 * parsed by ArticleEntity.fromJson.
 */
package be.valdalor.logic.category

import be.valdalor.data.api.ApiClient
import be.valdalor.data.api.request.CategoriesRequest
import be.valdalor.logic.LoadResult
import be.valdalor.logic.article.ArticleEntity

/** The top articles and a category's articles, `count` at a time after the article `lastId`. */
class ArticlesRepository(private val api: ApiClient) {

    fun fetch(count: Int, lastId: String, page: Int, request: CategoriesRequest, refresh: Boolean): LoadResult<List<ArticleEntity>> =
        api.getItems("articles", count, lastId, ArticleEntity::fromJson)

    fun fetchArticles(categoryId: String, count: Int, lastId: String, page: Int, request: CategoriesRequest,
                      refresh: Boolean): LoadResult<List<ArticleEntity>> =
        api.getItems("categories/$categoryId/articles", count, lastId, ArticleEntity::fromJson)
}
