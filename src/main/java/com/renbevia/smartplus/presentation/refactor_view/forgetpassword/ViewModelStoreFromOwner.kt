package com.renbevia.smartplus.presentation.refactor_view.forgetpassword

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Returns the viewModelStore of the owner given by ownerProducer.
 */
internal class ViewModelStoreFromOwner(
    private val ownerProducer: Function0<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
