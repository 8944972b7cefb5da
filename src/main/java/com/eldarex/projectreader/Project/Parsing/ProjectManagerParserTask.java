package com.eldarex.projectreader.Project.Parsing;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Window;

import com.eldarex.projectreader.Interfaces.ProjectParserCallbacks.ProjectParserCallback;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.RunnableAsyncTask;

/**
 Loads and parses the projects to display
 */
public class ProjectManagerParserTask {

    /**
     * Receiver notified when project parsing is completed
     */
    private ProjectParsingReceiver projectParsingReceiver;

    /**
     * The callback for showing the parsed project
     */
    private ProjectParserCallback projectParserCallback;

    /**
     * Instance of the ProjectManager
     */
    private static ProjectManager projectManager;

    /**
     * Progress dialog
     */
    private Dialog progressDialog;

    /**
     * Activity
     */
    private Activity activity;

    /**
     * Boolean flag determining if project parsing is completed
     */
    public static boolean isProjectParsingCompleted = true;

    /**
     * Boolean flag determining if project parsing is in progress
     */
    private static boolean isProjectParsingInProgress;

    /**
     * Constructor
     */
    public ProjectManagerParserTask(Activity activity, ProjectParserCallback projectParserCallback) {
        // Each instance registers its own receiver at construction. unregisterReceivers() must be
        // called once per instance, or the receiver stays attached to the activity.
        this.activity = activity;
        this.projectParserCallback = projectParserCallback;
        projectParsingReceiver = new ProjectParsingReceiver();
        registerProjectParsingReceiver();
    }

    /**
     * Static method to set the projectManager instance.
     * @param projectManager The ProjectManager object to be set
     */
    public static void setProjectManager(ProjectManager projectManager) {
        ProjectManagerParserTask.projectManager = projectManager;
    }

    /**
     * Static method to get the available projectManager instance.
     * @return Returns the available ProjectManager instance
     */
    public static ProjectManager getAvailableProjectManagerInstance() {
        return projectManager;
    }

    /**
     * Returns the available projectManager instance and shows the parsed project to the user.
     * If the projectManager instance is not available, it will re-initialise the projectManager object.
     * @param showLoadingDialog The loading dialog is shown if set to true,
     *                          else the loading dialog will not be shown to the user.
     */
    public void getAvailableProjectManagerInstance(boolean showLoadingDialog, Activity activity) {
        // projectManager is static and shared by all instances. When it is null, parsing restarts
        // in the background. Otherwise the callback fires immediately on the calling thread.
        if (projectManager == null) {
            regenerateProjectManagerInstance(showLoadingDialog, activity);
        } else {
            // Show the parsed project to user
            if (projectParserCallback != null) {
                projectParserCallback.onProjectParsed(projectManager);
            }
        }
    }

    /**
     * Regenerate the projectManager object.
     * @param showLoadingDialog The loading dialog is shown if set to true,
     *                          else the loading dialog will not be shown to the user.
     */
    public void regenerateProjectManagerInstance(boolean showLoadingDialog, Activity activity) {
        if (showLoadingDialog) {
            showProgressDialog();
        }
        // The task uses the activity passed in here, not the field. The broadcast is therefore
        // sent from that context.
        new ProjectManagerParserAsyncTask(activity).execute();
    }

    /**
     * Register Broadcast receiver to receive call back when project parsing is completed
     */
    public void registerProjectParsingReceiver() {
        // If registration fails, the error is only printed. A later unregisterReceivers() then
        // calls unregisterReceiver on a receiver that was never registered.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ProjectParsingReceiver.PROJECT_PARSING_ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.registerReceiver(projectParsingReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                activity.registerReceiver(projectParsingReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister the receiver and hide the progress dialog.
     */
    public void unregisterReceivers() {
        // Parsing counts as completed only if it is not still in progress.
        isProjectParsingCompleted = !isProjectParsingInProgress;
        activity.unregisterReceiver(projectParsingReceiver);
        hideProgressDialog();
    }

    /**
     * Shows the progress dialog
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(activity);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.progress_dialog);
            // ColorDrawable(0) is fully transparent, so only the progress_dialog layout is
            // visible.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // The user cannot dismiss the dialog. Only hideProgressDialog() closes it, through the
            // parsing broadcast or unregisterReceivers().
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // This avoids a second show() when regeneration is requested while the dialog is already
        // visible.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Hides the progress dialog
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Broadcast receiver to receive call back when project parsing is completed
     */
    class ProjectParsingReceiver extends BroadcastReceiver {

        /**
         * The same string is used for the filter and for sendBroadcast. Because the intent names
         * no target, every registered instance receives it and reports the shared projectManager.
         */
        public static final String PROJECT_PARSING_ACTION = "pfaff.Project.Parsing.PROJECT_PARSING_ACTION";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (projectParserCallback != null) {
                // Show the parsed project to user
                projectParserCallback.onProjectParsed(projectManager);
            }
            // The flags are set only here. If no receiver is registered when parsing ends, parsing
            // stays in progress.
            isProjectParsingInProgress = false;
            isProjectParsingCompleted = true;
            hideProgressDialog();
        }
    }

    /**
     * AsyncTask to regenerate the project manager object.
     */
    static class ProjectManagerParserAsyncTask extends RunnableAsyncTask {

        Activity context;

        ProjectManagerParserAsyncTask(Activity context) {
            this.context = context;
        }

        @Override
        protected boolean doInBackground() {
            isProjectParsingInProgress = true;
            // The ProjectManager is built in doInBackground and replaces any previous shared
            // instance.
            setProjectManager(new ProjectManager(context, "projects"));
            return true;
        }

        @Override
        protected void onPostExecute(boolean data) {
            Intent intent = new Intent();
            intent.setAction(ProjectParsingReceiver.PROJECT_PARSING_ACTION);
            context.sendBroadcast(intent);
        }

        @Override
        protected void onCancelled() {
        }
    }
}
