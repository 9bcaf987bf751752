/*
 * Exposes ProfileActivity's emailId as a bound mutable property reference, so get and set read and
 * write the field on the given activity. set casts its value to String, so a null or non-String
 * value throws.
 */
package com.renbevia.smartplus.presentation.refactor_view.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Bound reference to ProfileActivity.emailId
internal class ProfileActivityOnClickClosure(activity: ProfileActivity) :
    MutablePropertyReference0Impl(
        activity,
        ProfileActivity::class.java,
        "emailId",
        "getEmailId()Ljava/lang/String;",
        0
    ) {
    override fun get(): Any? = (receiver as ProfileActivity).emailId
    override fun set(value: Any?) {
        (receiver as ProfileActivity).emailId = value as String
    }
}
