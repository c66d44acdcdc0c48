/*
 * Builds a GET address from the configured base URL, a path and optional count and after
 * parameters. It reads the whole body and maps each object of its items array through the caller's
 * parser. A non-200 status, a JSON error and an I/O error each become a Failure with their own
 * string resources.
 */
package be.valdalor.data.api

import android.content.Context
import be.valdalor.Configuration
import be.valdalor.R
import be.valdalor.logic.LoadResult
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

/** One HTTP GET to the audio-news API, its JSON `items` parsed, its failures turned into Failure. */
class ApiClient(private val context: Context, private val configuration: Configuration) {

    fun <T> getItems(path: String, count: Int?, after: String?, parse: (JSONObject) -> T): LoadResult<List<T>> {
        // A parameter is left out when null, and only after is URL-encoded: count 20 with after "a
        // b" gives count=20 and after=a+b.
        val query = listOfNotNull(count?.let { "count=$it" }, after?.let { "after=" + URLEncoder.encode(it, "UTF-8") })
        // The ? is added only when some parameter exists.
        val address = configuration.apiBaseUrl.trimEnd('/') + "/" + path + if (query.isEmpty()) "" else query.joinToString("&", "?")
        return try {
            val connection = URL(address).openConnection() as HttpURLConnection
            try {
                val status = connection.responseCode
                if (status != HttpURLConnection.HTTP_OK) {
                    // Returning inside the inner try still runs finally, so the connection is
                    // disconnected.
                    return failure(IOException("HTTP $status for $address"), R.string.error_server_title, R.string.error_server_message)
                }
                // A parser that throws JSONException, such as fromJson on a missing required key,
                // is caught below as a data Failure.
                val items = JSONObject(connection.inputStream.bufferedReader().readText()).getJSONArray("items")
                LoadResult.Success((0 until items.length()).map { parse(items.getJSONObject(it)) })
            } finally {
                connection.disconnect()
            }
        } catch (e: JSONException) {
            failure(e, R.string.error_data_title, R.string.error_data_message)
        } catch (e: IOException) {
            failure(e, R.string.error_network_title, R.string.error_network_message)
        }
    }

    private fun failure(error: Throwable, title: Int, message: Int) =
        LoadResult.Failure(error, context.getString(title), context.getString(message))
}

/** The string under name, or null when the answer has none. */
fun JSONObject.optText(name: String): String? = if (isNull(name)) null else getString(name)
