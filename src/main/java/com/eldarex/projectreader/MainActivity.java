/*
 * Hosts the app's main screen and swaps fragments between a phone layout with one content
 * container and a tablet layout with master and detail containers, choosing by
 * GlobalMethods.isTablet on every call. onCreate builds the helper managers, then shows the
 * selector fragments at once if a parsed ProjectManager already exists, or starts a
 * ProjectManagerParserTask whose onProjectParsed callback shows them later. Each load method packs
 * its arguments into a Bundle under string keys and pushes a back-stack entry named after the
 * fragment class, which the back handling, getPreviousFragment and getCurrentActiveFragment depend
 * on. onResume re-parses projects when the stored machine id changed or parsing is unfinished, and
 * a locale receiver sets a shared flag that onResume consumes.
 */
package com.eldarex.projectreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.eldarex.projectreader.Fabric.FabricModel;
import com.eldarex.projectreader.Fragments.ContentFragment;
import com.eldarex.projectreader.Fragments.DimFragment;
import com.eldarex.projectreader.Fragments.FabricsFragment;
import com.eldarex.projectreader.Fragments.ProjectStepViewer;
import com.eldarex.projectreader.Fragments.SelectorFilterFragment;
import com.eldarex.projectreader.Fragments.SelectorProjectFragment;
import com.eldarex.projectreader.Fragments.SewingMachineListFragment;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Interfaces.ProjectParserCallbacks.ProjectParserCallback;
import com.eldarex.projectreader.MySewnet.MySewnetManager;
import com.eldarex.projectreader.Project.Classes.Sewable;
import com.eldarex.projectreader.Project.Parsing.ProjectManagerParserTask;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.Settings.SettingsManager;
import com.eldarex.projectreader.Sync.SyncManager;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;
import com.eldarex.projectreader.Web.S3Manager;
import com.eldarex.projectreader.Web.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ProjectParserCallback so the parser task created here can hand the finished
 * ProjectManager back through onProjectParsed.
 */
public class MainActivity extends AppCompatActivity implements ProjectParserCallback {

    /**
     * Filled once in setupFabrics and handed out by getFabrics as the same list instance, so
     * callers see and share one list.
     */
    private ArrayList<FabricModel> fabrics;
    /**
     * Starts empty and is replaced only when setupS3Manager finds a network connection, so
     * getS3BucketList returns an empty list rather than null when offline.
     */
    private List<String> s3BucketList = new ArrayList<>();
    /**
     * Assigned only by setupTabletFragments; the phone path never sets it.
     */
    private SelectorProjectFragment selectorProjectFragment;
    /**
     * Assigned by both setup paths and used by onResume for language updates; it stays null until
     * the first setupFragments call, which onResume checks for.
     */
    private SelectorFilterFragment selectorFilterFragment;
    /**
     * Created by setupProjectManager or lazily by onResume, and dropped in onDestroy after its
     * receivers are unregistered.
     */
    private ProjectManagerParserTask projectParserTask;
    /**
     * Null whenever the SyncManager reported a failed load, so every use below checks for null
     * first.
     */
    @Nullable
    private SyncManager syncManager;
    private MySewnetManager mySewnetManager;
    private S3Manager s3;
    private UserManager userManager;
    /**
     * Set to true in onCreate and just before launching the settings or help activity; onResume
     * resets the analytics session only when this is false, then clears it.
     */
    private boolean isActivityOpenedForFirstTime = false;
    /**
     * Holds the machine id seen at the last parse, so onResume can tell whether the stored
     * selection changed while the activity was in the background.
     */
    private String selectedMachineId = "";
    /**
     * Created in onCreate, registered in onResume and unregistered in onDestroy.
     */
    BroadcastReceiver localeChangedBroadcastReceiver;
    IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and before any layout is inflated, using the same tablet
        // test that picks the layout.
        setOrientationLocks();
        super.onCreate(savedInstanceState);
        // Marks this launch so the first onResume after creation keeps the current analytics
        // session id.
        isActivityOpenedForFirstTime = true;
        hideStatusBar();
        localeChangedBroadcastReceiver = new LocaleChangedBroadcastReciever();

        // The tablet layout must supply main_master_container and main_detail_container and the
        // phone layout main_content_container, because every fragment transaction below targets
        // those ids.
        if (GlobalMethods.isTablet(this)) {
            setContentView(R.layout.tablet_activity_main);
        } else {
            setContentView(R.layout.activity_main);
        }

        // Read here so the first onResume compares against the id that was stored when the
        // activity started.
        selectedMachineId = SharedPreferencesContext.getSelectedMachineId(this);

        setupUserManager();
        setupFabrics();
        setupSyncManager();
        setupS3Manager();
        setupSewnetManager();


        // The parsed ProjectManager is held statically by ProjectManagerParserTask, so a recreated
        // activity can reuse it and show its fragments at once; otherwise parsing starts and
        // setupFragments runs later from onProjectParsed.
        if (ProjectManagerParserTask.getAvailableProjectManagerInstance() != null) {
            setupFragments();
        } else {
            setupProjectManager();
        }


        //Shows the help guide once when the settings ask for it
        SettingsManager settingsManager = new SettingsManager(this);
        // The flag is cleared before the guide is launched, so it is shown on one launch only,
        // even if the help screen is left early.
        if (settingsManager.shouldShowHelpGuide()) {
            settingsManager.setShouldShowHelpGuide(false);
            if (GlobalMethods.isTablet(this)) {
                loadTabletHelpFragment(getString(R.string.tracked_view_project_selector));
            } else {
                loadPhoneHelpFragment(getString(R.string.tracked_view_project_selector));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onResume.
        unregisterReceiver(localeChangedBroadcastReceiver);
        // The parser task may not exist if the activity is destroyed before onResume or
        // setupProjectManager created it.
        if (projectParserTask != null) {
            projectParserTask.unregisterReceivers();
            projectParserTask = null;
        }
        // syncManager is null when loading failed in setupSyncManager, and then no scan was
        // started.
        if (syncManager == null) return;
        syncManager.stopScanningForSewingMachines();
    }

    @Nullable
    public SyncManager getSyncManager() {
        return syncManager;
    }

    public List<String> getS3BucketList() {
        return s3BucketList;
    }

    public S3Manager getS3Manager() {
        return s3;
    }

    /**
     * Scanning starts only after a successful load; on failure the field is nulled so that callers
     * of getSyncManager and the back handlers skip sync work.
     */
    public void setupSyncManager() {
        syncManager = new SyncManager(this, null);
        if (syncManager.successfullyLoadedSyncManager()) {
            this.syncManager.startScanningForSewingMachines();
        } else {
            syncManager = null;
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void setupProjectManager() {
        projectParserTask = new ProjectManagerParserTask(this, this);
        projectParserTask.getAvailableProjectManagerInstance(true, this);
    }

    /**
     * The bucket listing is fetched by a direct call during onCreate and only when a network is
     * present; otherwise the empty list from the field initialiser remains.
     */
    private void setupS3Manager() {
        s3 = new S3Manager(this);
        if (GlobalMethods.isConnectedToNetwork(this)) {
            this.s3BucketList = s3.listAllFilesInBucket();
        }
    }

    /**
     * The session token is renewed only when a user was loaded, so a first run without a stored
     * user skips the renewal.
     */
    private void setupUserManager() {
        userManager = new UserManager(this);
        if (userManager.successfullyLoadedUser()) {
            userManager.renewSessionTokenForUser();
        }
    }

    private void setupSewnetManager() {
        mySewnetManager = new MySewnetManager(this);
    }

    /**
     * Builds the eight fabric models in a fixed order, and getFabrics returns them in that same
     * order.
     */
    private void setupFabrics() {
        fabrics = new ArrayList<>();
        fabrics.add(new FabricModel(this, "WovenLight"));
        fabrics.add(new FabricModel(this, "WovenMedium"));
        fabrics.add(new FabricModel(this, "WovenHeavy"));
        fabrics.add(new FabricModel(this, "StretchLight"));
        fabrics.add(new FabricModel(this, "StretchMedium"));
        fabrics.add(new FabricModel(this, "StretchHeavy"));
        fabrics.add(new FabricModel(this, "Leather"));
        fabrics.add(new FabricModel(this, "Vinyl"));
    }

    /**
     * Hides the status bar twice over, through the decor view's system UI flag and through the
     * window's fullscreen flag.
     */
    private void hideStatusBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setOrientationLocks() {
        if (GlobalMethods.isTablet(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Returns whatever sits in the tablet master container, or null when it is empty or the layout
     * has no such container.
     */
    public Fragment getCurrentTabletMasterFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_master_container);
        if (fragment == null) {
            return null;
        } else return fragment;
    }

    /**
     * The detail container holds the fragment the user is working in on tablets, so the back,
     * help, settings and analytics code inspect it.
     */
    public Fragment getCurrentTabletDetailFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_detail_container);
        if (fragment == null) {
            return null;
        } else return fragment;
    }

    /**
     * Looks the fragment up by the tag "helpGuideTablet", the same tag dismissHelp uses on
     * tablets.
     */
    public Fragment getHelpTabletDetailFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("helpGuideTablet");
        if (fragment == null) {
            return null;
        } else return fragment;
    }

    /**
     * On phones this single container holds the visible fragment, which the phone back handling
     * and analytics inspect.
     */
    public Fragment getCurrentPhoneFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content_container);
        if (fragment == null) {
            return null;
        } else return fragment;
    }

    /**
     * Scans the fragments in the order getFragments returns them and gives back the first one that
     * is an instance of the type, subclasses included; returns null when none matches. The
     * unchecked cast matches the isInstance check just made.
     */
    @SuppressWarnings("unchecked")
    public
    @Nullable
    <T> T getFragmentWithType(Class<T> type) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        return null;
    }

    public
    @Nullable
    Fragment getPreviousFragment() {
        // The entry below the top of the back stack is at count minus 2; for example with 3
        // entries it reads entry 1, while with 0 or 1 entries the index is negative and null is
        // returned.
        int previousFragmentIndex = getSupportFragmentManager().getBackStackEntryCount() - 2;
        if (previousFragmentIndex < 0) {
            return null;
        }
        // Works because every transaction in this activity names its back-stack entry after the
        // tag of a fragment it adds, so the entry name can be used as a tag lookup.
        return getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(previousFragmentIndex).getName());
    }

    private void setupTabletFragments() {

        // Pops every entry immediately, so the selector pair added next becomes the only
        // back-stack entry even after a re-parse.
        while (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStackImmediate();

        this.selectorFilterFragment = SelectorFilterFragment.newInstance();
        this.selectorProjectFragment = SelectorProjectFragment.newInstance();

        // Retained instances are kept across configuration changes instead of being recreated.
        selectorFilterFragment.setRetainInstance(true);
        selectorProjectFragment.setRetainInstance(true);

        // Both fragments go in one transaction with one back-stack entry, so a count of 1 means
        // the tablet is at its root screen and onTabletBackPressed finishes there.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_master_container, selectorFilterFragment, SelectorFilterFragment.class.getName())
                .add(R.id.main_detail_container, selectorProjectFragment, SelectorProjectFragment.class.getName())
                .addToBackStack(SelectorProjectFragment.class.getName())
                .commit();
    }

    /**
     * The phone path does not clear the back stack; onProjectParsed pops one entry before calling
     * this.
     */
    private void setupPhoneFragments() {

        this.selectorFilterFragment = SelectorFilterFragment.newInstance();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content_container, selectorFilterFragment, SelectorFilterFragment.class.getName())
                .addToBackStack(SelectorFilterFragment.class.getName())
                .commit();
    }

    /**
     * Public so that other callers can rebuild the selector screen for the current device type.
     */
    public void setupFragments() {
        if (GlobalMethods.isTablet(this)) {
            setupTabletFragments();
        } else {
            setupPhoneFragments();
        }
    }

    /**
     * Replaces the detail fragment and commits allowing state loss, so the transaction still runs
     * after the state is saved, but it can be lost if the activity is restored from that state.
     */
    private void loadTabletProjectViewerFragment(Bundle bundle) {
        ProjectStepViewer projectStepViewer = ProjectStepViewer.newInstance();
        projectStepViewer.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_detail_container, projectStepViewer, ProjectStepViewer.class.getName())
                .addToBackStack(ProjectStepViewer.class.getName())
                .commitAllowingStateLoss();

    }

    /**
     * Same transaction as the tablet version, but in the single phone container.
     */
    private void loadPhoneProjectViewerFragment(Bundle bundle) {
        ProjectStepViewer projectStepViewer = ProjectStepViewer.newInstance();
        projectStepViewer.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_content_container, projectStepViewer, ProjectStepViewer.class.getName())
                .addToBackStack(ProjectStepViewer.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * The viewer reads its arguments under the keys "projectIdentifier", "step", "selectedFabric"
     * and "mySewnetProject", so these keys must match what ProjectStepViewer expects.
     */
    public void loadProjectViewerFragment(String loadPath, int step, String selectedFabric, boolean isProjectFromMySewnet) {
        Bundle bundle = new Bundle();
        bundle.putString("projectIdentifier", loadPath);
        bundle.putInt("step", step);
        bundle.putString("selectedFabric", selectedFabric);
        bundle.putBoolean("mySewnetProject", isProjectFromMySewnet);

        if (GlobalMethods.isTablet(this)) {
            loadTabletProjectViewerFragment(bundle);
        } else {
            loadPhoneProjectViewerFragment(bundle);
        }
    }

    /**
     * Uses add rather than replace, so the previous detail fragment stays beneath the content
     * fragment and reappears when the entry is popped.
     */
    private void loadTabletContentFragment(String projectIdentifier, String selectedFabric, ArrayList<Sewable> sewables) {
        ContentFragment contentFragment = ContentFragment.newInstance();
        Bundle bundle = new Bundle();
        // This fragment takes the project under "projectDirectoryPath", not the
        // "projectIdentifier" key used for the viewer.
        bundle.putString("projectDirectoryPath", projectIdentifier);
        bundle.putString("selectedFabric", selectedFabric);
        // Stored as a Serializable, so every Sewable in the list must itself be serializable when
        // the fragment's arguments are saved.
        bundle.putSerializable("sewables", sewables);
        contentFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_detail_container, contentFragment, ContentFragment.class.getName())
                .addToBackStack(ContentFragment.class.getName())
                .commit();

    }

    /**
     * Same arguments as the tablet version, added to the phone container.
     */
    private void loadPhoneContentFragment(String projectIdentifier, String selectedFabric, ArrayList<Sewable> sewables) {
        Fragment contentFragment = ContentFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("projectDirectoryPath", projectIdentifier);
        bundle.putString("selectedFabric", selectedFabric);
        bundle.putSerializable("sewables", sewables);
        contentFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content_container, contentFragment, ContentFragment.class.getName())
                .addToBackStack(ContentFragment.class.getName())
                .commit();
    }

    /**
     * Dispatches on device type; both paths push a ContentFragment-named back-stack entry.
     */
    public void loadContentFragment(String projectIdentifier, String selectedFabric, ArrayList<Sewable> sewables) {
        if (GlobalMethods.isTablet(this)) {
            loadTabletContentFragment(projectIdentifier, selectedFabric, sewables);
        } else {
            loadPhoneContentFragment(projectIdentifier, selectedFabric, sewables);
        }
    }

    /**
     * The step goes under "stepNumber" here, unlike the "step" key used for the project viewer,
     * and the fabric names list is stored as a Serializable ArrayList.
     */
    public void loadPhoneFabricPickerFragment(ArrayList<String> fabricsList, String projectIdentifier, int stepNumber, String selectedFabric) {
        Fragment fabricsFragment = FabricsFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("availableFabrics", fabricsList);
        bundle.putString("projectIdentifier", projectIdentifier);
        bundle.putInt("stepNumber", stepNumber);
        bundle.putString("selectedFabric", selectedFabric);
        fabricsFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_content_container, fabricsFragment, FabricsFragment.class.getName())
                .addToBackStack(FabricsFragment.class.getName())
                .commit();
    }

    /**
     * Identical bundle to the phone picker, but added to the tablet detail container.
     */
    public void loadTabletFabric(ArrayList<String> fabricsList, String projectIdentifier, int stepNumber, String selectedFabric) {
        Fragment fragment = FabricsFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("availableFabrics", fabricsList);
        bundle.putString("projectIdentifier", projectIdentifier);
        bundle.putInt("stepNumber", stepNumber);
        bundle.putString("selectedFabric", selectedFabric);
        fragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_detail_container, fragment, FabricsFragment.class.getName())
                .addToBackStack(FabricsFragment.class.getName())
                .commit();
    }

    /**
     * Dispatches on device type to the two picker loaders, which differ only in target container.
     */
    public void loadFabricPickerFragment(ArrayList<String> fabricsList, String projectIdentifier, int stepNumber, String selectedFabric) {
        if (GlobalMethods.isTablet(this)) {
            loadTabletFabric(fabricsList, projectIdentifier, stepNumber, selectedFabric);
        } else {
            loadPhoneFabricPickerFragment(fabricsList, projectIdentifier, stepNumber, selectedFabric);
        }
    }

    /**
     * Adds the machine list to the master container and a DimFragment to the detail container in
     * one transaction with one entry, so a single back pop removes both.
     */
    private void loadTabletSewingMachineListFragment(String projectIdentifierLoadedOnApp, String selectedSewableIdentifier, int projectStepNumberOnApp, String selectedFabricOnApp) {
        SewingMachineListFragment sewingMachineListFragment = SewingMachineListFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("projectIdentifierLoadedOnApp", projectIdentifierLoadedOnApp);
        bundle.putString("selectedSewableIdentifier", selectedSewableIdentifier);
        bundle.putInt("projectStepNumberOnApp", projectStepNumberOnApp);
        bundle.putString("selectedFabricOnApp", selectedFabricOnApp);
        sewingMachineListFragment.setArguments(bundle);
        DimFragment dimFragment = DimFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_master_container, sewingMachineListFragment, SewingMachineListFragment.class.getName())
                .add(R.id.main_detail_container, dimFragment, DimFragment.class.getName())
                .addToBackStack(SewingMachineListFragment.class.getName())
                .commit();
    }

    /**
     * On phones the list fills the single container and no DimFragment is added.
     */
    private void loadPhoneSewingMachineListFragment(String projectIdentifierLoadedOnApp, String selectedSewableIdentifier, int projectStepNumberOnApp, String selectedFabricOnApp) {
        Fragment sewingMachineListFragment = SewingMachineListFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("projectIdentifierLoadedOnApp", projectIdentifierLoadedOnApp);
        bundle.putString("selectedSewableIdentifier", selectedSewableIdentifier);
        bundle.putInt("projectStepNumberOnApp", projectStepNumberOnApp);
        bundle.putString("selectedFabricOnApp", selectedFabricOnApp);
        sewingMachineListFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.main_content_container, sewingMachineListFragment, SewingMachineListFragment.class.getName())
                .addToBackStack(SewingMachineListFragment.class.getName())
                .commit();
    }

    /**
     * Dispatches on device type; the four values are passed through unchanged under keys ending in
     * "OnApp" or "Identifier".
     */
    public void loadSewingMachineListFragment(String projectIdentifierLoadedOnApp, String selectedSewableIdentifier, int projectStepNumberOnApp, String selectedFabricOnApp) {
        if (GlobalMethods.isTablet(this)) {
            loadTabletSewingMachineListFragment(projectIdentifierLoadedOnApp, selectedSewableIdentifier, projectStepNumberOnApp, selectedFabricOnApp);
        } else {
            loadPhoneSewingMachineListFragment(projectIdentifierLoadedOnApp, selectedSewableIdentifier, projectStepNumberOnApp, selectedFabricOnApp);
        }
    }

    /**
     * On tablets an open project viewer overrides the caller's lastActiveView and is told its
     * screen name is now settings, so analytics record the switch from the viewer.
     */
    public void loadSettings(String lastActiveView) {
        if (GlobalMethods.isTablet(this)) {
            Fragment detailFragment = getCurrentTabletDetailFragment();
            if (detailFragment != null && detailFragment instanceof ProjectStepViewer) {
                lastActiveView = getString(R.string.tracked_view_project_viewer);
                ((ProjectStepViewer) detailFragment).setScreenNameForAnalytics(getString(R.string.tracked_view_settings));
            }
        }

        // Set so that returning from settings does not reset the analytics session in onResume.
        isActivityOpenedForFirstTime = true;
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("lastActiveView", lastActiveView);
        intent.putExtra("flag", "HelpActivity");
        startActivity(intent);
        // Applies a fade in place of the default activity transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Marks the launch as first-time so the return from help keeps the analytics session, and
     * passes the caller's view name plus the "HelpActivity" flag extra.
     */
    private void loadPhoneHelpFragment(String lastActiveView) {
        isActivityOpenedForFirstTime = true;
        Intent infoIntent = new Intent(this, HelpActivity.class);
        String tagName;
        if (getCurrentActiveFragment() != null) {
            tagName = getCurrentActiveFragment();
        }
        infoIntent.putExtra("lastActiveView", lastActiveView);
        infoIntent.putExtra("flag", "HelpActivity");
        startActivity(infoIntent);
    }

    private void loadTabletHelpFragment(String lastActiveView) {

        // As in loadSettings, an open project viewer takes over lastActiveView and is told its
        // screen name is now help.
        Fragment detailFragment = getCurrentTabletDetailFragment();
        if (detailFragment != null && detailFragment instanceof ProjectStepViewer) {
            lastActiveView = getString(R.string.tracked_view_project_viewer);
            ((ProjectStepViewer) detailFragment).setScreenNameForAnalytics(getString(R.string.tracked_view_help));
        }

        isActivityOpenedForFirstTime = true;
        Intent infoIntent = new Intent(this, HelpActivity.class);
        // A null view name falls back to the selector project fragment's class name, the same
        // string used as that fragment's tag.
        if (lastActiveView == null) {
            lastActiveView = "com.eldarex.projectreader.Fragments.SelectorProjectFragment";
        }
        infoIntent.putExtra("lastActiveView", lastActiveView);
        startActivity(infoIntent);
    }

    /**
     * Dispatches on device type; unlike the phone path, the tablet path sends no "flag" extra.
     */
    public void loadHelpFragment(String lastActiveView) {
        if (GlobalMethods.isTablet(this)) {
            loadTabletHelpFragment(lastActiveView);
        } else {
            loadPhoneHelpFragment(lastActiveView);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so all back navigation is decided by the two handlers
        // below.
        if (GlobalMethods.isTablet(this)) {
            onTabletBackPressed();
        } else {
            onPhoneBackPressed();
        }
    }

    private void onTabletBackPressed() {
        // The detail fragment is told about the back press first, while it is still on screen.
        Fragment detailFragment = getCurrentTabletDetailFragment();

        if (detailFragment != null && detailFragment instanceof ProjectStepViewer) {
            ((ProjectStepViewer) detailFragment).onBackPressed();
        } else if (detailFragment instanceof ContentFragment) {
            ((ContentFragment) detailFragment).onBackPressed();
        } else if (detailFragment instanceof FabricsFragment) {
            ((FabricsFragment) detailFragment).onBackPressed();
        }

        // Analytics are logged before the pop, so they record the view being left rather than the
        // one returned to.
        APIAnalyticsMethods.backButtonPressed(getApplicationContext(), getString(R.string.tracked_button_android_back_button), getCurrentActiveFragment());

        // With one entry left the selector pair is the root, so the activity finishes instead of
        // popping it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
            // Returning to the project selector ends the session with the sewing machine; popping
            // to any other fragment keeps the connection.
            if (getCurrentTabletDetailFragment() instanceof SelectorProjectFragment) {
                if (syncManager != null) {
                    syncManager.disconnectSewingMachine();
                }
            }
        } else {
            finish();
        }
    }

    private void onPhoneBackPressed() {
        // Analytics are logged before any navigation here too, so they name the fragment being
        // left.
        Fragment detailFragment = getCurrentPhoneFragment();
        APIAnalyticsMethods.backButtonPressed(getApplicationContext(), getString(R.string.tracked_button_android_back_button), getCurrentActiveFragment());
        if (detailFragment instanceof SelectorFilterFragment) {
            SelectorFilterFragment selectorFilterFragment = (SelectorFilterFragment) detailFragment;
            // Inside a subcategory the filter fragment goes up one level itself; at the top
            // category back closes the activity.
            if (selectorFilterFragment.getCurrentCategoryNodeParent() != null) {
                selectorFilterFragment.onBackButtonPress();
            } else {
                finish();
            }
        } else {
            if (detailFragment instanceof ProjectStepViewer) {
                ((ProjectStepViewer) detailFragment).onBackPressed();
            } else if (detailFragment instanceof ContentFragment) {
                ((ContentFragment) detailFragment).onBackPressed();
            } else if (detailFragment instanceof FabricsFragment) {
                ((FabricsFragment) detailFragment).onBackPressed();
            }
            // On phones the machine is disconnected after any pop, not just when returning to the
            // selector, and with one entry left nothing is popped and the activity stays open.
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStackImmediate();
                if (syncManager != null) {
                    syncManager.disconnectSewingMachine();
                }
            }
        }
    }

    /**
     * Picks the tag by device type, "helpGuideTablet" or "helpGuidePhone", and casts the found
     * fragment to DialogFragment before dismissing it.
     */
    public void dismissHelp() {
        DialogFragment dialogFragment;
        if (GlobalMethods.isTablet(this)) {
            dialogFragment = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("helpGuideTablet");
        } else {
            dialogFragment = (DialogFragment) getSupportFragmentManager()
                    .findFragmentByTag("helpGuidePhone");
        }
        dialogFragment.dismiss();
    }

    /**
     * Returns the static instance held by the parser task, which is null until a parse has
     * completed.
     */
    public ProjectManager getProjectManager() {
        return ProjectManagerParserTask.getAvailableProjectManagerInstance();
    }

    public MySewnetManager getMySewnetManager() {
        return this.mySewnetManager;
    }

    public ArrayList<FabricModel> getFabrics() {
        return this.fabrics;
    }

    /**
     * Returns the machine identifier from the sync manager, or an empty string when there is no
     * sync manager or it has no identifier selected.
     */
    public String getCurrentSyncedMachineName() {
        String pairedSewingMachineIdentifier = "";
        if (syncManager != null) {
            pairedSewingMachineIdentifier = syncManager.getSelectedMachineIdentifier();
            if (pairedSewingMachineIdentifier == null) {
                return "";
            }
        }
        return pairedSewingMachineIdentifier;
    }

    /**
     * Maps the visible fragment's tag, its class name, to a tracked view name for analytics; an
     * empty container counts as the project selector.
     */
    public String getCurrentActiveFragment() {
        if (GlobalMethods.isTablet(getApplicationContext())) {
            String tagName;
            if (getCurrentTabletDetailFragment() != null) {
                tagName = getCurrentTabletDetailFragment().getTag();
            } else {
                tagName = "com.eldarex.projectreader.Fragments.SelectorProjectFragment";
            }

            // On tablets a tag not listed here, such as the DimFragment's, falls through to the
            // empty string at the end.
            switch (tagName) {
                case "com.eldarex.projectreader.Fragments.SelectorProjectFragment":
                    return getString(R.string.tracked_view_project_selector);
                case "com.eldarex.projectreader.Fragments.ProjectStepViewer":
                    return getString(R.string.tracked_view_project_viewer);
                case "com.eldarex.projectreader.Fragments.ContentFragment":
                    return getString(R.string.tracked_view_content_viewer);
                case "com.eldarex.projectreader.Fragments.FabricsFragment":
                    return getString(R.string.tracked_view_fabric_viewer);
            }
        } else {
            String tagName;
            if (getCurrentPhoneFragment() != null) {
                tagName = getCurrentPhoneFragment().getTag();
            } else {
                tagName = "com.eldarex.projectreader.Fragments.SelectorProjectFragment";
            }

            // The phone fallback tag from the empty-container branch is not among these cases, so
            // an empty phone container yields the empty string.
            switch (tagName) {
                case "com.eldarex.projectreader.Fragments.SelectorFilterFragment":
                    return getString(R.string.tracked_view_project_selector);
                case "com.eldarex.projectreader.Fragments.ProjectStepViewer":
                    return getString(R.string.tracked_view_project_viewer);
                case "com.eldarex.projectreader.Fragments.ContentFragment":
                    return getString(R.string.tracked_view_content_viewer);
                case "com.eldarex.projectreader.Fragments.FabricsFragment":
                    return getString(R.string.tracked_view_fabric_viewer);
            }
        }

        return "";
    }

    /**
     * Runs only when the tablet detail container holds a ProjectStepViewer, reusing its back-press
     * handling; otherwise nothing happens.
     */
    public void updateHomeButtonScreenNameForAnalytics() {
        Fragment detailFragment = getCurrentTabletDetailFragment();
        if (detailFragment != null && detailFragment instanceof ProjectStepViewer) {
            ((ProjectStepViewer) detailFragment).onBackPressed();
        }
    }

    /**
     * Forwards the name of the view being entered to whichever selector fragment is visible; other
     * fragments are left untouched.
     */
    public void pushExitEventOnProjectDownload(String enteredViewScreenName) {
        Fragment detailFragment;
        if (GlobalMethods.isTablet(this)) {
            detailFragment = getCurrentTabletDetailFragment();
        } else {
            detailFragment = getCurrentPhoneFragment();
        }
        if (detailFragment != null) {
            if (detailFragment instanceof SelectorFilterFragment) {
                ((SelectorFilterFragment) detailFragment).setEnteredView(enteredViewScreenName);
            } else if (detailFragment instanceof SelectorProjectFragment) {
                ((SelectorProjectFragment) detailFragment).pushExitEventOnProjectDownloadForTablet(getString(R.string.tracked_view_project_selector), enteredViewScreenName);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume and unregistered once in onDestroy.
        registerReceiver(localeChangedBroadcastReceiver, filter);

        // The task is recreated after onDestroy nulls it, or when none was made because onCreate
        // found an existing ProjectManager.
        if (projectParserTask == null) {
            projectParserTask = new ProjectManagerParserTask(this, this);
        }
        String newSelectedMachineId = SharedPreferencesContext.getSelectedMachineId(this);
        // Re-parses when the stored machine id differs from the one last parsed, or when the
        // shared parsing flag says no parse has completed; for example, picking another machine in
        // settings changes the id and triggers a full regeneration here.
        if (!selectedMachineId.equals(newSelectedMachineId) || !ProjectManagerParserTask.isProjectParsingCompleted) {
            // Stores the current id so the next resume compares against it.
            selectedMachineId = SharedPreferencesContext.getSelectedMachineId(MainActivity.this);
            projectParserTask.registerProjectParsingReceiver();
            projectParserTask.regenerateProjectManagerInstance(true, MainActivity.this);
            // A pending language change is cleared here too, so it does not also trigger the
            // lighter language update in the else branch.
            Constants.isLanguageChanged = false;
        } else {
            // With no re-parse needed, a locale change recorded by the receiver only refreshes the
            // filter fragment's projects, if that fragment exists yet.
            if (Constants.isLanguageChanged) {
                Constants.isLanguageChanged = false;
                if (selectorFilterFragment != null) {
                    selectorFilterFragment.updateProjectsOnLanguageChanged();
                }
            }
        }

        // A resume that follows onCreate, settings or help keeps the analytics session; any other
        // resume, such as returning from the home screen, starts a new session id.
        if (!isActivityOpenedForFirstTime) {
            GlobalMethods.resetSessionIdForAnalytics();
        }
        isActivityOpenedForFirstTime = false;

    }

    @Override
    public void onProjectParsed(ProjectManager projectManager) {
        // Skipped while the activity is finishing, so no transaction is queued on a closing
        // activity.
        if (!this.isFinishing()) {
            // Pops one entry before the selector fragments are rebuilt; on tablets
            // setupTabletFragments then clears any remaining entries.
            getSupportFragmentManager().popBackStack();
            setupFragments();
        }
    }

    /**
     * Only sets the shared flag; the refresh itself waits for the next onResume, where the
     * fragments can be updated.
     */
    private class LocaleChangedBroadcastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Constants.isLanguageChanged = true;
        }
    }

}
