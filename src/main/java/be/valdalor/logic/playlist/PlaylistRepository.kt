package be.valdalor.logic.playlist

import be.valdalor.data.api.ApiClient
import be.valdalor.data.api.request.CategoriesRequest
import be.valdalor.logic.LoadResult
import be.valdalor.logic.article.ArticleEntity

/** The playlists and a playlist's articles, `count` at a time after the item with the cursor id. */
class PlaylistRepository(private val api: ApiClient) {

    fun fetch(count: Int, cursor: String, page: Int, request: CategoriesRequest, refresh: Boolean): LoadResult<List<PlaylistEntity>> =
        api.getItems("playlists", count, cursor, PlaylistEntity::fromJson)

    fun loadArticles(playlistId: String, count: Int, lastId: String, page: Int, request: CategoriesRequest,
                     refresh: Boolean): LoadResult<List<ArticleEntity>> =
        api.getItems("playlists/$playlistId/articles", count, lastId, ArticleEntity::fromJson)
}
