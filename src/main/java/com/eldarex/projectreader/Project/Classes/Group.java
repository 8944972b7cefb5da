package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.Project.XML.Validators.XMLProjectGroupDataValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class defining a "Group" data structure used by a "Project" data structure.
 */
public class Group implements Serializable {
	private String											identifier;
	private String											sortName;
	private Integer											revisionNumber;
	private Creator											creator;
	/**
	 * Must hold at least one name for the group to pass the factory check.
	 */
	private ArrayList <Name> 								names;
	/**
	 * Entries with an empty fabric or language act as wildcards in getGroupIconFileSource.
	 */
	private ArrayList <IconFile>						        iconFiles;
	private ArrayList <Note> 								notes;
	/**
	 * Entries with an empty fabric or language act as wildcards in getBodyText.
	 */
	private ArrayList <Body> 								bodies;
	/**
	 * Nested groups; when built from maps they are always validated, and rejected ones are
	 * dropped.
	 */
	private ArrayList <Group> 								groups;
	private ArrayList <String>								projectIdentifiers;
	
/**
 * Group initializer taking a list of {@link Name} wrappers.
 * @param identifier A {@link UUID} identifier for the {@link Group}.
 * @param sortName A string assigned to this {@link Group}
 * @param revisionNumber This {@link Group} revision number
 * @param names A list of {@link Name} wrappers.
 * @param creator An {@link Creator} wrapper.
 * @param iconFiles A list of {@link IconFile} wrappers.
 * @param notes A list of {@link Note} wrappers.
 * @param bodies A list of {@link Body} wrappers.
 * @param groups An empty {@link ArrayList} of {@link Group} wrappers.
 * @param projectIdentifiers An empty {@link ArrayList} of {@link String} wrappers.
 */
	private Group (@NonNull String identifier,
	               @NonNull String sortName,
	               @NonNull Integer revisionNumber,
	               @NonNull ArrayList <Name> names,
	               @NonNull Creator creator,
	               @NonNull ArrayList <IconFile> iconFiles,
	               @NonNull ArrayList <Note> notes,
	               @NonNull ArrayList <Body> bodies,
	               @NonNull ArrayList <Group> groups,
	               @NonNull ArrayList <String> projectIdentifiers) {
		// The caller's lists are stored by reference, not copied, so later changes made through
		// either reference show up in both. Nothing is checked here; GroupFactory.create runs the
		// required-field check afterwards.
		this.identifier = identifier;
		this.sortName = sortName;
		this.revisionNumber = revisionNumber;
		this.creator = creator;
		this.names = names;
		this.iconFiles = iconFiles;
		this.notes = notes;
		this.bodies = bodies;
		this.groups = groups;
		this.projectIdentifiers = projectIdentifiers;
	} // END CONSTRUCTOR: Group(@NonNull String, @NonNull String, @NonNull Integer, @NonNull ArrayList <Name>, @NonNull Creator, @NonNull ArrayList <IconFile>, @NonNull ArrayList <Note>, @NonNull ArrayList <Body>, @NonNull ArrayList <Group>, @NonNull ArrayList <String>)
	
/**
 * Group initializer taking a list of {@link HashMap} wrappers to hydrate the {@link Name} objects.
 * @param identifier A {@link UUID} identifier for the {@link Group}.
 * @param sortName A string assigned to this {@link Group}
 * @param revisionNumber This {@link Group} revision number
 * @param names A list of {@link HashMap} wrappers for the constructor of the {@link Name} objects.
 * @param creator An {@link HashMap} wrapper for the constructor of the {@link Creator} objects.
 * @param iconFiles A list of {@link HashMap} wrappers for the constructor of the {@link IconFile} objects.
 * @param notes A list of {@link HashMap} wrappers for the constructor of the {@link Note} objects.
 * @param bodies A list of {@link HashMap} wrappers for the constructor of the {@link Body} objects.
 * @param groups A list of {@link HashMap} wrappers for the constructor of the {@link Group} objects.
 * @param projectIdentifiers A list of {@link String} wrappers identifying the project(s).
 */
	private Group (@NonNull String identifier,
	               @NonNull String sortName,
	               @NonNull Integer revisionNumber,
	               @NonNull ArrayList < HashMap < String , Object > > names,
	               @NonNull HashMap < String , Object > creator,
	               @NonNull ArrayList < HashMap < String , Object > > iconFiles,
	               @NonNull ArrayList < HashMap < String , Object > > notes,
	               @NonNull ArrayList < HashMap < String , Object > > bodies,
	               @NonNull ArrayList < HashMap < String , Object > > groups,
	               @NonNull ArrayList <String> projectIdentifiers) {
		// Same field layout as the list constructor, but each list is parsed from maps and
		// rejected entries are dropped. Creator falls back to a no-argument Creator when its map
		// is rejected.
		this.identifier = identifier;
		this.sortName = sortName;
		this.revisionNumber = revisionNumber;
		this.names = internalParseNames(names);
		this.creator = internalParseCreator(creator);
		this.iconFiles = internalParseIconFiles(iconFiles);
		this.notes = internalParseNotes(notes);
		this.bodies = internalParseBodies(bodies);
		this.groups = internalParseGroups(groups);
		this.projectIdentifiers = projectIdentifiers;
	} // END CONSTRUCTOR: Group(@NonNull String, @NonNull String, @NonNull Integer, @NonNull ArrayList <HashMap <String, Object>>, @NonNull HashMap <String, Object>, ..., @NonNull ArrayList <String>)
	
	/**
	 * Builds a group from parsed map data. Every failure path returns before any field is
	 * assigned, so either all fields are set together at the end or all stay null. A null
	 * identifier then fails isInitializedValuesValid and GroupFactory.create returns null.
	 * Identifier, sortName, revisionNumber and names are required. Creator and the five lists fall
	 * back to empty values when missing or of the wrong type.
	 */
	private Group (@NonNull HashMap < String , Object > parameters,
	               boolean doValidate) {
		// - If indicated, validate the 'parameters' variable:
		if (doValidate) {
			// When validation is requested, the validator's output map replaces the caller's map
			// for every read below. A false flag or a null map aborts construction with all fields
			// still null.
			Pair < Boolean, HashMap < String, Object > > validatorResults = (new XMLProjectGroupDataValidator ()).softValidate (parameters);
			if (!validatorResults.first) { return; }
			if (validatorResults.second == null) { return; }
			parameters = validatorResults.second;
		} // END IF: if (doValidate)
		
		
		// - Validate and initialize the 'identifier' attribute:
		String identifier;
		// A non-String identifier counts as missing: the cast fails and construction stops with
		// every field unset.
		try {
			identifier = (String) parameters.get (ProjectConstants.GroupAttribute.Identifier.toString ());
		} catch (java.lang.ClassCastException exC) {
			return;
		} // END TRY/CATCH: try/(String) parameters.get (ProjectConstants.GroupAttribute.Identifier.toString ())
		if (identifier == null) { return; }
		
		// - Validate and initialize the 'sortName' attribute:
		String sortName;
		try {
			sortName = (String) parameters.get (ProjectConstants.GroupAttribute.SortName.toString ());
		} catch (java.lang.ClassCastException exC) {
			return;
		} // END TRY/CATCH: try/(String) parameters.get (ProjectConstants.GroupAttribute.SortName.toString ())
		if (sortName == null) { return; }

		// - Validate and initialize the 'revisionNumber' attribute:
		Integer revisionNumber;
		// The value must already be an Integer object; a numeric String in the map fails the cast
		// and aborts the group.
		try {
			revisionNumber = (Integer) parameters.get (ProjectConstants.GroupAttribute.RevisionNumber.toString ());
		} catch (java.lang.ClassCastException exC) {
			return;
		} // END TRY/CATCH: try/(Integer) parameters.get (ProjectConstants.GroupAttribute.RevisionNumber.toString ())
		if (revisionNumber == null) { return; }
		
		// - Validate and initialize the 'names' attribute:
		ArrayList <HashMap <String, Object>> namesData;
		try {
			// The cast only checks that the value is an ArrayList, because generic element types
			// are erased at runtime. A missing or non-list value aborts the group. An empty list
			// passes here, but the group is rejected later because names must be non-empty.
			namesData = (ArrayList <HashMap <String, Object>>) parameters.get (ProjectConstants.GroupAttribute.Names.toString ());
		} catch (java.lang.ClassCastException exC) {
			return;
		} // END TRY/CATCH: try/(ArrayList<HashMap<String , Object>>) parameters.get (ProjectConstants.GroupAttribute.Names.toString ())
		if (namesData == null) { return; }
		
		// - Validate and initialize the 'creator' attribute:
		HashMap <String, Object> creatorData;
		try {
			// Creator is optional. A missing or non-map value becomes an empty map, and
			// internalParseCreator then falls back to a no-argument Creator.
			creatorData = (HashMap <String, Object>) parameters.get (ProjectConstants.GroupAttribute.Creator.toString ());
			if (creatorData == null) { creatorData = new HashMap <> (); }
		} catch (java.lang.ClassCastException exC) {
			creatorData = new HashMap <> ();
		} // END TRY/CATCH: try/(HashMap <String, Object>) parameters.get (ProjectConstants.GroupAttribute.Creator.toString ())

		// - Validate and initialize the 'iconFiles' attribute:
		ArrayList <HashMap <String, Object>> iconFilesData;
		try {
			// Optional list: null or a non-list value becomes an empty list, so the parse helper
			// can iterate it. Notes, bodies, groups and projects follow the same rule.
			iconFilesData = (ArrayList <HashMap <String, Object>>) parameters.get (ProjectConstants.GroupAttribute.IconFiles.toString ());
			if (iconFilesData == null) { iconFilesData = new ArrayList<> (); }
		} catch (java.lang.ClassCastException exC) {
			iconFilesData = new ArrayList<> ();
		} // END TRY/CATCH: try/(ArrayList<HashMap<String , Object>>) parameters.get (ProjectConstants.GroupAttribute.IconFiles.toString ())

		// - Validate and initialize the 'notes' attribute:
		ArrayList <HashMap <String, Object>> notesData;
		try {
			notesData = (ArrayList <HashMap <String, Object>>) parameters.get (ProjectConstants.GroupAttribute.Notes.toString ());
			if (notesData == null) { notesData = new ArrayList<> (); }
		} catch (java.lang.ClassCastException exC) {
			notesData = new ArrayList<> ();
		} // END TRY/CATCH: try/(ArrayList<HashMap<String , Object>>) parameters.get (ProjectConstants.GroupAttribute.Notes.toString ())

		// - Validate and initialize the 'bodies' attribute:
		ArrayList <HashMap <String, Object>> bodiesData;
		try {
			bodiesData = (ArrayList <HashMap <String, Object>>) parameters.get (ProjectConstants.GroupAttribute.Bodies.toString ());
			if (bodiesData == null) { bodiesData = new ArrayList<> (); }
		} catch (java.lang.ClassCastException exC) {
			bodiesData = new ArrayList<> ();
		} // END TRY/CATCH: try/(ArrayList<HashMap<String , Object>>) parameters.get (ProjectConstants.GroupAttribute.Bodies.toString ())
		
		// - Validate and initialize the 'groups' attribute:
		ArrayList <HashMap <String, Object> > groupsData;
		try {
			groupsData = (ArrayList <HashMap <String, Object> >) parameters.get (ProjectConstants.GroupAttribute.Groups.toString ());
			if (groupsData == null) { groupsData = new ArrayList<> (); }
		} catch (java.lang.ClassCastException exC) {
			groupsData = new ArrayList<> ();
		} // END TRY/CATCH: try/(ArrayList<HashMap<String , Object>>) parameters.get (ProjectConstants.GroupAttribute.Groups.toString ())
		
		// - Validate and initialize the 'projectIdentifiers' attribute:
		ArrayList <String> projectsData;
		try {
			// Project identifiers are kept as read, with no per-element checks.
			projectsData = (ArrayList <String>) parameters.get (ProjectConstants.GroupAttribute.Projects.toString ());
			if (projectsData == null) { projectsData = new ArrayList<> (); }
		} catch (java.lang.ClassCastException exC) {
			projectsData = new ArrayList<> ();
		} // END TRY/CATCH: try/(ArrayList<String>) parameters.get (ProjectConstants.GroupAttribute.Projects.toString ())
		
	// - If all validation and initialization of the 'parameters' arguments has been successfully done, internally
	//   retain them:
		this.identifier = identifier;
		this.sortName = sortName;
		this.revisionNumber = revisionNumber;
		// Each parse helper drops entries its factory rejects instead of failing the group. For
		// example, three name maps with one rejected leave two names. The group is rejected
		// afterwards only if no name survives.
		this.names = internalParseNames (namesData);
		this.creator = internalParseCreator (creatorData);
		this.iconFiles = internalParseIconFiles (iconFilesData);
		this.notes = internalParseNotes (notesData);
		this.bodies = internalParseBodies (bodiesData);
		this.groups = internalParseGroups (groupsData);
		this.projectIdentifiers = projectsData;
	} // END CONSTRUCTOR: Group(@NonNull HashMap<String , Object>, boolean)


/**
 * Class properties getters:
 */
/**
 * Returns an UUID String identifier for this instance of the {@link Group} class.
 * @return UUID String.
 */
	public String getIdentifier () { return this.identifier; } // END METHOD: String getIdentifier()

/**
 * Returns this {@link Group} sort name.
 * @return A sort name.
 */
	public String getSortName () { return this.sortName; } // END METHOD: String getSortName()

/**
 * Returns this {@link Group} revision number.
 * @return A revision number.
 */
	public Integer getRevisionNumber () { return this.revisionNumber; } // END METHOD: Integer getRevisionNumber()

/**
 * Returns creator information.
 * @return A creator object.
 */
	public Creator getCreator () { return this.creator; } // END METHOD: Creator getCreator()
	
/**
 * Returns a list of names.
 * @return An ArrayList of name objects.
 */
	public ArrayList < Name > getNames () { return this.names; } // END method ArrayList<Name> getNames()
	
/**
 * Returns a list of group icon file objects
 * @return An ArrayList of IconFile objects.
 */
	public ArrayList < IconFile > getIconFiles () { return this.iconFiles; } // END method getIconFiles()
	
/**
 * Returns a list of note objects
 * @return An ArrayList of note objects.
 */
	public ArrayList < Note > getNotes () { return this.notes; } // END method getNotes()
	
/**
 * Returns a list of group body objects
 * @return An ArrayList of body objects.
 */
	public ArrayList < Body > getBodies () { return this.bodies; } // END method getBodies()
	
/**
 * Returns a list of groups associated with this {@link Group} object.
 * @return A reference to the {@link ArrayList} of {@link Group} objects associated with
 *   this instance.
 * */
	public ArrayList < Group > getGroups ()  { return this.groups; } // END METHOD: ArrayList<Group> getGroups()

/**
 * Allows the replacement of this object's list of groups.
 * @param newGroups The replacing ArrayList of group objects.
 */
	public void setGroups (ArrayList < Group > newGroups) { this.groups = newGroups; } // END METHOD: void setGroups(ArrayList<Group>)
	
/**
 * Returns a list of the project identifiers associated with this {@link Group} object.
 * @return A reference to the {@link ArrayList} of {@link String} objects representing the
 *  project or projects associated with this {@link Group}.
 */
	public ArrayList <String> getProjectIdentifiers () { return this.projectIdentifiers; }

/**
 * Allows the replacement of this object's list of identifiers.
 * @param projectIdentifiersReplacement A list of project identifiers ({@link ArrayList} of
 *  {@link String} objects) that will replace the current list.
 */
	public void setProjectIdentifiers (ArrayList<String> projectIdentifiersReplacement) {
	// The reference is stored as given, without a copy or a null check, and is shared with the
	// caller.
	this.projectIdentifiers = projectIdentifiersReplacement; } // END METHOD: void setProjectIdentifiers(ArrayList<String>)

	
/**
 * Class methods
 */
/**
 * Resets the Creator contained by this Group object with the creator object passed in as a
 * parameter
 * @param newCreator The new Creator object to be added or replace the current object.
 * @return A boolean code indicating success (true) or failure (false).
 */
	public boolean replaceCreator (@NonNull Creator newCreator) { this.creator = newCreator; return true; }

/**
 * Resets the creator object contained in this class using the string parameters passed to
 * it.
 * @param comment A comment string.
 * @param created A creation date.
 * @param creator A creator's identity.
 * @param lastModified The date the dependent project was last modified.
 * @param lastModifiedBy The identity of the person who last modified the dependent
 *   project.
 * @return A boolean code: 'true' for success; 'false' for failure.
 */
	public boolean replaceCreator (@NonNull String comment,
	                               @NonNull String created,
	                               @NonNull String creator,
	                               @NonNull String lastModified,
	                               @NonNull String lastModifiedBy) {
	// When the factory rejects the strings, the current creator is kept and false is returned.
	Creator newCreator = Creator.CreatorFactory.create (comment,
	                                                      created,
	                                                      creator,
	                                                      lastModified,
	                                                      lastModifiedBy);
		if (newCreator == null) { return false; }
		else { this.creator = newCreator;
			   return true; }
	} // END METHOD: boolean replaceCreator (@NonNull String, @NonNull String, @NonNull String, @NonNull String, @NonNull String)

/**
 * Resets this {@link Group}'s {@link Creator} object using the {@link HashMap}
 * parameter passed to it.
 * @param parameters A {@link HashMap} corresponding to "{@link Creator} object construction
 *   data".
 * @return A boolean code indicating success (true) or failure (false).
 */
	public boolean replaceCreator (@NonNull HashMap <String, Object > parameters) {
		// When the factory rejects the map, the current creator is kept and false is returned.
		Creator newCreator = Creator.CreatorFactory.create (parameters);
		if (newCreator == null) { return false; }
		else {
			this.creator = newCreator;
		    return true;
		} // END IF/ELSE:
	} // END METHOD: boolean replaceCreator (@NonNull HashMap < String, Object >)

/**
 * Returns the name that matches the supplied language code. If a match is not found, then
 * the name that matches English is returned; if the latter is not found, the first name in
 * the list is returned.
 * @param language A language code
 * @return A name string.
 */
	public @NonNull String getName (@NonNull String language) {
		// Selection order: first, the last name whose language equals the argument ignoring case
		// or is empty. Failing that, the last English name, then the first name in the list, then
		// "". Example: names fr:"Salut", en:"Hello", "":"Hi" give "Hi" for both "fr" and "de". A
		// later language-neutral entry overwrites an earlier exact match. With only fr:"Salut" and
		// en:"Hello", "de" gives "Hello".
		String	name = null,
		        localeMatchName = "",
				engName = "";
		for (int idx = 0; idx < this.names.size (); ++idx) {
			// Keeps only the first name seen, as the last-resort fallback.
			if (name == null) {
				name = this.names.get (idx).getName ();
			} // END IF: if (name == null)
			// Compared ignoring case, so "EN" counts as English; when several English names exist,
			// the last one wins.
			if (this.names.get (idx).getLanguage ().equalsIgnoreCase ("en")) {
				engName = this.names.get (idx).getName ();
			} // END IF: if (this.names.get (idx).getLanguage ().equalsIgnoreCase ("en"))
			if ((this.names.get (idx).getLanguage ().equalsIgnoreCase (language)) ||
			    (this.names.get (idx).getLanguage ().isEmpty ())) {
				localeMatchName = this.names.get (idx).getName ();
			} // END IF: if (this.names.get (idx).getLanguage ().equalsIgnoreCase (language))
		} // END FOR: for (int idx = 0; idx < this.names.size (); ++idx)
		// A matching entry whose name string is empty counts as no match, so selection falls
		// through to the English or first name.
		if (!localeMatchName.isEmpty ()) { name = localeMatchName; }
		else { if (!engName.isEmpty ()) { name = engName; }
			   else { if (name == null) {
				          // Covers an empty name list, so the result is "" rather than null.
				          name = ""; }}} // END IF/ELSE:
		return name;
	} // END METHOD: @NonNull String getName (@NonNull String language)

/**
 * Adds a name object to this class' list of names
 * @param name The {@link Name} object to be added to the list of {@link Name} objects
 *   associated with this group.
 * @return A boolean code indicating success (true) or failure (false).
 */
	public boolean addName (@NonNull Name name) {
		// Always succeeds; duplicates are not checked, so the same Name can be added more than
		// once.
		this.names.add (name);
		return true;
	} // END METHOD: boolean addName (Name)
	
/**
 * Adds a name object to this class' list of names
 * @param language The native language string for the name to be added.
 * @param name A locale-language representation of the name.
 * @return A boolean code: 'true' for successfully adding the name object to the list
 *  'false' if the name object could not be added to the list.
 */
	public boolean addName (@NonNull String language, @NonNull String name) {
		// A rejected name adds nothing and returns false.
		Name newName = Name.NameFactory.create (language, name);
		if (newName == null) { return false; }
		else { this.names.add (newName); }
		return true;
	} // END METHOD: boolean addName (@NonNull String, @NonNull String)

	public boolean addName (@NonNull HashMap <String, Object> parameters) {
		// Builds the Name through the factory; a rejected map adds nothing and returns false.
		Name newName = Name.NameFactory.create (parameters);
		if (newName == null) { return false; }
		else { this.names.add (newName); }
		return true;
	} // END METHOD: boolean addName(@NonNull HashMap <String, Object>)
	
/**
 * Add a list of names to this class' name list from an array of hash maps.
 * @param parameters An array of hash maps.
 * @return A boolean code: 'true' for successfully adding the name objects to the list
 * 'false' if the name object could not be added to the list.
 * */
	public boolean addNames (@NonNull ArrayList<HashMap<String, Object>> parameters) {
		// All-or-nothing: names are collected in a temporary list and appended only if every map
		// is accepted, so a false return leaves this.names unchanged. Example: maps one and two
		// valid, map three rejected returns false and adds nothing. The constructors differ: they
		// keep the accepted entries and drop the rest.
		ArrayList<Name> newNames = new ArrayList<> ();
		for (HashMap<String, Object> nameData : parameters) {
			Name name = Name.NameFactory.create (nameData);
			if (name == null) { return false; }
			newNames.add(name);
		} // END FOR: for (HashMap<String, Object> nameData : parameters)
		this.names.addAll (newNames);
		return true;
	} // END METHOD: boolean addNames(@NonNull ArrayList<HashMap<String, Object>>)

/**
 * Return a string representing a group icon file's source
 * @param language A language string
 * @param fabric A fabric string
 * @return A source string
 */
	public @NonNull String getGroupIconFileSource (@NonNull String language, @NonNull String fabric) {
		// Uses the same selection order as getName, but only icon files whose fabric equals the
		// argument ignoring case, or is empty, are considered. The first-entry fallback is the
		// first fabric-compatible entry. Example: a.png (fabric "x", "en") and b.png (fabric "",
		// "fr"), asked for "fr" and fabric "y", skip a.png and return b.png. Asked for "de" and
		// fabric "x", they return a.png as the English fallback.
		String engSource = "",
				localeMatchSource = "",
				source = null;
		for (int idx = 0; idx < this.iconFiles.size (); ++idx) {
			if ((this.iconFiles.get (idx).getFabric ().equalsIgnoreCase (fabric))
			    || (this.iconFiles.get (idx).getFabric ().isEmpty ()))
				// - If either the icon file's fabric matches the supplied one or it matches a fabric-
				//   neutral attribute...
			{    if (source == null) {
						source = this.iconFiles.get (idx).getSource ();
				} // END IF: if (source == null)
				if (this.iconFiles.get (idx).getLanguage ().equalsIgnoreCase ("en")) {
					engSource = this.iconFiles.get (idx).getSource ();
				} // END IF: if (this.iconFiles.get (idx).getLanguage ().equalsIgnoreCase ("en"))
				if ((this.iconFiles.get (idx).getLanguage ().equalsIgnoreCase (language)) ||
				    (this.iconFiles.get (idx).getLanguage ().isEmpty ())) {
					localeMatchSource = this.iconFiles.get (idx).getSource ();
				} // END IF: if (this.iconFiles.get (idx).getLanguage ().equalsIgnoreCase (language))
			} // END IF: if (this.iconFiles.get (idx).getFabric ().equalsIgnoreCase (fabric))
		} // END FOR: for (int idx = 0; idx < this.iconFiles.size (); ++idx)
		// An empty localeMatchSource means no match, even if a matching entry had an empty source.
		// The fallbacks are then English, the first compatible entry, and finally "".
		if (localeMatchSource.isEmpty ()) {
			if (!engSource.isEmpty ()) { source = engSource; }
			else { if (source == null) { source = ""; }} // END IF/ELSE:
		} else { source = localeMatchSource; } // END IF/ELSE:
		return source;
	} // END METHOD: @NonNull String getGroupIconFileSource (@NonNull String, @NonNull String)

/**
 * Add a group icon file object to the ArrayList
 * @param iconFile A group icon file object.
 * @return A boolean code: true for successfully adding the iconFile object; false for
 *  failure adding the iconFile object
 */
	public boolean addIconFile (@NonNull IconFile iconFile) {
		// Always succeeds, with no duplicate check.
		this.iconFiles.add (iconFile);
		return true;
	} // END METHOD: addIconFile(@NonNull IconFile)

/**
 * Add a group icon file object to the ArrayList
 * @param source A string representation of the group icon's URL location for this object.
 * @param fabric A string representation of the fabric used by the group icon file.
 * @param language A string representation of the group icon file's locale language.
 * @return A boolean code: true for successfully adding the iconFile object; false for
 *  failure adding the iconFile object
 */
	public boolean addIconFile (@NonNull String source,
	                            @NonNull String fabric,
	                            @NonNull String language) {
		// A rejected icon file adds nothing and returns false.
		IconFile iconFile = IconFile.IconFileFactory.create (source, fabric, language);
		if (iconFile == null) { return false; }
		this.iconFiles.add (iconFile);
		return true;
	} // END METHOD: boolean addIconFile(@NonNull String, @NonNull String, @NonNull String)

/**
 * Add a group icon file object to this class' list of IconFile objects.
 * @param parameters A hash map representing a group icon file.
 * @return A boolean code: 'true' if it was able to successfully add the 'parameters'
 *  object to the list; 'false' if the addition couldn't be made.
 */
	public boolean addIconFile (@NonNull HashMap <String, Object> parameters) {
		IconFile newIconFile = IconFile.IconFileFactory.create (parameters);
		if (newIconFile == null) { return false; }
		else { this.iconFiles.add (newIconFile); }
		return true;
	} // END METHOD: boolean addIconFile (@NonNull HashMap <String, Object>)

/**
 * Add a list of group icon file objects to this class' list of {@link IconFile} objects.
 * @param parameters An ArrayList of group icon files that are represented as hash maps.
 * @return A boolean code indicating whether all of the objects in the ArrayList were
 *  successfully added (true) or not added (false).
 */
	public boolean addIconFiles (@NonNull ArrayList < HashMap < String , Object > > parameters) {
		// Same all-or-nothing rule as addNames: a rejected map leaves iconFiles unchanged.
		ArrayList < IconFile > iconFileList = new ArrayList <> ();
		for (HashMap < String , Object > iconFileMap : parameters)
		{
			IconFile iconFile = IconFile.IconFileFactory.create (iconFileMap);
			if (iconFile == null) { return false; }
			iconFileList.add (iconFile);
		}
		this.iconFiles.addAll (iconFileList);
		return true;
	} // END METHOD: boolean addIconFiles (@NonNull ArrayList<HashMap <String, Object>>)

/**
 * Add a note object to this class' list of note objects.
 * @param note A note object.
 * @return true for successfully adding the note object; false for failure adding the note object
 */
	public boolean addNote (@NonNull Note note) { this.notes.add (note); return true; }
	
	public boolean addNote (@NonNull String language, @NonNull String text) {
		// Builds the Note through the factory; on rejection nothing is added.
		Note note = Note.NoteFactory.create (language, text);
		if (note == null) { return false; }
		this.notes.add (note);
		return true;
	} // END METHOD: boolean addNote (@NonNull String, @NonNull String)
	
	public boolean addNote (@NonNull HashMap <String, Object> parameters) {
		// A rejected map adds nothing and returns false.
		Note newNote = Note.NoteFactory.create (parameters);
		if (newNote == null) { return false; }
		else { this.notes.add (newNote); }
		return true;
	} // END METHOD: boolean addNote (@NonNull HashMap <String, Object>)

/**
 * Add an array of notes to this class' list of notes
 * @param parameters An array of notes, contained in hash maps.
 * @return A boolean code: 'true' for successfully adding all of the notes; 'false' if all of
 *	the notes could not be added
 */
	public boolean addNotes (@NonNull ArrayList < HashMap < String , Object > > parameters) {
		// All-or-nothing: one rejected note map leaves the list unchanged and returns false.
		ArrayList < Note > noteList = new ArrayList <> ();
		for (HashMap < String , Object > noteMap : parameters)
		{
			Note note = Note.NoteFactory.create (noteMap);
			if (note == null) { return false; }
			noteList.add (note);
		}
		this.notes.addAll (noteList);
		return true;
	} // END METHOD: boolean addNotes (@NonNull ArrayList < HashMap < String , Object > >)

/**
 * Return the body text that matches the language and fabric supplied as arguments
 * @param language A language string
 * @param fabric A fabric string
 * @return A raw text string
 */
	public @NonNull CharSequence getBodyText (@NonNull String language, @NonNull String fabric) {
		// Same rules as getGroupIconFileSource. The fabric filter comes first. Then the last
		// language or language-neutral match wins, then the last English text, then the first
		// compatible text. Finally "" is returned, so the result is non-null.
		CharSequence engText = "",
					localeMatchText = "",
					text = null;
		for (int idx = 0; idx < this.bodies.size (); ++idx) {
			if ((this.bodies.get (idx).getFabric ().equalsIgnoreCase (fabric)) ||
			    (this.bodies.get (idx).getFabric ().isEmpty ()))
			{    if (text == null) {
					text = this.bodies.get (idx).getText ();
				} // END IF: if (text == null)
				if (this.bodies.get (idx).getLanguage ().equalsIgnoreCase ("en")) {
					engText = this.bodies.get (idx).getText ();
				} // END IF: endif (this.bodies.get (idx).getLanguage ().equalsIgnoreCase ("en"))
				if ((this.bodies.get (idx).getLanguage ().equalsIgnoreCase (language)) ||
				    (this.bodies.get (idx).getLanguage ().isEmpty ()))
				{ localeMatchText = this.bodies.get (idx).getText (); }
			} // END IF: if (this.bodies.get (idx).getFabric ().equalsIgnoreCase (fabric))
		} // END FOR: for (int idx = 0; idx < this.bodies.size (); ++idx)
		// Emptiness is tested with length() because these are CharSequences. A matching body whose
		// text is zero-length counts as no match and falls through to the English text.
		if (localeMatchText.length () <= 0) { if (engText.length () > 0) { text = engText; } else {
		if (text == null){ text = ""; }}} else { text = localeMatchText; }
		return text;
	} // END METHOD: @NonNull CharSequence getBodyText (@NonNull String, @NonNull String)

/**
 * Add a body text object to this class' body list collection
 * @param body A body text object.
 * @return A boolean code: 'true' for successfully adding the body text; 'false' for failure
 *	adding the body text
 */
	public boolean addBody (@NonNull Body body) { this.bodies.add (body); return true; }

/**
 * Add a body text object to this class' body list collection
 * @param language The body text's locale language
 * @param text A string representation of the body's text.
 * @param fabric The body text's fabric
 * @return A boolean code: 'true' for successfully adding the body text; 'false' for failure
 *	adding the body text
 */
	public boolean addBody (@NonNull String language,
	                        @NonNull CharSequence text,
	                        @NonNull String fabric) {
		// A rejected body adds nothing and returns false.
		Body body = Body.BodyFactory.create (language, text, fabric);
		if (body == null) { return false; }
		this.bodies.add (body);
		return true;
	} // END METHOD: boolean addBody(@NonNull String, @NonNull CharSequence, @NonNull String)

	public boolean addBody (@NonNull HashMap <String, Object> parameters) {
		// A rejected map adds nothing and returns false.
		Body newBody = Body.BodyFactory.create (parameters);
		if (newBody == null) { return false; }
		else { this.bodies.add (newBody); }
		return true;
	} // END METHOD: boolean addBody (@NonNull HashMap <String, Object>)

/**
 * Add an array of body text objects to this class' body list collection
 * @param parameters An array of body text objects, each one contained in a hash map.
 * @return A boolean code: true for successfully adding the body text; false for failure
 *	adding the body text
 */
	public boolean addBodies (@NonNull ArrayList < HashMap < String , Object > > parameters) {
		// All-or-nothing: one rejected body map leaves the list unchanged and returns false.
		ArrayList < Body > bodyList = new ArrayList <> ();
		for (HashMap <String , Object> bodyMap : parameters)
		{
			Body body = Body.BodyFactory.create (bodyMap);
			if (body == null) { return false; }
			bodyList.add (body);
		} // END FOR: for (HashMap <String , Object> bodyMap : parameters)
		this.bodies.addAll (bodyList);
		return true;
	} // END METHOD: boolean addBodies (@NonNull ArrayList < HashMap < String , Object > >)

/**
 * Add an group object to this class' list of groups.
 * @param group A {@link Group} objects.
 * @return A boolean code 'true' for successfully adding the object to the list; 'false' for
 *  failure to add the object to the list.
 */
	public boolean addGroup (@NonNull Group group) { this.groups.add (group); return true; }

/**
 * Add a group object to this class' list of groups.
 * @param identifier A {@link UUID} identifier for the {@link Group}.
 * @param sortName A string assigned to this {@link Group}
 * @param revisionNumber This {@link Group} revision number
 * @param names A list of {@link Name} wrappers.
 * @param creator A {@link Creator} object.
 * @param iconFiles An ArrayList of {@link IconFile} objects
 * @param notes An ArrayList of {@link Note} objects
 * @param bodies An ArrayList of {@link Body} objects
 * @param groups An empty ArrayList of {@link Group} objects.
 * @param projectIdentifiers An empty {@link ArrayList}of {@link String} objects
 * @return A boolean code indicating success (true) or failure (false).
 */
	public boolean addGroup (@NonNull String identifier,
	                         @NonNull String sortName,
	                         @NonNull Integer revisionNumber,
	                         @NonNull ArrayList <Name> names,
	                         @NonNull Creator creator,
	                         @NonNull ArrayList <IconFile> iconFiles,
	                         @NonNull ArrayList <Note> notes,
	                         @NonNull ArrayList <Body> bodies,
	                         @NonNull ArrayList <Group> groups,
	                         @NonNull ArrayList <String> projectIdentifiers) {
	// The factory applies the required-field check; the argument lists are stored by reference in
	// the new group.
	Group newGroup = GroupFactory.create (identifier,
	                                      sortName,
	                                      revisionNumber,
	                                      names,
	                                      creator,
	                                      iconFiles,
	                                      notes,
	                                      bodies,
	                                      groups,
	                                      projectIdentifiers);
		if (newGroup == null) { return false; }
		else { this.groups.add (newGroup); }
		return true;
	} // END METHOD: boolean addGroup (@NonNull String, @NonNull String, @NonNull Integer,
	  //						                @NonNull ArrayList <Name>, @NonNull Creator,
	  //						                @NonNull ArrayList <IconFile>, @NonNull ArrayList <Note>,
	  //						                @NonNull ArrayList <Body>, @NonNull ArrayList <Group>,
	  //						                @NonNull ArrayList <String>)

/**
 * Add a single group to this class's groups list collection
 * @param parameters A {@link HashMap} representing a group.
 * @param doInternalValidation A boolean code: 'true' if internal validation of the supplied
 *   'parameter' hash-map is to be done.
 * @return A boolean code:	true for successfully adding the group; false for failure
 *	 adding the group.
 */
	public boolean addGroup (@NonNull HashMap <String , Object > parameters,
	                         boolean doInternalValidation) {
		// Returns false when a required field is missing or of the wrong type, or when requested
		// validation rejects the map.
		Group groupObj = GroupFactory.create (parameters, doInternalValidation);
		if (groupObj == null) { return false; }
		this.groups.add (groupObj);
		return true;
	} // END METHOD: boolean addGroup (@NonNull HashMap <String , Object>, boolean)

/**
 * Add an array of groups to this class' groups list collection
 * @param parameters An array of Groups containing project objects from which their 'sub-
 *   project' groups' objects are to be created and appended to this project object.
 * @param doInternalValidation A boolean code: 'true' if internal validation of each
 *   object contained in this array is to be done.
 * @return A boolean code: true for successfully adding the groups; false for failure
 *	adding the groups
 */
	public boolean addGroups (@NonNull ArrayList < HashMap < String , Object > > parameters,
	                          boolean doInternalValidation) {
		// All-or-nothing across the batch. Each group here uses the caller's validation flag, but
		// their nested groups are always validated.
		ArrayList < Group > groupList = new ArrayList <> ();
		for (HashMap < String , Object > xmlGroup : parameters) {
			Group groupObj = GroupFactory.create (xmlGroup, doInternalValidation);
			if (groupObj == null) { return false; }
			groupList.add (groupObj);
		} // END FOR: for (HashMap < String , Object > xmlGroup : parameters)
		this.groups.addAll (groupList);
		return true;
	} // END METHOD: boolean addGroups (@NonNull ArrayList < HashMap < String , Object > >, boolean)

	
/**
 * Initializer support methods
 */
/**
 * Return a valid creator object, or a valid 'empty' creator object if one cannot be created
 * from the parameters
 * @param parameters A {@link HashMap} representing a creator object
 * @return A creator object
 */
	private Creator internalParseCreator (@NonNull HashMap <String, Object> parameters) {
		// Falls back to a Creator made with no arguments. A rejected or empty creator map
		// therefore never makes the group fail, since creator is not a required value.
		Creator creatorObj = Creator.CreatorFactory.create (parameters);
		if (creatorObj == null) { return Creator.CreatorFactory.create (); }
		return creatorObj;
	} // END METHOD: private Creator internalParseCreator (@NonNull HashMap < String , Object >)

/**
 * Return an ArrayList of {@link Name} objects parsed from the parameters
 * @param parameters An ArrayList of {@link HashMap} objects representing {@link Name} wrappers.
 * @return An ArrayList of {@link Name} objects
 */
	private ArrayList <Name> internalParseNames
	(
		@NonNull ArrayList < HashMap < String , Object > > parameters
	) {
		// - Obtain a validated "array of Name objects", utilizing the parameters passed into this
		//   method:
		ArrayList < Name > nameListObj = new ArrayList <> ();
		// Rejected entries are skipped rather than failing the group; accepted entries keep their
		// input order.
		for (HashMap < String , Object > nameData : parameters)
			// - For each of the HashMap objects within the 'parameters' variable...
		{
			Name nameObj = Name.NameFactory.create (nameData);
			if (nameObj == null) { continue; }
			nameListObj.add (nameObj);
		} // END FOR: for (HashMap < String , Object > nameData : parameters)

		// - Return to the caller an ArrayList of parsed {@link name} objects.:
		return nameListObj;
	} // END METHOD: private ArrayList <Name> internalParseNames (@NonNull ArrayList <HashMap <String, Object>>)

/**
 * Parse a list of iconFile objects
 * @param parameters The list of iconFile objects to parse
 * @return A list of {@link IconFile} objects with valid iconFile objects
 */
	private ArrayList <IconFile> internalParseIconFiles
	(
		@NonNull ArrayList < HashMap < String , Object > > parameters
	) {
		// - Obtain an ArrayList of IconFile objects, utilizing the parameters passed in to this method:
		ArrayList < IconFile > iconFileListObj = new ArrayList <> ();
		for (HashMap < String , Object > iconFileData : parameters)
			// - For each of the 'iconFile' hash maps obtained from the 'parameters' variable...
		{
			IconFile iconFileObj = IconFile.IconFileFactory.create (iconFileData);
			if (iconFileObj == null) { continue; }
			iconFileListObj.add (iconFileObj);
		} // END FOR: for (HashMap < String , Object > iconFileData : parameters)

		// - Return an ArrayList of parsed icon file objects to the caller:
		return iconFileListObj;
	} // END METHOD: private ArrayList<IconFile> internalParseIconFiles (@NonNull ArrayList
	  //							                   <HashMap < String , Object > > parameters)

/**
 * Parse a list of note objects
 * @param parameters The list of note objects to parse
 * @return A list of {@link Note} objects with valid note objects
 */
	private ArrayList <Note> internalParseNotes
	(
		@NonNull ArrayList < HashMap < String , Object > > parameters
	) {
		ArrayList < Note > noteListObj = new ArrayList <> ();
		// - For each of the 'note' hash maps obtained from the 'parameters' variable...
		for (HashMap < String , Object > noteMap : parameters) {
			Note note = Note.NoteFactory.create (noteMap);
			if (note == null) { continue; }
			noteListObj.add (note);
		} // END FOR: for (HashMap < String , Object > noteMap : parameters)
		return noteListObj;
	} // END METHOD: private ArrayList<Note> internalParseNotes(@NonNull ArrayList<HashMap<String, Object>>)

/**
 * Parse a list of body objects
 * @param parameters The list of body objects to parse
 * @return A list of {@link Body} objects with valid body objects
 */
	private ArrayList <Body> internalParseBodies
	(
		@NonNull ArrayList < HashMap < String , Object > > parameters
	) {
		ArrayList < Body > bodyListObj = new ArrayList <> ();
		for (HashMap < String , Object > bodyMap : parameters) {
			Body body = Body.BodyFactory.create (bodyMap);
			if (body == null) { continue; }
			bodyListObj.add (body);
		} // END FOR: for (HashMap < String , Object > bodyMap : parameters)
		return bodyListObj;
	} // END METHOD: private ArrayList<Body> internalParseBodies(ArrayList<HashMap<String, Object>>)

/**
 * Parse a list of group objects
 * @param parameters The list of group objects to parse
 * @return A list of {@link Group} objects wrappers
 */
	private ArrayList<Group> internalParseGroups (@NonNull ArrayList <HashMap <String , Object>>
	                                              parameters) {
		// - Retrieve a reference to an array object in which 'validated' Group objects will
		//   be stored:
		ArrayList < Group > groupListObj = new ArrayList <> ();
		// - For each of the 'group hash map data' obtained from the parameters passed in to this method,
		//   create a validated Group object:
		for (HashMap <String , Object> groupData : parameters) {
			// Nested groups are always built with validation on, whatever flag the parent group
			// was built with. Each nested map also recurses into its own subgroups. A nested group
			// that lacks its required fields is dropped silently rather than failing the parent.
			Group groupObj = GroupFactory.create (groupData, true);
			if (groupObj == null) { continue; }
			groupListObj.add (groupObj);
		} // END FOR: for (HashMap<String , Object> groupData : parameters)
		// - Return an array composed of references to validated 'Group' objects to the caller:
		return groupListObj;
	} // END METHOD: private ArrayList <Group> internalParseGroups (@NonNull ArrayList < HashMap < String , Object > >)

	
/**
 * Support methods
 */
/**
 * Verify that the identification of this {@link Group} object is valid.
 * @return A boolean code: "true" if all required values for this object have been provided;
 *   "false" otherwise.
*/
	private boolean isInitializedValuesValid ()
	// - Verify that all of the required instance variables for this group object have been
	//   assigned non-default values:
	 {if (this.identifier == null) { return false; }
	  // Together with the null check above, this sets the required values. Identifier and sortName
	  // must be non-empty, and revisionNumber must be non-null, with zero and negatives allowed.
	  // Names needs at least one entry. Creator and the other lists are not checked here.
	  if (this.identifier.isEmpty ()) { return false; }
	  if (this.sortName == null) { return false; }
	  if (this.sortName.isEmpty ()) { return false; }
	  if (this.revisionNumber == null) { return false; }
	  if (this.names == null) { return false; }
	  if (this.names.isEmpty ()) { return false; }
	// - At this point in time, it can be assumed that the variables listed above have been
	//   successfully created...
	  return true; } // END METHOD: boolean isInitializedValuesValid ()

/**
 * The {@link Group} object factory.
 */
	public static class GroupFactory {

	/**
	 * Return a new Group object iff the essential parameters are properly initialized
	 * @param identifier A {@link String} object that "uniquely" identifies the object.
	 * @param sortName A {@link String} object designated as the string identifying the newly
	 *   created object.
	 * @param revisionNumber An {@link Integer} object representing the numeric identifier for
	 *   the object's revision.
	 * @param names An {@link ArrayList} comprised of {@link Name} objects delineating the
	 *   names used to identify ('jump-to links') to the object.
	 * @param creator A {@link Creator} object representing the object's creation.
	 * @param iconFiles An {@link ArrayList} comprised of {@link IconFile} object assigned
	 *   to the group's content.
	 * @param notes An {@link ArrayList} containing {@link Note} objects explicitly associated
	 *   with the object being created.
	 * @param bodies A {@link ArrayList} comprised of {@link Body} objects.
	 * @param groups A {@link ArrayList} comprised of {@link Group} objects.
	 * @param projectIdentifiers A {@link ArrayList} comprised of {@link String} objects.
	 * @return A {@link Group} object or null.
	 */
		@Nullable
		public static Group create (String identifier,
		                                  String sortName,
		                                  Integer revisionNumber,
		                                  ArrayList<Name> names,
		                                  Creator creator,
		                                  ArrayList<IconFile> iconFiles,
		                                  ArrayList<Note> notes,
		                                  ArrayList<Body> bodies,
		                                  ArrayList<Group> groups,
		                                  ArrayList<String> projectIdentifiers) {
			// The list constructor checks nothing itself; this factory rejects a group lacking
			// required values by returning null. The lists passed in stay shared with the new
			// group.
			Group projectDependent = new Group (identifier,
			                                    sortName,
			                                    revisionNumber,
			                                    names,
			                                    creator,
			                                    iconFiles,
			                                    notes,
			                                    bodies,
			                                    groups,
			                                    projectIdentifiers);
			if (!projectDependent.isInitializedValuesValid ()) { return null; }
			else { return projectDependent; }
		} // END METHOD: @Nullable Group create (String, String, Integer, ArrayList <Name>, Creator, ArrayList <IconFile>, ArrayList <Note>, ArrayList <Body>, ArrayList <Group>, ArrayList <String>)

		/**
		 * Return a new Group object iff the essential parameters are properly initialized
		 **/
		@Nullable
		public static Group create (HashMap < String , Object > parameters,
		                            boolean doInternalValidation) {
			// If the map constructor aborted early, every field is still null, so the identifier
			// check fails and null is returned.
			Group projectDependent = new Group (parameters, doInternalValidation);
			if (!projectDependent.isInitializedValuesValid ()) { return null; }
			else { return projectDependent; }
		} // END METHOD: @Nullable Group create (HashMap < String , Object>, boolean)

	} // END CLASS: public static class GroupFactory
} // END CLASS: public class Group implements Serializable
