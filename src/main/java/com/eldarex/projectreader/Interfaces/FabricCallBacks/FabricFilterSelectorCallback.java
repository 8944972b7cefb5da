/*
 * Callback interface that is notified through fabricChange with an IDNR string.
 */
package com.eldarex.projectreader.Interfaces.FabricCallBacks;

public interface FabricFilterSelectorCallback {
    void fabricChange(String IDNR);
}
