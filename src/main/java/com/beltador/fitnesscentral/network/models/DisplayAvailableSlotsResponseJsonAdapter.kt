/*
 * Converts between JSON objects and DisplayAvailableSlotsResponse with Moshi. fromJson reads five
 * known keys through per-type delegate adapters and records in a bitmask which keys appeared. It
 * then passes the values and the mask to the class's default-argument constructor, which it looks
 * up once by reflection and caches. toJson writes all five keys back in a fixed order, keys
 * outside the five are skipped on read, and only data accepts an explicit JSON null.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DisplayAvailableSlotsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisplayAvailableSlotsResponse>() {
    /**
     * selectName returns each key's position in this list, so the order must match the branch
     * numbers in fromJson; reordering the names would route values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status",
        "status_code", "success")

    private val nullableListOfSlotAdapter: JsonAdapter<List<Slot>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Slot::class.java), emptySet(),
        "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "status")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "statusCode")

    @Volatile
    private var constructorRef: Constructor<DisplayAvailableSlotsResponse>? = null

    override fun toString(): String = buildString(51) {
            append("GeneratedJsonAdapter(").append("DisplayAvailableSlotsResponse").append(')') }

    override fun fromJson(reader: JsonReader): DisplayAvailableSlotsResponse {
        var data: List<Slot>? = null
        var message: String? = null
        var status: Boolean? = false
        var statusCode: Int? = 0
        var success: Boolean? = false
        // Starts with every bit set, and each key read clears its own low bit (data is bit 0,
        // success is bit 4); any bit still set tells the constructor to ignore the placeholder
        // passed and use that parameter's default, so {"message":"ok","status":true} leaves
        // 0xFFFFFFF9.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null is accepted here and stored as null, unlike the other four keys;
                    // if a key appears twice, the later value overwrites the earlier one.
                    data = nullableListOfSlotAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit null for message, status, status_code or success throws through
                    // Util.unexpectedNull instead of falling back to the default.
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    status = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                        "status", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    statusCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode",
                        "status_code", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
                        "success", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including nested arrays or objects, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The lookup ends with the mask Int and the marker type, which is the shape of Kotlin's
        // default-argument constructor; the trailing null in newInstance fills the marker slot.
        val localConstructorRef = this.constructorRef
            ?: DisplayAvailableSlotsResponse::class.java.getDeclaredConstructor(List::class.java,
                String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        return localConstructorRef.newInstance(data, message, status, statusCode, success, mask0,
            null)
    }

    override fun toJson(writer: JsonWriter, value: DisplayAvailableSlotsResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        // A null data still goes through the list adapter, and whether it appears as null in the
        // output depends on the writer's serializeNulls setting.
        nullableListOfSlotAdapter.toJson(writer, value.data)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("status")
        booleanAdapter.toJson(writer, value.status)
        writer.name("status_code")
        intAdapter.toJson(writer, value.statusCode)
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.endObject()
    }
}
