/*
 * Converts Data to and from JSON with Moshi, mapping the keys id, inventory_item and pieces onto
 * id, name and quantity. Reading records in a bitmask which keys appeared. It then builds the
 * object through a reflectively found constructor that takes that mask, so absent keys get the
 * defaults declared on Data. The constructor is looked up once and cached for later reads. Writing
 * always emits all three keys.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class DataJsonAdapter(moshi: Moshi) : JsonAdapter<Data>() {

    private val options: JsonReader.Options = JsonReader.Options.of("id", "inventory_item", "pieces")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "name")

    @Volatile
    private var constructorRef: Constructor<Data>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(Data)"
    }

    override fun fromJson(reader: JsonReader): Data {
        var id: Int? = 0
        var name: String? = null
        var quantity: Int? = 0
        // Each cleared bit marks a property read from JSON; set bits fall back to defaults
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for any unlisted key, whose name
            // and value are skipped; a repeated key overwrites the earlier value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null for a known key throws instead of falling back to the
                    // default.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "inventory_item", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    quantity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("quantity", "pieces", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        val localConstructorRef = constructorRef
        // Example: the input {"id":5} clears only bit 0, leaving mask0 as 0xfffffffe. So id is 5,
        // while name and quantity take their defaults of an empty string and 0, and the null
        // initial name is ignored.
        return if (localConstructorRef == null) {
            val constructor = Data::class.java.getDeclaredConstructor(Int::class.java, String::class.java, Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER)
            constructorRef = constructor
            constructor.newInstance(id, name, quantity, mask0, null)
        } else {
            localConstructorRef.newInstance(id, name, quantity, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value: Data?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)
        writer.name("inventory_item")
        stringAdapter.toJson(writer, value.name)
        writer.name("pieces")
        intAdapter.toJson(writer, value.quantity)
        writer.endObject()
    }
}
