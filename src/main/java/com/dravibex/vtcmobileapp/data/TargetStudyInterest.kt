/*
 * Lets a study interest's value, id and color code travel through an Android Parcel. A Parcel is
 * read back in the order it was written, so writeToParcel and Creator.createFromParcel must keep
 * the same field order.
 */
package com.dravibex.vtcmobileapp.data

import android.os.Parcel
import android.os.Parcelable

class TargetStudyInterest(
    val value: String,
    val id: String,
    val colorCode: String
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the three strings in constructor order: value, id, colorCode. Any change here must be
     * mirrored in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(value)
        dest.writeString(id)
        dest.writeString(colorCode)
    }

    class Creator : Parcelable.Creator<TargetStudyInterest> {
        /**
         * Rebuilds the object from the three strings in write order. The !! throws if any string
         * read back is null.
         */
        override fun createFromParcel(source: Parcel): TargetStudyInterest {
            return TargetStudyInterest(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TargetStudyInterest?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TargetStudyInterest> = Creator()
    }
}
