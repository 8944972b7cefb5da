/*
 * Declares a single no-argument onClick hook for a button view holder to report through.
 */
package com.eldarex.projectreader.Interfaces.RegisterCallbacks;

public interface RegisterButtonViewHolderCallback {
    void onClick();
}
