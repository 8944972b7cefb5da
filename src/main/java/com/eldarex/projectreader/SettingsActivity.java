package com.eldarex.projectreader;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.eldarex.projectreader.Fragments.LicenseFragment;
import com.eldarex.projectreader.Fragments.MachineSelectionFragment;
import com.eldarex.projectreader.Fragments.SettingsFragment;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.SettingsCallbacks.SettingsAdapterCallback;

/**
 * Full-screen settings screen. Phones show the settings list in settings_activity_container and
 * put the licence screen over it. Tablets show the list in settings_master_container and the
 * licence or machine selection beside it in settings_detail_container.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * The screen Settings was opened from, given by the caller in "lastActiveView".
     */
    private String lastActiveView = "";

    private boolean isActivityOpenedForFirstTime = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the orientation lock is in place before any layout is set.
        setOrientationLocks();
        super.onCreate(savedInstanceState);
        isActivityOpenedForFirstTime = true;

        if(GlobalMethods.isTablet(this)){
            setContentView(R.layout.tablet_activity_settings);
        } else {
            setContentView(R.layout.activity_settings);
        }

        // The "flag" extra is not needed here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            lastActiveView = extras.getString("lastActiveView");
        }

        hideStatusBar();
        setupFragments();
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

    // Fragments
    private void setupFragments(){
        // The settings list is the root, with no back stack entry, so back from it closes the
        // activity.
        int containerId = GlobalMethods.isTablet(this) ? R.id.settings_master_container : R.id.settings_activity_container;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(containerId, SettingsFragment.newInstance(), SettingsFragment.class.getName())
                .commit();
    }

    /**
     * Tablets only. Shows the fragment in the detail pane. Only one detail screen is kept on the
     * back stack, so back always returns to the settings list alone.
     */
    private void loadDetailFragment(Fragment fragment, String tag){
        getSupportFragmentManager().popBackStackImmediate();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_detail_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Phones show the licences over the settings list; back returns to the list.
     */
    public void loadLicenseFragment(){
        Fragment licenseFragment = LicenseFragment.newInstance();
        if(GlobalMethods.isTablet(this)){
            loadDetailFragment(licenseFragment, LicenseFragment.class.getName());
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_activity_container, licenseFragment, LicenseFragment.class.getName())
                    .addToBackStack(LicenseFragment.class.getName())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }
    }

    /**
     * Tablets only; phones choose the machine in MachineSelectionActivity. The callback refreshes
     * the settings list when the machine changes.
     */
    public void loadMachineSelectionFragment(SettingsAdapterCallback callback){
        Fragment machineSelectionFragment = MachineSelectionFragment.newInstance();
        ((MachineSelectionFragment)machineSelectionFragment).setListenerToUpdateUiOnTablet(callback);
        loadDetailFragment(machineSelectionFragment, MachineSelectionFragment.class.getName());
    }

    /**
     * Opens the URL outside the app, through an ACTION_VIEW intent.
     */
    public void loadWebFragment(String url){
        GlobalMethods.openUrl(this, url);
    }

    /**
     * After logout: starts the login screen in a new task, which also closes MainActivity below
     * this screen.
     */
    public void loadLogin(){
        Intent loginActivity = new Intent(this, LoginActivity.class);
        loginActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginActivity);
        finish();
    }

    /**
     * Returns the machine selection shown in the tablet detail pane, or null when none is shown.
     */
    public MachineSelectionFragment isMachineDetailFragmentVisibile(){
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_detail_container);
        if(fragment instanceof MachineSelectionFragment){
            return (MachineSelectionFragment)fragment;
        }
        return null;
    }

    /**
     * The screen Settings returns to when it is left by back.
     */
    public String lastScreenName(){
        return lastActiveView;
    }

    /**
     * Tracked screen name of what Settings shows now: on tablets the detail pane, or the settings
     * list when the pane is empty. Unknown fragments give an empty string.
     */
    public String getCurrentActiveFragment(){
        Fragment fragment = getCurrentFragment();
        if(fragment == null || fragment instanceof SettingsFragment){
            return getString(R.string.tracked_view_settings);
        } else if(fragment instanceof LicenseFragment){
            return getString(R.string.tracked_view_license);
        } else if(fragment instanceof MachineSelectionFragment){
            return getString(R.string.tracked_view_machine_selector);
        }
        return "";
    }

    private Fragment getCurrentFragment(){
        if(GlobalMethods.isTablet(this)){
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_detail_container);
            if(fragment != null){
                return fragment;
            }
            return getSupportFragmentManager().findFragmentById(R.id.settings_master_container);
        }
        return getSupportFragmentManager().findFragmentById(R.id.settings_activity_container);
    }

    @Override
    public void onBackPressed() {
        // The visible fragment sets the next screen name for its exit event before it is popped,
        // or before the activity closes.
        Fragment fragment = getCurrentFragment();
        if(fragment instanceof SettingsFragment){
            ((SettingsFragment)fragment).onBackPressed();
        } else if(fragment instanceof LicenseFragment){
            ((LicenseFragment)fragment).onBackPressed();
        } else if(fragment instanceof MachineSelectionFragment){
            ((MachineSelectionFragment)fragment).setNextScreenNameForAnalytics(getString(R.string.tracked_view_settings));
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume after the first starts a new analytics session id.
        if(!isActivityOpenedForFirstTime){
            GlobalMethods.resetSessionIdForAnalytics();
        }
        isActivityOpenedForFirstTime = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The phone's machine row starts MachineSelectionActivity; a confirmed choice refreshes
        // the settings list so the row shows the machine.
        if(resultCode == RESULT_OK && requestCode == MachineSelectionActivity.REQUEST_CODE){
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_activity_container);
            if(fragment instanceof SettingsFragment){
                ((SettingsFragment)fragment).notifyAdapter();
            }
        }
    }
}
