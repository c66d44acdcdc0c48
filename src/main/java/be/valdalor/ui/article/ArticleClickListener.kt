package be.valdalor.ui.article

import android.app.Activity
import app.base.service.analytics.PlayerEvent
import be.valdalor.App
import be.valdalor.core.player.client.MediaClientHelper
import be.valdalor.data.actionbar.ActionBarDefaults
import be.valdalor.logic.article.ArticleEntity

/** A tap on an article plays it, and is tracked as a Play on the screen. */
class ArticleClickListener(
    private val activity: Activity,
    private val mediaClientHelper: MediaClientHelper,
    private val screen: ActionBarDefaults
) : (ArticleEntity) -> Unit {
    override fun invoke(article: ArticleEntity) {
        mediaClientHelper.playArticle(article)
        App.instance.actionBarHelper.send(screen, PlayerEvent.Play(article.id))
    }
}
