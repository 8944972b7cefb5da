/*
 * Callback interface that is notified through imageZoomed with a Float scale factor.
 */
package com.eldarex.projectreader.Interfaces.ImageViewerCallbacks;

public interface ImageViewerCallback {
    void imageZoomed(Float scaleFactor);
}
