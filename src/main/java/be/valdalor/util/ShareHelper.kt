/*
 * Sends the URI's text as a plain-text send intent through an untitled chooser, so the user picks
 * the receiving app.
 */
package be.valdalor.util

import android.app.Activity
import android.content.Intent
import java.net.URI

/** Opens the share sheet with a URL. */
object ShareHelper {
    fun share(activity: Activity, uri: URI) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, uri.toString())
        activity.startActivity(Intent.createChooser(send, null))
    }
}
