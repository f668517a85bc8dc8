/*
 * Converts between a JSON object with the keys data, message, status, status_code and success and
 * an InventoryItemCategoryResponse, handing each value to a Moshi adapter for its type. fromJson
 * accepts the keys in any order and records which ones appeared in a bit mask. It then builds the
 * object through a defaults-aware constructor that it finds by reflection and caches in
 * constructorRef. toJson always writes all five keys in one fixed order.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InventoryItemCategoryResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<InventoryItemCategoryResponse>() {
  /**
   * The position of each key here must match the when branches in fromJson, from 0 for data to 4
   * for success, and selectName returns -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data", "message", "status",
      "status_code", "success")

  /**
   * This adapter is nullable, so an explicit JSON null for data is stored as null, while a null
   * for any of the other four keys throws.
   */
  private val nullableListOfItemCategoryDataAdapter: JsonAdapter<List<ItemCategoryData>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ItemCategoryData::class.java),
      emptySet(), "itemCategoryData")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  /**
   * The status and success keys both use this adapter.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "status")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "statusCode")

  @Volatile
  private var constructorRef: Constructor<InventoryItemCategoryResponse>? = null

  override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("InventoryItemCategoryResponse").append(')') }

  override fun fromJson(reader: JsonReader): InventoryItemCategoryResponse {
    var itemCategoryData: List<ItemCategoryData>? = null
    var message: String? = null
    var status: Boolean? = false
    var statusCode: Int? = 0
    var success: Boolean? = false
    // Bit i stays set while field i is absent, which tells the constructor to use that field's
    // default. For example, if only message appears, the mask ends as -1 with bit 0b10 cleared, so
    // the other four fields take their defaults.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          itemCategoryData = nullableListOfItemCategoryDataAdapter.fromJson(reader)
          mask = mask and (-1 - 0b1)
        }
        1 -> {
          // A JSON null throws through Util.unexpectedNull, which names both the property and the
          // JSON key, so null is never stored here.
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
    // The parameter list ends with the Int mask and the marker class, which is the shape of the
    // constructor Kotlin creates for default arguments, and the trailing null passed to
    // newInstance fills the marker slot.
    val localConstructor: Constructor<InventoryItemCategoryResponse> = constructorRef ?:
        InventoryItemCategoryResponse::class.java.getDeclaredConstructor(List::class.java,
        String::class.java, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    return localConstructor.newInstance(
        itemCategoryData,
        message,
        status,
        statusCode,
        success,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: InventoryItemCategoryResponse?) {
    // A null value cannot be written, so callers that need to write null must wrap this adapter in
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    nullableListOfItemCategoryDataAdapter.toJson(writer, value.itemCategoryData)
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
