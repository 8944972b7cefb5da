/*
 * Shows a project's steps in a RecyclerView, vertically on phones and as horizontally paged cards
 * on tablets. It keeps one selected step index in step with the list adapter, the navigation
 * buttons, a connected sewing machine through SyncManager, and analytics events. The project and
 * SyncManager come from MainActivity in onCreate, and the buttons and list are wired in
 * onViewCreated. Taps, scroll settling, machine status updates and tablet master-view calls all
 * change the selection through the same steps: set the adapter's selected index, refresh it, and
 * update the arrow buttons. On phones the fragment takes over the SyncManager callback while it
 * exists and hands it back to the SelectorFilterFragment in onDestroy.
 */
package com.eldarex.projectreader.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageButton;

import com.eldarex.projectreader.Adapters.ProjectStepViewerAdapter;
import com.eldarex.projectreader.DataModels.StepGUIModel;
import com.eldarex.projectreader.GUI.RecyclerStepLayoutManager;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.Sync.LoadProjectCallback;
import com.eldarex.projectreader.Interfaces.Sync.SyncCallback;
import com.eldarex.projectreader.Interfaces.ViewerCallbacks.ContentCallback;
import com.eldarex.projectreader.Interfaces.ViewerCallbacks.ProjectViewerDetailCallback;
import com.eldarex.projectreader.Interfaces.ViewerCallbacks.StepCallback;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.Project.Classes.Presentable;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.Classes.Sewable;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Sync.MachineProjectStatusModel;
import com.eldarex.projectreader.Sync.SewingMachineModel;
import com.eldarex.projectreader.Sync.SyncManager;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProjectStepViewer extends Fragment {
    /**
     * Set in onAttach, which runs before onCreate. Every MainActivity cast in this class relies on
     * it.
     */
    private Activity activity;
    ImageButton fabricsButton;
    ImageButton contentButton;
    ImageButton stepLeftButton;
    ImageButton stepRightButton;
    /**
     * The four nullable buttons are looked up only on phones. The tablet setup methods set them to
     * null, so code that touches them must check for null or run only on phones.
     */
    @Nullable
    ImageButton settingsButton;
    @Nullable
    ImageButton helpButton;
    @Nullable
    ImageButton helpCenterButton;
    @Nullable
    ImageButton syncButton;
    RecyclerView stepRecyclerView;

    /**
     * Taken from MainActivity in onCreate and again in onViewCreated if still null. onCreate
     * returns early without a project identifier, so the second lookup is what makes the field set
     * in that case.
     */
    SyncManager syncManager;

    ProjectStepViewerAdapter stepListAdapter;
    private ProjectManager projectManager;
    private Project project;
    /**
     * The step index last reported to analytics. A stepChanged event is sent only when it differs
     * from currentStepNumber, and then it is moved up to match, so each change is reported once.
     */
    private int preStepNumber;
    /**
     * Zero-based index of the selected step. Analytics and the machine-facing numbers add 1 where
     * they report it, so index 0 is reported as step 1.
     */
    private int currentStepNumber;
    /**
     * Changed by the onCreate argument, by machine status updates, by the tablet detail callback
     * and by setCurrentSelectedFabric. It is passed to every getStep call, so it decides which
     * fabric's text and files are shown.
     */
    private String currentSelectedFabric = "";
    private boolean projectFromMySewnet;
    private String projectIdentifer;
    /**
     * The screen name reported as the destination when onPause sends viewExited. Button handlers
     * set it just before leaving, and onResume clears it.
     */
    private String screenNameForAnalytics = "";

    /**
     * Both times are Unix time in whole seconds, set by setStartTime and setStepStartTime.
     * getTimeSpend subtracts them from the current second.
     */
    private long startTime;
    private long stepStartTime;

    /**
     * Handles taps from the adapter's step cards. Each handler looks up the step with getStep
     * using the device language and current fabric, then acts on that step's presentable or
     * sewable.
     */
    private StepCallback stepCallback = new StepCallback() {
        @Override
        public void onClickStep(int tappedStepIndex) {
            // Tapping the already selected step does nothing. This avoids a refresh, a machine
            // message and a scroll that would change nothing.
            if (currentStepNumber == tappedStepIndex) {
                return;
            }

            currentStepNumber = tappedStepIndex;

            stepListAdapter.setSelectedIndex(currentStepNumber);
            stepListAdapter.notifyDataSetChanged();
            updateNavigationButtons(currentStepNumber);

            sendChangeStepToMachine();

            // Tablets use smoothScrollToPosition and leave final alignment to the PagerSnapHelper.
            // Phones use a LinearSmoothScroller with SNAP_TO_START, so the tapped step ends with
            // its top at the top of the list.
            if (GlobalMethods.isTablet(activity)) {
                stepRecyclerView.smoothScrollToPosition(tappedStepIndex);
            } else {
                RecyclerView.SmoothScroller smoothScroller =
                        new LinearSmoothScroller(getActivity()) {
                            @Override
                            protected int getVerticalSnapPreference() {
                                return LinearSmoothScroller.SNAP_TO_START;
                            }
                        };

                smoothScroller.setTargetPosition(currentStepNumber);
                stepRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
            }
        }

        @Override
        public void onClickPresentableImage(int stepIndex) {
            // Steps without a presentable give null and are ignored. Nothing is logged or opened
            // for them.
            Presentable presentable =
                    project.getStep(activity, stepIndex, GlobalMethods.getDeviceLanguage(), currentSelectedFabric, stepCallback).getStepPresentable();

            if (presentable == null) {
                return;
            }

            // The step is reported one-based. Tapping index 2 sends 3, together with the selected
            // machine identifier and fabric.
            APIAnalyticsMethods.loadedPresentable(getContext(),
                    presentable.getIdentifier(),
                    getContext().getString(R.string.tracked_url_type_image),
                    projectIdentifer,
                    stepIndex + 1,
                    syncManager.getSelectedMachineIdentifier(),
                    currentSelectedFabric
            );

            // Counts the time since onResume as time spent in the viewer before the image overlay
            // opens.
            APIAnalyticsMethods.viewExited(getContext(),
                    getContext().getString(R.string.tracked_view_project_viewer),
                    getContext().getString(R.string.tracked_view_image_viewer),
                    (int) getTimeSpend(startTime)
            );

            // Builds a file URL from the app's private directory returned by getDir, the project's
            // directory path and the presentable's file for the device language and fabric. The
            // three parts are joined with no separator added.
            String presentableFile = "file://" +activity.getDir("", Context.MODE_PRIVATE) + project.getDirectoryPath() + presentable.getPresentableFileSource(GlobalMethods.getDeviceLanguage(), currentSelectedFabric);

            Bundle args = new Bundle();
            args.putString("presentableFile", presentableFile);
            args.putInt("stepNumber", stepIndex);
            args.putString("fabric", currentSelectedFabric);
            args.putString("projectId", projectIdentifer);
            args.putString("presentableIdentifier", presentable.getIdentifier());

            // The image dialog reads these argument keys. A key renamed here must also be renamed
            // where ImageDialogFragment reads it.
            ImageDialogFragment imageDialogFragment = ImageDialogFragment.newInstance();
            imageDialogFragment.setArguments(args);
            imageDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppDialogTheme);
            imageDialogFragment.show(getActivity().getSupportFragmentManager(), "ImagePopUp");
        }

        @Override
        public void onClickPresentableVideo(int stepIndex) {
            StepGUIModel step = project.getStep(activity, stepIndex, GlobalMethods.getDeviceLanguage(), currentSelectedFabric, stepCallback);
            Presentable presentable = step.getStepPresentable();

            if (presentable == null) {
                return;
            }

            APIAnalyticsMethods.loadedPresentable(getContext(),
                    presentable.getIdentifier(),
                    getContext().getString(R.string.tracked_url_type_video),
                    projectIdentifer,
                    stepIndex + 1,
                    syncManager.getSelectedMachineIdentifier(),
                    currentSelectedFabric
            );

            APIAnalyticsMethods.viewExited(getContext(),
                    getContext().getString(R.string.tracked_view_project_viewer),
                    getContext().getString(R.string.tracked_view_video_viewer),
                    (int) getTimeSpend(startTime)
            );

            String source = "";
            // A presentable can list several sources for the language and fabric. The loop keeps
            // the first one that URLUtil accepts as a valid URL and that contains "http", so local
            // files are skipped for video.
            ArrayList<String> sources = presentable.getPresentableFileSources(GlobalMethods.getDeviceLanguage(), currentSelectedFabric);

            for (String src : sources) {
                if (URLUtil.isValidUrl(src) && src.contains("http")) {
                    source = src;
                    break;
                }
            }

            // If no source qualifies, no video is shown. The analytics calls above have already
            // run by this point.
            if (source.isEmpty()) {
                return;
            }

            /*
            Show fragment with video.
             */

            Bundle args = new Bundle();
            args.putString("presentableFile", source);
            args.putString("presentableId", presentable.getIdentifier());
            // The step supplies the start and stop seconds of its part of the animation, so the
            // video fragment can play only that range.
            args.putInt("startTime", step.getStepAnimationStartSecond());
            args.putInt("stopTime", step.getStepAnimationStopSecond());
            args.putInt("stepNumber", stepIndex);
            args.putString("fabric", currentSelectedFabric);
            args.putString("projectId", projectIdentifer);

            VideoFragment videoFragment = VideoFragment.newInstance();
            videoFragment.setArguments(args);
            videoFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme);
            videoFragment.show(getActivity().getSupportFragmentManager(), "VideoView");
        }

        @Override
        public void onClickSewable(int stepIndex) {
            // Sewable loads go through internalLoadSewable, which logs the load and then picks the
            // tablet or phone path.
            Sewable sewable = project.getStep(activity, stepIndex, GlobalMethods.getDeviceLanguage(), currentSelectedFabric, stepCallback).getStepSewable();

            if (sewable == null) {
                return;
            }

            internalLoadSewable(sewable.getIdentifier(), stepIndex);
        }

        @Override
        public void onClickMaterialListItem(String material) {
            // Material list entries are passed to GlobalMethods.openUrl as they are, so each entry
            // is treated as a link.
            GlobalMethods.openUrl(activity, material);
        }
    };

    public static ProjectStepViewer newInstance() {
        return new ProjectStepViewer();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both step indices start at 0 here. The real starting step comes later from the "step"
        // argument in setupView's posted runnable.
        preStepNumber = 0;

        // Without a project identifier the method returns at once. project, projectManager and the
        // sync callback then stay unset, and later code that uses project will not find one.
        projectIdentifer = getArguments().getString("projectIdentifier", null);

        if (projectIdentifer == null) {
            return;
        }

        // A null or empty fabric argument keeps the default value, so only a non-empty value
        // replaces it.
        String fab = (String) getArguments().get("selectedFabric");

        if (fab != null) {
            if (!fab.isEmpty()) {
                currentSelectedFabric = fab;
            }
        }

        projectFromMySewnet = getArguments().getBoolean("mySewnetProject");

        projectManager = ((MainActivity)activity).getProjectManager();

        // The boolean argument read above picks one of two ProjectManager parse methods. The same
        // flag is later passed to the adapter.
        if (!projectFromMySewnet) {
            project = projectManager.parseProjectFromIdentifier(projectIdentifer);
        } else {
            project = projectManager.parseMySewnetProjectFromIdentifier(projectIdentifer);
        }

        syncManager = ((MainActivity)activity).getSyncManager();

        // Only the phone path registers syncCallback with SyncManager. On tablets the master
        // fragment keeps receiving machine events.
        if (GlobalMethods.isTablet(activity)) {
            onTabletCreate();
        } else {
            onPhoneCreate();
        }
    }

    private void onTabletCreate() {

    }

    private void onPhoneCreate() {
        if (syncManager != null) {
            syncManager.setSyncCallback(syncCallback);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (GlobalMethods.isTablet(getActivity())) {
            return onTabletCreateView(inflater, container, savedInstanceState);
        }

        return onPhoneCreateView(inflater, container, savedInstanceState);
    }

    private View onTabletCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.tablet_viewer_fragment, container, false);

        return fragment;
    }

    private View onPhoneCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.viewer_fragment, container, false);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Covers the case where onCreate returned early before fetching the SyncManager.
        if (syncManager == null) {
            syncManager = ((MainActivity)activity).getSyncManager();
        }

        // Clears any drag flag left from an earlier view, so the phone scroll listener ignores
        // settling until a new drag starts.
        userScrolled = false;

        setupSettingsButton(view);
        setupHelpButton(view);
        setupHelpCenterButton(view);
        setupSyncButton(view);
        setupContentButton(view);

        // When this GlobalMethods check is true, the fabric button is never looked up and
        // fabricsButton stays null.
        if (!GlobalMethods.inPfaff()) {
            setupFabricsButton(view);
        }

        // The arrow buttons must be found before updateNavigationButtons runs, because it enables
        // them and sets their images.
        setupStepLeftButton(view);
        setupStepRightButton(view);
        updateNavigationButtons(currentStepNumber);

        // Runs last because it creates stepListAdapter and the list, which the handlers above use
        // only later, when tapped.
        setupView(view);
    }

    private void setupTabletSettingsButton() {
        settingsButton = null;
    }

    private void setupPhoneSettingsButton(View view) {
        settingsButton = (ImageButton) view.findViewById(R.id.viewer_settings_button);
        settingsButton.setEnabled(true);

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenNameForAnalytics = getContext().getString(R.string.tracked_view_settings);
                ((MainActivity)activity).loadSettings(getString(R.string.tracked_view_project_viewer));
            }
        });

        // Swaps in the pressed image on touch down and restores the normal one on touch up.
        // Returning false lets the event reach the button, so the click listener still fires.
        settingsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        settingsButton.setImageResource(R.mipmap.settings_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        settingsButton.setImageResource(R.mipmap.settings);
                        break;
                }

                return false;
            }
        });
    }

    private void setupSettingsButton(View view) {
        if (GlobalMethods.isTablet(getActivity())) {
            setupTabletSettingsButton();
            return;
        }

        setupPhoneSettingsButton(view);
    }

    private void setupTabletHelpButton() {
        helpButton = null;
    }

    private void setupPhoneHelpButton(View view) {
        helpButton = (ImageButton) view.findViewById(R.id.viewer_help_button);
        helpButton.setEnabled(true);

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenNameForAnalytics = getContext().getString(R.string.tracked_view_help);
                ((MainActivity)activity).loadHelpFragment(getString(R.string.tracked_view_project_viewer));
            }
        });

        helpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        helpButton.setImageResource(R.mipmap.help_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        helpButton.setImageResource(R.mipmap.help);
                        break;
                }

                return false;
            }
        });
    }

    private void setupHelpButton(View view) {
        if (GlobalMethods.isTablet(activity)) {
            setupTabletHelpButton();
            return;
        }

        setupPhoneHelpButton(view);
    }

    private void setupTabletHelpCenterButton() {
        helpCenterButton = null;
    }

    private void setupPhoneHelpCenterButton(View view) {
        helpCenterButton = (ImageButton) view.findViewById(R.id.viewer_help_center_button);
        helpCenterButton.setEnabled(true);

        helpCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenNameForAnalytics = getContext().getString(R.string.tracked_view_project_selector);

                // The back-press event is sent before the machine is disconnected and the viewer
                // is removed, so it still reports the active fragment from before the pop.
                APIAnalyticsMethods.backButtonPressed(getContext(),
                        getContext().getString(R.string.tracked_button_project_selector_home),
                        ((MainActivity)getActivity()).getCurrentActiveFragment()
                );
                syncManager.disconnectSewingMachine();

                // POP_BACK_STACK_INCLUSIVE pops the back-stack entry named after this class and
                // everything above it. This only works if the viewer was added under that name.
                getActivity().getSupportFragmentManager().popBackStackImmediate(ProjectStepViewer.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        helpCenterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        helpCenterButton.setImageResource(R.mipmap.help_center_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        helpCenterButton.setImageResource(R.mipmap.help_center);
                        break;
                }

                return false;
            }
        });
    }

    private void setupHelpCenterButton(View view) {
        if (GlobalMethods.isTablet(activity)) {
            setupTabletHelpCenterButton();
            return;
        }

        setupPhoneHelpCenterButton(view);

    }

    private void setupTabletSyncButton() {
        syncButton = null;
    }

    private void setupPhoneSyncButton(View view) {
        syncButton = (ImageButton) view.findViewById(R.id.viewer_sync_button);
        // Starts disabled with the disabled image. updateSyncButton at the end of this method then
        // sets the real state from SyncManager.
        syncButton.setEnabled(false);
        syncButton.setImageResource(R.mipmap.sync_dis);

        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With several known machines, the user picks one in the machine list, and the
                // current project, step and fabric are passed along. With one machine, the button
                // toggles: it disconnects if connected and otherwise connects to machine index 0.
                if (syncManager.containsMultipleSewingMachines()) {
                    /*
                    Open machine selector and let user connect to a machine.
                    */
                    ((MainActivity)activity).loadSewingMachineListFragment(project.getIdentifier(), "", currentStepNumber, currentSelectedFabric);
                    return;
                }

                if (syncManager.isConnected()) {
                    syncManager.disconnectSewingMachine();
                    return;
                }

                SewingMachineModel machineModel = syncManager.getSewingMachine(0);

                if (machineModel == null) {
                    return;
                }

                // Connecting also sends the project, step, fabric and file id so the machine can
                // open the same place. The callback marks the button enabled and shows it as
                // connected only when the machine reports the project loaded.
                syncManager.connectSewingMachine(machineModel.getMachineIdentifier(), project.getIdentifier(), currentStepNumber, currentSelectedFabric, project.getFileId(), new LoadProjectCallback() {
                    @Override
                    public void onLoadProjectResponse(boolean projectLoadedSuccessfully) {
                        updateSyncButton(true, projectLoadedSuccessfully);
                    }
                }, projectManager);
            }
        });

        syncButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        syncButton.setImageResource(R.mipmap.sync_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        syncButton.setImageResource(R.mipmap.sync);
                        break;
                }

                return false;
            }
        });

        // Sets the first visible state. Scan and connection callbacks call updateSyncButton again
        // later.
        updateSyncButton(shouldSyncButtonBeEnabled(), syncManager.isConnected());
    }

    private void setupSyncButton(View view) {
        if (GlobalMethods.isTablet(activity)) {
            setupTabletSyncButton();
            return;
        }

        setupPhoneSyncButton(view);
    }

    private void setupContentButton(View view) {
        contentButton = (ImageButton) view.findViewById(R.id.viewer_content_button);
        contentButton.setEnabled(true);

        // Disabled with no project, no sewables list or an empty list. A disabled button gets no
        // click, so the listener below only fires when sewables exist.
        if (project == null || project.getSewables() == null || project.getSewables().size() < 1) {
            contentButton.setEnabled(false);
            contentButton.setImageResource(R.mipmap.content_dis);
        }

        contentButton.setOnClickListener(new View.OnClickListener() {
            // The content view gets the project directory, current fabric and sewables. It reports
            // loads back through contentCallback.
            @Override
            public void onClick(View v) {
                ((MainActivity)activity).loadContentFragment(project.getDirectoryPath(), currentSelectedFabric, project.getSewables());
                APIAnalyticsMethods.viewExited(getContext(),
                        getContext().getString(R.string.tracked_view_project_viewer),
                        getContext().getString(R.string.tracked_view_content_viewer),
                        (int)getTimeSpend(startTime)
                );
            }
        });

        contentButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        contentButton.setImageResource(R.mipmap.content_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        contentButton.setImageResource(R.mipmap.content);
                        break;
                }

                return false;
            }
        });

        if (GlobalMethods.isTablet(getActivity())) {
            setupTabletContentButton();
            return;
        }

        setupPhoneContentButton();
    }

    private void setupTabletContentButton() {

    }

    private void setupPhoneContentButton() {

    }

    private void setupTabletFabricsButton(View view) {

    }

    private void setupPhoneFabricsButton(View view) {

    }

    private void setupFabricsButton(View view) {
        fabricsButton = (ImageButton) view.findViewById(R.id.viewer_fabric_picker_button);

        // Fabric choice is offered only when the project lists allowed fabrics. Otherwise the
        // click listener is removed and the disabled image is shown.
        if (project == null || project.getAllowedFabrics() == null || project.getAllowedFabrics().size() <= 0) {
            fabricsButton.setImageResource(R.mipmap.fabric_icon_dis);
            fabricsButton.setEnabled(false);
            fabricsButton.setOnClickListener(null);
        } else {
            fabricsButton.setImageResource(R.mipmap.fabric_icon);
            fabricsButton.setEnabled(true);
            fabricsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity)activity).loadFabricPickerFragment(project.getAllowedFabrics(), projectIdentifer, currentStepNumber, currentSelectedFabric);
                    APIAnalyticsMethods.viewExited(getContext(),
                            getContext().getString(R.string.tracked_view_project_viewer),
                            getContext().getString(R.string.tracked_view_fabric_viewer),
                            (int)getTimeSpend(startTime)
                    );
                }
            });

            fabricsButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch(event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            fabricsButton.setImageResource(R.mipmap.fabric_icon_sel);
                            break;
                        case MotionEvent.ACTION_UP:
                            fabricsButton.setImageResource(R.mipmap.fabric_icon);
                            break;
                    }

                    return false;
                }
            });
        }



        if (GlobalMethods.isTablet(activity)) {
            setupTabletFabricsButton(view);
            return;
        }

        setupPhoneFabricsButton(view);
    }

    private void setupTabletStepLeftButton() {
        stepLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the first step. The tablet arrow only scrolls; currentStepNumber
                // is updated by the scroll listener once scrolling settles.
                if (currentStepNumber < 1) {
                    return;
                }

                // One page is the 550 dp card width in pixels plus a 100 px margin. If the
                // conversion gives 1100 px, the left arrow scrolls by -1200 px and the right arrow
                // by +1200 px.
                int stepWidth = GlobalMethods.convertDpToPixel(activity, 550).intValue();
                int margin = 100;
                int totalWidth = stepWidth + margin;
                int multiplyPow = -1;
                totalWidth *= multiplyPow;

                stepRecyclerView.smoothScrollBy(totalWidth, 0);
            }
        });

        stepLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stepLeftButton.setImageResource(R.mipmap.arrow_left_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        stepLeftButton.setImageResource(R.mipmap.arrow_left);
                        break;
                }

                return false;
            }
        });
    }

    private void setupPhoneStepLeftButton() {
        stepLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On phones the arrows change the index right away and then scroll, instead of
                // waiting for the scroll listener as tablets do.
                if (currentStepNumber < 1) {
                    return;
                }

                RecyclerView.SmoothScroller smoothScroller =
                        new LinearSmoothScroller(getActivity()) {
                            @Override
                            protected int getVerticalSnapPreference() {
                                return LinearSmoothScroller.SNAP_TO_START;
                            }
                        };

                // Lower bound checked above: index 0 returns early, so the index never goes
                // negative here.
                currentStepNumber -= 1;

                stepListAdapter.setSelectedIndex(currentStepNumber);
                stepListAdapter.notifyDataSetChanged();
                updateNavigationButtons(currentStepNumber);

                smoothScroller.setTargetPosition(currentStepNumber);
                stepRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                // The machine is told after the local state changes, and only while connected.
                sendChangeStepToMachine();
            }
        });

        stepLeftButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stepLeftButton.setImageResource(R.mipmap.arrow_up_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        stepLeftButton.setImageResource(R.mipmap.arrow_up);
                        break;
                }

                return false;
            }
        });
    }

    private void setupStepLeftButton(View view) {
        stepLeftButton = (ImageButton) view.findViewById(R.id.step_left_button);

        if (GlobalMethods.isTablet(activity)) {
            setupTabletStepLeftButton();
            return;
        }

        setupPhoneStepLeftButton();
    }

    private void setupTabletStepRightButton() {
        stepRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing on the last slide. With 5 slides, index 4 stops here because 4 >= 5
                // - 1.
                if (currentStepNumber >= project.getNumberOfStepSlides() - 1) {
                    return;
                }

                int stepWidth = GlobalMethods.convertDpToPixel(activity, 550).intValue();
                int margin = 100;
                int totalWidth = stepWidth + margin;
                stepRecyclerView.smoothScrollBy(totalWidth, 0);
            }
        });

        stepRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stepRightButton.setImageResource(R.mipmap.arrow_right_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        stepRightButton.setImageResource(R.mipmap.arrow_right);
                        break;
                }

                return false;
            }
        });
    }

    private void setupPhoneStepRightButton() {
        stepRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same bound as the tablet arrow. The increment below is reached only when at
                // least one slide follows.
                if (currentStepNumber >= project.getNumberOfStepSlides() - 1) {
                    return;
                }

                RecyclerView.SmoothScroller smoothScroller =
                        new LinearSmoothScroller(getActivity()) {
                            @Override
                            protected int getVerticalSnapPreference() {
                                return LinearSmoothScroller.SNAP_TO_START;
                            }
                        };

                currentStepNumber += 1;

                stepListAdapter.setSelectedIndex(currentStepNumber);
                stepListAdapter.notifyDataSetChanged();
                updateNavigationButtons(currentStepNumber);

                smoothScroller.setTargetPosition(currentStepNumber);
                stepRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                sendChangeStepToMachine();
            }
        });

        stepRightButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stepRightButton.setImageResource(R.mipmap.arrow_down_sel);
                        break;
                    case MotionEvent.ACTION_UP:
                        stepRightButton.setImageResource(R.mipmap.arrow_down);
                        break;
                }

                return false;
            }
        });
    }

    private void setupStepRightButton(View view) {
        stepRightButton = (ImageButton) view.findViewById(R.id.step_right_button);

        if (GlobalMethods.isTablet(activity)) {
            setupTabletStepRightButton();
            return;
        }

        setupPhoneStepRightButton();
    }

    public void setupTabletView() {
        // Turns off change animations so the frequent notifyDataSetChanged calls on selection do
        // not animate every card.
        if (stepRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) stepRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        stepRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Centers the first and last card by padding the outer side with half the space
                // the card leaves free. Example: a 2000 px wide list and a 1100 px card leave 900
                // px, so 450 px goes on that side; Math.max keeps this at 0 on narrower lists.
                int screenWidth = parent.getWidth();
                int itemWidth = GlobalMethods.convertDpToPixel(activity, 550).intValue();
                int totalDespareAbleSpace = screenWidth - itemWidth;
                int halfDespareAble = Math.max(0, totalDespareAbleSpace / 2);
                int normalMargin = GlobalMethods.convertDpToPixel(activity, 10).intValue();

                int position = parent.getChildAdapterPosition(view);

                // Position 0 gets the centering inset on its left, and the last position gets it
                // on its right. Every other card gets 50 px on both sides, with the 10 dp margin
                // above and below.
                if (position == 0) {
                    /*
                    First item needs to be centered.
                    */
                    outRect.set(halfDespareAble, normalMargin, 50, normalMargin);
                    return;
                }

                if (position == state.getItemCount() - 1) {
                    outRect.set(50, normalMargin, halfDespareAble, normalMargin);
                } else {
                    outRect.set(50, normalMargin, 50, normalMargin);
                }
            }
        });


        // The horizontal layout plus PagerSnapHelper makes each fling settle on a single card.
        stepRecyclerView.setLayoutManager(new RecyclerStepLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        stepRecyclerView.hasFixedSize();
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(stepRecyclerView);

        stepRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Works only when scrolling has stopped, so mid-fling positions never change the
                // selection.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                // Prefers the first card fully in view. If none is fully visible, the first partly
                // visible card is used, and if there is no card at all nothing changes.
                int stepNumber = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                if (stepNumber == RecyclerView.NO_POSITION) {
                    stepNumber = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    if (stepNumber == RecyclerView.NO_POSITION) {
                        return;
                    }
                }

                if (currentStepNumber == stepNumber) {
                    return;
                }

                currentStepNumber = stepNumber;

                stepListAdapter.setSelectedIndex(currentStepNumber);
                stepListAdapter.notifyDataSetChanged();
                updateNavigationButtons(currentStepNumber);

                // Without the SelectorFilterFragment, the local selection is updated but no
                // analytics event is sent and the master view is not told.
                SelectorFilterFragment selectorFragment = ((MainActivity)activity).getFragmentWithType(SelectorFilterFragment.class);

                if (selectorFragment == null) {
                    return;
                }

                // Reports the words per second of the step being left, using the time since
                // stepStartTime, then restarts that timer for the new step.
                if (preStepNumber != currentStepNumber) {
                    long seconds = getTimeSpend(stepStartTime);

                    String wordCount = getWordsPerSecond(preStepNumber, seconds);

                    APIAnalyticsMethods.stepChanged(getContext(),
                            currentStepNumber + 1,
                            preStepNumber + 1,
                            wordCount,
                            projectIdentifer,
                            syncManager.getSelectedMachineIdentifier(),
                            currentSelectedFabric
                    );

                    /*
                    Init analytics start time
                     */
                    setStepStartTime();

                    /*
                    Update pre step number for next notice of changes
                     */
                    preStepNumber = currentStepNumber;
                }

                // Tells the tablet master view the new step. The master view can then forward it
                // to a machine.
                selectorFragment.projectViewerMasterCallback.changeStep(project.getIdentifier(), currentStepNumber, currentSelectedFabric);
            }
        });
    }

    /**
     * Set when the user starts a drag. The phone scroll listener uses it to tell user scrolls
     * apart from the scrolls started by code for taps, arrows and machine updates.
     */
    private boolean userScrolled;

    public void setupPhoneView() {
        stepRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        stepRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                int position = parent.getChildAdapterPosition(view);

                // Every card gets 12 dp on the sides and 5 dp above. Below, the last card gets 130
                // dp instead of 5 dp, so it can still scroll up past the bottom controls.
                if (position == state.getItemCount() - 1) {
                    /*
                    Last step gets extra spacing at the bottom.
                     */

                    outRect.set(GlobalMethods.convertDpToPixel(activity, 12).intValue(), GlobalMethods.convertDpToPixel(activity, 5).intValue(), GlobalMethods.convertDpToPixel(activity, 12).intValue(), GlobalMethods.convertDpToPixel(activity, 130).intValue());
                } else {
                    outRect.set(GlobalMethods.convertDpToPixel(activity, 12).intValue(), GlobalMethods.convertDpToPixel(activity, 5).intValue(), GlobalMethods.convertDpToPixel(activity, 12).intValue(), GlobalMethods.convertDpToPixel(activity, 5).intValue());
                }
            }
        });

        stepRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Refreshes the cards every time scrolling settles, whatever started the
                        // scroll.
                        stepListAdapter.notifyDataSetChanged();

                        // Taps and arrows change currentStepNumber before they scroll, so the
                        // change is reported here once the scroll settles. A step chosen by
                        // dragging is set further down, after this block has run, so it is
                        // reported on a later idle event.
                        if (preStepNumber != currentStepNumber) {
                            long seconds = getTimeSpend(stepStartTime);

                            String wordCount = getWordsPerSecond(preStepNumber, seconds);

                            APIAnalyticsMethods.stepChanged(getContext(),
                                    currentStepNumber + 1,
                                    preStepNumber + 1,
                                    wordCount,
                                    projectIdentifer,
                                    syncManager.getSelectedMachineIdentifier(),
                                    currentSelectedFabric
                            );

                            /*
                            Init analytics start time
                             */
                            setStepStartTime();

                            /*
                            Update pre step number for next notice of changes
                             */
                            preStepNumber = currentStepNumber;
                        }

                        // Scrolls started by code already set the step. The drag flag set on
                        // SCROLL_STATE_DRAGGING is what lets a settled drag choose a step.
                        if (!userScrolled) {
                            /*
                            If scroll was not from user action, we don't care about it.
                             */
                            return;
                        }

                        // Starts from the first card that is at least partly visible.
                        int step = ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                        if (step == RecyclerView.NO_POSITION) {
                            return;
                        }

                        View object = recyclerView.getLayoutManager().findViewByPosition(step);

                        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                        int screenHeight = metrics.heightPixels;
                        // The threshold is a third of the screen height, not half. Example: with
                        // heightPixels 1920 the line is at 640 px, so if the top card's bottom
                        // edge is above 640 px the next step is selected.
                        int midOfScreen = (screenHeight / 3);

                        if (object.getBottom() < midOfScreen) {
                            step++;
                        }

                        // If the drag ends on the step already selected, the method returns before
                        // userScrolled is reset.
                        if (currentStepNumber == step) {
                            return;
                        }

                        currentStepNumber = step;

                        stepListAdapter.setSelectedIndex(currentStepNumber);
                        updateNavigationButtons(currentStepNumber);

                        /*
                        Send the changed step to the machine
                         */

                        sendChangeStepToMachine();
                        // Cleared only after a step change has been applied and sent to the
                        // machine.
                        userScrolled = false;
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        // Set here and read when the scroll next becomes idle.
                        userScrolled = true;
                        break;
                }
            }
        });
    }

    private void setupView(View view) {
        stepListAdapter = new ProjectStepViewerAdapter(activity, project, currentSelectedFabric, stepCallback, projectFromMySewnet);
        stepRecyclerView = (RecyclerView) view.findViewById(R.id.viewer_step_recycler_view);

        stepRecyclerView.setAdapter(stepListAdapter);

        if (GlobalMethods.isTablet(activity)) {
            setupTabletView();
        } else {
            setupPhoneView();
        }

        // Posted so it runs after the list is attached and laid out, when scrolling to a position
        // can work.
        stepRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Needs an integer "step" argument. The cast unboxes the stored value into the
                // starting step index.
                currentStepNumber = (int)getArguments().get("step");

                stepListAdapter.setSelectedIndex(currentStepNumber);
                stepListAdapter.notifyDataSetChanged();
                updateNavigationButtons(currentStepNumber);

                // Same scroll choice as a step tap: the snap helper on tablets, top alignment on
                // phones.
                if (GlobalMethods.isTablet(activity)) {
                    stepRecyclerView.smoothScrollToPosition(currentStepNumber);
                } else {
                    RecyclerView.SmoothScroller smoothScroller =
                            new LinearSmoothScroller(activity) {
                                @Override
                                protected int getVerticalSnapPreference() {
                                    return LinearSmoothScroller.SNAP_TO_START;
                                }
                            };

                    smoothScroller.setTargetPosition(currentStepNumber);
                    stepRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
                }
            }
        });
    }

    public String getProjectIdentifier() {
        return project.getIdentifier();
    }

    public String getFileId() {
        return project.getFileId();
    }

    public int getCurrentStepNumber() {
        return currentStepNumber;
    }

    public String getCurrentSelectedFabric() {
        return currentSelectedFabric;
    }

    /**
     * Changes only the stored fabric. The adapter is not told, so the cards change when another
     * path calls updateFabricSelection or rebinds them.
     */
    public void setCurrentSelectedFabric(String newFabric) {
        currentSelectedFabric = newFabric;
    }

    private void updateTabletNavigationButtons(int currentStep) {
        // Both arrows are reset to enabled with normal images first, then each end of the range
        // disables one of them. With a single slide, index 0 disables both.
        stepLeftButton.setEnabled(true);
        stepRightButton.setEnabled(true);

        stepLeftButton.setImageResource(R.mipmap.arrow_left);
        stepRightButton.setImageResource(R.mipmap.arrow_right);

        if (currentStep < 1) {
            stepLeftButton.setEnabled(false);
            stepLeftButton.setImageResource(R.mipmap.arrow_left_dis);
        }

        // getNumberOfStepSlides() minus 1 is the last valid index, so the right arrow is off at
        // that index and beyond.
        if (currentStep >= project.getNumberOfStepSlides() - 1) {
            stepRightButton.setEnabled(false);
            stepRightButton.setImageResource(R.mipmap.arrow_right_dis);
        }
    }

    private void updatePhoneNavigationButtons(int currentStep) {
        stepLeftButton.setEnabled(true);
        stepRightButton.setEnabled(true);

        stepLeftButton.setImageResource(R.mipmap.arrow_up);
        stepRightButton.setImageResource(R.mipmap.arrow_down);

        if (currentStep < 1) {
            stepLeftButton.setEnabled(false);
            stepLeftButton.setImageResource(R.mipmap.arrow_up_dis);
        }

        // With no project loaded only the left arrow is updated, and the right arrow stays
        // enabled.
        if (project == null) {
            return;
        }

        if (currentStep >= project.getNumberOfStepSlides() - 1) {
            stepRightButton.setEnabled(false);
            stepRightButton.setImageResource(R.mipmap.arrow_down_dis);
        }
    }

    private void updateNavigationButtons(int currentStep) {
        if (GlobalMethods.isTablet(activity)) {
            updateTabletNavigationButtons(currentStep);
            return;
        }

        updatePhoneNavigationButtons(currentStep);
    }

    private void updateTabletSyncButton() {

    }

    private void updatePhoneSyncButton(boolean enabled, boolean connected) {
        // On tablets syncButton is null, so this returns without doing anything.
        if (syncButton == null) {
            return;
        }

        // The image set last wins: connected shows the selected image, otherwise disabled shows
        // the disabled image, otherwise the normal one. Example: enabled false and connected true
        // still shows the selected image on a disabled button.
        syncButton.setEnabled(enabled);
        syncButton.setImageResource(R.mipmap.sync);

        if (!enabled) {
            syncButton.setImageResource(R.mipmap.sync_dis);
        }

        if (connected) {
            syncButton.setImageResource(R.mipmap.sync_sel);
        }
    }

    private void updateSyncButton(boolean shouldBeEnabled, boolean isConnected) {
        if (GlobalMethods.isTablet(activity)) {
            updateTabletSyncButton();
            return;
        }

        updatePhoneSyncButton(shouldBeEnabled, isConnected);
    }

    /**
     * True exactly when SyncManager knows at least one machine; a connection is not needed.
     */
    private boolean shouldSyncButtonBeEnabled() {
        boolean containsMachines = syncManager.containsSewingMachines();

        if (!containsMachines) {
            return false;
        }

        return true;
    }

    private void sendChangeStepToMachine() {
        // Step changes are sent only while connected, so local navigation works without a machine.
        if (!syncManager.isConnected()) {
            return;
        }

        syncManager.changeStep(project.getIdentifier(), currentStepNumber, currentSelectedFabric);
    }

    private void internalTabletLoadSewable(String sewableIdentifier, int stepIndex) {
        /*
        Let the tablet master fragment load the sewable.
         */
        SelectorFilterFragment fragment = ((MainActivity)activity).getFragmentWithType(SelectorFilterFragment.class);

        // Does nothing when no SelectorFilterFragment exists; otherwise the master fragment loads
        // the sewable.
        if (fragment == null) {
            return;
        }
        fragment.projectViewerMasterCallback.loadSewable(project.getIdentifier(), sewableIdentifier, stepIndex, currentSelectedFabric);
    }

    private void internalPhoneLoadSewable(String sewableIdentifier, int stepIndex) {
        // Connected: load on the connected machine. Several machines and no connection: open the
        // machine list with the project, sewable, step and fabric. Otherwise: connect to machine
        // index 0 and load there, or do nothing if that lookup gives null.
        if (syncManager.isConnected()) {
            syncManager.loadSewable(project.getIdentifier(), sewableIdentifier, stepIndex);
        } else if (syncManager.containsMultipleSewingMachines()) {
            ((MainActivity)activity).loadSewingMachineListFragment(project.getIdentifier(), sewableIdentifier, stepIndex, currentSelectedFabric);
        } else {
            SewingMachineModel machineModel = syncManager.getSewingMachine(0);

            if (machineModel == null) {
                return;
            }

            // This call both picks the machine and loads the sewable, with the project file id.
            // The callback shows the button connected only when the load succeeded.
            syncManager.loadSewable(machineModel.getMachineIdentifier(), project.getIdentifier(), sewableIdentifier, stepIndex, currentSelectedFabric, project.getFileId(), new LoadProjectCallback() {
                @Override
                public void onLoadProjectResponse(boolean projectLoadedSuccessfully) {
                    updateSyncButton(true, projectLoadedSuccessfully);
                }
            });
        }
    }

    private void internalLoadSewable(String sewableIdentifier, int stepIndex)
    {
        // Logged before the tablet or phone path is chosen, so the event is sent even when the
        // load later does nothing.
        APIAnalyticsMethods.loadedSewable(getContext(),
                sewableIdentifier,
                stepIndex + 1,
                getContext().getString(R.string.tracked_view_project_viewer),
                projectIdentifer,
                syncManager.getSelectedMachineIdentifier(),
                getCurrentSelectedFabric()
        );


        if (GlobalMethods.isTablet(activity)) {
            internalTabletLoadSewable(sewableIdentifier, stepIndex);
        } else {
            internalPhoneLoadSewable(sewableIdentifier, stepIndex);
        }
    }

    public String getCurrentSyncedMachine() {
        // Returns an empty string when syncManager has not been set yet. Otherwise it returns the
        // selected machine identifier from SyncManager.
        if (syncManager == null) {
            return "";
        }

        return syncManager.getSelectedMachineIdentifier();
    }

    //region Sync callbacks
    public SyncCallback syncCallback = new SyncCallback() {
        @Override
        public void scanForSewingMachinesDone() {
            // Every callback first checks getActivity(), because SyncManager can call back after
            // the fragment has left its activity. Each then goes to a tablet handler that does
            // nothing or to a phone handler.
            if (getActivity() == null) {
                return;
            }

            if (GlobalMethods.isTablet(activity)) {
                tabletScanForSewingMachinesDone();
                return;
            }

            phoneScanForSewingMachinesDone();
        }

        @Override
        public void machineUpdated(MachineProjectStatusModel machinePojo) {
            if (getActivity() == null) {
                return;
            }

            if (GlobalMethods.isTablet(activity)) {
                tabletMachineUpdated();
                return;
            }

            phoneMachineUpdated(machinePojo);
        }

        @Override
        public void machineConnected() {
            if (getActivity() == null) {
                return;
            }

            if (GlobalMethods.isTablet(activity)) {
                tabletMachineConnected();
                return;
            }

            phoneMachineConnected();
        }

        @Override
        public void machineDisconnected() {
            if (getActivity() == null) {
                return;
            }

            if (GlobalMethods.isTablet(activity)) {
                tabletMachineDisconnected();
                return;
            }

            phoneMachineDisconnected();
        }

        @Override
        public void loadProjectFromMachine(String projectIdentifier, int stepNumber, String fabric) {
            if (getActivity() == null) {
                return;
            }

            if (GlobalMethods.isTablet(activity)) {
                tabletLoadProjectFromMachine();
                return;
            }

            phoneLoadProjectFromMachine(projectIdentifier, stepNumber, fabric);
        }

        @Override
        public void determineLoadOfProjectIdentifier(String app_projectIdentifier, int app_stepNumber, String app_fabric, String machine_projectIdentifier, @Nullable String machine_stepNumber, String machine_fabric, String machineIdentifier, String machine_projectFile) {
            if (getActivity() == null) {
                return;
            }

            if (GlobalMethods.isTablet(activity)) {
                tabletDetermineLoadOfProjectIdentifier();
                return;
            }

            phoneDetermineLoadOfProjectIdentifier(app_projectIdentifier, app_stepNumber, app_fabric, machine_projectIdentifier, machine_stepNumber, machine_fabric, machineIdentifier, machine_projectFile);
        }
    };

    private void tabletScanForSewingMachinesDone() {

    }

    private void phoneScanForSewingMachinesDone() {
        // Recomputes the button after a scan, since the scan may have found or lost machines.
        updateSyncButton(shouldSyncButtonBeEnabled(), syncManager.isConnected());
    }

    private void tabletMachineUpdated() {

    }

    private void phoneMachineUpdated(MachineProjectStatusModel machinePojo) {
        // The button is refreshed for any machine. The steps after it apply only to the machine
        // this device is connected to.
        updateSyncButton(shouldSyncButtonBeEnabled(), syncManager.isConnected());

        if (!syncManager.isConnectedToSewingMachine(machinePojo.getMachineIdentifier())) {
            return;
        }

        String loadedProjectIdentifier = machinePojo.getLoadedProjectIdentifier();

        // Ignores updates without a loaded project or current step. A step that is not an integer
        // or is negative is also ignored.
        if (loadedProjectIdentifier == null) {
            return;
        }

        String stepNumberString = machinePojo.getCurrentStep();

        if (stepNumberString == null) {
            return;
        }

        Integer stepNumber;

        try {
            // The machine reports the step as text. Example: "3" becomes index 3, while "" or "3a"
            // throws and ends the method.
            stepNumber = Integer.valueOf(stepNumberString);
        } catch (NumberFormatException e) {
            return;
        }

        if (stepNumber < 0) {
            return;
        }

        // Updates about a different project are ignored here.
        if (!project.getIdentifier().equals(loadedProjectIdentifier)) {
            return;
        }

        String fabric = machinePojo.getCurrentFabric();

        if (fabric != null) {
            if (!fabric.isEmpty()) {
                // The fabric change is logged only when the new name differs, ignoring case. The
                // fabric is still applied and the adapter refreshed in both cases.
                if (!fabric.equalsIgnoreCase(currentSelectedFabric)) {
                    APIAnalyticsMethods.fabricChanged(getContext(),
                            fabric,
                            machinePojo.getLoadedProjectIdentifier(),
                            stepNumber + 1,
                            machinePojo.getMachineIdentifier()
                    );
                }

                currentSelectedFabric = fabric;
                stepListAdapter.updateFabricSelection(currentSelectedFabric, stepNumber);
                stepListAdapter.notifyDataSetChanged();

                /*
                Update fabric picker if opened.
                 */
                FabricsFragment fabricsFragment = (FabricsFragment) getActivity().getSupportFragmentManager().findFragmentByTag(FabricsFragment.class.getName());
                // Looked up by the class-name tag, so the open picker shows the fabric chosen on
                // the machine.
                if (fabricsFragment != null) {
                    fabricsFragment.changeFabric(currentSelectedFabric);
                }
            }
        }

        // Steps past the last slide are ignored after the fabric is applied. Example: with 5
        // slides, index 4 is accepted and 5 is rejected.
        if (stepNumber > project.getNumberOfStepSlides() - 1) {
            return;
        }

        if (currentStepNumber == stepNumber) {
            return;
        }

        // Reports the move from the old step to the machine's step, one-based. The
        // words-per-second value is empty because the reading time does not apply to a
        // machine-driven change.
        APIAnalyticsMethods.stepChanged(getContext(),
                stepNumber + 1,
                currentStepNumber + 1,
                "",
                loadedProjectIdentifier,
                syncManager.getSelectedMachineIdentifier(),
                currentSelectedFabric
        );

        currentStepNumber = stepNumber;
        // Moving preStepNumber along with the current step keeps the idle scroll listener from
        // reporting this change again.
        preStepNumber = stepNumber;

        stepListAdapter.setSelectedIndex(currentStepNumber);
        stepListAdapter.notifyDataSetChanged();
        updateNavigationButtons(currentStepNumber);

        // Top-aligned scroll to the step, as for a phone tap. The machine is not sent this step,
        // since the change came from it.
        RecyclerView.SmoothScroller smoothScroller =
                new LinearSmoothScroller(activity) {
                    @Override
                    protected int getVerticalSnapPreference() {
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };

        smoothScroller.setTargetPosition(currentStepNumber);
        stepRecyclerView.getLayoutManager().startSmoothScroll(smoothScroller);
    }

    private void tabletMachineConnected() {

    }

    private void phoneMachineConnected() {
        updateSyncButton(shouldSyncButtonBeEnabled(), syncManager.isConnected());
        // Flag 0 pops only the entries above this viewer's named back-stack entry, for example the
        // machine list, and leaves the viewer on top.
        getActivity().getSupportFragmentManager().popBackStackImmediate(ProjectStepViewer.class.getName(), 0);
    }

    private void tabletMachineDisconnected() {

    }

    private void phoneMachineDisconnected() {
        updateSyncButton(shouldSyncButtonBeEnabled(), syncManager.isConnected());
    }

    private void tabletLoadProjectFromMachine() {

    }

    private void phoneLoadProjectFromMachine(String projectIdentifier, int stepNumber, String fabric) {
        // Returns to this viewer first. It then asks MainActivity for the fragment before it,
        // which is expected to be a SelectorFilterFragment.
        getActivity().getSupportFragmentManager().popBackStackImmediate(ProjectStepViewer.class.getName(), 0);

        Fragment lastFragment = ((MainActivity)activity).getPreviousFragment();

        if (!(lastFragment instanceof SelectorFilterFragment)) {
            return;
        }

        SelectorFilterFragment filterFragment = (SelectorFilterFragment)lastFragment;

        // The selector loads the machine's project, step and fabric. This may replace this viewer.
        filterFragment.projectSelectorMasterCallback.loadProject(projectIdentifier, stepNumber, fabric);
    }

    private void tabletDetermineLoadOfProjectIdentifier() {

    }

    private void phoneDetermineLoadOfProjectIdentifier(final String app_projectIdentifier, final int app_stepNumber, final String app_fabric, final String machine_projectIdentifier, @Nullable final String machine_stepNumber, final String machine_fabric, final String machineIdentifier, final String machine_projectFile) {
        String machine_projectName = "";

        // Names come from the project metadata map. A project missing from it gets an empty name
        // in the message.
        Project machineProject = projectManager.getProjectsMetaData().get(machine_projectIdentifier);

        if (machineProject != null) {
            machine_projectName = machineProject.getName(GlobalMethods.getDeviceLanguage());
        }

        String app_projectName = "";

        final Project appProject = projectManager.getProjectsMetaData().get(app_projectIdentifier);

        if (appProject != null) {
            app_projectName = appProject.getName(GlobalMethods.getDeviceLanguage());
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(String.format(getActivity().getResources().getString(R.string.project_selector_sync_from_question_message), app_projectName, machine_projectName));

        // The dialog shown is the one GlobalMethods.createAlertDialog builds. The message asks
        // whether to follow the project open in the app or the one on the machine.
        AlertDialog alertDialog = GlobalMethods.createAlertDialog(getActivity(), "", String.format(getActivity().getResources().getString(R.string.project_selector_sync_from_question_message), app_projectName, machine_projectName));

        // Neutral button: send the app's project, step and fabric to the machine.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getActivity().getResources().getString(R.string.project_selector_sync_from_question_app), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        /*
                        Sync up the currently open project with the machine by loading it there
                         */

                        APIAnalyticsMethods.syncedWithMachine(getContext(),
                                machine_projectIdentifier,
                                getContext().getString(R.string.tracked_sync_machine_from_device),
                                ((MainActivity)getActivity()).getCurrentActiveFragment(),
                                "",
                                syncManager.getSelectedMachineIdentifier(),
                                String.valueOf(app_stepNumber),
                                app_fabric
                        );

                        // A project missing from the metadata gets an empty file id.
                        String fileId = (appProject != null) ? appProject.getFileId() : "";

                        syncManager.loadAppProject(machineIdentifier, app_projectIdentifier, app_stepNumber, app_fabric, fileId, new LoadProjectCallback() {
                            @Override
                            public void onLoadProjectResponse(boolean projectLoadedSuccessfully) {
                                updateSyncButton(true, projectLoadedSuccessfully);
                            }
                        });
                    }
                });
            }
        });

        // Positive button: load the machine's project, step and fabric instead. The step text may
        // be null, and analytics then gets an empty string.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.project_selector_sync_from_question_machine), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        APIAnalyticsMethods.syncedWithMachine(getContext(),
                                machine_projectIdentifier,
                                getContext().getString(R.string.tracked_sync_machine_from_machine),
                                ((MainActivity)getActivity()).getCurrentActiveFragment(),
                                "",
                                syncManager.getSelectedMachineIdentifier(),
                                machine_stepNumber != null ? machine_stepNumber : "",
                                machine_fabric
                        );
                        syncManager.loadMachineProject(machineIdentifier, machine_projectIdentifier, machine_stepNumber, machine_fabric);
                    }
                });
            }
        });

        // Negative button: close the dialog without changing anything.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.show();
    }

    //endregion

    //region Analytic

    public long getTimeSpend(long time) {
        // Example: startTime 1000 and a current second of 1042 give 42. The result is negative
        // only if the clock moved back.
        return (System.currentTimeMillis() / 1000L) - time;
    }

    public void setStartTime() {
        startTime = 0L;
        startTime = System.currentTimeMillis() / 1000L;
    }

    public void setStepStartTime() {
        stepStartTime = 0L;
        stepStartTime = System.currentTimeMillis() / 1000L;
    }

    public String getWordsPerSecond(int stepNumber, long elaspedSeconds) {
        // Reads the step with no callback, only to count its body text. A missing or empty body
        // returns an empty string.
        StepGUIModel stepGUIModel = project.getStep(getContext(), stepNumber, GlobalMethods.getDeviceLanguage(), currentSelectedFabric, null);

        if (stepGUIModel.getBodyText() == null || stepGUIModel.getBodyText().length() == 0)
        {
            return "";
        }
        String bodyText = stepGUIModel.getBodyText().toString();
        // Splits on single whitespace characters, so runs of spaces count as extra parts. "Cut two
        // pieces" gives 3 parts.
        String parts[] = bodyText.split("\\s");
        float wordCount = parts.length;


        // At zero seconds it returns the word count itself, so 3 words gives "3.0". A negative
        // time gives an empty string.
        if (elaspedSeconds == 0) {
            return String.format(Locale.getDefault(), "%.1f", wordCount);
        }

        if (elaspedSeconds < 0) {
            return "";
        }

        int sec = (int) elaspedSeconds;
        // Float division: 3 words in 6 seconds gives "0.5", formatted with the default locale's
        // decimal mark.
        float wordPerSec = (float) parts.length / sec;

        return String.format(Locale.getDefault(), "%.1f", wordPerSec);
    }

    //endregion

    //region LifeCycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host for the MainActivity casts. Those casts fail if the host is another
        // activity.
        activity = (Activity) context;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Skips the exit event while an overlay counted by hasOpenedDialogs is open, or while the
        // window is not shown. Those overlays send their own viewExited when opened.
        if (!hasOpenedDialogs(getActivity()) && getActivity().getWindow().getDecorView().isShown()) {
            APIAnalyticsMethods.viewExited(getContext(),
                    getString(R.string.tracked_view_project_viewer),
                    screenNameForAnalytics,
                    (int) getTimeSpend(startTime)
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        screenNameForAnalytics = "";

        // Both timers restart on every resume, so time spent in overlays is not counted toward the
        // step or the view.
        setStartTime();
        setStepStartTime();

        // viewEntered is sent only when no overlay is open, which mirrors the check in onPause.
        if (!hasOpenedDialogs(getActivity())) {
            APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_project_viewer));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (GlobalMethods.isTablet(activity)) {
            onTabletDestroy();
        } else {
            onPhoneDestroy();
        }
    }

    private void onTabletDestroy() {
        // On tablets the master SelectorFilterFragment keeps its sync callback. Only its button is
        // reset, shown as not connected.
        Fragment fragment = ((MainActivity)activity).getCurrentTabletMasterFragment();

        if (!(fragment instanceof SelectorFilterFragment)) {
            return;
        }

        SelectorFilterFragment selectorFragment = (SelectorFilterFragment) fragment;

        selectorFragment.updateSyncButton(selectorFragment.shouldSyncButtonBeEnabled(), false);
    }

    private void onPhoneDestroy() {
        Fragment fragment = ((MainActivity)activity).getCurrentPhoneFragment();

        if (!(fragment instanceof SelectorFilterFragment)) {
            return;
        }

        // Gives machine events back to the selector, undoing onPhoneCreate's registration, and
        // shows its sync button as not connected.
        syncManager.setSyncCallback(((SelectorFilterFragment)fragment).syncCallback);
        ((SelectorFilterFragment) fragment).updateSyncButton(((SelectorFilterFragment) fragment).shouldSyncButtonBeEnabled(), false);
    }

    public static boolean hasOpenedDialogs(FragmentActivity activity)
    {
        // Returns true on the first fragment that is a DialogFragment or has one of the listed
        // tags, compared ignoring case. An empty or null list gives false.
        List<Fragment> frags = activity.getSupportFragmentManager().getFragments();
        if (frags != null)
        {
            for (Fragment f : frags)
            {
                if (f instanceof DialogFragment)
                {
                    return true;
                }
                // Content, fabric picker and machine list count as overlays by tag. Two of the
                // tags use a different package prefix.
                if (f.getTag().equalsIgnoreCase("com.eldarex.projectreader.Fragments.ContentFragment"))
                {
                    return true;
                }

                if (f.getTag().equalsIgnoreCase("com.eldarex.projectreader.Fragments.FabricsFragment"))
                {
                    return true;
                }

                if (f.getTag().equalsIgnoreCase("com.eldarex.projectreader.Fragments.SewingMachineListFragment"))
                {
                    return true;
                }

                if(f.getTag().equalsIgnoreCase("com.eldarex.Fragments.ImageDialogFragment"))
                {
                    return true;
                }

                if(f.getTag().equalsIgnoreCase("com.eldarex.Fragments.VideoFragment"))
                {
                    return true;
                }

            }
        }

        return false;
    }

    //endregion

    /**
     * Handle sewable loads requested from the content view
     */
    public ContentCallback contentCallback = new ContentCallback() {
        @Override
        public void loadSewable(String sewableIdentifier) {
            // A load from the content view uses the currently selected step as its step index.
            internalLoadSewable(sewableIdentifier, currentStepNumber);
        }
    };

    public void onBackPressed() {
        // Sets the destination name reported by the viewExited event in onPause.
        screenNameForAnalytics = getContext().getString(R.string.tracked_view_project_selector);
    }

    public void setScreenNameForAnalytics(String name) {
        screenNameForAnalytics = name;
    }

    /**
     * Tablet listener for changes made in the master view.
     */
    public ProjectViewerDetailCallback projectViewerDetailCallback = new ProjectViewerDetailCallback() {
        @Override
        public void changeStep(String projectIdentifier, int stepNumber) {
            // Ignores changes for another project, for steps past the last slide, or for the step
            // already selected.
            if (!project.getIdentifier().equals(projectIdentifier)) {
                return;
            }

            if (stepNumber > project.getNumberOfStepSlides() - 1) {
                return;
            }

            if (currentStepNumber == stepNumber) {
                return;
            }

            /*
            Store a reference of the pre step number before we change it
             */
            int preLastStepNumber = currentStepNumber;


            // The earlier index is kept in preLastStepNumber before this line, so the
            // words-per-second value below belongs to the step being left.
            currentStepNumber = stepNumber;

            stepListAdapter.setSelectedIndex(currentStepNumber);
            stepListAdapter.notifyDataSetChanged();
            updateNavigationButtons(currentStepNumber);


            long seconds = getTimeSpend(stepStartTime);

            String wordCount = getWordsPerSecond(preLastStepNumber, seconds);

            APIAnalyticsMethods.stepChanged(getContext(),
                    currentStepNumber + 1,
                    preLastStepNumber + 1,
                    wordCount,
                    projectIdentifer,
                    syncManager.getSelectedMachineIdentifier(),
                    currentSelectedFabric
            );

            /*
            Init analytics start time
             */
            setStepStartTime();
            // Keeps preStepNumber equal to the reported step, so the tablet scroll listener does
            // not report this change again when scrolling settles.
            preStepNumber = currentStepNumber;

            // Scrolls with the pager snap, like a tablet tap. The machine is not told, since the
            // master view sent the change.
            stepRecyclerView.smoothScrollToPosition(currentStepNumber);
        }

        @Override
        public void changeFabric(String projectIdentifier, String newFabric, int stepNumber) {
            // Null, empty and same-name fabrics (ignoring case) are ignored. The projectIdentifier
            // is used only in the analytics event.
            if (newFabric == null || newFabric.isEmpty()) {
                return;
            }

            if (newFabric.equalsIgnoreCase(currentSelectedFabric)) {
                return;
            }

            currentSelectedFabric = newFabric;
            stepListAdapter.updateFabricSelection(currentSelectedFabric, stepNumber);
            stepListAdapter.notifyDataSetChanged();

            APIAnalyticsMethods.fabricChanged(getContext(),
                    newFabric,
                    projectIdentifier,
                    stepNumber + 1,
                    syncManager.getSelectedMachineIdentifier()
            );
        }
    };
}
