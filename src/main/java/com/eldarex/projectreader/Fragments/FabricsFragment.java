/*
 * Shows a grid picker of fabrics on top of the project step viewer and passes the chosen fabric
 * back to it. onAttach stores the hosting activity, onCreate reads the launch arguments and the
 * full fabric list, and onViewCreated inflates buttons and the grid for either the tablet or the
 * phone layout. A tap in the grid updates the previous ProjectStepViewer, this grid's highlight,
 * the connected machine and analytics, in that order. Tapping the background or the fabric button
 * closes the picker, and onResume/onPause bracket the visit with view-entered and view-exited
 * analytics events.
 */
package com.eldarex.projectreader.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.eldarex.projectreader.Adapters.FabricPickerAdapter;
import com.eldarex.projectreader.Fabric.FabricModel;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricAdapterCallBack;
import com.eldarex.projectreader.Interfaces.ViewerCallbacks.ProjectViewerDetailCallback;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Sync.SyncManager;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

import java.util.ArrayList;

public class FabricsFragment extends Fragment
{
    /**
     * Taken from MainActivity in onCreate, so the host activity must be a MainActivity; used for
     * the machine connection and the machine identifier sent with analytics.
     */
    SyncManager syncManager;

    private Activity activity;

    /**
     * Where the user goes after leaving this screen, for the exit event: onResume resets it to
     * empty and onBackPressed fills it with the project viewer's name before the fragment is
     * popped.
     */
    private String screenNameForAnalytics = "";
    private ConstraintLayout container;

    private ImageButton settingsButton;
    private ImageButton helpButton;
    private ImageButton helpCenterButton;
    private ImageButton syncButton;
    private ImageButton contentButton;
    private ImageButton fabricButton;
    private ImageButton leftButton;
    private ImageButton rightButton;

    private RecyclerView fabricRecyclerView;

    /**
     * Every known fabric, from MainActivity; availableFabrics is the subset passed in by the
     * caller and stays null if the argument is missing.
     */
    private ArrayList<FabricModel> allFabric;
    private ArrayList<String> availableFabrics;

    /**
     * Never null after onCreate: it falls back to an empty string, which the isEmpty checks below
     * treat as no selection.
     */
    private String selectedFabric;
    private FabricPickerAdapter fabricAdapter;
    /**
     * Stays 0 when the argument is absent, because getInt returns 0 for a missing key; it is sent
     * to analytics plus one, so step 0 is reported as 1.
     */
    private int stepNumber;
    private String projectIdentifier;

    /**
     * Seconds since the epoch at the last onResume.
     */
    private long startTime;

    public static FabricsFragment newInstance()
    {
        return new FabricsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getArguments() must return a bundle here; each value below is optional and falls back to
        // null, empty or zero.
        ArrayList<String> temp = (ArrayList<String>) getArguments().getSerializable("availableFabrics");
        if (temp != null)
        {
            availableFabrics = temp;
        }

        String fabricTemp = (String) getArguments().get("selectedFabric");
        if (fabricTemp != null)
        {
            selectedFabric = fabricTemp;
        }
        else
        {
            selectedFabric = "";
        }

        String projectId = getArguments().getString("projectIdentifier");
        if (projectId != null)
        {
            projectIdentifier = projectId;
        }

        int stepTemp = getArguments().getInt("stepNumber");
        if (stepTemp != 0)
        {
            stepNumber = stepTemp;
        }

        // Relies on onAttach having already set activity, which the fragment lifecycle guarantees
        // happens before onCreate.
        syncManager = ((MainActivity) activity).getSyncManager();

        // Must run in onCreate, before onViewCreated builds the adapter from allFabric.
        setupAllFabrics();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Tablet and phone use different layouts, so every setup method below must look only for
        // views present in the layout chosen here.
        if (GlobalMethods.isTablet(activity))
        {
            return onTabletCreateView(inflater, container, savedInstanceState);
        }
        else
        {
            return onPhoneCreateView(inflater, container, savedInstanceState);
        }
    }

    private View onTabletCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.tablet_fabrics_fragment, container, false);
    }

    private View onPhoneCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fabric_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Each setup step looks up its view in the inflated layout, so the order of these calls
        // does not matter except that all must follow inflation.
        setupContainer(view);

        setupSettingsButton(view);
        setupHelpButton(view);
        setupHelpCenterButton(view);
        setupSyncButton(view);
        setupContentButton(view);
        setupFabricButton(view);
        setupLeftButton(view);
        setupRightButton(view);

        setupFabricRecyclerView(view);
    }

    private void setupContainer(View view)
    {
        container = view.findViewById(R.id.fabric_container);

        // Tapping the backdrop closes the picker. onBackPressed must run first so the onPause
        // caused by the pop sees a non-empty screen name and logs the return to the project
        // viewer.
        container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
                // Pops the back stack entry named after this class, together with every entry
                // above it, immediately rather than on a later frame.
                getActivity().getSupportFragmentManager().popBackStackImmediate(FabricsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        if (GlobalMethods.isTablet(getActivity()))
        {
            setupTabletContainer();
        }
        else
        {
            setupPhoneContainer();
        }
    }

    private void setupPhoneContainer()
    {

    }

    private void setupTabletContainer()
    {

    }

    private void setupTabletSettingsButton()
    {
        settingsButton = null;
    }

    private void setupPhoneSettingsButton(View view)
    {
        // On phones the toolbar buttons are in the layout but shown disabled and dimmed to 30%
        // opacity; on tablets the field is left null, so later code must check it before use.
        settingsButton = view.findViewById(R.id.fabric_settings_button);
        settingsButton.setEnabled(false);
        settingsButton.setImageResource(R.mipmap.settings);
        settingsButton.setAlpha(0.3F);
    }

    private void setupSettingsButton(View view)
    {
        if (GlobalMethods.isTablet(getActivity()))
        {
            setupTabletSettingsButton();
        }
        else
        {
            setupPhoneSettingsButton(view);
        }
    }

    private void setupTabletHelpButton()
    {
        helpButton = null;
    }

    private void setupPhoneHelpButton(View view)
    {
        helpButton = view.findViewById(R.id.fabric_help_button);
        helpButton.setEnabled(false);
        helpButton.setImageResource(R.mipmap.help);
        helpButton.setAlpha(0.3F);

    }

    private void setupHelpButton(View view)
    {
        if (GlobalMethods.isTablet(getActivity()))
        {
            setupTabletHelpButton();
        }
        else
        {
            setupPhoneHelpButton(view);
        }
    }

    private void setupTabletHelpCenterButton()
    {
        helpCenterButton = null;
    }

    private void setupPhoneHelpCenterButton(View view)
    {
        helpCenterButton = view.findViewById(R.id.fabric_help_center_button);
        helpCenterButton.setEnabled(false);
        helpCenterButton.setImageResource(R.mipmap.help_center);
        helpCenterButton.setAlpha(0.3F);

    }

    private void setupHelpCenterButton(View view)
    {
        if (GlobalMethods.isTablet(getActivity()))
        {
            setupTabletHelpCenterButton();
        }
        else
        {
            setupPhoneHelpCenterButton(view);
        }
    }

    private void setupTabletSyncButton()
    {
        syncButton = null;
    }

    private void setupPhoneSyncButton(View view)
    {
        syncButton = view.findViewById(R.id.fabric_sync_button);
        syncButton.setEnabled(false);
        syncButton.setImageResource(R.mipmap.sync);
        syncButton.setAlpha(0.3F);

    }

    private void setupSyncButton(View view)
    {
        if (GlobalMethods.isTablet(getActivity()))
        {
            setupTabletSyncButton();
        }
        else
        {
            setupPhoneSyncButton(view);
        }
    }

    private void setupTabletContentButton(View view)
    {
        contentButton = null;
    }

    private void setupPhoneContentButton()
    {
        // Neither layout supplies a content button here, so the field is null on both form
        // factors.
        contentButton = null;
    }

    private void setupTabletFabricsButton()
    {

    }

    private void setupPhoneFabricsButton()
    {

    }

    private void setupFabricButton(View view)
    {
        // This button stands for the screen currently open, so it shows the selected icon and a
        // tap closes the picker the same way as the backdrop.
        fabricButton = view.findViewById(R.id.fabric_picker_button);
        fabricButton.setEnabled(true);
        fabricButton.setImageResource(R.mipmap.fabric_icon_sel);

        fabricButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
                getActivity().getSupportFragmentManager().popBackStackImmediate(FabricsFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        if (GlobalMethods.isTablet(getActivity()))
        {
            setupTabletFabricsButton();
        }
        else
        {
            setupPhoneFabricsButton();
        }
    }




    private void setupContentButton(View view)
    {
        if (GlobalMethods.isTablet(activity))
        {
            setupTabletContentButton(view);
        }
        else
        {
            setupPhoneContentButton();
        }
    }

    private void setupTabletLeftButton(View view)
    {
        // Step arrows exist only in the tablet layout; they are shown with the disabled image
        // because steps cannot be changed from the picker.
        leftButton = view.findViewById(R.id.fabric_step_left_button);
        leftButton.setEnabled(false);
        leftButton.setImageResource(R.mipmap.arrow_left_dis);
    }

    private void setupPhoneLeftButton()
    {
        leftButton = null;
    }

    private void setupLeftButton(View view)
    {
        if (GlobalMethods.isTablet(getActivity()))
        {
            setupTabletLeftButton(view);
        }
        else
        {
            setupPhoneLeftButton();
        }
    }

    private void setupTabletRightButton(View view)
    {
        rightButton = view.findViewById(R.id.fabric_step_right_button);
        rightButton.setEnabled(false);
        rightButton.setImageResource(R.mipmap.arrow_right_dis);
    }

    private void setupPhoneRightButton()
    {
        rightButton = null;
    }

    private void setupRightButton(View view)
    {
        if (GlobalMethods.isTablet(activity))
        {
            setupTabletRightButton(view);
        }
        else
        {
            setupPhoneRightButton();
        }
    }

    /**
     * Called by the grid adapter when the user taps a fabric.
     */
    private FabricAdapterCallBack fabricAdapterCallBack = new FabricAdapterCallBack()
    {
        @Override
        public void onClick(String fabric)
        {
            selectedFabric = fabric;

            Fragment backFragment = ((MainActivity) activity).getPreviousFragment();

            // If the screen underneath is not the step viewer, the method returns here, so the
            // grid highlight, the machine update and the analytics event are skipped as well.
            if(!(backFragment instanceof ProjectStepViewer)) return;

            ((ProjectStepViewer) backFragment).setCurrentSelectedFabric(selectedFabric);
            ((ProjectStepViewer) backFragment).stepListAdapter.updateFabricSelection(selectedFabric, stepNumber);
            ((ProjectStepViewer) backFragment).stepListAdapter.notifyDataSetChanged();

            fabricAdapter.setSelectedFabric(selectedFabric);
            fabricAdapter.notifyDataSetChanged();

            // Does nothing when no machine is connected; the local selection above has already
            // changed.
            sendFabricChangeToMachine(selectedFabric);

            // The step is sent one-based; with stepNumber 2 the event reports step 3.
            APIAnalyticsMethods.fabricChanged(getContext(), fabric, projectIdentifier, stepNumber + 1, syncManager.getSelectedMachineIdentifier());

        }
    };

    /**
     * Used by other screens to push a fabric change into this picker. Unlike a tap, it does not
     * send the change to the machine, and it uses the project and step passed in rather than this
     * fragment's fields.
     */
    public ProjectViewerDetailCallback projectViewerDetailCallback = new ProjectViewerDetailCallback()
    {
        @Override
        public void changeFabric(String projectIdentifier, String fabric, int stepNumber)
        {
            selectedFabric = fabric;

            // An empty fabric leaves the grid highlight unchanged but is still passed on to the
            // step viewer and to analytics below.
            if (!selectedFabric.isEmpty())
            {
                fabricAdapter.setSelectedFabric(selectedFabric);
                fabricAdapter.notifyDataSetChanged();
            }

            Fragment backFragment = ((MainActivity) activity).getPreviousFragment();

            if(!(backFragment instanceof ProjectStepViewer)) return;

            ((ProjectStepViewer) backFragment).setCurrentSelectedFabric(selectedFabric);
            ((ProjectStepViewer) backFragment).stepListAdapter.updateFabricSelection(selectedFabric, stepNumber);
            ((ProjectStepViewer) backFragment).stepListAdapter.notifyDataSetChanged();

            APIAnalyticsMethods.fabricChanged(getContext(), selectedFabric, projectIdentifier, stepNumber + 1, syncManager.getSelectedMachineIdentifier());
        }

        @Override
        public void changeStep(String projectIdentifier, int stepNumber)
        {

        }
    };


    private void setupTabletFabricRecyclerView()
    {
        // Four columns on tablets. The decoration gives the first row 8dp on every side and later
        // rows no top offset, so the gap between rows is the previous row's 8dp bottom rather than
        // 16dp; for example, position 5 is in the second row and gets top 0.
        fabricRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false));

        fabricRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                // Positions 0 to 3 fill the first row of four.
                if (parent.getChildAdapterPosition(view) < 4)
                {
                    outRect.set(GlobalMethods.convertDpToPixel(activity, 8).intValue(), GlobalMethods.convertDpToPixel(activity, 8).intValue(), GlobalMethods.convertDpToPixel(activity, 8).intValue(), GlobalMethods.convertDpToPixel(activity, 8).intValue());
                }
                else
                {
                    outRect.set(GlobalMethods.convertDpToPixel(activity, 8).intValue(), 0, GlobalMethods.convertDpToPixel(activity, 8).intValue(), GlobalMethods.convertDpToPixel(activity, 8).intValue());
                }
            }
        });
    }

    private void setupPhoneContentRecyclerView()
    {
        // Three columns on phones, with the same spacing rule as the tablet grid: only positions 0
        // to 2 get an 8dp top offset.
        fabricRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false));

        fabricRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                if (parent.getChildAdapterPosition(view) < 3)
                {
                    outRect.set(GlobalMethods.convertDpToPixel(activity, 8).intValue(), GlobalMethods.convertDpToPixel(activity, 8).intValue(), GlobalMethods.convertDpToPixel(activity, 8).intValue(), GlobalMethods.convertDpToPixel(activity, 8).intValue());
                }
                else
                {
                    outRect.set(GlobalMethods.convertDpToPixel(activity, 8).intValue(), 0, GlobalMethods.convertDpToPixel(activity, 8).intValue(), GlobalMethods.convertDpToPixel(activity, 8).intValue());
                }
            }
        });
    }

    private void setupFabricRecyclerView(View view)
    {
        // The adapter starts with the selection read in onCreate and calls fabricAdapterCallBack
        // on taps; it is created before the layout manager is set, which RecyclerView accepts in
        // either order.
        fabricAdapter = new FabricPickerAdapter(activity, fabricAdapterCallBack, allFabric, availableFabrics, selectedFabric);
        fabricRecyclerView = view.findViewById(R.id.fabric_recycler_view);
        fabricRecyclerView.setAdapter(fabricAdapter);

        if (GlobalMethods.isTablet(activity))
        {
            setupTabletFabricRecyclerView();
        }
        else
        {
          setupPhoneContentRecyclerView();
        }
    }

    private void setupAllFabrics()
    {
        allFabric = ((MainActivity) activity).getFabrics();
    }

    private void sendFabricChangeToMachine(String fabric)
    {
        // The machine gets the change only while the sync manager reports a connection; the change
        // is not queued for later.
        if (!syncManager.isConnected()) return;

        syncManager.changeFabric(projectIdentifier, fabric);
    }

    /**
     * Updates only this grid's highlight: the step viewer, the machine and analytics are left
     * unchanged. It uses fabricAdapter, so it has to be called after onViewCreated.
     */
    public void changeFabric(String fabric)
    {
        selectedFabric = fabric;

        if (!selectedFabric.isEmpty())
        {
            fabricAdapter.setSelectedFabric(selectedFabric);
            fabricAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both values are in whole seconds; a start of 1000 and a pause at 1045 give 45.
     */
    public long getTimeSpend(long startTime)
    {
        long endTime = System.currentTimeMillis() / 1000;
        long timeSpend = endTime - startTime;

        return timeSpend;
    }

    public void setStartTime()
    {
        startTime = 0;
        // Whole seconds, matching the unit getTimeSpend subtracts.
        startTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Stored for use in onCreate and the setup methods, which run after attach; the context is
        // assumed to be an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setStartTime();

        // Clears any destination left from an earlier visit, so a pause without a back press, such
        // as the app going to the background, logs an exit with no destination.
        screenNameForAnalytics = "";
        APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_fabric_viewer));
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The time on screen is cast to int seconds for the analytics call.
        APIAnalyticsMethods.viewExited(getContext(), getString(R.string.tracked_view_fabric_viewer), screenNameForAnalytics, (int) getTimeSpend(startTime));

        // A destination is set only by onBackPressed, so the project viewer's entered event is
        // logged here just when the user closed the picker from this screen.
        if (!screenNameForAnalytics.equals(""))
        {
            APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_project_viewer));
        }
    }

    /**
     * Records the project viewer as the next screen for analytics; it does not close anything
     * itself, so callers pop the fragment after calling it.
     */
    public void onBackPressed()
    {
        screenNameForAnalytics = getContext().getString(R.string.tracked_view_project_viewer);
    }
}
