/*
 * Declares adapter-level hooks: a header click, plus click and touch-down for project and group
 * items by index.
 */
package com.eldarex.projectreader.Interfaces.SelectorCallbacks;

public interface SelectorFilterAdapterCallback {
    void onGroupHeaderClick();
    void onProjectClick(int atIndexPath);
    void onProjectTouchDown(int atIndexPath);
    void onGroupClick(int atIndexPath);
    void onGroupTouchDown(int atIndexPath);
}
