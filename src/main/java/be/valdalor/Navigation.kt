package be.valdalor

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Where the audio screens lead out of the module. */
class Navigation(context: Context) {
    val articleOpener = ArticleOpener(context)

    /** Opens the written article of an audio article. */
    class ArticleOpener(private val context: Context) {
        fun openArticle(uri: Uri) {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
