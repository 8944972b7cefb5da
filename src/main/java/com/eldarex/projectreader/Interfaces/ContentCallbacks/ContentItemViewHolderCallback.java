/*
 * Callback interface that reports a click with an integer position, in the same shape as
 * ContentAdapterCallback.
 */
package com.eldarex.projectreader.Interfaces.ContentCallbacks;

public interface ContentItemViewHolderCallback {
    void onClick(int position);
}
