/*
 * Robolectric tests that drive MainActivity through the group selector, the project viewer, the
 * enlarged image, the video dialog and the content screen, against the server returned by
 * TestSupport. Each test starts a returning user through start, which waits for the cloud group to
 * appear, and then clicks by visible text and checks texts, fragments, server requests or the
 * analytics event bodies the server received. Tests marked xlarge-land get the tablet layout with
 * master and detail panes; the others get the phone layout with one fragment at a time. The
 * helpers at the end page the step list, move the main looper's clock forward for the player and
 * build two-finger touch events for a pinch.
 */
package com.eldarex.projectreader;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldarex.projectreader.Fragments.ContentFragment;
import com.eldarex.projectreader.Fragments.ProjectStepViewer;
import com.eldarex.projectreader.Fragments.SelectorFilterFragment;
import com.eldarex.projectreader.Fragments.SelectorProjectFragment;
import com.eldarex.projectreader.GUI.CustomImageZoomer;
import com.eldarex.projectreader.Web.S3Manager;
import com.eldarex.projectreader.Project.Parsing.ProjectManagerParserTask;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse the group tree, open a project, and the viewer with its image, video and content screens. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAndViewTest {
    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void closeActivities() {
        TestSupport.closeActivities();
    }

    /**
     * Runs before every test, so no test sees a tree parsed by the one before it.
     */
    @Before
    public void freshProjects() {
        // The parsed projects are cached statically for the chosen machine; each test parses its own.
        ProjectManagerParserTask.setProjectManager(null);
    }

    /**
     * A click on a group shows its name in capitals as a heading above its subgroups, and a click
     * on that heading goes up one level: Home Decor, then Table Linens, then TABLE LINENS returns
     * to the Home Decor level.
     */
    @Test
    public void phoneBrowsesTheGroupTreeOfTheChosenMachine() {
        MainActivity activity = start("browse-phone@example.com", "machine-a", false);
        assertEquals(List.of("Home Decor", "Bags", "My cloud projects"), texts(activity));

        click(activity, "Home Decor");
        assertEquals(List.of("HOME DECOR", "Techniques and tutorials", "Table Linens"), texts(activity));
        click(activity, "Table Linens");
        assertEquals(List.of("TABLE LINENS", "TABLE RUNNER"), texts(activity));
        click(activity, "TABLE LINENS");
        assertEquals(List.of("HOME DECOR", "Techniques and tutorials", "Table Linens"), texts(activity));
        // Back from the first group level returns to the top-level groups instead of closing the
        // activity, which is what the isFinishing check confirms.
        activity.onBackPressed();
        idle();
        assertEquals(List.of("Home Decor", "Bags", "My cloud projects"), texts(activity));
        assertFalse(activity.isFinishing());
    }

    /**
     * On a tablet the master pane lists groups and the detail pane shows the project grid filtered
     * by the chosen group: Home Decor leaves only SIMPLE PILLOW, and Bags leaves only TOTE BAG.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletBrowsesGroupsBesideTheProjectGridOfTheChosenMachine() {
        MainActivity activity = start("browse-tablet@example.com", "machine-b", false);
        View master = activity.findViewById(R.id.main_master_container);
        View detail = activity.findViewById(R.id.main_detail_container);
        assertTrue(activity.getCurrentTabletDetailFragment() instanceof SelectorProjectFragment);
        assertEquals(List.of("Home Decor", "Bags", "My cloud projects"), AppStart.visibleTexts(master));
        assertEquals(List.of("SIMPLE PILLOW", "TOTE BAG", "CLOUD TOTE"), AppStart.visibleTexts(detail));

        // The group names are looked up in the master pane only, so the same text elsewhere on
        // screen cannot be hit.
        TestSupport.click(master, "Home Decor");
        assertEquals(List.of("HOME DECOR"), AppStart.visibleTexts(master));
        assertEquals(List.of("SIMPLE PILLOW"), AppStart.visibleTexts(detail));
        // Clicking the heading returns the master pane to the top-level groups.
        TestSupport.click(master, "HOME DECOR");
        assertEquals(List.of("Home Decor", "Bags", "My cloud projects"), AppStart.visibleTexts(master));
        TestSupport.click(master, "Bags");
        assertEquals(List.of("TOTE BAG"), AppStart.visibleTexts(detail));
    }

    /** The device language changes while the main screen waits in the background; both panes follow it. */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletFollowsALanguageChangeInBothPanes() {
        // The activity is stopped before the language changes, so the change reaches it both
        // through the broadcast and through the configuration change on restart.
        TestSupport.returningUser("language-tablet@example.com", "machine-b", false);
        ActivityController<MainActivity> controller = TestSupport.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.waitFor("the selector", () -> texts(activity).containsAll(List.of("My cloud projects", "TOTE BAG")));
        // Locale.setDefault changes the whole JVM, so the old default is restored in finally even
        // if an assertion fails.
        Locale english = Locale.getDefault();
        try {
            controller.pause().stop();
            Locale.setDefault(Locale.GERMANY);
            Configuration german = new Configuration(activity.getResources().getConfiguration());
            german.setLocale(Locale.GERMANY);
            // The broadcast is sent while the activity is stopped; idle delivers it before the
            // configuration change is applied.
            activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            idle();
            // configurationChange either calls onConfigurationChanged or recreates the activity;
            // the assertSame below checks the controller still holds the same instance.
            controller.configurationChange(german);
            controller.restart().start().resume();
            idle();
            assertSame(activity, controller.get());
            // Only translated names change: Bags becomes Taschen and TOTE BAG becomes TRAGETASCHE,
            // while the other names stay as they are.
            assertEquals(List.of("Home Decor", "Taschen", "My cloud projects"), AppStart.visibleTexts(activity.findViewById(R.id.main_master_container)));
            assertEquals(List.of("SIMPLE PILLOW", "TRAGETASCHE", "CLOUD TOTE"), AppStart.visibleTexts(activity.findViewById(R.id.main_detail_container)));
            // Exactly one filter fragment must remain; if another one were added on restart, the
            // count would be 2.
            assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SelectorFilterFragment).count());
        } finally {
            Locale.setDefault(english);
        }
    }

    /**
     * The project folder is deleted first, so opening the project has to fetch the package again.
     */
    @Test
    public void phoneOpensABundledProjectAfterDownloadingItsGraphics() {
        MainActivity activity = start("open-phone@example.com", "machine-a", false);
        File folder = new File(activity.getS3Manager().getProjectFolder(), "10000002-Tote_Bag");
        S3Manager.deleteRecursive(folder);
        // The download count is taken before opening, and the check below compares against it, so
        // requests for the same package made earlier do not matter.
        long downloads = joses("10000002-Tote_Bag");

        ProjectStepViewer viewer = openTote(activity);
        assertEquals("10000002", viewer.getProjectIdentifier());
        assertEquals(downloads + 1, joses("10000002-Tote_Bag"));
        assertTrue(new File(folder, "graphics/cut.png").isFile());
        // The first page shows the title, the step counter "1 of 5" and the abstract.
        assertTrue(texts(activity).containsAll(List.of("Tote Bag", "1 of 5", "A lined tote bag with two sturdy handles.")));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletOpensADownloadedProjectInTheDetailPane() {
        // The pillow's folder is deleted so that it is downloaded again, and the request count
        // checks exactly one fetch.
        MainActivity activity = start("open-tablet@example.com", "machine-a", false);
        S3Manager.deleteRecursive(new File(activity.getS3Manager().getProjectFolder(), "10000001-Simple_Pillow"));
        long downloads = joses("10000001-Simple_Pillow");
        TestSupport.click(activity.findViewById(R.id.main_detail_container), "SIMPLE PILLOW");
        // waitFor only sees that the detail fragment was swapped; idle then runs what the main
        // looper still holds before the pane's texts are read.
        TestSupport.waitFor("the viewer", () -> activity.getCurrentTabletDetailFragment() instanceof ProjectStepViewer);
        idle();

        assertEquals("10000001", ((ProjectStepViewer) activity.getCurrentTabletDetailFragment()).getProjectIdentifier());
        // While the viewer fills the detail pane, the master pane keeps the filter fragment.
        assertTrue(activity.getCurrentTabletMasterFragment() instanceof SelectorFilterFragment);
        assertTrue(AppStart.visibleTexts(activity.findViewById(R.id.main_detail_container)).contains("Simple Pillow"));
        assertEquals(downloads + 1, joses("10000001-Simple_Pillow"));
    }

    /**
     * getCurrentStepNumber counts from 0 while the counter text counts from 1, so step 1 is shown
     * as "2 of 5".
     */
    @Test
    public void viewerShowsAbstractMaterialsAndStepsPagesAndOpensAMaterialLink() {
        MainActivity activity = start("viewer@example.com", "machine-a", false);
        ProjectStepViewer viewer = openTote(activity);
        View screen = viewer.getView();

        page(screen, R.id.step_right_button);
        assertEquals(1, viewer.getCurrentStepNumber());
        assertTrue(texts(activity).containsAll(List.of("2 of 5", "Materials", "• Heavy canvas, 0.7 m\n• Lining fabric, 0.7 m\n• Matching thread\n")));
        page(screen, R.id.step_right_button);
        assertEquals(2, viewer.getCurrentStepNumber());
        assertTrue(texts(activity).containsAll(List.of("3 of 5", "Cut the pieces", "Cut two outer pieces, two lining pieces and two handle strips.")));
        // The cutting step, at adapter position 2, has a visible button for its image or video.
        assertEquals(View.VISIBLE, row(screen, 2).findViewById(R.id.step_presentable_button).getVisibility());
        page(screen, R.id.step_left_button);
        assertEquals(1, viewer.getCurrentStepNumber());
        TextView materials = row(screen, 1).findViewById(R.id.step_body_text_view);
        // The materials text is a Spanned whose links are ClickableSpans; the first link is
        // clicked directly, without a touch event.
        Spanned text = (Spanned) materials.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(materials);
        // Robolectric records the started intent instead of opening a browser, and the test reads
        // the action and the URL from it.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://fabrics.example/heavy-canvas", browser.getDataString());
    }

    @Test
    public void enlargedImagePinchZoomReportsItsScale() {
        // Statistics are allowed for this user, because the zoom is checked through the event it
        // sends to the server.
        MainActivity activity = start("image@example.com", "machine-a", true);
        View screen = openTote(activity).getView();
        page(screen, R.id.step_right_button);
        page(screen, R.id.step_right_button);
        // The image button of step 2 opens the dialog fragment tagged ImagePopUp, which holds the
        // zooming view.
        row(screen, 2).findViewById(R.id.step_presentable_button).performClick();
        idle();

        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ImagePopUp");
        View zoomer = dialog.getDialog().findViewById(R.id.enlargedImage);
        assertTrue(zoomer instanceof CustomImageZoomer);
        // The fingers start 400 pixels apart, move to 450 and then to 900, and lift; the event
        // sent must carry a zoom of 2.0.
        pinch(zoomer, 400, 450, 900);
        // Sending the event is asynchronous, so the server's event bodies are polled until one has
        // the event id and the zoom parameter.
        TestSupport.waitFor("the zoom event", () -> TestSupport.server().eventBodies().stream()
                .anyMatch(b -> b.contains("\"enlarge-image-zoomed\"") && b.contains("<parameter key=\"zoom\" type=\"FLOAT\">2.0</parameter>")));
    }

    @Test
    public void stepVideoPlaysTheBundledFileWithItsControls() {
        MainActivity activity = start("video@example.com", "machine-a", false);
        DialogFragment dialog = openVideo(activity);
        PlayerView playerView = dialog.getDialog().findViewById(R.id.playerView);
        Player player = playerView.getPlayer();
        // The media item points at the video file inside the app's assets for the tote bag
        // project.
        assertEquals("file:///android_asset/projects/10000002-Tote_Bag/step_video.mp4", player.getCurrentMediaItem().playbackProperties.uri.toString());
        // The duration becomes known only once the player has loaded the file, so the checks below
        // wait for it.
        TestSupport.waitFor("the local file to load", () -> player.getDuration() > 0);
        assertEquals(null, player.getPlayerError());
        // Playback starts by itself; each press of the play button toggles playWhenReady.
        assertTrue(player.getPlayWhenReady());
        playerView.findViewById(R.id.playButton).performClick();
        assertFalse(player.getPlayWhenReady());
        playerView.findViewById(R.id.playButton).performClick();
        assertTrue(player.getPlayWhenReady());

        // Left in the pause before the looped section starts again: the restart goes with the dialog.
        playerView.findViewById(R.id.loopButton).performClick();
        // Each poll moves the clock 100 ms on until the looped section ends and the player pauses.
        TestSupport.waitFor("the pause at the section's end", () -> {
            play(100);
            return !player.getPlayWhenReady();
        });
        dialog.getDialog().onBackPressed();
        // One more second of clock would cover the restart after the pause; the dialog fragment
        // must be gone after it.
        play(1000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("VideoView"));
    }

    @Test
    public void sectionPlayedToItsEndIsPolledOnceASecondAndReportedEndedOnce() {
        // Statistics are allowed, so the video events reach the server.
        MainActivity activity = start("video-end@example.com", "machine-a", true);
        DialogFragment dialog = openVideo(activity);
        Player player = ((PlayerView) dialog.getDialog().findViewById(R.id.playerView)).getPlayer();
        TestSupport.waitFor("the player to be ready", () -> player.getPlaybackState() == Player.STATE_READY);
        // Four seconds: one poll a second, and the one-second section ends and stays paused.
        ShadowLog.clear();
        // 40 steps of 100 ms of clock each make the four seconds.
        for (int i = 0; i < 40; i++) {
            play(100);
        }
        assertFalse(player.getPlayWhenReady());
        assertEquals(4, ShadowLog.getLogsForTag("VideoFragment").stream().filter(log -> log.msg.startsWith("Current time:")).count());

        // The end is reported by the poll that finds it, not by each later poll, nor again on leaving.
        dialog.getDialog().onBackPressed();
        TestSupport.waitFor("the video viewer's exit", () -> TestSupport.server().eventBodies().stream()
                .anyMatch(b -> b.contains("\"view-exited\"") && b.contains(">video-viewer<")));
        // Exactly one stop event across all event bodies, even though later polls and the exit
        // also see the ended section.
        assertEquals(1, TestSupport.server().eventBodies().stream().filter(b -> b.contains("\"video-stops-playing\"")).count());
    }

    @Test
    public void contentListsTheProjectsSewables() {
        MainActivity activity = start("content@example.com", "machine-a", false);
        View screen = openTote(activity).getView();
        // The content button swaps the phone fragment for the content screen, which lists the
        // project's single sewable as "1".
        screen.findViewById(R.id.viewer_content_button).performClick();
        idle();

        assertTrue(activity.getCurrentPhoneFragment() instanceof ContentFragment);
        View content = activity.getCurrentPhoneFragment().getView();
        assertEquals(List.of("1"), AppStart.visibleTexts(content));
    }

    /**
     * Unlike the tablet test, the activity is only paused, not stopped, so the new names must
     * appear through onResume.
     */
    @Test
    public void selectorNamesFollowANewLocaleOnResume() {
        TestSupport.returningUser("locale@example.com", "machine-a", false);
        ActivityController<MainActivity> controller = TestSupport.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.waitFor("the selector", () -> texts(activity).contains("My cloud projects"));
        Locale english = Locale.getDefault();
        try {
            controller.pause();
            Locale.setDefault(Locale.GERMANY);
            activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            idle();
            controller.resume();
            idle();
            assertEquals(List.of("Home Decor", "Taschen", "My cloud projects"), texts(activity));
            // The translated group still works as a link: Taschen opens with its heading and the
            // translated project row.
            click(activity, "Taschen");
            assertEquals(List.of("TASCHEN", "TRAGETASCHE"), texts(activity));
        } finally {
            Locale.setDefault(english);
        }
    }

    /** How often the stand-in's bucket served the project's package. */
    static long joses(String folder) {
        // Counts request lines containing the package path, so any method or query string around
        // it still matches.
        return TestSupport.server().requests().stream().filter(r -> r.contains("projects/" + folder + ".jos")).count();
    }

    /** Presses a step arrow and lets the list scroll. */
    static void page(View screen, int arrow) {
        screen.findViewById(arrow).performClick();
        // The step list scrolls smoothly on the main looper's clock, which Robolectric holds; two
        // seconds of clock let the scroll finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Pages to the tote bag's video step and opens its video. */
    static DialogFragment openVideo(MainActivity activity) {
        // Three presses from step 0 reach the video step at adapter position 3.
        View screen = openTote(activity).getView();
        for (int i = 0; i < 3; i++) {
            page(screen, R.id.step_right_button);
        }
        row(screen, 3).findViewById(R.id.step_presentable_button).performClick();
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VideoView");
    }

    /** Moves the clock on, which the player's position follows, and gives the player's own thread a moment. */
    static void play(long millis) {
        // The main looper's clock drives the player's position, but the player also works on its
        // own thread, which the clock does not control, so 20 ms of real time are given to it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        LockSupport.parkNanos(20_000_000);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the list
     * must already have scrolled to the position.
     */
    static View row(View screen, int position) {
        RecyclerView list = screen.findViewById(R.id.viewer_step_recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Two fingers pressed the first distance apart on the view, then moved to each further distance, then lifted. */
    static void pinch(View view, float... spans) {
        // Both fingers sit symmetrically around x = 200. For the spans 400, 450, 900 they go down
        // at 0 and 400, move to -25 and 425, then -250 and 650, and lift there.
        long t = SystemClock.uptimeMillis();
        float c = 200;
        float first = spans[0] / 2, last = spans[spans.length - 1] / 2;
        // Places pointer index 1 in the action's pointer-index bits, so the POINTER_DOWN and
        // POINTER_UP events refer to the second finger.
        int secondFinger = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // ACTION_DOWN is built with one pointer, so only the first finger's x is used; the second
        // finger's x is ignored.
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, 1, c - first, c + first));
        view.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | secondFinger, 2, c - first, c + first));
        for (int i = 1; i < spans.length; i++) {
            // Each move is stamped 20 ms after the one before it, starting at t + 20.
            view.dispatchTouchEvent(event(t + 20 * i, MotionEvent.ACTION_MOVE, 2, c - spans[i] / 2, c + spans[i] / 2));
        }
        // The second finger lifts at t + 100 and the first at t + 120, both at the last span.
        view.dispatchTouchEvent(event(t + 100, MotionEvent.ACTION_POINTER_UP | secondFinger, 2, c - last, c + last));
        view.dispatchTouchEvent(event(t + 120, MotionEvent.ACTION_UP, 1, c - last, c + last));
    }

    /** A touch event with one or two fingers on a horizontal line at y = 200. */
    static MotionEvent event(long time, int action, int pointers, float x0, float x1) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        // Pointer ids are the indexes 0 and 1, which match the pointer index encoded in
        // secondFinger.
        for (int i = 0; i < pointers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Down time and event time are both the given time; meta state, button state, device, edge
        // flags, source and flags are all 0, and both precisions are 1.
        return MotionEvent.obtain(time, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Logs in a returning user for the given machine, with or without permission for usage
     * statistics, and sets the main screen up.
     */
    static MainActivity start(String email, String machine, boolean allowStatistics) {
        TestSupport.returningUser(email, machine, allowStatistics);
        MainActivity activity = TestSupport.buildActivity(MainActivity.class).setup().get();
        // The cloud group joins the tree once the user's cloud file is downloaded.
        TestSupport.waitFor("the selector", () -> texts(activity).contains("My cloud projects"));
        return activity;
    }

    /**
     * Opens the Bags group, then the tote bag project, and waits until the phone fragment is the
     * viewer.
     */
    static ProjectStepViewer openTote(MainActivity activity) {
        click(activity, "Bags");
        click(activity, "TOTE BAG");
        TestSupport.waitFor("the viewer", () -> activity.getCurrentPhoneFragment() instanceof ProjectStepViewer);
        idle();
        return (ProjectStepViewer) activity.getCurrentPhoneFragment();
    }

    /**
     * Texts of the whole window, including any dialog decorations attached to it.
     */
    static List<String> texts(MainActivity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Runs every task already due on the main looper without moving the clock.
     */
    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void click(MainActivity activity, String text) {
        TestSupport.click(activity.getWindow().getDecorView(), text);
    }
}
