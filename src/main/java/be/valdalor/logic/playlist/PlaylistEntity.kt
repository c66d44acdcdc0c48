/*
 * Builds a playlist from one API item: id, title and both totals are required, share and image
 * read as null when absent, and a present share string is parsed into a URI.
 */
package be.valdalor.logic.playlist

import java.io.Serializable
import java.net.URI
import be.valdalor.data.api.optText
import org.json.JSONObject

/** A playlist; its total duration is in milliseconds. */
data class PlaylistEntity(
    val id: String,
    val title: String,
    val totalArticles: Int,
    val totalDuration: Long,
    val shareUrl: URI?,
    val imageUrl: String?
) : Serializable {
    companion object {
        fun fromJson(json: JSONObject) = PlaylistEntity(json.getString("id"), json.getString("title"),
            json.getInt("totalArticles"), json.getLong("totalDuration"),
            json.optText("share")?.let { URI(it) }, json.optText("image"))
    }
}
