package be.valdalor.logic.category

import java.io.Serializable
import be.valdalor.data.api.optText
import org.json.JSONObject

/** A category of articles and the page its articles start from. */
data class CategoryEntity(val id: String, val title: String, val imageUrl: String?, val firstPage: Int) : Serializable {
    companion object {
        fun fromJson(json: JSONObject) = CategoryEntity(json.getString("id"), json.getString("title"),
            json.optText("image"), json.getInt("firstPage"))
    }
}
