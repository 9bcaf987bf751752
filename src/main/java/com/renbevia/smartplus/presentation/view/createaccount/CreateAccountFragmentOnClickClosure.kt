/*
 * Wraps one CreateAccountFragment's mFragmentNavigatorDelegation property as a Kotlin mutable
 * property reference, so code can read or replace it through the standard reference interface. get
 * and set cast the bound receiver back to CreateAccountFragment and access the field directly,
 * while getOwner, name and getSignature describe the property for reflection.
 */
package com.renbevia.smartplus.presentation.view.createaccount

import com.renbevia.smartplus.presentation.refactor_view.signin.LoginFragment
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/*
Property reference to CreateAccountFragment.mFragmentNavigatorDelegation, used in onClick
 */
internal class CreateAccountFragmentOnClickClosure(fragment: CreateAccountFragment) :
    MutablePropertyReference0(fragment) {
    override fun get(): Any? {
        return (receiver as CreateAccountFragment).mFragmentNavigatorDelegation
    }

    /**
     * Throws if value is null or is not a LoginFragment.FragmentNavigatorDelegation, because the
     * cast is to a non-null type.
     */
    override fun set(value: Any?) {
        (receiver as CreateAccountFragment).mFragmentNavigatorDelegation =
            value as LoginFragment.FragmentNavigatorDelegation
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(CreateAccountFragment::class.java)
    }

    override val name: String get() {
        return "mFragmentNavigatorDelegation"
    }

    override fun getSignature(): String {
        return "getMFragmentNavigatorDelegation()Lcom/renbevia/smartplus/presentation/view/signin/LoginFragment\$FragmentNavigatorDelegation;"
    }
}
