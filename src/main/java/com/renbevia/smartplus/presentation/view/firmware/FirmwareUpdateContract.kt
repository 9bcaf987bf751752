/*
 * Declares the two sides of the firmware update screen. The View receives update availability,
 * download progress and status, OTA upgrade progress and connection failures. The Presenter offers
 * device listing, version checks, firmware download, starting and stopping OTA, and lifecycle
 * hooks that the view calls.
 */
package com.renbevia.smartplus.presentation.view.firmware

import com.renbevia.smartplus.BasePresenter
import com.renbevia.smartplus.BaseView

class FirmwareUpdateContract {
    interface View: BaseView{
        fun showUpdateAvailable(value: Boolean, deviceName: String?, firmwareFile: String)
        fun downloadProgress(value: Int, status: Int?, firmwarePath: String)
        fun firmwareDownloadStatus(value: Boolean, fwPath: String?)
        fun onOtaUpgradeStatus(status: Byte, percentComplete: Int)
        fun deviceConnectionFailed()
        fun getPreTextOfCheckedOn(): String
    }
    interface Presenter: BasePresenter<View>{
        fun getAllDevices(): List<String>
        fun checkDeviceNameVersionNumber(nodeName: String)
        fun downloadFirmwareFile(deviceModel: String, fwFile: String)
        fun onViewCreated()
        fun onViewDestroyed()
        fun onViewVisible()
        fun updateCheckedOn(deviceName: String)
        fun startOtaUpgrade(nodeName: String, destinationPath: String)
        fun stopOtaUpgrade(): Int
        fun getAllDevicesFromDatabase(): List<String>
    }
}
