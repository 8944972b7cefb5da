/*
 * Callback interface that reports a click together with an integer position.
 */
package com.eldarex.projectreader.Interfaces.ContentCallbacks;

public interface ContentAdapterCallback {
    void onClick(int position);
}
