/*
 * Declares one hook reporting success or failure as a boolean.
 */
package com.eldarex.projectreader.Interfaces.Sync;

public interface LoadProjectCallback {
    void onLoadProjectResponse(boolean succeeded);
}
