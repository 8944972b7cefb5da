/*
 * Shows the project library as a tree in a RecyclerView, lets the user move up and down that tree,
 * and opens the project that is picked. onCreate takes the project, sync and download managers
 * from the hosting MainActivity and starts at the tree root. onViewCreated builds the adapter and
 * toolbar buttons. Adapter callbacks then move currentCategoryNode and refresh the list, and
 * project picks go through internalLoadProject, which either opens the viewer or starts a
 * download. Sync callbacks keep the sync button current and, on tablet, pass machine step and
 * fabric changes to the detail pane. Most steps split into a phone method and a tablet method, and
 * several of these are empty.
 */
package com.eldarex.projectreader.Fragments;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.eldarex.projectreader.Adapters.SelectorFilterAdapter;
import com.eldarex.projectreader.Adapters.SelectorViewHolders.GroupViewHolder;
import com.eldarex.projectreader.Adapters.SelectorViewHolders.ProjectViewHolder;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.Node;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricFilterSelectorCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.ProjectSelectorMasterCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.SelectorFilterAdapterCallback;
import com.eldarex.projectreader.Interfaces.Sync.LoadProjectCallback;
import com.eldarex.projectreader.Interfaces.Sync.MySewnetSyncCallback;
import com.eldarex.projectreader.Interfaces.Sync.SyncCallback;
import com.eldarex.projectreader.Interfaces.ViewerCallbacks.ProjectViewerMasterCallback;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.MySewnet.MySewnetCallbacks.MySewnetProjectDownloadCallback;
import com.eldarex.projectreader.MySewnet.MySewnetManager;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.Project.ProjectTree.GroupCategoryItem;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Sync.MachineProjectStatusModel;
import com.eldarex.projectreader.Sync.MySewnetSyncManager;
import com.eldarex.projectreader.Sync.SewingMachineModel;
import com.eldarex.projectreader.Sync.SyncManager;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;
import com.eldarex.projectreader.Web.S3Manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements MySewnetSyncCallback so the MySewnetSyncManager built with this fragment can ask it
 * to start or cancel project downloads. Every lifecycle method casts getActivity() to
 * MainActivity, so the fragment only works when it is attached to that activity.
 */
public class SelectorFilterFragment extends Fragment implements MySewnetSyncCallback {

    /**
     * Takes no arguments. All state is built later in onCreate and onViewCreated from the hosting
     * activity.
     */
    public static SelectorFilterFragment newInstance() {
        return new SelectorFilterFragment();
    }

    /**
     * fabricsButton is only assigned on phone when GlobalMethods.inPfaff() is false, and
     * contentButton is set to null on tablet. Code that uses either of them must allow for null.
     */
    private ImageButton settingsButton, helpButton, helpCenterButton, syncButton, contentButton, fabricsButton;
    private SelectorFilterAdapter filterAdapter;
    /**
     * The node whose children the adapter lists right now. Navigation moves it to a child or to
     * the parent, and the root is the node whose getParent() returns null.
     */
    private Node currentCategoryNode;
    private RecyclerView filterRecyclerView;
    private ProjectManager projectManager;
    /**
     * Starts at Constants.getDefaultFabric() and is replaced by fabricChange. It is passed to the
     * adapter, to project-position lookups and to project loads.
     */
    private String selectedFabric;
    SyncManager syncManager;
    private View currentView;
    /**
     * The rows being highlighted under a finger. Touch-down callbacks set them, and the item-touch
     * interceptor clears them when the finger leaves the row or lifts. onPause also clears them,
     * so a highlight never outlives the screen.
     */
    private GroupViewHolder touchedGroup;
    private ProjectViewHolder touchedProject;
    private MySewnetManager mySewnetManager;
    private S3Manager s3Manager;
    private MySewnetSyncManager mySewnetSyncManager;
    /**
     * One-shot flag. onCreate sets it, and the first setupMySewnetManager call clears it. Because
     * of this, the scan of project folders already on the device runs once per fragment creation,
     * and later calls to setupMySewnetManager do nothing.
     */
    private boolean shouldCheckForLocalMySewnetProjects = false;
    /**
     * Seconds since the epoch, taken in onResume by setStartTime. getTimeSpend subtracts it to
     * report how long this view was shown.
     */
    private long startTime;

    /**
     * Both values are reset or refreshed in onResume. enteredView is also overwritten by button
     * clicks and project loads before the fragment is paused.
     */
    private String enteredView = "",
                   currentFragment = "";

    // Entered view = value to send to analytics as view we came from
    // Current fragment = value to send to analytics with what fragment this is
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The managers must be ready before currentCategoryNode is set, because the tree root
        // comes from projectManager.
        super.onCreate(savedInstanceState);

        shouldCheckForLocalMySewnetProjects = true;
        projectManager = ((MainActivity) getActivity()).getProjectManager();
        mySewnetManager = ((MainActivity) getActivity()).getMySewnetManager();

        selectedFabric = Constants.getDefaultFabric();

        // If MainActivity has not built a project manager or tree yet, it is asked to build one
        // and the field is read again. Without this, getTreeRoot on the next step would be called
        // on null.
        if (projectManager == null || projectManager.getTreeRoot() == null) {
            ((MainActivity) getActivity()).setupProjectManager();
            projectManager = ((MainActivity) getActivity()).getProjectManager();
        }

        currentCategoryNode = projectManager.getTreeRoot();

        syncManager = ((MainActivity) getActivity()).getSyncManager();

        // Returning here leaves mySewnetSyncManager null. onResume creates it when it is missing,
        // so it exists before onPause uses it.
        if (syncManager == null) {
            return;
        }

        // Sends sync events to this fragment. onResume registers it again while the fragment is
        // visible.
        syncManager.setSyncCallback(syncCallback);
        mySewnetSyncManager = new MySewnetSyncManager(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the inflated layout differs between the two device types. All views are wired later
        // in onViewCreated.
        if (GlobalMethods.isTablet(getActivity())) {
            return onTabletCreateView(inflater, container, savedInstanceState);
        } else {
            return onPhoneCreateView(inflater, container, savedInstanceState);
        }
    }

    private View onTabletCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tablet_selector_filter_fragment, container, false);
    }

    private View onPhoneCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selector_filter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters. setupRecyclerView must run before setupMySewnetManager, because
        // adding local files ends with filterAdapter.notifyDataSetChanged(). The S3 manager must
        // be set before any project load can reach it.
        currentView = view;
        setupS3Manager();
        setupRecyclerView(view);
        setupMySewnetManager();
        setupSettingsButton(view);
        setupHelpButton(view);
        setupHelpCenterButton(view);
        setupSyncButton(view);
        setupContentButton(view);

        // When GlobalMethods.inPfaff() is true, no fabrics button is wired and fabricsButton stays
        // null.
        if (!GlobalMethods.inPfaff()) {
            setupFabricsButton(view);
        }
    }

    /**
     * Reads the project manager from MainActivity again, returns to the root of its tree and gives
     * that root to the adapter. setupMySewnetManager does nothing here unless its one-shot flag is
     * still set.
     */
    public void updateRecyclerViewOnMachineChanged() {
        projectManager = ((MainActivity) getActivity()).getProjectManager();
        currentCategoryNode = projectManager.getTreeRoot();
        setupMySewnetManager();
        filterAdapter.setCategoryNode(currentCategoryNode);
        filterAdapter.notifyDataSetChanged();
    }

    private void setupS3Manager() {
        s3Manager =((MainActivity) getActivity()).getS3Manager();
    }

    /**
     * Runs its body at most once, the first time it is called after onCreate. It adds project
     * folders already on the device to the mysewnet group before any download callback arrives.
     */
    private void setupMySewnetManager() {
        if (shouldCheckForLocalMySewnetProjects) {
            shouldCheckForLocalMySewnetProjects = false;

            if (mySewnetManager == null) {
                mySewnetManager = ((MainActivity) getActivity()).getMySewnetManager();
            }

            // Add files that already exist to the list
            if (!mySewnetManager.listOfFilesOnDevice().isEmpty()) {
                addLocalFilesToMySewnetNode(mySewnetManager.listOfFilesOnDevice());
            }
        }
    }


    // MySewnetSyncCallback

    @Override
    public void checkUsersFileAreaAndDownloadProject() {
        // Called by MySewnetSyncManager. The results come back through
        // mySewnetProjectDownloadCallback.
        downloadProjectsToMySewnetGroup();
    }

    @Override
    public void cancelFileDownloadTask() {
        // Nothing needs to be cancelled if no manager was ever obtained.
        if (mySewnetManager != null) {
            mySewnetManager.cancelDownloadTask();
        }
    }


    // Recycler view setup

    private void setupTabletRecyclerView() {
        // On tablet the list is always linear, with a 2dp gap below each row and no sideways
        // spacing.
        filterRecyclerView.setLayoutManager(getLinearLayoutManager());
        filterRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                outRect.set(0, 0, 0, GlobalMethods.convertDpToPixel(getActivity(), 2).intValue()); // Create divider between project and group
            }
        });
    }

    private void setupPhoneRecyclerView() {
        // On phone, a node with fewer than two children is shown as a two-column grid and any
        // other node as a list. For example, a node with 1 child gets the grid and a node with 5
        // children gets the list. handlePhoneGroupClick, handlePhoneGroupHeaderClick and the phone
        // home button switch the manager later.
        if (currentCategoryNode.getChildren().size() < 2) {
            filterRecyclerView.setLayoutManager(getGridLayoutManager());
        } else {
            filterRecyclerView.setLayoutManager(getLinearLayoutManager());
        }

        // This decoration is added once, but it reads currentCategoryNode each time offsets are
        // measured. Its spacing therefore follows whichever node is shown, without adding it
        // again.
        filterRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // List mode, used when there is more than one child: every row gets the same 2dp
                // bottom gap.
                if (currentCategoryNode != null && currentCategoryNode.getChildren() != null && currentCategoryNode.getChildren().size() > 1) { // Create divider between project and group
                    outRect.set(0, 0, 0, GlobalMethods.convertDpToPixel(getActivity(), 2).intValue());
                    return;
                }

                // Grid mode. Row 0 gets a bottom gap. Row 1, which spans the full width when
                // GlobalMethods.inPfaff() is false, gets no gap. Every other row is a grid cell
                // with 4dp on all sides. With GlobalMethods.inPfaff() true, row 1 is an ordinary
                // cell and gets the 4dp padding.
                int pos = parent.getChildAdapterPosition(view);

                if (pos == 0) {
                    outRect.set(0, 0, 0, GlobalMethods.convertDpToPixel(getActivity(), 2).intValue());
                } else if (pos == 1 && !GlobalMethods.inPfaff()) {
                    outRect.set(0, 0, 0, 0);
                } else {
                    outRect.set(
                            GlobalMethods.convertDpToPixel(getActivity(), 4).intValue(),
                            GlobalMethods.convertDpToPixel(getActivity(), 4).intValue(),
                            GlobalMethods.convertDpToPixel(getActivity(), 4).intValue(),
                            GlobalMethods.convertDpToPixel(getActivity(), 4).intValue()
                    );
                }
            }
        });
    }

    private void setupRecyclerView(View view) {
        // The adapter is given both callbacks, so group, project and fabric events from its rows
        // come back into this fragment.
        filterAdapter = new SelectorFilterAdapter(getActivity(), selectorFilterAdapterCallback, fabricFilterSelectorCallback, currentCategoryNode, selectedFabric, projectManager);
        filterRecyclerView = (RecyclerView) view.findViewById(R.id.selector_recycler_view);
        filterRecyclerView.setAdapter(filterAdapter);
        // onInterceptTouchEvent always returns false. The listener only watches gestures and never
        // takes them from the rows. It is used to clear touch highlights that the adapter's
        // touch-down callbacks set.
        filterRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Any touch on the list first closes a ProjectStepViewer shown in the tablet
                // detail pane, through its own onBackPressed.
                final Fragment currentDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();
                if (currentDetailFragment != null && currentDetailFragment instanceof ProjectStepViewer) {
                    ((ProjectStepViewer) currentDetailFragment).onBackPressed();
                }

                // When GlobalMethods.inPfaff() is true, the touch-down callbacks never set a
                // highlight, so there is nothing to clear.
                if (GlobalMethods.inPfaff()) {
                    return false;
                }

                // Group highlights are only tracked on phone. Moving outside the row's bounds, or
                // lifting the finger, restores the normal background and frees touchedGroup for
                // the next touch-down.
                if (!GlobalMethods.isTablet(rv.getContext()) && touchedGroup != null) {
                    Rect rect = new Rect(touchedGroup.container.getLeft(), touchedGroup.container.getTop(), touchedGroup.container.getRight(), touchedGroup.container.getBottom());

                    switch (e.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            if (!rect.contains((int) e.getX(), (int) e.getY())) {
                                touchedGroup.container.setBackground(rv.getResources().getDrawable(R.drawable.selector_group_background));
                                touchedGroup = null;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            touchedGroup.container.setBackground(rv.getResources().getDrawable(R.drawable.selector_group_background));
                            touchedGroup = null;
                            break;
                        default:
                            break;
                    }
                }

                // Project highlights are tracked on both device types. Leaving the row or lifting
                // the finger hides the border again.
                if (touchedProject != null) {
                    Rect rect = new Rect(touchedProject.container.getLeft(), touchedProject.container.getTop(), touchedProject.container.getRight(), touchedProject.container.getBottom());

                    switch (e.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            if (!rect.contains((int) e.getX(), (int) e.getY())) {
                                touchedProject.projectBorder.setVisibility(View.INVISIBLE);
                                touchedProject = null;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            touchedProject.projectBorder.setVisibility(View.INVISIBLE);
                            touchedProject = null;
                            break;
                        default:
                            break;
                    }
                }


                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        // Layout managers and decorations are chosen once here. Navigation changes the layout
        // manager later, but not the decorations.
        if (GlobalMethods.isTablet(getActivity())) {
            setupTabletRecyclerView();
        } else {
            setupPhoneRecyclerView();
        }
    }

    private void setupTabletSettingsButton() {}

    private void setupPhoneSettingsButton() {}

    /**
     * A click records settings as the next view for analytics, then asks MainActivity to open
     * settings, naming this selector as the source.
     */
    private void setupSettingsButton(View view) {
        settingsButton = (ImageButton) view.findViewById(R.id.selector_settings_button);
        settingsButton.setEnabled(true);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredView = getContext().getString(R.string.tracked_view_settings);

                ((MainActivity) getActivity()).loadSettings(getContext().getString(R.string.tracked_view_project_selector));
            }
        });
        // Swaps to the selected icon on press and back on release. Returning false lets the click
        // listener still fire.
        settingsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        settingsButton.setImageResource(R.mipmap.settings_sel);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        settingsButton.setImageResource(R.mipmap.settings);
                        break;
                    }
                }

                return false;
            }
        });

        // Both hooks are empty, so the settings button behaves the same on phone and tablet.
        if (GlobalMethods.isTablet(getActivity())) {
            setupTabletSettingsButton();
        } else {
            setupPhoneSettingsButton();
        }
    }

    private void setupTabletHelpButton() {}

    private void setupPhoneHelpButton() {}

    /**
     * A click records help as the next view and opens the help screen, passing the current
     * fragment name read in onResume.
     */
    private void setupHelpButton(View view) {
        helpButton = (ImageButton) view.findViewById(R.id.selector_help_button);
        helpButton.setEnabled(true);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredView = getContext().getString(R.string.tracked_view_help);
                ((MainActivity) getActivity()).loadHelpFragment(currentFragment);
            }
        });
        helpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        helpButton.setImageResource(R.mipmap.help_sel);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        helpButton.setImageResource(R.mipmap.help);
                        break;
                    }
                }

                return false;
            }
        });

        if (GlobalMethods.isTablet(getActivity())) {
            setupTabletHelpButton();
        } else {
            setupPhoneHelpButton();
        }
    }

    /**
     * The tablet home button resets the list to the tree root and makes the detail pane show the
     * project selector again. It also disconnects any sewing machine before the detail pane is
     * updated.
     */
    private void setupTabletHelpCenterButton() {
        helpCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).updateHomeButtonScreenNameForAnalytics();
                // Cleared because this action leaves no new view name to report when the fragment
                // pauses.
                enteredView = "";
                APIAnalyticsMethods.backButtonPressed(getContext(), getContext().getString(R.string.tracked_button_project_selector_home), ((MainActivity) getActivity()).getCurrentActiveFragment() );

                currentCategoryNode = projectManager.getTreeRoot();
                filterAdapter.setCategoryNode(currentCategoryNode);

                filterAdapter.notifyDataSetChanged();

                // With flags 0, every entry above the SelectorProjectFragment entry is popped and
                // that entry stays on top. The detail pane then normally shows the selector.
                getActivity().getSupportFragmentManager().popBackStackImmediate(SelectorProjectFragment.class.getName(), 0);
                syncManager.disconnectSewingMachine();

                Fragment currentDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

                // This check is also false when there is no detail fragment, so the method stops
                // there.
                if (currentDetailFragment instanceof SelectorProjectFragment == false) {
                    return;
                }

                ((SelectorProjectFragment) currentDetailFragment).projectSelectorDetailCallback.setGroupTreeNode(currentCategoryNode);

                // The fabric selector is hidden only on tablet, with GlobalMethods.inPfaff()
                // false, when no project listed under the root allows fabrics. In every other case
                // it is shown.
                if (!GlobalMethods.inPfaff() && GlobalMethods.isTablet(getActivity()) && !GlobalMethods.checkIfFabricsAllowedInAnyOfTheListedProjects(projectManager.getProjectsMetaData(), currentCategoryNode)) {
                    disableFabricSelector();
                } else {
                    enableFabricSelector();
                }
            }
        });
    }

    /**
     * The phone home button returns to the root and always switches to the list layout, whatever
     * the root's child count. setupPhoneRecyclerView, by contrast, would pick a grid for fewer
     * than two children.
     */
    private void setupPhoneHelpCenterButton() {
        helpCenterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enteredView = ((MainActivity) getActivity()).getCurrentActiveFragment();
                APIAnalyticsMethods.backButtonPressed(getContext(), getContext().getString(R.string.tracked_button_project_selector_home), ((MainActivity) getActivity()).getCurrentActiveFragment() );

                currentCategoryNode = projectManager.getTreeRoot();
                filterAdapter.setCategoryNode(currentCategoryNode);

                filterAdapter.notifyDataSetChanged();

                filterRecyclerView.setLayoutManager(getLinearLayoutManager());
            }
        });
    }

    /**
     * The touch listener only swaps icons. The click behaviour comes from the tablet or phone
     * setup called below.
     */
    private void setupHelpCenterButton(View view) {
        helpCenterButton = (ImageButton) view.findViewById(R.id.selector_help_center_button);
        helpCenterButton.setEnabled(true);
        helpCenterButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        helpCenterButton.setImageResource(R.mipmap.help_center_sel);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        helpCenterButton.setImageResource(R.mipmap.help_center);
                        break;
                    }
                }
                return false;
            }
        });

        if (GlobalMethods.isTablet(getActivity())) {
            setupTabletHelpCenterButton();
        } else {
            setupPhoneHelpCenterButton();
        }
    }

    /**
     * Moves one level up and does nothing at the root. After the adapter refresh, it uses the
     * phone header logic to return to a list when the parent has more than one child.
     */
    public void onBackButtonPress() {
        if (currentCategoryNode.getParent() == null) {
            return;
        }

        currentCategoryNode = currentCategoryNode.getParent();

        filterAdapter.setCategoryNode(currentCategoryNode);
        filterAdapter.notifyDataSetChanged();

        handlePhoneGroupHeaderClick();
    }

    /**
     * On tablet, sync carries the open project so the machine can show the same step. With several
     * machines it opens the machine list with that context. Otherwise it switches between
     * disconnecting and connecting to the first known machine.
     */
    private void setupTabletSyncButton() {
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncManager.containsMultipleSewingMachines()) {
                    String projectIdentifier = "",
                            fabric = "";
                    int stepNumber = 0;
                    // getFragmentWithType gives null when no step viewer exists. The empty
                    // identifier, step 0 and empty fabric are then passed on.
                    final ProjectStepViewer projectViewer = (ProjectStepViewer) ((MainActivity) getActivity()).getFragmentWithType(ProjectStepViewer.class);

                    if (projectViewer != null) {
                        projectIdentifier = projectViewer.getProjectIdentifier();
                        stepNumber = projectViewer.getCurrentStepNumber();
                        fabric = projectViewer.getCurrentSelectedFabric();
                    }

                    ((MainActivity) getActivity()).loadSewingMachineListFragment(projectIdentifier, "", stepNumber, fabric);
                    return;
                }

                if (syncManager.isConnected()) {
                    syncManager.disconnectSewingMachine();
                } else {
                    // A fileID is only sent on the direct-connect path. The machine-list call
                    // above always passes an empty file id.
                    int stepNumber = 0;
                    String projectIdentifier = "",
                            fabric = "",
                            fileID = "";
                    final ProjectStepViewer projectViewer = (ProjectStepViewer) ((MainActivity) getActivity()).getFragmentWithType(ProjectStepViewer.class);

                    if (projectViewer != null) {
                        projectIdentifier = projectViewer.getProjectIdentifier();
                        stepNumber = projectViewer.getCurrentStepNumber();
                        fabric = projectViewer.getCurrentSelectedFabric();
                        fileID = projectViewer.getFileId();
                    }

                    // Index 0 is the only machine considered here, since the several-machine case
                    // returned earlier. A null result means there is nothing to connect to, and
                    // the button is left as it is.
                    final SewingMachineModel sewingMachine = syncManager.getSewingMachine(0);

                    if (sewingMachine == null) {
                        return;
                    }

                    // The response callback keeps the button enabled and shows the selected icon
                    // only when the load succeeded.
                    syncManager.connectSewingMachine(sewingMachine.getMachineIdentifier(), projectIdentifier, stepNumber, fabric, fileID, new LoadProjectCallback() {
                        @Override
                        public void onLoadProjectResponse(boolean success) {
                            updateSyncButton(true, success);
                        }
                    }, projectManager);
                }
            }
        });
    }

    /**
     * The phone version never sends project context. Both the machine list and a direct connection
     * get empty identifiers and step 0.
     */
    private void setupPhoneSyncButton() {
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncManager.containsMultipleSewingMachines()) {
                    ((MainActivity) getActivity()).loadSewingMachineListFragment("", "", 0, "");
                    return;
                }

                if (syncManager.isConnected()) {
                    syncManager.disconnectSewingMachine();
                } else {
                    final SewingMachineModel sewingMachine = syncManager.getSewingMachine(0);

                    if (sewingMachine == null) {
                        return;
                    }

                    syncManager.connectSewingMachine(sewingMachine.getMachineIdentifier(), "", 0, "", "", new LoadProjectCallback() {
                        @Override
                        public void onLoadProjectResponse(boolean success) {
                            updateSyncButton(true, success);
                        }
                    }, projectManager);
                }
            }
        });
    }

    /**
     * syncButton is assigned before the null check, so updateSyncButton can use it later. If there
     * is no sync manager, though, the button gets no listeners and keeps its layout state.
     */
    private void setupSyncButton(View view) {
        syncButton = (ImageButton) view.findViewById(R.id.selector_sync_button);
        syncManager = ((MainActivity) getActivity()).getSyncManager();

        if (syncManager == null) {
            return;
        }

        // The starting icon shows whether syncing is possible right now and whether a machine is
        // already connected.
        updateSyncButton(shouldSyncButtonBeEnabled(), syncManager.isConnected());

        syncButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        syncButton.setImageResource(R.mipmap.sync_sel);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        syncButton.setImageResource(R.mipmap.sync);
                        break;
                    }
                }

                return false;
            }
        });

        if (GlobalMethods.isTablet(getActivity())) {
            setupTabletSyncButton();
        } else {
            setupPhoneSyncButton();
        }
    }

    /**
     * Only phone layouts have a content button. On tablet the field is set to null.
     */
    private void setupContentButton(View view) {
        if (GlobalMethods.isTablet(getActivity())) {
            setupTabletContentButton();
        } else {
            setupPhoneContentButton(view);
        }
    }

    private void setupTabletContentButton() {
        contentButton = null;
    }

    /**
     * The phone content button starts disabled, and no click listener is set here. Android runs
     * OnTouchListener only on enabled views, so the icon swap only works after something enables
     * the button.
     */
    private void setupPhoneContentButton(View view) {
        contentButton = (ImageButton) view.findViewById(R.id.selector_content_button);
        contentButton.setEnabled(false);
        contentButton.setImageResource(R.mipmap.content_dis);
        contentButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        contentButton.setImageResource(R.mipmap.content_sel);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        contentButton.setImageResource(R.mipmap.content);
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Tablet layouts have no fabrics button. The fabric choice there goes through the detail
     * pane's fabric selector.
     */
    private void setupFabricsButton(View view) {
        if (GlobalMethods.isTablet(getActivity())) return;

        setupPhoneFabricsButton(view);
    }

    /**
     * Like the content button, it starts disabled with the disabled icon, so its touch listener
     * stays idle until the button is enabled.
     */
    private void setupPhoneFabricsButton(View view) {
        fabricsButton = (ImageButton) view.findViewById(R.id.fabrics_content_button);
        fabricsButton.setImageResource(R.mipmap.fabric_icon_dis);
        fabricsButton.setEnabled(false);
        fabricsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        fabricsButton.setImageResource(R.mipmap.fabric_icon_sel);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        fabricsButton.setImageResource(R.mipmap.fabric_icon);
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Only works when the tablet detail pane holds a SelectorProjectFragment, and is ignored
     * otherwise, including when there is no detail fragment.
     */
    private void disableFabricSelector() {
        Fragment currentDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

        if (currentDetailFragment instanceof SelectorProjectFragment == false) {
            return;
        }

        ((SelectorProjectFragment) currentDetailFragment).hideFabricSelector();
    }

    /**
     * Same guard as disableFabricSelector, but makes the selector visible.
     */
    private void enableFabricSelector() {
        Fragment currentDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

        if (currentDetailFragment instanceof SelectorProjectFragment == false) {
            return;
        }

        ((SelectorProjectFragment) currentDetailFragment).showFabricSelector();
    }

    /**
     * Every adapter event is dropped while the fragment is not resumed. This stops taps that
     * arrive during a transition from moving through the tree or starting loads.
     */
    private SelectorFilterAdapterCallback selectorFilterAdapterCallback = new SelectorFilterAdapterCallback() {
        @Override
        public void onGroupHeaderClick() {
            if (isResumed() == false) {
                return;
            }

            // On tablet, while the detail pane shows a ProjectStepViewer, found by its tag, a
            // header tap acts as the activity's back action and does not move through the tree.
            if (GlobalMethods.isTablet(getActivity())) {
                Fragment currentDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();
                if (currentDetailFragment != null && currentDetailFragment.getTag().equalsIgnoreCase("com.eldarex.projectreader.Fragments.ProjectStepViewer")) {
                    getActivity().onBackPressed();
                    return;
                }
            }

            // The header moves one level up, and does nothing at the root. The previous node is
            // kept so analytics can report both the old and the new category.
            Node previousNode = currentCategoryNode;
            if(previousNode.getParent() == null) {
                return;
            }
            currentCategoryNode = previousNode.getParent();

            filterAdapter.setCategoryNode(currentCategoryNode);
            filterAdapter.notifyDataSetChanged();

            // changed CategoryNode analytics
            APIAnalyticsMethods.categoryChanged(getContext(), currentCategoryNode.getValue().getIdentifier(), previousNode.getValue().getIdentifier() );

            // On tablet the detail pane is also reset. On phone only the layout manager may
            // change.
            if (GlobalMethods.isTablet(getActivity())) {
                handleTabletGroupHeaderClick();
            } else {
                handlePhoneGroupHeaderClick();
            }
        }

        // The position is an index into the current node's children, which the phone and tablet
        // handlers interpret in different ways.
        @Override
        public void onGroupClick(int position) {
            if (isResumed() == false) {
                return;
            }

            if (GlobalMethods.isTablet(getActivity())) {
                handleTabletGroupClick(position);
            } else {
                handlePhoneGroupClick(position);
            }
        }


        // On tablet this callback does nothing, because handleTabletProjectClick is empty. On
        // phone the position is turned into a project identifier and loaded.
        @Override
        public void onProjectClick(int position) {
            if (isResumed() == false) {
                return;
            }

            if (GlobalMethods.isTablet(getActivity())) {
                handleTabletProjectClick();
            } else {
                handlePhoneProjectClick(position);
            }
        }

        // Highlights a group row under the finger, one row at a time. On tablet there is no
        // highlight when the current node has no children or its first child has none. For
        // example, a node whose children are all leaves returns here.
        @Override
        public void onGroupTouchDown(int position) {
            if (isResumed() == false) {
                return;
            }

            if (GlobalMethods.inPfaff()) {
                return;
            }

            if (GlobalMethods.isTablet(getContext()) && ((currentCategoryNode == null) || (currentCategoryNode.getChildren() == null) || currentCategoryNode.getChildren().size() <= 0 || currentCategoryNode.getChildren().get(0).getChildren().size() <= 0)) {
                return;
            }

            if (touchedGroup == null) {
                // findViewHolderForLayoutPosition gives null for a row that is not laid out.
                // touchedGroup then stays null, and a later touch-down can try again.
                touchedGroup = (GroupViewHolder) filterRecyclerView.findViewHolderForLayoutPosition(position);

                if (touchedGroup != null && touchedGroup.container != null) {
                    touchedGroup.container.setBackground(getContext().getResources().getDrawable(R.drawable.selector_group_background_selected));
                }
            }
        }

        // Unlike groups, the project border is made visible even when a project was already
        // tracked, so the existing highlight is shown again.
        @Override
        public void onProjectTouchDown(int position) {
            if (isResumed() == false) {
                return;
            }

            if (GlobalMethods.inPfaff()) {
                return;
            }

            if (touchedProject == null) {
                touchedProject = (ProjectViewHolder) filterRecyclerView.findViewHolderForLayoutPosition(position);
            }

            if (touchedProject != null && touchedProject.projectBorder != null) {
                touchedProject.projectBorder.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Stores the new fabric and posts the filtering onto the RecyclerView's message queue, so it
     * runs after the current event is done. The runnable reads the field when it runs, so the
     * newest fabric chosen by then is the one applied.
     */
    private FabricFilterSelectorCallback fabricFilterSelectorCallback = new FabricFilterSelectorCallback() {
        @Override
        public void fabricChange(String fabric) {
            selectedFabric = fabric;

            filterRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    filterAdapter.filterProjects(selectedFabric);
                }
            });
        }
    };


    // ProjectSelectorCallback

    public ProjectSelectorMasterCallback projectSelectorMasterCallback = new ProjectSelectorMasterCallback() {
        // Project loads requested from outside this fragment go the same way as phone project
        // clicks. Null or empty identifiers are ignored in internalLoadProject.
        @Override
        public void loadProject(String projectIdentifier, int step, String fabric) {
            internalLoadProject(projectIdentifier, step, fabric);
        }
    };

    /**
     * Sending a sewable file to a machine. With a connection, it goes to the connected machine.
     * With several machines, the machine list opens carrying the project, file and step. Otherwise
     * the file is loaded on the first known machine, if there is one.
     */
    public ProjectViewerMasterCallback projectViewerMasterCallback = new ProjectViewerMasterCallback() {
        @Override
        public void loadSewable(String projectIdentifier, String fileID, int step, String fabric) {
            if (syncManager.isConnected()) {
                syncManager.loadSewable(projectIdentifier, fileID, step);
            } else if (syncManager.containsMultipleSewingMachines()) {
                ((MainActivity) getActivity()).loadSewingMachineListFragment(projectIdentifier, fileID, step, fabric);
            } else { // at most one sewing machine - load on the first one in the list
                if (syncManager.isConnected()) {
                    syncManager.disconnectSewingMachine();
                } else {
                    // With no connection and at most one machine, index 0 is that machine. A null
                    // result means no machine is known, and nothing is sent.
                    final SewingMachineModel sewingMachine = syncManager.getSewingMachine(0);

                    if (sewingMachine == null) {
                        return;
                    }

                    syncManager.loadSewable(sewingMachine.getMachineIdentifier(), projectIdentifier, fileID, step, fabric, "", new LoadProjectCallback() {
                        @Override
                        public void onLoadProjectResponse(boolean success) {
                            updateSyncButton(true, success);
                        }
                    });
                }
            }
        }

        // Step changes from the viewer are only passed on while a machine is connected. Otherwise
        // they are dropped.
        @Override
        public void changeStep(String projectIdentifier, int step, String fabric) {
            if (syncManager.isConnected() == false) {
                return;
            }

            syncManager.changeStep(projectIdentifier, step, fabric);
        }
    };


    // Sync Callback

    public SyncCallback syncCallback = new SyncCallback() {
        // Every handler below first returns when the fragment is detached, because each one uses
        // getActivity(). It then sets the sync button from the current machine state before any
        // device-specific work.
        @Override
        public void scanForSewingMachinesDone() {
            if (getActivity() == null) {
                return;
            }

            updateSyncButton(shouldSyncButtonBeEnabled(), syncManager.isConnected());

            if (GlobalMethods.isTablet(getActivity())) {
                tabletScanForSewingMachinesDone();
            } else {
                phoneScanForSewingMachinesDone();
            }
        }

        // Only the tablet version acts on the status, by passing the machine's step and fabric to
        // the detail pane.
        @Override
        public void machineUpdated(MachineProjectStatusModel statusModel) {
            if (getActivity() == null) {
                return;
            }

            updateSyncButton(shouldSyncButtonBeEnabled(), syncManager.isConnected());

            if (GlobalMethods.isTablet(getActivity())) {
                tabletMachineUpdated(statusModel);
            } else {
                phoneMachineUpdated();
            }
        }

        // On tablet, a successful connection closes the machine list.
        @Override
        public void machineConnected() {
            if (getActivity() == null) {
                return;
            }

            updateSyncButton(shouldSyncButtonBeEnabled(), syncManager.isConnected());

            if (GlobalMethods.isTablet(getActivity())) {
                tabletMachineConnected();
            } else {
                phoneMachineConnected();
            }
        }

        @Override
        public void machineDisconnected() {
            if (getActivity() == null) {
                return;
            }

            updateSyncButton(shouldSyncButtonBeEnabled(), syncManager.isConnected());

            if (GlobalMethods.isTablet(getActivity())) {
                tabletMachineDisconnected();
            } else {
                phoneMachineDisconnected();
            }
        }

        // The machine's project opens in the app through the normal load path, so an identifier
        // that is null or empty is ignored there.
        @Override
        public void loadProjectFromMachine(String projectIdentifier, int stepNumber, String selectedFabric) {
            if (getActivity() == null) {
                return;
            }

            internalLoadProject(projectIdentifier, stepNumber, selectedFabric);

            if (GlobalMethods.isTablet(getActivity())) {
                tabletLoadProjectFromMachine();
            } else {
                phoneLoadProjectFromMachine();
            }
        }

        // Called when the app and the machine have different projects open. On tablet the user is
        // asked which side should win. On phone the handler is empty, so nothing happens.
        @Override
        public void determineLoadOfProjectIdentifier(String projectIdentifierLoadedOnApp, int stepNumberOnApp, String selectedFabricOnApp, String projectIdentifierLoadedOnMachine, @Nullable String stepNumberStringOnMachine, String selectedFabricOnMachine, String machineIdentifier, String fileId) {
            if (getActivity() == null) {
                return;
            }

            if (GlobalMethods.isTablet(getActivity())) {
                tabletDetermineLoadOfProjectIdentifier(projectIdentifierLoadedOnApp, stepNumberOnApp, selectedFabricOnApp, projectIdentifierLoadedOnMachine, stepNumberStringOnMachine, selectedFabricOnMachine, machineIdentifier, fileId);
            } else {
                phoneDetermineLoadOfProjectIdentifier();
            }
        }
    };

    private void tabletScanForSewingMachinesDone() {}

    private void phoneScanForSewingMachinesDone() {}

    /**
     * Applies a machine status to the tablet detail pane. It only does this for the connected
     * machine, and only when the loaded project and step are present and the step parses as a
     * number of zero or more. For example, "3" gives step 3, while "abc" or "-1" return without
     * any change.
     */
    private void tabletMachineUpdated(MachineProjectStatusModel statusModel) {
        if (syncManager.isConnectedToSewingMachine(statusModel.getMachineIdentifier()) == false) {
            return;
        }

        String projectIdentifier = statusModel.getLoadedProjectIdentifier();

        if (projectIdentifier == null) {
            return;
        }

        String stepString = statusModel.getCurrentStep();

        if (stepString == null) {
            return;
        }

        Integer stepNumber;

        try {
            stepNumber = Integer.valueOf(stepString);
        } catch (NumberFormatException e) {
            return;
        }

        if (stepNumber < 0) {
            return;
        }

        // A step viewer gets both the step and the fabric. A fabrics screen gets only the fabric,
        // with the parsed step as context.
        Fragment currentDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

        if (currentDetailFragment instanceof ProjectStepViewer) {
            final ProjectStepViewer projectStepViewerDetailFragment = (ProjectStepViewer) currentDetailFragment;
            projectStepViewerDetailFragment.projectViewerDetailCallback.changeStep(projectIdentifier, stepNumber);
            projectStepViewerDetailFragment.projectViewerDetailCallback.changeFabric(projectIdentifier, statusModel.getCurrentFabric(), stepNumber);
        } else if (currentDetailFragment instanceof FabricsFragment) {
            if (statusModel.getCurrentFabric().equalsIgnoreCase(selectedFabric)) {  //If selected fabric is current fabric, we mean to track it
                // Analytics receives stepNumber + 1, so machine step "0" is reported as 1.
                APIAnalyticsMethods.fabricChanged(getContext(), statusModel.getCurrentFabric(), statusModel.getLoadedProjectIdentifier(), stepNumber + 1, statusModel.getMachineIdentifier());
            }
            final FabricsFragment fabricsDetailFragment = (FabricsFragment) currentDetailFragment;
            fabricsDetailFragment.projectViewerDetailCallback.changeFabric(projectIdentifier, statusModel.getCurrentFabric(), stepNumber);
        }
    }

    private void phoneMachineUpdated() {}

    /**
     * Searches the master container, not the detail pane. Popping inclusive removes the
     * machine-list entry and everything above it.
     */
    private void tabletMachineConnected() {
        final Fragment currentMasterFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main_master_container);

        if (currentMasterFragment instanceof SewingMachineListFragment) {
            getActivity().getSupportFragmentManager().popBackStackImmediate(SewingMachineListFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void phoneMachineConnected() {}

    private void tabletMachineDisconnected() {}

    private void phoneMachineDisconnected() {}

    private void tabletLoadProjectFromMachine() {}

    private void phoneLoadProjectFromMachine() {}

    /**
     * Project names come from the metadata map in the device language. An identifier that is not
     * in the map shows as an empty name in the dialog text.
     */
    private void tabletDetermineLoadOfProjectIdentifier(final String projectIdentifierLoadedOnApp, final int stepNumberOnApp, final String selectedFabricOnApp, final String projectIdentifierLoadedOnMachine, @Nullable final String stepNumberStringOnMachine, @Nullable final String selectedFabricOnMachine, final String machineID, String fileId) {
        Project machineProject = projectManager.getProjectsMetaData().get(projectIdentifierLoadedOnMachine);
        String machineProjectName = (machineProject != null ? machineProject.getName(GlobalMethods.getDeviceLanguage()) : "");

        Project appProject = projectManager.getProjectsMetaData().get(projectIdentifierLoadedOnApp);
        String appProjectName = (appProject != null ? appProject.getName(GlobalMethods.getDeviceLanguage()) : "");


        // Show dialog, allow user to choose if they want to sync from machine to app or app to machine
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The file id is taken from the app's project and sent to the machine when the user picks
        // the app's version. It is empty if the app project is not known.
        final String tempFileId = (appProject != null ? appProject.getFileId() : "");
        builder.setTitle("");
        builder.setMessage(String.format(getActivity().getResources().getString(R.string.project_selector_sync_from_question_message), appProjectName, machineProjectName));
        AlertDialog alert = GlobalMethods.createAlertDialog(getActivity(), "", String.format(getActivity().getResources().getString(R.string.project_selector_sync_from_question_message), appProjectName, machineProjectName));
        // The neutral button pushes the app's project, step and fabric to the machine. The button
        // is enabled with the selected icon only when the machine reports success.
        alert.setButton(DialogInterface.BUTTON_NEUTRAL,
                getActivity().getResources().getString(R.string.project_selector_sync_from_question_app),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                APIAnalyticsMethods.syncedWithMachine(getContext(), projectIdentifierLoadedOnMachine, getContext().getString(R.string.tracked_sync_machine_from_device), ((MainActivity) getActivity()).getCurrentActiveFragment(), "", machineID, String.valueOf(stepNumberOnApp), selectedFabricOnApp );
                                syncManager.loadAppProject(machineID, projectIdentifierLoadedOnApp, stepNumberOnApp, selectedFabricOnApp, tempFileId, new LoadProjectCallback() {
                                    @Override
                                    public void onLoadProjectResponse(boolean success) {
                                        updateSyncButton(true, success);
                                    }
                                });
                            }
                        });
                    }
                });
        // The positive button asks the sync manager to load the machine's project into the app.
        // The machine's step string is passed through unparsed and may be null.
        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                getActivity().getResources().getString(R.string.project_selector_sync_from_question_machine),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    APIAnalyticsMethods.syncedWithMachine(getContext(), projectIdentifierLoadedOnMachine, getContext().getString(R.string.tracked_sync_machine_from_machine), ((MainActivity) getActivity()).getCurrentActiveFragment(), "", machineID, String.valueOf(stepNumberOnApp), selectedFabricOnApp );
                                    syncManager.loadMachineProject(machineID, projectIdentifierLoadedOnMachine, stepNumberStringOnMachine, selectedFabricOnMachine);
                                }
                            });

                    }
                });
        // Android's AlertDialog hides a button whose text is empty, so this negative button is not
        // shown.
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    private void phoneDetermineLoadOfProjectIdentifier() {}


    // Callbacks

    private void handleTabletGroupHeaderClick() {
        // After moving up on tablet, the detail pane returns to the project selector and any
        // machine is disconnected. The selector then gets the new node, and the fabric selector is
        // toggled first.
        getActivity().getSupportFragmentManager().popBackStackImmediate(SelectorProjectFragment.class.getName(), 0);
        syncManager.disconnectSewingMachine();

        final Fragment currentDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

        if (currentDetailFragment instanceof SelectorProjectFragment == false) {
            return;
        }

        if (!GlobalMethods.inPfaff() && GlobalMethods.isTablet(getActivity()) && !GlobalMethods.checkIfFabricsAllowedInAnyOfTheListedProjects(projectManager.getProjectsMetaData(), currentCategoryNode)) {
            disableFabricSelector();
        } else {
            enableFabricSelector();
        }

        ((SelectorProjectFragment) currentDetailFragment).projectSelectorDetailCallback.setGroupTreeNode(currentCategoryNode);
    }

    /**
     * Switches back to a list only when the node now shown has more than one child. Otherwise the
     * current layout manager is kept, which may be a grid.
     */
    private void handlePhoneGroupHeaderClick() {
        if (currentCategoryNode.getChildren().size() > 1) {
            filterRecyclerView.setLayoutManager(getLinearLayoutManager());
        }
    }

    /**
     * On tablet, a group tap either goes down into a child that has children of its own, or marks
     * a leaf group. In both cases the detail pane then lists that group's projects.
     */
    private void handleTabletGroupClick(int position) {
        if (currentCategoryNode == null) {
            return;
        }

        final LinearLayoutManager layoutManager;
        int firstPosition;
        int lastPosition;

        // Only LinearLayoutManager exposes the visible range, so the color reset is skipped for
        // other managers.
        final RecyclerView.LayoutManager tempLayoutManager = filterRecyclerView.getLayoutManager();

        if (tempLayoutManager instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager) tempLayoutManager;

            firstPosition = layoutManager.findFirstVisibleItemPosition();
            lastPosition = layoutManager.findLastVisibleItemPosition();

            for(; firstPosition <= lastPosition; firstPosition++) {
                RecyclerView.ViewHolder viewHolder = filterRecyclerView.findViewHolderForAdapterPosition(firstPosition);

                // Each visible group row gets its name set to white, which clears the green mark a
                // previous leaf tap may have left.
                if (viewHolder instanceof GroupViewHolder) {
                    if ("pfaff".equalsIgnoreCase("pfaff")) {
                        ((GroupViewHolder) viewHolder).groupNameTextView.setTextColor(getActivity().getResources().getColor(R.color.white));
                    } else if ("pfaff".equalsIgnoreCase("husqvarnaviking")) {
                        ((GroupViewHolder) viewHolder).groupNameTextView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                        ((GroupViewHolder) viewHolder).container.setBackground(getResources().getDrawable(R.drawable.selector_group_background));
                    }
                }
            }
        }

        if (currentCategoryNode.getChildren().size() < 1) { // Looks to see whether we have reached last node of tree

            // Leaf node: take the node at this position from the parent
            Node parent = currentCategoryNode.getParent();

            if(parent == null) {
                return;
            }

            // At a leaf, the position picks a sibling from the parent. For example, with 3
            // siblings, position 2 selects the third. A position of 5 leaves the node unchanged.
            if (parent.getChildren().size() > position) {
                currentCategoryNode = parent.getChildren().get(position);
            }
        } else if (currentCategoryNode.getChildren().size() > position) {
            // When the current node has children, the position picks one of them. A position out
            // of range leaves the node unchanged.
            currentCategoryNode = currentCategoryNode.getChildren().get(position);
        }

        if (currentCategoryNode.getValue() != null) {

            // changed CategoryNode analytics
            APIAnalyticsMethods.categoryChanged(getContext(), currentCategoryNode.getValue().getIdentifier(), currentCategoryNode.getParent().getValue().getIdentifier());

            // If category is mysewnet, add phantom node
            if (currentCategoryNode.getValue().getIdentifier().equalsIgnoreCase("mysewnet-group") && currentCategoryNode.getChildren().size() == 0) {
                // An empty mysewnet group gets one placeholder child made of empty strings. The
                // group then has children, so the check below refreshes the adapter with it and
                // does not treat it as a leaf.
                final Node addProjectNode = new Node(new GroupCategoryItem("", "", ""));
                currentCategoryNode.add(addProjectNode);
            }

        }

        // A node with children replaces the list. A leaf keeps the list as it is, and only the row
        // one past the tapped index is turned green to mark it.
        if (currentCategoryNode.getChildren().size() > 0) {
            filterAdapter.setCategoryNode(currentCategoryNode);
            filterAdapter.notifyDataSetChanged();
        } else {
            RecyclerView.ViewHolder viewHolder = filterRecyclerView.findViewHolderForLayoutPosition(position + 1);

            if (viewHolder instanceof GroupViewHolder) {
                if ("pfaff".equalsIgnoreCase("pfaff")) {
                    ((GroupViewHolder) viewHolder).groupNameTextView.setTextColor(getActivity().getResources().getColor(R.color.pfaffgreen));
                } else if ("pfaff".equalsIgnoreCase("husqvarnaviking")) {
                    ((GroupViewHolder) viewHolder).groupNameTextView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));
                    ((GroupViewHolder) viewHolder).container.setBackground(getResources().getDrawable(R.drawable.selector_group_background_selected));
                }
            }
        }

        // The same detail-pane reset as the header path. Here the fabric selector is toggled
        // before the new group is handed over.
        getActivity().getSupportFragmentManager().popBackStackImmediate(SelectorProjectFragment.class.getName(), 0);
        syncManager.disconnectSewingMachine();

        final Fragment currentDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

        if (currentDetailFragment instanceof SelectorProjectFragment == false) {
            return;
        }


        if (!GlobalMethods.inPfaff() && GlobalMethods.isTablet(getActivity()) && !GlobalMethods.checkIfFabricsAllowedInAnyOfTheListedProjects(projectManager.getProjectsMetaData(), currentCategoryNode)) {
            disableFabricSelector();
        } else {
            enableFabricSelector();
        }

        ((SelectorProjectFragment) currentDetailFragment).projectSelectorDetailCallback.setGroupTreeNode(currentCategoryNode);
    }

    /**
     * Goes one level down on phone. It does nothing for a null node, a node with no children list,
     * or a position past the last child.
     */
    private void handlePhoneGroupClick(int position) {
        if (currentCategoryNode == null || currentCategoryNode.getChildren() == null || position >= currentCategoryNode.getChildren().size()) {
            return;
        }

        currentCategoryNode = currentCategoryNode.getChildren().get(position);

        if(currentCategoryNode == null) {
            return;
        }

        // changed CategoryNode analytics
        APIAnalyticsMethods.categoryChanged(getContext(), currentCategoryNode.getValue().getIdentifier(), currentCategoryNode.getParent().getValue().getIdentifier());

        filterAdapter.setCategoryNode(currentCategoryNode);
        filterAdapter.notifyDataSetChanged();

        // Switches to the grid when the new node has fewer than two children. The list layout is
        // only restored by header, back or home actions.
        if (currentCategoryNode.getChildren().size() < 2) {
            filterRecyclerView.setLayoutManager(getGridLayoutManager());
        }
    }

    private void handleTabletProjectClick() {}

    /**
     * The adapter position is turned into a project through a pre-order walk of the current node,
     * filtered by the selected fabric. The project always opens at step 0.
     */
    private void handlePhoneProjectClick(int position) {
        String projectIdentifier = projectManager.getProjectIdentifierPreOrder(position, currentCategoryNode, selectedFabric);

        internalLoadProject(projectIdentifier, 0, selectedFabric);
    }


    // Layout managers

    private GridLayoutManager getGridLayoutManager() {
        // A two-column grid. Row 0 always spans both columns. Row 1 also spans both unless
        // GlobalMethods.inPfaff() is true. For example, outside Pfaff, rows 0 and 1 each fill a
        // line, and rows 2 and 3 then share one.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                if (GlobalMethods.inPfaff()) {
                    if (position == 0) {
                        return 2;
                    } else {
                        return 1;
                    }
                }

                switch (position) {
                    case 0:
                        return 2;
                    case 1:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        return gridLayoutManager;
    }

    /**
     * A plain top-to-bottom list that is not reversed.
     */
    private LinearLayoutManager getLinearLayoutManager() {
        return new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL,
                false);
    }

    /**
     * On tablet, the detail pane first returns to the selector entry. A mysewnet project that is
     * available opens straight away with the flag true. A project whose files are on the device
     * opens with the flag false. Otherwise a download starts unless one is already running, and no
     * viewer opens.
     */
    private void internalTabletLoadProject(String projectIdentifier, int stepNumber, String fabric) {
        getActivity().getSupportFragmentManager().popBackStackImmediate(SelectorProjectFragment.class.getName(), 0);

        // load project analytics
        APIAnalyticsMethods.loadedProject(getContext(), projectIdentifier, fabric, SharedPreferencesContext.getSelectedMachineId(getActivity()));

        // Left empty when only a download starts, so onPause has no next view to report.
        enteredView = "";

        if (projectManager.isMySewnetProjectAvailable(projectIdentifier)) {
            enteredView = getContext().getString(R.string.tracked_view_project_viewer);

            if (GlobalMethods.isTablet(getContext())) {
                // On tablet, leaving for the viewer is logged here with the seconds since resume.
                // onPause skips the log when a ProjectStepViewer fills the detail pane.
                APIAnalyticsMethods.viewExited(getContext(), currentFragment, getContext().getString(R.string.tracked_view_project_viewer), (int) getTimeSpend(startTime));
            }

            ((MainActivity) getActivity()).loadProjectViewerFragment(projectIdentifier, stepNumber, fabric, true);
        } else {
            // A second tap during a download running for the same identifier is ignored, so the
            // download does not start twice.
            if (s3Manager.doesFileExistOnDevice(projectIdentifier) == false) {
                if (s3Manager.isDownloadTaskRunning(projectIdentifier) == false) {
                    s3Manager.downloadFile(projectIdentifier, stepNumber, fabric);
                }
            } else {
                enteredView = getContext().getString(R.string.tracked_view_project_viewer);
                if (GlobalMethods.isTablet(getContext())) {
                    APIAnalyticsMethods.viewExited(getContext(), currentFragment, getContext().getString(R.string.tracked_view_project_viewer), (int) getTimeSpend(startTime));
                }
                ((MainActivity) getActivity()).loadProjectViewerFragment(projectIdentifier, stepNumber, fabric, false);
            }
        }
    }

    /**
     * Same choices as the tablet version. It pops back to this fragment's own back-stack entry and
     * does not log the view exit here, leaving that to onPause.
     */
    private void internalPhoneLoadProject(String projectIdentifier, int stepNumber, String fabric) {
        getActivity().getSupportFragmentManager().popBackStackImmediate(SelectorFilterFragment.class.getName(), 0);

        // load project analytics
        APIAnalyticsMethods.loadedProject(getContext(), projectIdentifier, fabric, SharedPreferencesContext.getSelectedMachineId(getActivity()));

        enteredView = "";

        if (projectManager.isMySewnetProjectAvailable(projectIdentifier)) {
            enteredView = getContext().getString(R.string.tracked_view_project_viewer);
            ((MainActivity) getActivity()).loadProjectViewerFragment(projectIdentifier, stepNumber, fabric, true);
        } else {
            if (s3Manager.doesFileExistOnDevice(projectIdentifier) == false) {
                if (s3Manager.isDownloadTaskRunning(projectIdentifier) == false) {
                    s3Manager.downloadFile(projectIdentifier, stepNumber, fabric);
                }
            } else {
                enteredView = getContext().getString(R.string.tracked_view_project_viewer);
                ((MainActivity) getActivity()).loadProjectViewerFragment(projectIdentifier, stepNumber, fabric, false);
            }
        }
    }

    /**
     * Null or empty identifiers are ignored. Before loading, the sync button is enabled when any
     * machine is known and shows the selected icon when connected.
     */
    private void internalLoadProject(String projectIdentifier, int stepNumber, String fabric) {
        if (projectIdentifier == null || projectIdentifier.isEmpty()) {
            return;
        }

        updateSyncButton(syncManager.containsSewingMachines(), syncManager.isConnected());

        if (GlobalMethods.isTablet(getActivity())) {
            internalTabletLoadProject(projectIdentifier, stepNumber, fabric);
        } else {
            internalPhoneLoadProject(projectIdentifier, stepNumber, fabric);
        }
    }

    /**
     * On tablet, sync is offered only when machines are known, and then either when a step viewer
     * has a non-empty project identifier or when the sync manager reports it can connect.
     */
    private boolean tabletShouldSyncButtonBeEnabled() {
        if (syncManager != null && syncManager.containsSewingMachines()) {
            Fragment fragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();
            String projectIdentifier = "";

            if (fragment instanceof ProjectStepViewer) {
                final ProjectStepViewer projectStepViewer = (ProjectStepViewer) fragment;
                projectIdentifier = projectStepViewer.getProjectIdentifier();
            }

            return projectIdentifier.isEmpty() == false || syncManager.isConnectable();
        } else {
            return false;
        }
    }

    /**
     * On phone the check depends only on isConnectable, without a separate check that machines are
     * known.
     */
    private boolean phoneShouldSyncButtonBeEnabled() {
        return syncManager.isConnectable();
    }

    public boolean shouldSyncButtonBeEnabled() {
        return GlobalMethods.isTablet(getActivity()) == true ? tabletShouldSyncButtonBeEnabled() : phoneShouldSyncButtonBeEnabled();
    }

    /**
     * Always resets to the normal icon first, so an earlier selected icon does not stay. For
     * example, (true, false) shows the normal icon, (true, true) shows the selected one, and
     * (false, anything) shows the disabled one and skips the device hooks. syncButton must be
     * assigned, which happens in setupSyncButton.
     */
    public void updateSyncButton(boolean enable, boolean selectedImage) {
        syncButton.setEnabled(enable);

        syncButton.setImageResource(R.mipmap.sync);

        if (enable == false) {
            syncButton.setImageResource(R.mipmap.sync_dis);
            return;
        }

        if (selectedImage) {
            syncButton.setImageResource(R.mipmap.sync_sel);
        }

        if (GlobalMethods.isTablet(getActivity())) {
            updateTabletSyncButton();
        } else {
            updatePhoneSyncButton();
        }
    }

    private void updateTabletSyncButton() {}

    private void updatePhoneSyncButton() {}

    /**
     * Starts copying the user's files to internal storage. Each outcome comes back through
     * mySewnetProjectDownloadCallback.
     */
    public void downloadProjectsToMySewnetGroup() {
        mySewnetManager.downloadFilesToInternal(mySewnetProjectDownloadCallback);
    }

    // MySewnetProjectDownloadCallback
    MySewnetProjectDownloadCallback mySewnetProjectDownloadCallback = new MySewnetProjectDownloadCallback() {
        // Project folders already stored locally go through the same check as the startup scan.
        @Override
        public void projectAvailableInLocal(ArrayList<File> files) {
            addLocalFilesToMySewnetNode(files);
        }

        @Override
        public void response(boolean fileAdded, String projectIdentifier) {
            // New projects are only added while the fragment is resumed. The callback is passed
            // along so the project manager can report back through it.
            if (fileAdded && isResumed()) {
                projectManager.addProjectsToMySewNetGroup(projectIdentifier, mySewnetProjectDownloadCallback);
                filterAdapter.notifyDataSetChanged();
                if (GlobalMethods.isTablet(getActivity())) {
                    updateTabletFragmentForMySewnet();
                }
            }
        }

        // Removes the project from the group, deletes its folder recursively and drops it from the
        // adapter's node. Then both the list and a tablet selector pane are refreshed.
        @Override
        public void removeProjectFromMySewnetGroup(File file) {
            projectManager.removeProjectFromMySewnetGroup(file.getName());
            S3Manager.deleteRecursive(file);
            filterAdapter.removeIdentifierFromNode(file.getName());
            filterAdapter.notifyDataSetChanged();
            if (GlobalMethods.isTablet(getActivity())) {
                updateTabletFragmentForMySewnet();
            }
        }

        // Same removal as above, but neither the list nor the detail pane is refreshed.
        @Override
        public void removeProjectFromInternalStorageOnly(File file) {
            projectManager.removeProjectFromMySewnetGroup(file.getName());
            S3Manager.deleteRecursive(file);
            filterAdapter.removeIdentifierFromNode(file.getName());
        }

        // Removes the whole group, both from the tree and from internal storage. The refresh is
        // posted so it runs after the current work.
        @Override
        public void removeMySewnetGroup(ArrayList<File> files) {
            if (isResumed() == false) {
                return;
            }

            projectManager.removeAllProjectsFromMySewnetGroup(files);
            projectManager.removeMySewNetGroup();
            GlobalMethods.deleteMySewnetProjectsFromInternalMemory(getActivity());
            filterRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    filterAdapter.notifyDataSetChanged();
                }
            });

            // If the user is inside the removed group, found by its localized name, the home
            // button's click handler runs. It returns to the root and scrolls to the top, since
            // the current node no longer exists.
            if (currentCategoryNode != null && currentCategoryNode.getValue() != null && currentCategoryNode.getValue().getName() != null && currentCategoryNode.getValue().getName().equalsIgnoreCase(getString(R.string.mysewnet_node))) {
                helpCenterButton.performClick();
                filterRecyclerView.scrollTo(0, 0);
                if (GlobalMethods.isTablet(getActivity())) {
                    updateTabletFragmentForMySewnet();
                }
            }
        }
        @Override
        public void notifyMysewnetAdapter() {
            // Posted so the list and a tablet selector pane refresh together, after the current
            // work finishes.
            filterRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    filterAdapter.notifyDataSetChanged();
                    if (GlobalMethods.isTablet(getActivity())) {
                        Fragment currentDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();
                        if (currentDetailFragment instanceof SelectorProjectFragment) {
                            ((SelectorProjectFragment) currentDetailFragment).notifyDatasetChanged();
                        }
                    }
                }
            });
        }
    };

    private void addLocalFilesToMySewnetNode(ArrayList<File> files) {
        // A copy: files is the device list itself, which the loop and the tasks it starts change.
        for (File file : new ArrayList<>(files)) {
            // File.list() gives null for something that is not a directory or cannot be read. Such
            // entries and empty folders are removed from the group and deleted from disk.
            if (file.list() == null || file.list().length <= 0) {
                projectManager.removeProjectFromMySewnetGroup(file.getName());
                GlobalMethods.deleteRecursive(file);
            } else {
                boolean xmlFileExists = false;

                for (String fileName : file.list()) {
                    if (fileName.equals("project.xml")) {
                        xmlFileExists = true;
                        break;
                    }
                }

                // A folder without project.xml is only dropped from the manager's device list and
                // is left on disk. A folder with project.xml is added to the mysewnet group.
                if (xmlFileExists == false) {
                    mySewnetManager.removeFileFromListOnDevice(file.getName());
                } else {
                    projectManager.addProjectsToMySewNetGroup(file.getName(), mySewnetProjectDownloadCallback);
                }
            }
        }

        // The adapter is refreshed once after the whole batch, not once per folder.
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the project list in the tablet detail pane, but only when that pane shows a
     * SelectorProjectFragment.
     */
    private void updateTabletFragmentForMySewnet() {
        Fragment currentDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

        if (currentDetailFragment instanceof SelectorProjectFragment == false) {
            return;
        }

        ((SelectorProjectFragment) currentDetailFragment).updateProjectSelectorView();
    }

    /**
     * Returns elapsed seconds. For example, a start of 1000 and a current time of 1065 give 65.
     * Callers cast the result to int.
     */
    public long getTimeSpend( long startTimer) {
        long endTime = System.currentTimeMillis() / 1000;
        long totalTime = endTime - startTimer;

        return totalTime;
    }

    /**
     * Called in onResume, so each visible stretch of the fragment is timed on its own.
     */
    public void setStartTime() {
        startTime = 0;
        startTime = System.currentTimeMillis() / 1000; // UTC time in seconds
    }

    /**
     * Returns null when no node is set or when the current node is the root.
     */
    public Node getCurrentCategoryNodeParent() {
        if (this.currentCategoryNode == null) {
            return null;
        }

        return this.currentCategoryNode.getParent();
    }

    /**
     * Stops the mysewnet scan. The exit is logged unless a dialog-like fragment is open or, on
     * tablet, a step viewer fills the detail pane. Highlights are then cleared, so no row stays
     * marked when the user comes back.
     */
    @Override
    public void onPause() {
        super.onPause();

        mySewnetSyncManager.stopScanningForMySewnet();

        if (!hasOpenedDialogs(getActivity())) {
            boolean shouldLogViewExited = true;

            if (GlobalMethods.isTablet(getActivity())) {
                Fragment currentDetailFragment = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();
                if (currentDetailFragment != null && currentDetailFragment instanceof ProjectStepViewer) {
                    shouldLogViewExited = false;
                }
            }

            if (shouldLogViewExited) {
                APIAnalyticsMethods.viewExited(getContext(), currentFragment, enteredView, (int) getTimeSpend(startTime)); // End Fragment
            }
        }

        if (touchedGroup != null) {
            touchedGroup.container.setBackground(getResources().getDrawable(R.drawable.selector_group_background));
            touchedGroup = null;
        }

        if (touchedProject != null) {
            touchedProject.projectBorder.setVisibility(View.INVISIBLE);
            touchedProject = null;
        }
    }

    /**
     * Starts timing, clears the next-view marker, registers again for sync events, and restarts
     * the mysewnet scan, creating its manager if onCreate returned early.
     */
    @Override
    public void onResume() {
        super.onResume();

        setStartTime();
        enteredView = "";

        // Sync events are only taken back while this fragment is visible.
        if (this.isVisible() && syncManager != null) {
            syncManager.setSyncCallback(syncCallback);
        }

        if (mySewnetSyncManager == null) {
            mySewnetSyncManager = new MySewnetSyncManager(this);
        }

        mySewnetSyncManager.startScanningForMySewnet();

        // The analytics name is read from MainActivity on each resume. The entry is logged only on
        // phone, and only when no dialog-like fragment is open.
        currentFragment = ((MainActivity) getActivity()).getCurrentActiveFragment();
        if (!hasOpenedDialogs(getActivity()) && GlobalMethods.isTablet(getActivity()) == false) {
            APIAnalyticsMethods.viewEntered(getContext(), currentFragment ); // Start Fragment
        }
    }

    /**
     * Returns true when the activity holds any DialogFragment, or a fragment whose tag matches one
     * of the listed class names. This is used to skip view analytics while such screens are on
     * top.
     */
    private static boolean hasOpenedDialogs(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();

        if (fragments == null) {
            return false;
        }

        for (Fragment frag : fragments) {
            if(frag instanceof DialogFragment) {
                return true;
            }
            if(frag.getTag().equalsIgnoreCase("com.eldarex.projectreader.Fragments.ContentFragment")){
                return true;
            }
            if(frag.getTag().equalsIgnoreCase("com.eldarex.projectreader.Fragments.FabricsFragment")){
                return true;
            }
            if(frag.getTag().equalsIgnoreCase("com.eldarex.projectreader.Fragments.SewingMachineListFragment")) {
                return true;
            }
            if(frag.getTag().equalsIgnoreCase("com.eldarex.Fragments.ImageDialogFragment")) {
                return true;
            }
            if(frag.getTag().equalsIgnoreCase("com.eldarex.Fragments.VideoFragment")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Lets other screens set the view name that onPause reports.
     */
    public void setEnteredView(String v) {
        this.enteredView = v;
    }

    /**
     * Rebuilds the tree from the filtered groups, returns to the root and sets the adapter again,
     * so every row is rebound with the new language.
     */
    public void updateProjectsOnLanguageChanged(){
        projectManager.updateTree(projectManager.getFilteredGroups());

        currentCategoryNode = projectManager.getTreeRoot();
        filterAdapter.setCategoryNode(currentCategoryNode);
        filterRecyclerView.setAdapter(filterAdapter);
        filterAdapter.notifyDataSetChanged();
    }
}
