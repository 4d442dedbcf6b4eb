/*
 * Holds an optional country code and phone masks and checks raw input against them. validate keeps
 * only digits, drops a leading country code, then accepts input whose digit count equals the '#'
 * count of any mask. Parcel writing and reading use the same order: code, then list.
 */
package com.ixrevan.sns.core.data.model.remote

import android.os.Parcel
import android.os.Parcelable

data class Mask(
    val countryCode: String?,
    val masks: List<String>
) : Parcelable {
    /**
     * Longest mask plus code length plus one: masks of 7 and 9 chars with code "44" give 9 + 2 + 1
     * = 12.
     */
    fun getMaxLength(): Int = masks.maxOf { it.length } + (countryCode?.length ?: 0) + 1

    // Plain text replacements, not regular expressions
    fun preparedMask(): Mask = copy(masks = masks.map { it.replace("[^0-9]", "#").replace("(", " ").replace(")", " ").replace("-", " ").replace("+", " ").replace("  ", " ").trim() })

    fun validate(rawInput: String): Boolean {
        val pureNumber = getPureNumber(rawInput)

        masks.forEach {
            val count = it.count { c -> c == '#'}
            if (count == pureNumber.length) {
                return true
            }
        }

        return false
    }

    fun getPureNumber(raw: String): String {
        val digits = raw.filter { it.isDigit() }
        val prefix = countryCode ?: ""

        // The code is stripped only when the digits start with it: "+1 555" with code "1" gives
        // "555".
        return digits.removePrefix(prefix)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(countryCode)
        dest.writeStringList(masks)
    }

    class Creator : Parcelable.Creator<Mask> {
        override fun createFromParcel(source: Parcel): Mask {
            return Mask(source.readString(), source.createStringArrayList())
        }

        override fun newArray(size: Int): Array<Mask?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Mask> = Creator()
    }
}
