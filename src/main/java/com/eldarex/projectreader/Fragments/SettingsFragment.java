/*
 * Builds the settings screen: a header and a vertical list from SettingsAdapter, backed by a
 * UserManager and a SettingsManager. User actions in the list come back through
 * settingsAdapterCallback, which updates settings, confirms logout, or opens web, license and
 * machine screens through SettingsActivity, the host it casts to. Each onResume records a start
 * time in seconds and reports view entry. Each onPause reports exit with the time spent and
 * lastScreenNameForAnalytics, which the callbacks or onBackPressed set before leaving and onResume
 * resets to empty.
 */
package com.eldarex.projectreader.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldarex.projectreader.Adapters.SettingsAdapter;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.SettingsCallbacks.SettingsAdapterCallback;
import com.eldarex.projectreader.MachineSelectionActivity;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Settings.SettingsManager;
import com.eldarex.projectreader.SettingsActivity;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;
import com.eldarex.projectreader.Web.UserManager;

public class SettingsFragment extends Fragment
{
    private TextView headerTextView;

    // Adapters
    private SettingsAdapter settingsAdapter;
    private RecyclerView settingsRecyclerView;

    // User
    private UserManager userManager;

    // Settings
    private SettingsManager settingsManager;

    // Analytics
    private long startTime;
    /**
     * The next screen name reported on exit. It is empty unless onLicensesClick,
     * onMachineTabClicked or onBackPressed has set it since the last onResume.
     */
    private String lastScreenNameForAnalytics = "";

    public static Fragment newInstance()
    {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A new UserManager is made on each onCreate and shared with the adapter and the logout
        // flow.
        userManager = new UserManager(getActivity());

        // Load settingsManager.
        settingsManager = new SettingsManager(getActivity());
        // If loading fails, a standard SettingsManager replaces it, so the adapter always receives
        // a manager.
        if (!settingsManager.successfullyLoadedSettings())
        {
            settingsManager = SettingsManager.createStandardSettingsManager(getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Setup header text view.
        setupHeaderTextView(view);

        // Set Recyclerview and create the adapter.
        setupSettingsRecyclerView(view);
    }

    private void setupSettingsRecyclerView(View view)
    {
        // Instantiate adapter.
        settingsAdapter = new SettingsAdapter(getContext(), userManager, settingsManager, settingsAdapterCallback);

        // Set adapter to recyclerview.
        settingsRecyclerView = (RecyclerView) view.findViewById(R.id.settings_recycler_view);
        settingsRecyclerView.setAdapter(settingsAdapter);
        // A vertical, non-reversed list.
        settingsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                                                                      LinearLayoutManager.VERTICAL,
                                                                      false));
    }

    private void setupHeaderTextView(View view)
    {
        headerTextView = (TextView) view.findViewById(R.id.settings_header_text_view);

        // Adjust font.
        headerTextView.setTypeface(FlavorUtils.getRegularFont(getActivity()));
    }

    public long getTimeSpend(long startTime)
    {
        // Elapsed whole seconds since the value given by setStartTime.
        return ((System.currentTimeMillis() / 1000L) - startTime);
    }

    public void setStartTime()
    {
        this.startTime = 0;
        this.startTime = (System.currentTimeMillis() / 1000L);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Runs on every pause, including when the app goes to the background. In that case the
        // next screen name is whatever the callbacks left, or empty.
        APIAnalyticsMethods.viewExited(getContext(), getString(R.string.tracked_view_settings), lastScreenNameForAnalytics, (int) getTimeSpend(startTime));
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        // On phones, entry is reported under the fixed settings view name; on tablets,
        // SettingsActivity supplies the name of the currently active fragment.
        super.onResume();

        //- Analytics. -//
        // Initialize startTime.
        setStartTime();

        // Default the lastScreenName.
        lastScreenNameForAnalytics = "";

        // SETTINGS TAB
        if (!GlobalMethods.isTablet(getContext()))
            APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_settings));
        else
            APIAnalyticsMethods.viewEntered(getContext(), ((SettingsActivity)getActivity()).getCurrentActiveFragment());
    }

    /**
     * Not a Fragment lifecycle method, so it runs only when something calls it. It copies
     * SettingsActivity's last screen name for the next exit event.
     */
    public void onBackPressed()
    {
        // Set the previously set lastScreenName for the Analytics class, when we come back from another fragment.
        lastScreenNameForAnalytics = ((SettingsActivity)getActivity()).lastScreenName();
    }

    public void notifyAdapter()
    {
        // Rebinds every settings row.
        settingsAdapter.notifyDataSetChanged();
    }

    //    -Callbacks.-
    private SettingsAdapterCallback settingsAdapterCallback = new SettingsAdapterCallback()
    {
        @Override
        public void onCollectAnonymousDataSwitchClick(boolean enabled)
        {
            // The switch state is written straight into the settings manager.
            settingsManager.setAllowUserStatistics(enabled);
        }

        @Override
        public void onLogoutClick()
        {
            // The logout button runs these steps in order: delete the locally stored projects,
            // send the logout analytics event while the user is still logged in, call logoutUser,
            // load the login screen, and finally dismiss the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProjectReaderAlertDialog);
            builder.setTitle(R.string.logout)
                    .setMessage(R.string.logout_question)
                    .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Delete my sewnet projects from internal memory.
                            GlobalMethods.deleteMySewnetProjectsFromInternalMemory(getActivity());

                            // Push logout event for analytics to Analytics server.
                            APIAnalyticsMethods.userLoggedOut(getContext());

                            // Logout user;
                            userManager.logoutUser();

                            // Show login.
                            ((SettingsActivity) getActivity()).loadLogin();

                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }

        // Tells the visible machine detail fragment which screen comes next, so its own exit event
        // names it. Nothing happens when SettingsActivity reports none.
        private void pushMachineSelectionExitEvent(String nextScreenName)
        {
            MachineSelectionFragment machineFragment = ((SettingsActivity)getActivity()).isMachineDetailFragmentVisibile();
            if (machineFragment != null)
            {
                machineFragment.setNextScreenNameForAnalytics(nextScreenName);
            }
        }

        @Override
        public void onPrivacyPolicyURLClick()
        {
            // Analytics.
            pushMachineSelectionExitEvent(getString(R.string.tracked_view_policy_url));
            // The same flavor URL is logged and then loaded. lastScreenNameForAnalytics is not
            // changed for URL clicks.
            APIAnalyticsMethods.urlOpened(getContext(), FlavorUtils.getPrivacyPolicyURL());

            // Action
            ((SettingsActivity) getActivity()).loadWebFragment(FlavorUtils.getPrivacyPolicyURL());
        }

        @Override
        public void onMySewnetPortalURLClick()
        {
            // Analytics.
            pushMachineSelectionExitEvent(getString(R.string.tracked_view_mysewnet_portal));
            APIAnalyticsMethods.urlOpened(getContext(), FlavorUtils.getMySewnetPortalURL());

            // Action
            ((SettingsActivity)getActivity()).loadWebFragment(FlavorUtils.getMySewnetPortalURL());
        }

        @Override
        public void onLicensesClick()
        {
            // Analytics.
            pushMachineSelectionExitEvent(getString(R.string.tracked_view_license));
            // Both the machine fragment's next screen and this fragment's own exit target are set
            // to the license view.
            lastScreenNameForAnalytics = getContext().getString(R.string.tracked_view_license);

            // Action
            ((SettingsActivity)getActivity()).loadLicenseFragment();
        }

        // On tablets, this same callback is passed to the machine selection fragment so it can
        // call onMachineSelectedInSettingsForTablet after a choice.
        @Override
        public void onMachineTabClicked()
        {
            // Analytics.
            lastScreenNameForAnalytics = getContext().getString(R.string.tracked_view_machine_selector);

            // Action
            // (In a tablet display the machine fragment on the right. Else load a new activity.)
            if (GlobalMethods.isTablet(getActivity()))
                ((SettingsActivity)getActivity()).loadMachineSelectionFragment(settingsAdapterCallback);
            else
            {
                Intent intent = new Intent(getActivity(), MachineSelectionActivity.class);
                intent.putExtra("CALLING_SCREEN_NAME", getString(R.string.tracked_view_settings));
                // The activity, not this fragment, starts MachineSelectionActivity with request
                // code 119, so the result goes to the activity's onActivityResult.
                // CALLING_SCREEN_NAME carries the settings view name.
                getActivity().startActivityForResult(intent, 119);
            }
        }

        // Rebinds all rows after a machine is picked in the tablet side panel.
        @Override
        public void onMachineSelectedInSettingsForTablet()
        {
            // Refresh the settings list.
            notifyAdapter();
        }
    };
}
