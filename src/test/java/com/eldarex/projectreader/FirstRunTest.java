/*
 * Robolectric tests drive the launcher's LoginActivity through first-run paths: routing by saved
 * account and machine, the statistics consent dialog, the login and register forms with their
 * local and server errors, machine selection, and the token renewal done by MainActivity. Each
 * test builds activities through TestSupport, clicks real views found in RecyclerView rows, idles
 * the main looper so posted work runs, and polls with TestSupport.waitFor for work that ends
 * later. The helpers share one convention: form rows are addressed by adapter position. Any
 * showing dialog is dismissed before a form is filled, so dialogTexts afterwards reads only the
 * newest message.
 */
package com.eldarex.projectreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldarex.projectreader.Fragments.LoginFragment;
import com.eldarex.projectreader.Fragments.RegisterFragment;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Project.Parsing.ProjectManagerParserTask;
import com.eldarex.projectreader.Settings.ProjectReaderSettings;
import com.eldarex.projectreader.Web.MySewnetAccount;
import com.eldarex.projectreader.Web.UserManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run from the launcher: routing, consent, login, register, machine selection and token renewal. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @After
    public void closeActivities() {
        TestSupport.closeActivities();
    }

    /**
     * Valid password given to every account added to the server, so any other value sent at login
     * is a wrong password.
     */
    private static final String PASSWORD = "secret123";

    @Before
    public void setUp() {
        // Called before every test for its side effect only; the returned server is not kept here.
        TestSupport.server();
        // The parsed projects are kept in a static between tests; each test starts with none.
        ProjectManagerParserTask.setProjectManager(null);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void withoutAccountTheTabletShowsLoginAndTheConsentQuestionAndClearsCloudProjects() {
        // Mode 0 is Context.MODE_PRIVATE; getDir creates the folder if it is missing, so mkdirs
        // below only has to add the project folder.
        File cloud = TestSupport.context().getDir(Constants.getMySewnetFolderName(), 0);
        File project = new File(cloud, "20000001-Cloud_Tote");
        project.mkdirs();
        assertTrue(project.isDirectory());

        // setup() runs create, start, postCreate, resume and visible, so LoginActivity's routing
        // has already happened when get() returns.
        LoginActivity login = TestSupport.buildActivity(LoginActivity.class).setup().get();

        assertFalse(login.isFinishing());
        // The xlarge-land qualifier makes this a tablet, which the login screen is expected to
        // lock to sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, login.getRequestedOrientation());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.login_activity_container) instanceof LoginFragment);
        List<String> texts = AppStart.visibleTexts(login.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Email address", "Password", "Log in")));
        // With no saved account, the consent question is shown as a dialog on top of the login
        // form.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Help improve Project Reader"));
        // The whole cloud folder is expected gone, not just the project inside it.
        assertFalse(cloud.exists());
        // Null means no activity was started, so the user stays on login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void savedAccountWithMachineGoesStraightToMainWhichRenewsAndStoresTheToken() {
        String email = "firstrun-renew@example.com";
        TestSupport.returningUser(email, "machine-a", false);
        // Read before any activity runs, so the later wait can tell when MainActivity has replaced
        // it.
        String oldToken = SharedPreferencesContext.loadUser(TestSupport.context()).getSessionToken();

        LoginActivity login = TestSupport.buildActivity(LoginActivity.class).setup().get();
        // With both an account and a machine stored, login finishes at once and hands off to
        // MainActivity instead of showing the form.
        assertTrue(login.isFinishing());
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // Main is built from the exact intent that login fired, so any extras it carries reach
        // MainActivity.
        TestSupport.buildActivity(MainActivity.class, main).setup();
        // Renewal ends after setup returns, so the test polls until UserManager reports a token
        // different from oldToken.
        TestSupport.waitFor("the renewed token", () -> !oldToken.equals(new UserManager(TestSupport.context()).getLoggedInUsersSessionToken()));
        MySewnetAccount stored = SharedPreferencesContext.loadUser(TestSupport.context());
        assertEquals(email, stored.getEmailAddress());
        assertEquals(3600, stored.getTokenValidTime());
        // The server logs each call as a "METHOD path" string; this entry shows the token came
        // from RenewToken rather than from a fresh login.
        assertTrue(TestSupport.server().requests().contains("GET /Api/Account/RenewToken"));
    }

    @Test
    public void allowingStatisticsStoresItSendsTheEventAndMainOpensTheHelpGuideOnce() {
        String email = "firstrun-consent@example.com";
        TestSupport.server().addAccount(email, PASSWORD);
        // A machine is stored but no account, so after this login no machine selection is needed
        // and MainActivity starts directly.
        SharedPreferencesContext.setSelectedMachine(TestSupport.context(), "machine-a");
        // Baseline count, so the wait below detects a new event and not one left by earlier tests
        // on the same server.
        long enabledEvents = consentEvents();

        LoginActivity login = TestSupport.buildActivity(LoginActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted, so the settings are written before they are read.
        idle();
        ProjectReaderSettings settings = SharedPreferencesContext.loadSettings(login);
        assertTrue(settings.getAllowUserStatistics());
        assertTrue(settings.getShouldShowHelpGuide());
        // The event is sent in the background, so the test waits until the count grows past the
        // baseline.
        TestSupport.waitFor("the analytics-enabled event", () -> consentEvents() > enabledEvents);

        logIn(login, email, PASSWORD);
        // The login reply arrives later, so the test waits for the started activity rather than
        // reading it at once.
        Intent main = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity first = TestSupport.buildActivity(MainActivity.class, main).setup().get();
        // The first main screen opens HelpActivity because shouldShowHelpGuide is still true, and
        // then clears the flag.
        assertEquals(HelpActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SharedPreferencesContext.loadSettings(login).getShouldShowHelpGuide());

        // A second MainActivity from the same intent starts nothing, so the guide is shown only
        // once.
        MainActivity second = TestSupport.buildActivity(MainActivity.class, main).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void loginChecksTheFormShowsTheServersErrorAndThenSavesTheAccountAndOpensMachineSelection() {
        String email = "firstrun-login@example.com";
        TestSupport.server().addAccount(email, PASSWORD);
        LoginActivity login = TestSupport.buildActivity(LoginActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ProjectReaderSettings settings = SharedPreferencesContext.loadSettings(login);
        assertFalse(settings.getAllowUserStatistics());
        assertTrue(settings.getShouldShowHelpGuide());

        // An invalid email is rejected locally with a dialog, before any request is made.
        logIn(login, "not-an-email", PASSWORD);
        assertTrue(dialogTexts().contains("Please enter a valid email address."));
        // A valid email with an empty password gets its own message, separate from the
        // email-format one.
        logIn(login, email, "");
        assertTrue(dialogTexts().contains("Please enter your email address and password."));

        // This form passes local checks, so the error comes from the server and shows up later,
        // hence the wait.
        logIn(login, email, "wrong-password");
        TestSupport.waitFor("the server's error", () -> dialogTexts().contains("The email address or password is wrong."));
        // After a server error, positions 1 and 2 still hold what was typed, so the user can
        // correct rather than retype.
        assertEquals(email, field(login, R.id.login_recycler_view, 1, R.id.login_info_edit_text).getText().toString());
        assertEquals("wrong-password", field(login, R.id.login_recycler_view, 2, R.id.login_info_edit_text).getText().toString());
        // A failed login saves no account.
        assertNull(SharedPreferencesContext.loadUser(login));

        logIn(login, email, PASSWORD);
        // This account has no stored machine, so a successful login starts
        // MachineSelectionActivity for a result instead of MainActivity.
        ShadowActivity.IntentForResult selection = waitForStartedForResult(login);
        assertEquals(MachineSelectionActivity.class.getName(), selection.intent.getComponent().getClassName());
        assertEquals(MachineSelectionActivity.REQUEST_CODE, selection.requestCode);
        assertEquals(email, new UserManager(login).getLoggedInUsersEmailAddress());
        assertFalse(new UserManager(login).getLoggedInUsersSessionToken().isEmpty());
    }

    @Test
    public void registerChecksTheFormReportsAnEmailInUseAndLogsANewAccountInAutomatically() {
        String used = "firstrun-used@example.com";
        String email = "firstrun-register@example.com";
        TestSupport.server().addAccount(used, PASSWORD);
        LoginActivity login = openRegister();

        // Each call fills all five fields and taps register; the checks run first name, last name,
        // email, then password match, so each step below fixes one more field.
        register(login, "", "", "", "", "");
        assertTrue(dialogTexts().contains("Please enter your first name."));
        register(login, "Ada", "", "", "", "");
        assertTrue(dialogTexts().contains("Please enter your last name."));
        register(login, "Ada", "Sewer", "ada@", "", "");
        assertTrue(dialogTexts().contains("Please enter a valid email address."));
        // The used email passes local checks; only the mismatched confirmation fails here.
        register(login, "Ada", "Sewer", used, PASSWORD, "other-password");
        assertTrue(dialogTexts().contains("Please enter a password and type the same password again to confirm it."));

        // Now the form is locally valid, so the in-use email can be caught only by the server.
        register(login, "Ada", "Sewer", used, PASSWORD, PASSWORD);
        TestSupport.waitFor("the in-use message", () -> dialogTexts().contains("An account with this email address already exists."));
        // Positions 1 to 5 hold first name through confirmation, so position 3 is the email; both
        // fields keep their values after the error.
        assertEquals(used, field(login, R.id.register_recycler_view, 3, R.id.register_info_edit_text).getText().toString());
        assertEquals("Ada", field(login, R.id.register_recycler_view, 1, R.id.register_info_edit_text).getText().toString());

        // A new email registers and is then logged in without the login form, going straight to
        // machine selection.
        register(login, "Ada", "Sewer", email, PASSWORD, PASSWORD);
        ShadowActivity.IntentForResult selection = waitForStartedForResult(login);
        assertEquals(MachineSelectionActivity.class.getName(), selection.intent.getComponent().getClassName());
        // The server's account list must now hold the new email.
        assertTrue(TestSupport.server().accounts().contains(email));
        assertEquals(email, new UserManager(login).getLoggedInUsersEmailAddress());
    }

    @Test
    public void aRegistrationReplyAfterGoingBackToLoginIsDroppedAndTheAccountCanLogIn() {
        String email = "firstrun-register-back@example.com";
        LoginActivity login = openRegister();

        // The stand-in answers only when the user has left the register screen (its pop animation included).
        synchronized (TestSupport.server()) {
            // Register is tapped and back pressed while the server's monitor is held, so the reply
            // cannot arrive before the user leaves.
            register(login, "Ada", "Sewer", email, PASSWORD, PASSWORD);
            login.onBackPressed();
            // idleFor advances the looper's clock rather than waiting in real time, so the pop and
            // its animation complete at once.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Once the monitor is released, the server creates the account; its reply then reaches a
        // LoginFragment and must change nothing.
        TestSupport.waitFor("the account at the server", () -> TestSupport.server().accounts().contains(email));
        // Still on the login form: the late reply did not switch screens.
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.login_activity_container) instanceof LoginFragment);

        // The account exists at the server even though the app dropped the reply, so an ordinary
        // login works and leads to machine selection.
        logIn(login, email, PASSWORD);
        assertEquals(MachineSelectionActivity.class.getName(), waitForStartedForResult(login).intent.getComponent().getClassName());
    }

    @Test
    public void firstRunMachineSelectionWarnsWithoutAChoiceAndStoresTheChosenOneForLogin() {
        // An empty machine id counts as no machine, so login starts machine selection for a
        // result.
        TestSupport.returningUser("firstrun-machine@example.com", "", false);
        LoginActivity login = TestSupport.buildActivity(LoginActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(MachineSelectionActivity.REQUEST_CODE, started.requestCode);

        MachineSelectionActivity selection = TestSupport.buildActivity(MachineSelectionActivity.class, started.intent).setup().get();
        RadioGroup group = selection.findViewById(R.id.radioGroup);
        assertTrue(AppStart.visibleTexts(selection.getWindow().getDecorView()).containsAll(Arrays.asList("Select your sewing machine", "Available machines")));
        assertEquals(Arrays.asList("Machine A\u2122", "Machine B"), radioTexts(group));
        // -1 means no button is checked on a first run.
        assertEquals(-1, group.getCheckedRadioButtonId());
        // Ok with nothing chosen shows a toast and keeps the screen open.
        selection.findViewById(R.id.btnOk).performClick();
        assertEquals("Please select a sewing machine.", ShadowToast.getTextOfLatestToast());
        assertFalse(selection.isFinishing());

        // Child 1 is "Machine B", stored under the id machine-b.
        group.getChildAt(1).performClick();
        selection.findViewById(R.id.btnOk).performClick();
        // Lets the click's posted work store the machine and set the result before they are
        // checked.
        idle();
        assertEquals("machine-b", SharedPreferencesContext.getSelectedMachineId(selection));
        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());

        // Feeds the selection's result back to login as Android would on return; login then starts
        // MainActivity and finishes.
        shadowOf(login).receiveResult(started.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void machineSelectionFromSettingsChecksTheStoredMachineAndBackCancels() {
        TestSupport.returningUser("firstrun-machine-back@example.com", "machine-a", false);
        MainActivity main = TestSupport.buildActivity(MainActivity.class).setup().get();
        // The "Bags" category appears only once the project selector has loaded.
        TestSupport.waitFor("the selector", () -> AppStart.visibleTexts(main.getWindow().getDecorView()).contains("Bags"));
        main.findViewById(R.id.selector_settings_button).performClick();
        SettingsActivity settings = TestSupport.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Settings row 2 is the machine row.
        row(settings, R.id.settings_recycler_view, 2).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();

        MachineSelectionActivity selection = TestSupport.buildActivity(MachineSelectionActivity.class, started.intent).setup().get();
        RadioGroup group = selection.findViewById(R.id.radioGroup);
        // Opened from settings, the stored machine-a is checked in advance at index 0.
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        assertFalse(((RadioButton) group.getChildAt(1)).isChecked());
        group.getChildAt(1).performClick();
        // Back after picking another button cancels: the result is RESULT_CANCELED and machine-a
        // stays stored.
        selection.onBackPressed();
        assertTrue(selection.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selection).getResultCode());
        assertEquals("machine-a", SharedPreferencesContext.getSelectedMachineId(selection));
    }

    // ---- Helpers ----

    private static void idle() {
        // Runs every task queued on the main looper now, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Declines consent to close the dialog, then opens the register form by invoking the link
     * text's first ClickableSpan in login row 4, since performClick on the TextView does not
     * trigger a span.
     */
    private static LoginActivity openRegister() {
        LoginActivity login = TestSupport.buildActivity(LoginActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TextView link = row(login, R.id.login_recycler_view, 4).findViewById(R.id.login_register_text_view);
        Spanned text = (Spanned) link.getText();
        // Index 0 requires the text to hold at least one ClickableSpan; with none, the array
        // access throws.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
        idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.login_activity_container) instanceof RegisterFragment);
        return login;
    }

    private static void logIn(LoginActivity login, String email, String password) {
        // The old dialog is closed first, so a new message is the only one dialogTexts can find.
        dismissDialog();
        field(login, R.id.login_recycler_view, 1, R.id.login_info_edit_text).setText(email);
        field(login, R.id.login_recycler_view, 2, R.id.login_info_edit_text).setText(password);
        // Row 1 is the email, row 2 the password, and row 3 holds the login button.
        row(login, R.id.login_recycler_view, 3).findViewById(R.id.login_button).performClick();
        idle();
    }

    private static void register(LoginActivity login, String first, String last, String email, String password, String confirm) {
        dismissDialog();
        // Values go to positions 1 to 5 in this order; position 6 holds the register button.
        String[] values = {first, last, email, password, confirm};
        for (int i = 0; i < values.length; i++) {
            field(login, R.id.register_recycler_view, i + 1, R.id.register_info_edit_text).setText(values[i]);
        }
        row(login, R.id.register_recycler_view, 6).findViewById(R.id.register_button).performClick();
        idle();
    }

    private static EditText field(Activity activity, int list, int position, int id) {
        return row(activity, list, position).findViewById(id);
    }

    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // RecyclerView binds only rows near the visible area, so it scrolls first and then waits
        // until a holder exists at that position.
        list.scrollToPosition(position);
        TestSupport.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list when no dialog is showing, so a contains check fails instead of
        // throwing on null.
        return dialog != null && dialog.isShowing() ? AppStart.visibleTexts(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    /**
     * A dismissed dialog can stay as the latest one while not showing, which is why both helpers
     * test isShowing.
     */
    private static void dismissDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            idle();
        }
    }

    /**
     * Every child of the group is cast to RadioButton, so any other child would throw.
     */
    private static List<String> radioTexts(RadioGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((RadioButton) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static Intent waitForStarted(Activity activity) {
        // peek leaves the intent queued, so the get below returns that same intent.
        TestSupport.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ShadowActivity.IntentForResult waitForStartedForResult(Activity activity) {
        TestSupport.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** The analytics-enabled events sent from the consent question (from-settings false). */
    private static long consentEvents() {
        // Matches raw event bodies by substring, so only analytics-enabled events with
        // from-settings false are counted and toggles from settings are left out.
        return TestSupport.server().eventBodies().stream()
                .filter(body -> body.contains("id=\"analytics-enabled\"") && body.contains("\"from-settings\" type=\"BOOLEAN\">false<"))
                .count();
    }
}
