/*
 * Robolectric tests reach SettingsActivity from MainActivity and exercise its rows by adapter
 * position: 1 statistics switch, 2 machine, 5 logout, 7 privacy policy, 8 portal, 9 licences, 10
 * version. openSettings builds main, waits for the selector and the cloud projects, then pauses
 * and stops main and builds settings from the intent main started. backToMain presses back and
 * replays the lifecycle onto main, so main's resume work (reparsing, analytics) runs. Machine
 * changes are checked on both layouts: on a phone through a MachineSelectionActivity result, on a
 * tablet inside the detail pane.
 */
package com.eldarex.projectreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.eldarex.projectreader.Fragments.LicenseFragment;
import com.eldarex.projectreader.Fragments.SettingsFragment;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Project.Parsing.ProjectManagerParserTask;
import com.eldarex.projectreader.Settings.SettingsManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings opened from the main screen's settings button: the list, machine change, logout, links, licences and back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @After
    public void closeActivities() {
        TestSupport.closeActivities();
    }

    /**
     * Set only by openSettings and read by the tests and the other helpers, so each test calls
     * openSettings first.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private ActivityController<SettingsActivity> settingsController;
    private SettingsActivity settings;

    @Before
    public void resetParsedProjects() {
        // The parsed projects are kept in a static between tests; each test starts with none.
        ProjectManagerParserTask.setProjectManager(null);
    }

    @Test
    public void listShowsStatisticsMachineAccountAndVersionAndStoresTheSwitch() {
        // The arguments are the account email, the stored machine id and whether statistics are
        // allowed.
        openSettings("settings-list@example.com", "machine-a", false);
        List<String> texts = AppStart.visibleTexts(settings.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Machine A\u2122"));
        assertTrue(texts.toString(), texts.contains("settings-list@example.com"));

        Switch statistics = row(1).findViewById(R.id.settings_settings_switch);
        assertFalse(statistics.isChecked());
        statistics.performClick();
        // The switch is written through at once; a fresh SettingsManager reads the stored value.
        assertTrue(new SettingsManager(settings).allowUserStatistics());

        // Row 10 must show the build's VERSION_NAME.
        assertEquals(BuildConfig.VERSION_NAME, ((TextView) row(10).findViewById(R.id.settings_app_version_textview)).getText().toString());
    }

    @Test
    public void phoneMachineChangeGoesThroughMachineSelectionAndReparsesOnReturn() {
        openSettings("settings-machine-phone@example.com", "machine-a", false);
        row(2).performClick();
        // On a phone, the machine row starts MachineSelectionActivity for a result.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MachineSelectionActivity.class.getName(), intent.getComponent().getClassName());
        MachineSelectionActivity selection = TestSupport.buildActivity(MachineSelectionActivity.class, intent).setup().get();
        // On a phone the radio group is in the selection activity's content view; the tablet test
        // passes the detail container to the same helper.
        chooseMachine(selection.findViewById(android.R.id.content), "Machine B");
        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        // The settings list updates only once this result is delivered.
        shadowOf(settings).receiveResult(intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        TestSupport.waitFor("the new machine in the list", () -> texts(settings).contains("Machine B"));

        backToMain();
        // Back on main, the projects must be parsed again for the new machine.
        assertReparsedFor("machine-b");
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletMachineChangeInDetailPaneAndReparsesOnReturn() {
        openSettings("settings-machine-tablet@example.com", "machine-a", false);
        row(2).performClick();
        // On a tablet the machine choice opens in the detail pane, so settings stays open after
        // Ok.
        TestSupport.waitFor("the machine pane", () -> settings.isMachineDetailFragmentVisibile() != null);
        chooseMachine(settings.findViewById(R.id.settings_detail_container), "Machine B");
        assertFalse(settings.isFinishing());
        TestSupport.waitFor("the new machine in the list", () -> texts(settings).contains("Machine B"));

        // This back press only removes the detail pane; the one in backToMain leaves settings.
        settings.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.settings_detail_container));
        backToMain();
        assertReparsedFor("machine-b");
    }

    @Test
    public void logoutCancelKeepsAllAndYesRemovesCloudProjectsAccountAndShowsLogin() {
        openSettings("settings-logout@example.com", "machine-a", false);
        File cloud = main.getDir(Constants.getMySewnetFolderName(), 0);
        File cloudProject = new File(cloud, "20000001-Cloud_Tote");
        // The cloud project is downloaded in the background, so the test waits for its project.xml
        // before trying logout.
        TestSupport.waitFor("the downloaded cloud project", () -> new File(cloudProject, "project.xml").exists());

        row(5).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel must leave the account, the cloud files and the settings screen as they were.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor("the dialog to close", () -> !dialog.isShowing());
        assertFalse(settings.isFinishing());
        assertNotNull(SharedPreferencesContext.loadUser(settings));
        assertTrue(new File(cloudProject, "project.xml").exists());

        row(5).performClick();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Yes removes the saved account and the cloud project, finishes settings and starts login.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(SharedPreferencesContext.loadUser(settings));
        assertFalse(cloudProject.exists());
        assertTrue(settings.isFinishing());
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The mask ignores other flag bits; NEW_TASK with CLEAR_TASK makes login start a fresh
        // task, with main and settings gone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        LoginActivity loginActivity = TestSupport.buildActivity(LoginActivity.class, login).setup().get();
        TestSupport.waitFor("the login form", () -> texts(loginActivity).contains("Email address") && texts(loginActivity).contains("Log in"));
    }

    @Test
    public void privacyPolicyAndPortalOpenTheirUrls() {
        openSettings("settings-links@example.com", "machine-a", false);
        row(7).performClick();
        // Each link starts an ACTION_VIEW intent for the URL that FlavorUtils gives.
        assertViewed(FlavorUtils.getPrivacyPolicyURL());
        row(8).performClick();
        assertViewed(FlavorUtils.getMySewnetPortalURL());
    }

    @Test
    public void phoneLicencesShowFullScreenWithHeaderAndBackReturnsToList() {
        openSettings("settings-licence-phone@example.com", "machine-a", false);
        row(9).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // On a phone the licence fragment replaces the list in the single container and shows its
        // own header.
        Fragment shown = settings.getSupportFragmentManager().findFragmentById(R.id.settings_activity_container);
        assertTrue(shown instanceof LicenseFragment);
        assertTrue(shown.getView().findViewById(R.id.license_header_container).isShown());
        assertTrue(AppStart.visibleTexts(shown.getView()).contains("Licences"));
        assertLicencePage(shown);

        settings.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.settings_activity_container) instanceof SettingsFragment);
        assertFalse(settings.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletLicencesShowInDetailPane() {
        openSettings("settings-licence-tablet@example.com", "machine-a", false);
        row(9).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment shown = settings.getSupportFragmentManager().findFragmentById(R.id.settings_detail_container);
        assertTrue(shown instanceof LicenseFragment);
        // On a tablet the header is hidden because the settings list stays beside it in the master
        // pane.
        assertFalse(shown.getView().findViewById(R.id.license_header_container).isShown());
        assertLicencePage(shown);
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.settings_master_container) instanceof SettingsFragment);
    }

    @Test
    public void backFromSettingsReturnsToTheProjectSelector() {
        openSettings("settings-back@example.com", "machine-a", true);
        // Baseline, so only events sent after this point are searched.
        int eventsBefore = TestSupport.server().eventBodies().size();
        backToMain();
        assertTrue(texts(main).contains("Bags"));
        // One event body must name settings as exited and project-selector as entered.
        TestSupport.waitFor("the settings exit event naming the selector", () -> since(TestSupport.server().eventBodies(), eventsBefore).stream().anyMatch(body ->
                        body.contains("key=\"view-exited\" type=\"STRING\">settings<")
                                && body.contains("key=\"view-entered\" type=\"STRING\">project-selector<")));
    }

    /** A parse that an ended main screen cut short is redone once, not again at every return. */
    @Test
    public void parsingCutShortIsRedoneOnceNotAtEveryReturn() {
        // What a main screen that ended while it parsed leaves behind.
        ProjectManagerParserTask.isProjectParsingCompleted = false;
        // Main starts with the flag false, so it parses once; returning from settings must not
        // start another parse.
        openSettings("settings-reparse@example.com", "machine-a", false);
        backToMain();
        // Had the return started a new parse, its progress dialog would be the latest dialog and
        // showing.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress != null && progress.isShowing());
        assertTrue(ProjectManagerParserTask.isProjectParsingCompleted);
    }

    // --- helpers ---

    private void openSettings(String email, String machine, boolean allowStatistics) {
        TestSupport.returningUser(email, machine, allowStatistics);
        mainController = TestSupport.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // The selector stops its cloud scan when it pauses, so the user's cloud projects are let in first.
        TestSupport.waitFor("the selector", () -> texts(main).contains("Bags") && texts(main).contains("My cloud projects"));
        main.findViewById(R.id.selector_settings_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped as it would be behind settings, so resuming it later runs its
        // return work.
        mainController.pause().stop();
        settingsController = TestSupport.buildActivity(SettingsActivity.class, intent).setup();
        settings = settingsController.get();
        // "Settings" appears once the list has loaded.
        TestSupport.waitFor("the settings list", () -> texts(settings).contains("Settings"));
    }

    private void backToMain() {
        settings.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
        settingsController.pause().stop();
        // Settings is stopped before main resumes and destroyed only afterwards.
        mainController.restart().start().resume();
        settingsController.destroy();
    }

    private View row(int position) {
        RecyclerView list = settings.findViewById(R.id.settings_recycler_view);
        // RecyclerView binds only rows near the visible area, so it scrolls first and waits for a
        // holder at that position.
        list.scrollToPosition(position);
        TestSupport.waitFor("settings row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> since(List<String> all, int from) {
        // A view of the events from index from to the end; from must lie within 0 to size, or
        // subList throws.
        return all.subList(from, all.size());
    }

    private static List<String> texts(Activity activity) {
        return AppStart.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Clicks every button whose text equals publicName and then presses Ok regardless; if none
     * matches, Ok is pressed with whatever was checked before.
     */
    private static void chooseMachine(View screen, String publicName) {
        RadioGroup group = screen.findViewById(R.id.radioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(publicName)) {
                button.performClick();
            }
        }
        screen.findViewById(R.id.btnOk).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * The identifier checks tell the new tree from the old: 10000003 must be gone and 10000002
     * present, with the flag set and the selector showing.
     */
    private void assertReparsedFor(String machine) {
        assertEquals(machine, SharedPreferencesContext.getSelectedMachineId(main));
        TestSupport.waitFor("projects of " + machine, () -> ProjectManagerParserTask.isProjectParsingCompleted
                && ProjectManagerParserTask.getAvailableProjectManagerInstance() != null
                && !ProjectManagerParserTask.getAvailableProjectManagerInstance().getTreeRoot().getProjectIdentifiers().contains("10000003")
                && ProjectManagerParserTask.getAvailableProjectManagerInstance().getTreeRoot().getProjectIdentifiers().contains("10000002")
                && texts(main).contains("Bags"));
    }

    private void assertViewed(String url) {
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data must equal the parsed URL exactly, not merely contain it.
        assertEquals(Uri.parse(url), intent.getData());
    }

    private static void assertLicencePage(Fragment licence) {
        WebView web = licence.getView().findViewById(R.id.license_web_view);
        // The page is given with loadData rather than a URL, so the shadow's last loaded data
        // holds the HTML that is searched.
        String page = shadowOf(web).getLastLoadData().data;
        assertTrue(page, page.contains("Apache License"));
    }
}
