/*
 * Turns project XML text into Group and Project objects. Each public method first runs the text
 * through deserialize and hands the root element to the project or group sub-parser. It then
 * builds objects from the returned attribute maps with the Group and Project factories. A failed
 * deserialize or sub-parse returns null for the whole call, while single entries the factories
 * reject are skipped.
 */
package com.eldarex.projectreader.Project;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.eldarex.projectreader.Project.Classes.Group;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.Project.XML.Parsers.XMLProjectDataParser;
import com.eldarex.projectreader.Project.XML.Parsers.XMLProjectGroupDataParser;
import com.eldarex.projectreader.XML.Classes.XMLElement;
import com.eldarex.projectreader.XML.XMLParserManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class XMLProjectParser {

    XMLProjectDataParser projectDataParser;
    XMLProjectGroupDataParser projectGroupDataParser;

    public XMLProjectParser(Context context) {
        projectDataParser = new XMLProjectDataParser(context);
        projectGroupDataParser = new XMLProjectGroupDataParser(context);
    }

    /**
     * Returns an empty list, not null, when the factory rejects every entry.
     */
    @Nullable
    public ArrayList<Group> parseGroupMetaData(String xml) {

        XMLElement root = deserialize(xml);
        if (root == null) {
            return null;
        }

        ArrayList<HashMap<String, Object>> projectGroupList = projectGroupDataParser.parseListXMLElement(root);
        if (projectGroupList == null) {
            return null;
        }

        ArrayList<Group> groups = new ArrayList<>();

        for (HashMap<String, Object> projectGroup: projectGroupList) {
            Group group = Group.GroupFactory.create(projectGroup, false);
            if (group == null) {
                continue;
            }
            groups.add(group);
        }

        return groups;
    }

    @Nullable
    public ArrayList<Project> parseProjectsMetaData(Context context , String xml, String directory) {

        XMLElement root = deserialize(xml);
        if (root == null) {
            return null;
        }

        ArrayList<HashMap<String, Object>> projectList = projectDataParser.parseListXMLElement(context, root);
        if (projectList == null) {
            return null;
        }

        // The asset listing takes the folder without slashes, so a directory of "projects/" lists
        // "projects"; an IOException discards all projects by returning null.
        String[] fileList;
        try {
            String path = directory.replace("/", "");
            fileList = context.getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        ArrayList<Project> projects = new ArrayList<>();

        for (HashMap<String, Object> project: projectList) {

            String projectIdentifier;

            // A missing identifier, or one that is not a String, skips just that entry.
            try {
                projectIdentifier = (String)project.get(ProjectConstants.ProjectAttribute.Identifier.toString());

                if (projectIdentifier == null) {
                    continue;
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
                continue;
            }

            String fileName = null;

            // Matching is by prefix and stops at the first listed asset that starts with the
            // identifier. The path is the directory plus that name up to any slash, e.g.
            // "projects/" and "abc_x" give "projects/abc_x".
            for (String file : fileList) {
                if (file.startsWith(projectIdentifier)) {
                    fileName = directory + file.split("/")[0];
                    break;
                }
            }

            // Entries without a matching asset are dropped, and the factory receives the path with
            // a trailing slash.
            if (fileName != null) {
                Project newProject = Project.ProjectFactory.create(fileName.concat("/"), project, false);
                if (newProject == null) {
                    continue;
                }
                projects.add(newProject);
            }
        }
        return projects;
    }

    /**
     * Needs no asset lookup because the caller supplies the directory; fileId and filePathOnCloud
     * are set on the project after the factory builds it.
     */
    public Project parseProject(String xml, String directoryPath, String fileId, String filePathOnCloud) {
        XMLElement root = deserialize(xml);
        if (root == null) {
            return null;
        }

        HashMap<String, Object> projectData = projectDataParser.parseXMLElement(root);
        if (projectData == null) {
            return null;
        }

        Project project = Project.ProjectFactory.create(directoryPath, projectData, false);
        if (project == null) {
            return null;
        }
        project.setFileId(fileId);
        project.setFilePathOnCloud(filePathOnCloud);
        return project;
    }

    /**
     * Returns the root element only when the parser can be built, the response reports success and
     * a root exists; any other outcome is null.
     */
    @Nullable
    private XMLElement deserialize(String xml) {
        XMLParserManager xmlParserManager;
        try {
            xmlParserManager = new XMLParserManager();
        } catch (ParserConfigurationException | SAXException e) {
            return null;
        }

        Pair<Boolean, XMLElement> response = xmlParserManager.deserialize(xml);
        if(!response.first) return null; //success
        if(response.second == null) return null; //root
        return response.second;
    }
}
