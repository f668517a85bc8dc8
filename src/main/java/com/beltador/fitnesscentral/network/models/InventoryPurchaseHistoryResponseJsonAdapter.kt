/*
 * Reads and writes InventoryPurchaseHistoryResponse as a JSON object with the keys data, message,
 * status, status_code and success through Moshi. Adapters for each value type come from the Moshi
 * instance once, at construction, and one Boolean adapter serves both status and success. fromJson
 * records in a bit mask which keys were present, then builds the object through a constructor
 * found by reflection and cached after first use. toJson writes all five keys in a fixed order and
 * throws on a null value.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
public class InventoryPurchaseHistoryResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InventoryPurchaseHistoryResponse>() {
    /**
     * selectName returns a key's index in this list, so this order must match the branch numbers
     * in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status",
        "status_code", "success")

    private val listOfPurchaseHistoryDataAdapter: JsonAdapter<List<PurchaseHistoryData>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, PurchaseHistoryData::class.java),
        emptySet(), "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "message")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "status")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "statusCode")

    @Volatile
    private var constructorRef: Constructor<InventoryPurchaseHistoryResponse>? = null

    public override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("InventoryPurchaseHistoryResponse").append(')') }

    public override fun fromJson(reader: JsonReader): InventoryPurchaseHistoryResponse {
        var data: List<PurchaseHistoryData>? = null
        var message: String? = null
        var status: Boolean? = false
        var statusCode: Int? = 0
        var success: Boolean? = false
        // A cleared bit marks a property read from JSON; set bits fall back to constructor defaults
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws through Util.unexpectedNull, naming both the property and
                    // the JSON key, instead of falling back to a default.
                    data = listOfPurchaseHistoryDataAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("data", "data", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    message = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("message", "message", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    status = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("status", "status", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    statusCode = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("statusCode", "status_code", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    success = booleanAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("success", "success", reader)
                    // Each present key clears its own bit: if only message and success arrive,
                    // mask0 becomes 0xffffffed, so data, status and statusCode take their declared
                    // defaults.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Keys outside options give -1; both the name and its value are skipped, so
                    // extra response fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The constructor that takes an extra int mask and DEFAULT_CONSTRUCTOR_MARKER is Kotlin's
        // default-argument constructor; it uses a passed value only where that value's mask bit is
        // clear.
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?:
                InventoryPurchaseHistoryResponse::class.java.getDeclaredConstructor(
                List::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                    }
        return localConstructor.newInstance(
            data,
            message,
            status,
            statusCode,
            success,
            mask0,
            null
        )
    }

    public override fun toJson(writer: JsonWriter, value: InventoryPurchaseHistoryResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("data")
        listOfPurchaseHistoryDataAdapter.toJson(writer, value.data)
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
