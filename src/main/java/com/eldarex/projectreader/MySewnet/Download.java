/*
 * Downloads a list of file ids one after another through APIMethods.getFile with the logged-in
 * session token, and hands each returned file entry to WriteFilesToInternal for writing into a
 * private app directory. downloadFiles seeds a shared queue and starts the first request; each
 * response polls and starts the next id before handling its own result, so the queue drives a
 * sequential chain. Entries that GlobalMethods reports as already current in internal storage are
 * skipped. stopDownloadMySewnetTask drops the queue and cancels the tracked request and write
 * task.
 */
package com.eldarex.projectreader.MySewnet;

import android.content.Context;
import android.os.AsyncTask;

import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.MySewnet.MySewnetCallbacks.MySewnetProjectDownloadCallback;
import com.eldarex.projectreader.Web.APIMethods;
import com.eldarex.projectreader.Web.UploadTask;
import com.eldarex.projectreader.Web.UserManager;
import com.eldarex.projectreader.Web.WebCallbacks.GetFileCallback;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Queue;

public class Download {

    /**
     * Holds only the most recent getFile request; each new request overwrites it, so a cancel
     * reaches just that one.
     */
    private UploadTask downloadFileTask;
    /**
     * Set by createDir from this instance's context, so downloads land in the current private
     * directory.
     */
    private File projectsDir;
    private String dirNameProjects = Constants.getMySewnetFolderName();
    /**
     * Pending ids; null until first use and set back to null by stopDownloadMySewnetTask, so every
     * reader recreates it when null.
     */
    private Queue<String> filesToDownloadInQueue;
    private Context context;
    private UserManager userManager;
    /**
     * Like downloadFileTask, only the latest write task is kept for cancelling.
     */
    private AsyncTask writeToInternal;

    public Download(Context context, UserManager userManager) {
        this.context = context;
        this.userManager = userManager;
        createDir();
    }

    /**
     * A call while ids are still queued is ignored, not merged. The last id is polled before its
     * response arrives, so the queue can be empty while a request still runs; example: ids [a, b]
     * → a starts, queue [b]; a's response polls b, queue []; a new call now proceeds and starts a
     * second chain.
     */
    public void downloadFiles(ArrayList<String> fileIds, final MySewnetProjectDownloadCallback mySewnetProjectDownloadProgress) {
        if (filesToDownloadInQueue == null) {
            filesToDownloadInQueue = new ArrayDeque<>();
        }

        if (filesToDownloadInQueue.size() > 0) {
            return;
        }

        filesToDownloadInQueue.addAll(fileIds);

        if (filesToDownloadInQueue.size() > 0) {
            startDownloadFileTask(filesToDownloadInQueue.poll(), mySewnetProjectDownloadProgress);
        }
    }

    private void startDownloadFileTask(final String fileId, final MySewnetProjectDownloadCallback mySewnetProjectDownloadProgress) {
        // Null or empty ids are skipped by recursing straight to the next queued id.
        if (fileId == null || fileId.equalsIgnoreCase("")) {
            if (filesToDownloadInQueue == null) {
                filesToDownloadInQueue = new ArrayDeque<>();
            }

            if (filesToDownloadInQueue.size() > 0) {
                startDownloadFileTask(filesToDownloadInQueue.poll(), mySewnetProjectDownloadProgress);
            }
        }
        else {
            downloadFileTask = APIMethods.getFile(context, userManager.getLoggedInUsersSessionToken(), fileId, new GetFileCallback() {
                @Override
                public void response(Object response, ArrayList<String> cookies) {
                    // After a stop the queue is null; recreating it empty means no further id is
                    // started.
                    if (filesToDownloadInQueue == null) {
                        filesToDownloadInQueue = new ArrayDeque<>();
                    }

                    // Starting the next download before inspecting this response keeps the chain
                    // going even when this response is null or rejected below.
                    if (filesToDownloadInQueue.size() > 0) {
                        startDownloadFileTask(filesToDownloadInQueue.poll(), mySewnetProjectDownloadProgress);
                    }

                    // The checks below end handling silently; no callback is invoked for a null
                    // response, a missing or non-Hashtable file entry, or a file already current
                    // in storage.
                    if (response == null) return;
                    Dictionary dictionary = (Dictionary) response;

                    if (dictionary != null) {
                        if (!(dictionary.get("file") instanceof Hashtable)) return;
                        if (dictionary.get("file") == null || !(dictionary.get("file") instanceof Dictionary)) return;
                        if (checkUpdatedFilePresentInInternalStorage((Dictionary) dictionary.get("file"))) return;
                        // The write runs as an AsyncTask with the same progress callback and the
                        // directory set by createDir.
                        writeToInternal = new WriteFilesToInternal(context, mySewnetProjectDownloadProgress, projectsDir).execute((Dictionary) dictionary.get("file"));
                    }
                }
            });
        }
    }

    /**
     * Keeps only digits and dots; for example "file_12.proj" becomes "12.".
     */
    private static String getIdentifier(String input) {
        return input.replaceAll("[^\\d.]", "");
    }

    /**
     * Cuts at the last dot: "a.b.proj" gives "a.b"; with no dot, lastIndexOf returns -1 and
     * substring throws.
     */
    private String removeExtension(String input) {
        return input.substring(0, input.lastIndexOf("."));
    }

    private void createDir() {
        if (projectsDir == null || !projectsDir.exists()) {
            // Context.getDir creates the directory when needed and returns it.
            projectsDir = context.getDir(dirNameProjects, Context.MODE_PRIVATE);
        }
    }

    private boolean checkUpdatedFilePresentInInternalStorage(Dictionary<String, Object> file) {
        // Passes null where FileSearcher passes its progress callback.
        return GlobalMethods.checkIfUpdatedFilePresentInInternalStorage(context, dirNameProjects, file, null);
    }

    public void stopDownloadMySewnetTask() {
        // Nulling the queue first means a response arriving afterwards finds no id to continue
        // with.
        filesToDownloadInQueue = null;
        if (downloadFileTask != null && !downloadFileTask.isCancelled()) {
            downloadFileTask.cancel(true);
            downloadFileTask = null;
        }
        if (writeToInternal != null && !writeToInternal.isCancelled()) {
            writeToInternal.cancel(true);
            writeToInternal = null;
        }
    }

}
