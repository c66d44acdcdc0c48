/*
 * Converts CustomField to and from a JSON object whose snake_case keys map to five constructor
 * parameters. Reading requires field_name to be present and non-null, accepts null for the other
 * four, and records in a bit mask which of created, email_creator and sort_order appeared. When
 * all three appeared, the constructor is called directly. Otherwise, a constructor taking the mask
 * is looked up by reflection and cached, so absent parameters get their defaults. Writing emits
 * all five keys in a fixed order.
 */
package io.piano.android.id.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date
import kotlin.KotlinNullPointerException

class CustomFieldJsonAdapter(moshi: Moshi) : JsonAdapter<CustomField>() {

    private val options: JsonReader.Options =
        JsonReader.Options.of("field_name",
                              "value",
                              "created",
                              "email_creator",
                              "sort_order")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "fieldName")
    /**
     * One nullable string adapter serves both value and email_creator.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "value")
    /**
     * Moshi has no built-in adapter for java.util.Date, so the Moshi instance passed in must have
     * one registered or this lookup fails when the adapter is built.
     */
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter<Date?>(Date::class.java,
            emptySet(), "created")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
            emptySet(), "sortOrder")

    // Synthetic constructor that applies default values for parameters absent from the mask.
    @Volatile
    private var constructorRef: Constructor<CustomField>? = null

    /**
     * reader.run makes reader the receiver, so the bare skipName, skipValue and endObject calls
     * below act on it.
     */
    override fun fromJson(reader: JsonReader): CustomField =
            reader.run {
        var `result$fieldName`: String? = null
        var `set$fieldName`: Boolean = false
        var `result$value`: String? = null
        var `result$created`: Date? = null
        var `result$emailCreator`: String? = null
        var `result$sortOrder`: Long? = null
        // Each cleared bit marks a defaulted parameter that was present in the JSON.
        var mask0 = -1
        var result7: Set<String> = emptySet()
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 ->  {
                    val _fromJson: String? = stringAdapter.fromJson(reader)
                    if (_fromJson == null) {
                        result7 = result7 + Util.unexpectedNull("fieldName", "field_name", reader).message!!
                        `set$fieldName` = true
                    } else {
                        `result$fieldName` = _fromJson
                    }
                }
                1 ->  {
                    // value never touches the mask, and a null or missing value raises no error.
                    `result$value` = nullableStringAdapter.fromJson(reader)
                }
                2 ->  {
                    `result$created` = nullableDateAdapter.fromJson(reader)
                    // Presence, not content, clears the bit: an explicit JSON null for created
                    // still clears 0x4 and passes null instead of the default.
                    mask0 = mask0 and 0x4.inv()
                }
                3 ->  {
                    `result$emailCreator` = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 ->  {
                    `result$sortOrder` = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                -1 ->  {
                    // Unknown name, skip it.
                    skipName()
                    skipValue()
                }
            }
        }
        endObject()
        if (!`set$fieldName` && `result$fieldName` == null) {
            result7 = result7 + Util.missingProperty("fieldName", "field_name", reader).message!!
        }
        val result = if (result7.isEmpty()) {
            // 0x1c combines 0x4, 0x8 and 0x10, so this holds only when created, email_creator and
            // sort_order all appeared; bits 0 and 1 are never cleared and stay set on both sides.
            // Example: JSON with only field_name and created gives mask ...11111011, which
            // differs, so the reflective path runs with 0x8 and 0x10 still set.
            if (mask0 == 0x1c.inv()) {
                CustomField(
                    fieldName = `result$fieldName`!!,
                    value = `result$value`,
                    created = `result$created`,
                    emailCreator = `result$emailCreator`,
                    sortOrder = `result$sortOrder`
                )
            } else {
                // The types must match the synthetic constructor exactly: the five fields in
                // declaration order, a primitive int for the mask, then the marker class. Changing
                // CustomField's parameters means updating this list and the arguments below. Two
                // threads finding null here may each look it up, and the later store wins.
                val localConstructor: Constructor<CustomField> = constructorRef
                    ?: CustomField::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Date::class.java,
                        String::class.java,
                        Long::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { constructorRef = it }
                // The trailing null fills the marker parameter.
                localConstructor.newInstance(
                    `result$fieldName`,
                    `result$value`,
                    `result$created`,
                    `result$emailCreator`,
                    `result$sortOrder`,
                    mask0,
                    null
                )
            }
        } else {
            throw JsonDataException(result7.joinToString(separator = "\n"))
        }
        result
    }

    /**
     * Null fields are handed to the writer as nulls; whether their keys then appear depends on the
     * writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: CustomField?) {
        if (value == null) {
            throw KotlinNullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("field_name")
        stringAdapter.toJson(writer, value.fieldName)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.name("created")
        nullableDateAdapter.toJson(writer, value.created)
        writer.name("email_creator")
        nullableStringAdapter.toJson(writer, value.emailCreator)
        writer.name("sort_order")
        nullableLongAdapter.toJson(writer, value.sortOrder)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(CustomField)"
    }
}
