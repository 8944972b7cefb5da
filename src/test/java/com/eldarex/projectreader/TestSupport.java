package com.eldarex.projectreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Settings.ProjectReaderSettings;
import com.eldarex.projectreader.Web.MySewnetAccount;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server the app is pointed at, the stored state of a returning user, waiting. */
public final class TestSupport {
    public static final String SECOND_CLOUD_ID = "20000002-Cloud_Pouch";
    private static StubServer server;
    private static final List<ActivityController<?>> activities = new ArrayList<>();

    private TestSupport() {
    }

    /**
     * The stand-in server, started once on a free port; the app's setting points at it. Its status polls are held
     * briefly, so that the machines of activities that earlier tests left running don't tie up the app's threads.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0, Paths.get("stubs/data"));
                server.setPollTimeoutMillis(300);
                // The second cloud project is shown only by the tests that need two.
                server.hideCloudFile(SECOND_CLOUD_ID);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("projectreader.server", server.baseUrl());
        return server;
    }

    /** Robolectric's activity controller, kept so that closeActivities() can end the activity after the test. */
    public static <T extends Activity> ActivityController<T> buildActivity(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent);
        activities.add(controller);
        return controller;
    }

    public static <T extends Activity> ActivityController<T> buildActivity(Class<T> activityClass) {
        return buildActivity(activityClass, null);
    }

    /**
     * Ends every activity the test built, as the system would, so that none goes on polling machines, scanning the
     * cloud or sending events into later tests. Steps an activity has already been through are passed over.
     */
    public static void closeActivities() {
        for (ActivityController<?> controller : activities) {
            for (Runnable step : new Runnable[]{controller::pause, controller::stop, controller::destroy}) {
                try {
                    step.run();
                } catch (RuntimeException alreadyDone) {
                    // this step already happened in the test
                }
            }
        }
        activities.clear();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A user who has answered the consent question, logged in with an account of the stand-in and chosen a machine. */
    public static void returningUser(String email, String machineName, boolean allowStatistics) {
        server().addAccount(email, "secret123");
        SharedPreferencesContext.saveUser(context(), new MySewnetAccount(email, server().issueToken(email), 3600, new Date()));
        SharedPreferencesContext.saveSettings(context(), new ProjectReaderSettings(allowStatistics, false, GlobalMethods.generateRandomUUID()));
        SharedPreferencesContext.setSelectedMachine(context(), machineName);
    }

    /** Runs the main looper, and lets the app's background work and the server answer, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 40000, condition);
    }

    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                List<String> requests = server().requests();
                requests.removeIf(request -> request.contains("/projectStatus/"));
                fail("Timed out waiting for " + what + "; the stand-in's last requests but status polls: "
                        + requests.subList(Math.max(0, requests.size() - 8), requests.size()));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The first shown TextView under the view whose text is the given one, or null. */
    public static View find(View view, String text) {
        if (view == null || !view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the text shows under the view, then taps the row, card or button around it, as a user would. */
    public static void click(View root, String text) {
        waitFor(text + " shown", () -> find(root, text) != null);
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
