/*
 * Reports through one boolean whether the user has a file area.
 */
package com.eldarex.projectreader.MySewnet.MySewnetCallbacks;

public interface MySewnetUserFileAreaCallback {
    void hasFileArea(boolean hasFileArea);
}
