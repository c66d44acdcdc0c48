/*
 * Holds one shared instance of each service for the whole process. The API client, repositories,
 * configuration and navigation are built lazily on first use, while the segmenter and action bar
 * helper exist from construction. onCreate sets the static instance.
 */
package be.valdalor

import android.app.Application
import be.valdalor.core.player.Segmenter
import be.valdalor.data.actionbar.ActionBarHelper
import be.valdalor.data.actionbar.LogActionBarHelper
import be.valdalor.data.api.ApiClient
import be.valdalor.logic.category.ArticlesRepository
import be.valdalor.logic.category.CategoryRepository
import be.valdalor.logic.playlist.PlaylistRepository

/**
 * The application: creates and holds what the screens share, reached through
 * `App.Companion.getInstance()`.
 */
class App : Application() {

    val configuration by lazy { Configuration(this) }
    /**
     * One ApiClient, created on first use and shared by all three repositories.
     */
    private val api by lazy { ApiClient(this, configuration) }
    val articleRepository by lazy { ArticlesRepository(api) }
    val playlistRepository by lazy { PlaylistRepository(api) }
    val categoryRepository by lazy { CategoryRepository(api) }
    val segmenter = Segmenter()
    val actionBarHelper: ActionBarHelper = LogActionBarHelper()
    val navigation by lazy { Navigation(this) }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
            private set
    }
}
