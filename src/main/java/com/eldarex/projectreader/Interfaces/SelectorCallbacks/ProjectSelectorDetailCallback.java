/*
 * Declares one hook, setGroupTreeNode, that passes a group Node to the implementer.
 */
package com.eldarex.projectreader.Interfaces.SelectorCallbacks;

import com.eldarex.projectreader.Helpers.Node;

public interface ProjectSelectorDetailCallback {
    void setGroupTreeNode(Node groupNode);
}
