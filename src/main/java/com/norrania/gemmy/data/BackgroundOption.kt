/*
 * A Parcelable shortcut background option that Gson also fills from JSON by the serialized names.
 * writeToParcel and the Parcel constructor must handle the three strings in the same order, title
 * first.
 */
package com.norrania.gemmy.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** A background choice of a shortcut step; choosing it may ask for an uploaded picture. */
data class BackgroundOption(
    @SerializedName("title")
    val title: String,
    @SerializedName("upload_header")
    val uploadHeader: String? = null,
    @SerializedName("upload_instructions")
    val uploadInstructions: String? = null
) : Parcelable {
    /**
     * The title is non-null, so a parcel holding null there throws at the !!.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString(), parcel.readString())

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(uploadHeader)
        dest.writeString(uploadInstructions)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BackgroundOption> {
        override fun createFromParcel(parcel: Parcel): BackgroundOption = BackgroundOption(parcel)

        override fun newArray(size: Int): Array<BackgroundOption?> = arrayOfNulls(size)
    }
}
