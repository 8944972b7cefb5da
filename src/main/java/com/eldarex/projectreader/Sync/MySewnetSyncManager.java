/*
 * Runs a repeating check through MySewnetSyncCallback. Starting schedules
 * checkUsersFileAreaAndDownloadProject at once and then every 30 seconds on the timer's thread.
 * Stopping cancels the timer and asks the callback to cancel its file download.
 */
package com.eldarex.projectreader.Sync;

import com.eldarex.projectreader.Interfaces.Sync.MySewnetSyncCallback;

import java.util.Timer;
import java.util.TimerTask;

public class MySewnetSyncManager {

    private final int scanIntervalInSeconds = 30;

    private Timer scanTimer;
    private MySewnetSyncCallback mySewnetSyncCallback;

    public MySewnetSyncManager(MySewnetSyncCallback mySewnetSyncCallback) {
        this.mySewnetSyncCallback = mySewnetSyncCallback;
        this.scanTimer = new Timer();
    }


    public void startScanningForMySewnet() {
        // A cancelled java.util.Timer cannot schedule again, so each start drops the old timer;
        // this also keeps a second start from running two schedules.
        scanTimer.cancel();
        scanTimer = new Timer();
        scanTimer.schedule(getScannerTask(), 0, scanIntervalInSeconds * 1000);
    }

    public void stopScanningForMySewnet() {
        if(mySewnetSyncCallback != null) {
            mySewnetSyncCallback.cancelFileDownloadTask();
        }
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = new Timer();
        }
    }

    private TimerTask getScannerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if(mySewnetSyncCallback != null) {
                    mySewnetSyncCallback.checkUsersFileAreaAndDownloadProject();
                }
            }
        };
    }
}
