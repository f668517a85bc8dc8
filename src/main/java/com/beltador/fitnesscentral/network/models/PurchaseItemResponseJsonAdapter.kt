/*
 * Converts PurchaseItemResponse to and from JSON objects with the keys data, message, status,
 * status_code and success. fromJson marks each key it finds in a bit mask and hands the values and
 * the mask to a constructor that applies the declared defaults for the rest. toJson writes all
 * five keys in a fixed order, and the constructor lookup is cached in a volatile field.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PurchaseItemResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PurchaseItemResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status",
      "status_code", "success")

  /**
   * Moshi's adapter for Any yields maps, lists, strings, doubles, booleans or null, depending on
   * the JSON value under data.
   */
  private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(Any::class.java, emptySet(),
      "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "status")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "statusCode")

  @Volatile
  private var constructorRef: Constructor<PurchaseItemResponse>? = null

  /**
   * 42 is the exact length of the result: 21 characters of prefix, 20 for the class name and 1 for
   * the closing parenthesis.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("PurchaseItemResponse").append(')') }

  override fun fromJson(reader: JsonReader): PurchaseItemResponse {
    var `data`: Any? = null
    var message: String? = null
    // The Boolean and Int placeholders are non-null because newInstance unboxes them into
    // primitive parameters and throws on null. message can start as null since its parameter is a
    // String.
    var status: Boolean? = false
    var statusCode: Int? = 0
    var success: Boolean? = false
    // Each cleared bit marks a property read from the JSON; set bits fall back to defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // Unlike the other keys, an explicit null is accepted here and still clears bit 0.
          `data` = nullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
              "message", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          status = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
              "status", reader)
          // If status is the only key present, mask0 ends at 0xfffffffb, so message gets its
          // default "" instead of the placeholder null.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          statusCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statusCode",
              "status_code", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          // A JSON null for any non-null key ends parsing with the exception from
          // Util.unexpectedNull, which names both the property and the key.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The five property types come first, then the Int mask and the marker class of Kotlin's
    // default-arguments constructor.
    val localConstructor: Constructor<PurchaseItemResponse> = this.constructorRef ?:
        PurchaseItemResponse::class.java.getDeclaredConstructor(Any::class.java, String::class.java,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        `data`,
        message,
        status,
        statusCode,
        success,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: PurchaseItemResponse?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableAnyAdapter.toJson(writer, value.`data`)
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
