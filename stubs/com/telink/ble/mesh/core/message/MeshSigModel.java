// Stand-in for the Telink BLE mesh SDK: the Bluetooth SIG mesh models a node may hold.
package com.telink.ble.mesh.core.message;

public enum MeshSigModel {
    SIG_MD_G_ONOFF_S(0x1000),
    SIG_MD_G_ONOFF_C(0x1001),
    SIG_MD_G_LEVEL_S(0x1002),
    SIG_MD_G_LEVEL_C(0x1003),
    SIG_MD_G_POWER_LEVEL_SETUP_S(0x100A),
    SIG_MD_LIGHTNESS_S(0x1300),
    SIG_MD_LIGHT_CTL_S(0x1303),
    SIG_MD_LIGHT_HSL_S(0x1307),
    SIG_MD_LIGHT_XYL_S(0x130C);

    public final int modelId;

    MeshSigModel(int modelId) {
        this.modelId = modelId;
    }
}
