/*
 * Shows the sewables passed in its arguments as a grid and lets the user pick one to reopen in the
 * step viewer underneath. onCreate reads the directory path, fabric and sewable list from the
 * arguments. onViewCreated then wires the buttons and the RecyclerView, choosing tablet or phone
 * variants through GlobalMethods.isTablet. Tapping the background, the content button or a usable
 * grid item records a return to the project viewer and pops this fragment off the back stack.
 * onResume starts a timer and logs entering the view; onPause logs the exit with the elapsed
 * seconds.
 */
package com.eldarex.projectreader.Fragments;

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

import com.eldarex.projectreader.Adapters.ContentAdapter;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.ContentCallbacks.ContentAdapterCallback;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.Project.Classes.Sewable;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

import java.util.ArrayList;

public class ContentFragment extends Fragment{

    private ConstraintLayout container;
    private ImageButton settingsButton;
    private ImageButton helpButton;
    private ImageButton helpCenterButton;
    private ImageButton contentButton;
    private ImageButton syncButton;
    private ImageButton leftButton;
    private ImageButton rightButton;

    private ArrayList<Sewable> sewables;
    private ContentAdapter contentAdapter;
    private RecyclerView contentRecyclerView;

    private String projectDirectoryPath;
    private String selectedFabric;

    /**
     * Stays empty when the user leaves without going back to the project viewer. onBackPressed
     * fills it, so that onPause can report that destination and log entering the project viewer.
     */
    private String screenNameForAnalytics = "";
    /**
     * Start of the current visit in whole seconds since the epoch, set in onResume and read in
     * onPause.
     */
    private long startTime;

    public static ContentFragment newInstance(){
        return new ContentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Empty-string defaults keep both fields non-null when a key is absent; getArguments()
        // itself must be non-null, since these reads do not check it.
        this.projectDirectoryPath = "";
        String projectDirectoryPath = getArguments().getString("projectDirectoryPath");
        if(projectDirectoryPath != null){
            this.projectDirectoryPath = projectDirectoryPath;
        }
        this.selectedFabric = "";
        String selectedFabric = getArguments().getString("selectedFabric");
        if(selectedFabric != null){
            this.selectedFabric = selectedFabric;
        }
        this.sewables = new ArrayList<>();
        try {
            // At runtime the cast checks only that the value is an ArrayList. Any other type
            // throws ClassCastException, which is caught, and the empty list set above stays. A
            // missing key makes getSerializable return null, and that null is what gets stored and
            // handed to the adapter.
            this.sewables = (ArrayList<Sewable>) getArguments().getSerializable("sewables");
        } catch (ClassCastException e) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same isTablet check is repeated in every setup method, so the layout inflated here
        // and the views looked up later come from the same device variant.
        if(GlobalMethods.isTablet(getActivity())) {
            return onTabletCreateView(inflater, container, savedInstanceState);
        } else {
            return onPhoneCreateView(inflater, container, savedInstanceState);
        }
    }

    private View onTabletCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.tablet_content_fragment, container, false);
    }

    private View onPhoneCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each setup looks up its view by id in the inflated layout. Phones leave the step arrows
        // null, and tablets leave the settings, help, help center and sync buttons null, so those
        // fields are null on the other device type.
        setupContainer(view);
        setupSettingsButton(view);
        setupHelpButton(view);
        setupHelpCenterButton(view);
        setupSyncButton(view);
        setupContentButton(view);
        setupLeftButton(view);
        setupRightButton(view);
        setupContentRecyclerView(view);
    }

    private void setupContainer(View view){
        container = (ConstraintLayout) view.findViewById(R.id.content_container);
        // Tapping the dimmed background counts as going back. onBackPressed marks the analytics
        // destination before the pop, so the onPause that follows the pop already sees it.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                // Inclusive popping removes the entry named with this class's name and every entry
                // above it. If no entry has that name, nothing is popped and the fragment stays.
                getActivity().getSupportFragmentManager().popBackStackImmediate(ContentFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        if(GlobalMethods.isTablet(getActivity())){
            setupTabletContainer();
        } else {
            setupPhoneContainer();
        }
    }

    private void setupTabletContainer(){

    }
    private void setupPhoneContainer(){

    }

    private void setupTabletSettingsButton(){
        // On tablets this button field is null, so any code that touches it must check for null
        // first.
        settingsButton = null;
    }
    private void setupPhoneSettingsButton(View view){
        settingsButton = (ImageButton) view.findViewById(R.id.content_settings_button);
        // On phones the settings, help, help center and sync buttons are shown disabled at 30%
        // opacity with no click listener.
        settingsButton.setEnabled(false);
        settingsButton.setImageResource(R.mipmap.settings);
        settingsButton.setAlpha(0.3f);
    }
    private void setupSettingsButton(View view){
        if(GlobalMethods.isTablet(getActivity())){
            setupTabletSettingsButton();
        } else {
            setupPhoneSettingsButton(view);
        }
    }

    private void setupTabletHelpButton(){
        helpButton = null;
    }
    private void setupPhoneHelpButton(View view){
        helpButton = (ImageButton) view.findViewById(R.id.content_help_button);
        helpButton.setEnabled(false);
        helpButton.setImageResource(R.mipmap.help);
        helpButton.setAlpha(0.3f);
    }
    private void setupHelpButton(View view){
        if(GlobalMethods.isTablet(getActivity())){
            setupTabletHelpButton();
        } else {
            setupPhoneHelpButton(view);
        }
    }

    private void setupTabletHelpCenterButton(){
        helpCenterButton = null;
    }
    private void setupPhoneHelpCenterButton(View view){
        helpCenterButton = (ImageButton) view.findViewById(R.id.content_help_center_button);
        helpCenterButton.setEnabled(false);
        helpCenterButton.setImageResource(R.mipmap.help_center);
        helpCenterButton.setAlpha(0.3f);
    }
    private void setupHelpCenterButton(View view){
        if(GlobalMethods.isTablet(getActivity())){
            setupTabletHelpCenterButton();
        } else {
            setupPhoneHelpCenterButton(view);
        }
    }

    private void setupTabletSyncButton(){
        syncButton = null;
    }
    private void setupPhoneSyncButton(View view){
        syncButton = (ImageButton) view.findViewById(R.id.content_sync_button);
        syncButton.setEnabled(false);
        syncButton.setImageResource(R.mipmap.sync);
        syncButton.setAlpha(0.3f);
    }
    private void setupSyncButton(View view){
        if(GlobalMethods.isTablet(getActivity())){
            setupTabletSyncButton();
        } else {
            setupPhoneSyncButton(view);
        }
    }

    private void setupTabletContentButton(){

    }
    private void setupPhoneContentButton(){

    }
    private void setupContentButton(View view){
        // Looked up on both device types, so both layouts need content_content_button. The
        // selected-state image marks this screen as the active one.
        contentButton = (ImageButton) view.findViewById(R.id.content_content_button);
        contentButton.setEnabled(true);
        contentButton.setImageResource(R.mipmap.content_sel);
        contentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                // Same inclusive pop as the background tap, preceded by the same analytics marker.
                getActivity().getSupportFragmentManager().popBackStackImmediate(ContentFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });

        if(GlobalMethods.isTablet(getActivity())){
            setupTabletContentButton();
        } else {
            setupPhoneContentButton();
        }
    }

    private void setupTabletLeftButton(View view){
        // Only the tablet layout has step arrows, and here they are shown disabled.
        leftButton = (ImageButton) view.findViewById(R.id.content_step_left_button);
        leftButton.setEnabled(false);
        leftButton.setImageResource(R.mipmap.arrow_left_dis);
    }
    private void setupPhoneLeftButton(){
        leftButton = null;
    }
    private void setupLeftButton(View view){
        if(GlobalMethods.isTablet(getActivity())) {
            setupTabletLeftButton(view);
        } else {
            setupPhoneLeftButton();
        }
    }

    private void setupTabletRightButton(View view){
        rightButton = (ImageButton) view.findViewById(R.id.content_step_right_button);
        rightButton.setEnabled(false);
        rightButton.setImageResource(R.mipmap.arrow_right_dis);
    }
    private void setupPhoneRightButton(){
        rightButton = null;
    }
    private void setupRightButton(View view){
        if(GlobalMethods.isTablet(getActivity())) {
            setupTabletRightButton(view);
        } else {
            setupPhoneRightButton();
        }
    }

    /**
     * Position is an index into sewables, the same list the adapter was given, so it names the
     * tapped item. The identifier is read before the pop. loadSewable runs after it, once the step
     * viewer is back on top.
     */
    private ContentAdapterCallback contentAdapterCallback = new ContentAdapterCallback() {
        @Override
        public void onClick(int position) {
            String sewableIdentifier = sewables.get(position).getIdentifier();

            // Restore the step.
            Fragment previousFragment = ((MainActivity)getActivity()).getPreviousFragment();
            // When the fragment beneath is not a ProjectStepViewer, the tap is ignored: nothing is
            // popped and the grid stays open.
            if(!(previousFragment instanceof ProjectStepViewer)){
                return;
            }
            onBackPressed();
            getActivity().getSupportFragmentManager().popBackStackImmediate(ContentFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

            ((ProjectStepViewer)previousFragment).contentCallback.loadSewable(sewableIdentifier);
        }
    };

    private void setupTabletContentRecyclerView(){
        // Seven columns per row on tablets, filled top to bottom.
        contentRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 7, GridLayoutManager.VERTICAL, false));
        contentRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // With seven columns, positions 0 to 6 form the top row and get 16 dp at the top.
                // Later rows get no top offset and rely on the 16 dp bottom of the row above, so
                // rows are 16 dp apart. The 8 dp on each side gives a 16 dp gap between
                // neighbouring cells. For example, position 6 is the last top-row cell and
                // position 7 starts row two.
                if(parent.getChildAdapterPosition(view) < 7){
                    outRect.set(GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue());
                } else {
                    outRect.set(GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), 0, GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue());
                }

            }
        });
    }
    private void setupPhoneContentRecyclerView(){
        // Four columns per row on phones.
        contentRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false));
        contentRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // In the inPfaff case the spacing matches the tablet's 16 dp vertical gaps.
                // Otherwise the first row (positions 0 to 3) gets 8 dp on top and every row gets 8
                // dp below, so rows are 8 dp apart.
                if(GlobalMethods.inPfaff()) {
                    if (parent.getChildAdapterPosition(view) < 4) {
                        outRect.set(GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue());
                    } else {
                        outRect.set(GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), 0, GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue());
                    }
                } else {
                    if (parent.getChildAdapterPosition(view) < 4) {
                        outRect.set(GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 8).intValue());
                    } else {
                        outRect.set(GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), 0, GlobalMethods.convertDpToPixel(getActivity(), 8).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 8).intValue());
                    }
                }
            }
        });
    }
    private void setupContentRecyclerView(View view){
        // The adapter gets the same sewables list that contentAdapterCallback indexes into, which
        // keeps tapped positions and list entries in step.
        contentAdapter = new ContentAdapter(getActivity(), contentAdapterCallback, projectDirectoryPath, selectedFabric, sewables);

        contentRecyclerView = (RecyclerView) view.findViewById(R.id.content_recycler_view);
        contentRecyclerView.setAdapter(contentAdapter);

        if(GlobalMethods.isTablet(getActivity())){
            setupTabletContentRecyclerView();
        } else {
            setupPhoneContentRecyclerView();
        }
    }

    public long getTimeSpend(long startTime){
        // Both terms are whole seconds, and the integer division truncates. For example, startTime
        // 1000 and a current time of 1005900 ms give 1005 - 1000 = 5.
        return (System.currentTimeMillis() / 1000) - startTime;
    }

    public void setStartTime(){
        startTime = 0;
        startTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void onResume() {
        super.onResume();
        setStartTime();
        // Reset on each resume, so a back tap from an earlier visit does not carry into this one.
        screenNameForAnalytics = "";
        APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_content_viewer));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The elapsed long is cast to int for the exit event. The destination is empty unless
        // onBackPressed ran, and only then is entry into the project viewer logged as well.
        APIAnalyticsMethods.viewExited(getContext(), getString(R.string.tracked_view_content_viewer), screenNameForAnalytics, (int) getTimeSpend(startTime));
        if(!screenNameForAnalytics.equals("")) {
            APIAnalyticsMethods.viewEntered(getContext(), getContext().getString(R.string.tracked_view_project_viewer));
        }
    }

    public void onBackPressed(){
        // Called just before each pop that returns to the step viewer, so the following onPause
        // knows where the user went.
        screenNameForAnalytics = getContext().getString(R.string.tracked_view_project_viewer);
    }
}
