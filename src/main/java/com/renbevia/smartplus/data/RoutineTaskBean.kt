/*
 * One task of a routine, written to a parcel in constructor order so that createFromParcel can
 * pass the values straight back as constructor arguments.
 */
package com.renbevia.smartplus.data

import android.os.Parcel
import android.os.Parcelable

/** One device (or room) of a routine and the state the routine sets it to. */
class RoutineTaskBean(
    var deviceName: String = "",
    var isGroup: Boolean = false,
    var isOff: Boolean = false,
    var lightness: Int = 100,
    var color: Int = 0,
    var saturation: Int = 0,
    var cct: Int = 0,
    var deviceType: DeviceType = DeviceType.DEVICE_TYPE_LIGHT_DIMMABLE
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceName)
        // Booleans go out as 1 or 0 and are read back as == 1, so any other value reads as false.
        parcel.writeInt(if (isGroup) 1 else 0)
        parcel.writeInt(if (isOff) 1 else 0)
        parcel.writeInt(lightness)
        parcel.writeInt(color)
        parcel.writeInt(saturation)
        parcel.writeInt(cct)
        // Stored by name; on reading, valueOf throws IllegalArgumentException for a name no longer
        // in DeviceType.
        parcel.writeString(deviceType.name)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RoutineTaskBean> = object : Parcelable.Creator<RoutineTaskBean> {

            override fun createFromParcel(source: Parcel): RoutineTaskBean {
                // Arguments must follow the write order exactly; swapping two ints, such as color
                // and saturation, silently exchanges their values.
                return RoutineTaskBean(
                    source.readString()!!,
                    source.readInt() == 1,
                    source.readInt() == 1,
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    DeviceType.valueOf(source.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<RoutineTaskBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
