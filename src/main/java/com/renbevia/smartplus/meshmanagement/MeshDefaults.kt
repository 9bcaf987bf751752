package com.renbevia.smartplus.meshmanagement

// Device and publication configuration given to a device before it is provisioned
const val DEFAULT_IS_GATT_PROXY = true
const val DEFAULT_IS_FRIEND = true
const val DEFAULT_IS_RELAY = true
const val DEFAULT_SEND_NET_BECON = true
const val DEFAULT_RELAY_XMIT_COUNT = 3
const val DEFAULT_RELAY_XMIT_INTERVAL = 100
const val DEFAULT_TTL = 0x3F
const val DEFAULT_NET_XMIT_COUNT = 3
const val DEFAULT_NET_XMIT_INTERVAL = 100
const val DEFAULT_PUBLISH_CREDENTIAL_FLAG = 0
const val DEFAULT_RETRANSMIT_COUNT = 0
const val DEFAULT_RETRANSMIT_INTERVAL = 500
const val DEFAULT_PUBLISH_TTL = 0x3F
