package com.evbenia.meshenginelib.apihelper

// encryption of the firmware data sent to a Cypress node
interface ICyMeshDataEncryptionDecryption {
    fun encryption(key: String, data: ByteArray, length: Int): ByteArray
    fun decryption(key: String, data: ByteArray, length: Int): ByteArray
}
