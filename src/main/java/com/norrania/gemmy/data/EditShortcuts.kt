/*
 * A Parcelable image-edit shortcut that Gson also fills from JSON by its serialized names. Its
 * steps travel as a typed list of Step parcels.
 */
package com.norrania.gemmy.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** An image-editing shortcut: its title, preview image and the steps its detail sheet walks through. */
data class EditShortcuts(
    @SerializedName("title")
    val title: String,
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("steps")
    val steps: List<Step>? = null
) : Parcelable {
    /**
     * Reads in write order. A null steps list is written as a -1 length, and createTypedArrayList
     * gives null back for it.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString(), parcel.createTypedArrayList(Step.CREATOR))

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(image)
        dest.writeTypedList(steps)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EditShortcuts> {
        override fun createFromParcel(parcel: Parcel): EditShortcuts = EditShortcuts(parcel)

        override fun newArray(size: Int): Array<EditShortcuts?> = arrayOfNulls(size)
    }
}
