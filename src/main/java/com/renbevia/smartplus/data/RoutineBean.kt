/*
 * A routine with an id, name, colour and task list, flattened into a Parcel. writeToParcel and
 * CREATOR must keep the same field order, because a Parcel stores no field names.
 */
package com.renbevia.smartplus.data

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/** A routine: a named list of device tasks, stored as JSON in the preferences. */
class RoutineBean : Parcelable {
    /**
     * A new routine gets a fresh random id; a routine read from a parcel takes the written id
     * instead.
     */
    var uuid: String = UUID.randomUUID().toString()
    var routineName: String = ""
    var color: Int = Color.WHITE
    var routineTaskList: MutableList<RoutineTaskBean> = ArrayList()

    /**
     * Counts tasks, so a task for a room counts as one.
     */
    val devicesCount: Int
        get() = routineTaskList.size

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uuid)
        parcel.writeString(routineName)
        parcel.writeInt(color)
        parcel.writeTypedList(routineTaskList)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RoutineBean> = object : Parcelable.Creator<RoutineBean> {

            override fun createFromParcel(source: Parcel): RoutineBean {
                return RoutineBean().apply {
                    // The !! throws if the parcel holds null here, which writeToParcel never
                    // writes because these properties are non-null.
                    uuid = source.readString()!!
                    routineName = source.readString()!!
                    color = source.readInt()
                    routineTaskList = source.createTypedArrayList(RoutineTaskBean.CREATOR)!!
                }
            }

            override fun newArray(size: Int): Array<RoutineBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
