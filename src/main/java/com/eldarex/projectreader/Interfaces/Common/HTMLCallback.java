/*
 * Callback interface that hands an HTML string to its implementer on click.
 */
package com.eldarex.projectreader.Interfaces.Common;

public interface HTMLCallback {
    void onClick(String HTML);
}
