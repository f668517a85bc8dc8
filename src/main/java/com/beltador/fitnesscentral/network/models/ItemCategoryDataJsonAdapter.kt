/*
 * Converts ItemCategoryData to and from a JSON object with the keys buy_count, id, name and price
 * through Moshi. One Int adapter serves buyCount, id and price, and one String adapter serves
 * name. fromJson clears a bit in mask0 for each key it finds and passes the mask to a cached
 * reflective constructor, so absent keys take the class defaults. toJson writes all four keys in
 * order and throws on a null value.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("DEPRECATION")
public class ItemCategoryDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ItemCategoryData>() {
    /**
     * These indices map to the when branches in fromJson: buy_count is 0, id 1, name 2 and price
     * 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("buy_count", "id", "name",
        "price")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "buyCount")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    @Volatile
    private var constructorRef: Constructor<ItemCategoryData>? = null

    public override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("ItemCategoryData").append(')') }

    public override fun fromJson(reader: JsonReader): ItemCategoryData {
        var buyCount: Int? = 0
        var id: Int? = 0
        var name: String? = null
        var price: Int? = 0
        // A cleared bit marks a property read from JSON; set bits fall back to constructor defaults
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null throws here instead of falling back to a default.
                    buyCount = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("buyCount", "buy_count", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    id = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    name = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    price = intAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("price", "price", reader)
                    // Example: {"id": 7, "price": 300} clears bits 1 and 3, leaving mask0 at
                    // 0xfffffff5, so buyCount and name come from the class defaults while id and
                    // price become 7 and 300.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                -1 -> {
                    // Keys not in options are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Finds the default-argument constructor (four properties, the int mask, the marker) on
        // first use and stores it in constructorRef for later calls.
        @Suppress("UNCHECKED_CAST")
        val localConstructor = this.constructorRef ?:
                ItemCategoryData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                    }
        return localConstructor.newInstance(
            buyCount,
            id,
            name,
            price,
            mask0,
            null
        )
    }

    public override fun toJson(writer: JsonWriter, value: ItemCategoryData?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("buy_count")
        intAdapter.toJson(writer, value.buyCount)
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("price")
        intAdapter.toJson(writer, value.price)
        writer.endObject()
    }
}
