/*
 * Declares click and touch-down hooks, each given the index of the touched item.
 */
package com.eldarex.projectreader.Interfaces.SelectorCallbacks;

public interface ProjectViewHolderCallback {
    void onClick(int atIndexPath);
    void onTouchDown(int atIndexPath);
}
