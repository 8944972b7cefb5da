/*
 * Shows the projects under the current category node as a three-column grid, filtered by a fabric
 * string, inside MainActivity. onCreate takes the tree root, the metadata map and the
 * ProjectManager from the host; onViewCreated then hands them to a SelectorProjectAdapter.
 * Category changes arrive through projectSelectorDetailCallback and fabric changes through
 * filterProjectsOnFabric, and each pushes the new value into the adapter as well as into this
 * fragment's fields. A touched item's border is shown by the adapter callback's onProjectTouchDown
 * and hidden by the item touch listener or by onPause, with touchedProject as the shared state.
 * onResume records a start time in seconds, reports view entry unless another dialog-like fragment
 * is open, and decides whether the fabric selector is visible.
 */
package com.eldarex.projectreader.Fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.eldarex.projectreader.Adapters.SelectorProjectAdapter;
import com.eldarex.projectreader.Adapters.SelectorViewHolders.ProjectViewHolder;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.Node;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.ProjectSelectorDetailCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.SelectorProjectAdapterCallback;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

import java.util.HashMap;
import java.util.List;

public class SelectorProjectFragment extends Fragment
{
    // Special extras.

    private long startTime;
    /**
     * The view holder whose border is currently shown, or null when none is. Only
     * onProjectTouchDown sets it; ACTION_UP, a move outside its bounds, and onPause clear it.
     */
    private ProjectViewHolder touchedProject;

    // Global objects
    private HashMap<String, Project> projectsMetadata;
    /**
     * Starts at the project tree root and is replaced by setGroupTreeNode; click lookups and
     * fabric selector visibility both read it.
     */
    private Node currentCategoryNode;
    private ProjectManager projectManager;
    /**
     * Starts at Constants.getDefaultFabric() and is compared case-insensitively in
     * filterProjectsOnFabric.
     */
    private String selectedFabric;

    // Views.
    private ImageView backgroundImageView;
    private RecyclerView projectsRecyclerView;
    private ProgressBar loadingBar;
    private FrameLayout selectorFabricFilter;

    // Adapters.
    private SelectorProjectAdapter selectorProjectAdapter;

    // Public constructors.
    public static SelectorProjectFragment newInstance()
    {
        // No arguments bundle is set; all state comes from the host activity in onCreate.
        SelectorProjectFragment fragment = new SelectorProjectFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // getActivity() is cast to MainActivity below, so any other host throws
        // ClassCastException. These fields must be set before onViewCreated passes them to the
        // adapter.
        super.onCreate(savedInstanceState);

        // Get currentCategoryNode.
        this.currentCategoryNode = ((MainActivity) getActivity()).getProjectManager().getTreeRoot();
        this.projectsMetadata = ((MainActivity) getActivity()).getProjectManager().getProjectsMetaData();
        this.projectManager = ((MainActivity) getActivity()).getProjectManager();

        // Get selectedFabric.
        this.selectedFabric = Constants.getDefaultFabric();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Setting the same adapter again makes RecyclerView drop and rebind its item views for the
        // new configuration. The null checks cover a configuration change that arrives before the
        // view exists.
        if (projectsRecyclerView != null && selectorProjectAdapter != null)
            projectsRecyclerView.setAdapter(selectorProjectAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.selector_project_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);


        // The child fabric selector is added only when inPfaff() is false. The container lookup in
        // setupFabricFilterView happens in both cases.
        if (!GlobalMethods.inPfaff())
            loadTabletFabricSelectorFragment();

        // Save the background imageview for display purposes.
        setupBackgroundImageView(view);

        // Setup projectRecyclerView, project adapter and LayoutManager.
        setupProjectRecyclerView(view);

        // Setup progressbar.
        setupProgressbar(view);

        // Setup fabricFilter.
        setupFabricFilterView(view);
    }

    private void setupBackgroundImageView(View view)
    {
        this.backgroundImageView = (ImageView) view.findViewById(R.id.selector_project_image_view);
    }

    private void setupProjectRecyclerView(View view)
    {
        // Create and set adapter to recycler view.
        selectorProjectAdapter = new SelectorProjectAdapter(getActivity(),
                                                            this.selectorProjectAdapterCallback,
                                                            this.currentCategoryNode,
                                                            this.selectedFabric,
                                                            this.projectManager);

        // The adapter receives its own category node and fabric at construction, which is why
        // setGroupTreeNode and filterProjectsOnFabric must also update the adapter and not only
        // these fields.
        this.projectsRecyclerView = (RecyclerView) view.findViewById(R.id.selector_project_recycler_view);
        this.projectsRecyclerView.setAdapter(this.selectorProjectAdapter);

        // Create and set LayoutManager to recycler view.
        this.projectsRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // Add ItemDecorator to recycler view.
        this.projectsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                // The same 16 dp offset is applied on all four sides of every item, so two
                // neighbouring cells end up 32 dp apart. The conversion runs four times for each
                // item on each layout pass.
                outRect.set(GlobalMethods.convertDpToPixel(getActivity(), 16).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue());
            }
        });

        this.projectsRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener()
        {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
            {
                // The listener only clears the highlight. It always returns false, so the
                // RecyclerView and its items still receive every event for scrolling and clicks.
                if (GlobalMethods.inPfaff() || touchedProject == null)
                    return false;

                // The item container's bounds are checked against the event's x and y to tell
                // whether a move has left the touched item.
                Rect borderRect = new Rect(touchedProject.container.getLeft(), touchedProject.container.getTop(), touchedProject.container.getRight(), touchedProject.container.getBottom());
                switch (e.getAction())
                {
                    // Lifting the finger ends the press: the border is hidden and touchedProject
                    // is freed, so the next touch-down can mark a new item.
                    case MotionEvent.ACTION_UP:
                        touchedProject.projectBorder.setVisibility(View.INVISIBLE);
                        touchedProject = null;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Dragging outside the item's rectangle, for example while scrolling the
                        // grid, cancels the highlight before the finger lifts.
                        if (!borderRect.contains((int) e.getX(), (int) e.getY()))
                        {
                            touchedProject.projectBorder.setVisibility(View.INVISIBLE);
                            touchedProject = null;
                        }
                        break;
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e)
            {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
            {

            }
        });
    }

    private void setupProgressbar(View view)
    {
        this.loadingBar = (ProgressBar) view.findViewById(R.id.load_progressbar);
    }

    private void setupFabricFilterView(View view)
    {
        this.selectorFabricFilter = (FrameLayout) view.findViewById(R.id.filter_selector_container);
    }

    /**
     * Depends on onViewCreated having created selectorProjectAdapter. Because the comparison
     * ignores case, changing from "Cotton" to "cotton" counts as no change and leaves the adapter
     * untouched.
     */
    public void filterProjectsOnFabric(String fabricFilter)
    {
        // Don't filter if fabricFilter has not changed.
        if (selectedFabric.equalsIgnoreCase(fabricFilter))
            return;
        else
            selectedFabric = fabricFilter;

        // Filter.
        selectorProjectAdapter.changeFabric(fabricFilter);
    }

    public void hideFabricSelector()
    {
        // Hiding has no inPfaff() check, while showing has one. As a result, the selector stays
        // hidden whenever the child fabric fragment was not loaded.
        if (selectorFabricFilter != null)
            selectorFabricFilter.setVisibility(View.GONE);
    }

    public void showFabricSelector()
    {
        if (selectorFabricFilter != null && !GlobalMethods.inPfaff())
            selectorFabricFilter.setVisibility(View.VISIBLE);
    }

    private void loadTabletFabricSelectorFragment()
    {
        // Replace with provided fabricFragment.
        FabricSelectorFragment fabricFragment = FabricSelectorFragment.newInstance();
        // The fragment is added through the child fragment manager with its class name as tag, so
        // it lives and dies with this fragment.
        getChildFragmentManager()
                .beginTransaction()
                .add(R.id.filter_selector_container,
                     fabricFragment,
                     FabricSelectorFragment.class.getName())
                .commit();
    }

    public void updateProjectSelectorView()
    {
        selectorProjectAdapter.notifyDataSetChanged();
    }

    public long getTimeSpend(long startTime)
    {
        // Works in whole seconds since the epoch. With a startTime of 1000 and a current time of
        // 1045.9 s, it returns 45.
        return ((System.currentTimeMillis() / 1000L) - startTime);
    }

    public void setStartTime()
    {
        // Stores the current time in the same whole-second unit that getTimeSpend subtracts from.
        this.startTime = 0;
        this.startTime = (System.currentTimeMillis() / 1000L);
    }

    /**
     * Returns true as soon as any fragment in the activity's support fragment manager is a
     * DialogFragment or carries one of the listed tags, compared ignoring case. Otherwise it
     * returns false, including when the fragment list is null.
     */
    private static boolean hasOpenedDialogs(FragmentActivity activity)
    {
        List <Fragment> fragmentList = activity.getSupportFragmentManager().getFragments();
        if (fragmentList != null)
        {
            for (Fragment f : fragmentList)
            {
                if (f instanceof DialogFragment)
                {
                    return true;
                }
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
                if (f.getTag().equalsIgnoreCase("com.eldarex.Fragments.ImageDialogFragment"))
                {
                    return true;
                }
                if (f.getTag().equalsIgnoreCase("com.eldarex.Fragments.VideoFragment"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume()
    {
        // View entry is reported only when hasOpenedDialogs finds nothing. The view name comes
        // from MainActivity.getCurrentActiveFragment().
        super.onResume();

        // Set startTime.
        setStartTime();

        // When we resume after having ended another dialog fragment, do not pushEnterEvent.
        if (!hasOpenedDialogs(getActivity()))
            APIAnalyticsMethods.viewEntered(getContext(), ((MainActivity) getActivity()).getCurrentActiveFragment());

        // For the Embroidery Category filter.
        if (this.currentCategoryNode != null && this.currentCategoryNode.getValue() != null && this.currentCategoryNode.getParent() != null && this.currentCategoryNode.getParent().getValue() != null)
        {
            // The first three conditions are joined by AND and then combined with the other two by
            // OR. The selector is hidden on a tablet outside the inPfaff() case when this node is
            // the embroidery category, or whenever the parent is embroidery, or when no listed
            // project allows fabrics. On a phone, an embroidery node whose parent is not
            // embroidery and whose projects allow fabrics keeps the selector shown. If the node or
            // its parent lacks a value, visibility is left unchanged.
            if ((!GlobalMethods.inPfaff() &&
                    GlobalMethods.isTablet(getActivity()) &&
                    this.currentCategoryNode.getValue().getName().equalsIgnoreCase(getString(R.string.project_selector_embroidery))) ||
                    this.currentCategoryNode.getParent().getValue().getName().equalsIgnoreCase(getString(R.string.project_selector_embroidery)) ||
                    !GlobalMethods.checkIfFabricsAllowedInAnyOfTheListedProjects(this.projectManager.getProjectsMetaData(),
                            this.currentCategoryNode))
            {
                hideFabricSelector();
            }
            else
            {
                showFabricSelector();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Hide selector border.
        if (touchedProject != null)
        {
            // Clearing the highlight here keeps a border from staying visible when the user comes
            // back to this screen.
            touchedProject.projectBorder.setVisibility(View.INVISIBLE);
            touchedProject = null;
        }
    }

    public void pushExitEventOnProjectDownloadForTablet(String currentScreenName, String nextScreenName)
    {
        if (GlobalMethods.isTablet(getContext()))
        {
            // Reported only on tablets, with the seconds elapsed since the last setStartTime
            // narrowed to an int.
            APIAnalyticsMethods.viewExited(getContext(), currentScreenName, nextScreenName, (int) getTimeSpend(startTime));
        }
    }

    public void notifyDatasetChanged()
    {
        this.selectorProjectAdapter.notifyDataSetChanged();
    }

    // Interfaces.
    private SelectorProjectAdapterCallback selectorProjectAdapterCallback = new SelectorProjectAdapterCallback()
    {
        @Override
        public void onProjectClick(int adapterPosition)
        {
            // The position is resolved with the same node and fabric the adapter was given, so
            // this lookup must follow the adapter's item order. A null or empty identifier is
            // ignored.
            String projectIdentifier = projectManager.getProjectIdentifierPreOrder(adapterPosition, currentCategoryNode, selectedFabric);

            // For the case the user deletes the project, before he clicks on it.
            if (projectIdentifier == null || projectIdentifier.isEmpty())
                return;

            // Load ContentFragment with this project.
            Fragment fragment = ((MainActivity) getActivity()).getCurrentTabletMasterFragment();
            // The load request goes only to a SelectorFilterFragment master, with 0 as its second
            // argument; any other master fragment makes the click do nothing.
            if (fragment instanceof SelectorFilterFragment)
            {
                ((SelectorFilterFragment) fragment).projectSelectorMasterCallback.loadProject(projectIdentifier, 0, selectedFabric);
            }
        }

        @Override
        public void onProjectTouchDown(int adapterPosition)
        {
            // The adapter position is used as a layout position. If that holder is not currently
            // laid out, findViewHolderForLayoutPosition gives null and nothing is marked.
            if (!GlobalMethods.inPfaff())
            {
                // Only mark a new project while no other project is shown as touched.
                if (touchedProject == null)
                {
                    // Show project border on touchdown.
                    touchedProject = (ProjectViewHolder) projectsRecyclerView.findViewHolderForLayoutPosition(adapterPosition);
                    // The border is shown only when both the holder and its border view exist.
                    if (touchedProject != null && touchedProject.projectBorder != null)
                        touchedProject.projectBorder.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Public so the master side can switch categories. The adapter gets the new node, rebinds
     * every row and scrolls back to the top.
     */
    public ProjectSelectorDetailCallback projectSelectorDetailCallback = new ProjectSelectorDetailCallback()
    {
        @Override
        public void setGroupTreeNode(Node node)
        {
            currentCategoryNode = node;
            selectorProjectAdapter.setCategoryNode(currentCategoryNode);
            selectorProjectAdapter.notifyDataSetChanged();
            // Scrolling to the top is needed because positions from the previous category mean
            // nothing in the new one.
            projectsRecyclerView.scrollToPosition(0);
        }
    };
}
