/*
 * Hosts the machine selection fragment in a fullscreen, orientation-locked screen that callers
 * start for a result with REQUEST_CODE, passing their own screen name in the CALLING_SCREEN_NAME
 * extra. On back it hands that name to the fragment as the next screen for analytics. Like the
 * other activities, it resets the analytics session id on each resume except the first after
 * creation.
 */
package com.eldarex.projectreader;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.eldarex.projectreader.Fragments.MachineSelectionFragment;
import com.eldarex.projectreader.Helpers.GlobalMethods;

public class MachineSelectionActivity extends AppCompatActivity {

    /**
     * Callers pass this to startActivityForResult and match it in onActivityResult, as
     * LoginActivity does.
     */
    public final static int REQUEST_CODE = 119;
    public final static String CALLING_SCREEN_NAME = "CALLING_SCREEN_NAME";

    private String callingScreenName = "";
    private Fragment machineSelectionFragment;

    private boolean isActivityOpenedForFirstTime = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Unlike the other activities here, the orientation is locked after super.onCreate rather
        // than before it.
        super.onCreate(savedInstanceState);
        isActivityOpenedForFirstTime = true;

        setOrientationLocks();

        // getStringExtra returns null when the extra is missing, replacing the "" default.
        callingScreenName = getIntent().getStringExtra(CALLING_SCREEN_NAME);

        setContentView(R.layout.activity_machine_selection);

        hideStatusBar();
        setupFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(!isActivityOpenedForFirstTime){
            GlobalMethods.resetSessionIdForAnalytics();
        }
        isActivityOpenedForFirstTime = false;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and finishes the activity; the fragment then gets the
        // calling screen name, which is null if the extra was missing.
        super.onBackPressed();

        if(machineSelectionFragment != null && machineSelectionFragment instanceof MachineSelectionFragment){
            ((MachineSelectionFragment)machineSelectionFragment).setNextScreenNameForAnalytics(callingScreenName);
        }
    }

    private void hideStatusBar(){
        // hide the status-bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    private void setOrientationLocks(){
        if (GlobalMethods.isTablet(getApplicationContext())){
            // tablet can be in landscape only
            this.setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE));

        } else {
            // phone can be in portrait only
            this.setRequestedOrientation((ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        }
    }

    private void setupFragment(){
        machineSelectionFragment = MachineSelectionFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.machine_selection_activity_container, machineSelectionFragment, MachineSelectionFragment.class.getName())
                .commit();
    }

}
