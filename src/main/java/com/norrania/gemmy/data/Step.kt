/*
 * Holds one step's type, title, header, optional instructions, hints, upload titles, checklist
 * items and background options. Gson fills it from the snake_case JSON keys, and as a Parcelable
 * it is flattened into a Parcel and rebuilt from one. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. Each nullable list goes in as a presence flag, then
 * a size, then its elements.
 */
package com.norrania.gemmy.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Step(
	@SerializedName("step_type")
	val stepType: String,
	@SerializedName("step_title")
	val stepTitle: String,
	@SerializedName("step_header")
	val stepHeader: String,
	@SerializedName("step_instructions")
	val stepInstructions: String? = null,
	@SerializedName("prompt_hint")
	val promptHint: String? = null,
	@SerializedName("items")
	val items: List<CheckItem>? = null,
	@SerializedName("upload_title_1")
	val uploadTitle1: String? = null,
	@SerializedName("upload_title_2")
	val uploadTitle2: String? = null,
	@SerializedName("triple_hint_0")
	val tripleHint0: String? = null,
	@SerializedName("triple_hint_1")
	val tripleHint1: String? = null,
	@SerializedName("triple_hint_2")
	val tripleHint2: String? = null,
	@SerializedName("background_options")
	val backgroundOptions: List<BackgroundOption>? = null
) : Parcelable {
	/**
	 * The first three reads use !! because writeToParcel writes these non-null fields. A parcel
	 * lacking them throws a NullPointerException here.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() != 0) {
			// This is read only after a flag other than 0. The size says how many CheckItem
			// records follow; for example, 2 reads two records before uploadTitle1.
			val size = parcel.readInt()
			ArrayList<CheckItem>(size).apply {
				repeat(size) {
					add(CheckItem.CREATOR.createFromParcel(parcel))
				}
			}
		} else null,
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		parcel.readString(),
		if (parcel.readInt() != 0) {
			val size = parcel.readInt()
			ArrayList<BackgroundOption>(size).apply {
				repeat(size) {
					add(BackgroundOption.CREATOR.createFromParcel(parcel))
				}
			}
		} else null
	)

	/**
	 * Fields are written in the order the constructor reads them. Moving or dropping one write
	 * shifts every later read.
	 */
	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(stepType)
		dest.writeString(stepTitle)
		dest.writeString(stepHeader)
		dest.writeString(stepInstructions)
		dest.writeString(promptHint)
		// An empty list writes 1 then 0, so it comes back as an empty list. A null list writes
		// only 0 and comes back as null.
		if (items != null) {
			dest.writeInt(1)
			dest.writeInt(items.size)
			items.forEach { it.writeToParcel(dest, flags) }
		} else {
			dest.writeInt(0)
		}
		dest.writeString(uploadTitle1)
		dest.writeString(uploadTitle2)
		dest.writeString(tripleHint0)
		dest.writeString(tripleHint1)
		dest.writeString(tripleHint2)
		if (backgroundOptions != null) {
			dest.writeInt(1)
			dest.writeInt(backgroundOptions.size)
			backgroundOptions.forEach { it.writeToParcel(dest, flags) }
		} else {
			dest.writeInt(0)
		}
	}

	override fun describeContents(): Int = 0

	/**
	 * The creator is named CREATOR so the Parcelable machinery can find it as a static field.
	 */
	companion object CREATOR : Parcelable.Creator<Step> {
		override fun createFromParcel(parcel: Parcel): Step {
			return Step(parcel)
		}

		override fun newArray(size: Int): Array<Step?> {
			return arrayOfNulls(size)
		}
	}
}
