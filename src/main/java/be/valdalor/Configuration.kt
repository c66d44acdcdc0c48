package be.valdalor

import android.content.Context

/** The module's settings, read from the app's resources. */
class Configuration(context: Context) {
    val playlistsTitle: String = context.getString(R.string.playlists_title)

    /** A drawable id, or -1 for the default logo. */
    var toolbarLogo: Int = context.resources.getInteger(R.integer.config_toolbar_logo)

    val startPage: Int = context.resources.getInteger(R.integer.config_start_page)

    /** Where the audio-news API answers; by default the stand-in server on this machine. */
    var apiBaseUrl: String = context.getString(R.string.config_api_base_url)
}
