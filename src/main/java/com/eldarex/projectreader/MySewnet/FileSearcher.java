/*
 * Walks a nested listing of Hashtables and ArrayLists, picks out entries whose name ends in the
 * proj extension, and records each one's folder path through GlobalMethods. searchContent resets
 * the per-search lists and handles the root "files" and "folders" keys; searchFolders recurses
 * level by level while a stack of FolderDetail entries tracks the current path, which getFileIds
 * joins into "/A/B/name.proj". Ids for which the storage check returns false are returned and
 * added to listOfFiles, and every matching id goes into allFilesFromMySewnetCloud. The remaining
 * methods list, look up or drop files in the private directory.
 */
package com.eldarex.projectreader.MySewnet;

import android.content.Context;
import android.util.Log;

import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.MySewnet.MySewnetCallbacks.MySewnetProjectDownloadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class FileSearcher {

    private String mySewnetFolderName = Constants.getMySewnetFolderName();
    private String projectFileExtension = "proj";
    private Context context;
    /**
     * Mixes File objects built from ids during a search with files found on disk by
     * getListOfFiles.
     */
    private ArrayList<File> listOfFiles = new ArrayList<>();
    /**
     * Static, so every instance shares it; the constructor and getListOfFiles both reassign it
     * from their own context.
     */
    private static File projectsDir;
    /**
     * Ids from the current search that the storage check did not report as present; no duplicate
     * check, so an id seen twice is added twice.
     */
    private ArrayList<String> projectFiles = new ArrayList<>();
    /**
     * Every matching project id seen in the current search, without duplicates.
     */
    private ArrayList<String> allFilesFromMySewnetCloud = new ArrayList<>();

    public FileSearcher(Context context) {
        this.context = context;
        getMySewnetDir();
    }

    public ArrayList<String> searchContent(Hashtable hashtable, MySewnetProjectDownloadCallback mySewnetProjectDownloadProgress) {
        // Fresh lists replace the old ones rather than clearing them, so a list returned by an
        // earlier call keeps its contents.
        listOfFiles = new ArrayList<>();
        projectFiles = new ArrayList<>();
        allFilesFromMySewnetCloud = new ArrayList<>();
        GlobalMethods.clearMySewnetFilePath();
        if (hashtable != null) {
            Enumeration<String> keys = hashtable.keys();

            while (keys.hasMoreElements()) {
                String key = keys.nextElement();

                // Keys match ignoring case, but getFiles and getFolders read the exact lowercase
                // keys, so a key like "Files" reaches them and yields an empty list.
                if (key.equalsIgnoreCase("files")) {
                    ArrayList mutableFiles = getFiles(hashtable);
                    // An empty stack gives root files the path "/name.proj".
                    getFileIds(mutableFiles, mySewnetProjectDownloadProgress, new Stack<FolderDetail>());
                } else if (key.equalsIgnoreCase("folders")) {
                    ArrayList<Hashtable> mutableFolders = getFolders(hashtable);
                    searchFolders(mutableFolders, mySewnetProjectDownloadProgress, new Stack<FolderDetail>());
                }
            }
        }
        return projectFiles;
    }

    /**
     * Each level pushes its current folder, scans its files, then recurses or pops it; the last
     * folder of a level pops one more entry, the parent pushed by the calling level. Trace for
     * root [A, B] with A holding C: push A → [A]; C's level pushes → [A, C], files get "/A/C/"; C
     * is a leaf, pop → [A]; C is last, pop → []; B pushes → [B], pops → [], and the size check
     * stops a further pop.
     */
    private void searchFolders(ArrayList mutableFolders, MySewnetProjectDownloadCallback mySewnetProjectDownloadProgress, Stack<FolderDetail> folderNames) {
        for (int i = 0; i < mutableFolders.size(); i++) {
            Hashtable folder = (Hashtable) mutableFolders.get(i);
            // Leave a sibling folder of this level before entering the next one
            if (folderNames.size() > 0) {
                for (Hashtable folderName : (ArrayList<Hashtable>) mutableFolders) {
                    // This case arises when a folder's "folders" value is a Hashtable without a
                    // "folder" list: the recursion does nothing, the folder stays on the stack,
                    // and the next sibling finds it on top and pops it.
                    if (folderName.get("id").equals(folderNames.get(folderNames.size() - 1).getFolderId())) {
                        folderNames.pop();
                        break;
                    }
                }
            }
            // A folder missing its name or id throws NullPointerException here.
            folderNames.push(new FolderDetail(folder.get("name").toString(), folder.get("id").toString()));
            if (folder.get("files") != null && folder.get("files") instanceof Hashtable) {
                ArrayList mutableFiles = getFiles(folder);
                getFileIds(mutableFiles, mySewnetProjectDownloadProgress, folderNames);
            }
            // A missing or non-Hashtable "folders" value counts as a leaf, so the folder is popped
            // at once.
            if (folder.get("folders") != null && folder.get("folders") instanceof Hashtable) {
                ArrayList nextLevelOfMutableFolders = getSubFolders((Hashtable) folder.get("folders"));
                searchFolders(nextLevelOfMutableFolders, mySewnetProjectDownloadProgress, folderNames);
            } else if (folderNames.size() > 0) {
                folderNames.pop();
            }
            if (i == mutableFolders.size() - 1 && folderNames.size() > 0) {
                folderNames.pop();
            }
        }
    }

    private void getFileIds(ArrayList mutableFiles, MySewnetProjectDownloadCallback mySewnetProjectDownloadProgress, Stack<FolderDetail> folderNames) {
        String fileExtension = "";
        String folderPath = "";

        // Stack iterates bottom to top, so [A, C] gives "/A/C".
        for(FolderDetail folderDetail: folderNames) {
            folderPath += "/" + folderDetail.getFolderName();
        }

        for (int i = 0; i < mutableFiles.size(); i++) {
            // Reset each pass so a name without a dot never inherits the previous file's
            // extension.
            fileExtension = "";
            if (mutableFiles.get(i) instanceof Hashtable) {
                Hashtable file = (Hashtable) mutableFiles.get(i);
                String fileName = (String) file.get("name");

                if (fileName == null || fileName.length() == 0) continue;

                // Takes the part after the last dot: "quilt.v2.PROJ" gives "PROJ", which matches
                // ignoring case; ".proj" splits to ["", "proj"] and matches; "name." splits to
                // ["name"] because trailing empty parts are dropped, so it stays unmatched.
                if (fileName.contains(".")) {
                    String[] fileNameParts = fileName.split("\\.");

                    if (fileNameParts != null && fileNameParts.length > 1) {
                        fileExtension = fileNameParts[fileNameParts.length - 1];
                    }
                }

                if (!fileExtension.equalsIgnoreCase(projectFileExtension)) continue;

                // Only String ids are accepted; the path is recorded for every match, whether or
                // not the id reaches projectFiles.
                if (file.get("id") != null && file.get("id") instanceof String) {
                    String fileId = file.get("id").toString();
                    String path = folderPath.concat("/").concat((String) file.get("name"));
                    GlobalMethods.setMySewnetFilePath(fileId, path);

                    if (!allFilesFromMySewnetCloud.contains(fileId)) {
                        allFilesFromMySewnetCloud.add(fileId);
                    }

                    // Same GlobalMethods check that Download uses, here given the progress
                    // callback; a false result marks the id for the returned list.
                    if (!checkNewerFileExistsOnMySewnet(file, mySewnetProjectDownloadProgress)) {
                        projectFiles.add(fileId);
                        listOfFiles.add(new File(projectsDir, fileId));
                    }
                }
            }
        }
    }

    /**
     * Expects {"files": {"file": [entries]}}; if either level has another type the result is an
     * empty list, and entries are cast unchecked.
     */
    private ArrayList<Hashtable<String, Object>> getFiles(Hashtable hashtable) {
        ArrayList<Hashtable<String, Object>> files;

        if (!(hashtable.get("files") instanceof Hashtable)) {
            Log.d("MySewnet", "files not an instance of HashTable");
            return new ArrayList<>();
        }

        Hashtable fileHashtable = (Hashtable) hashtable.get("files");

        if (!(fileHashtable.get("file") instanceof ArrayList)) {
            files = new ArrayList<>();
        } else {
            // The list is returned as held in the map, not copied.
            files = (ArrayList<Hashtable<String, Object>>) fileHashtable.get("file");

        }

        return files;
    }

    /**
     * Same shape as getFiles: {"folders": {"folder": [ ... ]}}.
     */
    private ArrayList getFolders(Hashtable hashtable) {
        ArrayList folders;
        if (!(hashtable.get("folders") instanceof Hashtable)) return new ArrayList();
        Hashtable folderHashtable = (Hashtable) hashtable.get("folders");

        if (!(folderHashtable.get("folder") instanceof ArrayList)) {
            folders = new ArrayList();
        } else {
            folders = (ArrayList) folderHashtable.get("folder");
        }
        return folders;
    }

    /**
     * Takes the "folders" map itself, so it reads "folder" directly.
     */
    private ArrayList getSubFolders(Hashtable hashtable) {
        if (!(hashtable.get("folder") instanceof ArrayList)) return new ArrayList();
        return (ArrayList) hashtable.get("folder");
    }

    public ArrayList<File> getListOfFiles() {
        // Reassigns the shared directory, then adds each file on disk whose path is not already
        // listed; File equality compares paths, so a search entry built from the same directory
        // and name is not added twice.
        projectsDir = context.getDir(mySewnetFolderName, Context.MODE_PRIVATE);
        File[] listFiles = projectsDir.listFiles();

        for (File file : listFiles) {
            if (!listOfFiles.contains(file)) {
                listOfFiles.addAll(Arrays.asList(file));
            }
        }

        return listOfFiles;
    }

    public void clearListOfFiles() {
        listOfFiles.clear();
    }

    public void removeFileFromListOnDevice(String fileName) {
        // Returning right after remove ends the for-each before it would advance over the changed
        // list and throw ConcurrentModificationException.
        for (File file : listOfFiles) {
            if (file.getName().equals(fileName)) {
                listOfFiles.remove(file);
                return;
            }
        }
    }

    /**
     * Matches names ignoring case; when nothing matches or the directory cannot be listed, it
     * returns a File with an empty path instead of null.
     */
    public File getFileFromDevice(String fileName) {
        File directory = new File(projectsDir.getPath());
        File[] files = directory.listFiles();
        if(files != null) {
            for (File file : files) {
                if (file.getName().equalsIgnoreCase(fileName)) {
                    return file;
                }
            }
        }
        return new File("");
    }

    private void getMySewnetDir() {
        projectsDir = context.getDir(mySewnetFolderName, Context.MODE_PRIVATE);
    }

    private void deleteProject(File file) {
        file.delete();
    }

    private boolean checkNewerFileExistsOnMySewnet(Dictionary<String, Object> file, MySewnetProjectDownloadCallback mySewnetProjectDownloadProgress) {
        return GlobalMethods.checkIfUpdatedFilePresentInInternalStorage(context, mySewnetFolderName, file, mySewnetProjectDownloadProgress);
    }

    public ArrayList<String> getAllFilesFromMySewnetCloud() {
        return allFilesFromMySewnetCloud;
    }

    /**
     * The name builds the recorded path; the id is what searchFolders compares when deciding
     * whether to pop a sibling.
     */
    private static class FolderDetail {
        private String folderName = "";
        private String folderId = "";

        FolderDetail(String folderName, String folderId) {
            this.folderName = folderName;
            this.folderId = folderId;
        }

        public String getFolderName() {
            return folderName;
        }

        public String getFolderId() {
            return folderId;
        }
    }
}
