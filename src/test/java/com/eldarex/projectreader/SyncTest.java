/*
 * Robolectric tests that drive MainActivity against a StubServer through machine discovery,
 * connecting and disconnecting from the machine list, the phone's question when app and machine
 * show different projects, sending project, step and sewable to a machine, and the viewer
 * following a machine's step and fabric. Each test first calls start(), which saves a returning
 * user and builds the activity. It then clicks through the UI with TestSupport and waits on
 * conditions read from the server's recorded status and messages or from SyncManager and
 * ProjectStepViewer. setUp resets both machines, and tearDown ends the built activities so their
 * polling stays out of later tests.
 */
package com.eldarex.projectreader;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldarex.projectreader.Fragments.ContentFragment;
import com.eldarex.projectreader.Fragments.DimFragment;
import com.eldarex.projectreader.Fragments.ProjectStepViewer;
import com.eldarex.projectreader.Fragments.SewingMachineListFragment;
import com.eldarex.projectreader.Sync.SewingMachineModel;
import com.eldarex.projectreader.Sync.SyncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sewing machine sync from the app's start, against the stand-in's device service. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Shared by all tests: TestSupport.server() starts it once and returns the same instance, so
     * machine state set by one test persists unless setUp resets it.
     */
    private StubServer server;
    /**
     * Assigned only by start(); viewer(), machine() and connectButtonOf() all read it, so each
     * test must call start() first.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // Clears both machines' project, step and fabric, because tests such as
        // phoneQuestionTakesTheMachinesProject give a machine a project on the shared server.
        server.setMachineProject("machine-1", "", 0, "");
        server.setMachineProject("machine-2", "", 0, "");
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys every activity built through TestSupport, so its machine
        // polling ends with this test.
        TestSupport.closeActivities();
    }

    /** A returning user opens the app and the two machines of the device service are found. */
    private View start(String email) {
        // A different email per test gives each test its own account on the shared server.
        TestSupport.returningUser(email, "machine-a", false);
        activity = TestSupport.buildActivity(MainActivity.class).setup().get();
        SyncManager sync = activity.getSyncManager();
        // Waits for at least two machines rather than exactly two, because a test may add extra
        // ones such as sync-gone.
        TestSupport.waitFor("the machines", () -> sync.numberOfSewingMachines() >= 2);
        return activity.getWindow().getDecorView();
    }

    private ProjectStepViewer openToteBag(View root) {
        // click waits until the text is shown, then taps its nearest ancestor that has a click
        // listener.
        TestSupport.click(root, "Bags");
        TestSupport.click(root, "TOTE BAG");
        // Requiring isResumed, not just presence, ensures the fragment transaction has finished
        // before the caller uses the viewer.
        TestSupport.waitFor("the viewer", () -> viewer() != null && viewer().isResumed());
        return viewer();
    }

    private ProjectStepViewer viewer() {
        return activity.getFragmentWithType(ProjectStepViewer.class);
    }

    /** The stand-in's machine-1 or machine-2 row of the open machine list: its Connect / Disconnect button. */
    private TextView connectButtonOf(String machineName) {
        TestSupport.waitFor("the machine list", () -> activity.getFragmentWithType(SewingMachineListFragment.class) != null
                && TestSupport.find(activity.getFragmentWithType(SewingMachineListFragment.class).getView(), machineName) != null);
        View row = TestSupport.find(activity.getFragmentWithType(SewingMachineListFragment.class).getView(), machineName);
        // Climbs from the name's TextView to the recycler view's direct child, the machine's row,
        // so the button found belongs to that machine and not to another row.
        while (((View) row.getParent()).getId() != R.id.sewing_machine_list_recycler_view) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.sewing_machine_list_item_connect_button);
    }

    private Object status(String machine, String key) {
        Map<String, Object> status = server.machineStatus(machine);
        // Null when the server has no status for that machine.
        return status == null ? null : status.get(key);
    }

    private Map<String, Object> lastMessage(String machine, String id) {
        Map<String, Object> last = null;
        for (Map<String, Object> message : server.messages()) {
            // Keeps overwriting the match, so the result is the latest message with that machine
            // and id; it is null when none was sent.
            if (machine.equals(message.get("machineId")) && id.equals(message.get("id"))) {
                last = message;
            }
        }
        return last;
    }

    /** The machine of that identifier as the app's scan found it, or null. */
    private SewingMachineModel machine(String id) {
        SyncManager sync = activity.getSyncManager();
        for (int i = 0; i < sync.numberOfSewingMachines(); i++) {
            // Looks machines up by identifier rather than position, because the scan's order is
            // not fixed and machines can be added or dropped.
            if (sync.getSewingMachine(i).getMachineIdentifier().equals(id)) {
                return sync.getSewingMachine(i);
            }
        }
        return null;
    }

    /** With the network gone a poll answers at once; it must neither recurse nor spin, and polls go on once it is back. */
    @Test
    public void pollingSurvivesTheNetworkGoingAwayAndGoesOnWhenItIsBack() {
        start("offline@sync.test");
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network info the app sees itself as offline.
        network.setActiveNetworkInfo(null);
        // Baseline count taken before the offline period, so the later check counts only polls
        // made after it.
        long polls = polls();
        // The poll the stand-in holds comes back, and the next ones answer offline. Before the mend each offline answer
        // ran the next poll inline until the stack overflowed.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor("offline polls", () -> {
            // Each round moves the main looper's clock on by 300 ms, so delayed retries run; the
            // loop ends after 1.5 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return System.currentTimeMillis() > end;
        });

        // Restores the original network info object, bringing the app back online.
        network.setActiveNetworkInfo(online);
        TestSupport.waitFor("polls again", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Needs at least two polls beyond the baseline; with a baseline of 4, this waits until
            // 6 are recorded.
            return polls() > polls + 1;
        });
    }

    private long polls() {
        // Counts every recorded request whose path contains /projectStatus/, including requests
        // from earlier tests on the shared server.
        return server.requests().stream().filter(request -> request.contains("/projectStatus/")).count();
    }

    @Test
    public void discoveryListsMachinesAndDropsOneThatDisappears() {
        // Added before start() so that the first scan already finds it.
        server.addMachine("sync-gone", "Sewing machine gone");
        start("discovery@sync.test");
        TestSupport.waitFor("the added machine", () -> machine("sync-gone") != null);
        // The names come from the server's machine data, not from the identifiers.
        assertEquals("Sewing machine 1", machine("machine-1").getMachineName());
        assertEquals("Sewing machine 2", machine("machine-2").getMachineName());

        server.removeMachine("sync-gone");
        // Removing the machine from the server must make the app's next scan drop it from
        // SyncManager.
        TestSupport.waitFor("the machine dropped", () -> machine("sync-gone") == null);
        assertTrue(machine("machine-1") != null && machine("machine-2") != null);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletMachineListConnectsAndDisconnects() {
        View root = start("tablet-list@sync.test");
        openToteBag(root);
        // The xlarge-land layout keeps the selector's sync button on screen while the viewer
        // shows.
        root.findViewById(R.id.selector_sync_button).performClick();
        TestSupport.waitFor("the dim overlay", () -> activity.getFragmentWithType(DimFragment.class) != null);

        connectButtonOf("Sewing machine 2").performClick();
        // Connecting loads the open Tote Bag project, 10000002, onto machine-2; the server records
        // it as loadedProject.
        TestSupport.waitFor("the project on the machine", () -> "10000002".equals(status("machine-2", "loadedProject")));
        TestSupport.waitFor("the list closed", () -> activity.getFragmentWithType(SewingMachineListFragment.class) == null);
        SyncManager sync = activity.getSyncManager();
        TestSupport.waitFor("connected", () -> sync.isConnectedToSewingMachine("machine-2"));

        root.findViewById(R.id.selector_sync_button).performClick();
        // connectButtonOf is called again on each check because reopening the list builds new
        // rows; a connected machine's button reads Disconnect.
        TestSupport.waitFor("Disconnect", () -> "Disconnect".contentEquals(connectButtonOf("Sewing machine 2").getText()));
        connectButtonOf("Sewing machine 2").performClick();
        TestSupport.waitFor("Connect", () -> "Connect".contentEquals(connectButtonOf("Sewing machine 2").getText()));
        // After disconnecting, no machine stays selected.
        assertEquals("", sync.getSelectedMachineIdentifier());

        // Tapping the dim overlay must close both the list and the overlay, leaving the viewer
        // visible.
        activity.getFragmentWithType(DimFragment.class).getView().performClick();
        TestSupport.waitFor("the list closed", () -> activity.getFragmentWithType(SewingMachineListFragment.class) == null
                && activity.getFragmentWithType(DimFragment.class) == null);
        assertTrue(viewer().isVisible());
    }

    @Test
    public void phoneQuestionTakesTheMachinesProject() {
        // Gives machine-1 a project (step 1, WovenHeavy) that differs from the Tote Bag the app
        // will open, so that connecting raises the question.
        server.setMachineProject("machine-1", "10000001", 1, "WovenHeavy");
        View root = start("phone-question@sync.test");
        openToteBag(root);
        // Waits until the scan knows about machine-1's project; connecting earlier would not raise
        // the question.
        TestSupport.waitFor("the machine's project known", () -> machine("machine-1").hasActiveProject());
        root.findViewById(R.id.viewer_sync_button).performClick();
        connectButtonOf("Sewing machine 1").performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(AppStart.visibleTexts(dialog.getWindow().getDecorView()).contains(
                "The app shows \"Tote Bag\" but the sewing machine shows \"Simple Pillow\". Which project do you want to continue with?"));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive answer takes the machine's project, so the viewer is fetched again through
        // viewer() and its project identifier is checked.
        TestSupport.waitFor("the machine's project", () -> viewer() != null && "10000001".equals(viewer().getProjectIdentifier()) && viewer().isResumed());
        assertEquals(1, viewer().getCurrentStepNumber());
        assertEquals("WovenHeavy", viewer().getCurrentSelectedFabric());
        assertNull(activity.getFragmentWithType(SewingMachineListFragment.class));
        // The connection stays selected after the machine's project is taken.
        assertEquals("machine-1", activity.getSyncManager().getSelectedMachineIdentifier());
    }

    @Test
    public void phoneSelectorSyncButtonOpensTheMachinesProject() {
        // With no project open in the app, connecting to machine-2 opens the machine's project
        // 10000003 at its step 2, without any question.
        server.setMachineProject("machine-2", "10000003", 2, "WovenLight");
        View root = start("phone-selector@sync.test");
        TestSupport.waitFor("the sync button", () -> root.findViewById(R.id.selector_sync_button).isEnabled());
        root.findViewById(R.id.selector_sync_button).performClick();
        connectButtonOf("Sewing machine 2").performClick();

        TestSupport.waitFor("the machine's project", () -> viewer() != null && viewer().isResumed());
        assertEquals("10000003", viewer().getProjectIdentifier());
        assertEquals(2, viewer().getCurrentStepNumber());
        // Table Runner is the title of project 10000003.
        assertTrue(AppStart.visibleTexts(root).contains("Table Runner"));
    }

    @Test
    public void phoneSendsProjectStepAndSewableToTheMachine() {
        View root = start("phone-send@sync.test");
        ProjectStepViewer viewer = openToteBag(root);
        TestSupport.waitFor("the sync button", () -> root.findViewById(R.id.viewer_sync_button).isEnabled());
        root.findViewById(R.id.viewer_sync_button).performClick();
        connectButtonOf("Sewing machine 2").performClick();
        TestSupport.waitFor("load-project", () -> "10000002".equals(status("machine-2", "loadedProject")));
        Map<String, Object> load = lastMessage("machine-2", "load-project");
        // Compared as text, so the check does not depend on which boxed number type the parsed
        // message holds.
        assertEquals("0", String.valueOf(((Map<?, ?>) load.get("parameters")).get("step-number")));
        TestSupport.waitFor("connected", () -> activity.getSyncManager().isConnected());

        // Moving right from step 0 makes the app send change-step, and the server then reports
        // currentStep 1.
        root.findViewById(R.id.step_right_button).performClick();
        TestSupport.waitFor("change-step", () -> "1".equals(status("machine-2", "currentStep")));
        assertEquals("10000002", ((Map<?, ?>) lastMessage("machine-2", "change-step").get("parameters")).get("project-id"));

        root.findViewById(R.id.viewer_content_button).performClick();
        TestSupport.waitFor("the content screen", () -> activity.getFragmentWithType(ContentFragment.class) != null);
        View content = activity.getFragmentWithType(ContentFragment.class).getView();
        ViewGroup grid = content.findViewById(R.id.content_recycler_view);
        // Tapping the first content item sends load-sewable; the server then reports s-seam as
        // loadedDesign.
        grid.getChildAt(0).performClick();
        TestSupport.waitFor("load-sewable", () -> "s-seam".equals(status("machine-2", "loadedDesign")));
        // Sending a sewable must leave the same viewer instance in place.
        assertEquals(viewer, viewer());
    }

    @Test
    public void phoneViewerFollowsTheMachine() {
        View root = start("phone-follow@sync.test");
        ProjectStepViewer viewer = openToteBag(root);
        TestSupport.waitFor("the sync button", () -> root.findViewById(R.id.viewer_sync_button).isEnabled());
        root.findViewById(R.id.viewer_sync_button).performClick();
        connectButtonOf("Sewing machine 1").performClick();
        TestSupport.waitFor("connected", () -> activity.getSyncManager().isConnected());

        // Step numbers are zero-based, so step 3 is the fourth step the wait's label names.
        server.setMachineStep("machine-1", 3);
        server.setMachineFabric("machine-1", "StretchLight");
        TestSupport.waitFor("the viewer at step 4", () -> viewer.getCurrentStepNumber() == 3);
        TestSupport.waitFor("the machine's fabric", () -> "StretchLight".equals(viewer.getCurrentSelectedFabric()));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletViewerFollowsTheMachine() {
        View root = start("tablet-follow@sync.test");
        ProjectStepViewer viewer = openToteBag(root);
        root.findViewById(R.id.selector_sync_button).performClick();
        connectButtonOf("Sewing machine 1").performClick();
        TestSupport.waitFor("connected", () -> activity.getSyncManager().isConnected());

        // Zero-based step 2 is the third step; on the tablet layout the viewer follows the machine
        // in the same way.
        server.setMachineStep("machine-1", 2);
        server.setMachineFabric("machine-1", "Leather");
        TestSupport.waitFor("the viewer at step 3", () -> viewer.getCurrentStepNumber() == 2);
        TestSupport.waitFor("the machine's fabric", () -> "Leather".equals(viewer.getCurrentSelectedFabric()));
    }
}
