/*
 * Declares a single hook, onProjectParsed, that hands a ProjectManager to the implementer.
 */
package com.eldarex.projectreader.Interfaces.ProjectParserCallbacks;

import com.eldarex.projectreader.Project.ProjectManager;

public interface ProjectParserCallback {
    void onProjectParsed(ProjectManager projectManager);
}
