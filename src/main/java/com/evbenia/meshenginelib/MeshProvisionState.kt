/*
 * Provisioning progress codes. The values skip 1 and 6, so convert them by value, not by ordinal.
 */
package com.evbenia.meshenginelib

// same values as the app's meshmanagement.MeshProvisionState
enum class MeshProvisionState(val value: Int) {
    ENGINE_PROVISION_STATUS_FAILED(0),
    ENGINE_PROVISION_STATUS_STARTED(2),
    ENGINE_PROVISION_STATUS_IN_PROGRESS(3),
    ENGINE_PROVISION_STATUS_CONNECTING(4),
    ENGINE_PROVISION_STATUS_SUCCESS(5),
    ENGINE_PROVISION_STATUS_FINALIZE(7);
}
