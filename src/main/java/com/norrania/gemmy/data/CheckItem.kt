/*
 * The title is the only parcel field, and Gson fills it from "title".
 */
package com.norrania.gemmy.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One tickable line of a shortcut step. */
data class CheckItem(
    @SerializedName("title")
    val title: String
) : Parcelable {
    /**
     * A null title in the parcel throws at the !!.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CheckItem> {
        override fun createFromParcel(parcel: Parcel): CheckItem = CheckItem(parcel)

        override fun newArray(size: Int): Array<CheckItem?> = arrayOfNulls(size)
    }
}
