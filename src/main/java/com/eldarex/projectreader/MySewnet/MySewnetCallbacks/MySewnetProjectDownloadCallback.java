/*
 * Lets the receiver learn download results, refresh its list, and remove or report local project
 * files.
 */
package com.eldarex.projectreader.MySewnet.MySewnetCallbacks;

import java.io.File;
import java.util.ArrayList;

public interface MySewnetProjectDownloadCallback {

    void response(boolean downloaded, String fileId);
    void notifyMysewnetAdapter();

    void removeProjectFromInternalStorageOnly(File projectFile);
    void removeProjectFromMySewnetGroup(File projectFile);

    /**
     * Called with a null or empty list once no downloaded project files remain.
     */
    void removeMySewnetGroup(ArrayList<File> files);
    void projectAvailableInLocal(ArrayList<File> files);

}
