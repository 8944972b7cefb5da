/*
 * Runs the app's launcher activity inside Robolectric against a local StubServer, then prints the
 * visible texts of the screen and of any dialog still showing, and saves a PNG of the screen. main
 * starts the server and puts its base URL in the system property before JUnitCore runs the class,
 * so the property is already set when the activity is created. start resolves the launcher
 * activity from the manifest, drives it to resumed and drains the main looper before reading the
 * screen. visibleTexts walks a view tree depth-first and is also used by the other tests.
 */
package com.eldarex.projectreader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the Android host would, with Robolectric as the host: the stand-in server of stubs/ runs,
 * the app's setting points at it, and the launcher activity of the manifest is created and resumed. Prints the
 * visible texts of the screen (and of an open dialog) and writes target/screen.png. Not a test: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(0, Paths.get("stubs/data"));
        System.setProperty("projectreader.server", server.baseUrl());
        // JUnitCore does not throw on a failed test; failures are collected in the Result and
        // printed as stack traces, and the exit code is 1 if any test failed.
        Result result = new JUnitCore().run(AppStart.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // The server is stopped before System.exit, because nothing after exit would run.
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is the intent a home screen sends, limited to the app's own package, so the package
        // manager returns the manifest's launcher activity; if none is declared, launcher is null
        // and the next line throws.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, launcher.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible; asSubclass throws
        // ClassCastException if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Runs the tasks posted to the main looper during start-up, so their views are on screen
        // before the texts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView().getRootView();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        // getLatestDialog can return a dialog that has already been dismissed, so isShowing is
        // checked before it is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            for (String text : visibleTexts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
        // createBitmap throws on a width or height of zero, which a view that was never laid out
        // reports; a 1×1 bitmap is used in that case.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png");
    }

    /** The texts of the shown TextViews (buttons, fields and hints included) under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden group drops
        // its whole subtree.
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint is taken only when the text is empty, so an empty field reports its hint
            // and a filled one its content.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        // Children are visited in index order after the view's own text, so a heading comes before
        // the rows it contains.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
