/*
 * Shows the help guide in a fullscreen, orientation-locked screen, choosing a tablet or phone
 * layout and a matching fragment that is placed into help_activity_container. On creation it reads
 * the "lastActiveView" extra and builds a fixed list of fabric models and a project manager over
 * "projects", all exposed through public getters. Back presses and dismissHelp first forward to
 * the current fragment's own onBackPressed before the activity closes. onResume resets the
 * analytics session id on every resume except the first one after onCreate.
 */
package com.eldarex.projectreader;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.eldarex.projectreader.Fabric.FabricModel;
import com.eldarex.projectreader.Fragments.HelpFragmentPhone;
import com.eldarex.projectreader.Fragments.HelpFragmentTablet;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Project.ProjectManager;

import java.util.ArrayList;

public class HelpActivity  extends AppCompatActivity {
    /**
     * Stays empty when the intent has no extras; if extras exist without the "lastActiveView" key,
     * Bundle.getString sets it to null instead.
     */
    private String lastActiveFragment = "";
    private ProjectManager projectManager;
    private ArrayList<FabricModel> fabrics;

    private HelpFragmentPhone helpFragmentPhone;
    private HelpFragmentTablet helpFragmentTablet;

    /**
     * Set true in onCreate and cleared by the first onResume, so only the resume that directly
     * follows creation skips the analytics reset.
     */
    private boolean isActivityOpenedForFirstTime = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setOrientationLocks();
        super.onCreate(savedInstanceState);
        isActivityOpenedForFirstTime = true;

        // Layout and fragment choice both use GlobalMethods.isTablet, and both layouts must
        // provide help_activity_container because every fragment lookup and add uses that id.
        if(GlobalMethods.isTablet(this)){
            setContentView(R.layout.tablet_activity_help);
        } else {
            setContentView(R.layout.activity_help);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The value comes from the "lastActiveView" key but is returned by
            // getLastActiveFragment.
            lastActiveFragment = extras.getString("lastActiveView");
        }

        // Fabrics and the project manager are rebuilt on every creation, including re-creation,
        // unlike the fragment, which is added only on a fresh start.
        setupFabrics();
        setupProjectManager();
        hideStatusBar();
        // A re-created activity gets its guide back from the fragment manager.
        if (savedInstanceState == null) {
            setupFragments();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the fragment from the container because the fields are null after re-creation,
        // when setupFragments was skipped.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.help_activity_container);
        if(current instanceof HelpFragmentTablet){
            helpFragmentTablet = (HelpFragmentTablet)current;
        } else if(current instanceof HelpFragmentPhone){
            helpFragmentPhone = (HelpFragmentPhone)current;
        }

        // Only the fragment type matching the current device class is removed; setupFragments then
        // adds a new one, so the guide is rebuilt for the new configuration. The remove and add
        // are separate commits that run in the order they were queued.
        if(GlobalMethods.isTablet(getApplicationContext())){
            if(helpFragmentTablet != null){
                getSupportFragmentManager().beginTransaction().remove(helpFragmentTablet).commit();
            }
        } else {
            if(helpFragmentPhone != null){
                getSupportFragmentManager().beginTransaction().remove(helpFragmentPhone).commit();
            }
        }

        setupFragments();
    }

    private void hideStatusBar(){
        // hide the status-bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Both the system UI flag and the window flag request fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    private void setOrientationLocks(){
        // Sensor landscape lets a tablet turn between both landscape directions, while phones stay
        // fixed in portrait.
        if (GlobalMethods.isTablet(getApplicationContext())){
            // tablet can be in landscape only
            this.setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));

        } else {
            // phone can be in portrait only
            this.setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        }
    }

    // Fragments
    private void setupTabletFragments(){
        // The fragment is tagged with the activity's class name, not the fragment's, in both the
        // tablet and phone paths.
        helpFragmentTablet = HelpFragmentTablet.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.help_activity_container, helpFragmentTablet, HelpActivity.class.getName())
                .commit();
    }
    private void setupPhoneFragments(){
        helpFragmentPhone = HelpFragmentPhone.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.help_activity_container, helpFragmentPhone, HelpActivity.class.getName())
                .commit();
    }
    private void setupFragments(){
        if (GlobalMethods.isTablet(this)){
            setupTabletFragments();
        } else {
            setupPhoneFragments();
        }
    }

    private void setupFabrics(){
        fabrics = new ArrayList<>();
        // Eight fabrics in a fixed order, which is the order getFabrics returns them in.
        fabrics.add(new FabricModel(this, "WovenLight"));
        fabrics.add(new FabricModel(this, "WovenMedium"));
        fabrics.add(new FabricModel(this, "WovenHeavy"));
        fabrics.add(new FabricModel(this, "StretchLight"));
        fabrics.add(new FabricModel(this, "StretchMedium"));
        fabrics.add(new FabricModel(this, "StretchHeavy"));
        fabrics.add(new FabricModel(this, "Leather"));
        fabrics.add(new FabricModel(this, "Vinyl"));
    }
    private void setupProjectManager(){
        projectManager = new ProjectManager(this, "projects");
    }

    public ProjectManager getProjectManager(){
        return projectManager;
    }
    public ArrayList<FabricModel> getFabrics() {
        return fabrics;
    }
    public String getLastActiveFragment(){
        return lastActiveFragment;
    }

    /**
     * The fragment gets its back step first; the activity then finishes whatever the fragment type
     * is, and only finishes if the container is empty.
     */
    public void dismissHelp(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.help_activity_container);
        if(fragment != null){
            if(fragment instanceof HelpFragmentPhone){
                ((HelpFragmentPhone)fragment).onBackPressed();

            } else if(fragment instanceof HelpFragmentTablet){
                ((HelpFragmentTablet)fragment).onBackPressed();

            }
        }
        this.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Same forwarding as dismissHelp, but followed by the default back handling instead of an
        // explicit finish.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.help_activity_container);
        if(fragment != null){
            if(fragment instanceof HelpFragmentPhone){
                ((HelpFragmentPhone)fragment).onBackPressed();

            } else if(fragment instanceof HelpFragmentTablet){
                ((HelpFragmentTablet)fragment).onBackPressed();

            }
        }
        super.onBackPressed();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // For example, coming back from another app calls onResume without onCreate, so the flag
        // is false and a new session id is made.
        if(!isActivityOpenedForFirstTime){
            GlobalMethods.resetSessionIdForAnalytics();
        }
        isActivityOpenedForFirstTime = false;
    }
}
