/*
 * Robolectric tests for cloud projects, which the app downloads from the server's file area into a
 * private folder and shows as a group in the project tree, and for the analytics events it sends
 * when statistics are allowed. The server can hide and show cloud files between steps, and each
 * test puts its hidden or shown state back in finally, so the next test finds the usual files. The
 * project manager cache is cleared before each test, so no tree from an earlier test is reused,
 * and the activities are closed after each test. Events are identified by their id and by the time
 * the app stamped on them, so eventsSince ignores events from earlier tests.
 */
package com.eldarex.projectreader;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldarex.projectreader.Fragments.SelectorFilterFragment;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.Node;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Project.Parsing.ProjectManagerParserTask;
import com.eldarex.projectreader.Project.ProjectTree.GroupCategoryItem;
import com.eldarex.projectreader.Settings.ProjectReaderSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cloud projects from the file area, and analytics events, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CloudAndAnalyticsTest {

    private static final String CLOUD_ID = "20000001-Cloud_Tote";
    private static final String CLOUD_GROUP = "My cloud projects";
    private static final String CLOUD_ROW = "CLOUD TOTE";
    /**
     * Captures the id and the millisecond time of the first event element in a body.
     */
    private static final Pattern EVENT = Pattern.compile("<event id=\"([^\"]*)\" time=\"(\\d+)\"");

    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
        // A project tree parsed by an earlier test would still hold that test's cloud group.
        ProjectManagerParserTask.setProjectManager(null);
    }

    @After
    public void tearDown() {
        TestSupport.closeActivities();
    }

    @Test
    public void cloudProjectIsDownloadedShownOpenedAndLeavesWhenRemoved() {
        // The time is taken before the start, so every event of this test is stamped at or after
        // it.
        long since = System.currentTimeMillis();
        MainActivity activity = start("cloud-job@example.com", false);
        TestSupport.waitFor("the cloud group", () -> texts(activity).contains(CLOUD_GROUP));
        assertTrue(new File(cloudFolder(activity), "project.xml").isFile());
        List<String> requests = server.requests();
        // Each call name is also the assertion message, so a failure names the missing request.
        for (String call : Arrays.asList("hasFileArea", "getMetaData", "getFile")) {
            assertTrue(call, requests.contains("POST /server/rest/filearea/" + call + "/"));
        }

        TestSupport.click(activity.getWindow().getDecorView(), CLOUD_GROUP);
        TestSupport.waitFor("the cloud project row", () -> texts(activity).contains(CLOUD_ROW));
        TestSupport.click(activity.getWindow().getDecorView(), CLOUD_ROW);
        TestSupport.waitFor("the cloud project in the viewer", () -> texts(activity).contains("Cut the pieces"));

        // Hiding the file on the server and then returning to the selector makes the next scan
        // remove the group and its folder.
        server.hideCloudFile(CLOUD_ID);
        try {
            // Back on the selector, its onResume starts the next scan.
            activity.onBackPressed();
            TestSupport.waitFor("the cloud group to leave", () -> texts(activity).contains("Bags") && !texts(activity).contains(CLOUD_GROUP));
            assertFalse(cloudFolder(activity).exists());
        } finally {
            // The file is shown again even if the wait fails, so later tests still find it.
            server.showCloudFile(CLOUD_ID);
        }
        // Usage statistics are not allowed for this user: none of the steps above sent an event.
        assertEquals(Collections.emptyList(), eventsSince(since));
    }

    /** Folders that interrupted downloads left without their project.xml, or with an empty one, are passed over. */
    @Test
    public void aFolderWithoutItsProjectIsPassedOverAndTheScanGoesOn() throws Exception {
        // Two broken folders are created in the cloud folder before the app starts: one with only
        // a graphics folder and one with an empty project.xml.
        File cloud = TestSupport.context().getDir(Constants.getMySewnetFolderName(), Context.MODE_PRIVATE);
        assertTrue(new File(cloud, "20000009-Cut_Short/graphics").mkdirs());
        assertTrue(new File(cloud, "20000008-Empty").mkdirs());
        assertTrue(new File(cloud, "20000008-Empty/project.xml").createNewFile());
        MainActivity activity = start("cloud-cut-short@example.com", false);
        TestSupport.waitFor("the cloud group", () -> texts(activity).contains(CLOUD_GROUP));
        // Only the downloaded cloud project counts; neither broken folder adds an identifier or
        // stops the scan.
        assertEquals(1, cloudGroups(activity).get(0).getProjectIdentifiers().size());
    }

    /** Two cloud files downloaded at once, each by its own task, give one group holding both. */
    @Test
    public void twoCloudFilesAtOnceGiveOneGroup() {
        server.showCloudFile(TestSupport.SECOND_CLOUD_ID);
        try {
            MainActivity activity = start("cloud-two@example.com", false);
            // Both projects in a single group; if the two downloads had each added their own
            // group, the size would be 2.
            TestSupport.waitFor("both cloud projects", () -> cloudGroups(activity).size() == 1
                    && cloudGroups(activity).get(0).getProjectIdentifiers().containsAll(List.of("20000001", "20000002")));
            TestSupport.click(activity.getWindow().getDecorView(), CLOUD_GROUP);
            TestSupport.waitFor("both rows", () -> texts(activity).containsAll(List.of(CLOUD_ROW, "CLOUD POUCH")));
            assertEquals(1, cloudGroups(activity).size());
        } finally {
            server.hideCloudFile(TestSupport.SECOND_CLOUD_ID);
        }
    }

    /** On the first run the guide covers the main screen while the cloud files come in; closed, they show. */
    @Test
    public void cloudFilesDownloadedWhileTheGuideShowsAppearOnceItCloses() {
        server.hideCloudFile(CLOUD_ID);
        try {
            TestSupport.returningUser("cloud-guide@example.com", "machine-a", false);
            // These settings make the main activity start the guide activity on its first setup,
            // which the next lines check.
            SharedPreferencesContext.saveSettings(TestSupport.context(), new ProjectReaderSettings(false, true, "guide-device"));
            ActivityController<MainActivity> main = TestSupport.buildActivity(MainActivity.class).setup();
            Intent guide = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), guide.getComponent().getClassName());
            // The first metadata request shows that a scan is under way before the main activity
            // is stopped behind the guide.
            TestSupport.waitFor("the first scan", () -> server.requests().contains("POST /server/rest/filearea/getMetaData/"));
            main.pause().stop();
            ActivityController<HelpActivity> help = TestSupport.buildActivity(HelpActivity.class, guide).setup();

            // A scan that began before the guide came up finds two files, and they come in while the guide shows.
            server.showCloudFile(CLOUD_ID);
            server.showCloudFile(TestSupport.SECOND_CLOUD_ID);
            // A scan is started directly on the selector fragment while the main activity is
            // stopped and the guide is showing.
            main.get().getFragmentWithType(SelectorFilterFragment.class).checkUsersFileAreaAndDownloadProject();
            File cloud = main.get().getDir(Constants.getMySewnetFolderName(), Context.MODE_PRIVATE);
            TestSupport.waitFor("both downloads", () -> new File(cloud, CLOUD_ID + "/project.xml").isFile()
                    && new File(cloud, TestSupport.SECOND_CLOUD_ID + "/project.xml").isFile());

            // The guide is closed and destroyed before the main activity returns to resumed.
            help.get().onBackPressed();
            help.pause().stop().destroy();
            main.restart().start().resume();
            // The scan that the return starts finds both projects on the device; the next comes 30 s later.
            TestSupport.waitFor("the cloud group before the next scan", 15000, () -> texts(main.get()).contains(CLOUD_GROUP));
            TestSupport.click(main.get().getWindow().getDecorView(), CLOUD_GROUP);
            TestSupport.waitFor("both rows", () -> texts(main.get()).containsAll(List.of(CLOUD_ROW, "CLOUD POUCH")));
            // Files from the scan under the guide and from the scan on return must still make a
            // single group.
            assertEquals(1, cloudGroups(main.get()).size());
        } finally {
            server.showCloudFile(CLOUD_ID);
            server.hideCloudFile(TestSupport.SECOND_CLOUD_ID);
        }
    }

    /**
     * Cloud groups are found among the top-level children of the tree by their fixed identifier; a
     * list is returned so tests can check there is only one.
     */
    private static List<GroupCategoryItem> cloudGroups(MainActivity activity) {
        List<GroupCategoryItem> groups = new ArrayList<>();
        for (Node child : activity.getProjectManager().getTreeRoot().getChildren()) {
            if (child.getValue().getIdentifier().equals("mysewnet-group")) {
                groups.add(child.getValue());
            }
        }
        return groups;
    }

    @Test
    public void allowedAnalyticsEventsReachTheServer() {
        long since = System.currentTimeMillis();
        MainActivity activity = start("analytics-job@example.com", true);
        TestSupport.waitFor("the cloud group", () -> texts(activity).contains(CLOUD_GROUP));
        TestSupport.click(activity.getWindow().getDecorView(), CLOUD_GROUP);
        TestSupport.waitFor("the cloud project row", () -> texts(activity).contains(CLOUD_ROW));
        TestSupport.click(activity.getWindow().getDecorView(), CLOUD_ROW);
        TestSupport.waitFor("the viewer", () -> texts(activity).contains("Cut the pieces"));
        // Moves to the next step so that a step-changed event is sent.
        activity.findViewById(R.id.step_right_button).performClick();
        // The step is reported when the scroll comes to rest, so the clock must move.
        TestSupport.waitFor("step-changed", () -> {
            // Each poll moves the clock 100 ms on, so the scroll can come to rest and the step be
            // reported.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return eventsSince(since).contains("step-changed");
        });
        activity.onBackPressed();
        TestSupport.waitFor("back-button-pressed", () -> eventsSince(since).contains("back-button-pressed"));
        // The ids received so far are the assertion message, so a failure shows which events did
        // arrive.
        assertTrue(eventsSince(since).toString(), eventsSince(since).containsAll(Arrays.asList(
                "view-entered", "category-changed", "loaded-project", "view-exited", "step-changed")));
    }

    /**
     * Waits only for the Bags group, which comes from the bundled projects, so tests can wait for
     * the cloud group themselves.
     */
    private MainActivity start(String email, boolean allowStatistics) {
        TestSupport.returningUser(email, "machine-a", allowStatistics);
        MainActivity activity = TestSupport.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("the selector", () -> texts(activity).contains("Bags"));
        return activity;
    }

    private static List<String> texts(MainActivity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * The cloud project's folder inside the app's private cloud folder; it is not checked whether
     * it exists.
     */
    private static File cloudFolder(MainActivity activity) {
        return new File(activity.getDir(Constants.getMySewnetFolderName(), Context.MODE_PRIVATE), CLOUD_ID);
    }

    /** Ids of the analytics events the stand-in received that the app stamped at or after the given time. */
    private List<String> eventsSince(long since) {
        // Only the first event in each body is read, and its time is compared with since as a
        // long.
        List<String> ids = new ArrayList<>();
        for (String body : server.eventBodies()) {
            Matcher m = EVENT.matcher(body);
            if (m.find() && Long.parseLong(m.group(2)) >= since) {
                ids.add(m.group(1));
            }
        }
        return ids;
    }
}
