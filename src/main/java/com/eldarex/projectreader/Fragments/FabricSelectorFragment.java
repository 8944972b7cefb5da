/*
 * Shows a horizontal strip of fabrics, moves a selection through it by swipe or tap, and filters
 * the project list in the tablet detail pane by the selected fabric's identifier. onViewCreated
 * fetches the list from MainActivity and wraps it in a FabricInfiniteScrollModel. It then builds
 * an adapter that shares that model and installs a touch listener that routes swipes to
 * goToNextFabric or goToPreviousFabric and taps to fabricItemViewHolderCallBack. Each path writes
 * the model's selected index and currentFabricNumber, refreshes the adapter, and scrolls in steps
 * of the RecyclerView's height. Near either end it resets to a fixed index and scroll position,
 * then passes the chosen fabric to SelectorProjectFragment.
 */
package com.eldarex.projectreader.Fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.eldarex.projectreader.Adapters.FabricsFilterSelectorAdapter;
import com.eldarex.projectreader.Adapters.SelectorFilterAdapter;
import com.eldarex.projectreader.Fabric.FabricInfiniteScrollModel;
import com.eldarex.projectreader.Fabric.FabricModel;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricItemViewHolderCallBack;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.R;

import java.util.ArrayList;

/**
 * Handles Project Filtering in List
 */


public class FabricSelectorFragment extends Fragment {
    private RecyclerView                    fabricFilterSelectorRecyclerView;
    /**
     * Assigned in setupTabletFabricRecyclerView; fabricItemViewHolderCallBack reads visible
     * positions from it, so the RecyclerView must be set up before any tap arrives.
     */
    private LinearLayoutManager             layoutManager;
    private PagerSnapHelper                 pagerSnapHelper;


    /**
     * Filled once, on the first onViewCreated; the null check there keeps this list when the view
     * is recreated for the same fragment instance.
     */
    private ArrayList<FabricModel>          fabrics;
    private FabricInfiniteScrollModel       fabricInfiniteScrollModel;
    private FabricsFilterSelectorAdapter    fabricsFilterSelectorAdapter;
    private SelectorFilterAdapter           selectorFilterAdapter;

    /**
     * Written only by the global layout listeners registered in getMasterDetailContainerWidth, so
     * it holds the width from the last completed listener run.
     */
    private int                             masterDetailContainerWidth;
    /**
     * Index into fabricInfiniteScrollModel.getFabrics() used to pick the fabric for filtering;
     * each branch that changes the model's selection sets this to the same value.
     */
    private int                             currentFabricNumber;


//  Create new Instance of Fabric Selector Fragment
    public static FabricSelectorFragment newInstance() {
        return new FabricSelectorFragment();
    }

//   ---------- ---------- ---------- ----------
//  onCreate
//   ---------- ---------- ---------- ----------
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

//   ---------- ---------- ---------- ----------
//  onCreateView
//   ---------- ---------- ---------- ----------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All view creation goes through the tablet layout.
        return onTabletCreateView(inflater, container, savedInstanceState);    }

    private View onTabletCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View fragmentView = inflater.inflate(R.layout.fabric_filter_selector, container, false);
        return fragmentView;
    }

//   ---------- ---------- ---------- ----------
//  onViewCreated
//   ---------- ---------- ---------- ----------
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (fabrics == null) {
            // Assigned before the cast so that a host other than MainActivity, which throws
            // ClassCastException and is ignored, leaves an empty list instead of null.
            fabrics = new ArrayList<>();

            try {
                fabrics = ((MainActivity)this.getActivity()).getFabrics();
            }
            catch (ClassCastException e) {
            }
        }

        // Order matters: the model must exist before the adapter is built from it, and the
        // RecyclerView must exist before the touch listener is attached to it.
        setupFabricInfiniteScrollModel();
        setupFabricSelectorRecyclerView(view);
        setupRecyclerViewOnScrollListener();

        // Posted so it runs after the first layout; before that getHeight() returns 0 and the
        // scroll below would move nothing.
        fabricFilterSelectorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                fabricInfiniteScrollModel.setSelectedFabricIndex(6);
                fabricsFilterSelectorAdapter.notifyDataSetChanged();
                // Puts the selected item two steps in from the left. Example: with a height of 120
                // px this scrolls (6 - 2) * 120 = 480 px right. One height equals one item only
                // when each item, including its decoration, is that wide.
                fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex() - 2) * fabricFilterSelectorRecyclerView.getHeight(), 0);
            }
        });
    }

// ---------- ---------- ---------- ----------
//  setup Fabric Infinite Scroll Model
// ---------- ---------- ---------- ----------
    private void setupFabricInfiniteScrollModel() {
        fabricInfiniteScrollModel = new FabricInfiniteScrollModel(fabrics, 5);
    }

// ---------- ---------- ---------- ----------
//  setup Fabric Selector RecyclerView
// ---------- ---------- ---------- ----------
    private void setupFabricSelectorRecyclerView(View view) {
        pagerSnapHelper 	    = new PagerSnapHelper();
        fabricFilterSelectorRecyclerView = (RecyclerView)view.findViewById(R.id.fabric_recycler_view);
        // Overridden to true by setupTabletFabricRecyclerView, which runs at the end of this
        // method.
        fabricFilterSelectorRecyclerView.setHasFixedSize(false);
        // The adapter gets the model and this fragment besides the list, so selection changes
        // written to the model show after notifyDataSetChanged.
        fabricsFilterSelectorAdapter = new FabricsFilterSelectorAdapter(this.getActivity(), fabricInfiniteScrollModel.getFabrics(), fabricItemViewHolderCallBack, fabricInfiniteScrollModel, this);
        fabricFilterSelectorRecyclerView.setAdapter(fabricsFilterSelectorAdapter);
        pagerSnapHelper.attachToRecyclerView(fabricFilterSelectorRecyclerView);
        setupTabletFabricRecyclerView();
    }

//---------- ---------- ---------- ----------
//  Tablet Recycler View LinearLayoutManager declared by orientation
//---------- ---------- ---------- ----------
    private void setupTabletFabricRecyclerView() {
        // Horizontal orientation is why every scroll below uses the x argument of scrollBy and the
        // horizontal scroll offset and extent.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        fabricFilterSelectorRecyclerView.setLayoutManager(layoutManager);
        fabricFilterSelectorRecyclerView.setHasFixedSize(true);
        fabricFilterSelectorRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 1 dp on every side of each item, recomputed for each item on each layout,
                // so neighbouring items sit 2 dp apart.
                outRect.set(GlobalMethods.convertDpToPixel(getActivity(), 1).intValue(),
                        GlobalMethods.convertDpToPixel(getActivity(), 1).intValue(),
                        GlobalMethods.convertDpToPixel(getActivity(), 1).intValue(),
                        GlobalMethods.convertDpToPixel(getActivity(), 1).intValue());
            }
        });
    }

//---------- ---------- ---------- ----------
//  setup Recycler View touch listener (swipe and tap)
//---------- ---------- ---------- ----------
    private void setupRecyclerViewOnScrollListener() {
        // Returning true for each event this listener receives means RecyclerView's own
        // onTouchEvent does not run for it; movement from those gestures comes only from the
        // scrollBy calls in this class.
        fabricFilterSelectorRecyclerView.setOnTouchListener(
                new View.OnTouchListener() {
                    // Hold the down position until the matching up event; ACTION_MOVE is ignored.
                    float _xSwipe1, _xSwipe2;

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        int index;

                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                _xSwipe1 = motionEvent.getX();
                                break;

                            case MotionEvent.ACTION_UP:
                                _xSwipe2 = motionEvent.getX();

                                // Threshold is in raw pixels. Example: down at x 300, up at x 220
                                // gives -80, so the strip advances; an up at 270 gives -30, which
                                // falls through to a tap.
                                float diff = _xSwipe2 - _xSwipe1;
                                if (diff < -50.0f) {
                                    goToNextFabric();
                                } else if (diff > 50.0f) {
                                    goToPreviousFabric();
                                } else {
                                    // Uses the up position. Returns null when the point is outside
                                    // every child, such as in the decoration margins, and then
                                    // nothing happens.
                                    View listItemAtTap = fabricFilterSelectorRecyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                                    if (listItemAtTap != null) {
                                        index = fabricFilterSelectorRecyclerView.getChildAdapterPosition(listItemAtTap);
                                        fabricItemViewHolderCallBack.onClick(index);                                            }
                                    }
                                break;
                        }
                        return true;
                    }
                });
    }

    /**
     * Reacts only to the first two and last two visible items. Each moves the selection to the
     * tapped item and scrolls it inward; taps on other items change neither selection nor scroll.
     */
    private FabricItemViewHolderCallBack fabricItemViewHolderCallBack = new FabricItemViewHolderCallBack() {
        @Override
        public void onClick(int fabricIndex) {
            // Read once before any scrolling, so every later test in this method compares against
            // the positions from before the tap was handled.
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            int extent = fabricFilterSelectorRecyclerView.computeHorizontalScrollExtent();
            int offset = fabricFilterSelectorRecyclerView.computeHorizontalScrollOffset();

            // on last item
            if (fabricIndex == lastVisibleItem) {
                fabricInfiniteScrollModel.setSelectedFabricIndex(fabricIndex);
                currentFabricNumber = fabricIndex;
                fabricsFilterSelectorAdapter.notifyDataSetChanged();
                // Two steps right moves the tapped last-visible item two places toward the left.
                fabricFilterSelectorRecyclerView.scrollBy(fabricFilterSelectorRecyclerView.getHeight() * 2, 0);

                // forward wrap around
                if (fabricIndex == 14) {
                    fabricInfiniteScrollModel.setSelectedFabricIndex(6);
                    currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();
                    fabricsFilterSelectorAdapter.notifyDataSetChanged();
                    fabricFilterSelectorRecyclerView.scrollBy(-1 * fabricFilterSelectorRecyclerView.computeHorizontalScrollOffset(), 0);
                    fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex() - 2) * fabricFilterSelectorRecyclerView.getHeight(), 0);

                } else if(fabricIndex == 13) {
                    fabricInfiniteScrollModel.setSelectedFabricIndex(5);
                    currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();
                    fabricsFilterSelectorAdapter.notifyDataSetChanged();
                    fabricFilterSelectorRecyclerView.scrollBy(-1 * fabricFilterSelectorRecyclerView.computeHorizontalScrollOffset(), 0);
                    fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex() - 2) * fabricFilterSelectorRecyclerView.getHeight(), 0);
                }
            } else if (fabricIndex == lastVisibleItem -1) {
                fabricInfiniteScrollModel.setSelectedFabricIndex(fabricIndex);
                currentFabricNumber = fabricIndex;
                fabricsFilterSelectorAdapter.notifyDataSetChanged();
                fabricFilterSelectorRecyclerView.scrollBy(fabricFilterSelectorRecyclerView.getHeight() , 0);
                if(fabricIndex == 13) {
                    fabricInfiniteScrollModel.setSelectedFabricIndex(5);
                    currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();
                    fabricsFilterSelectorAdapter.notifyDataSetChanged();
                    // offset was read at the top of this method, before the one-height step above,
                    // so this returns to one height past the start rather than to the start.
                    fabricFilterSelectorRecyclerView.scrollBy(-1 * offset, 0);
                    fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex() - 2) * fabricFilterSelectorRecyclerView.getHeight(), 0);
                }
            }

            // on first item
            if (fabricIndex == firstVisibleItem) {
                fabricInfiniteScrollModel.setSelectedFabricIndex(fabricIndex);
                currentFabricNumber = fabricIndex;
                fabricsFilterSelectorAdapter.notifyDataSetChanged();
                fabricFilterSelectorRecyclerView.scrollBy((-1 * fabricFilterSelectorRecyclerView.getHeight() * 2), 0);

                // back wrap around
                if(fabricIndex == 1) {
                    fabricInfiniteScrollModel.setSelectedFabricIndex(9);
                    currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();
                    fabricsFilterSelectorAdapter.notifyDataSetChanged();
                    fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex() - 2) * fabricFilterSelectorRecyclerView.getHeight(), 0);

                } else if (fabricIndex == 0) {
                    fabricInfiniteScrollModel.setSelectedFabricIndex(8);
                    currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();
                    fabricsFilterSelectorAdapter.notifyDataSetChanged();
                    fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex() - 2) * fabricFilterSelectorRecyclerView.getHeight(), 0);
                }
            } else if (fabricIndex == firstVisibleItem + 1) {
                fabricInfiniteScrollModel.setSelectedFabricIndex(fabricIndex);
                currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();
                fabricsFilterSelectorAdapter.notifyDataSetChanged();
                fabricFilterSelectorRecyclerView.scrollBy((-1 * fabricFilterSelectorRecyclerView.getHeight()), 0);

                // back wrap around
                if(fabricIndex == 1) {
                    fabricInfiniteScrollModel.setSelectedFabricIndex(9);
                    currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();
                    fabricsFilterSelectorAdapter.notifyDataSetChanged();
                    fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex() - 2) * fabricFilterSelectorRecyclerView.getHeight(), 0);
                }
            }

            // Runs for every tap, including ones that matched no branch, using whatever
            // currentFabricNumber already holds; unlike goToNextFabric there is no size check
            // before get.
            Fragment frag = ((MainActivity)getActivity()).getCurrentTabletDetailFragment();
            if (frag instanceof SelectorProjectFragment) {
                FabricModel fabricModel = fabricInfiniteScrollModel.getFabrics().get(currentFabricNumber);
                String key = fabricModel.getFabricIdentifier();
                ((SelectorProjectFragment)frag).filterProjectsOnFabric(key);
            }
        }
    };

//------- ----------- ----------- ----------- ----------- ----------
//-------		Scroll to Next Fabric
//------- ----------- ----------- ----------- ----------- ----------
    private void goToNextFabric() {
        // Probes at half the layout manager's width and 1 dp below the RecyclerView's top to find
        // the item at the centre of the strip.
        int centreX = fabricFilterSelectorRecyclerView.getLayoutManager().getWidth() / 2;
        int centreY = fabricFilterSelectorRecyclerView.getTop() + GlobalMethods.convertDpToPixel(getActivity(), 1).intValue();
        View centreView = fabricFilterSelectorRecyclerView.findChildViewUnder(centreX, centreY);
        int position = fabricFilterSelectorRecyclerView.getChildAdapterPosition(centreView);

        int extent = fabricFilterSelectorRecyclerView.computeHorizontalScrollExtent();
        int offset = fabricFilterSelectorRecyclerView.computeHorizontalScrollOffset();

        // The scroll offset reaches range minus extent at the end, so this end test holds when the
        // total range is three extents. Example: with extent 1000, the end is offset 2000. This
        // branch resets to position 5 and updates currentFabricNumber and the filter to match.
        if (offset == (2 * extent)) {   // reach end of list
            fabricInfiniteScrollModel.setSelectedFabricIndex(5);
            currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();
            fabricsFilterSelectorAdapter.notifyDataSetChanged();
            fabricFilterSelectorRecyclerView.scrollBy(-1 * offset, 0);
            fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex() - 2) * fabricFilterSelectorRecyclerView.getHeight(), 0);

            Fragment frag = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();
            if (frag instanceof SelectorProjectFragment) {
                FabricModel fabricModel = fabricInfiniteScrollModel.getFabrics().get(currentFabricNumber);
                String key = fabricModel.getFabricIdentifier();
                ((SelectorProjectFragment) frag).filterProjectsOnFabric(key);
            }

        } else {
            // Selection moves to the item after the centre one, and the strip scrolls one step
            // right.
            position++;
            fabricInfiniteScrollModel.setSelectedFabricIndex(position);
            fabricFilterSelectorRecyclerView.scrollBy((fabricFilterSelectorRecyclerView.getHeight() ), 0);

            currentFabricNumber = position;
            fabricsFilterSelectorAdapter.notifyDataSetChanged();

            Fragment frag = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();
            if (frag instanceof SelectorProjectFragment) {
                // A position past the last index still updates selection and scroll, but this
                // check skips the filter for it.
                if (fabricInfiniteScrollModel.getFabrics().size() > currentFabricNumber) {
                    FabricModel fabricModel = fabricInfiniteScrollModel.getFabrics().get(currentFabricNumber);
                    String key = fabricModel.getFabricIdentifier();
                    ((SelectorProjectFragment) frag).filterProjectsOnFabric(key);
                }
            }
        }
    }

//------- ----------- ----------- ----------- ----------- ----------
//-------		Scroll to Previous Fabric
//------- ----------- ----------- ----------- ----------- ----------
    private void goToPreviousFabric() {
        int centreX = fabricFilterSelectorRecyclerView.getLayoutManager().getWidth() / 2;
        int centreY = fabricFilterSelectorRecyclerView.getTop() + GlobalMethods.convertDpToPixel(getActivity(), 1).intValue();
        View centreView = fabricFilterSelectorRecyclerView.findChildViewUnder(centreX, centreY);
        int position = fabricFilterSelectorRecyclerView.getChildAdapterPosition(centreView);

        int offset = fabricFilterSelectorRecyclerView.computeHorizontalScrollOffset();

        // At offset 0 nothing lies to the left, so the selection jumps to index 9. Example: with a
        // height of 100 px the strip scrolls (9 - 2) * 100 = 700 px right from the start.
        if (offset == 0) {   // reach start of list
            fabricInfiniteScrollModel.setSelectedFabricIndex(9);
            currentFabricNumber = fabricInfiniteScrollModel.getSelectedFabricIndex();
            fabricsFilterSelectorAdapter.notifyDataSetChanged();
            fabricFilterSelectorRecyclerView.scrollBy((fabricInfiniteScrollModel.getSelectedFabricIndex() - 2) * fabricFilterSelectorRecyclerView.getHeight(), 0);

            Fragment frag = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();
            if (frag instanceof SelectorProjectFragment) {
                FabricModel fabricModel = fabricInfiniteScrollModel.getFabrics().get(currentFabricNumber);
                String key = fabricModel.getFabricIdentifier();
                ((SelectorProjectFragment)frag).filterProjectsOnFabric(key);
            }

        } else {
            // The item before the centre one becomes selected, and the strip scrolls one step
            // left.
            position--;
            fabricInfiniteScrollModel.setSelectedFabricIndex(position);
            fabricFilterSelectorRecyclerView.scrollBy(-1 * (fabricFilterSelectorRecyclerView.getHeight() ), 0);

            currentFabricNumber = position;
            fabricsFilterSelectorAdapter.notifyDataSetChanged();

            Fragment frag = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();
            if (frag instanceof SelectorProjectFragment) {
                FabricModel fabricModel = fabricInfiniteScrollModel.getFabrics().get(currentFabricNumber);
                String key = fabricModel.getFabricIdentifier();
                ((SelectorProjectFragment)frag).filterProjectsOnFabric(key);
            }
        }
    }

    /**
     * Returns whatever width the last layout pass stored, 0 before any pass. The listener added
     * here fills the field only on a later layout, so a first call usually returns 0. Each call
     * registers a listener that removes itself after its first run. The help pane check comes first and wins
     * when both conditions hold.
     */
    public int getMasterDetailContainerWidth() {
        // Read here but used only by the second check; the help pane test runs first.
        Fragment frag = ((MainActivity) getActivity()).getCurrentTabletDetailFragment();

        if (((MainActivity) getActivity()).getHelpTabletDetailFragment() instanceof HelpFragmentTablet) {
            // Looked up through the activity's view hierarchy, not this fragment's view.
            final FrameLayout help_main_detail_container = (FrameLayout) getActivity().findViewById(R.id.help_fabric_filter_selector);
            help_main_detail_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    help_main_detail_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Runs on a later layout pass, after this method has already returned the
                    // earlier value.
                    masterDetailContainerWidth  	= help_main_detail_container.getWidth();
                }
            });

            return masterDetailContainerWidth;
        }

        if (frag instanceof SelectorProjectFragment) {
            final ConstraintLayout selector_project_container = (ConstraintLayout) getActivity().findViewById(R.id.selector_project_container);
            selector_project_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    selector_project_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    masterDetailContainerWidth  	= selector_project_container.getWidth();
                }
            });

            return masterDetailContainerWidth;
        }

        // Neither a help pane nor a project selector is showing, so no container is measured and
        // no listener is registered.
        return 0;
    }
}
