/*
 * Shares one update's state between the caller and the GATT callback: device, connection, found
 * characteristic, the whole firmware image, write offset and upgrading flag. The order is setView
 * and selectedDevice, then startUpgradeLight, then initiateOtaUpdate once the view hears
 * deviceConnected(true). Each next chunk is written only from onCharacteristicWrite after the
 * previous write succeeded. Every view call goes through post onto the main thread. closeDevice
 * drops the connection and cleanupDevicePicker drops the device and file, after which the sequence
 * starts over.
 */
package com.renbevia.smartplus.presentation.refactor_view.adddevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.renbevia.smartplus.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Firmware update over GATT of a light that is not in the mesh yet.
 * The view connects to the light with {@link GattCallback}; once the light's services are found the view
 * is told it is connected and calls {@link #initiateOtaUpdate()}, which writes the firmware file chunk by
 * chunk to the light's firmware characteristic and reports the percentage sent.
 */
public class AddDeviceOtaPresenter {

    public interface IView {
        void onDeviceDisconnect(BluetoothGatt gatt);

        void showErrorMessage(int stringId, String name, String addr);

        void deviceNeedReset();

        void upgradeProgress(String progress);

        void upgradeCancel();

        BluetoothGatt onDeviceConnect(BluetoothDevice device, GattCallback callback);

        void deviceConnected(Boolean connected);
    }

    // The bytes of one ATT write with the default MTU (23) less its 3-byte header
    private static final int CHUNK_SIZE = 20;
    // Services of the Bluetooth base UUID (GAP, GATT, mesh provisioning and proxy...) carry no firmware
    private static final String BLUETOOTH_BASE_UUID = "-0000-1000-8000-00805f9b34fb";

    /**
     * Used by post so view calls run on the main thread, whatever thread the GATT callbacks arrive
     * on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final GattCallback mGattCallback = new GattCallback();
    private IView mView;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mFirmwareCharacteristic;
    private byte[] mFirmware;
    private int mOffset;
    /**
     * Starts at -1 so the first computed percentage counts as new even when it is 0, e.g. the
     * first 20-byte write of a 100,000-byte file gives 0, which is still reported.
     */
    private int mLastProgress = -1;
    /**
     * Set only by initiateOtaUpdate. It is cleared on completion, failure, abort and disconnect,
     * and it is checked before each write, so any of these stops the chain.
     */
    private boolean mUpgrading;

    public void setView(IView view) {
        mView = view;
    }

    public void selectedDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public void startUpgradeLight(File file) {
        try (DataInputStream input = new DataInputStream(new FileInputStream(file))) {
            // The whole image is held in memory. A file shorter than its reported length makes
            // readFully throw, which is handled as an error with no connection attempt.
            byte[] firmware = new byte[(int) file.length()];
            input.readFully(firmware);
            mFirmware = firmware;
        } catch (IOException e) {
            showError();
            return;
        }
        // The view opens the connection and its outcome arrives in mGattCallback. Every later
        // write and disconnect uses the returned handle.
        mGatt = mView.onDeviceConnect(mDevice, mGattCallback);
    }

    public void initiateOtaUpdate() {
        // Without a connection, a found characteristic and a loaded file, this returns silently,
        // so calling it before deviceConnected(true) does nothing.
        if (mGatt == null || mFirmwareCharacteristic == null || mFirmware == null) {
            return;
        }
        mUpgrading = true;
        mOffset = 0;
        mLastProgress = -1;
        writeNextChunk();
    }

    public void abortOtaUpdate() {
        // Only clears the flag and tells the view. The connection stays open, and the callback of
        // a write already sent is ignored.
        if (mUpgrading) {
            mUpgrading = false;
            post(() -> mView.upgradeCancel());
        }
    }

    public void disconnect() {
        if (mGatt != null) {
            mView.onDeviceDisconnect(mGatt);
        }
    }

    public void closeDevice() {
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        mFirmwareCharacteristic = null;
    }

    public void cleanupDevicePicker() {
        mDevice = null;
        mFirmware = null;
    }

    private void writeNextChunk() {
        if (!mUpgrading || mGatt == null) {
            return;
        }
        // End reached: 100 is reported only here, because the write callback holds back 100.
        if (mOffset >= mFirmware.length) {
            mUpgrading = false;
            post(() -> mView.upgradeProgress("100"));
            return;
        }
        // Example: a 45-byte file goes out as bytes 0..20, 20..40 and 40..45.
        int end = Math.min(mOffset + CHUNK_SIZE, mFirmware.length);
        mFirmwareCharacteristic.setValue(Arrays.copyOfRange(mFirmware, mOffset, end));
        // A write that cannot be queued gets no callback and would stall the chain, so it is
        // failed at once.
        if (!mGatt.writeCharacteristic(mFirmwareCharacteristic)) {
            failUpgrade();
        }
    }

    private void failUpgrade() {
        mUpgrading = false;
        showError();
        disconnect();
    }

    private void showError() {
        // Name and address are read now, not when the post runs, so a later cleanupDevicePicker
        // does not blank them.
        String name = mDevice != null ? mDevice.getName() : null;
        String address = mDevice != null ? mDevice.getAddress() : null;
        post(() -> mView.showErrorMessage(R.string.error_ota_upgrade_failed, name, address));
    }

    private void post(Runnable runnable) {
        mHandler.post(() -> {
            // The view is checked when the runnable runs, so work posted before setView(null) is
            // dropped.
            if (mView != null) {
                runnable.run();
            }
        });
    }

    private static BluetoothGattCharacteristic findFirmwareCharacteristic(BluetoothGatt gatt) {
        for (BluetoothGattService service : gatt.getServices()) {
            if (service.getUuid().toString().endsWith(BLUETOOTH_BASE_UUID)) {
                continue;
            }
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                // Takes the first writable characteristic, with or without response, of the first
                // service that is not a standard one, in the order getServices returns; returns
                // null if there is none.
                if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    return characteristic;
                }
            }
        }
        return null;
    }

    public class GattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Losing the link with an error in mid-update asks the view for a device reset.
                // Any disconnect ends the update and reports not connected.
                if (status != BluetoothGatt.GATT_SUCCESS && mUpgrading) {
                    post(() -> mView.deviceNeedReset());
                }
                mUpgrading = false;
                post(() -> mView.deviceConnected(false));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Failed discovery and a missing writable characteristic are handled alike: error,
            // then disconnect.
            mFirmwareCharacteristic = status == BluetoothGatt.GATT_SUCCESS ? findFirmwareCharacteristic(gatt) : null;
            if (mFirmwareCharacteristic == null) {
                showError();
                disconnect();
            } else {
                post(() -> mView.deviceConnected(true));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!mUpgrading) {
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failUpgrade();
                return;
            }
            mOffset = Math.min(mOffset + CHUNK_SIZE, mFirmware.length);
            // Long math keeps offset * 100 from overflowing int on large files; e.g. offset 500 of
            // 2,000 bytes gives 25.
            int progress = (int) (mOffset * 100L / mFirmware.length);
            if (progress != mLastProgress && progress < 100) {
                mLastProgress = progress;
                post(() -> mView.upgradeProgress(String.valueOf(progress)));
            }
            writeNextChunk();
        }
    }
}
