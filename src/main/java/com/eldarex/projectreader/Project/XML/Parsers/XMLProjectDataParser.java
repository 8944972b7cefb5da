/*
 * Turns an already parsed XML tree of project markup into nested HashMap and ArrayList structures
 * keyed by ProjectConstants.ProjectAttribute names. parseListXMLElement walks a project-list
 * element and hands each child to parseXMLElement. parseXMLElement first reads the project
 * element's own attributes, then matches each child element by tag and sends it to a section
 * method, which forwards it to one of the sub-parsers built in the constructor. At each level a
 * null result means nothing usable was found, so the caller skips it instead of storing an empty
 * entry. The sub-parsers live in fields and are reused across calls, so one instance can parse
 * many projects.
 */
package com.eldarex.projectreader.Project.XML.Parsers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.XML.Classes.XMLAttribute;
import com.eldarex.projectreader.XML.Classes.XMLContent;
import com.eldarex.projectreader.XML.Classes.XMLElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds plain maps rather than typed objects, so consumers must read values by ProjectAttribute
 * key and cast them to the types put here: String, Integer, HashMap or ArrayList.
 */
public class XMLProjectDataParser {
    /* Constants */
    private final String TAG = "XMLDataParser";

    /* Internal variables */
    private XMLProjectCreatorDataParser xmlProjectCreatorDataParser;
    /**
     * Each section sub-parser is created once in the constructor and shared by every later parse
     * call; the section methods below only forward to them.
     */
    private XMLProjectNameDataParser xmlProjectNameDataParser;
    private XMLProjectAbstractDataParser xmlProjectAbstractDataParser;
    private XMLProjectSewableDataParser xmlProjectSewableDataParser;
    private XMLProjectPresentableDataParser xmlProjectPresentableDataParser;
    private XMLProjectMaterialDataParser xmlProjectMaterialDataParser;
    private XMLProjectIconFileDataParser xmlProjectIconFileDataParser;
    private XMLProjectMachineRequirementsDataParser xmlProjectMachineRequirementsDataParser;
    private XMLProjectNoteDataParser xmlProjectNoteDataParser;
    private XMLProjectStepDataParser xmlProjectStepDataParser;
    private XMLProjectGroupDataParser xmlProjectGroupDataParser;

    /* Constructors */
    public XMLProjectDataParser(Context context) {
        /* Create data parsers */
        this.xmlProjectCreatorDataParser = new XMLProjectCreatorDataParser();
        this.xmlProjectNameDataParser = new XMLProjectNameDataParser();
        this.xmlProjectAbstractDataParser = new XMLProjectAbstractDataParser();
        this.xmlProjectSewableDataParser = new XMLProjectSewableDataParser();
        this.xmlProjectPresentableDataParser = new XMLProjectPresentableDataParser();
        this.xmlProjectMaterialDataParser = new XMLProjectMaterialDataParser();
        this.xmlProjectIconFileDataParser = new XMLProjectIconFileDataParser();
        this.xmlProjectMachineRequirementsDataParser = new XMLProjectMachineRequirementsDataParser();
        this.xmlProjectNoteDataParser = new XMLProjectNoteDataParser();
        this.xmlProjectStepDataParser = new XMLProjectStepDataParser();
        // Only the group parser receives the Context; the other sub-parsers are built without it.
        this.xmlProjectGroupDataParser = new XMLProjectGroupDataParser(context);
    }

    /* Methods */
    @Nullable
    public ArrayList<HashMap<String, Object>> parseListXMLElement(Context context, @NonNull XMLContent xmlContent) {
        // The result list only ever holds non-null project maps, so callers do not need to
        // null-check its entries.
        ArrayList<HashMap<String, Object>> projects = new ArrayList<>();

        /* Check if the given parameter XMLContent is a valid project list element */
        XMLElement xmlProjectsElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListProjects.toString(), xmlContent);
        // Returns null when the content is not an element with the ListProjects tag, before any
        // child is examined.
        if (xmlProjectsElement == null) {
            return null;
        }

        /* Parse project list children for projects */
        for (XMLContent xmlProjectsChild : xmlProjectsElement.getElementChildren()) {
            // A child that is not a Project element, or a Project that yields no data, returns
            // null and is skipped, so stray or unknown children do not stop the rest of the list
            // from parsing.
            HashMap<String, Object> project = parseXMLElement(xmlProjectsChild);
            if (project == null) {
                continue;
            }

            /* Add the found project */
            projects.add(project);
        }

        // Callers get null both when the element is the wrong kind and when it holds no parsable
        // projects, so they cannot tell the two cases apart from the return value.
        if (projects.isEmpty()) {
            return null;
        }

        return projects;
    }

    /**
     * Parses one Project element into a map, or returns null when the content is not a Project
     * element or nothing in it could be parsed; keys are added only for values actually found.
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement(@NonNull XMLContent xmlContent) {
        Log.i(TAG, "Started parsing given project element");

        // Filled step by step below; a missing or unparsable attribute or section leaves its key
        // absent instead of mapping it to null.
        HashMap<String, Object> project = new HashMap<>();

        /* Check if the given parameter XMLContent is a valid project element */
        XMLElement xmlProjectElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Project.toString(), xmlContent);
        // The tag check runs first, so nothing else is read from content that is not a Project
        // element.
        if (xmlProjectElement == null) {
            Log.e(TAG, "Given parameter element is not a project element");
            return null;
        }

        Log.i(TAG, "Found project element");

        /* Parse the project element attributes */
        Log.i(TAG, "Started parsing project element for project identifier");
        // Each attribute is optional; a null result here only skips the put, and parsing continues
        // with the next attribute.
        String identifier = parseProjectIdentifier(xmlProjectElement);
        if (identifier != null) {
            project.put(ProjectConstants.ProjectAttribute.Identifier.toString(), identifier);
        }
        Log.i(TAG, "Finished parsing project element for project identifier");

        Log.i(TAG, "Started parsing project element for project sort name");
        String sortName = parseProjectSortName(xmlProjectElement);
        if (sortName != null) {
            project.put(ProjectConstants.ProjectAttribute.SortName.toString(), sortName);
        }
        Log.i(TAG, "Finished parsing project element for project sort name");

        Log.i(TAG, "Started parsing project element for project revision number");
        // Stored as an Integer, not as the raw attribute text, so readers of RevisionNumber must
        // cast to Integer.
        Integer revisionNumber = parseProjectRevisionNumber(xmlProjectElement);
        if (revisionNumber != null) {
            project.put(ProjectConstants.ProjectAttribute.RevisionNumber.toString(), revisionNumber);
        }
        Log.i(TAG, "Finished parsing project element for project revision number");

        Log.i(TAG, "Started parsing project element for project required skill");
        String requiredSkill = parseProjectRequiredSkill(xmlProjectElement);
        if (requiredSkill != null) {
            project.put(ProjectConstants.ProjectAttribute.RequiredSkill.toString(), requiredSkill);
        }
        Log.i(TAG, "Finished parsing project element for project required skill");

        Log.i(TAG, "Started parsing project element for project required time");
        String requiredTime = parseProjectRequiredTime(xmlProjectElement);
        if (requiredTime != null) {
            project.put(ProjectConstants.ProjectAttribute.RequiredTime.toString(), requiredTime);
        }
        Log.i(TAG, "Finished parsing project element for project required time");

        Log.i(TAG, "Started parsing project element for project sewable identifier");
        String sewableIdentifier = parseProjectSewableIdentifier(xmlProjectElement);
        if (sewableIdentifier != null) {
            project.put(ProjectConstants.ProjectAttribute.SewableIdentifier.toString(), sewableIdentifier);
        }
        Log.i(TAG, "Finished parsing project element for project sewable identifier");

        /* Parse the XMLContent children for the other project data */
        HashMap<String, Object> creator = new HashMap<>();
        // The section accumulators start empty rather than null, so the isEmpty checks after the
        // loop decide what is stored, and a section that never appears is simply left out.
        ArrayList<HashMap<String, Object>> names = new ArrayList<>();
        HashMap<String, Object> abstractt = new HashMap<>();
        ArrayList<HashMap<String, Object>> sewables = new ArrayList<>();
        ArrayList<HashMap<String, Object>> presentables = new ArrayList<>();
        ArrayList<HashMap<String, Object>> materials = new ArrayList<>();
        ArrayList<HashMap<String, Object>> iconFiles = new ArrayList<>();
        ArrayList<String> allowedFabrics = new ArrayList<>();
        HashMap<String, Object> machineRequirements = new HashMap<>();
        ArrayList<HashMap<String, Object>> notes = new ArrayList<>();
        ArrayList<HashMap<String, Object>> steps = new ArrayList<>();
        ArrayList<HashMap<String, Object>> groups = new ArrayList<>();

        // Every child is tested against all twelve tags, but the else-if chain below uses only the
        // first match in this order; since an element carries one tag, at most one test returns
        // non-null. Text or other non-matching children fall through all branches and are ignored.
        for (XMLContent xmlContentChild : xmlProjectElement.getElementChildren()) {

            /* Check if the child is a project creator element */
            XMLElement xmlProjectCreatorElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Creator.toString(), xmlContentChild);

            /* Check if the child is a project name element */
            XMLElement xmlProjectNameElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Name.toString(), xmlContentChild);

            /* Check if the child is a project abstract element */
            XMLElement xmlProjectAbstractElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Abstract.toString(), xmlContentChild);

            /* Check if the child is a project sewables element */
            XMLElement xmlProjectSewablesElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListSewables.toString(), xmlContentChild);

            /* Check if the child is a project presentables element */
            XMLElement xmlProjectPresentablesElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListPresentables.toString(), xmlContentChild);

            /* Check if the child is a project materials element */
            XMLElement xmlProjectMaterialsElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListMaterials.toString(), xmlContentChild);

            /* Check if the child is a project icon file element */
            XMLElement xmlProjectIconFileElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.IconFile.toString(), xmlContentChild);

            /* Check if the child is a project allowed fabrics element */
            XMLElement xmlProjectAllowedFabricsElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListAllowedFabrics.toString(), xmlContentChild);

            /* Check if the child is a project machine requirements element */
            XMLElement xmlProjectMachineRequirementsElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.MachineRequirements.toString(), xmlContentChild);

            /* Check if the child is a project notes element */
            XMLElement xmlProjectNotesElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListNotes.toString(), xmlContentChild);

            /* Check if the child is a project steps element */
            XMLElement xmlProjectStepsElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListSteps.toString(), xmlContentChild);

            /* Check if the child is a project group element */
            XMLElement xmlProjectGroupElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Group.toString(), xmlContentChild);

            /* Parse project creator element */
            if (xmlProjectCreatorElement != null) {
                // Single-valued sections such as creator, abstract and machine requirements are
                // replaced when seen again, so with two Creator children the last one that parses
                // wins; a null result keeps the earlier value.
                HashMap<String, Object> tempObject = parseProjectCreator(xmlProjectCreatorElement);
                if (tempObject != null) {
                    creator = tempObject;
                }

                /* Parse project name element */
            } else if (xmlProjectNameElement != null) {
                HashMap<String, Object> tempObject = parseProjectName(xmlProjectNameElement);
                if (tempObject != null) {
                    // Name elements accumulate: a project with three parsable Name children ends
                    // up with a names list of three maps, in document order.
                    names.add(tempObject);
                }

                /* Parse project abstract element */
            } else if (xmlProjectAbstractElement != null) {
                HashMap<String, Object> tempObject = parseProjectAbstract(xmlProjectAbstractElement);
                if (tempObject != null) {
                    abstractt = tempObject;
                }

                /* Parse project sewables element */
            } else if (xmlProjectSewablesElement != null) {
                // List sections replace the whole list instead of merging it, so a second
                // ListSewables element discards the sewables found in the first; a null result
                // keeps the previous list.
                ArrayList<HashMap<String, Object>> tempObject = parseProjectSewables(xmlProjectSewablesElement);
                if (tempObject != null) {
                    sewables = tempObject;
                }

                /* Parse project presentables element */
            } else if (xmlProjectPresentablesElement != null) {
                ArrayList<HashMap<String, Object>> tempObject = parseProjectPresentables(xmlProjectPresentablesElement);
                if (tempObject != null) {
                    presentables = tempObject;
                }

                /* Parse project materials element */
            } else if (xmlProjectMaterialsElement != null) {
                // The materials list element is passed to a single-map parse, so each
                // ListMaterials child adds one map for the whole list, unlike sewables or notes,
                // which yield one list of entries.
                HashMap<String, Object> tempObject = parseProjectListMaterial(xmlProjectMaterialsElement);
                if (tempObject != null) {
                    materials.add(tempObject);
                }

                /* Parse project icon file element */
            } else if (xmlProjectIconFileElement != null) {
                // Icon files accumulate like names: each IconFile child that parses adds one map
                // to iconFiles.
                HashMap<String, Object> tempObject = parseProjectIconFile(xmlProjectIconFileElement);
                if (tempObject != null) {
                    iconFiles.add(tempObject);
                }

                /* Parse project allowed fabrics element */
            } else if (xmlProjectAllowedFabricsElement != null) {
                // The same child element is passed on, and parseProjectListAllowedFabrics checks
                // its tag again; that check passes here because the element has already matched
                // ListAllowedFabrics.
                ArrayList<String> tempObject = parseProjectListAllowedFabrics(xmlProjectAllowedFabricsElement);
                if (tempObject != null) {
                    allowedFabrics = tempObject;
                }

                /* Parse project machine requirements element */
            } else if (xmlProjectMachineRequirementsElement != null) {
                HashMap<String, Object> tempObject = parseProjectMachineRequirements(xmlProjectMachineRequirementsElement);
                if (tempObject != null) {
                    machineRequirements = tempObject;
                }

                /* Parse project notes element */
            } else if (xmlProjectNotesElement != null) {
                ArrayList<HashMap<String, Object>> tempObject = parseProjectNotes(xmlProjectNotesElement);
                if (tempObject != null) {
                    notes = tempObject;
                }

                /* Parse project steps element */
            } else if (xmlProjectStepsElement != null) {
                ArrayList<HashMap<String, Object>> tempObject = parseProjectSteps(xmlProjectStepsElement);
                if (tempObject != null) {
                    steps = tempObject;
                }

                /* Parse project group element */
            } else if (xmlProjectGroupElement != null) {
                // A single Group element yields a list from the group parser, and a later Group
                // element replaces that list rather than adding to it.
                ArrayList<HashMap<String, Object>> tempObject = parseProjectGroups(xmlProjectGroupElement);
                if (tempObject != null) {
                    groups = tempObject;
                }
            }
        }

        /* Add children to project object */
        if (!creator.isEmpty()) {
            // Sections are stored only when non-empty, so a sub-parser that returned an empty map
            // or list is treated the same as an absent section.
            project.put(ProjectConstants.ProjectAttribute.Creator.toString(), creator);
        }
        if (!names.isEmpty()) {
            project.put(ProjectConstants.ProjectAttribute.Names.toString(), names);
        }
        if (!abstractt.isEmpty()) {
            project.put(ProjectConstants.ProjectAttribute.Abstract.toString(), abstractt);
        }
        if (!sewables.isEmpty()) {
            project.put(ProjectConstants.ProjectAttribute.Sewables.toString(), sewables);
        }
        if (!presentables.isEmpty()) {
            project.put(ProjectConstants.ProjectAttribute.Presentables.toString(), presentables);
        }
        if (!materials.isEmpty()) {
            project.put(ProjectConstants.ProjectAttribute.Materials.toString(), materials);
        }
        if (!iconFiles.isEmpty()) {
            project.put(ProjectConstants.ProjectAttribute.IconFiles.toString(), iconFiles);
        }
        if (!allowedFabrics.isEmpty()) {
            project.put(ProjectConstants.ProjectAttribute.AllowedFabrics.toString(), allowedFabrics);
        }
        if (!machineRequirements.isEmpty()) {
            project.put(ProjectConstants.ProjectAttribute.MachineRequirements.toString(), machineRequirements);
        }
        if (!notes.isEmpty()) {
            project.put(ProjectConstants.ProjectAttribute.Notes.toString(), notes);
        }
        if (!steps.isEmpty()) {
            project.put(ProjectConstants.ProjectAttribute.Steps.toString(), steps);
        }
        if (!groups.isEmpty()) {
            project.put(ProjectConstants.ProjectAttribute.Groups.toString(), groups);
        }

        Log.i(TAG, "Finished parsing given project element");

        // For example, a Project element with no known attributes and no recognised children
        // leaves the map empty, and the caller gets null instead of an empty project.
        if (project.isEmpty()) {
            Log.w(TAG, "Parser found no project data");
            return null;
        }

        return project;
    }

    /* Attribute data parse methods */
    @Nullable
    public String parseProjectIdentifier(@NonNull XMLElement xmlElement) {
        // Attributes are looked up by their serialized name; the six attribute methods differ only
        // in which name they read and what they log.
        XMLAttribute xmlAttribute = xmlElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Identifier.toString());
        if (xmlAttribute == null) {
            Log.w(TAG, "Did not find a project identifier in project element");
            return null;
        }

        Log.i(TAG, "Found project identifier");

        // The attribute text is returned unchanged, with no trimming or validation.
        return xmlAttribute.getValue();
    }

    @Nullable
    public String parseProjectSortName(@NonNull XMLElement xmlElement) {
        XMLAttribute xmlAttribute = xmlElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Sortname.toString());
        if (xmlAttribute == null) {
            Log.w(TAG, "Did not find a project sort name in project element");
            return null;
        }

        Log.i(TAG, "Found project sort name");

        return xmlAttribute.getValue();
    }

    /**
     * Converts the Revision attribute with Integer.valueOf, so "12" gives 12, while "1.5", "abc"
     * or a value beyond the int range throws NumberFormatException and gives null; a null value
     * also throws that exception inside Integer.valueOf.
     */
    @Nullable
    public Integer parseProjectRevisionNumber(XMLElement xmlElement) {
        XMLAttribute xmlAttribute = xmlElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Revision.toString());
        if (xmlAttribute == null) {
            Log.w(TAG, "Did not find a project revision number in project element");
            return null;
        }

        Integer revisionNumber;
        try {
            revisionNumber = Integer.valueOf(xmlAttribute.getValue());
        } catch (NumberFormatException e) {
            revisionNumber = null;
        }
        // This check is needed because the catch block leaves revisionNumber null instead of
        // returning, so both a failed conversion and the path below end here.
        if (revisionNumber == null) {
            Log.w(TAG, "Could not convert the revision number to an integer");
            return null;
        }

        Log.i(TAG, "Found project revision number");

        return revisionNumber;
    }

    @Nullable
    public String parseProjectRequiredSkill(@NonNull XMLElement xmlElement) {
        XMLAttribute xmlAttribute = xmlElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.RequiredSkill.toString());
        if (xmlAttribute == null) {
            Log.w(TAG, "Did not find a project required skill in project element");
            return null;
        }

        Log.i(TAG, "Found project required skill");

        return xmlAttribute.getValue();
    }

    @Nullable
    public String parseProjectRequiredTime(@NonNull XMLElement xmlElement) {
        // Like the skill, the required time is kept as a string; no unit or number is parsed out
        // of it.
        XMLAttribute xmlAttribute = xmlElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.RequiredTime.toString());
        if (xmlAttribute == null) {
            Log.w(TAG, "Did not find a project required time in project element");
            return null;
        }

        Log.i(TAG, "Found project required time");

        return xmlAttribute.getValue();
    }

    @Nullable
    public String parseProjectSewableIdentifier(@NonNull XMLElement xmlElement) {
        // Read from the Sewable attribute name and stored under the SewableIdentifier key.
        XMLAttribute xmlAttribute = xmlElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Sewable.toString());
        if (xmlAttribute == null) {
            Log.w(TAG, "Did not find a project sewable in project element");
            return null;
        }

        Log.i(TAG, "Found project sewable");

        return xmlAttribute.getValue();
    }

    /* Element data parse methods */
    @Nullable
    public HashMap<String, Object> parseProjectCreator(@NonNull XMLElement xmlElement) {
        // The section methods only forward to a sub-parser; the null check returns the same value
        // the sub-parser gave, so behaviour depends entirely on that parser.
        HashMap<String, Object> creator = this.xmlProjectCreatorDataParser.parseXMLElement(xmlElement);
        if (creator == null) {
            return null;
        }

        return creator;
    }

    @Nullable
    public HashMap<String, Object> parseProjectName(@NonNull XMLElement xmlElement) {
        // Called once per Name child, so one name parser instance handles several elements in a
        // single project.
        HashMap<String, Object> name = this.xmlProjectNameDataParser.parseXMLElement(xmlElement);
        if (name == null) {
            return null;
        }

        return name;
    }

    @Nullable
    public HashMap<String, Object> parseProjectAbstract(@NonNull XMLElement xmlElement) {
        HashMap<String, Object> aabstract = this.xmlProjectAbstractDataParser.parseXMLElement(xmlElement);
        if (aabstract == null) {
            return null;
        }

        return aabstract;
    }

    @Nullable
    public ArrayList<HashMap<String, Object>> parseProjectSewables(@NonNull XMLElement xmlElement) {
        // Sewables, presentables, notes, steps and groups use the sub-parser's list entry point,
        // which takes the whole list element and returns its entries.
        ArrayList<HashMap<String, Object>> sewables = this.xmlProjectSewableDataParser.parseListXMLElement(xmlElement);
        if (sewables == null) {
            return null;
        }

        return sewables;
    }

    @Nullable
    public ArrayList<HashMap<String, Object>> parseProjectPresentables(@NonNull XMLElement xmlElement) {
        ArrayList<HashMap<String, Object>> presentables = this.xmlProjectPresentableDataParser.parseListXMLElement(xmlElement);
        if (presentables == null) {
            return null;
        }

        return presentables;
    }

    /**
     * Uses the material parser's single-element entry point on the list element, producing one map
     * for that element.
     */
    @Nullable
    public HashMap<String, Object> parseProjectListMaterial(@NonNull XMLElement xmlElement) {
        HashMap<String, Object> listMaterial = this.xmlProjectMaterialDataParser.parseXMLElement(xmlElement);
        if (listMaterial == null) {
            return null;
        }

        return listMaterial;
    }

    @Nullable
    public HashMap<String, Object> parseProjectIconFile(@NonNull XMLElement xmlElement) {
        HashMap<String, Object> iconFile = this.xmlProjectIconFileDataParser.parseXMLElement(xmlElement);
        if (iconFile == null) {
            return null;
        }

        return iconFile;
    }

    @Nullable
    public ArrayList<String> parseProjectListAllowedFabrics(@NonNull XMLElement xmlElement) {
        // Allowed fabrics are read inline rather than through a sub-parser, as a flat list of
        // attribute strings.
        ArrayList<String> listAllowedFabrics = new ArrayList<>();

        /* Check if the given parameter XMLElement is a valid list allowed fabrics element */
        XMLElement xmlListAllowedFabricesElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListAllowedFabrics.toString(), xmlElement);
        // Returns null for an element without the ListAllowedFabrics tag, so the method can also
        // be called directly on an unchecked element.
        if (xmlListAllowedFabricesElement == null) {
            return null;
        }

        /* Parse the XMLElement for the wanted data */
        for (XMLContent xmlContentChild : xmlListAllowedFabricesElement.getElementChildren()) {
            // Children that are not AllowedFabric elements, including text content, are skipped
            // without stopping the loop.
            XMLElement xmlAllowedFabricElementChild = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.AllowedFabric.toString(), xmlContentChild);
            if (xmlAllowedFabricElementChild == null) {
                continue;
            }

            // An AllowedFabric child without a Fabric attribute is skipped; duplicate fabric
            // values are all kept, in document order.
            XMLAttribute xmlAllowedFabricAttribute = xmlAllowedFabricElementChild.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Fabric.toString());
            if (xmlAllowedFabricAttribute == null) {
                continue;
            }

            /* Add the found XMLElement data to the listAllowedFabrics */
            listAllowedFabrics.add(xmlAllowedFabricAttribute.getValue());
        }

        // An empty result becomes null, so in parseXMLElement an allowed-fabrics list with no
        // usable entries leaves any earlier list in place.
        if (listAllowedFabrics.isEmpty()) {
            return null;
        }

        return listAllowedFabrics;
    }

    @Nullable
    public HashMap<String, Object> parseProjectMachineRequirements(@NonNull XMLElement xmlElement) {
        // Machine requirements come back as one map; parseXMLElement keeps only the last non-null
        // one.
        HashMap<String, Object> machineRequirements = this.xmlProjectMachineRequirementsDataParser.parseXMLElement(xmlElement);
        if (machineRequirements == null) {
            return null;
        }

        return machineRequirements;
    }

    @Nullable
    public ArrayList<HashMap<String, Object>> parseProjectNotes(@NonNull XMLElement xmlElement) {
        // Notes come back as a list; a later ListNotes element replaces this list in
        // parseXMLElement.
        ArrayList<HashMap<String, Object>> notes = this.xmlProjectNoteDataParser.parseListXMLElement(xmlElement);
        if (notes == null) {
            return null;
        }

        return notes;
    }

    @Nullable
    public ArrayList<HashMap<String, Object>> parseProjectSteps(@NonNull XMLElement xmlElement) {
        // Steps come back as a list, handled like notes: a later ListSteps element replaces this
        // one.
        ArrayList<HashMap<String, Object>> steps = this.xmlProjectStepDataParser.parseListXMLElement(xmlElement);
        if (steps == null) {
            return null;
        }

        return steps;
    }

    @Nullable
    public ArrayList<HashMap<String, Object>> parseProjectGroups(@NonNull XMLElement xmlElement) {
        // The group parser is the only sub-parser built with the Context passed to this class's
        // constructor.
        ArrayList<HashMap<String, Object>> groups = this.xmlProjectGroupDataParser.parseListXMLElement(xmlElement);
        if (groups == null) {
            return null;
        }

        return groups;
    }

}
