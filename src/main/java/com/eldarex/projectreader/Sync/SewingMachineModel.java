/*
 * Tracks one sewing machine's reported project status by polling it through APIMethods, and tells
 * a SewingMachineCallback about each update it sees. startPollMachineProjectStatus sends a
 * request. machineStatusCallback stores the returned status, starts throttlers when an update
 * occurred, and posts the next poll to the main looper while shouldPollProjectStatus holds. The
 * throttlers report back through throttlerCallback, which forwards whatever status is current at
 * that moment. machineProjectStatus is the state shared by the poll, the response handler and the
 * throttler callbacks, and its time is sent with each request.
 */
package com.eldarex.projectreader.Sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.Sync.MachineStatusCallback;
import com.eldarex.projectreader.Interfaces.Sync.SewingMachineCallback;
import com.eldarex.projectreader.Interfaces.Sync.ThrottlerCallback;
import com.eldarex.projectreader.Web.APIMethods;
import com.eldarex.projectreader.Web.UserManager;

public class SewingMachineModel {

    private Context context;
    private String machineIdentifier;
    private String machineName;
    /**
     * Replaced as a whole on each response and never edited; starts as the empty status with time
     * 0.
     */
    private MachineProjectStatusModel machineProjectStatus;

    /**
     * Checked only when a response arrives, so stopping still lets the request already in flight
     * finish and start throttlers.
     */
    private boolean shouldPollProjectStatus;
    private @Nullable SewingMachineCallback sewingMachineCallback;

    private UserManager userManager;

    // Throttlers delay the status update notifications after a step or fabric change
    private SewingMachineThrottler changeFabricThrottler;
    /**
     * Each field holds the latest pending throttler of its kind, kept so that a newer update can
     * cancel it before it reports.
     */
    private SewingMachineThrottler changeStepThrottler;

    /* *** CALLBACKS *** */
    private MachineStatusCallback machineStatusCallback = new MachineStatusCallback() {
        @Override
        public void onMachineProjectResponse(boolean success, @Nullable MachineProjectStatusModel machineProjectStatusModel) {
            // Check if update occured since last poll
            boolean updateOccured = (machineProjectStatusModel == null || !machineProjectStatusModel.getTime().equals(machineProjectStatus.getTime()));
            // Save fabric and current step
            String requestFabric = machineProjectStatus.getCurrentFabric();
            String requestStep = machineProjectStatus.getCurrentStep();
            String requestProject = machineProjectStatus.getLoadedProjectIdentifier();

            // If no status was returned, fall back to a default status
            // Otherwise update status model
            machineProjectStatus = (machineProjectStatusModel == null ? MachineProjectStatusModel.defaultMachineProjectStatus(machineIdentifier) : machineProjectStatusModel);

            // Check for updates
            // Throttle events if necessary
            if(updateOccured) {
                // Check if previous step or fabric differ from requestStep or requestFabric
                int changeStepThrottleDuration = 0;
                // Two seconds, used only when the step or fabric changed within the same loaded
                // project; a different or missing project keeps both delays at 0, so the update is
                // reported without waiting.
                int throttleDuration = 2;
                // ChangeStep check
                if(machineProjectStatusModel != null && machineProjectStatusModel.getLoadedProjectIdentifier() != null && machineProjectStatusModel.getLoadedProjectIdentifier().equals(requestProject)) {
                    // Next step has been changed
                    if(machineProjectStatusModel.getCurrentStep() != null && !machineProjectStatusModel.getCurrentStep().equals(requestStep)) {
                        // Example: stored project A at step 3, response project A at step 4, so
                        // the delay becomes 2; a response at step 3 again leaves it at 0.
                        changeStepThrottleDuration = throttleDuration;
                    }
                }
                // Delay shared by both throttlers; a fabric change alone also sets it
                int changeThrottleDuration = changeStepThrottleDuration;
                // ChangeFabric check
                if(machineProjectStatusModel != null && machineProjectStatusModel.getLoadedProjectIdentifier() != null && machineProjectStatusModel.getLoadedProjectIdentifier().equals(requestProject)) {
                    // Fabric has been changed
                    if(machineProjectStatusModel.getCurrentFabric() != null && !machineProjectStatusModel.getCurrentFabric().equals(requestFabric)) {
                        changeThrottleDuration = throttleDuration;
                    }
                }

                // ChangeStep
                if(changeStepThrottler != null) {
                    // Cancelling the pending throttler before replacing it means a quick series of
                    // updates ends in one notification, from the last update, after its delay.
                    changeStepThrottler.cancel(true);
                }
                // The project, step and fabric arguments reach only the send callbacks, so for
                // changeStep they carry no data.
                changeStepThrottler = new SewingMachineThrottler(machineIdentifier, "", 0, "", changeThrottleDuration, throttlerCallback, Constants.URLThrottle.changeStep);
                changeStepThrottler.execute();
                // ChangeFabric (only if NOT inPfaff!!!)
                if(!GlobalMethods.inPfaff()) {
                    if (changeFabricThrottler != null) {
                        changeFabricThrottler.cancel(true);
                    }
                    changeFabricThrottler = new SewingMachineThrottler(machineIdentifier, "", 0, "", changeThrottleDuration, throttlerCallback, Constants.URLThrottle.changeFabric);
                    changeFabricThrottler.execute();
                }
            }

            // Check if should still poll data?
            if(!shouldPollProjectStatus) {
                return;
            }
            // Do polling. The next poll is posted, not run inline: a poll with no network answers
            // at once, so a failed poll waits a second before the next.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollMachineProjectStatus();
                }
            }, success ? 0 : 1000);
        }
    };

    private ThrottlerCallback throttlerCallback = new ThrottlerCallback() {
        @Override
        public void throttleSendChangeStepDone(String machineIdentifier, String loadedProjectIdentifier, int currentStep, String currentFabric) {

        }

        @Override
        public void throttleSendChangeFabricDone(String machineIdentifier, String loadedProjectIdentifier, String currentFabric) {
        }

        @Override
        public void throttleChangeStepDone(String machineIdentifier) {
            // Sends machineProjectStatus as it is when the delay ends, so a poll that arrived in
            // the meantime is reflected; both done callbacks send the same thing.
            if(sewingMachineCallback != null) {
                sewingMachineCallback.projectStatusUpdated(machineIdentifier, machineProjectStatus);
            }
        }

        @Override
        public void throttleChangeFabricDone(String machineIdentifier) {
            if(sewingMachineCallback != null) {
                sewingMachineCallback.projectStatusUpdated(machineIdentifier, machineProjectStatus);
            }
        }
    };


    // Create model with an empty project status
    public SewingMachineModel(Context context, String machineIdentifier, String machineName, @Nullable SewingMachineCallback sewingMachineCallback) {
        this.context = context;
        this.machineIdentifier = machineIdentifier;
        this.machineName = machineName;
        this.sewingMachineCallback = sewingMachineCallback;
        this.userManager = new UserManager(this.context);
        // Time 0 and null fields, so hasActiveProject is false until the first response arrives.
        this.machineProjectStatus = new MachineProjectStatusModel(this.machineIdentifier);
        this.shouldPollProjectStatus = false;
    }

    // GETTERS
    public String getMachineIdentifier() { return machineIdentifier; }
    public String getMachineName() { return machineName; }
    public MachineProjectStatusModel getMachineProjectStatus() { return machineProjectStatus; }

    // SETTERS
    public void setMachineIdentifier(String machineIdentifier) { this.machineIdentifier = machineIdentifier; }
    public void setMachineName(String newName) { machineName = newName; }
    public void setSewingMachineCallback(@Nullable SewingMachineCallback sewingMachineCallback) { this.sewingMachineCallback = sewingMachineCallback;}

    /**
     * Both a null and an empty project identifier count as no active project.
     */
    public boolean hasActiveProject() {
        String activeProjectIdentifier = this.machineProjectStatus.getLoadedProjectIdentifier();
        if(activeProjectIdentifier == null) {
            return false;
        }
        return !activeProjectIdentifier.isEmpty();
    }

    /**
     * Depends only on whether UserManager loaded a user, whose session token every poll sends.
     */
    public boolean isSuccessfullyInitiated() {
        return userManager.successfullyLoadedUser();
    }


    private void pollMachineProjectStatus() {
        Log.i("SewingMachineModel", "Getting machine project status..");
        // Sends the stored status's time; the response goes to machineStatusCallback, which may
        // schedule the next call.
        APIMethods.getMachineProjectStatus(context, userManager.getLoggedInUsersSessionToken(), machineIdentifier, machineProjectStatus.getTime(), machineStatusCallback);
    }

    /**
     * Sends a request at once. Calling it again while a chain is already running adds a second
     * chain, because every delivered response schedules its own next poll.
     */
    public void startPollMachineProjectStatus() {
        shouldPollProjectStatus = true;
        pollMachineProjectStatus();
    }

    public void stopPollMachineProjectStatus() { shouldPollProjectStatus = false;    }


}
