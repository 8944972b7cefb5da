/*
 * Declares click and touch-down hooks for project items, each identified by index.
 */
package com.eldarex.projectreader.Interfaces.SelectorCallbacks;

public interface SelectorProjectAdapterCallback {
    void onProjectClick(int atIndexPath);
    void onProjectTouchDown(int atIndexPath);
}
