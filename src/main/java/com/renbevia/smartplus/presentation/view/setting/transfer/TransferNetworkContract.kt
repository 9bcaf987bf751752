/*
 * Declares the view and presenter for transferring the network: the presenter receives each
 * discovered Bluetooth device with the running list of found devices, and the view receives a
 * device list to show.
 */
package com.renbevia.smartplus.presentation.view.setting.transfer

import android.bluetooth.BluetoothDevice

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

/**
 * Interface for mvp of the transfer network settings
 */
interface TransferNetworkContract {

    interface View : BaseView {
        fun onDeviceFound(list: ArrayList<BluetoothDevice?>)
    }

    interface Presenter : BasePresenter<View> {
        fun onDeviceFound(device: BluetoothDevice, arrayOfFoundBTDevices: ArrayList<BluetoothDevice?>)
    }

}
