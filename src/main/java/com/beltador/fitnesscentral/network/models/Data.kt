/*
 * Describes an inventory entry with an id, a name and a piece count. It is decoded from the JSON
 * keys id, inventory_item and pieces, and can be passed between Android components as a
 * Parcelable.
 */
package com.beltador.fitnesscentral.network.models

import android.os.Parcel
import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Data(

    @Json(name = "id")
    val id: Int = 0,

    @Json(name = "inventory_item")
    val name: String = "",

    @Json(name = "pieces")
    val quantity: Int = 0
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; a null name in the parcel
     * throws here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(quantity)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lets Android rebuild Data instances from a Parcel through the secondary constructor.
     */
    companion object CREATOR : Parcelable.Creator<Data> {
        override fun createFromParcel(parcel: Parcel): Data {
            return Data(parcel)
        }

        override fun newArray(size: Int): Array<Data?> {
            return arrayOfNulls(size)
        }
    }
}
