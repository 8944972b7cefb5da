/*
 * Shows the sewing machines known to the shared SyncManager and lets the user connect to one,
 * disconnect from it, or load the app's current project onto it. onCreate reads the app's project,
 * sewable, fabric and step from the fragment arguments and registers this fragment's sync
 * callback. onDestroy hands that callback back to the fragment underneath. Each sync event
 * refreshes the list and the sync button, then is forwarded to a SelectorFilterFragment or
 * ProjectStepViewer: on tablet one is found by type, on phone it is the previous fragment. When
 * asked, a dialog lets the user choose whether the app or the machine is the source of the sync.
 */
package com.eldarex.projectreader.Fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.eldarex.projectreader.Adapters.SewingMachineListAdapter;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.SewingMachineListCallbacks.SewingMachineListAdapterCallback;
import com.eldarex.projectreader.Interfaces.Sync.LoadProjectCallback;
import com.eldarex.projectreader.Interfaces.Sync.SyncCallback;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Sync.MachineProjectStatusModel;
import com.eldarex.projectreader.Sync.SewingMachineModel;
import com.eldarex.projectreader.Sync.SyncManager;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

/**
 * Must be hosted by MainActivity, because onCreate, onDestroy and the sync handlers cast
 * getActivity() to it.
 */
public class SewingMachineListFragment extends Fragment
{
	/**
	 * Both managers are taken from MainActivity in onCreate and are shared with the fragments that
	 * get the sync callback back in onDestroy.
	 */
	private ProjectManager projectManager;
	private SyncManager syncManager;
	/**
	 * Defaults to an empty string when the argument is absent, and is passed as is to the adapter,
	 * the file id lookup and every load call.
	 */
	private String projectIdentifierLoadedOnApp;
	/**
	 * Read with Bundle.getInt, so it is 0 when the argument is missing.
	 */
	private int projectStepNumberOnApp;
	private String selectedFabricOnApp;
	/**
	 * Wall clock in whole seconds since the epoch, set on each resume and read by onDetach to
	 * report how long the view was shown.
	 */
	private long startTime;

	// Keeping track of which specific sewable was loaded on the app.
	private String selectedSewableIdentifier;

	private ConstraintLayout container;
	private ImageButton settingsButton;
	private ImageButton helpButton;
	private ImageButton helpCenterButton;
	private ImageButton syncButton;
	private ImageButton contentButton;
	/**
	 * Created in setupRecyclerView and refreshed by every sync handler except the project load
	 * handlers.
	 */
	private SewingMachineListAdapter sewingMachineListAdapter;
	private RecyclerView sewingMachineListRecyclerView;

	/**
	 * No arguments are set here, yet onCreate reads its values from getArguments(), so the caller
	 * must call setArguments before the fragment is added.
	 */
	public static SewingMachineListFragment newInstance()
	{
		SewingMachineListFragment fragment = new SewingMachineListFragment();
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both casts assume the host is MainActivity.
		projectManager = ((MainActivity)getActivity()).getProjectManager();
		syncManager = ((MainActivity)getActivity()).getSyncManager();

		// Takes over sync events from the fragment that held the callback until now; onDestroy
		// gives them back.
		if (syncManager != null)
		{
			syncManager.setSyncCallback(syncCallback);
		}

		// Each string field is reset to empty first and overwritten only by a non-null argument;
		// the local variables shadow the fields, so the this prefix is needed to assign them.
		projectIdentifierLoadedOnApp = "";
		String projectIdentifierLoadedOnApp = getArguments().getString("projectIdentifierLoadedOnApp");
		if (projectIdentifierLoadedOnApp != null)
		{
			this.projectIdentifierLoadedOnApp = projectIdentifierLoadedOnApp;
		}
		selectedFabricOnApp = "";
		String selectedFabricOnApp = getArguments().getString("selectedFabricOnApp");
		if (selectedFabricOnApp != null)
		{
			this.selectedFabricOnApp = selectedFabricOnApp;
		}

		selectedSewableIdentifier = "";
		String selectedSewableIdentifier = (String)getArguments().getString("selectedSewableIdentifier");
		if (selectedSewableIdentifier != null)
		{
			this.selectedSewableIdentifier = selectedSewableIdentifier;
		}

		projectStepNumberOnApp = getArguments().getInt("projectStepNumberOnApp");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// Tablet and phone inflate different layouts. Both must provide the container, button and
		// recycler ids that onViewCreated looks up, except the content button, which only the
		// phone path reads.
		if (GlobalMethods.isTablet(getActivity()) == true)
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
		View view = inflater.inflate(R.layout.tablet_sewing_machine_list_fragment, container, false);
		return view;
	}

	private View onPhoneCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.sewing_machine_list_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Runs after onCreate, so the managers and argument values used by the sync button and
		// adapter setup are already in place.
		setupContainer(view);
		setupSettingsButton(view);
		setupHelpButton(view);
		setupHelpCenterButton(view);
		setupSyncButton(view);
		setupContentButton(view);
		setupRecyclerView(view);
	}

	@Override
	public void onDestroy()
	{
		// Hands the sync callback back to the fragment that becomes active again, so sync events
		// go to that fragment's handlers and no longer to this one.
		super.onDestroy();

		if (GlobalMethods.isTablet(getActivity()) == true)
		{
			onTabletDestroy();
		}
		else
		{
			onPhoneDestroy();
		}
	}

	private void onTabletDestroy()
	{
		// On tablet only a SelectorFilterFragment in the master pane gets its callback back; other
		// fragment types are left as they are.
		Fragment fragment = ((MainActivity)getActivity()).getCurrentTabletMasterFragment();
		if (fragment instanceof SelectorFilterFragment)
		{
			SelectorFilterFragment selectorFilterFragment = (SelectorFilterFragment)fragment;

			// Reads the other fragment's syncManager and syncCallback fields directly, so those
			// fields must stay visible to this package.
			selectorFilterFragment.syncManager.setSyncCallback(selectorFilterFragment.syncCallback);
		}
	}

	private void onPhoneDestroy()
	{
		// On phone either a ProjectStepViewer or a SelectorFilterFragment gets its own callback
		// back; any other current fragment is left untouched.
		Fragment fragment = ((MainActivity)getActivity()).getCurrentPhoneFragment();
		if (fragment instanceof ProjectStepViewer)
		{
			ProjectStepViewer projectStepViewer = (ProjectStepViewer)fragment;

			projectStepViewer.syncManager.setSyncCallback(projectStepViewer.syncCallback);
		}
		else if (fragment instanceof SelectorFilterFragment)
		{
			SelectorFilterFragment selectorFilterFragment = (SelectorFilterFragment)fragment;

			selectorFilterFragment.syncManager.setSyncCallback(selectorFilterFragment.syncCallback);
		}
	}

	private void setupContainer(View view)
	{
		container = (ConstraintLayout)view.findViewById(R.id.sewing_machine_list_container);
		// A tap on the container background pops this fragment and everything above it, using its
		// class name as the back stack tag. This only works if the transaction was added to the
		// back stack under that name.
		container.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				getActivity().getSupportFragmentManager().popBackStackImmediate(SewingMachineListFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});

		if (GlobalMethods.isTablet(getActivity()) == true)
		{
			setupTabletContainer();
		}
		else
		{
			setupPhoneContainer();
		}
	}

	/**
	 * Empty, like the other tablet and phone hooks below, so both platforms use the shared setup
	 * as is.
	 */
	private void setupTabletContainer()
	{
		// Tablet code.
	}

	private void setupPhoneContainer()
	{
		// Phone code.
	}


	private void setupSettingsButton(View view)
	{
		settingsButton = (ImageButton)view.findViewById(R.id.sewing_machine_list_settings_button);
		// Settings, help and help center are shown disabled and dimmed to 30 percent opacity, with
		// no click listener.
		settingsButton.setEnabled(false);
		settingsButton.setAlpha(0.3f);
		settingsButton.setImageResource(R.mipmap.settings);

		if (GlobalMethods.isTablet(getActivity()) == true)
		{
			setupTabletSettingsButton();
		}
		else
		{
			setupPhoneSettingsButton();
		}
	}

	private void setupTabletSettingsButton()
	{
		// Tablet code.
	}

	private void setupPhoneSettingsButton()
	{
		// Phone code.
	}

	private void setupHelpButton(View view)
	{
		helpButton = (ImageButton)view.findViewById(R.id.sewing_machine_list_help_button);
		helpButton.setEnabled(false);
		helpButton.setAlpha(0.3f);
		helpButton.setImageResource(R.mipmap.help);

		if (GlobalMethods.isTablet(getActivity()) == true)
		{
			setupTabletHelpButton();
		}
		else
		{
			setupPhoneHelpButton();
		}
	}

	private void setupTabletHelpButton()
	{
		// Tablet code.
	}

	private void setupPhoneHelpButton()
	{
		// Phone code.
	}

	private void setupHelpCenterButton(View view)
	{
		helpCenterButton = (ImageButton)view.findViewById(R.id.sewing_machine_list_help_center_button);
		helpCenterButton.setEnabled(false);
		helpCenterButton.setAlpha(0.3f);
		helpCenterButton.setImageResource(R.mipmap.help_center);

		if (GlobalMethods.isTablet(getActivity()) == true)
		{
			setupTabletHelpCenterButton();
		}
		else
		{
			setupPhoneHelpCenterButton();
		}
	}

	private void setupTabletHelpCenterButton()
	{
		// Tablet code.
	}

	private void setupPhoneHelpCenterButton()
	{
		// Phone code.
	}

	private void setupSyncButton(View view)
	{
		syncButton = (ImageButton)view.findViewById(R.id.sewing_machine_list_sync_button);
		// The sync button stays enabled. Its icon shows the connection state, and a tap closes
		// this list the same way a background tap does.
		syncButton.setEnabled(true);

		// Same effect as passing syncManager.isConnected() straight to updateSyncButton.
		if (syncManager.isConnected() == true)
		{
			updateSyncButton(true);
		}
		else
		{
			updateSyncButton(false);
		}

		syncButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				getActivity().getSupportFragmentManager().popBackStackImmediate(SewingMachineListFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		});

		if (GlobalMethods.isTablet(getActivity()) == true)
		{
			setupTabletSyncButton();
		}
		else
		{
			setupPhoneSyncButton();
		}
	}

	private void setupTabletSyncButton()
	{
		// Tablet code.
	}

	private void setupPhoneSyncButton()
	{
		// Phone code.
	}

	private void setupContentButton(View view)
	{
		if (GlobalMethods.isTablet(getActivity()) == true)
		{
			setupTabletContentButton();
		}
		else
		{
			setupPhoneContentButton(view);
		}
	}

	/**
	 * The tablet path does not look up a content button, so contentButton is null on tablets and
	 * any new use of it must allow for that.
	 */
	private void setupTabletContentButton()
	{
		// Tablet code.
		contentButton = null;
	}

	/**
	 * On phone the content button is shown disabled with its disabled icon.
	 */
	private void setupPhoneContentButton(View view)
	{
		// Phone code.
		contentButton = (ImageButton)view.findViewById(R.id.sewing_machine_list_content_button);
		contentButton.setEnabled(false);
		contentButton.setImageResource(R.mipmap.content_dis);
	}

	private void setupRecyclerView(View view)
	{
		// The adapter gets the connect click callback below, the shared sync manager and the
		// project identifier loaded on the app; the sync handlers refresh it with
		// notifyDataSetChanged.
		sewingMachineListAdapter = new SewingMachineListAdapter(getActivity(), sewingMachineListAdapterCallback, syncManager, projectIdentifierLoadedOnApp);

		sewingMachineListRecyclerView = (RecyclerView)view.findViewById(R.id.sewing_machine_list_recycler_view);
		sewingMachineListRecyclerView.setAdapter(sewingMachineListAdapter);
		// Vertical list, not reversed.
		sewingMachineListRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

		if (GlobalMethods.isTablet(getActivity()) == true)
		{
			setupTabletRecyclerView();
		}
		else
		{
			setupPhoneRecyclerView();
		}
	}

	private void setupTabletRecyclerView()
	{
		// Tablet code.
	}

	private void setupPhoneRecyclerView()
	{
		// Phone code.
	}

	/**
	 * Sets the plain icon first and switches to the selected icon only when connected. For
	 * example, a load that reports false, or a disconnect event, leaves the plain sync icon.
	 */
	private void updateSyncButton(boolean connected)
	{
		syncButton.setImageResource(R.mipmap.sync);

		if (connected == true)
		{
			syncButton.setImageResource(R.mipmap.sync_sel);
		}
	}

	// Adapter callbacks.
	private SewingMachineListAdapterCallback sewingMachineListAdapterCallback = new SewingMachineListAdapterCallback()
	{
		// Toggles the machine in the tapped row: if it is the connected machine it is
		// disconnected, otherwise a connect or load starts. If getSewingMachine returns null for
		// the index, nothing happens.
		@Override
		public void onConnectButtonClicked(int machineIndex)
		{
			// Find the selected Sewing Machine.
			SewingMachineModel selectedSewingMachine = syncManager.getSewingMachine(machineIndex);
			if (selectedSewingMachine == null)
			{
				return;
			}

			// Are we already connected to the device?
			if (syncManager.isConnectedToSewingMachine(selectedSewingMachine.getMachineIdentifier()) == true)
			{
				// Disconnect from the Sewing Machine.
				syncManager.disconnectSewingMachine();
			}
			else // We are currently not connected, we should connect.
			{
				// The fabric file id is looked up from the app's project id, which may be the
				// empty default. If a sewable was chosen on the app it is loaded directly with
				// loadSewable; otherwise connectSewingMachine runs and also receives the project
				// manager.
				String selectedFabricFileIdentifier = projectManager.getFileIdFromProjectId(projectIdentifierLoadedOnApp);

				// A sewable is already selected, load it directly.
				if (selectedSewableIdentifier.isEmpty() == false)
				{
					// Load the project into the Sewing Machine.
					syncManager.loadSewable(selectedSewingMachine.getMachineIdentifier(), projectIdentifierLoadedOnApp, selectedSewableIdentifier,projectStepNumberOnApp, selectedFabricOnApp, selectedFabricFileIdentifier, new LoadProjectCallback()
					{
						@Override
						public void onLoadProjectResponse(boolean loaded)
						{
							// loaded true gives the selected icon and false the plain one.
							updateSyncButton(loaded);
						}
					});
				}
				else
				{
					// Connect to the Sewing Machine so that we can load the actual sewables.
					syncManager.connectSewingMachine(selectedSewingMachine.getMachineIdentifier(), projectIdentifierLoadedOnApp, projectStepNumberOnApp, selectedFabricOnApp, selectedFabricFileIdentifier, new LoadProjectCallback()
					{
						@Override
						public void onLoadProjectResponse(boolean loaded)
						{
							// Same icon update as the direct sewable load.
							updateSyncButton(loaded);
						}
					},projectManager);
				}
			}
		}
	};


	/**
	 * Every handler first returns if the fragment has no activity, because each branch needs
	 * getActivity() for the platform check and the MainActivity lookups.
	 */
	private SyncCallback syncCallback = new SyncCallback()
	{
		@Override
		public void scanForSewingMachinesDone()
		{
			if (getActivity() == null)
			{
				return;
			}

			if (GlobalMethods.isTablet(getActivity()) == true)
			{
				tabletScanForSewingMachinesDone();
			}
			else
			{
				phoneScanForSewingMachinesDone();
			}
		}

		@Override
		public void machineUpdated(MachineProjectStatusModel machineProjectStatusModel)
		{
			if (getActivity() == null)
			{
				return;
			}

			if (GlobalMethods.isTablet(getActivity()) == true)
			{
				tabletMachineUpdated(machineProjectStatusModel);
			}
			else
			{
				phoneMachineUpdated(machineProjectStatusModel);
			}
		}

		@Override
		public void machineConnected()
		{
			if (getActivity() == null)
			{
				return;
			}

			if (GlobalMethods.isTablet(getActivity()) == true)
			{
				tabletMachineConnected();
			}
			else
			{
				phoneMachineConnected();
			}
		}

		@Override
		public void machineDisconnected()
		{
			if (getActivity() == null)
			{
				return;
			}

			if (GlobalMethods.isTablet(getActivity()) == true)
			{
				tabletMachineDisconnected();
			}
			else
			{
				phoneMachineDisconnected();
			}
		}

		@Override
		public void loadProjectFromMachine(String machineIdentifier, int stepNumber, String fabricIdentifier)
		{
			if (getActivity() == null)
			{
				return;
			}

			if (GlobalMethods.isTablet(getActivity()) == true)
			{
				tabletLoadProjectFromMachine(machineIdentifier, stepNumber, fabricIdentifier);
			}
			else
			{
				phoneLoadProjectFromMachine(machineIdentifier, stepNumber, fabricIdentifier);
			}
		}

		// Here projectIdentifierLoadedOnApp, stepNumberOnApp and selectedFabricOnApp are
		// parameters that shadow the fragment's fields, so the dialog uses the values the sync
		// manager passed in, not the arguments read in onCreate.
		@Override
		public void determineLoadOfProjectIdentifier(final String projectIdentifierLoadedOnApp, final int stepNumberOnApp, final String selectedFabricOnApp, final String projectIdentifierLoadedOnMachine, @Nullable final String stepNumberOnMachine, @Nullable final String selectedFabricOnMachine, final String machineIdentifier, String selectedFabricFileIdentifier)
		{
			if (getActivity() == null)
			{
				return;
			}

			String projectNameOnMachine = "";

			// Names are resolved in the device language; a project id missing from the metadata
			// leaves its name empty in the message.
			Project projectModel = projectManager.getProjectsMetaData().get(projectIdentifierLoadedOnMachine);
			if (projectModel != null)
			{
				projectNameOnMachine = projectModel.getName(GlobalMethods.getDeviceLanguage());
			}

			String projectNameOnApp = "";

			String identifier = projectIdentifierLoadedOnApp;
			Project projectModelOnApp = projectManager.getProjectsMetaData().get(identifier);
			if (projectModelOnApp != null)
			{
				projectNameOnApp = projectModelOnApp.getName(GlobalMethods.getDeviceLanguage());
			}


			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			// Holds the app project's file id for loadAppProject; it is null when the app project
			// is not in the metadata.
			final String tempFileId = projectModelOnApp != null ? projectModelOnApp.getFileId() : null;
			alertDialog.setTitle("");
			alertDialog.setMessage(String.format(getActivity().getResources().getString(R.string.project_selector_sync_from_question_message), projectNameOnApp, projectNameOnMachine));

			// The message takes the app project name first and the machine project name second.
			AlertDialog alert = GlobalMethods.createAlertDialog(getActivity(), "", String.format(getActivity().getResources().getString(R.string.project_selector_sync_from_question_message), projectNameOnApp, projectNameOnMachine));
			// Neutral button, sync from the app: logs the choice to analytics, then sends the
			// app's project, step, fabric and file id to the machine with loadAppProject, and
			// updates the icon from the result.
			alert.setButton(AlertDialog.BUTTON_NEUTRAL,
					getActivity().getResources().getString(R.string.project_selector_sync_from_question_app),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which)
						{
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									APIAnalyticsMethods.syncedWithMachine(getContext(),
											projectIdentifierLoadedOnApp,
											getContext().getString(R.string.tracked_sync_machine_from_device),
											((MainActivity) getActivity()).getCurrentActiveFragment(),
											"",
											machineIdentifier,
											String.valueOf(stepNumberOnApp),
											selectedFabricOnApp
									);

									syncManager.loadAppProject(machineIdentifier, projectIdentifierLoadedOnApp, stepNumberOnApp, selectedFabricOnApp, tempFileId, new LoadProjectCallback() {
										@Override
										public void onLoadProjectResponse(boolean loaded) {
											updateSyncButton(loaded);
										}
									});
								}
							});

						}
					});
			// Positive button, sync from the machine: logs the same app step and fabric values as
			// the neutral button with a different tracked label, then loads the machine's project.
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getActivity().getResources().getString(R.string.project_selector_sync_from_question_machine), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(final DialogInterface dialog, int which)
						{
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									APIAnalyticsMethods.syncedWithMachine(getContext(),
											projectIdentifierLoadedOnApp,
											getContext().getString(R.string.tracked_sync_machine_from_machine),
											((MainActivity) getActivity()).getCurrentActiveFragment(),
											"",
											machineIdentifier,
											String.valueOf(stepNumberOnApp),
											selectedFabricOnApp
									);

									// The step and fabric here come from the machine side and may
									// be null; the step is a string, unlike the int step on the
									// app side.
									syncManager.loadMachineProject(machineIdentifier, projectIdentifierLoadedOnMachine, stepNumberOnMachine, selectedFabricOnMachine);
								}
							});

						}
					});
			// Negative button with an empty label; its listener does nothing, so the tap only
			// dismisses the dialog.
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, "", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			alert.show();

			// The platform hooks run after the dialog is shown and return right away.
			if (GlobalMethods.isTablet(getActivity()) == true)
			{
				tabletDetermineLoadOfProjectIdentifier();
			}

			else
			{
				phoneDetermineLoadOfProjectIdentifier();
			}
		}
	};

	/**
	 * Tablet forwarding: refresh the list, then pass the event to a SelectorFilterFragment found
	 * by type, if the activity has one.
	 */
	private void tabletScanForSewingMachinesDone()
	{
		sewingMachineListAdapter.notifyDataSetChanged();

		// Find the previous master fragment that needs to be updated.
		SelectorFilterFragment selectorFilterFragment = ((MainActivity)getActivity()).getFragmentWithType(SelectorFilterFragment.class);
		if (selectorFilterFragment == null)
		{
			return;
		}
		selectorFilterFragment.syncCallback.scanForSewingMachinesDone();
	}

	/**
	 * Phone forwarding goes to the fragment directly beneath this one and is handled only for the
	 * two known types; any other fragment gets nothing.
	 */
	private void phoneScanForSewingMachinesDone()
	{
		sewingMachineListAdapter.notifyDataSetChanged();

		// Find the previous fragment so that we can update that fragment.
		Fragment previousFragment = ((MainActivity)getActivity()).getPreviousFragment();
		if (previousFragment instanceof SelectorFilterFragment)
		{
			((SelectorFilterFragment)previousFragment).syncCallback.scanForSewingMachinesDone();
		}
		else if (previousFragment instanceof ProjectStepViewer)
		{
			((ProjectStepViewer)previousFragment).syncCallback.scanForSewingMachinesDone();
		}
	}

	private void tabletMachineUpdated(MachineProjectStatusModel machineProjectStatusModel)
	{
		sewingMachineListAdapter.notifyDataSetChanged();
		// isConnected() is read again from the manager instead of from the event, so the icon
		// follows the manager's overall connection state.
		updateSyncButton(syncManager.isConnected());

		// Find the previous master fragment that needs to be updated.
		SelectorFilterFragment selectorFilterFragment = ((MainActivity)getActivity()).getFragmentWithType(SelectorFilterFragment.class);
		if (selectorFilterFragment == null)
		{
			return;
		}
		selectorFilterFragment.syncCallback.machineUpdated(machineProjectStatusModel);
	}

	private void phoneMachineUpdated(MachineProjectStatusModel machineProjectStatusModel)
	{
		sewingMachineListAdapter.notifyDataSetChanged();
		updateSyncButton(syncManager.isConnected());

		// Find the previous fragment to update.
		Fragment previousFragment = ((MainActivity)getActivity()).getPreviousFragment();
		if (previousFragment instanceof SelectorFilterFragment)
		{
			((SelectorFilterFragment)previousFragment).syncCallback.machineUpdated(machineProjectStatusModel);
		}
		else if (previousFragment instanceof ProjectStepViewer)
		{
			((ProjectStepViewer)previousFragment).syncCallback.machineUpdated(machineProjectStatusModel);
		}
	}

	private void tabletMachineConnected()
	{
		sewingMachineListAdapter.notifyDataSetChanged();
		// Same refresh and forwarding pattern as the update handler, for a new connection.
		updateSyncButton(syncManager.isConnected());

		// Find the previous master fragment that needs to be updated.
		SelectorFilterFragment selectorFilterFragment = ((MainActivity)getActivity()).getFragmentWithType(SelectorFilterFragment.class);
		if (selectorFilterFragment == null)
		{
			return;
		}
		selectorFilterFragment.syncCallback.machineConnected();
	}

	private void phoneMachineConnected()
	{
		sewingMachineListAdapter.notifyDataSetChanged();
		updateSyncButton(syncManager.isConnected());

		// Find the previous fragment to update.
		Fragment previousFragment = ((MainActivity)getActivity()).getPreviousFragment();
		if (previousFragment instanceof SelectorFilterFragment)
		{
			((SelectorFilterFragment)previousFragment).syncCallback.machineConnected();
		}
		else if (previousFragment instanceof ProjectStepViewer)
		{
			((ProjectStepViewer)previousFragment).syncCallback.machineConnected();
		}
	}

	private void tabletMachineDisconnected()
	{
		sewingMachineListAdapter.notifyDataSetChanged();
		// After a disconnect isConnected() is expected to be false, so the icon goes back to
		// plain.
		updateSyncButton(syncManager.isConnected());

		// Find the previous master fragment that needs to be updated.
		SelectorFilterFragment selectorFilterFragment = ((MainActivity)getActivity()).getFragmentWithType(SelectorFilterFragment.class);
		if (selectorFilterFragment == null)
		{
			return;
		}
		selectorFilterFragment.syncCallback.machineDisconnected();
	}

	private void phoneMachineDisconnected()
	{
		sewingMachineListAdapter.notifyDataSetChanged();
		updateSyncButton(syncManager.isConnected());

		// Find the previous fragment to update.
		Fragment previousFragment = ((MainActivity)getActivity()).getPreviousFragment();
		if (previousFragment instanceof SelectorFilterFragment)
		{
			((SelectorFilterFragment)previousFragment).syncCallback.machineDisconnected();
		}
		else if (previousFragment instanceof ProjectStepViewer)
		{
			((ProjectStepViewer)previousFragment).syncCallback.machineDisconnected();
		}
	}

	/**
	 * Loading from the machine is only forwarded; this list is not refreshed for it.
	 */
	private void tabletLoadProjectFromMachine(String machineIdentifier, int stepNumber, String fabricIdentifier)
	{
		// Find the previous master fragment that needs to be updated.
		SelectorFilterFragment selectorFilterFragment = ((MainActivity)getActivity()).getFragmentWithType(SelectorFilterFragment.class);
		if (selectorFilterFragment == null)
		{
			return;
		}
		selectorFilterFragment.syncCallback.loadProjectFromMachine(machineIdentifier, stepNumber, fabricIdentifier);
	}

	private void phoneLoadProjectFromMachine(String machineIdentifier, int stepNumber, String fabricIdentifier)
	{
		// Find the previous fragment to update.
		Fragment previousFragment = ((MainActivity)getActivity()).getPreviousFragment();
		if (previousFragment instanceof SelectorFilterFragment)
		{
			((SelectorFilterFragment)previousFragment).syncCallback.loadProjectFromMachine(machineIdentifier, stepNumber, fabricIdentifier);
		}
		else if (previousFragment instanceof ProjectStepViewer)
		{
			((ProjectStepViewer)previousFragment).syncCallback.loadProjectFromMachine(machineIdentifier, stepNumber, fabricIdentifier);
		}
	}

	private void tabletDetermineLoadOfProjectIdentifier()
	{
	}

	private void phoneDetermineLoadOfProjectIdentifier()
	{
	}

	/**
	 * Returns the elapsed whole seconds. With oldStartTime 1000 and a clock of 1042500 ms, 1042500
	 * / 1000 = 1042, and 1042 - 1000 = 42.
	 */
	public long getTimeSpend(long oldStartTime) {
		return ((System.currentTimeMillis() / 1000)- oldStartTime);
	}

	public void setStartTime() {
		startTime = 0;
		// Integer division drops the milliseconds, matching the seconds that getTimeSpend
		// subtracts.
		startTime = (System.currentTimeMillis() / 1000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarting the timer on every resume means onDetach reports only the time since the
		// latest resume.
		setStartTime();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reports the exit with the elapsed seconds cast to int, then reports entering the project
		// viewer view.
		APIAnalyticsMethods.viewExited(getContext(), getString(R.string.tracked_view_content_viewer), getContext().getString(R.string.tracked_view_project_viewer), (int) getTimeSpend(startTime));
		APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_project_viewer));
	}
}
