/*
 * Reads and writes Slot as a JSON object with Moshi. fromJson matches each key to an index in a
 * fixed name list and decodes the value with one of two shared adapters, one for Int and one for
 * String. Each key it reads clears one bit in a mask. It then calls Slot's default-argument
 * constructor through reflection, so any field not read takes its Kotlin default. That constructor
 * is looked up once and cached. toJson writes all seven keys in a fixed order.
 */
package com.beltador.fitnesscentral.network.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JSON adapter for [Slot].
 * JSON keys are snake_case; Kotlin properties are camelCase.
 */
class SlotJsonAdapter(moshi: Moshi) : JsonAdapter<Slot>() {

    /**
     * Filled on the first fromJson call. If a thread reads null here, it looks up the same
     * constructor again and stores it.
     */
    @Volatile
    private var constructorRef: Constructor<Slot>? = null

    /**
     * selectName returns the position of a key in this list, so the order must match the when
     * branches in fromJson: 0 is capacity and 6 is start_time.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "capacity", "end_time", "id", "location", "name", "reserved", "start_time"
    )
    /**
     * One Int adapter serves capacity, id and reserved, and one String adapter serves the four
     * text fields.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "capacity")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "endTime")

    /**
     * The capacity 26 is the exact length of "GeneratedJsonAdapter(Slot)".
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Slot").append(')')
    }

    override fun fromJson(reader: JsonReader): Slot {
        // These are only placeholders. When a key is absent, its mask bit stays set and the
        // constructor uses Slot's own default instead.
        var capacity = 0
        var endTime = ""
        var id = 0
        var location = ""
        var name = ""
        var reserved = 0
        var startTime = ""
        // Each cleared bit marks a field read from JSON; set bits fall back to the constructor default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, it is decoded twice and the last value wins.
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null throws here; it does not fall back to the default.
                    capacity = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("capacity", "capacity", reader)
                    // Each branch clears its own bit. For example, if only capacity (bit 0) and id
                    // (bit 2) are read, mask0 becomes 0xfffffffa, which leaves the other five bits
                    // set for defaults.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    endTime = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("endTime", "end_time", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    id = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    location = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("location", "location", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    name = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("name", "name", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    reserved = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("reserved", "reserved", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    startTime = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("startTime", "start_time", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                -1 -> {
                    // An unknown key returns -1, and its name and value are skipped, so extra
                    // fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The seven property types, then an int bitmask and the marker type, make up the
        // constructor signature Kotlin generates for default arguments.
        val localConstructor: Constructor<Slot> = this.constructorRef
            ?: Slot::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
                String::class.java, String::class.java, Int::class.javaPrimitiveType, String::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // mask0 tells this constructor which arguments to replace with defaults, and null fills
        // the marker slot.
        return localConstructor.newInstance(
            capacity,
            endTime,
            id,
            location,
            name,
            reserved,
            startTime,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: Slot?) {
        // A null Slot is rejected here; callers need nullSafe() to write null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, even those still at their default values.
        writer.beginObject()
        writer.name("capacity"); intAdapter.toJson(writer, value.capacity)
        writer.name("end_time"); stringAdapter.toJson(writer, value.endTime)
        writer.name("id"); intAdapter.toJson(writer, value.id)
        writer.name("location"); stringAdapter.toJson(writer, value.location)
        writer.name("name"); stringAdapter.toJson(writer, value.name)
        writer.name("reserved"); intAdapter.toJson(writer, value.reserved)
        writer.name("start_time"); stringAdapter.toJson(writer, value.startTime)
        writer.endObject()
    }
}
