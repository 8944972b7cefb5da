/*
 * Declares one hook reporting success or failure as a boolean.
 */
package com.eldarex.projectreader.Interfaces.Sync;

public interface LoadSewableCallback {
    void onLoadSewableCallback(boolean succeeded);
}
