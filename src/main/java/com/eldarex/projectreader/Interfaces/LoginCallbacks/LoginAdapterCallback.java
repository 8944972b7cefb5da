/*
 * Declares listener hooks for two button presses and for an edit field gaining or losing focus at
 * a holder position.
 */
package com.eldarex.projectreader.Interfaces.LoginCallbacks;

public interface LoginAdapterCallback {
    void onLoginButtonClick();
    void onRegisterButtonClick();
    void onEditTextHasFocus(int atViewHolderPosition);
    void onEditTextLostFocus(int atViewHolderPosition);
}
