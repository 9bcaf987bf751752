package com.renbevia.smartplus.presentation.components

/** State of the mesh proxy connection shown by the network indicator. */
enum class NetworkIndicatorState {
    /**
     * Only the proxy connection state; the indicator maps each one to its own look.
     */
    CONNECTED_TO_PROXY,
    UNABLE_TO_CONNECT_TO_PROXY,
    NO_PROXY_EXISTS,
    SEARCHING_FOR_PROXY
}
