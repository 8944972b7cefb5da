/*
 * Declares one hook taking an id string, a list index and a name.
 */
package com.eldarex.projectreader.Interfaces.SelectorCallbacks;

public interface ProjectSelectorMasterCallback {
    void loadProject(String id, int atIndexPath, String name);
}
