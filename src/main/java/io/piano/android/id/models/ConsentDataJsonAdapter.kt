/*
 * Converts ConsentData to and from a JSON object with the keys purpose, mode and products, handing
 * each value to an adapter taken from the Moshi instance at construction. Reading gathers every
 * null or absent key as a message in a set. After the whole object is consumed, it throws one
 * JsonDataException listing them all. Writing emits the three keys in a fixed order, while keys
 * unknown to the reader are skipped, so they are lost on a round trip.
 */
package io.piano.android.id.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.piano.android.consents.models.ConsentMode
import io.piano.android.consents.models.Product
import io.piano.android.consents.models.Purpose
import kotlin.KotlinNullPointerException

class ConsentDataJsonAdapter(moshi: Moshi) : JsonAdapter<ConsentData>() {

    /**
     * selectName returns a key's position in this list, so the 0, 1 and 2 branches in fromJson
     * depend on this order; any other key yields -1.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("purpose",
                              "mode",
                              "products")
    private val purposeAdapter: JsonAdapter<Purpose> = moshi.adapter<Purpose>(Purpose::class.java,
            emptySet(), "purpose")
    private val modeAdapter: JsonAdapter<ConsentMode> = moshi.adapter<ConsentMode>(ConsentMode::class.java,
            emptySet(), "mode")
    /**
     * The parameterized type carries the element type Product, so the list adapter reads each
     * element as a Product.
     */
    private val productsAdapter: JsonAdapter<List<Product>> =
            moshi.adapter<List<Product>>(Types.newParameterizedType(List::class.java, Product::class.java),
            emptySet(), "products")

    override fun fromJson(reader: JsonReader): ConsentData {
        var `result$purpose`: Purpose? = null
        // A set$ flag is raised when its key was present with a null value; it stops the checks
        // after the loop from adding a second, missing-property message for the same key.
        var `set$purpose`: Boolean = false
        var `result$mode`: ConsentMode? = null
        var `set$mode`: Boolean = false
        var `result$products`: List<Product>? = null
        var `set$products`: Boolean = false
        var result4: Set<String> = emptySet()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->  {
                    val _fromJson: Purpose? = purposeAdapter.fromJson(reader)
                    if (_fromJson == null) {
                        // Only the exception's message is kept; the exception itself is not thrown
                        // here. Example: a duplicate purpose key, first valid then null, leaves
                        // result$purpose set but still adds this message, so the read fails.
                        result4 = result4 + Util.unexpectedNull("purpose", "purpose", reader).message!!
                        `set$purpose` = true
                    } else {
                        `result$purpose` = _fromJson
                    }
                }
                1 ->  {
                    val _fromJson: ConsentMode? = modeAdapter.fromJson(reader)
                    if (_fromJson == null) {
                        result4 = result4 + Util.unexpectedNull("mode", "mode", reader).message!!
                        `set$mode` = true
                    } else {
                        `result$mode` = _fromJson
                    }
                }
                2 ->  {
                    val _fromJson: List<Product>? = productsAdapter.fromJson(reader)
                    if (_fromJson == null) {
                        result4 = result4 + Util.unexpectedNull("products", "products", reader).message!!
                        `set$products` = true
                    } else {
                        `result$products` = _fromJson
                    }
                }
                -1 ->  {
                    // Unknown name, skip it.
                    reader.skipName()
                    // On -1 selectName has not consumed the name, so both the name and its value
                    // must be skipped before the loop continues.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        if (!`set$purpose` && `result$purpose` == null) {
            result4 = result4 + Util.missingProperty("purpose", "purpose", reader).message!!
        }
        if (!`set$mode` && `result$mode` == null) {
            result4 = result4 + Util.missingProperty("mode", "mode", reader).message!!
        }
        if (!`set$products` && `result$products` == null) {
            result4 = result4 + Util.missingProperty("products", "products", reader).message!!
        }
        // An empty set implies each result$ variable is non-null, because every path that leaves
        // one null adds a message.
        val result = if (result4.isEmpty()) {
            ConsentData(
                purpose = `result$purpose`!!,
                mode = `result$mode`!!,
                products = `result$products`!!
            )
        } else {
            throw JsonDataException(result4.joinToString(separator = "\n"))
        }
        return result
    }

    /**
     * A null value throws rather than writing JSON null; nullSafe() wraps the adapter to handle
     * that case.
     */
    override fun toJson(writer: JsonWriter, value: ConsentData?) {
        if (value == null) {
            throw KotlinNullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("purpose")
        purposeAdapter.toJson(writer, value.purpose)
        writer.name("mode")
        modeAdapter.toJson(writer, value.mode)
        writer.name("products")
        productsAdapter.toJson(writer, value.products)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ConsentData)"
    }
}
