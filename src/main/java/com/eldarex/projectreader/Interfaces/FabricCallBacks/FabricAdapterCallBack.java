/*
 * Callback interface that reports a click together with an IDNR string.
 */
package com.eldarex.projectreader.Interfaces.FabricCallBacks;

public interface FabricAdapterCallBack {
    void onClick(String IDNR);
}
