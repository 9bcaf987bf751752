/*
 * Callbacks a network transfer reports to. ConnectThread calls onTransferDone whether or not
 * sending succeeded.
 */
package com.renbevia.smartplus.presentation.view.setting.transfer;

public interface Transferable {
    void onTransferStarted();

    void onTransferDone();
}
