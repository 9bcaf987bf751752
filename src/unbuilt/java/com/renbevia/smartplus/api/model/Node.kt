/*
 * Groups a node's keys, elements, features, transmit settings and address into one value with
 * generated equality and copy.
 */
package com.renbevia.smartplus.api.model

/**
 * No property has a default, so callers must pass every one, null included.
 */
data class Node(
    var UUID: String?,
    var appKeys: List<AppKeyX>?,
    var blacklisted: Boolean?,
    var cid: String?,
    var configComplete: Boolean?,
    var crpl: String?,
    var defaultTTL: Int?,
    var deviceKey: String?,
    var elements: List<Element>?,
    var features: Features?,
    var name: String?,
    var netKeys: List<NetKeyX>?,
    var networkTransmit: NetworkTransmit?,
    var pid: String?,
    var relayRetransmit: RelayRetransmit?,
    var secureNetworkBeacon: Boolean?,
    var security: String?,
    var unicastAddress: String?,
    var vid: String?
)
