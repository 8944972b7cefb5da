/*
 * Waits a given number of seconds on a background thread. Then, unless cancelled, it tells a
 * ThrottlerCallback on the main thread which of four Constants.URLThrottle kinds has finished.
 * SewingMachineModel uses it to delay step and fabric notifications, and cancels a pending
 * instance whenever it makes a newer one, so only the latest reports. The project, step and fabric
 * values are only passed on to the two send callbacks.
 */
package com.eldarex.projectreader.Sync;

import android.os.AsyncTask;

import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Interfaces.Sync.ThrottlerCallback;

public class SewingMachineThrottler extends AsyncTask<Void, Void, Void> {

    private String machineIdentifier;
    private String loadedProjectIdentifierOnApp;
    private int projectStepNumberOnApp;
    private String selectedFabricOnApp;
    private int delayInSeconds;
    private Constants.URLThrottle throttler;

    private ThrottlerCallback throttlerCallback;

    public SewingMachineThrottler(String machineIdentifier, String loadedProjectIdentifierOnApp, int projectStepNumberOnApp, String selectedFabricOnApp, int delayInSeconds, ThrottlerCallback throttlerCallback, Constants.URLThrottle throttler) {
        this.machineIdentifier = machineIdentifier;
        this.loadedProjectIdentifierOnApp = loadedProjectIdentifierOnApp;
        this.projectStepNumberOnApp = projectStepNumberOnApp;
        this.selectedFabricOnApp = selectedFabricOnApp;
        this.delayInSeconds = delayInSeconds;
        this.throttlerCallback = throttlerCallback;
        this.throttler = throttler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Seconds to milliseconds: a delay of 2 sleeps 2000 ms. A delay of 0 returns at once,
            // but the report still comes later on the main thread.
            Thread.sleep(delayInSeconds * 1000);
        }
        catch(InterruptedException ie) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // A cancelled task must not report, since a newer throttler has taken its place.
        if (isCancelled()) {
            return;
        }

        switch(throttler) {
            case changeStep:
                throttlerCallback.throttleChangeStepDone(machineIdentifier);
                break;
            case sendChangeStep:
                throttlerCallback.throttleSendChangeStepDone(machineIdentifier, loadedProjectIdentifierOnApp, projectStepNumberOnApp, selectedFabricOnApp);
                break;
            case changeFabric:
                throttlerCallback.throttleChangeFabricDone(machineIdentifier);
                break;
            case sendChangeFabric:
                throttlerCallback.throttleSendChangeFabricDone(machineIdentifier, loadedProjectIdentifierOnApp, selectedFabricOnApp);
                break;
        }
    }

}
