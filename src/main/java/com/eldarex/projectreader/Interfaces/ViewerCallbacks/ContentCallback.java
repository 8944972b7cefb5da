/*
 * Declares one hook that receives a sewable id as a string.
 */
package com.eldarex.projectreader.Interfaces.ViewerCallbacks;

public interface ContentCallback {
    void loadSewable(String sewableId);
}
