/*
 * Entry screen for login: when a stored user loads, it returns before any layout is set and moves
 * on through loadMain; otherwise it clears locally stored projects, drops the parser task's shared
 * project manager and shows the login fragment. With no saved settings it asks once, in a dialog
 * that cannot be cancelled, whether anonymous usage data may be collected. The register fragment
 * is stacked over login so that back returns to it. loadMain goes through MachineSelectionActivity
 * for a result when no machine is selected; an OK result opens MainActivity and any other result
 * closes login.
 */
package com.eldarex.projectreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.eldarex.projectreader.Fragments.LoginFragment;
import com.eldarex.projectreader.Fragments.RegisterFragment;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Project.Parsing.ProjectManagerParserTask;
import com.eldarex.projectreader.Settings.ProjectReaderSettings;
import com.eldarex.projectreader.Settings.SettingsManager;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;
import com.eldarex.projectreader.Web.UserManager;

public class LoginActivity extends AppCompatActivity {
    /**
     * Declared as Fragment, so navigateToMain checks its type before use; it stays null when
     * onCreate returns early for a loaded user.
     */
    private Fragment loginFragment;

    /**
     * Only written and read through setCurrentView and getCurrentView; this class does not use it
     * itself.
     */
    private String currentView = "";

    private boolean isActivityOpenedForFirstTime = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setOrientationLocks();
        super.onCreate(savedInstanceState);
        isActivityOpenedForFirstTime = true;

        hideStatusBar();

        UserManager userManager = new UserManager(this);
        // The early return leaves no content view and no fragment; loadMain then either starts
        // machine selection for a result or finishes this activity.
        if(userManager.successfullyLoadedUser()){
            loadMain();
            return;
        } else {
            // Clearing runs only when no user loads, and before the login layout is shown.
            GlobalMethods.deleteMySewnetProjectsFromInternalMemory(this);
            ProjectManagerParserTask.setProjectManager(null);
        }

        if(GlobalMethods.isTablet(this)){
            setContentView(R.layout.tablet_activity_login);
        } else {
            setContentView(R.layout.activity_login);
        }

        setupFragments();

        SettingsManager settingsManager = new SettingsManager(this);
        // Missing settings count as a first run; each dialog button builds a SettingsManager with
        // new settings.
        if(settingsManager.successfullyLoadedSettings() == false) {
            askUserCollectingAnonymousData();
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

    private void setupFragments(){
        loginFragment = LoginFragment.newInstance();
        // replace without addToBackStack makes login the base entry, which loadLoginFragment pops
        // back to.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_activity_container, loginFragment, LoginFragment.class.getName())
                .commit();
    }


    public void loadLoginFragment(){
        // After loadRegisterFragment this pops the register entry and restores login; with an
        // empty back stack nothing changes.
        getSupportFragmentManager().popBackStackImmediate();
    }
    public void setCurrentView(String view){
        currentView = view;
    }
    public String getCurrentView(){
        return currentView;
    }

    public void loadRegisterFragment(){
        RegisterFragment fragment = RegisterFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.login_activity_container, fragment, RegisterFragment.class.getName())
                .addToBackStack(RegisterFragment.class.getName())
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commit();
    }

    public void loadMain(){
        // An empty id means no machine is chosen yet, e.g. "" leads to machine selection tagged
        // with the login view as the calling screen.
        if(SharedPreferencesContext.getSelectedMachineId(this).isEmpty()){
            Intent intent = new Intent(this, MachineSelectionActivity.class);
            intent.putExtra(MachineSelectionActivity.CALLING_SCREEN_NAME, getString(R.string.tracked_view_login));
            startActivityForResult(intent, MachineSelectionActivity.REQUEST_CODE);

        } else {
            navigateToMain();
        }
    }

    private void navigateToMain(){
        // Records the project-selector view as the login fragment's entered view before leaving.
        if(loginFragment != null && loginFragment instanceof LoginFragment){
            ((LoginFragment)loginFragment).enteredView = getString(R.string.tracked_view_project_selector);
        }
        Intent mainActivity = new Intent(this, MainActivity.class);
        startActivity(mainActivity);
        // Finishing removes login from the task, so back from MainActivity does not return here.
        finish();
    }

    public void askUserCollectingAnonymousData() {
        new AlertDialog.Builder(this, R.style.ProjectReaderAlertDialog)
                .setTitle(String.format(getString(R.string.question_collect_user_statistics_title), getString(R.string.app_name)))
                .setMessage(getString(R.string.question_collect_user_statistics_message))
                .setPositiveButton(R.string.question_collect_user_statistics_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive answer stores ProjectReaderSettings(true, true, new random
                        // UUID) and also calls analyticsEnabled with false; the negative answer
                        // differs only in its first argument being false.
                        new SettingsManager(LoginActivity.this, new ProjectReaderSettings(true, true, GlobalMethods.generateRandomUUID()));
                        APIAnalyticsMethods.analyticsEnabled(getApplicationContext(), false);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.question_collect_user_statistics_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new SettingsManager(LoginActivity.this, new ProjectReaderSettings(false, true, GlobalMethods.generateRandomUUID()));
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.login_activity_container);
        // Only the register fragment gets its own back callback; the default handling then pops it
        // off the back stack.
        if(fragment != null && fragment instanceof  RegisterFragment){
            ((RegisterFragment)fragment).onBackPressed();
        }
        super.onBackPressed();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than OK, e.g. RESULT_CANCELED when the user backs out of machine
        // selection, also finishes login; an OK result with another request code does nothing.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case MachineSelectionActivity.REQUEST_CODE:
                    navigateToMain();
                    break;

                default: break;
            }

        } else {
            finish();
        }
    }
}
