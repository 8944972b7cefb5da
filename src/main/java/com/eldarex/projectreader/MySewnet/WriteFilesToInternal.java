/*
 * Background task that takes one downloaded project entry, decodes its base64 tar archive and
 * unpacks it into its own folder under projectsDir, then reports the folder name to the download
 * callback. doInBackground does the work off the main thread and onPostExecute turns the returned
 * name into a success flag. The context is held weakly so the task does not keep it alive; if it
 * has been collected the task cancels or returns an empty name.
 */
package com.eldarex.projectreader.MySewnet;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.eldarex.projectreader.MySewnet.MySewnetCallbacks.MySewnetProjectDownloadCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Dictionary;
import java.util.Hashtable;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;

public class WriteFilesToInternal extends AsyncTask<Dictionary, Void, String> {
    private WeakReference<Context> activityReference;
    private MySewnetProjectDownloadCallback mySewnetProjectDownloadCallback;
    private File projectsDir;

    WriteFilesToInternal(Context context, MySewnetProjectDownloadCallback mySewnetProjectDownloadCallback, File projectsDir) {
        activityReference = new WeakReference<>(context);
        this.mySewnetProjectDownloadCallback = mySewnetProjectDownloadCallback;
        this.projectsDir = projectsDir;
    }

    @Override
    protected void onPreExecute() {
        Context activity = activityReference.get();

        // After cancel, AsyncTask delivers the result to onCancelled rather than onPostExecute, so
        // the download callback is not called; the same holds when file-content is not a table.
        if (activity == null) {
            this.cancel(true);
        }
    }

    @Override
    protected String doInBackground(Dictionary... dictionaries) {
        String filePath = "";
        Context activity = activityReference.get();

        if (activity == null) return filePath;

        // Only the first dictionary passed to execute is used; it must hold name, id and a
        // file-content table with encoding and value.
        Dictionary dictionary = dictionaries[0];

        String parameterName = (String) dictionary.get("name");
        String id = (String) dictionary.get("id");

        Object o = dictionary.get("file-content");
        if (o instanceof Hashtable) {
            Hashtable<String, Object> parameterContent = (Hashtable<String, Object>) dictionary.get("file-content");
            String parameterEncoding = (String) parameterContent.get("encoding");
            String base64EncodedString = (String) parameterContent.get("value");

            byte[] content = android.util.Base64.decode(base64EncodedString, Base64.DEFAULT);
            InputStream is = new ByteArrayInputStream(content);
            // The folder is named after the last path segment of id: "x/y/proj1" gives "proj1",
            // and an id with no slash is used whole since lastIndexOf returns -1.
            String folderName = id.substring(id.lastIndexOf("/") + 1);

            // Get a single project file and return the name of it as a reference for the callback
            File individualFile = new File(this.projectsDir, folderName);

            if (!individualFile.exists()) {
                individualFile.mkdir();
            }
            // The name is set before extraction. On failure it is cleared again, so an empty
            // string is reported.
            filePath = individualFile.getName();

            OutputStream os = null;

            // Takes all the contents in the archive and writes them to the os output stream
            try {
                TarArchiveInputStream debInputStream = (TarArchiveInputStream)
                        new ArchiveStreamFactory().createArchiveInputStream("tar", is, parameterEncoding);
                TarArchiveEntry e = (TarArchiveEntry) debInputStream.getNextEntry();
                while (e != null) {
                    File outputFile = new File(individualFile.getAbsolutePath(), e.getName()); // the file path.
                    // Each entry's target is checked before anything is written; one entry outside
                    // the folder aborts the whole extraction through the catch below.
                    if (!isInsideDirectory(individualFile, outputFile)) {
                        throw new IOException("Archive entry is outside of the project folder: " + e.getName());
                    }
                    if (e.isDirectory()) {
                        outputFile.mkdirs();
                    } else {
                        os = new FileOutputStream(outputFile, false);
                        // The tar stream yields only the current entry's bytes here, so each copy
                        // stops at the end of that entry.
                        IOUtils.copyLarge(debInputStream, os);
                        os.close();
                    }
                    e = (TarArchiveEntry) debInputStream.getNextEntry();
                }
                debInputStream.close();
                if (os != null) os.close();
                is.close();

            } catch (IOException | ArchiveException wfEx) {
                // The partly extracted folder is deleted so no half-written project stays on the
                // device.
                wfEx.printStackTrace();
                IOUtils.closeQuietly(os);
                deleteRecursive(individualFile);
                filePath = "";
            }
        } else {
            this.cancel(true);
        }

        return filePath;
    }

    @Override
    protected void onPostExecute(String response) {
        // A null or empty name counts as failure; the name itself is still passed along.
        boolean hasSuccess = false;

        if (response != null && !response.isEmpty()) {
            hasSuccess = true;
        }
        mySewnetProjectDownloadCallback.response(hasSuccess, response);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. With directory /p/abc, entry "../x"
     * resolves to /p/x and fails; adding the separator stops a sibling like /p/abcd from passing
     * the prefix test.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(directoryPath) || filePath.startsWith(directoryPath + File.separator);
    }

    /**
     * Children are deleted first because File.delete cannot remove a non-empty directory.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }
}
