package com.renbevia.smartplus.meshmanagement

/**
 * Result codes of the mesh engines' jobs and the states of the mesh (proxy) connection.
 * The ENGINE_ERR_* values are the codes the mesh SDK returns, handed on unchanged.
 */
enum class MeshState(val value: Int) {
    ENGINE_SUCCESS(0),
    ENGINE_ERR_INVALID_STATE(1),
    ENGINE_ERR_NOT_CONNECTED(2),
    ENGINE_ERR_NOT_FOUND(3),
    ENGINE_ERR_INVALID_ARGS(8),
    ENGINE_SERVICE_NOT_CONNECTED(20),
    ENGINE_TIME_OUT(21),
    CONNECTING(30),
    CONNECT_SUCCESS(31),
    CONNECT_ERROR(32)
}
