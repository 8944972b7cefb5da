/*
 * Reads group elements of a serialized project XML tree into nested maps keyed by GroupAttribute
 * names. parseXMLElement reads a group's identifier, sort name and revision attributes, then sends
 * each child element to a matching helper: creator, name, icon file and body go to their own child
 * parsers, list-notes goes to the note parser's list method, nested list-groups recurse back into
 * parseXMLElement, and list-projects becomes a list of identifier strings. parseListXMLElement
 * applies the same method to every child of a list-groups element. Every method here reports "no
 * data" as null, never as an empty map or list.
 */
package com.eldarex.projectreader.Project.XML.Parsers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Project.Helpers.ProjectConstants.GroupAttribute;
import com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectAttribute;
import com.eldarex.projectreader.Utilities.ParseMachines;
import com.eldarex.projectreader.XML.Classes.XMLAttribute;
import com.eldarex.projectreader.XML.Classes.XMLContent;
import com.eldarex.projectreader.XML.Classes.XMLElement;

import java.util.ArrayList;
import java.util.HashMap;

import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectAttribute.Identifier;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectAttribute.Revision;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectAttribute.Sortname;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectElementTag.Body;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectElementTag.Creator;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectElementTag.Group;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectElementTag.IconFile;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectElementTag.ListGroups;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectElementTag.ListNotes;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectElementTag.ListProjects;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectElementTag.Name;
import static com.eldarex.projectreader.Project.Helpers.ProjectConstants.SerializedProjectElementTag.Project;

/**
 * Holds one instance of each child parser and reuses it for every group it visits, including
 * nested groups reached through recursion, so a single parser object serves a whole list-groups
 * tree.
 */
public class XMLProjectGroupDataParser {

    /* VARIABLES */
    private final String TAG = "XMLGroupParser"; // Log tag

    // Data parsers
    private XMLProjectCreatorDataParser xmlProjectCreatorDataParser;
    private XMLProjectNameDataParser xmlProjectNameDataParser;
    private XMLProjectIconFileDataParser xmlProjectIconFileDataParser;
    private XMLProjectBodyDataParser xmlProjectBodyDataParser;
    private XMLProjectNoteDataParser xmlProjectNoteDataParser;

    // Other
    ParseMachines machines;
    /**
     * Filled in the constructor with the project identifiers of the machine whose id is stored in
     * shared preferences; the empty list assigned first is replaced by that lookup result.
     */
    ArrayList<String> selectedMachineProjects;

    /* CONSTRUCTORS */
    public XMLProjectGroupDataParser(Context context) {
        // The child parsers are built first so the parse methods can delegate to them on any call
        // after construction.
        this.xmlProjectCreatorDataParser = new XMLProjectCreatorDataParser();
        this.xmlProjectNameDataParser = new XMLProjectNameDataParser();
        this.xmlProjectIconFileDataParser = new XMLProjectIconFileDataParser();
        this.xmlProjectBodyDataParser = new XMLProjectBodyDataParser();
        this.xmlProjectNoteDataParser = new XMLProjectNoteDataParser();
        selectedMachineProjects = new ArrayList<>();

        // Reads the selected machine id from shared preferences and asks ParseMachines for that
        // machine's project identifiers; both calls use the Context passed in.
        this.machines = new ParseMachines(context);
        String selectedMachineId = SharedPreferencesContext.getSelectedMachineId(context);
        selectedMachineProjects = machines.getProjectIdsFromSelectedMachine(selectedMachineId);
    }

    /* GENERAL METHODS */
    /**
     * Parses the given XMLContent object for all data of group child elements
     * @param root XMLContent object which must contain at least one group child element
     * @return (OPTIONAL) List of data contained per group child element, or null if no data is parsed
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> parseListXMLElement(@NonNull XMLContent root) {
        // Collects one map per child that parseXMLElement accepts; a rejected child is skipped and
        // does not end the loop.
        ArrayList<HashMap<String, Object>> resultsList = new ArrayList<>();

        // root must itself match the list-groups tag; otherwise no children are read and the
        // caller gets null.
        XMLElement parentGroupElement = XMLProjectParserUtils.returnXMLElement(ListGroups.toString(), root);
        if (parentGroupElement == null) {
            return null;
        }

        // Loop through all children which are group elements
        for (XMLContent child : parentGroupElement.getElementChildren()) {
            // parseXMLElement returns null for a child that is not a group element or yields no
            // data, so such children are dropped and the remaining groups keep their document
            // order.
            HashMap<String, Object> resultMap = parseXMLElement(child);

            if (resultMap == null) {
                continue;
            }

            resultsList.add(resultMap);
        }

        // If there are groups in the list groups element
        if (!resultsList.isEmpty()) {
            return resultsList;
        }

        // An empty result is reported as null, so a list-groups element whose children all fail to
        // parse looks the same to callers as a missing one.
        return null;
    }


    /**
     * Reads one group element into a map keyed by GroupAttribute names; a key is present only when
     * its value was found, and null comes back when root is not a group element or nothing was
     * parsed. Nested list-groups children recurse back into this method through
     * parseGroupListGroups.
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement(@NonNull XMLContent root) {
        Log.i(TAG, "Started parsing given group element");

        HashMap<String, Object> resultsMap = new HashMap<>();
        // tag is a scratch variable, reused first for the element tag and then for each output
        // key.
        String tag = "";

        tag = Group.toString();
        XMLElement groupElement = XMLProjectParserUtils.returnXMLElement(tag, root);
        if (groupElement == null) {
            Log.e(TAG, "Given parameter element is not a group element");
            return null;
        }
        Log.i(TAG, "Found group element");

        /* XML ATTRIBUTES */

        // Parse group identifier
        Log.i(TAG, "Started parsing group element for group identifier");
        // Each attribute is optional: a missing one just leaves its key out of the map and parsing
        // carries on.
        String groupIdentifier = parseGroupIdentifier(groupElement);
        if (groupIdentifier != null) {
            // The value is read under the serialized attribute name but stored under the
            // GroupAttribute key, so input and output names come from separate constant sets.
            tag = GroupAttribute.Identifier.toString();
            resultsMap.put(tag, groupIdentifier);
        }
        Log.i(TAG, "Finished parsing group element for group identifier");

        // Parse group sort name
        Log.i(TAG, "Started parsing group element for group sort name");
        String groupSortName = parseGroupSortName(groupElement);
        if (groupSortName != null) {
            tag = GroupAttribute.SortName.toString();
            resultsMap.put(tag, groupSortName);
        }
        Log.i(TAG, "Finished parsing group element for group sort name");

        // Parse group revision number
        Log.i(TAG, "Started parsing group element for group revision number");
        // Example: revision "12" is stored as the Integer 12; revision "v2", or a value too large
        // for an int, fails conversion and the key is left out.
        Integer groupRevisionNumber = parseGroupRevisionNumber(groupElement);
        if (groupRevisionNumber != null) {
            tag = GroupAttribute.RevisionNumber.toString();
            resultsMap.put(tag, groupRevisionNumber);
        }
        Log.i(TAG, "Finished parsing group element for group revision number");

        /* CHILDREN */

        // Temporary children elements
        HashMap<String, Object> creator = new HashMap<>();
        ArrayList<HashMap<String, Object>> names = new ArrayList<>();
        ArrayList<HashMap<String, Object>> iconFile = new ArrayList<>();
        ArrayList<HashMap<String, Object>> body = new ArrayList<>();
        ArrayList<HashMap<String, Object>> note = new ArrayList<>();
        ArrayList<HashMap<String, Object>> groups = new ArrayList<>();
        ArrayList<String> projects = new ArrayList<>();

        // Loop through all child elements
        for (XMLContent child : groupElement.getElementChildren()) {

            // Get child element per type
            XMLElement creatorElement = XMLProjectParserUtils.returnXMLElement(Creator.toString(), child);
            // Each child is tested against all seven tags, and the else-if chain below handles it
            // under the first match in the order creator, name, icon file, body, notes, groups,
            // projects; a child matching none is ignored.
            XMLElement nameElement = XMLProjectParserUtils.returnXMLElement(Name.toString(), child);
            XMLElement iconFileElement = XMLProjectParserUtils.returnXMLElement(IconFile.toString(), child);
            XMLElement bodyElement = XMLProjectParserUtils.returnXMLElement(Body.toString(), child);
            XMLElement noteElement = XMLProjectParserUtils.returnXMLElement(ListNotes.toString(), child);
            XMLElement groupsElement = XMLProjectParserUtils.returnXMLElement(ListGroups.toString(), child);
            XMLElement projectsElement= XMLProjectParserUtils.returnXMLElement(ListProjects.toString(), child);

            // Check and parse child element
            if (creatorElement != null) {
                HashMap<String, Object> DATA = parseGroupCreator(creatorElement);
                if (DATA != null) {
                    creator = DATA;
                }
            }
            else if (nameElement != null) {
                HashMap<String, Object> DATA = parseGroupName(nameElement);
                if (DATA != null) {
                    names.add(DATA);
                }
            }
            else if (iconFileElement != null) {
                HashMap<String, Object> DATA = parseGroupIconFile(iconFileElement);
                if (DATA != null) {
                    iconFile.add(DATA);
                }
            }
            else if (bodyElement != null) {
                HashMap<String, Object> DATA = parseGroupBody(bodyElement);
                if (DATA != null) {
                    body.add(DATA);
                }
            }
            else if (noteElement != null) {
                ArrayList<HashMap<String, Object>> DATA = parseGroupNotes(noteElement);
                if (DATA != null) {
                    note = DATA;
                }
            }
            else if (groupsElement != null) {
                // Recurses through parseGroupListGroups into parseXMLElement for each nested
                // group, so the nesting depth of group elements sets the recursion depth.
                ArrayList<HashMap<String, Object>> DATA = parseGroupListGroups(groupsElement);
                if (DATA != null) {
                    groups = DATA;
                }
            }
            else if (projectsElement != null) {
                // Collects the identifier attribute of each project child;
                // parseGroupProjectIdentifiers gives null instead of an empty list, and a null
                // result leaves projects unchanged.
                ArrayList<String> DATA = parseGroupProjectIdentifiers(projectsElement);
                if (DATA != null) {
                    // Check if there is at least 1 project id
                    if (DATA.size() > 0) {
                        projects = DATA;
                    }
                    else {
                        return null;    // return if no projects exist
                    }
                }
            }
        }

        // If there are children elements which had data
        if (!creator.isEmpty()) {
            tag = GroupAttribute.Creator.toString();
            resultsMap.put(tag, creator);
        }
        if (!names.isEmpty()) {
            tag = GroupAttribute.Names.toString();
            resultsMap.put(tag, names);
        }
        if (!iconFile.isEmpty()) {
            tag = GroupAttribute.IconFiles.toString();
            resultsMap.put(tag, iconFile);
        }
        if (!body.isEmpty()) {
            tag = GroupAttribute.Bodies.toString();
            resultsMap.put(tag, body);
        }
        if (!note.isEmpty()) {
            tag = GroupAttribute.Notes.toString();
            resultsMap.put(tag, note);
        }
        if (!groups.isEmpty()) {
            tag = GroupAttribute.Groups.toString();
            resultsMap.put(tag, groups);
        }
        if (!projects.isEmpty()) {
            tag = GroupAttribute.Projects.toString();
            resultsMap.put(tag, projects);
        }

        Log.i(TAG, "Finished parsing given group element");

        // If the map has data
        if (!resultsMap.isEmpty()) {
            return resultsMap;
        }

        Log.w(TAG, "Parser found no group data");
        return null;
    }

    /* DETAILED METHODS */
    @Nullable
    public String parseGroupIdentifier(@NonNull XMLElement element) {
        // The attribute map is looked up by attribute name; a null entry means the attribute is
        // absent and is reported as null rather than as an error.
        XMLAttribute attr = element.getElementAttributes().get(Identifier.toString());

        if (attr == null) {
            Log.w(TAG, "Did not find a group identifier in group element");
            return null;
        }

        Log.i(TAG, "Found group identifier");
        return attr.getValue();
    }

    @Nullable
    public String parseGroupSortName(@NonNull XMLElement element) {
        XMLAttribute attr = element.getElementAttributes().get(Sortname.toString());

        if (attr == null) {
            Log.w(TAG, "Did not find a group sort name in group element");
            return null;
        }

        Log.i(TAG, "Found group sort name");
        return attr.getValue();
    }

    /**
     * Unlike the other attribute readers this one converts the value, so it returns null both when
     * the attribute is absent and when its text is not a valid int.
     */
    @Nullable
    public Integer parseGroupRevisionNumber(@NonNull XMLElement element) {
        XMLAttribute attr = element.getElementAttributes().get(Revision.toString());

        if (attr == null) {
            Log.w(TAG, "Did not find a group revision number in group element");
            return null;
        }

        Integer revisionNumberAsInt;
        try {
            revisionNumberAsInt = Integer.valueOf(attr.getValue());
        } catch (NumberFormatException e) {
            revisionNumberAsInt = null;
        }

        if (revisionNumberAsInt == null) {
            Log.w(TAG, "Could not convert the revision number to an integer");
            return null;
        }

        Log.i(TAG, "Found group revision number");
        return revisionNumberAsInt;
    }

    /**
     * The creator, name, icon file and body readers each delegate to their child parser and pass
     * its map back unchanged, null included.
     */
    @Nullable
    public HashMap<String, Object> parseGroupCreator(@NonNull XMLElement element) {
        HashMap<String, Object> DATA = xmlProjectCreatorDataParser.parseXMLElement(element);
        if (DATA == null) {
            return null;
        }
        return DATA;
    }

    @Nullable
    public HashMap<String, Object> parseGroupName(@NonNull XMLElement element) {
        HashMap<String, Object> DATA = xmlProjectNameDataParser.parseXMLElement(element);
        if (DATA == null) {
            return null;
        }
        return DATA;
    }

    @Nullable
    public HashMap<String, Object> parseGroupIconFile(@NonNull XMLElement element) {
        HashMap<String, Object> DATA = xmlProjectIconFileDataParser.parseXMLElement(element);
        if (DATA == null) {
            return null;
        }
        return DATA;
    }

    @Nullable
    public HashMap<String, Object> parseGroupBody(@NonNull XMLElement element) {
        HashMap<String, Object> DATA = xmlProjectBodyDataParser.parseXMLElement(element);
        if (DATA == null) {
            return null;
        }
        return DATA;
    }

    /**
     * Hands the list-notes element to the note parser's list method, which yields a list of maps
     * or null.
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> parseGroupNotes(@NonNull XMLElement element) {
        ArrayList<HashMap<String, Object>> DATA = xmlProjectNoteDataParser.parseListXMLElement(element);
        if (DATA == null) {
            return null;
        }
        return DATA;
    }

    @Nullable
    public ArrayList<HashMap<String, Object>> parseGroupListGroups(@NonNull XMLElement element) {
        // element is expected to be the list-groups child already found by parseXMLElement; the
        // tag is checked again here, so any other element gives null.
        ArrayList<HashMap<String, Object>> resultsList = new ArrayList<>();

        XMLElement groupsElement = XMLProjectParserUtils.returnXMLElement(ListGroups.toString(), element);
        if (groupsElement == null) {
            return null;
        }


        // Loop through all children which are group elements
        for (XMLContent child : groupsElement.getElementChildren()) {
            // Each child goes back through parseXMLElement; non-group children and groups with no
            // data come back null and are skipped.
            HashMap<String, Object> resultMap = parseXMLElement(child);
            if (resultMap == null) {
                continue;
            }
            resultsList.add(resultMap);
        }

        if(!resultsList.isEmpty()) {
            Log.i(TAG, "Found list groups in group element");
            return resultsList;
        }

        Log.w(TAG, "Did not find any list groups in group element");
        return null;
    }

    @Nullable
    public ArrayList<String> parseGroupProjectIdentifiers(@NonNull XMLElement element) {
        // Example: children project identifier="a", a non-project element and a project without an
        // identifier give ["a"]; if no child qualifies the method returns null, not an empty list.
        ArrayList<String> resultsList = new ArrayList<>();

        XMLElement projectsElement = XMLProjectParserUtils.returnXMLElement(ListProjects.toString(), element);
        if (projectsElement == null) {
            return null;
        }

        // Loop through all children which are project elements
        for (XMLContent child : projectsElement.getElementChildren()) {

            // Check if the child is a "project" element
            XMLElement projectElement = XMLProjectParserUtils.returnXMLElement(Project.toString(), child);
            if(projectElement == null) {
                continue;
            }

            // Check if the project element has an "identifier" attribute
            XMLAttribute attr = projectElement.getElementAttributes().get(SerializedProjectAttribute.Identifier.toString());
            if(attr == null) {
                continue;
            }

            // If all checks have succeeded, add the value from the identifier attribute
            resultsList.add(attr.getValue());
        }

        if(!resultsList.isEmpty()) {
            Log.i(TAG, "Found list projects in group element");
            return resultsList;
        }

        Log.w(TAG, "Did not find any list projects in group element");
        return null;
    }
}
