/*
 * Turns one API item into an article; being Serializable lets it travel in a Bundle extra.
 */
package be.valdalor.logic.article

import java.io.Serializable
import be.valdalor.data.api.optText
import org.json.JSONObject

/** One audio article; durations are in milliseconds. */
data class ArticleEntity(
    val id: String,
    val title: String,
    val subtitle: String?,
    val author: String?,
    val imageUrl: String?,
    val audioUrl: String,
    val duration: Long,
    val sourceUrl: String?,
    val shareUrl: String?
) : Serializable {
    companion object {
        /**
         * A missing id, title, audio or duration throws JSONException, which getItems reports as a
         * data Failure. The other keys read as null.
         */
        fun fromJson(json: JSONObject) = ArticleEntity(json.getString("id"), json.getString("title"),
            json.optText("subtitle"), json.optText("author"), json.optText("image"),
            json.getString("audio"), json.getLong("duration"), json.optText("source"),
            json.optText("share"))
    }
}
