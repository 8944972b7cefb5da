package com.eldarex.projectreader.Project.ProjectTree;

import java.util.ArrayList;

/**
 * Holds one tree entry's display data and the project identifiers it lists. Filled through the
 * constructor or setProjectIdentifiers, the identifier list never holds duplicates.
 */
public class GroupCategoryItem {
	private String identifier;
	private String name;
	private String sortName;
	private ArrayList<String> projectIdentifiers;

	public GroupCategoryItem(String identifier, String name, String sortName, ArrayList<String> projectIdentifiers){
		this.identifier = identifier;
		this.name = name;
		this.sortName = sortName;

		// A fresh list is made, so later changes to the caller's list do not reach this item. A
		// null list argument throws in the loop below. Example: ["a","b","a"] becomes ["a","b"],
		// keeping first-seen order.
		this.projectIdentifiers = new ArrayList<>();

		// Add the given project identifiers to the group if the project identifier does not yet exits to prevent double entries.
		for (String projectIdentifier: projectIdentifiers){
			if (!(this.projectIdentifiers.contains(projectIdentifier))){
				this.projectIdentifiers.add(projectIdentifier);
			}
		}
	}

	public GroupCategoryItem(String identifier, String name, String sortName){
		this.identifier = identifier;
		this.name = name;
		this.sortName = sortName;

		this.projectIdentifiers = new ArrayList<>();
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortName() {
		return sortName;
	}

	/**
	 * The live list is returned, so additions made through it skip the duplicate check.
	 */
	public ArrayList<String> getProjectIdentifiers() {
		return projectIdentifiers;
	}

	/**
	 * Merges rather than replaces: existing identifiers stay and only unseen ones are appended.
	 */
	public void setProjectIdentifiers(ArrayList<String> projectIdentifiers) {

		// Add the given project identifiers to the group if the project identifier does not yet exits to prevent double entries.
		for (String projectIdentifier: projectIdentifiers){
			if (!(this.projectIdentifiers.contains(projectIdentifier))){
				this.projectIdentifiers.add(projectIdentifier);
			}
		}
	}

	/**
	 * Removes the single matching entry, or nothing if it is absent.
	 */
	public void removeProjectIdentifier(String projectIdentifier){
		this.projectIdentifiers.remove(projectIdentifier);
	}
}
