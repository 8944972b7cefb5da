/*
 * Tracks the sewing machines reachable for the logged-in user, remembers one selected machine and
 * project pair, and pushes project, step and fabric changes to that machine through web API calls.
 * A timer scans every scanIntervalInSeconds seconds, and the results are merged into
 * sewingMachines on the UI thread. Each newly added machine polls its own project status and
 * reports through sewingMachineCallback, which passes updates on to syncCallback. Step and fabric
 * changes go through throttler tasks that call back into throttlerCallback, and only that callback
 * sends the actual request. The connection state is just the two selected identifiers, which the
 * load methods set and which disconnectSewingMachine or isConnected clear.
 */
package com.eldarex.projectreader.Sync;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.Sync.AvailableSewingMachinesCallback;
import com.eldarex.projectreader.Interfaces.Sync.ChangeFabricCallBack;
import com.eldarex.projectreader.Interfaces.Sync.ChangeStepCallback;
import com.eldarex.projectreader.Interfaces.Sync.LoadProjectCallback;
import com.eldarex.projectreader.Interfaces.Sync.LoadSewableCallback;
import com.eldarex.projectreader.Interfaces.Sync.SewingMachineCallback;
import com.eldarex.projectreader.Interfaces.Sync.SyncCallback;
import com.eldarex.projectreader.Interfaces.Sync.ThrottlerCallback;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Settings.SettingsManager;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;
import com.eldarex.projectreader.Web.APIMethods;
import com.eldarex.projectreader.Web.UserManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SyncManager {
	/**
	 * Optional listener for connection and scan events; every notification checks it for null, so
	 * the manager also works with no listener attached.
	 */
	@Nullable
	private SyncCallback syncCallback;
	private Context context;
	private UserManager userManager;
	private SettingsManager settingsManager;
	/**
	 * Replaced rather than reused after each cancel, because a cancelled java.util.Timer refuses
	 * new schedules with IllegalStateException.
	 */
	private Timer scanTimer;
	/**
	 * Machines from the most recent scan; it is changed only inside the scan response, which runs
	 * on the UI thread.
	 */
	private ArrayList<SewingMachineModel> sewingMachines;
	/**
	 * Scan period in seconds, turned into milliseconds when scheduled: 10 gives a scan every 10000
	 * ms.
	 */
	private int scanIntervalInSeconds = 10;
	/**
	 * An empty string means no machine is selected; the connection checks test for emptiness, not
	 * null.
	 */
	private String selectedMachineIdentifier;
	private String selectedProjectIdentifier;
	
	/**
	 * Starts with nothing selected and no machines; scanning does not begin until
	 * startScanningForSewingMachines is called.
	 */
	public SyncManager(Context _context, @Nullable SyncCallback _syncCallback) {
		context = _context;
		scanTimer = new Timer();
		selectedMachineIdentifier = "";
		selectedProjectIdentifier = "";
		sewingMachines = new ArrayList<SewingMachineModel>();
		syncCallback = _syncCallback;
		userManager = new UserManager(context);
		settingsManager = new SettingsManager(context);
	}

	public void setSyncCallback(@Nullable SyncCallback callback) {
		syncCallback = callback;
	}

	public String getSelectedMachineIdentifier() { return selectedMachineIdentifier; }

	/**
	 * Ready only when the user manager could load a user, whose session token every API call here
	 * needs.
	 */
	public boolean successfullyLoadedSyncManager() {
		return userManager.successfullyLoadedUser();
	}

	/**
	 * Only the step throttler is checked; a running fabric throttler does not count as throttling
	 * here.
	 */
	private boolean isThrottling() {
		if (changeStepThrottler == null) return false;
		return (changeStepThrottler.getStatus() == AsyncTask.Status.RUNNING);
	}

	public boolean containsSewingMachines() {
		return !sewingMachines.isEmpty();
	}

	public boolean containsMultipleSewingMachines() {
		return sewingMachines.size() > 1;
	}

	public int numberOfSewingMachines() { return sewingMachines.size(); }

	/**
	 * Connected means three things hold: a machine is selected, it is still in the latest scan
	 * list, and the project loaded on it equals the selected project. For example, with machine A
	 * selected and project P1 selected, this returns true while A reports P1 and false once A
	 * reports P2, though both identifiers are kept in that case.
	 */
	public boolean isConnected() {
		if (selectedMachineIdentifier.isEmpty()) {
			selectedProjectIdentifier ="";
			return false;
		}

		SewingMachineModel matchingSewingMachine = null;
		for (SewingMachineModel sewingMachine : sewingMachines) {
			if (sewingMachine.getMachineIdentifier().equals(selectedMachineIdentifier)) {
				matchingSewingMachine = sewingMachine;
				break;
			}
		}

		// The selected machine vanished from the scan list, so the selection is dropped and a
		// later load must select it again.
		if (matchingSewingMachine == null) {
			selectedMachineIdentifier = "";
			selectedProjectIdentifier = "";
			return false;
		}

		String loadedProjectIdentifier = matchingSewingMachine.getMachineProjectStatus().getLoadedProjectIdentifier();
		if (loadedProjectIdentifier == null) {
			return false;
		}

		return selectedProjectIdentifier.equals(loadedProjectIdentifier);
	}

	/**
	 * True as soon as any known machine has an active project, whether or not one is selected.
	 */
	public boolean isConnectable() {
		for (SewingMachineModel sewingMachine : sewingMachines) {
			if (sewingMachine.hasActiveProject()) return true;
		}

		return false;
	}

	public boolean isConnectedToSewingMachine(String machineIdentifier) {
		if (!isConnected()) return false;
		if (!selectedMachineIdentifier.equals(machineIdentifier)) return false;
		return true;
	}

	/**
	 * Returns null past the end of the list; a negative index is not checked and makes
	 * ArrayList.get throw.
	 */
	@Nullable
	public SewingMachineModel getSewingMachine(int index) {
		if (index > sewingMachines.size() - 1) return null;
		return sewingMachines.get(index);
	}

	/**
	 * Decides which side wins when linking the app to a machine, comparing the app's loaded
	 * project with the machine's loaded project. An empty app project means nothing is loaded in
	 * the app. Scenarios 2 to 4 cast context to MainActivity for analytics, so context must be a
	 * MainActivity. An unknown machine identifier is ignored.
	 */
	public void connectSewingMachine(String machineIdentifier, String appCurrentLoadedProjectIdentifier, int appStepIndex, String appStepIdentifier, @Nullable String fabricIdentifier, LoadProjectCallback syncProjectCallback, ProjectManager projectManager) {
		SewingMachineModel matchingSewingMachine = null;
		for (SewingMachineModel sewingMachine : sewingMachines) {
			if (sewingMachine.getMachineIdentifier().equals(machineIdentifier)) {
				matchingSewingMachine = sewingMachine;
				break;
			}
		}

		if (matchingSewingMachine == null) return;

		String machineProjectIdentifier = matchingSewingMachine.getMachineProjectStatus().getLoadedProjectIdentifier();
		// After these checks the machine project identifier is never null: it is either a project
		// listed in the project manager's metadata or empty.
		if (machineProjectIdentifier == null || projectManager == null) {
			machineProjectIdentifier = ""; // Only ever connect with known projects
		} else if (!projectManager.getProjectsMetaData().containsKey(machineProjectIdentifier)) {
			machineProjectIdentifier = ""; // Only ever connect with known projects
		}
		String machineStepIdentifier = matchingSewingMachine.getMachineProjectStatus().getCurrentStep();
		String machineFabricIdentifier = matchingSewingMachine.getMachineProjectStatus().getCurrentFabric();

		// Example: the app has nothing loaded and the machine reports known project P1 with step
		// "3", so scenario 2 loads P1 from the machine at step index 3. If the app has P1 and the
		// machine P2, neither side wins and the listener is asked to choose.
		if (appCurrentLoadedProjectIdentifier.isEmpty() && (machineProjectIdentifier == null || machineProjectIdentifier.isEmpty())) {
			// Scenario 1: nothing loaded, nothing happens
			return;
		} else if (appCurrentLoadedProjectIdentifier.isEmpty() && machineProjectIdentifier != null && !machineProjectIdentifier.isEmpty()) {
			// Scenario 2: nothing in APP but something in Machine
			APIAnalyticsMethods.syncedWithMachine(context, machineProjectIdentifier, context.getString(R.string.tracked_sync_machine_from_machine), ((MainActivity) context).getCurrentActiveFragment(),"", machineIdentifier, machineStepIdentifier, machineFabricIdentifier);
			loadMachineProject(machineIdentifier, machineProjectIdentifier, machineStepIdentifier, machineFabricIdentifier);
		} else if (!appCurrentLoadedProjectIdentifier.isEmpty() && (machineProjectIdentifier == null || machineProjectIdentifier.isEmpty())) {
			// Scenario 3: something in APP but nothing in Machine
			APIAnalyticsMethods.syncedWithMachine(context, machineProjectIdentifier, context.getString(R.string.tracked_sync_machine_from_device), ((MainActivity) context).getCurrentActiveFragment(),"", machineIdentifier, machineStepIdentifier, machineFabricIdentifier);
			loadAppProject(machineIdentifier, appCurrentLoadedProjectIdentifier, appStepIndex, appStepIdentifier, fabricIdentifier, syncProjectCallback);
		} else if (appCurrentLoadedProjectIdentifier.equals(machineProjectIdentifier)) {
			// Scenario 4: same project in APP and Machine
			APIAnalyticsMethods.syncedWithMachine(context, machineProjectIdentifier, context.getString(R.string.tracked_sync_machine_from_device), ((MainActivity) context).getCurrentActiveFragment(),"", machineIdentifier, machineStepIdentifier, machineFabricIdentifier);
			loadAppProject(machineIdentifier, appCurrentLoadedProjectIdentifier, appStepIndex, appStepIdentifier, fabricIdentifier, syncProjectCallback);
		} else {
			// If App and Machine have both different projects let user decide (not tracked)
			if (syncCallback != null) syncCallback.determineLoadOfProjectIdentifier(appCurrentLoadedProjectIdentifier, appStepIndex, appStepIdentifier, machineProjectIdentifier, machineStepIdentifier, machineFabricIdentifier, machineIdentifier, matchingSewingMachine.getMachineName());
		}
	}

	/**
	 * Only local state is cleared; nothing is sent to the machine.
	 */
	public void disconnectSewingMachine() {
		selectedMachineIdentifier = "";
		selectedProjectIdentifier = "";
		if (syncCallback != null) syncCallback.machineDisconnected();
	}

	/**
	 * The selection is set before sending, so isConnected works at once. machineConnected fires
	 * straight away and does not wait for the load response, which arrives later through
	 * syncProjectCallback.
	 */
	public void loadAppProject(String _selectedMachineIdentifier, String _selectedProjectIdentifier, int stepIndex, String stepIdentifier, String fabricIdentifier, LoadProjectCallback syncProjectCallback) {
		selectedMachineIdentifier = _selectedMachineIdentifier;
		selectedProjectIdentifier = _selectedProjectIdentifier;
		sendLoadProjectToMachine(_selectedMachineIdentifier, _selectedProjectIdentifier, "", stepIndex, stepIdentifier, fabricIdentifier, syncProjectCallback);
		if (syncCallback != null) syncCallback.machineConnected();
	}

	/**
	 * The machine reports its step as text, which is parsed here. Null or negative values fall
	 * back to 0, so "-1" gives step 0 and "4" gives step 4. Integer.valueOf throws
	 * NumberFormatException on text that is not a number.
	 */
	public void loadMachineProject(String _selectedMachineIdentifier, String _selectedProjectIdentifier, @Nullable String stepIndex, @Nullable String fabricIdentifier) {
		int finalStepIndex = 0;
		if (stepIndex != null) {
			Integer index = Integer.valueOf(stepIndex);
			if (index == null) index = 0;
			if (index >= 0) finalStepIndex = index;
		}

		selectedMachineIdentifier = _selectedMachineIdentifier;
		selectedProjectIdentifier = _selectedProjectIdentifier;

		if (syncCallback != null) {
			syncCallback.loadProjectFromMachine(_selectedProjectIdentifier, finalStepIndex, fabricIdentifier);
			syncCallback.machineConnected();
		}
	}

	/**
	 * Sends only while connected; the second argument of the send call fills the machine project
	 * parameter.
	 */
	public void loadSewable(String projectIdentifier, String stepIdentifier, int stepIndex) {
		if (!isConnected()) return;
		sendLoadSewableToMachine(selectedMachineIdentifier, projectIdentifier, stepIdentifier);
	}

	/**
	 * Like loadAppProject, but it also passes the machine's own project identifier with the load
	 * request.
	 */
	public void loadSewable(String _selectedMachineIdentifier, String projectIdentifier, String machineProjectIdentifier, int stepIndex, String stepIdentifier, @Nullable String fabricIdentifier, LoadProjectCallback syncProjectCallback) {
		selectedMachineIdentifier = _selectedMachineIdentifier;
		selectedProjectIdentifier = projectIdentifier;
		sendLoadProjectToMachine(_selectedMachineIdentifier, projectIdentifier, machineProjectIdentifier, stepIndex, stepIdentifier, fabricIdentifier, syncProjectCallback);
		if (syncCallback != null) syncCallback.machineConnected();
	}

	/**
	 * Does nothing unless connected. Each call cancels the pending step throttler and starts a new
	 * one, so a fast run of step changes results in at most the newest being sent, through
	 * throttleSendChangeStepDone.
	 */
	public void changeStep(String projectIdentifier, int stepIndex, String stepIdentifier) {
		if (!isConnected()) return;

		if (changeStepThrottler != null) changeStepThrottler.cancel(true);
		changeStepThrottler = new SewingMachineThrottler(selectedMachineIdentifier, projectIdentifier, stepIndex, stepIdentifier, 1, throttlerCallback, Constants.URLThrottle.sendChangeStep);
		changeStepThrottler.execute();
	}

	/**
	 * Holds the newest pending fabric change; a new change cancels the old task in the same way as
	 * for steps.
	 */
	private SewingMachineThrottler changeFabricThrottler;
	public void changeFabric(String projectIdentifier, String fabricIdentifier) {
		if (!isConnected()) return;

		if (changeFabricThrottler != null) changeFabricThrottler.cancel(true);
		// The fabric identifier is passed in the step identifier slot with a step index of 0, and
		// the URLThrottle constant selects the fabric request.
		changeFabricThrottler = new SewingMachineThrottler(selectedMachineIdentifier, projectIdentifier, 0, fabricIdentifier, 1, throttlerCallback, Constants.URLThrottle.sendChangeFabric);
		changeFabricThrottler.execute();
	}

	/**
	 * Also read by isThrottling, which lets projectStatusUpdated drop incoming status while a step
	 * change is pending.
	 */
	private SewingMachineThrottler changeStepThrottler;
	private void sendLoadProjectToMachine(String machineIdentifier, String projectIdentifier, String machineProjectIdentifier, int stepIndex, String stepIdentifier, String fabricIdentifier, LoadProjectCallback syncProjectCallback) {
		Log.i("SyncManager", "Try load project");

		// Wraps the caller's callback, which may be null, so the outcome is always logged and then
		// forwarded if a callback was given.
		LoadProjectCallback loadProjectCallback = new LoadProjectCallback() {
			@Override
			public void onLoadProjectResponse(boolean success) {
				if (syncProjectCallback != null) syncProjectCallback.onLoadProjectResponse(success);
				Log.i("SyncManager", success ? "Sent project loaded" : "Project loaded failed");
			}
		};

		// The fabric identifier is sent along with a file path that GlobalMethods derives from it.
		APIMethods.loadProject(context, userManager.getLoggedInUsersSessionToken(), GlobalMethods.getPhoneName(context), settingsManager.getDeviceIdentifier(), machineIdentifier, projectIdentifier, machineProjectIdentifier, stepIndex, stepIdentifier, loadProjectCallback, fabricIdentifier, GlobalMethods.getMySewnetFilePath(fabricIdentifier));
	}

	/**
	 * Fire and forget: the result is only logged and never reported to syncCallback.
	 */
	private void sendLoadSewableToMachine(String machineIdentifier, String projectIdentifier, String machineProjectIdentifier) {
		Log.i("SyncManager", "Try load sewable");
		LoadSewableCallback loadSewableCallback = new LoadSewableCallback() {
			@Override
			public void onLoadSewableCallback(boolean success) {
				Log.i("SyncManager", success ? "Sent sewable loaded" : "Sent load sewable failed");
			}
		};

		APIMethods.loadSewable(context, userManager.getLoggedInUsersSessionToken(), GlobalMethods.getPhoneName(context), settingsManager.getDeviceIdentifier(), machineIdentifier, projectIdentifier, machineProjectIdentifier, loadSewableCallback);
	}

	/**
	 * Called only when the step throttler finishes; the result is logged, not passed on.
	 */
	private void sendChangeStepToMachine(String machineIdentifier, String projectIdentifier, int stepIndex, String stepIdentifier) {
		Log.i("SyncManager", "Try change step");
		ChangeStepCallback changeStepCallback = new ChangeStepCallback() {
			@Override
			public void onChangeStepResponse(boolean success) {
				Log.i("SyncManager", success ? "Sent change step" : "Send change step failed");
			}
		};

		APIMethods.changeStep(context, userManager.getLoggedInUsersSessionToken(), GlobalMethods.getPhoneName(context), settingsManager.getDeviceIdentifier(), machineIdentifier, projectIdentifier, stepIndex, stepIdentifier, changeStepCallback);
	}

	/**
	 * Called only when the fabric throttler finishes; as with steps, the outcome is only logged.
	 */
	private void sendChangeFabricToMachine(String machineIdentifier, String projectIdentifier, String fabricIdentifier) {
		Log.i("SyncManager", "Try change fabric");
		ChangeFabricCallBack changeFabricCallBack = new ChangeFabricCallBack() {
			@Override
			public void onChangeFabricResponse(boolean success) {
				Log.i("SyncManager", success ? "Sent change fabric" : "Send change fabric failed");
			}
		};

		APIMethods.changeFabric(context, userManager.getLoggedInUsersSessionToken(), GlobalMethods.getPhoneName(context), settingsManager.getDeviceIdentifier(), machineIdentifier, projectIdentifier, fabricIdentifier, changeFabricCallBack);
	}

	/**
	 * Handles both throttler kinds. Only the send callbacks act, turning a finished throttle into
	 * the matching API request; the other two are empty.
	 */
	private ThrottlerCallback throttlerCallback = new ThrottlerCallback() {
		@Override
		public void throttleChangeFabricDone(String fabricIdentifier) {

		}

		@Override
		public void throttleChangeStepDone(String stepIdentifier) {

		}

		@Override
		public void throttleSendChangeStepDone(String machineIdentifier, String projectIdentifier, int stepIndex, String stepIdentifier) {
			sendChangeStepToMachine(machineIdentifier, projectIdentifier, stepIndex, stepIdentifier);
		}

		@Override
		public void throttleSendChangeFabricDone(String machineIdentifier, String projectIdentifier, String fabricIdentifier) {
			sendChangeFabricToMachine(machineIdentifier, projectIdentifier, fabricIdentifier);
		}
	};

	/**
	 * Attached to every machine added by a scan, so status from all polled machines funnels
	 * through here.
	 */
	private SewingMachineCallback sewingMachineCallback = new SewingMachineCallback() {
		@Override
		public void projectStatusUpdated(String machineIdentifier, MachineProjectStatusModel machineProjectStatus) {
			// Connected with machine but our throttler is busy sending
			// Which means we ignore this response (we dont want to replace stuff if we're busy sending stuff in!)
			if (selectedMachineIdentifier.equals(machineIdentifier) && selectedProjectIdentifier.equals(machineProjectStatus.getLoadedProjectIdentifier()) && isThrottling()) return;

			// Status for any machine that is not selected, or that reports a different project, is
			// always forwarded, even while throttling.
			if (syncCallback != null) syncCallback.machineUpdated(machineProjectStatus);
		}
	};

	/**
	 * Matches by machine identifier. A machine already in the list keeps its object, poller and
	 * callback, and only its name is refreshed, so the found object for that machine is discarded.
	 */
	private void addNewSewingMachines(ArrayList<SewingMachineModel> _sewingMachines) {
		// Add machines we have found that we do not have yet
		for (SewingMachineModel foundSewingMachine : _sewingMachines) {
			SewingMachineModel matchingRegisteredSewingMachine = null;
			for (SewingMachineModel registeredSewingMachine : sewingMachines) {
				if (registeredSewingMachine.getMachineIdentifier().equals(foundSewingMachine.getMachineIdentifier())) {
					matchingRegisteredSewingMachine = registeredSewingMachine;
					break;
				}
			}

			if (matchingRegisteredSewingMachine != null) {
				// We register this machine already, modify some values
				matchingRegisteredSewingMachine.setMachineIdentifier(foundSewingMachine.getMachineIdentifier());
				matchingRegisteredSewingMachine.setMachineName(foundSewingMachine.getMachineName());
			} else {
				// This is a new machine, add it
				sewingMachines.add(foundSewingMachine);
				// The callback is attached before polling starts, in this order.
				foundSewingMachine.setSewingMachineCallback(sewingMachineCallback);
				foundSewingMachine.startPollMachineProjectStatus();
			}
		}
	}

	/**
	 * Stops polling before removal, so no callback arrives from a machine that is no longer
	 * listed.
	 */
	private void removeOldSewingMachines(ArrayList<SewingMachineModel> _sewingMachines) {
		// Remove machines that we have from the list that we did not find in the API anymore
		for (int i = sewingMachines.size() - 1; i >= 0; i--) {
			SewingMachineModel registeredMachine = sewingMachines.get(i);
			boolean stillExists = false;
			for (SewingMachineModel machine : _sewingMachines) {
				if (machine.getMachineIdentifier().equals(registeredMachine.getMachineIdentifier())) {
					stillExists = true;
					break;
				}
			}

			if (!stillExists) {
				registeredMachine.stopPollMachineProjectStatus();
				sewingMachines.remove(i);
			}
		}
	}

	/**
	 * Runs on the timer's background thread; only the response handler touches sewingMachines, and
	 * it does so on the UI thread. The success flag and the pending machine list are not used.
	 */
	private void scanForSewingMachines() {
		Log.i("SyncManager", "Started scanning for online sewing machines..");

		AvailableSewingMachinesCallback callback = new AvailableSewingMachinesCallback() {
			@Override
			public void onAvailableSewingMachinesResponse(boolean success, ArrayList<SewingMachineModel> availableSewingMachines, ArrayList<String> pendingSewingMachines) {
				// Update UI in the main thread
				((MainActivity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						addNewSewingMachines(availableSewingMachines);
						removeOldSewingMachines(availableSewingMachines);
						if (syncCallback != null) syncCallback.scanForSewingMachinesDone();
					}
				});
			}
		};
		// Make API call for found sewing machines
		APIMethods.getAvailableSewingMachines(context, userManager.getLoggedInUsersSessionToken(), callback);
	}

	// Start Scanning for sewing machines
	private TimerTask getScannerTask() {
		// A fresh task on every start, since a TimerTask cannot be scheduled again once its timer
		// is cancelled.
		return new TimerTask() {
			@Override
			public void run() {
				scanForSewingMachines();
			}
		};
	}

	/**
	 * Restarting is allowed: the old timer is cancelled first, then the first scan runs at once
	 * with delay 0.
	 */
	public void startScanningForSewingMachines() {
		scanTimer.cancel();
		scanTimer = new Timer();
		scanTimer.schedule(getScannerTask(), 0, 1000 * scanIntervalInSeconds);
	}

	/**
	 * Stops scanning and every machine's polling, but keeps the list and the selection, so
	 * isConnected may still return true afterwards.
	 */
	public void stopScanningForSewingMachines() {
		scanTimer.cancel();
		scanTimer = new Timer();

		for (SewingMachineModel sewingMachine : sewingMachines) {
			sewingMachine.stopPollMachineProjectStatus();
		}
	}
}
