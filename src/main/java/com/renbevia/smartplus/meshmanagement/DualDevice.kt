/*
 * Holds one scanned Bluetooth device with its advertised name, signal strength, raw scan record,
 * mesh device type and optional UUID, and lets it be passed between Android components as a
 * Parcelable.
 */
package com.renbevia.smartplus.meshmanagement

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable

class DualDevice(var device: BluetoothDevice,
                 var localName: String?,
                 var rssi: Int,
                 var scanRecord: ByteArray,
                 var deviceType: MeshEngineBLEAssistant.BLEDeviceType = MeshEngineBLEAssistant.BLEDeviceType.MESH_UNPROVISIONED,
                 var deviceUUID: ByteArray? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the read order in createFromParcel; deviceType is stored by
     * enum name, so a name unknown to BLEDeviceType makes valueOf throw on read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        device.writeToParcel(parcel, 0)
        parcel.writeString(localName)
        parcel.writeInt(rssi)
        parcel.writeByteArray(scanRecord)
        parcel.writeString(deviceType.name)
        parcel.writeByteArray(deviceUUID)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<DualDevice> = object : Parcelable.Creator<DualDevice> {

            override fun createFromParcel(source: Parcel): DualDevice {
                return DualDevice(
                    BluetoothDevice.CREATOR.createFromParcel(source),
                    source.readString(),
                    source.readInt(),
                    source.createByteArray()!!,
                    MeshEngineBLEAssistant.BLEDeviceType.valueOf(source.readString()!!),
                    source.createByteArray()
                )
            }

            override fun newArray(size: Int): Array<DualDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
