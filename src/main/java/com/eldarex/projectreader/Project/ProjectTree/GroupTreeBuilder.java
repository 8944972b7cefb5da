package com.eldarex.projectreader.Project.ProjectTree;

import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.Node;
import com.eldarex.projectreader.Project.Classes.Group;

import java.util.ArrayList;

public class GroupTreeBuilder {

    /**
     * With invertTree the root built here is discarded and the one from invertTreeHorizontally is
     * returned; both roots use the identifier "root".
     */
    public static Node buildTree(ArrayList<Group> models, boolean invertTree){
		Node root = new Node(new GroupCategoryItem("root", "", "", new ArrayList<String>()));

		if (!invertTree) {
			ArrayList<Node> nodes = internalBuildTree(models);
			root.add(nodes);
		}
		else {
			root = invertTreeHorizontally(models);
		}

		return root;
    }

	/**
	 * Merges newTree into originalTree in place and returns it. Returns null when the two roots
	 * have different identifiers, leaving originalTree unchanged.
	 */
	public static Node mergeTree(Node originalTree, Node newTree){
		// First check if the root of both items are the same.
		if (!originalTree.getValue().getIdentifier().equals(newTree.getValue().getIdentifier())){
			return null;
		}

		// Loop over node children of new tree.
		for (Node newTreeNode: newTree.getChildren()){

			// Add the node of the new tree to the original tree if it not yet exists.
			if (!originalTree.contains(newTreeNode)){
				originalTree.add(newTreeNode);
			}

			// Check if new node has children.
			if (newTreeNode.getChildren().size() > 0){
				// Descends into the matching subtree so deeper levels of newTree are merged level
				// by level.
				Node originalTreeNode = originalTree.find(newTreeNode.getValue());

				// Check if node to merge also exists in the original tree.
				if (originalTreeNode == null){
					continue;
				}

				GroupTreeBuilder.mergeTree(originalTreeNode, newTreeNode);
			}
		}

		return originalTree;
	}

    private static ArrayList<Node> internalBuildTree(ArrayList<Group> models) {
		ArrayList<Node> rootNodes = new ArrayList<>();

        // Loop over group items.
        for (Group group: models) {
			// Names are resolved with the device language at build time, so a later language
			// change does not update an already built tree.
			String language = GlobalMethods.getDeviceLanguage();

            Node node = new Node(new GroupCategoryItem(group.getIdentifier(), group.getName(language), group.getSortName(), group.getProjectIdentifiers()));
			rootNodes.add(node);

            // Check if group has sub groups, build sub tree.
            if (group.getGroups().size() > 0){

                // Build sub tree and add as child to current node.
                ArrayList<Node> subNodes = internalBuildTree(group.getGroups());
                node.add(subNodes);
            }
        }

		return rootNodes;
    }

	/**
	 * Builds the tree upside down: groups without subgroups sit under root, and each parent group
	 * hangs under its subgroups. Example: A contains B and B contains C gives root → C → B → A.
	 */
	private static Node invertTreeHorizontally(ArrayList<Group> models) {
		Node root = new Node(new GroupCategoryItem("root", "", "", new ArrayList<String>()));

		// Loop over group items.
		for (Group group: models) {
			String language = GlobalMethods.getDeviceLanguage();

			Node node = new Node(new GroupCategoryItem(group.getIdentifier(), group.getName(language), group.getSortName(), group.getProjectIdentifiers()));

			// Check if group has sub groups, build sub tree.
			if (group.getGroups().size() > 0) {
				ArrayList<Node> parentNodes = getParentNodes(root, group.getGroups());

				// Loop through parend nodes and add child.
				for (Node parentNode: parentNodes){
					// The lookup can succeed because getParentNodes attaches each returned node
					// before it returns.
					Node originalParentNode = root.find(parentNode.getValue());

					if (originalParentNode == null){
						continue;
					}

					// The same node instance is attached under every subgroup node, so a group
					// with two subgroups appears twice but shares one object.
					originalParentNode.add(node);
				}
			}
			else {
				root.add(node);
			}
		}

		return root;
	}

	/**
	 * Returns the nodes for the given groups at this level, after attaching them. Leaves go under
	 * root; other groups go under their own subgroups' nodes.
	 */
	private static ArrayList<Node> getParentNodes(Node root, ArrayList<Group> models){
		ArrayList<Node> parentNodes = new ArrayList<>();

		// Loop over group items.
		for (Group group: models) {
			String language = GlobalMethods.getDeviceLanguage();

			Node node = new Node(new GroupCategoryItem(group.getIdentifier(), group.getName(language), group.getSortName(), group.getProjectIdentifiers()));

			// Check if group has sub groups, build sub tree.
			if (group.getGroups().size() > 0) {
				ArrayList<Node> parentParentNodes = getParentNodes(root, group.getGroups());

				// Loop through parent parent nodes and add child.
				for (Node parentParentNode: parentParentNodes){
					Node originalParentParentNode = root.find(parentParentNode.getValue());

					if (originalParentParentNode == null){
						continue;
					}

					originalParentParentNode.add(node);
				}

				parentNodes.add(node);
			}
			else {
				root.add(node);
				parentNodes.add(node);
			}
		}

		return parentNodes;
	}
}
