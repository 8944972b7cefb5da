/*
 * Callback interface that reports a click with an integer position value.
 */
package com.eldarex.projectreader.Interfaces.FabricCallBacks;

public interface FabricItemViewHolderCallBack {
    void onClick(int position);
}
