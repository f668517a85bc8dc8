/*
 * Reads and writes DisplayReservedSlotResponse as a JSON object with Moshi, following the same
 * scheme as the available-slots adapter but with a single nullable Slot under data. Each key found
 * clears one bit of a mask, and the reflective default-argument constructor fills every property
 * whose bit stays set with its declared default. That gives null for data, "" for message, false
 * for status and success, and 0 for statusCode.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DisplayReservedSlotResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DisplayReservedSlotResponse>() {
    /**
     * Positions in this list are the numbers matched in fromJson's when, so names and branches
     * must stay in the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status",
        "status_code", "success")

    private val nullableSlotAdapter: JsonAdapter<Slot?> = moshi.adapter(Slot::class.java,
        emptySet(), "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(), "status")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "statusCode")

    @Volatile
    private var constructorRef: Constructor<DisplayReservedSlotResponse>? = null

    override fun toString(): String = buildString(49) {
            append("GeneratedJsonAdapter(").append("DisplayReservedSlotResponse").append(')') }

    override fun fromJson(reader: JsonReader): DisplayReservedSlotResponse {
        // The placeholders below are ignored by the constructor unless their key was read; for
        // example, {"success":true} clears only bit 4 and yields data null, message "", status
        // false, statusCode 0 and success true.
        var data: Slot? = null
        var message: String? = null
        var status: Boolean? = false
        var statusCode: Int? = 0
        var success: Boolean? = false
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // data is the only key whose JSON null is stored rather than rejected, and
                    // because its default is also null, an explicit null and a missing key give
                    // the same result.
                    data = nullableSlotAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
                        "message", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // The booleanAdapter is shared with success; an explicit null here throws
                    // instead of using false.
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
                    // Consumes an unknown key's entire value, nested structures included, so later
                    // known keys are still matched.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructorRef = this.constructorRef
            ?: DisplayReservedSlotResponse::class.java.getDeclaredConstructor(Slot::class.java,
                String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
        // The trailing null fills the marker parameter, and mask0 selects which arguments the
        // constructor replaces with defaults.
        return localConstructorRef.newInstance(data, message, status, statusCode, success, mask0,
            null)
    }

    override fun toJson(writer: JsonWriter, value: DisplayReservedSlotResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        // The Slot adapter receives a null data when no slot is set; whether a null is emitted
        // depends on the writer's serializeNulls setting.
        nullableSlotAdapter.toJson(writer, value.data)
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
