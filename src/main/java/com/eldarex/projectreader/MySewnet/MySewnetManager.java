/*
 * Drives the sync of the user's cloud projects into app-private storage and exposes the
 * device-side file list to callers. downloadFilesToInternal chains asynchronous steps: a file-area
 * check, a metadata fetch, a content search, reconciliation against files already on the device,
 * then a download. One UserManager is shared by the helpers, and a single lazily created
 * FileSearcher holds the device file list that the search, the reconciliation and the public list
 * methods all read and change.
 */
package com.eldarex.projectreader.MySewnet;

import android.content.Context;

import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.MySewnet.MySewnetCallbacks.MySewnetMetaDataCallback;
import com.eldarex.projectreader.MySewnet.MySewnetCallbacks.MySewnetProjectDownloadCallback;
import com.eldarex.projectreader.MySewnet.MySewnetCallbacks.MySewnetUserFileAreaCallback;
import com.eldarex.projectreader.Web.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

public class MySewnetManager {

    private Context context;
    private UserManager userManager;
    /**
     * Created on demand by initFileSearcher and then kept, so the device file list it holds
     * survives between calls.
     */
    private FileSearcher fileSearcher;
    /**
     * Kept after the first download so cancelDownloadTask reaches the same instance.
     */
    private Download download;

    private UserFileArea userFileArea;
    private UserMetaData userMetaData;
    private ProcessFiles processFiles;

    public MySewnetManager(Context context) {
        this.context = context;
        this.userManager = new UserManager(context);
    }

    public void userHasFileArea(final MySewnetUserFileAreaCallback mySewnetUserFileAreaCallback) {

        // A new helper is made per call and bound to this callback; the answer arrives later
        // through the callback, not as a return value.
        userFileArea = new UserFileArea(context, userManager, mySewnetUserFileAreaCallback);
        userFileArea.checkForFileArea();
    }

    public void getUserMetaData(final MySewnetMetaDataCallback mySewnetMetaDataCallback) {

        userMetaData = new UserMetaData(context, userManager, mySewnetMetaDataCallback);
        userMetaData.getUserMetaData();
    }

    public ArrayList<String> getFiles(Hashtable<String, Object> mySewnetContentBlock, final MySewnetProjectDownloadCallback mySewnetProjectDownloadCallback) {
        initFileSearcher();
        return fileSearcher.searchContent(mySewnetContentBlock, mySewnetProjectDownloadCallback);
    }


    public ArrayList<String> getFileIds(ArrayList<File> fileList) {

        // A fresh ProcessFiles per call matters because getFileIds clears and returns its own
        // list, so reusing one would empty a list handed out earlier.
        processFiles = new ProcessFiles();
        return processFiles.getFileIds(fileList);
    }

    public void downloadFilesToInternal(final MySewnetProjectDownloadCallback mySewnetProjectDownloadCallback) {

        if (download == null) {
            download = new Download(context, userManager);
        }

        // When the file area check fails nothing further runs and no download callback fires.
        userHasFileArea(new MySewnetUserFileAreaCallback() {
            @Override
            public void hasFileArea(boolean success) {

                if (success) {
                    getUserMetaData(new MySewnetMetaDataCallback() {
                        @Override
                        public void response(Hashtable mySewnetContentBlock) {
                            // getFiles must come first: it creates fileSearcher, which the next
                            // two lines read.
                            ArrayList<String> mSFiles = getFiles(mySewnetContentBlock, mySewnetProjectDownloadCallback);
                            ArrayList<String> mySewnetFolder = fileSearcher.getAllFilesFromMySewnetCloud();
                            ArrayList<File> listOfFiles = fileSearcher.getListOfFiles();

                            // An empty cloud folder means every local project in the group is
                            // dropped and nothing is downloaded.
                            if (mySewnetFolder.size() == 0) {
                                mySewnetProjectDownloadCallback.removeMySewnetGroup(listOfFiles);
                                fileSearcher.clearListOfFiles();
                                return;
                            }

                            if (listOfFiles.size() > 0) {
                                mySewnetProjectDownloadCallback.projectAvailableInLocal(listOfFiles);
                            }
                            // Local projects missing from the cloud are pruned before the download
                            // starts.
                            checkIfFileDeletedFromMySewnet(mySewnetFolder, mySewnetProjectDownloadCallback);

                            download.downloadFiles(mSFiles, mySewnetProjectDownloadCallback);
                        }
                    });
                }
            }
        });
    }

    public void cancelDownloadTask() {
        if (download != null) {
            download.stopDownloadMySewnetTask();
        }
    }

    public boolean doesProjectExistOnDevice(String projectReference) {

        // The project counts as present only if a file is found and still exists.
        File file = GlobalMethods.findFileOnDevice(context, Constants.getMySewnetFolderName(), projectReference);
        return file != null && file.exists();
    }

    public ArrayList<File> listOfFilesOnDevice() {
        initFileSearcher();
       return fileSearcher.getListOfFiles();
    }

    public void clearListOfFilesOnDevice() {
        initFileSearcher();
        fileSearcher.clearListOfFiles();
    }

    public void removeFileFromListOnDevice(String reference) {
        initFileSearcher();
        fileSearcher.removeFileFromListOnDevice(reference);
    }

    public File getFileFromDevice(String reference) {
        initFileSearcher();
        return fileSearcher.getFileFromDevice(reference);
    }

    public String getMySewnetFolderPath() {
        // getDir creates the private folder if needed; the trailing slash lets callers append a
        // file name directly.
        return context.getDir(Constants.getMySewnetFolderName(), Context.MODE_PRIVATE).getAbsolutePath() + "/";
    }

    /**
     * Example: cloud names [a, b] and device files a and c report c through
     * removeProjectFromMySewnetGroup and drop it from the searcher's list, while a stays. A null
     * or empty cloud list removes the whole group instead.
     */
    private void checkIfFileDeletedFromMySewnet(ArrayList<String> mySewnetFiles, MySewnetProjectDownloadCallback mySewnetProjectDownloadCallback) {

        ArrayList<File> listOfDeviceFiles = fileSearcher.getListOfFiles();

        if (mySewnetFiles == null || mySewnetFiles.size() == 0) {
            mySewnetProjectDownloadCallback.removeMySewnetGroup(listOfDeviceFiles);
            fileSearcher.clearListOfFiles();
            return;
        }

        // Matches are gathered first and removed after the loop, since removing inside the indexed
        // loop would shift later files and skip one.
        ArrayList<File> deleteProject = new ArrayList<>();

        for (int i = 0; i < listOfDeviceFiles.size(); i++) {
            if (!mySewnetFiles.contains(listOfDeviceFiles.get(i).getName())) {
                mySewnetProjectDownloadCallback.removeProjectFromMySewnetGroup(listOfDeviceFiles.get(i));
                deleteProject.add(listOfDeviceFiles.get(i));
            }
        }

        if (deleteProject.size() > 0) {
            for (File f : deleteProject) {
                listOfDeviceFiles.remove(f);
                fileSearcher.removeFileFromListOnDevice(f.getName());
            }
        }

    }

    private void initFileSearcher() {
        if (fileSearcher == null) {
            fileSearcher = new FileSearcher(context);
        }
    }

}
