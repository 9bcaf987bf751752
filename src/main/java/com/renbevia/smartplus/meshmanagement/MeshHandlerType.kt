package com.renbevia.smartplus.meshmanagement

/** What a state pushed to the engine observers is about (the first argument of their handlers). */
enum class MeshHandlerType(val str: String) {
    CMD_STATE("cmdState"),
    CONNECTION_STATE("connectionState"),
    OPEN_STATE("openState"),
    PROVISION_STATE("provisionState")
}
