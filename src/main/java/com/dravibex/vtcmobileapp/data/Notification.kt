/*
 * Passes a notification as a Parcel. writeToParcel writes the fields in a fixed order, with an int
 * presence flag before the nullable seen value and interest list. Creator reads them back in that
 * same order, so the two must change together.
 */
package com.dravibex.vtcmobileapp.data

import android.os.Parcel
import android.os.Parcelable

data class Notification(
    val title: String,
    val content: String,
    val deeplink: String,
    val scheduleSendTime: String,
    val id: String,
    val pushMessage: String?,
    val deviceId: String?,
    val timeReceived: String?,
    val seen: Boolean?,
    val targetStudyInterest: List<TargetStudyInterest>?
) :
    Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(deeplink)
        parcel.writeString(scheduleSendTime)
        parcel.writeString(id)
        parcel.writeString(pushMessage)
        parcel.writeString(deviceId)
        parcel.writeString(timeReceived)
        // Null writes 0, true writes 1 then 1, and false writes 1 then 0.
        if (seen != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (seen) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        // An empty list still writes 1 and then a size of 0, so it reads back as empty rather than
        // null.
        if(targetStudyInterest != null){
            parcel.writeInt(1)
            parcel.writeInt(targetStudyInterest.size)
            for (interest in targetStudyInterest) {
                // Each interest writes its own fields inline, and Creator reads them back through
                // TargetStudyInterest.CREATOR.
                interest.writeToParcel(parcel, 0)
            }
        }else{
            parcel.writeInt(0)
        }

    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Notification> {
        override fun createFromParcel(parcel: Parcel): Notification {
            // The first five strings are forced non-null with !!, so a parcel holding null there
            // throws.
            return Notification(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    parcel.readInt() != 0
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    val interestList = ArrayList<TargetStudyInterest>(size)
                    // This runs size times without using the counter, and add keeps the written
                    // order.
                    for (i in size downTo 1) {
                        interestList.add(TargetStudyInterest.CREATOR.createFromParcel(parcel))
                    }
                    interestList
                } else {
                    null
                }
            )
        }

        override fun newArray(size: Int): Array<Notification?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Notification> = Creator()
    }
}
