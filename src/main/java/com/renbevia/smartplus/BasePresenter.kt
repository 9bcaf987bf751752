/*
 * Presenter contract that must be handed a view bound to BaseView.
 */
package com.renbevia.smartplus

interface BasePresenter<T: BaseView> {

    fun setView(view: T)
}
