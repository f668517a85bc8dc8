/*
 * Reads and writes InventoryListFetchResponse as a JSON object with the keys data, message,
 * status, status_code and success. fromJson walks the keys through an Options table and decodes
 * each value with a per-type adapter. It clears one mask bit per key it sees, then calls the
 * class's default-argument constructor, which it fetches once by reflection. toJson writes the
 * same five keys back in a fixed order.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InventoryListFetchResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InventoryListFetchResponse>() {
  /**
   * Index order is the contract with the when branches below, where 0 is data and 4 is success,
   * and -1 means a name not in this table.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status",
      "status_code", "success")

  /**
   * Because this adapter is nullable, there is a difference between a missing key and a null one:
   * a missing data key leaves bit 0 set, so the constructor's emptyList() default applies, while
   * "data": null clears bit 0 and the result holds null.
   */
  private val nullableListOfDataAdapter: JsonAdapter<List<Data>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Data::class.java), emptySet(),
      "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "status")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "statusCode")

  @Volatile
  private var constructorRef: Constructor<InventoryListFetchResponse>? = null

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("InventoryListFetchResponse").append(')') }

  /**
   * The false and 0 starting values are only placeholders, because while a field's mask bit stays
   * set the constructor replaces them with the declared defaults.
   */
  override fun fromJson(reader: JsonReader): InventoryListFetchResponse {
    var data: List<Data>? = null
    var message: String? = null
    var status: Boolean? = false
    var statusCode: Int? = 0
    var success: Boolean? = false
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          data = nullableListOfDataAdapter.fromJson(reader)
          mask = mask and (-1 - 0b1)
        }
        1 -> {
          // A null message, status, status_code or success throws a Moshi data exception from
          // Util.unexpectedNull rather than falling back to a default.
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
          mask = mask and (-1 - 0b10)
        }
        2 -> {
          status = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
              reader)
          mask = mask and (-1 - 0b100)
        }
        3 -> {
          statusCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode",
              "status_code", reader)
          mask = mask and (-1 - 0b1000)
        }
        4 -> {
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask = mask and (-1 - 0b10000)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The parameter types must mirror the properties in order, followed by the Int mask and the
    // default-constructor marker, or the lookup fails.
    val localConstructor: Constructor<InventoryListFetchResponse> = constructorRef ?:
        InventoryListFetchResponse::class.java.getDeclaredConstructor(List::class.java,
        String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
        data,
        message,
        status,
        statusCode,
        success,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: InventoryListFetchResponse?) {
    // Writing a null top-level value throws here, so callers must use nullSafe() if they need to
    // write null.
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableListOfDataAdapter.toJson(writer, value.data)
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
