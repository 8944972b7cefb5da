/*
 * Downloads a project archive from an S3 bucket, unpacks it into the app's private projects
 * directory and then opens it in MainActivity. The constructor resolves the projects directory,
 * builds the shared S3 client and prepares the progress dialog. downloadFile stores the project
 * id, step and fabric, then runs Download. Download lists the keys under the prefix if none are
 * cached, picks the key for the id and opens that object. On success it starts
 * WriteFilesToInternal, which untars the stream into a folder and calls loadProjectViewerFragment.
 * Almost all state is static, so every instance and both tasks share one client, one dialog, one
 * key cache and one current download.
 */
package com.eldarex.projectreader.Web;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ProgressBar;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.io.IOUtils;

public class S3Manager {
    /**
     * Shared by every instance and both tasks; each constructor call replaces it with a new
     * client.
     */
    private static AmazonS3Client s3Client;

    /**
     * Identity pool id handed to the Cognito provider; it is not read when
     * Constants.getServerOverride() is set.
     */
    private String identityId = "YOUR_COGNITO_IDENTITY_POOL_ID";
    /**
     * Bucket used both for listing keys and for fetching the chosen object.
     */
    private static String MY_BUCKET = "example-bucket";

    private String dirNameProjects = "projects";
    /**
     * Private directory from Context.getDir that holds every project folder; it is resolved once
     * and reused while it still exists.
     */
    private static File projectsDir;
    /**
     * Folder the current archive is unpacked into; it is set by WriteFilesToInternal and deleted
     * by the cancel and failure paths.
     */
    private static File projectFolder;

    private static String prefix = Constants.getAmazonS3Prefix();
    /**
     * Cache of keys under prefix; this class only appends to it, and Download lists the bucket
     * again only while it is empty.
     */
    private static List<String> listOfBucketFiles = new ArrayList<>();

    /**
     * Fetched key without its directory part and its last extension, e.g. "projects/ab12.jos"
     * becomes "ab12"; it names the target folder.
     */
    private static String projectNameForFolder;
    /**
     * Object content opened by Download and left open so WriteFilesToInternal can read and close
     * it.
     */
    private static InputStream bucketData;
    /**
     * Kept so Cancel buttons, error paths and isDownloadTaskRunning can reach the live task.
     */
    private static RunnableAsyncTask download;
    private static RunnableAsyncTask writeToInternal;
    /**
     * One dialog spans both tasks; each task installs its own Cancel button on it before running.
     */
    private static ProgressDialog progDialog;

    /**
     * step, fabricSelected and projectId are stored by downloadFile and read only after unpacking,
     * when the viewer fragment is loaded.
     */
    private static int step;
    private static String fabricSelected = "";
    private static String projectId;

    private String delimiter = Constants.getS3Delimiter();
    /**
     * True only when WriteFilesToInternal made the project folder itself, so cleanup never removes
     * a folder that was already on the device; Download.onPreExecute resets it.
     */
    private static boolean createdFolder;
    private Activity context;

    /**
     * createDir and the dialog both need context, so it is stored first; the client must exist
     * before any listing or download runs.
     */
    public S3Manager(Activity context){

        this.context = context;
        createDir();
        s3CredentialsProvider();
        setupProgDialog();
    }


    /**
     * With a server override, fixed credentials are used and Cognito is skipped; otherwise a
     * caching Cognito provider for US_EAST_1 supplies them.
     */
    private void s3CredentialsProvider(){

        // A local stand-in server takes any credentials; Cognito is not rebuilt there.
        if (Constants.getServerOverride() != null) {
            createS3Client(new StaticCredentialsProvider(new BasicAWSCredentials("local", "local")));
            return;
        }
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                identityId, // Identity Pool ID
                Regions.US_EAST_1 // Region
        );
        createS3Client(credentialsProvider);
    }

    /**
     * Builds the shared client from the given credentials; the region is set before any endpoint
     * override.
     */
    private void createS3Client(AWSCredentialsProvider credentialsProvider){
        // Create an S3 client
        s3Client = new AmazonS3Client(credentialsProvider);
        s3Client.setRegion(Region.getRegion(Regions.US_EAST_1));
        // setRegion resets the endpoint, so the stand-in's address is set after it.
        if (Constants.getServerOverride() != null) {
            s3Client.setEndpoint(Constants.getServerOverride());
            // Path-style access puts the bucket name in the URL path instead of the host name.
            s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
    }

    /**
     * The arguments go into static fields because WriteFilesToInternal reads them at the end of
     * the chain. Without a network connection only an alert is shown and no task starts.
     */
    public void downloadFile(String projectId, int step, String fabricSelected){
        S3Manager.projectId = projectId;
        S3Manager.step = step;
        S3Manager.fabricSelected = fabricSelected;

        if(GlobalMethods.isConnectedToNetwork(context)) {
            download = new Download(context, projectId).execute();
        }else {
            AlertDialog networkDialog = GlobalMethods.createAlertDialog(context,
                    context.getString(R.string.connection_failure_title),
                    context.getString(R.string.connection_failure));
            networkDialog.show();
        }

    }


    /**
     * True only when projectId equals the last id given to downloadFile, ignoring case, and one of
     * the two tasks has isRunning set. Each task sets that flag in onPreExecute and clears it in
     * onPostExecute or onCancelled.
     */
    public boolean isDownloadTaskRunning(String projectId){

        if(S3Manager.projectId != null) {
            if (S3Manager.projectId.equalsIgnoreCase(projectId)) {
                if (download instanceof Download && ((Download)download).isRunning)
                    return true;
                if (writeToInternal instanceof WriteFilesToInternal && ((WriteFilesToInternal)writeToInternal).isRunning)
                    return true;
            }
        }

        return false;
    }

    /**
     * Built on the UI thread as an indeterminate dialog that back and outside touches cannot
     * dismiss, so the tasks' Cancel button is the only way out.
     */
    private void setupProgDialog(){

       ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progDialog = new ProgressDialog(context);
                progDialog.setMessage(context.getString(R.string.downloading_project));
                progDialog.setProgressStyle(R.style.ProgressDialog);
                progDialog.setIndeterminate(true);
                progDialog.setCancelable(false);

                if(GlobalMethods.inPfaff()){
                    ProgressBar progressBar = new ProgressBar(context);
                    // mutate() gives this drawable its own state, so the color filter does not
                    // tint other progress bars that share it.
                    Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable().mutate();
                    indeterminateDrawable.setColorFilter(ContextCompat.getColor(context, R.color.greenButton), PorterDuff.Mode.SRC_IN);
                    progDialog.setIndeterminateDrawable(indeterminateDrawable);
                }else {
                    ProgressBar progressBar = new ProgressBar(context);
                    Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable().mutate();
                    indeterminateDrawable.setColorFilter(ContextCompat.getColor(context, R.color.redButton), PorterDuff.Mode.SRC_IN);
                    progDialog.setIndeterminateDrawable(indeterminateDrawable);
                    // Only this branch sets a white window background; the other branch changes
                    // just the spinner tint.
                    progDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                }
            }
        });


    }

    /**
     * projectId is compiled as a regular expression and matched anywhere in each folder name, so
     * "ab12" also matches "xab123". Returns false when the directory cannot be listed or holds no
     * match.
     */
    public boolean doesFileExistOnDevice(String projectId){

        File rootFolders = new File(projectsDir.getAbsolutePath());
        File[] folders = rootFolders.listFiles();
        Pattern pattern = Pattern.compile(projectId);
        boolean namesMatch = false;

        if(folders != null) {

            for (File folder : folders) {

                if (pattern.matcher(folder.getName()).find()) {
                    namesMatch = true;
                    break;
                }
            }
        }

        return namesMatch;
    }

    /**
     * Returns a Date from the folder's last-modified time, or an empty String when the folder is
     * missing, so callers must handle both types.
     */
    public Object getFolderCreationDate(String projectName){

       Date date = null;

       File folder = new File(projectsDir, projectName);
       if(folder.exists()) {
           date = new Date(folder.lastModified());
       }

       return date != null ? date : "";
    }

    /**
     * The listing runs in the background, so the list returned here is the shared cache and may
     * still be empty or partly filled when this returns.
     */
    public List<String> listAllFilesInBucket(){

       new getObjectNamesForBucket().execute();

       return listOfBucketFiles;
    }

    /**
     * Takes the last cached key with a regex match of projectId and strips everything up to the
     * last "/", e.g. "projects/ab12.jos" gives "ab12.jos". With no match, lastIndexOf gives -1, so
     * substring(0) returns the empty string.
     */
    private static String getProjectById(String projectId){

        String selectedProjectBytes = "";
        Pattern pattern = Pattern.compile(projectId);

        for(String key : listOfBucketFiles){
            if(pattern.matcher(key).find()){
                selectedProjectBytes = key;
            }
        }

        return selectedProjectBytes.substring(selectedProjectBytes.lastIndexOf("/") + 1);
    }

    /**
     * Resolves the directory only when none is cached or the cached one has been removed.
     */
    private void createDir(){


        if(projectsDir == null || !projectsDir.exists()){

           projectsDir = context.getDir(dirNameProjects, Context.MODE_PRIVATE);

        }
    }

    /**
     * Children are deleted before their directory because File.delete does not remove a directory
     * that still has entries.
     */
    public static void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {

            for (File child : fileOrDirectory.listFiles()) {
                Log.d("Deleted File", child.getAbsolutePath());
                deleteRecursive(child);
            }

        }

        Log.d("Deleted Directory", fileOrDirectory.getAbsolutePath());
        fileOrDirectory.delete();
    }

    /**
     * Returns the byte count, or -1 when it is larger than the largest int value.
     */
    private static int copy(InputStream input, OutputStream output) throws IOException {
        long count = copyLarge(input, output);
        if (count > 2147483647L) {
            return -1;
        } else {
            return (int)count;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The separator suffix keeps
     * "/p/proj2" from counting as inside "/p/proj".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.equals(base) || target.startsWith(base + File.separator);
    }

    /**
     * Copies in 8192-byte chunks until read returns -1 and returns the total; neither stream is
     * closed here.
     */
    private static long copyLarge(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0L;
        int n;
        for(; -1 != (n = input.read(buffer)); count += (long)n) {
            output.write(buffer, 0, n);
        }

        return count;
    }

    /**
     * Fills listOfBucketFiles in the background, using the same paged listing as Download.
     */
    private static class getObjectNamesForBucket extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {


            try {
                ListObjectsRequest listObjectsRequest =
                        new ListObjectsRequest()
                                .withBucketName(MY_BUCKET)
                                .withPrefix(prefix);
                ObjectListing objectListing = s3Client.listObjects(listObjectsRequest);

                // The keys of the first page are added before any further pages are requested.
                for (S3ObjectSummary objectSummary :
                        objectListing.getObjectSummaries()) {
                    listOfBucketFiles.add(objectSummary.getKey());
                    Log.d("BUCKET FILES", objectSummary.getKey());
                }

                // A listing returns keys in pages; this loop fetches further pages while the last
                // one was truncated.
                while (objectListing.isTruncated()) {
                    objectListing = s3Client.listNextBatchOfObjects(objectListing);
                    for (S3ObjectSummary objectSummary :
                            objectListing.getObjectSummaries()) {
                        listOfBucketFiles.add(objectSummary.getKey());
                        Log.d("BUCKET FILES", objectSummary.getKey());
                    }
                }

            } catch (AmazonServiceException ase) {
                Log.d("S3 Exception Message", ase.getMessage());
                Log.d("S3 HTTP Status Code", String.valueOf(ase.getStatusCode()));
                Log.d("S3 AWS Error Code", ase.getErrorCode());
                Log.d("S3 Error Type", String.valueOf(ase.getErrorType()));
                Log.d("S3 Request Id", ase.getRequestId());
            } catch (AmazonClientException ace) {
                Log.d("S3 Exception Message", ace.getMessage());
            }


            // True when the cache holds any key, which includes keys left from earlier listings.
            return !listOfBucketFiles.isEmpty();
        }
    }

    /**
     * Finds and opens the project object. The Activity is held weakly so the task does not keep a
     * closed screen alive. On success it leaves projectNameForFolder and bucketData for
     * WriteFilesToInternal.
     */
    private static class Download extends RunnableAsyncTask{

        private WeakReference<Activity> activityReference;
        private String projectIdentifier;
        /**
         * Read by isDownloadTaskRunning; set in onPreExecute and cleared in onPostExecute or
         * onCancelled.
         */
        private boolean isRunning = false;
        String fileNamemod = "";
        String extension = "jos";

        Download(Activity context, String projectIdentifier){
            activityReference = new WeakReference<>(context);
            this.projectIdentifier = projectIdentifier;
        }

        @Override
        protected boolean doInBackground() {


            Activity context = activityReference.get();

            // A missing Activity counts as failure; onPostExecute then returns early for the same
            // reason.
            if (context == null) return false;


            // The bucket is listed only when no keys are cached and a network connection is
            // available.
            if(listOfBucketFiles.isEmpty() && GlobalMethods.isConnectedToNetwork(context)){

                try {

                    ListObjectsRequest listObjectsRequest =
                            new ListObjectsRequest()
                                    .withBucketName(MY_BUCKET)
                                    .withPrefix(prefix);
                    ObjectListing objectListing = s3Client.listObjects(listObjectsRequest);

                    for (S3ObjectSummary objectSummary :
                            objectListing.getObjectSummaries()) {
                        listOfBucketFiles.add(objectSummary.getKey());
                        Log.d("BUCKET FILES", objectSummary.getKey());
                    }

                    while (objectListing.isTruncated()) {
                        objectListing = s3Client.listNextBatchOfObjects(objectListing);
                        for (S3ObjectSummary objectSummary :
                                objectListing.getObjectSummaries()) {
                            listOfBucketFiles.add(objectSummary.getKey());
                            Log.d("BUCKET FILES", objectSummary.getKey());
                        }
                    }

                }catch (AmazonServiceException ase) {
                    Log.d("S3 Exception Message", ase.getMessage());
                    Log.d("S3 HTTP Status Code", String.valueOf(ase.getStatusCode()));
                    Log.d("S3 AWS Error Code", ase.getErrorCode());
                    Log.d("S3 Error Type", String.valueOf(ase.getErrorType()));
                    Log.d("S3 Request Id", ase.getRequestId());
                    download.cancel();
                } catch (AmazonClientException ace) {
                    Log.d("S3 Exception Message", ace.getMessage());
                    download.cancel();
                }
            }

            if(listOfBucketFiles.isEmpty()){
                download.cancel();
            }

            String project = getProjectById(projectIdentifier);
            // The extension is everything after the last dot. "ab12" has no dot, so the whole
            // name is kept and ".jos" is appended; "ab12.jos" gives "jos" and stays as is.
            String projectExtension = project.substring(project.lastIndexOf(".") + 1);

            // fileNamemod becomes the full key requested from the bucket.
            fileNamemod = project;
            if(!projectExtension.equalsIgnoreCase(extension)){
                fileNamemod = project + "." + extension;
            }

            // The prefix is added unless the name after the last "/" equals the prefix. Because
            // getProjectById already removed the directory part, "ab12.jos" becomes prefix +
            // "/ab12.jos".
            if(!fileNamemod.substring(fileNamemod.lastIndexOf("/") + 1).equalsIgnoreCase(prefix)){
                fileNamemod = prefix + "/" + fileNamemod;
            }

            S3Object s3Object = null;

            try {

                GetObjectRequest getObjectRequest = new GetObjectRequest(MY_BUCKET, fileNamemod);
                s3Object = s3Client.getObject(getObjectRequest);

                Log.d("S3", project + " from the bucket " + MY_BUCKET + "/" + prefix);

            }catch (AmazonServiceException ase) {
                Log.d("S3 Exception Message", ase.getMessage());
                Log.d("S3 HTTP Status Code", String.valueOf(ase.getStatusCode()));
                Log.d("S3 AWS Error Code", ase.getErrorCode());
                Log.d("S3 Error Type", String.valueOf(ase.getErrorType()));
                Log.d("S3 Request Id", ase.getRequestId());
                download.cancel();
                if(s3Object != null) {
                    try {
                        s3Object.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (AmazonClientException ace) {
                Log.d("S3 Exception Message", ace.getMessage());
                download.cancel();
                if(s3Object != null) {
                    try {
                        s3Object.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }


            // With no object there is nothing to unpack; returning false sends onPostExecute down
            // its failure path.
            if (s3Object == null) return false;
            String name = s3Object.getKey();
            // The requested key always has an extension, so the last "." is found:
            // "projects/ab12.jos" becomes "projects/ab12" and then "ab12".
            name = name.substring(0, name.lastIndexOf("."));
            projectNameForFolder = name.substring(name.lastIndexOf("/") + 1);
            // The content stream stays open; WriteFilesToInternal reads it and closes it.
            bucketData = s3Object.getObjectContent();

            return true;
        }

        @Override
        protected void onPreExecute() {

            createdFolder = false;
            Activity context = activityReference.get();

            if (context == null) return;

            progDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    download.cancel();
                    if(createdFolder) {
                        deleteRecursive(projectFolder);
                    }
                }
            });

            progDialog.show();
            isRunning = true;
        }

        @Override
        protected void onPostExecute(boolean success){

            isRunning = false;
            Activity context = activityReference.get();

            if (context == null) return;

            if (success) {
                // actual download process
                writeToInternal = new WriteFilesToInternal(context).execute();
            } else {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteRecursive(projectFolder);
                        progDialog.dismiss();
                        AlertDialog networkDialog = GlobalMethods.createAlertDialog(context,
                                context.getString(R.string.connection_failure_title),
                                context.getString(R.string.connection_failure));
                       // Showing a dialog on an Activity that is finishing can throw, so the alert
                       // is skipped in that case.
                       if(!context.isFinishing())
                           networkDialog.show();
                    }
                });

            }
        }

        @Override
        protected void onCancelled(){

            isRunning = false;
            Activity context = activityReference.get();

            if (context == null) return;

            progDialog.dismiss();
            AlertDialog networkDialog = GlobalMethods.createAlertDialog(context,
                    context.getString(R.string.connection_failure_title),
                    context.getString(R.string.connection_failure));
            if(!context.isFinishing())
               networkDialog.show();

        }

    }

    /**
     * Untars the object stream left by Download into a folder named after the key, then opens the
     * project viewer; the Activity is held weakly.
     */
    private static class WriteFilesToInternal extends RunnableAsyncTask{

        private WeakReference<Activity> activityReference;
        TarArchiveInputStream josInputStream;
        OutputStream outputFileStream;
        boolean isRunning = false;

        WriteFilesToInternal(Activity context){
            activityReference = new WeakReference<>(context);
        }

        /**
         * Replaces Download's Cancel button so that it cancels this task instead; the dialog is
         * already showing.
         */
        @Override
        protected void onPreExecute() {

            Activity context = activityReference.get();

            if (context == null) return;

            progDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    writeToInternal.cancel();
                    if(createdFolder) {
                        deleteRecursive(projectFolder);
                    }
                }
            });

            isRunning = true;
        }

        // actual download process
        @Override
        protected boolean doInBackground() {

            try {

                //unpacking the tar stream from the bucket into the project folder
                josInputStream = (TarArchiveInputStream) new ArchiveStreamFactory().createArchiveInputStream(ArchiveStreamFactory.TAR, bucketData);
                TarArchiveEntry tarEntry = null;
                // The folder is created only when absent, and createdFolder records that, so later
                // cleanup does not remove an existing project.
                projectFolder = new File(projectsDir, projectNameForFolder);

                if (!projectFolder.exists()) {
                    Log.d("S3", "Creating folder for the files");
                    projectFolder.mkdir();
                    Log.d("S3", "Folder can be found at: " + projectFolder.getAbsolutePath());
                    createdFolder = true;
                }

                // Entries are read in order. The tar stream reports end of input at the end of the
                // current entry, so copyLarge copies just that entry's bytes.
                while ((tarEntry = (TarArchiveEntry) josInputStream.getNextEntry()) != null) {

                   File outputFile = new File(projectFolder.getAbsolutePath(), tarEntry.getName());
                   // Entries whose name contains "project.xml" are not written, and entries whose
                   // path resolves outside the folder, such as "../x", are skipped.
                   if(tarEntry.getName().contains("project.xml"))continue;
                   if(!isInsideFolder(projectFolder, outputFile))continue;

                    if (tarEntry.isDirectory()) {
                        outputFile.mkdirs();
                    } else {
                        Log.i("UNTAR", String.format("Creating output file %s.", outputFile.getAbsolutePath()));
                        // false opens the file for overwriting, so re-downloading into an existing
                        // folder replaces files of the same name.
                        outputFileStream = new FileOutputStream(outputFile, false);
                        S3Manager.copyLarge(josInputStream, outputFileStream);
                        outputFileStream.close();
                    }

                }

                try {
                    josInputStream.close();
                    outputFileStream.close();
                    bucketData.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }

                // Success means the archive produced a "graphics" directory with at least one
                // entry.
                File check = new File(projectFolder.getAbsolutePath(), "graphics");

                //a missing or empty graphics folder counts as a failed download
                return check.exists() && check.listFiles().length != 0;

            } catch (ArchiveException | IOException e) {
                e.printStackTrace();
                IOUtils.closeQuietly(josInputStream);
                IOUtils.closeQuietly(outputFileStream);
                IOUtils.closeQuietly(bucketData);
                return false;
            }

        }

        @Override
        protected void onCancelled(){
            isRunning = false;
            if(createdFolder) {
                deleteRecursive(projectFolder);
            }

            Activity context = activityReference.get();

            if (context == null) return;

            progDialog.dismiss();
            AlertDialog networkDialog = GlobalMethods.createAlertDialog((Activity)context,
                    context.getString(R.string.connection_failure_title),
                    context.getString(R.string.connection_failure));
            if(!((Activity) context).isFinishing())
               networkDialog.show();
        }

        @Override
        protected void onPostExecute(final boolean result){

            isRunning = false;

            final Activity context = activityReference.get();

            if (context == null) return;

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(result) {
                        ((MainActivity) context).pushExitEventOnProjectDownload(context.getString(R.string.tracked_view_project_viewer));
                        ((MainActivity) context).loadProjectViewerFragment(projectId, step, fabricSelected, false);
                        progDialog.dismiss();
                    }else{

                        progDialog.dismiss();
                        AlertDialog networkDialog = GlobalMethods.createAlertDialog(context,
                                context.getString(R.string.connection_failure_title),
                                context.getString(R.string.connection_failure));
                        if(!((Activity) context).isFinishing())
                            networkDialog.show();

                        if (createdFolder) {
                            deleteRecursive(projectFolder);
                        }
                    }
                }
            });

        }

    }


    /**
     * Returns the root projects directory, not the folder of the current project.
     */
    public File getProjectFolder(){

        return projectsDir;
    }

}
