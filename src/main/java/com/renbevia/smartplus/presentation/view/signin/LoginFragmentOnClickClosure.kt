/*
 * Exposes LoginFragment's navigator delegate as a readable and writable Kotlin property reference
 * bound to one fragment instance, so the property can be read or replaced through reflective
 * property access.
 */
package com.renbevia.smartplus.presentation.view.signin

import com.renbevia.smartplus.presentation.refactor_view.signin.LoginFragment

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to LoginFragment.mFragmentNavigatorDelegation
internal class LoginFragmentOnClickClosure(fragment: LoginFragment) : MutablePropertyReference0(fragment) {

    override val name: String get() {
        return "mFragmentNavigatorDelegation"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(LoginFragment::class.java)
    }

    override fun getSignature(): String {
        return "getMFragmentNavigatorDelegation()Lcom/renbevia/smartplus/presentation/view/signin/LoginFragment\$FragmentNavigatorDelegation;"
    }

    /**
     * Both get and set cast the bound receiver back to LoginFragment, so the reference only works
     * with the fragment given to the constructor.
     */
    override fun get(): Any? {
        return (receiver as LoginFragment).mFragmentNavigatorDelegation
    }

    override fun set(value: Any?) {
        (receiver as LoginFragment).mFragmentNavigatorDelegation = value as LoginFragment.FragmentNavigatorDelegation?
    }
}
