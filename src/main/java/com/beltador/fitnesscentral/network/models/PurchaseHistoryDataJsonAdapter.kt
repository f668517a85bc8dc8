/*
 * Converts PurchaseHistoryData to and from a JSON object with the keys amount, count, date, id,
 * inventory_item, payment_status and time. fromJson reads the keys in any order and records each
 * one it finds by clearing a bit in a mask. It then passes the values and the mask to a
 * constructor that fills in the missing properties. toJson writes all seven keys, and the
 * constructor lookup is cached in a field across calls.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PurchaseHistoryDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PurchaseHistoryData>() {
  /**
   * The position of each name here is the branch number that selectName returns in fromJson, so
   * reordering this list would send values to the wrong properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("amount", "count", "date", "id",
      "inventory_item", "payment_status", "time")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "amount")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "date")

  @Volatile
  private var constructorRef: Constructor<PurchaseHistoryData>? = null

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("PurchaseHistoryData").append(')') }

  override fun fromJson(reader: JsonReader): PurchaseHistoryData {
    // These starting values are placeholders: a field found in the JSON replaces its own, and any
    // field whose mask bit stays set gets the data class default from the constructor instead.
    var amount: Int? = 0
    // The Int placeholders are 0 rather than null because newInstance unboxes them into primitive
    // parameters, where null throws IllegalArgumentException even when the mask means the value is
    // ignored.
    var count: Int? = 0
    var date: String? = null
    var id: Int? = 0
    var inventoryItem: String? = null
    var paymentStatus: String? = null
    var time: String? = null
    // Each cleared bit marks a property read from the JSON; set bits fall back to defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          amount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("amount", "amount",
              reader)
          // 0xfffffffe clears bit 0. The later branches clear bits 1 to 6 in option order, so
          // reading only amount and date leaves mask0 at 0xfffffffa.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          date = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("date", "date",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          inventoryItem = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("inventoryItem", "inventory_item", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          paymentStatus = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("paymentStatus", "payment_status", reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          time = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time",
              reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The parameters are the seven property types in order, followed by the Int mask and the
    // marker class of Kotlin's default-arguments constructor.
    val localConstructor: Constructor<PurchaseHistoryData> = this.constructorRef ?:
        PurchaseHistoryData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
        Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
        String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    return localConstructor.newInstance(
        amount,
        count,
        date,
        id,
        inventoryItem,
        paymentStatus,
        time,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value: PurchaseHistoryData?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every key is written on each call, even when its value equals a default, and in the same
    // order as the options list.
    writer.beginObject()
    writer.name("amount")
    intAdapter.toJson(writer, value.amount)
    writer.name("count")
    intAdapter.toJson(writer, value.count)
    writer.name("date")
    stringAdapter.toJson(writer, value.date)
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("inventory_item")
    stringAdapter.toJson(writer, value.inventoryItem)
    writer.name("payment_status")
    stringAdapter.toJson(writer, value.paymentStatus)
    writer.name("time")
    stringAdapter.toJson(writer, value.time)
    writer.endObject()
  }
}
