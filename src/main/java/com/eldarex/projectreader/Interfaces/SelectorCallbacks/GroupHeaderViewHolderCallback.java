/*
 * Declares a single no-argument onClick hook for a group header holder.
 */
package com.eldarex.projectreader.Interfaces.SelectorCallbacks;

public interface GroupHeaderViewHolderCallback {
    void onClick();
}
