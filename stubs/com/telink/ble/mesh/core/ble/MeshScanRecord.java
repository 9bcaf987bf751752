// Stand-in for the Telink BLE mesh SDK: parser of a BLE advertisement (length / type / data structures).
package com.telink.ble.mesh.core.ble;

import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeshScanRecord {
    private static final int TYPE_UUID16_INCOMPLETE = 0x02;
    private static final int TYPE_UUID16 = 0x03;
    private static final int TYPE_SHORT_NAME = 0x08;
    private static final int TYPE_COMPLETE_NAME = 0x09;
    private static final int TYPE_SERVICE_DATA_UUID16 = 0x16;
    private static final int TYPE_MANUFACTURER_SPECIFIC = 0xFF;

    private String deviceName;
    private final List<ParcelUuid> serviceUuids = new ArrayList<>();
    private final Map<ParcelUuid, byte[]> serviceData = new HashMap<>();
    private final SparseArray<byte[]> manufacturerData = new SparseArray<>();

    public static MeshScanRecord parseFromBytes(byte[] scanRecord) {
        if (scanRecord == null) return null;
        MeshScanRecord record = new MeshScanRecord();
        int i = 0;
        try {
            while (i < scanRecord.length) {
                int length = scanRecord[i++] & 0xFF;
                if (length == 0) break;
                int type = scanRecord[i] & 0xFF;
                int start = i + 1;
                int dataLength = length - 1;
                // Only 16-bit UUID lists, names, 16-bit service data and manufacturer data are
                // read; other types, such as 32- and 128-bit UUID lists or service data, fall to
                // default and are skipped here, while the SDK's parser reads them as Android's
                // ScanRecord does.
                switch (type) {
                    case TYPE_UUID16_INCOMPLETE:
                    case TYPE_UUID16:
                        for (int j = 0; j + 1 < dataLength; j += 2) {
                            record.serviceUuids.add(uuid16(scanRecord, start + j));
                        }
                        break;
                    case TYPE_SHORT_NAME:
                    case TYPE_COMPLETE_NAME:
                        record.deviceName = new String(scanRecord, start, dataLength);
                        break;
                    case TYPE_SERVICE_DATA_UUID16:
                        record.serviceData.put(uuid16(scanRecord, start), copy(scanRecord, start + 2, dataLength - 2));
                        break;
                    case TYPE_MANUFACTURER_SPECIFIC:
                        int companyId = (scanRecord[start] & 0xFF) | ((scanRecord[start + 1] & 0xFF) << 8);
                        record.manufacturerData.put(companyId, copy(scanRecord, start + 2, dataLength - 2));
                        break;
                    default:
                        break;
                }
                i += length;
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return record;
    }

    private static ParcelUuid uuid16(byte[] bytes, int offset) {
        int value = (bytes[offset] & 0xFF) | ((bytes[offset + 1] & 0xFF) << 8);
        return ParcelUuid.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value));
    }

    private static byte[] copy(byte[] bytes, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(bytes, offset, result, 0, length);
        return result;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public List<ParcelUuid> getServiceUuids() {
        return serviceUuids;
    }

    public byte[] getServiceData(ParcelUuid uuid) {
        return serviceData.get(uuid);
    }

    public byte[] getManufacturerSpecificData(int companyId) {
        return manufacturerData.get(companyId);
    }
}
