package com.eldarex.projectreader.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;

import com.eldarex.projectreader.Interfaces.Common.HTMLCallback;
import com.eldarex.projectreader.MySewnet.MySewnetCallbacks.MySewnetProjectDownloadCallback;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.XMLProjectParser;
import com.eldarex.projectreader.R;

import org.apache.commons.io.IOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers, plus state held for the whole process: the analytics session id and the
 * project-id-to-path map are shared by every caller and are not synchronized.
 */
public class GlobalMethods {
    /**
     * Empty means no id has been generated yet; getSessionIdForAnalytics fills it on first use.
     */
    private static String sessionIdForAnalytics = "";
    private static HashMap<String, String> mySewnetFilePath = new HashMap<>();
    /**
     * The full fabric set that each project's allowed fabrics are checked against.
     */
    private static String[] allFabrics = new String[]{"WovenLight", "WovenMedium", "WovenHeavy", "StretchLight", "StretchMedium", "StretchHeavy", "Leather", "Vinyl"};



    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork;
        if (cm != null)
            activeNetwork = cm.getActiveNetworkInfo();
        else
            activeNetwork = null;
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    public static String getPrivateDirectoryPath(Context context) {
        File f = context.getDir("", Context.MODE_PRIVATE);
        return "file://" + f;
    }

    /**
     * Replaces every occurrence without using regex. A null source gives null, and the same
     * instance is returned when oldString is absent. Example: replace("a-b-c", "-", "+") gives
     * "a+b+c".
     */
    public static String replace(String source, String oldString, String newString) {
        if (source == null) return null;
        int i = source.indexOf(oldString, 0);
        if (i < 0) return source;
        char[] charSource = source.toCharArray();
        char[] charNewString = newString.toCharArray();
        int oLength = oldString.length();
        StringBuilder buf = new StringBuilder(charSource.length);
        // The first match is handled before the loop; from then on j marks the end of the last
        // replaced match.
        buf.append(charSource, 0, i).append(charNewString);
        i += oLength;
        int j = i;
        // Replace all remaining instances of oldString with newString.
        while ((i = source.indexOf(oldString, i)) > 0) {
            buf.append(charSource, j, i - j).append(charNewString);
            i += oLength;
            j = i;
        }
        // Copy the rest of the text after the last match.
        buf.append(charSource, j, charSource.length - j);
        source = buf.toString();
        buf.setLength(0);
        return source;
    }

    public static boolean isTablet(Context context) {
        if (context == null) {
            return false;
        }
        // Large and extra-large screen buckets count as tablets; the mask separates the size bits
        // from the other screenLayout flags.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getPhoneName(Context context) {
        // Prefers the user-visible Bluetooth name and falls back to manufacturer plus model when
        // it is unset or empty.
        String deviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        if (deviceName == null || deviceName.isEmpty()) {
            deviceName = Build.MANUFACTURER + " " + Build.MODEL;
        }
        return deviceName;
    }

    public static String generateRandomUUID() {
        return UUID.randomUUID().toString();
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage().toLowerCase();
    }

    public static boolean isAssetDirectory(Context context, String path, boolean strict) {
        boolean isAssetAFile = isAssetFile(context, path, strict);
        return !isAssetAFile;
    }


    /**
     * A path counts as a file when it has a dot and the asset manager lists no children under it.
     * If list() fails, the path is treated as having no children.
     */
    public static boolean isAssetFile(Context context, String path, boolean strict) {
        boolean isAFile = path.contains(".");
        boolean hasAnyItemInTheList = false;

        AssetManager assets = context.getAssets();

        try {
            hasAnyItemInTheList = assets.list(path).length > 0;
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!strict) {
            // a file has an extension and no entries listed under its path
            return isAFile && !hasAnyItemInTheList;
        }

        // in strict mode the asset must also be openable
        boolean hasAnyFileInTheList = false;
        InputStream inputStream = null;
        try {
            // Strict mode also needs the asset to open, so a dotted name that is missing or is a
            // directory is rejected.
            inputStream = assets.open(path);
            inputStream.close();
            hasAnyFileInTheList = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isAFile && !hasAnyItemInTheList && hasAnyFileInTheList;
    }

    public static boolean isValidEmail(CharSequence target) {
        return Pattern.matches(android.util.Patterns.EMAIL_ADDRESS.pattern(), target);
    }


    public static void hideKeyboard(View v, Context context) {
        InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View v, Context context) {
        InputMethodManager imm = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            imm.showSoftInput(v, 0);
        }
    }

    /**
     * The view's bounds in the parent's coordinates. Example: view at screen (300, 500) with size
     * 50x40 and parent at (100, 200) gives Rect(200, 300, 250, 340). The context must be an
     * Activity.
     */
    public static Rect getRectOfViewRelativeToView(Context context,
                                                   final View view, View parentView) {

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

        int[] coordinates = new int[2];

        // Save the view position. Note that we are returned the
        // position of the view in relation to the upper left of
        // the SCREEN, not the window, thus the parent window top
        // left offset is subtracted after.
        view.getLocationOnScreen(coordinates);
        int viewX = coordinates[0];
        int viewY = coordinates[1];

        int[] position = new int[2];

        // Save the parent view top left position
        parentView.getLocationOnScreen(position);
        int x = position[0];
        int y = position[1];

        Rect parent = new Rect(viewX - x,
                (viewY - y),
                view.getWidth() + (viewX - x),
                view.getHeight() + (viewY - y));

        return parent;

    }

    /**
     * Returns i times the display density; at density 2.0, 10 gives 20.0.
     */
    public static Number convertDpToPixel(Context context, int i) {
        return (i * context.getResources().getDisplayMetrics().density);
    }

    public static float convertDpToPixelFloatValue(Context context, int i) {
        // The added 0.5 makes a later int cast round to the nearest value: 7 at density 1.5 gives
        // 10.5 + 0.5 = 11.0.
        return (i * context.getResources().getDisplayMetrics().density) + 0.5f;  // 0.5f is for correct rounding
    }


    /**
     * Replaces the URLSpan with a ClickableSpan over the same range and with the same flags, so a
     * tap goes to the callback. The old span is removed last because its start, end and flags are
     * read from it.
     */
    public static void createClickableText(final SpannableStringBuilder sb, final URLSpan span, final HTMLCallback callback) {
        final String url = span.getURL();
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                callback.onClick(url);
            }
        }, sb.getSpanStart(span), sb.getSpanEnd(span), sb.getSpanFlags(span));
        sb.removeSpan(span);
    }

    public static boolean inPfaff() {
        return "pfaff".equalsIgnoreCase("pfaff");
    }


    // this is used to get Machine ID
    public static String getMachineIdForAnalytics() {
        // The machine id is the session id, so resetSessionIdForAnalytics changes both.
        String result = getSessionIdForAnalytics();

        return result;
    }


    // this method create a dim effect behind pop up window similar to alert dialog
    public static void dimBehindPopUp(PopupWindow popupWindow) {
        View container;
        if (popupWindow.getBackground() == null) {
            if (Build.VERSION.SDK_INT >= 23) {
                container = (View) popupWindow.getContentView().getParent();
            } else {
                container = popupWindow.getContentView();
            }
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                container = (View) popupWindow.getContentView().getParent().getParent();
            } else {
                container = (View) popupWindow.getContentView().getParent();
            }
        }

        WindowManager wm = (WindowManager) popupWindow.getContentView().getContext().getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();

        // Plain assignment leaves FLAG_DIM_BEHIND as the only window flag.
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The dim amount ranges from 0 (none) to 1 (fully dark).
        p.dimAmount = .7f;
        if (wm != null) {
            wm.updateViewLayout(container, p);
        }
    }


    public static String getFileExt(String fileName) {
        // Returns the text after the last dot ("photo.jpg" gives "jpg"); a name with no dot comes
        // back whole.
        return fileName.substring((fileName.lastIndexOf(".") + 1));
    }

    // converts dp to pixels
    public static float convertDpToPixel(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi / 160 is the scale factor: 10 at 480 dpi gives 30.
        return dp * (metrics.densityDpi / 160f);
    }

    // this method creates an alert dialog
    public static AlertDialog createAlertDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.ProjectReaderAlertDialog);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        if (title != null) {
            builder.setTitle(title);
        }
        AlertDialog alertDialog = builder.create();

        // this is to remove the title view on the alert
        if (alertDialog != null) {
            // This has to run before the dialog is first shown, and the title feature is removed
            // even when a title was set.
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return alertDialog;
    }

    /**
     * Returns the base path files are read from.
     *
     * @param context         {@link Context}
     * @param forLiveTilePath Whether the private directory path should be returned.
     * @return Path to the private directory if forLiveTilePath is set, otherwise the path to the assets.
     */
    public static String shouldDownloadFiles(Context context, boolean forLiveTilePath) {
        if (forLiveTilePath) {
            File f = context.getDir("", Context.MODE_PRIVATE);
            return "file://" + f;
        } else {
            return Constants.getPathToAssets();
        }
    }


    // this method opens an url using ACTION_VIEW
    public static void openUrl(Context context, String url) {
        Uri webpage = Uri.parse(url);
        if (webpage == null) return;

        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Needed when the context is not an Activity; startActivity fails from other contexts
        // without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // this method is used to get response data as string from an input stream
    public static String getResponseData(InputStream inStream) {

        String result = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(inStream));
            StringBuilder stb = new StringBuilder();

            String line = "";
            // Lines are joined without separators, so "a\nb" comes back as "ab".
            while ((line = reader.readLine()) != null) {
                stb.append(line);
            }
            result = stb.toString();
            reader.close();

        } catch (InterruptedIOException e) {
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IOUtils.closeQuietly(reader);
        }

        return result;
    }

    // this method gets the width of the default display
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        return (int) size.x;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        return (int) size.y;
    }

    // This method gets the device region from the default locale.
    public static String getDeviceRegion() {
        return Locale.getDefault().getCountry();
    }

    // This method gets the language the OS is set to show.
    public static String getDisplayingDeviceLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    // this is used to get the device model in a uniform way:
    public static String getDeviceModel() {
        String deviceModel;

        deviceModel = Build.MANUFACTURER + " " + Build.MODEL;

        return deviceModel;
    }


    // this is to get the android version on the device:

    public static String getAndroidVersion() {
        String androidVersion;

        androidVersion = android.os.Build.VERSION.RELEASE;

        return androidVersion;
    }

    // this method is used to delete all projects downloaded from MySewnet

    public static void deleteMySewnetProjectsFromInternalMemory(Activity activity) {
        // get directory
        File projectFolder = activity.getDir(Constants.getMySewnetFolderName(), Context.MODE_PRIVATE);

        // delete it if it exists:
        if (projectFolder != null) {
            if (projectFolder.exists()) {
                deleteRecursive(projectFolder);
            }
        }
    }

    // this method is used to delete the file or folder recursively:
    public static void deleteRecursive(File fileOrDirectory) {
        // Children go first because a directory can only be deleted once it is empty.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }



    // this method is used to reset sessionId for analytics
    public static void resetSessionIdForAnalytics() {
        sessionIdForAnalytics = UUID.randomUUID().toString();
    }

    // this is used to get sessionId for analytics
    public static String getSessionIdForAnalytics() {
        // Lazy creation: the first call, or a call after the id was cleared, generates a new UUID.
        if (sessionIdForAnalytics == null || sessionIdForAnalytics.length() == 0) {
            resetSessionIdForAnalytics();
        }
        return sessionIdForAnalytics;
    }


    // this method returns the project identifier parsed from the project.xml in the given folder
    public static String getProjectIdentifierFromProjectFile(Context context, String internalProjectFilePath, String projectName)
    {
        // Returns null when project.xml can't be read or doesn't parse into a project.
        String xmlData = IOManager.readMySewnetProjectFile(internalProjectFilePath.concat("/").concat("project.xml"));

        if(xmlData==null)
        {
            return null;
        }

        XMLProjectParser parser = new XMLProjectParser(context);
        // The base path is built as "<MySewnet folder>/<projectName>/". The file path comes from
        // the map filled by setMySewnetFilePath and is null if no path was registered for that
        // name.
        Project project = parser.parseProject(xmlData, Constants.getMySewnetFolderName().concat("/").concat(projectName).concat("/"), projectName, getMySewnetFilePath(projectName));

        if(project==null)
            return null;
        else
            return project.getIdentifier();    }


    // this method is used to check whether an updated version of project file is in the device (internal memory)
    // if yes, return true. If no, return false.
    public static boolean checkIfUpdatedFilePresentInInternalStorage(Context context, String projectName, Dictionary<String, Object> mySewnetProject, MySewnetProjectDownloadCallback mySewnetProjectDownloadCallback)
    {
        Calendar calendarDateProjectChanged = Calendar.getInstance();

        if (mySewnetProject.get("last-changed") instanceof Long)
            calendarDateProjectChanged.setTimeInMillis((long) mySewnetProject.get("last-changed"));

        // if file found with matching date, return true
        // if file found with non-matching date, delete the file and register a fresh download
        // if not found altogether, just register a fresh download

        // first find the folder
        File filePath = findFileOnDevice(context, projectName, mySewnetProject.get("id").toString());
        // findFileOnDevice returns new File("") when nothing matches, so "not found" ends up here
        // too.
        if(!filePath.exists())
            return false;

        Calendar calendarDateFilePresent = Calendar.getInstance();
        calendarDateFilePresent.setTimeInMillis(filePath.lastModified());

        // Only a strictly newer server time triggers removal, and equal times keep the file. With
        // a null callback the file stays in place and false is still returned.
        if(calendarDateProjectChanged.after(calendarDateFilePresent))
        {
            // if back then, go ahead and delete this file
            if(mySewnetProjectDownloadCallback!=null)
                mySewnetProjectDownloadCallback.removeProjectFromInternalStorageOnly(filePath);
            // return false
            return false;
        }
        else
            return true;
    }

    // this method is used to remove last part of the file:
    private static String removeExtension(String fileName)
    {
        return fileName.substring(0,fileName.lastIndexOf("."));
    }

    // this method finds the file on the device and returns it
    public static File findFileOnDevice(Context context, String projectName, String projectId)
    {
        String parentFolder = projectName;

        File file = context.getDir(parentFolder, Context.MODE_PRIVATE);
        File directory = new File(file.getAbsolutePath());

        File[] fileList = directory.listFiles();

        if (fileList != null) {
            for (File inFile : fileList) {
                if(inFile.getName().equalsIgnoreCase(projectId))
                {
                    return inFile;
                }
            }
        }

        // Callers check exists() on the result instead of testing for null.
        return new File("");
    }

    // this adds projectId and filePath to a hashmap during the file checking process:
    public static void setMySewnetFilePath(String projectId, String filePath)
    {
        mySewnetFilePath.put(projectId, filePath);
    }

    // this returns file path for any project id:
    public static String getMySewnetFilePath(String projectId)
    {
        return mySewnetFilePath.get(projectId);
    }

    // this method is used to clear mySewnetFilePath
    public static void clearMySewnetFilePath()
    {
        // Drops every registered path; lookups return null until paths are set again.
        mySewnetFilePath = new HashMap<>();
    }


    // this method checks if any project of the node restricts the allowed fabrics:
    public static boolean checkIfFabricsAllowedInAnyOfTheListedProjects(HashMap<String, Project> map, Node node)
    {
        boolean result = false;

        // find all projects for node:
        if(node!=null && map!=null) {
            if (map.size() > 0) {
                String[] allProjectsForNode = node.getProjectIdentifiers().toArray(new String[0]);

                for (String projectIdentifier : allProjectsForNode) {
                    Project projectInThisNode = map.get(projectIdentifier); // can be null in case of bug
                    if (projectInThisNode != null) {
                        if (projectInThisNode.getAllowedFabrics() != null && projectInThisNode.getAllowedFabrics().size() > 0) {
                            for (String fabric : allFabrics) {
                                if (!projectInThisNode.getAllowedFabrics().contains(fabric)) {
                                    result = true;
                                    // This leaves only the fabric loop; the outer loop keeps
                                    // running, but result never goes back to false.
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    public static Point getSlideScrollViewSize(Activity activity, View mSlideScrollView){
        int screenHeight = 0;
        int screenWidth = 0;
        // Before layout the view reports a size of zero, so the decor view's size is used instead,
        // and the display size when that is zero too.
        if ((mSlideScrollView.getWidth() == 0) || (mSlideScrollView.getHeight() == 0)) {
            if ((activity.getWindow().getDecorView().getWidth() > 0) && (activity.getWindow().getDecorView().getHeight() > 0)) {
                screenWidth = activity.getWindow().getDecorView().getWidth();
                screenHeight = activity.getWindow().getDecorView().getHeight();
            } else {
                WindowManager w = activity.getWindowManager();
                Display d = w.getDefaultDisplay();
                Point p = new Point();
                d.getSize(p);
                screenWidth = p.x;
                screenHeight = p.y;
            }
        } else {
            screenWidth = mSlideScrollView.getWidth();
            screenHeight = mSlideScrollView.getHeight();
        }
        Point point = new Point();
        point.x = screenWidth;
        point.y = screenHeight;
        return point;
    }


}
