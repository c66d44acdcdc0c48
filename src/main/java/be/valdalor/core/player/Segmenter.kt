package be.valdalor.core.player

import be.valdalor.logic.article.ArticleEntity
import java.util.concurrent.CopyOnWriteArrayList

/** The app's play queue: its articles and the index of the current one (-1 for none). */
class Segmenter {
    val playlist: MutableList<ArticleEntity> = CopyOnWriteArrayList()
    var current: Int = -1

    val currentArticle: ArticleEntity?
        get() = playlist.getOrNull(current)
}
