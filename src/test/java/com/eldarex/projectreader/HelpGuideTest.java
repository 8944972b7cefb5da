/*
 * Robolectric tests open HelpActivity from MainActivity's help button, page through every slide,
 * and check each slide against the demo list shown under it and against whether its background is
 * a bitmap. walkGuide serves both phone and tablet through two parallel inputs: demoTexts[i] and
 * holes.charAt(i) describe slide i, so both need one entry per adapter page. Main's controller is
 * paused and stopped while help runs and is brought back by backToMain, as when one screen covers
 * another. A third test checks that locale changes and re-creation leave exactly one attached
 * guide fragment.
 */
package com.eldarex.projectreader;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.eldarex.projectreader.Project.Parsing.ProjectManagerParserTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help guide from the main screen's help button: paged through and closed, on phone and tablet. */
@RunWith(RobolectricTestRunner.class)
public class HelpGuideTest {
    @After
    public void closeActivities() {
        TestSupport.closeActivities();
    }

    /**
     * Set by startMain and then used by openHelp and backToMain, so startMain must run first.
     */
    private ActivityController<MainActivity> main;

    /**
     * An 'H' means the slide's background must be a BitmapDrawable, a '-' that it must not; on the
     * phone, slides 0, 11 and 13 have none.
     */
    @Test
    public void phoneGuidePagesThroughAllSlidesAndCloses() {
        // Per slide: a text the demo list underneath shows, and whether a control is cut out of the dim.
        walkGuide("help-phone@example.com", R.id.help_selector_recycler_view,
                new String[]{"Home Decor", "Home Decor", "Home Decor", "Home Decor", "Home Decor", "Home Decor", "TOTE BAG",
                        "SIMPLE PILLOW", "1 of 5", "3 of 5", "1 of 5", "4 of 5", "Home Decor", "Home Decor"},
                "-HHHHHHHHHH-H-");
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletGuidePagesThroughAllSlidesAndCloses() {
        // On the tablet only slides 0 and 13 have no bitmap background, and the demo is the
        // viewer's step list rather than the selector list.
        walkGuide("help-tablet@example.com", R.id.help_viewer_step_recycler_view,
                new String[]{"TOTE BAG", "TOTE BAG", "TOTE BAG", "TOTE BAG", "TOTE BAG", "TABLE RUNNER", "TABLE RUNNER",
                        "SIMPLE PILLOW", "1 of 5", "3 of 5", "1 of 5", "4 of 5", "4 of 5", "TOTE BAG"},
                "-HHHHHHHHHHHH-");
    }

    /** Told of a new language, which it handles itself, and re-created: one guide each time. */
    @Test
    public void reCreatedGuideShowsOneGuide() {
        startMain("help-recreate@example.com");
        ActivityController<HelpActivity> help = openHelp();
        // The current configuration is copied, so only the locale differs.
        Configuration german = new Configuration(help.get().getResources().getConfiguration());
        german.setLocale(Locale.GERMANY);
        help.configurationChange(german);
        shadowOf(Looper.getMainLooper()).idle();
        // After the language change, exactly one guide fragment is still attached, not the old one
        // plus a new one.
        assertEquals(1, guides(help));
        // recreate destroys and rebuilds the activity, so the pager is looked up again from
        // help.get().
        help.recreate();
        ViewPager pager = help.get().findViewById(R.id.help_slide_scrollview);
        TestSupport.waitFor("the re-created guide's slides", () -> pager.getAdapter() != null);
        assertEquals(1, guides(help));
        // The re-created activity is told of the next language itself.
        Configuration french = new Configuration(help.get().getResources().getConfiguration());
        french.setLocale(Locale.FRANCE);
        help.configurationChange(french);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, guides(help));
        ViewPager frenchPager = help.get().findViewById(R.id.help_slide_scrollview);
        TestSupport.waitFor("the French guide's slides", () -> frenchPager.getAdapter() != null);
        // 13 is the last index of the 14 slides, so the French guide must still hold every page.
        frenchPager.setCurrentItem(13, false);
        TestSupport.waitFor("the last slide", () -> frenchPager.getCurrentItem() == 13);
    }

    private static long guides(ActivityController<HelpActivity> help) {
        // Counts only fragments that are not detached, so a detached leftover does not count as a
        // shown guide.
        return help.get().getSupportFragmentManager().getFragments().stream().filter(guide -> !guide.isDetached()).count();
    }

    private void walkGuide(String email, int demoListId, String[] demoTexts, String holes) {
        startMain(email);

        // Paged through every slide, then closed with the close button.
        ActivityController<HelpActivity> help = openHelp();
        ViewPager pager = help.get().findViewById(R.id.help_slide_scrollview);
        RecyclerView demo = help.get().findViewById(demoListId);
        // Both inputs must match the adapter's page count; otherwise the loop would run past one
        // of them.
        assertEquals(demoTexts.length, pager.getAdapter().getCount());
        for (int page = 0; page < demoTexts.length; page++) {
            final int shown = page;
            final String demoText = demoTexts[page];
            // smoothScroll false jumps to the page without an animation.
            pager.setCurrentItem(page, false);
            // Picks the slide by child index, which relies on the pager holding one child per
            // page, in page order.
            View slide = pager.getChildAt(page);
            boolean hole = holes.charAt(page) == 'H';
            // All three conditions are polled together because the demo list and the background
            // update only after the page change settles.
            TestSupport.waitFor("slide " + page + " over " + demoText, () -> pager.getCurrentItem() == shown
                    && AppStart.visibleTexts(demo).contains(demoText)
                    && slide.getBackground() instanceof BitmapDrawable == hole);
            assertFalse("caption of slide " + page, AppStart.visibleTexts(slide).isEmpty());
        }
        help.get().findViewById(R.id.help_back_button).performClick();
        backToMain(help);

        // Closed with back.
        help = openHelp();
        help.get().onBackPressed();
        backToMain(help);
    }

    private void startMain(String email) {
        TestSupport.returningUser(email, "machine-a", false);
        ProjectManagerParserTask.setProjectManager(null);
        main = TestSupport.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the selector", () -> AppStart.visibleTexts(main.get().getWindow().getDecorView()).contains("Bags"));
    }

    private ActivityController<HelpActivity> openHelp() {
        main.get().findViewById(R.id.selector_help_button).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertNotNull("the help button starts an activity", intent);
        assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
        // Main is paused and stopped as it would be behind a full-screen activity, so its later
        // resume runs its return path.
        main.pause().stop();
        ActivityController<HelpActivity> help = TestSupport.buildActivity(HelpActivity.class, intent).setup();
        ViewPager pager = help.get().findViewById(R.id.help_slide_scrollview);
        TestSupport.waitFor("the guide's slides", () -> pager.getAdapter() != null);
        return help;
    }

    private void backToMain(ActivityController<HelpActivity> help) {
        assertTrue(help.get().isFinishing());
        // Help is destroyed before main restarts, then main goes through restart, start and resume
        // and must show the selector again.
        help.pause().stop().destroy();
        main.restart().start().resume();
        TestSupport.waitFor("the selector again", () -> AppStart.visibleTexts(main.get().getWindow().getDecorView()).contains("Bags"));
    }
}
