/*
 * Callbacks for the start of an accept operation, its success with a message, and its failure.
 */
package com.renbevia.smartplus.presentation.view.setting;

public interface Acceptable {
    void onAcceptStarted();

    void onAcceptDone(String messaage);

    void onAcceptFailed();
}
