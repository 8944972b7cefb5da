package com.eldarex.projectreader.MySewnet;

import java.io.File;
import java.util.ArrayList;

/**
 * Collects the distinct file names of a list of files as project identifiers.
 */
public class ProcessFiles {
    private ArrayList<String> projectIdentifiers;

    public ProcessFiles() {
        projectIdentifiers = new ArrayList<>();
    }

    /**
     * The same list instance is cleared and returned on every call, so a list returned earlier
     * changes on the next call. The first occurrence of a name keeps its position.
     */
    public ArrayList<String> getFileIds(ArrayList<File> files) {

        projectIdentifiers.clear();

        for (File f : files) {
            // To check if the name already exists
            if (projectIdentifiers.contains(f.getName())) {
                continue;
            }
            projectIdentifiers.add(f.getName());
        }
        return projectIdentifiers;
    }

}
