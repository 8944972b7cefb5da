/*
 * Holds a tree of GroupCategoryItem values in which each node keeps a link to its parent and a
 * list of children kept sorted by sort name. The edit methods attach children and re-sort them.
 * The search methods walk down the tree depth first, or up through parent links, and always
 * compare items by identifier rather than by reference. Project counts and identifiers are
 * gathered over a whole subtree. getProjectIdentifierPreOrder turns a flat index into the
 * identifier at that position, listing a node's own projects before each child's subtree in child
 * order.
 */
package com.eldarex.projectreader.Helpers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Project.ProjectTree.GroupCategoryItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Node {

    /**
     * The fields are package-private, so other nodes read value, parent and children directly
     * during searches and traversals.
     */
    GroupCategoryItem value;
    /**
     * Null for a root, and set only by add on the parent.
     */
    Node parent;
    ArrayList<Node> children;

    public Node(GroupCategoryItem value) {
        this.value = value;
        this.parent = null;
        this.children = new ArrayList<Node>();
    }

    @NonNull
    public GroupCategoryItem getValue() {
        return this.value;
    }
    @Nullable
    public Node getParent() {
        return this.parent;
    }
    @NonNull
    public ArrayList<Node> getChildren() {
        return this.children;
    }

    public Integer getNumberOfProjects() {
        // Counts this node's own projects plus, recursively, those of every descendant, walking
        // the whole subtree on each call.
        Integer numberOfProjects = this.value.getProjectIdentifiers().size();

        Integer numberOfProjectsInSubTree = 0;
        for (Node child : this.children) {
            numberOfProjectsInSubTree += child.getNumberOfProjects();
        }
        numberOfProjects += numberOfProjectsInSubTree;
        return numberOfProjects;
    }

    // CHECKING FUNCTIONS
    public ArrayList<String> getProjectIdentifiers() {
        // Copies the item's own list so that appending the subtree never changes it; identifiers
        // come out in the same pre-order that getProjectIdentifierPreOrder indexes.
        ArrayList<String> identifiers = new ArrayList<>(this.value.getProjectIdentifiers());

        for (Node child : this.children) {
            identifiers.addAll(child.getProjectIdentifiers());
        }
        return identifiers;
    }

    // EDIT NODE FUNCTIONS
    private void sortChildren() {
        // Orders children by sort name, ignoring case, so traversal order and pre-order indexes
        // follow that alphabetical order.
        Collections.sort(this.children, new Comparator<Node>() {
            @Override
            public int compare(Node node1, Node node2) {
                return node1.getValue().getSortName().compareToIgnoreCase(node2.getValue().getSortName());
            }
        });
    }
    public void add(@NonNull Node child) {
        // The parent link is set here so that findParent and hasParent can walk upward from the
        // child.
        child.parent = this;
        this.children.add(child);

        // Re-sorting after every insert keeps the children ordered; the bulk overload below sorts
        // once, after all nodes are added.
        this.sortChildren();
    }
    public void add(@NonNull ArrayList<Node> nodes) {
        for (Node child : nodes) {
            child.parent = this;
            this.children.add(child);
        }

        this.sortChildren();
    }
    public void remove(@NonNull Node child) {
        // Removal matches the same Node instance, since Node does not override equals.
        this.children.remove(child);

        this.sortChildren();
    }

    // DEPTH FIRST SEARCH FUNCTION
    @Nullable
    public Node find(@NonNull String identifier) {
        // This node is checked before its children, so a match at the root wins and otherwise the
        // first match in sorted child order is returned.
        if (this.value.getIdentifier().equals(identifier)) {
            return this;
        }
        for (Node child : this.children) {
            Node result = child.find(identifier);
            if (result == null) { continue; }
            return result;
        }
        return null;
    }
    public Node find(@NonNull GroupCategoryItem groupCategoryItem) {
        if (this.value.getIdentifier().equals(groupCategoryItem.getIdentifier())) {
            return this;
        }
        for (Node child : this.children) {
            Node result = child.find(groupCategoryItem);
            if (result == null) {continue;}
            return result;
        }
        return null;
    }

    // FIND PARENT FUNCTION
    public Node findParent(@NonNull GroupCategoryItem groupCategoryItem) {
        // Walks upward only, so the node itself is never compared, and a root returns null.
        if (this.parent == null) {
            return null;
        }
        if (this.parent.getValue().getIdentifier().equals(groupCategoryItem.getIdentifier())) {
            return this.parent;
        }
        return this.parent.findParent(groupCategoryItem);
    }

    // CONTAINS FUNCTION
    public boolean contains(@NonNull GroupCategoryItem groupCategoryItem) {
        // Searches descendants only, not this node itself; hasChild below looks at direct children
        // alone.
        for (Node child : this.children) {
            if (child.value.getIdentifier().equals(groupCategoryItem.getIdentifier())) {
                return true;
            }
            if (child.contains(groupCategoryItem)) {
                return true;
            }
        }
        return false;
    }
    public boolean contains(@NonNull Node child) {
        for (Node subChild : this.children) {
            if (subChild.value.getIdentifier().equals(child.value.getIdentifier())) {
                return true;
            }
            if (subChild.contains(child)) {
                return true;
            }
        }
        return false;
    }

    // HAS CHILD FUNCTIONS
    public boolean hasChild(@NonNull GroupCategoryItem groupCategoryItem) {
        for (Node child : this.children) {
            if (child.value.getIdentifier().equals(groupCategoryItem.getIdentifier())) {
                return true;
            }
        }
        return false;
    }
    public boolean hasChild(@NonNull Node node) {
        for (Node child : this.children) {
            if (child.value.getIdentifier().equals(node.value.getIdentifier())) {
                return true;
            }
        }
        return false;
    }

    // HAS PARENT FUNCTIONS
    public boolean hasParent(@NonNull String identifier) {
        // Checks the ancestors the same way findParent does but returns a boolean, which is false
        // at the root.
        if (this.parent == null) {
            return false;
        }
        if (this.parent.value.getIdentifier().equals(identifier)) {
            return true;
        }
        return this.parent.hasParent(identifier);
    }
    public boolean hasParent(@NonNull GroupCategoryItem groupCategoryItem) {
        if (this.parent == null) {
            return false;
        }
        if (this.parent.value.getIdentifier().equals(groupCategoryItem.getIdentifier())) {
            return true;
        }
        return this.parent.hasParent(groupCategoryItem);
    }
    public boolean hasParent(@NonNull Node node) {
        if (this.parent == null) {
            return false;
        }
        if (this.parent.value.getIdentifier().equals(node.value.getIdentifier())) {
            return true;
        }
        return this.parent.hasParent(node);
    }

    // PROJECT IDENTIFIER PRE ORDER NODE FUNCTION
    // Start on current node !! If the index is < than the number of projects of the node, return the project.
    // Else step through all the childs on this node,
    // If no identifier is found in the child tree, increase offset with number of projects of the child
    // else return the identifier
    public String getProjectIdentifierPreOrder(@NonNull Integer index) {
        // Example: the node has 2 own projects, child A has 3 and child B has 1. Index 1 returns
        // own item 1. Index 4 reaches A with offset 2 and returns A's item 2. Index 5 misses A,
        // the offset grows to 5, and B returns its item 0.
        if (index < this.value.getProjectIdentifiers().size()) {
            return this.value.getProjectIdentifiers().get(index);
        }

        Integer offset = this.value.getProjectIdentifiers().size();
        for (Node child : this.children) {
            String identifier = this.internalGetProjectIdentifierPreOrder(index, offset, child);
            if (identifier == null) {
                offset += child.getNumberOfProjects();
                continue;
            }
            return identifier;
        }

        // An index past the subtree's total, such as 6 in the example above, yields an empty
        // string rather than null.
        return "";
    }
    @Nullable
    private String internalGetProjectIdentifierPreOrder(@NonNull Integer index, @NonNull Integer offset, @NonNull Node node) {
        // offset counts the identifiers that come before this node's own list in pre-order, so
        // index minus offset picks a position within that list.
        if (index < node.value.getProjectIdentifiers().size() + offset) {
            return node.value.getProjectIdentifiers().get(index - offset);
        }

        // Grandchildren start after this node's own projects, and each missed child moves the
        // offset on by its full subtree count.
        Integer newOffset = offset + node.value.getProjectIdentifiers().size();
        for (Node child : node.children) {
            String identifier = this.internalGetProjectIdentifierPreOrder(index, newOffset, child);
            if (identifier == null) {
                newOffset += child.getNumberOfProjects();
                continue;
            }
            return identifier;
        }
        return null;
    }
}
