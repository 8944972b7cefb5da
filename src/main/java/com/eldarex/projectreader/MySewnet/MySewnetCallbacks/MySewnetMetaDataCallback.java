/*
 * Receives metadata as a raw Hashtable through one response method.
 */
package com.eldarex.projectreader.MySewnet.MySewnetCallbacks;

import java.util.Hashtable;

public interface MySewnetMetaDataCallback {
    void response(Hashtable metaData);
}
