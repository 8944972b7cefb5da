package com.eldarex.projectreader;

import android.content.Context;
import android.os.Looper;

import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Settings.ProjectReaderSettings;
import com.eldarex.projectreader.Web.MySewnetAccount;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server the app is pointed at, the stored state of a returning user, waiting. */
public final class TestSupport {
    private static StubServer server;

    private TestSupport() {
    }

    /** The stand-in server, started once on a free port; the app's setting points at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0, Paths.get("stubs/data"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        System.setProperty("projectreader.server", server.baseUrl());
        return server;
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
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
