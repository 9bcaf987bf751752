package com.evbenia.meshenginelib

// same values as the app's meshmanagement.MeshState, so results pass through unchanged
enum class MeshState(val value: Int) {
    ENGINE_SUCCESS(0),
    ENGINE_ERR_INVALID_STATE(1),
    ENGINE_ERR_NOT_CONNECTED(2),
    ENGINE_ERR_NOT_FOUND(3),
    ENGINE_ERR_NETWORK_DB(7),
    ENGINE_ERR_INVALID_ARGS(8),
    ENGINE_SERVICE_NOT_CONNECTED(20),
    ENGINE_TIME_OUT(21),
    CONNECTING(30),
    CONNECT_SUCCESS(31),
    CONNECT_ERROR(32);
}
