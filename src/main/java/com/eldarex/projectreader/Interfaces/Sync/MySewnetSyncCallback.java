/*
 * Declares two no-argument hooks: one to check the file area and download, one to cancel the
 * download.
 */
package com.eldarex.projectreader.Interfaces.Sync;

public interface MySewnetSyncCallback {

    void checkUsersFileAreaAndDownloadProject();

    void cancelFileDownloadTask();
}
