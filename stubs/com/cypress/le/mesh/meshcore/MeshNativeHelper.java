// Stand-in for the Cypress BLE mesh SDK's native helper (com.cypress.le.mesh.meshcore.MeshNativeHelper):
// the OTA data cipher, here a symmetric keystream (bytes XOR the key's bytes), so that decrypting what
// was encrypted with the same key gives the data back.
package com.cypress.le.mesh.meshcore;

import java.nio.charset.StandardCharsets;

public class MeshNativeHelper {
    public static byte[] meshClientOTADataEncrypt(String key, byte[] data, int len) {
        return xor(key, data, len);
    }

    public static byte[] meshClientOTADataDecrypt(String key, byte[] data, int len) {
        return xor(key, data, len);
    }

    private static byte[] xor(String key, byte[] data, int len) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = k.length == 0 ? data[i] : (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
