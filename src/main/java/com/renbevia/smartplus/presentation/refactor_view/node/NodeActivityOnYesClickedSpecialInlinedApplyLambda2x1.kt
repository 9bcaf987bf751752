package com.renbevia.smartplus.presentation.refactor_view.node

// Answer of the retry dialog: "yes" resets the node again.
internal class NodeActivityOnYesClickedSpecialInlinedApplyLambda2x1(
    private val outer: NodeActivityOnYesClickedClosure2
) : (Boolean) -> Unit {
    override fun invoke(retry: Boolean) {
        if (retry) {
            outer.activity.showDialog()
            outer.activity.resetDevice()
        }
    }
}
