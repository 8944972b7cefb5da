/*
 * Runs a tablet help walkthrough: a ViewPager of dimmed overlay slides sits over a working copy of
 * the project browser, which is a category selector list, a project grid and a step viewer. Each
 * slide carries text and, where needed, a transparent hole cut around the control it describes.
 * Selecting a page resets the widgets, puts the lists into the state that slide describes, then
 * posts a measurement that redraws the slide background with a hole at the measured spot.
 * GlobalMethods.inPfaff() picks the sample project, the slide list and the matching page switch.
 * Page changes and lifecycle callbacks report entered and exited views with seconds spent.
 */
package com.eldarex.projectreader.Fragments;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eldarex.projectreader.Adapters.HelpAdapters.HelpProjectStepViewerAdapter;
import com.eldarex.projectreader.Adapters.HelpAdapters.HelpSelectorFilterAdapter;
import com.eldarex.projectreader.Adapters.HelpAdapters.HelpSelectorProjectAdapter;
import com.eldarex.projectreader.Adapters.HelpAdapters.SlidePageAdapter;
import com.eldarex.projectreader.GUI.RecyclerStepLayoutManager;
import com.eldarex.projectreader.HelpActivity;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.Node;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

import java.util.ArrayList;

/**
 * Shown as a DialogFragment inside HelpActivity. onCreateView, the back button and onBackPressed
 * cast the activity or context to HelpActivity, so any other host fails with a ClassCastException.
 */
public class HelpFragmentTablet extends DialogFragment {
    /**
     * Pager child for the page last selected. onPageSelected sets it, and the cut-out helpers
     * paint their hole bitmap onto it. It is a different variable from the local view built in
     * onCreateView.
     */
    private View view;
    /**
     * The slide pager is also the reference frame for every cut-out rectangle, because all hole
     * positions are measured relative to its on-screen location.
     */
    private ViewPager slideScrollView;
    private RecyclerView selectorRecyclerView;
    /**
     * Shared between two modes, a 3-column project grid and a horizontal step viewer. A mode
     * change swaps the layout manager, adapter and item decoration together.
     */
    private RecyclerView projectRecyclerView;
    /**
     * Sample project parsed in setupGeneralData. The step viewer adapter shows its steps, so the
     * step indexes used in onPageSelected refer to this project.
     */
    private Project project;
    private HelpProjectStepViewerAdapter helpProjectStepViewerAdapter;
    private HelpSelectorFilterAdapter helpSelectorFilterAdapter;
    private ImageButton backButton;
    private ImageButton leftButton;
    private ImageButton rightButton;
    /**
     * Container for the fabric selector child fragment. It is looked up only when inPfaff() is
     * false and stays null otherwise.
     */
    private FrameLayout fabricSelectorFragment;
    private HelpSelectorProjectAdapter helpSelectorProjectAdapter;
    /**
     * Category node the selector adapters currently show. setToCategory and the project methods
     * change it, and setupFilterAdapters seeds it with the tree root.
     */
    private Node currentCategoryNode;
    private ProjectManager projectManager;
    //parent slides
    private ArrayList<FrameLayout> slides;
    //general data
    private float scale;
    /**
     * Size in sp applied to every slide text. It is set to 18 in onCreateView.
     */
    private int textSize;
    /**
     * Analytics name of the slide now on screen. It starts as the welcome name from onCreate, and
     * it is reported as the exited view on the next page change and in onPause.
     */
    private String lastActiveSlide = ""; //Tracking
    /**
     * Screen the user goes to after help. onBackPressed stores it and onPause sends it with the
     * help exit event; it stays empty if onBackPressed was not called.
     */
    private String lastScreenNameForAnalytics = ""; //Tracking
    /**
     * Epoch seconds at which the current slide was entered. setStartTime writes it and
     * getTimeSpend subtracts it from the current time.
     */
    private long startTime;
    /**
     * Epoch seconds at which the help screen was resumed. onPause uses it to report the whole help
     * duration.
     */
    private long helpStartTime;
    /**
     * True while projectRecyclerView is in step-viewer mode. The step slides test it to decide
     * whether the layout manager and adapter must be swapped first.
     */
    private boolean isInProjectStep;
    private LayoutInflater inflater;
    /**
     * The three decorations are built in addItemDecorationToRecyclers. They must exist before
     * setupStartUpViews attaches them.
     */
    private RecyclerView.ItemDecoration selectorItemDecoration;
    private RecyclerView.ItemDecoration projectItemDecoration;
    private RecyclerView.ItemDecoration stepItemDecoration;
    private ImageButton fabricButton;
    private ImageButton content;
    private ImageButton sync;
    private ImageButton projectButton;
    private ConstraintLayout main_detail_fragment;
    private LinearLayout navigationBar;



    /**
     * Layout manager for step mode. It is kept as a field so page cases can scroll it to a step
     * and read its attached children.
     */
    private LinearLayoutManager stepLinearLayoutManager;

    public HelpFragmentTablet() {
    }

    /**
     * Returns a fresh fragment with no arguments; all state is built in the lifecycle callbacks.
     */
    public static HelpFragmentTablet newInstance() {
        return new HelpFragmentTablet();
    }

    /**
     * Seeds only the tracked slide name here; view lookups wait until onCreateView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastActiveSlide = getString(R.string.tracked_view_help_welcome);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This local view shadows the view field. Only the inflated layout is returned here, and
        // the field is set per page later.
        View view = getActivity().getLayoutInflater().inflate(R.layout.help_fragment_tablet, container, false);
        //--- slide layout ---
        slideScrollView = (ViewPager) view.findViewById(R.id.help_slide_scrollview);
        selectorRecyclerView = (RecyclerView) view.findViewById(R.id.help_selector_recycler_view);
        projectRecyclerView = (RecyclerView) view.findViewById(R.id.help_viewer_step_recycler_view);
        main_detail_fragment=(ConstraintLayout)view.findViewById(R.id.help_main_detail_container);
        backButton = (ImageButton) view.findViewById(R.id.help_back_button);
        sync = (ImageButton) view.findViewById(R.id.help_selector_sync_button);
        content = (ImageButton) view.findViewById(R.id.help_viewer_content_button);
        projectButton = (ImageButton) view.findViewById(R.id.help_selector_help_center_button);
        leftButton = (ImageButton) view.findViewById(R.id.help_step_left_button);
        rightButton = (ImageButton) view.findViewById(R.id.help_step_right_button);
        navigationBar=(LinearLayout)view.findViewById(R.id.help_selector_navigation_container);

        // When inPfaff() is true the fabric container and button stay null. Every later use
        // therefore sits behind the same check or inside slides and cases that exist only in the
        // other branch.
        if (!GlobalMethods.inPfaff()) {
            fabricSelectorFragment = (FrameLayout) view.findViewById(R.id.help_fabric_filter_selector);
            fabricButton = (ImageButton) view.findViewById(R.id.help_fabric_picker_button);
        }
        //--- projectManager ---
        projectManager = ((HelpActivity) getActivity()).getProjectManager();
        //--- general data ---
        scale = getResources().getDisplayMetrics().density;
        textSize = 18;
        // PagerSnapHelper makes the step list settle on one step after a fling. The step slides
        // rely on this when they scroll to an index.
        stepLinearLayoutManager = new RecyclerStepLayoutManager(getActivity(), 0, false);
        new PagerSnapHelper().attachToRecyclerView(projectRecyclerView);
        //--- config ---
        setupBackButton();
        setupGuiButtons();
        setupGeneralData();
        setupFilterAdapters();
        addItemDecorationToRecyclers();
        setupStartUpViews();

        return view;
    }


    /**
     * Registers the page listener first, then builds the slides in a posted runnable. The slide
     * builders read on-screen positions and sizes that exist only after layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //--- slideView ---
        setupSlideScrollView();
        //--- slide demands ---
        inflater = LayoutInflater.from(getActivity());


        // The two branches build 14 and 16 slides. The position switch in onPageSelected indexes
        // these lists, so adding, removing or reordering a slide here means renumbering the
        // matching cases.
        if (GlobalMethods.inPfaff()) {
            slideScrollView.post(new Runnable() {
                @Override
                public void run() {


                    // Double-brace initialisation creates an anonymous ArrayList subclass. Each
                    // builder runs in list order on the UI thread and measures the views as they
                    // are laid out at that moment.
                    slides = new ArrayList<FrameLayout>() {{
                        // root category slides
                        add(welcomeSlide());
                        add(syncUnavailableSlide());
                        add(syncAvailableSlide());
                        add(syncConnectedSlide());
                        add(helpCenterSlide());
                        add(helpCenterFilterSlide());
                        add(helpCenterCategorySlide());
                        // end category slides
                        add(helpCenterProjectSlide());
                        // viewer slides
                        add(projectViewerStepSlide());
                        add(projectViewerVideoSlide());
                        add(projectViewerImageSlide());
                        add(projectViewerSewableSlide());
                        add(projectViewerContentSlide());
                        // end viewer slides
                        add(helpCenterEndSlide());
                    }};
                    //--- set adapter ---
                    slideScrollView.setAdapter(new SlidePageAdapter(slides));
                    backButton.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // scroll view doesn't have actual width in onCreateView(). So we need to wait first.
            slideScrollView.post(new Runnable() {
                @Override
                public void run() {
                    //--- slide demands ---
                    slides = new ArrayList<FrameLayout>() {{
                        // root category slides
                        add(welcomeSlide());
                        add(syncUnavailableSlide());
                        add(syncAvailableSlide());
                        add(syncConnectedSlide());
                        add(helpCenterSlide());
                        add(helpCenterFilterSlide());
                        add(helpCenterCategorySlide());
                        // helpFabricSlide makes the fabric selector container visible before
                        // measuring it, so its hole gets real bounds.
                        add(helpFabricSlide());
                        // end category slides
                        add(helpCenterProjectSlide());
                        // viewer slides
                        add(projectViewerStepSlide());
                        add(projectViewerVideoSlide());
                        add(projectViewerImageSlide());
                        add(projectViewerSewableSlide());
                        add(projectViewerContentSlide());
                        // At index 14, after the content slide, which case 14 of the second switch
                        // matches.
                        add(helpFabricPickerSlide());
                        // end viewer slides
                        add(helpCenterEndSlide());
                    }};
                    //--- set adapter ---
                    slideScrollView.setAdapter(new SlidePageAdapter(slides));
                    backButton.setVisibility(View.VISIBLE);
                }
            });
        }
        //--- button onTouchListener ---
        if (!GlobalMethods.inPfaff()) {
            // Swaps the close icon while the button is pressed and swaps it back on release.
            // Returning false leaves the event unconsumed, so the click listener still closes
            // help.
            backButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            backButton.setImageResource(R.mipmap.close_sel);
                            break;
                        case MotionEvent.ACTION_UP:
                            backButton.setImageResource(R.mipmap.close);
                            break;
                    }
                    return false;
                }
            });
        }

    }


    //--- general ---
    private View.OnClickListener backButtonClicked = new View.OnClickListener() {
        // Help closes through HelpActivity.dismissHelp rather than by dismissing this dialog
        // directly.
        @Override
        public void onClick(View view) {
            ((HelpActivity) getActivity()).dismissHelp();
        }
    };

    /**
     * Hides the step navigation (left, right, content and, where present, the fabric button) and
     * pads the project list 42 dp on each side. Passing false shows those buttons again and drops
     * the padding for step mode.
     */
    private void shouldShowSelector(boolean should) {
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        if (!GlobalMethods.inPfaff()) {
            fabricButton.setVisibility(View.GONE);
        }
        projectRecyclerView.setPadding((int) GlobalMethods.convertDpToPixelFloatValue(getActivity(), 42), 0, (int) GlobalMethods.convertDpToPixelFloatValue(getActivity(), 42), 0);
        if (!should) {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            content.setVisibility(View.VISIBLE);
            if (!GlobalMethods.inPfaff()) {
                fabricButton.setVisibility(View.VISIBLE);
            }
            projectRecyclerView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Baseline applied at the start of every page change. It restores the default icons, shows
     * sync and content, points both selector adapters at the tree root and returns to selector
     * layout, so each page case starts from the same state.
     */
    private void resetGuiTodefault() {
        sync.setImageResource(R.mipmap.sync);
        sync.setVisibility(View.VISIBLE);
        content.setImageResource(R.mipmap.content);
        content.setVisibility(View.VISIBLE);
        projectButton.setImageResource(R.mipmap.help_center);
        helpSelectorFilterAdapter.setCategoryNode(projectManager.getTreeRoot());
        helpSelectorProjectAdapter.setCategoryNode(projectManager.getTreeRoot());
        shouldShowSelector(true);
        helpSelectorFilterAdapter.notifyDataSetChanged();
    }


    /**
     * Parses one bundled sample project from a directory path chosen by inPfaff(). The step
     * viewer's steps and the indexes used by the step slides come from it.
     */
    private void setupGeneralData() {
        if (GlobalMethods.inPfaff()) {
            project = projectManager.parseProjectFromDirectoryPath("userguide-project/68003947-Plain_Darts/");
        } else {
            project = projectManager.parseProjectFromDirectoryPath("userguide-project/68009096-Key_Chain_Sequin_Stitches/");
        }
    }

    /**
     * Puts projectRecyclerView back into 3-column grid mode. Both decorations are removed before
     * the grid one is added again, so repeated calls leave one grid decoration attached and no
     * step decoration.
     */
    private void setDefaultViewSettings() {
        isInProjectStep = false;
        projectRecyclerView.removeItemDecoration(stepItemDecoration);
        projectRecyclerView.removeItemDecoration(projectItemDecoration);
        projectRecyclerView.addItemDecoration(projectItemDecoration);
        projectRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        projectRecyclerView.setAdapter(helpSelectorProjectAdapter);
        helpSelectorProjectAdapter.notifyDataSetChanged();
    }

    /**
     * Adds the fabric selector child fragment to its container under the tag help_fabric_selector.
     * setupStartUpViews calls it once.
     */
    private void loadFabricSelectorFragment() {
        HelpFabricSelectorFragment helpFabricSelectorFragment = HelpFabricSelectorFragment.newInstance();
        getChildFragmentManager().beginTransaction().add(R.id.help_fabric_filter_selector, helpFabricSelectorFragment, "help_fabric_selector").commit();
    }

    //--- selector ---
    private void setToCategory() {
        // Shows the first child of the category tree in the selector list and the project grid.
        // getChildren().get(0) requires the root to have at least one child.
        if (GlobalMethods.inPfaff()) {
            setSewingTechniques();
        } else {
            setSewingInstructions();
        }
    }

    private void setSewingTechniques() {
        // swapAdapter with true drops the existing row views, so the selector rows are rebuilt for
        // the new category.
        selectorRecyclerView.swapAdapter(helpSelectorFilterAdapter, true);
        currentCategoryNode = (Node) projectManager.getTreeRoot().getChildren().get(0);
        helpSelectorFilterAdapter.setCategoryNode(currentCategoryNode);
        helpSelectorFilterAdapter.notifyDataSetChanged();
        helpSelectorProjectAdapter.setCategoryNode(currentCategoryNode);
        helpSelectorProjectAdapter.notifyDataSetChanged();
    }

    private void setSewingInstructions() {
        selectorRecyclerView.swapAdapter(helpSelectorFilterAdapter, true);
        currentCategoryNode = (Node) projectManager.getTreeRoot().getChildren().get(0);
        helpSelectorFilterAdapter.setCategoryNode(currentCategoryNode);
        helpSelectorFilterAdapter.notifyDataSetChanged();
        helpSelectorProjectAdapter.setCategoryNode(currentCategoryNode);
        helpSelectorProjectAdapter.notifyDataSetChanged();
    }

    //--- Project ---
    private void setProject() {
        // Opens a fixed category in the project grid and switches the list back to grid mode.
        if (GlobalMethods.inPfaff()) {
            setToPfaffProject();
        } else {
            setToHvProject();
        }
    }

    /**
     * Repeats the steps of setDefaultViewSettings and adds a category change: grid layout, the
     * project adapter, one grid decoration, and both adapters pointed at the node found below.
     */
    private void setToHvProject() {
        isInProjectStep = false;
        projectRecyclerView.removeItemDecoration(projectItemDecoration);
        // The node find returns for this key becomes the category the project slide shows.
        currentCategoryNode = projectManager.getTreeRoot().find("sewing-group");
        projectRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        projectRecyclerView.setAdapter(helpSelectorProjectAdapter);
        projectRecyclerView.removeItemDecoration(stepItemDecoration);
        projectRecyclerView.addItemDecoration(projectItemDecoration);
        helpSelectorFilterAdapter.setCategoryNode(currentCategoryNode);
        helpSelectorFilterAdapter.notifyDataSetChanged();
        helpSelectorProjectAdapter.setCategoryNode(currentCategoryNode);
        helpSelectorProjectAdapter.notifyDataSetChanged();
    }

    private void setToPfaffProject() {
        isInProjectStep = false;
        projectRecyclerView.removeItemDecoration(projectItemDecoration);
        // The node find returns for this key becomes the category the project slide shows in this
        // branch.
        currentCategoryNode = projectManager.getTreeRoot().find("68003931");
        projectRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        projectRecyclerView.setAdapter(helpSelectorProjectAdapter);
        projectRecyclerView.removeItemDecoration(stepItemDecoration);
        projectRecyclerView.addItemDecoration(projectItemDecoration);
        helpSelectorFilterAdapter.setCategoryNode(currentCategoryNode);
        helpSelectorFilterAdapter.notifyDataSetChanged();
        helpSelectorProjectAdapter.setCategoryNode(currentCategoryNode);
        helpSelectorProjectAdapter.notifyDataSetChanged();
    }

    //--- Project step ---
    private void setToProjectStep() {
        // Switches projectRecyclerView to the horizontal step viewer. It swaps the grid decoration
        // for a single step decoration, then installs stepLinearLayoutManager and the step
        // adapter.
        isInProjectStep = true;
        projectRecyclerView.removeItemDecoration(projectItemDecoration);
        projectRecyclerView.removeItemDecoration(stepItemDecoration);
        projectRecyclerView.addItemDecoration(stepItemDecoration);
        projectRecyclerView.hasFixedSize();
        projectRecyclerView.setLayoutManager(stepLinearLayoutManager);
        projectRecyclerView.setAdapter(helpProjectStepViewerAdapter);
    }

    /**
     * Tells the step adapter which step is selected and refreshes all rows so the highlight moves.
     */
    private void updateStepIndex(int selectedIndex) {
        helpProjectStepViewerAdapter.setSelectedIndex(selectedIndex);
        helpProjectStepViewerAdapter.notifyDataSetChanged();
    }

    //--- LayoutManagers ---
    private LinearLayoutManager getLinearLayoutManager() {
        // New vertical, non-reversed manager for the selector list.
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    /**
     * Shows the default sync and content icons and enables both buttons at startup.
     */
    private void setupGuiButtons() {
        sync.setImageResource(R.mipmap.sync);
        sync.setEnabled(true);
        content.setImageResource(R.mipmap.content);
        content.setEnabled(true);
    }

    //--- setups ---
    private void setupSlideScrollView() {
        // An offscreen limit of 15 keeps up to 15 pages attached on each side of the current one.
        // With at most 16 slides, every slide stays alive instead of being destroyed and
        // recreated.
        slideScrollView.addOnPageChangeListener(sliderPageChanged);
        slideScrollView.setOffscreenPageLimit(15);
    }

    /**
     * Wires the back button. The global-layout listener keeps the button 40 px below the pager's
     * top, because the pager's y is known only after layout. The listener is not removed, so it
     * runs after every layout pass.
     */
    private void setupBackButton() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(backButtonClicked);
        slideScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                backButton.setY(slideScrollView.getY() + 40);


            }
        });
    }

    /**
     * Creates the three adapters, with the tree root as the starting category. The step adapter is
     * built from project, so setupGeneralData must already have run.
     */
    private void setupFilterAdapters() {
        currentCategoryNode = projectManager.getTreeRoot();
        helpSelectorFilterAdapter = new HelpSelectorFilterAdapter(getActivity(), null, null, currentCategoryNode, "", projectManager);
        helpSelectorProjectAdapter = new HelpSelectorProjectAdapter(getActivity(), null, currentCategoryNode, projectManager.getProjectsMetaData());
        helpProjectStepViewerAdapter = new HelpProjectStepViewerAdapter(getActivity(), project, null);
    }

    /**
     * Sets the initial layout: the selector list is vertical with its row gap, and the project
     * list is a 3-column grid with the grid decoration and 42 dp side padding. The fabric selector
     * child fragment is also loaded here.
     */
    private void setupStartUpViews() {
        selectorRecyclerView.setAdapter(helpSelectorFilterAdapter);
        selectorRecyclerView.setLayoutManager(getLinearLayoutManager());
        selectorRecyclerView.addItemDecoration(selectorItemDecoration);
        projectRecyclerView.setAdapter(helpSelectorProjectAdapter);
        projectRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        projectRecyclerView.addItemDecoration(projectItemDecoration);
        loadFabricSelectorFragment();
        projectRecyclerView.setPadding((int) GlobalMethods.convertDpToPixelFloatValue(getActivity(), 42), 0, (int) GlobalMethods.convertDpToPixelFloatValue(getActivity(), 42), 0);
    }

    /**
     * Builds the decorations for both lists. Each one converts its dp sizes through GlobalMethods
     * on every offset query, so the sizes follow the current display metrics.
     */
    private void addItemDecorationToRecyclers() {
        selectorItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only a bottom gap of 2 dp between selector rows.
                outRect.set(0, 0, 0, GlobalMethods.convertDpToPixel(getActivity(), 2).intValue());
            }
        };
        projectItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Equal 16 dp margin on all four sides of each grid cell.
                outRect.set(GlobalMethods.convertDpToPixel(getActivity(), 16).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue(), GlobalMethods.convertDpToPixel(getActivity(), 16).intValue());
            }
        };
        stepItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Centres the first and last steps. remainingSpace is half of the width left over
                // after a 550 dp step, clamped at zero. For example, a 1500 px list where 550 dp
                // converts to 1100 px gives (1500 - 1100) / 2 = 200, so the first step gets 200 px
                // on its left, 50 px on its right, and the last step mirrors this.
                int remainingSpace = Math.max(0, (parent.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 550).intValue()) / 2);
                int verticalMargin = GlobalMethods.convertDpToPixel(getActivity(), 10).intValue();
                int itemPosition = parent.getChildAdapterPosition(view);
                if (itemPosition == 0) {
                    outRect.set(remainingSpace, verticalMargin, 50, verticalMargin);
                } else if (itemPosition == state.getItemCount() - 1) {
                    outRect.set(50, verticalMargin, remainingSpace, verticalMargin);
                } else {
                    outRect.set(50, verticalMargin, 50, verticalMargin);
                }
            }
        };
    }

    //--- slide methods ---
    private FrameLayout welcomeSlide() {
        // The pivot defaults to the view centre, so the text lands a quarter of the way down, just
        // right of centre. For example, a 1200 × 1600 px pager has its pivot at (600, 800), which
        // gives y 400 and x 620.
        String helpWelcomeText = String.format(getString(R.string.help_welcome), getString(R.string.app_name));
        return createSlide(getString(R.string.tracked_view_help_welcome), helpWelcomeText, textSize, (int) (slideScrollView.getPivotY() / 2), (int) (slideScrollView.getPivotX() + 20), Gravity.CENTER, null);
    }

    /**
     * Built from its own layout instead of createSlide. The 300 dp text block sits at the pivot x
     * plus 40 and a quarter of the height, holding two white branded-font texts and the disabled
     * sync icon, over a background with a rounded hole around the real sync button.
     */
    private FrameLayout syncUnavailableSlide() {
        String syncText = String.format(getString(R.string.help_sync), getString(R.string.app_name));
        String unavailableSyncText = getString(R.string.help_sync_unavailable_machine);

        View syncView = inflater.inflate(R.layout.help_sync_unavailable_slide, null);
        LinearLayout backgroundLayer = (LinearLayout) syncView.findViewById(R.id.sync_unavailable_layout_group);
        backgroundLayer.setX(slideScrollView.getPivotX() + 40);
        backgroundLayer.setY(slideScrollView.getPivotY() / 2);
        // 300 * scale converts 300 dp to pixels; at density 2 that is 600 px.
        backgroundLayer.setLayoutParams(new ConstraintLayout.LayoutParams((int) (300 * scale), ConstraintLayout.LayoutParams.WRAP_CONTENT));
        final TextView syncTextView = (TextView) syncView.findViewById(R.id.sync_text);
        syncTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        syncTextView.setText(syncText);
        syncTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        syncTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        // The font is loaded from assets/fonts under the file name in branded_font.
        // createFromAsset throws if that asset is missing.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + getString(R.string.branded_font));
        syncTextView.setTypeface(typeface);
        TextView unavailableSyncTextView = (TextView) syncView.findViewById(R.id.unavailable_sync_text);
        unavailableSyncTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        unavailableSyncTextView.setText(unavailableSyncText);
        unavailableSyncTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        unavailableSyncTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        Typeface typeface2 = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + getString(R.string.branded_font));
        unavailableSyncTextView.setTypeface(typeface2);
        ImageView helpSyncMachineImage = (ImageView) syncView.findViewById(R.id.unavailable_machine_image);
        helpSyncMachineImage.setImageDrawable(getActivity().getDrawable(R.mipmap.sync_dis));
        helpSyncMachineImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // The frame takes the pager size, so the hole bitmap lines up one-to-one with the pager
        // coordinates used for the cut-out.
        FrameLayout slideLayout = new FrameLayout(getActivity());
        slideLayout.setTransitionName(getString(R.string.tracked_view_help_sync_unavailable));
        Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        slideLayout.setLayoutParams(new FrameLayout.LayoutParams(scrollViewSize.x, scrollViewSize.y));
        // The hole is measured around the real sync button relative to the pager, so the live icon
        // shows through the dim layer.
        Rect cutOutRect = getRectOfViewRelativeToView(sync, slideScrollView);
        // Passing the rectangle's own width and height re-centres it to the same bounds. For
        // example, Rect(10, 20, 110, 70) has centre (60, 45) and comes back as (10, 20, 110, 70).
        Rect resizedCutOutRect = resizeRectWithRect(cutOutRect, cutOutRect.width(), cutOutRect.height());
        slideLayout.setBackground(new BitmapDrawable(getActivity().getResources(), roundCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
            add(resizedCutOutRect);
        }}, 10)));
        slideLayout.addView(syncView);
        return slideLayout;
    }

    /**
     * Same structure as the unavailable slide, with one text and the plain sync icon.
     */
    private FrameLayout syncAvailableSlide() {
        String syncText = String.format(getString(R.string.help_sync_available_machine), getString(R.string.app_name));

        View syncView = inflater.inflate(R.layout.help_sync_available_slide, null);
        LinearLayout backgroundLayer = (LinearLayout) syncView.findViewById(R.id.sync_available_layout_group);
        backgroundLayer.setX(slideScrollView.getPivotX() + 40);
        backgroundLayer.setY(slideScrollView.getPivotY() / 2);
        backgroundLayer.setLayoutParams(new ConstraintLayout.LayoutParams((int) (300 * scale), ConstraintLayout.LayoutParams.WRAP_CONTENT));
        final TextView syncTextView = (TextView) syncView.findViewById(R.id.available_sync_text);
        syncTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        syncTextView.setText(syncText);
        syncTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        syncTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + getString(R.string.branded_font));
        syncTextView.setTypeface(typeface);
        ImageView helpSyncMachineImage = (ImageView) syncView.findViewById(R.id.available_machine_image);
        helpSyncMachineImage.setImageDrawable(getActivity().getDrawable(R.mipmap.sync));
        helpSyncMachineImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        FrameLayout slideLayout = new FrameLayout(getActivity());
        slideLayout.setTransitionName(getString(R.string.tracked_view_help_sync_available));
        Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        slideLayout.setLayoutParams(new FrameLayout.LayoutParams(scrollViewSize.x, scrollViewSize.y));
        Rect cutOutRect = getRectOfViewRelativeToView(sync, slideScrollView);
        Rect resizedCutOutRect = resizeRectWithRect(cutOutRect, cutOutRect.width(), cutOutRect.height());
        slideLayout.setBackground(new BitmapDrawable(getActivity().getResources(), roundCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
            add(resizedCutOutRect);
        }}, 10)));
        slideLayout.addView(syncView);
        return slideLayout;
    }

    /**
     * Same structure, with the selected sync icon for the connected state.
     */
    private FrameLayout syncConnectedSlide() {
        String syncText = String.format(getString(R.string.help_sync_connected_machine), getString(R.string.app_name));

        View syncView = inflater.inflate(R.layout.help_sync_connected_slide, null);
        LinearLayout backgroundLayer = (LinearLayout) syncView.findViewById(R.id.sync_connected_layout_group);
        backgroundLayer.setX(slideScrollView.getPivotX() + 40);
        backgroundLayer.setY(slideScrollView.getPivotY() / 2);
        backgroundLayer.setLayoutParams(new ConstraintLayout.LayoutParams((int) (300 * scale), ConstraintLayout.LayoutParams.WRAP_CONTENT));
        final TextView syncTextView = (TextView) syncView.findViewById(R.id.connected_sync_text);
        syncTextView.setTextColor(getContext().getResources().getColor(R.color.white));
        syncTextView.setText(syncText);
        syncTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        syncTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + getString(R.string.branded_font));
        syncTextView.setTypeface(typeface);
        ImageView helpSyncMachineImage = (ImageView) syncView.findViewById(R.id.connected_machine_image);
        helpSyncMachineImage.setImageDrawable(getActivity().getDrawable(R.mipmap.sync_sel));
        helpSyncMachineImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        FrameLayout slideLayout = new FrameLayout(getActivity());
        slideLayout.setTransitionName(getString(R.string.tracked_view_help_sync_connected));
        Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        slideLayout.setLayoutParams(new FrameLayout.LayoutParams(scrollViewSize.x, scrollViewSize.y));
        Rect cutOutRect = getRectOfViewRelativeToView(sync, slideScrollView);
        Rect resizedCutOutRect = resizeRectWithRect(cutOutRect, cutOutRect.width(), cutOutRect.height());
        slideLayout.setBackground(new BitmapDrawable(getActivity().getResources(), roundCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
            add(resizedCutOutRect);
        }}, 10)));
        slideLayout.addView(syncView);
        return slideLayout;
    }

    /**
     * Highlights the help-center button with a rounded hole and places the text just under the
     * navigation bar.
     */
    private FrameLayout helpCenterSlide() {
        String helpCenterText = getString(R.string.help_help_center);
        Rect cutOutRect = getRectOfViewRelativeToView(projectButton, slideScrollView);
        Rect resizedCutOutRect = resizeRectWithRect(cutOutRect, cutOutRect.width(), cutOutRect.height());
        Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        Bitmap bm = roundCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
            add(resizedCutOutRect);
        }}, 10);



        int location[] = new int[2];
        navigationBar.getLocationOnScreen(location);
        // Places the text 20 px below the bar's bottom in screen coordinates. For example, a bar
        // at screen y 100 with height 80 gives yOffset 200.
        int yOffset = location[1]+navigationBar.getHeight();
        yOffset+=20; //distance of text



        return createSlide(getString(R.string.tracked_view_help_home_button), helpCenterText, textSize, yOffset, (int) (10 * scale), Gravity.START, bm);
    }

    /**
     * Cuts a square hole around the whole selector list.
     */
    private FrameLayout helpCenterFilterSlide() {
        String filterText = getString(R.string.help_help_center_filter);
        int location[] = new int[2];
        selectorRecyclerView.getLocationOnScreen(location);
        // This value is the list's screen x plus half the bar height, and it is passed to
        // createSlide in the y position.
        int xOffset = location[0]+navigationBar.getHeight()/2;
        Rect cutOutRect = getRectOfViewRelativeToView(selectorRecyclerView,slideScrollView);
        Rect resizedCutOutRect = resizeRectWithRect(cutOutRect, cutOutRect.width(), cutOutRect.height());
        Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        Bitmap bm = squareCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
            add(resizedCutOutRect);
        }}, 10);

        return createSlide(getString(R.string.tracked_view_help_project_selector_filter), filterText, textSize, xOffset, (int) (10 * scale), Gravity.START, bm);
    }

    /**
     * Text only. The hole around a category row is drawn by getFilterCategory when this page is
     * selected.
     */
    private FrameLayout helpCenterCategorySlide() {
        String categoryText = getString(R.string.help_help_center_category);

        int location[] = new int[2];
        navigationBar.getLocationOnScreen(location);
        int xOffset = location[0]+navigationBar.getHeight()/2;



        return createSlide(getString(R.string.tracked_view_help_project_selector_filter_category), categoryText, textSize, xOffset, (int) (10 * scale), Gravity.START, null);
    }

    /**
     * Makes the fabric selector container visible before measuring it, so the square hole gets
     * real bounds. It returns null when inPfaff() is true, the branch where it is not added to the
     * list.
     */
    private FrameLayout helpFabricSlide() {
        String fabricSelectorText = content.getResources().getString(R.string.help_viewer_fabrics_selector_slide_text1) + "\n \n" + content.getResources().getString(R.string.help_viewer_fabrics_selector_slide_text2);

        if (!GlobalMethods.inPfaff()) {
            fabricSelectorFragment.setVisibility(View.VISIBLE);

            int location[] = new int[2];
            navigationBar.getLocationOnScreen(location);
            int yOffset = location[1]+navigationBar.getHeight();
            yOffset+=20; //distance of text


            Rect cutOutRect = getRectOfViewRelativeToView(fabricSelectorFragment, slideScrollView);
            Rect resizedCutOutRect = resizeRectWithRect(cutOutRect, cutOutRect.width(), cutOutRect.height());
            Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
            Bitmap bm = squareCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
                add(resizedCutOutRect);
            }}, 10);
            return createSlide(getString(R.string.tracked_view_help_fabric_selector), fabricSelectorText, textSize, yOffset, (int) (10 * scale), Gravity.START, bm);
        }
        return null;
    }

    /**
     * Text only. The hole around the fabric button is drawn by getStepWithIcon in case 14.
     */
    private FrameLayout helpFabricPickerSlide() {
        if (!GlobalMethods.inPfaff()) {
            String fabricViewerText = content.getResources().getString(R.string.help_viewer_fabrics_viewer_slide_text1) + "\n \n" + content.getResources().getString(R.string.help_viewer_fabrics_viewer_slide_text2);


            int location[] = new int[2];
            navigationBar.getLocationOnScreen(location);
            int yOffset = location[1]+navigationBar.getHeight();
            yOffset+=20; //distance of text

            return createSlide(getString(R.string.tracked_view_help_fabric_picker), fabricViewerText, textSize, yOffset, (int) (10 * scale), Gravity.START, null);
        }

        return null;
    }

    /**
     * Text only. getProject adds the grid cell hole when the page is selected.
     */
    private FrameLayout helpCenterProjectSlide() {
        String projectText = getString(R.string.help_help_center_project);


        int location[] = new int[2];
        navigationBar.getLocationOnScreen(location);
        int yOffset = location[1]+navigationBar.getHeight();
        yOffset+=20; //distance of text

        return createSlide(getString(R.string.tracked_view_help_project_selector_project), projectText, textSize, yOffset, (int) (10 * scale), Gravity.START, null);
    }

    /**
     * The step viewer slides carry text only. Their holes come from getStep, getImageInStep or
     * getStepWithIcon when each page is selected, because the highlighted views exist only after
     * the list has switched mode.
     */
    private FrameLayout projectViewerStepSlide() {
        String projectText = getString(R.string.help_project_viewer_step);
        int location[] = new int[2];
        navigationBar.getLocationOnScreen(location);
        int yOffset = location[1]+navigationBar.getHeight();
        yOffset+=20; //distance of text

        return createSlide(getString(R.string.tracked_view_help_project_viewer_step), projectText, textSize, yOffset, (int) (10 * scale), Gravity.START, null);
    }

    private FrameLayout projectViewerVideoSlide() {
        String videoText = getString(R.string.help_project_viewer_video);
        int location[] = new int[2];
        navigationBar.getLocationOnScreen(location);
        int yOffset = location[1]+navigationBar.getHeight();
        yOffset+=20; //distance of text

        return createSlide(getString(R.string.tracked_view_help_project_viewer_video), videoText, textSize, yOffset, (int) (10 * scale), Gravity.START, null);
    }

    private FrameLayout projectViewerImageSlide() {
        String imageText = getString(R.string.help_project_viewer_image);
        int location[] = new int[2];
        navigationBar.getLocationOnScreen(location);
        int yOffset = location[1]+navigationBar.getHeight();
        yOffset+=20; //distance of text

        return createSlide(getString(R.string.tracked_view_help_project_viewer_image), imageText, textSize, yOffset, (int) (10 * scale), Gravity.START, null);
    }

    private FrameLayout projectViewerSewableSlide() {
        // The sewable text is a format string that takes app_name.
        String videoText = String.format(getString(R.string.help_project_viewer_sewable), getString(R.string.app_name));
        int location[] = new int[2];
        navigationBar.getLocationOnScreen(location);
        int yOffset = location[1]+navigationBar.getHeight();
        yOffset+=20; //distance of text

        return createSlide(getString(R.string.tracked_view_help_viewer_sewable), videoText, textSize, yOffset, (int) (10 * scale), Gravity.START, null);
    }

    /**
     * Draws a rounded hole around the content button. getStepWithIcon redraws the hole when the
     * page is selected, after the list has switched to step mode.
     */
    private FrameLayout projectViewerContentSlide() {
        String contentText = getString(R.string.help_help_center_content);


        int location[] = new int[2];
        navigationBar.getLocationOnScreen(location);
        int yOffset = location[1]+navigationBar.getHeight();
        yOffset+=20; //distance of text



        Rect cutOutRect = getRectOfViewRelativeToView(content, slideScrollView);
        Rect resizedCutOutRect = resizeRectWithRect(cutOutRect, cutOutRect.width(), cutOutRect.height());
        Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        Bitmap bm = roundCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
            add(resizedCutOutRect);
        }}, 10);
        return createSlide(getString(R.string.tracked_view_help_content), contentText, textSize, yOffset, (int) (10 * scale), Gravity.START, bm);
    }

    private FrameLayout helpCenterEndSlide() {
        String endText = getString(R.string.help_help_center_end);
        // Uses the pager centre like the welcome slide, shifted 10 px right.
        return createSlide(getString(R.string.tracked_view_help_end), endText, textSize, (int) (slideScrollView.getPivotY()) / 2, (int) slideScrollView.getPivotX() + 10, Gravity.CENTER, null);
    }

    /**
     * Common slide builder. It returns a pager-sized frame that swallows touches, is dimmed with
     * translucent black or a precomputed hole bitmap, and holds one text view at the given x and
     * y.
     */
    private FrameLayout createSlide(String newTransitionName, String text, int textSize, int y, int x, int align, Bitmap background) {
        FrameLayout newSlide = createSlideView(newTransitionName);
        newSlide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // consume touch event so that slideScrollView is untouchable.
                return true;
            }
        });
        Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        newSlide.setLayoutParams(new FrameLayout.LayoutParams(scrollViewSize.x, scrollViewSize.y));
        // 0xcc000000 is black with alpha 0xcc, which is 204 of 255 and about 80 % opaque.
        newSlide.setBackgroundColor(0xcc000000);
        // A hole bitmap replaces the plain colour. squareCut and roundCut paint the same dim
        // alpha, so both backgrounds look alike apart from the hole.
        if (background != null) {
            newSlide.setBackground(new BitmapDrawable(getActivity().getResources(), background));
        }
        newSlide.addView(createTextView(text, textSize, y, x, align));
        return newSlide;
    }

    private TextView createTextView(String text, int textSize, int yPosition, int xPosition, int align) {
        TextView textView = new TextView(getActivity());
        // A zero position is treated as keeping the default, which leaves the view at 0 anyway.
        if (yPosition != 0) {
            textView.setY(yPosition);
        }
        if (xPosition != 0) {
            textView.setX(xPosition);
        }
        textView.setLayoutParams(new LinearLayout.LayoutParams((int) (300 * scale), ConstraintLayout.LayoutParams.WRAP_CONTENT));
        // Disabled, non-selectable and non-clickable, so the text takes no touches away from the
        // slide, which consumes them itself.
        textView.setEnabled(false);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + getString(R.string.branded_font));
        textView.setTypeface(typeface);
        textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        textView.setTextColor(Color.WHITE);
        // text is always centered; the align argument is not applied
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTextIsSelectable(false);
        textView.setClickable(false);
        return textView;
    }

    /**
     * Copies the pager bounds onto the new frame and tags it with the analytics name.
     * onPageSelected reads that name back through getTransitionName.
     */
    private FrameLayout createSlideView(String newTransitionName) {
        FrameLayout slideLayout = new FrameLayout(getActivity());
        slideLayout.setLeft(slideScrollView.getLeft());
        slideLayout.setTop(slideScrollView.getTop());
        slideLayout.setRight(slideScrollView.getRight());
        slideLayout.setBottom(slideScrollView.getBottom());
        slideLayout.setTransitionName(newTransitionName);
        return slideLayout;
    }

    //--- Draw methods ---
    private Bitmap squareCut(int width, int height, ArrayList<Rect> cutOutRects, int cornerRadius) {
        // ALPHA_8 bitmaps hold only alpha. The fill stores alpha 0xcc and CLEAR sets the hole to
        // zero alpha, so the drawn dim layer has a see-through rectangle. The 200 × 300 source is
        // scaled to width × height and then recycled.
        Bitmap sourceBitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ALPHA_8);
        Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
        sourceBitmap.recycle();
        Paint drawPaint = new Paint();
        drawPaint.setDither(true);
        drawPaint.setColor(0xcc000000);
        Paint transparentPaint = new Paint();
        transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // create canvas
        Canvas canvas = new Canvas(bitmap);
        // draw full area with drawPaint
        canvas.drawRect(0, 0, width, height, drawPaint);
        // clear drawn area with transparent paint for each area
        for (Rect cutOutRect : cutOutRects) {
            // Clears each rectangle with sharp corners; any part outside the bitmap is clipped by
            // the canvas.
            canvas.drawRect(cutOutRect.left, cutOutRect.top, cutOutRect.right, cutOutRect.bottom, transparentPaint);
        }
        return bitmap;
    }

    private Bitmap roundCut(int width, int height, ArrayList<Rect> cutOutRects, int cornerRadius) {

        // Same dim-layer construction as squareCut, but each hole gets rounded corners.
        Bitmap sourceBitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ALPHA_8);
        Bitmap bitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
        sourceBitmap.recycle();
        Paint drawPaint = new Paint();
        drawPaint.setDither(true);
        drawPaint.setColor(0xcc000000);
        Paint transparentPaint = new Paint();
        transparentPaint.setColor(getResources().getColor(android.R.color.transparent));
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // create canvas
        Canvas canvas = new Canvas(bitmap);
        // draw full area with drawPaint
        canvas.drawRect(0, 0, width, height, drawPaint);
        // clear drawn area with transparent paint for each area
        for (Rect cutOutRect : cutOutRects) {
            // Rectangles that start above or left of the pager are shifted inside while keeping
            // their size. For example, Rect(-20, 30, 80, 90) becomes left 0, top 30, right 100,
            // bottom 90.
            float cutOutLeft = cutOutRect.left < 0 ? 0 : cutOutRect.left;
            float cutOutTop = cutOutRect.top < 0 ? 0 : cutOutRect.top;
            float cutOutRight = cutOutRect.left < 0 ? cutOutRect.right - cutOutRect.left : cutOutRect.right;
            float cutOutBottom = cutOutRect.top < 0 ? cutOutRect.bottom - cutOutRect.top : cutOutRect.bottom;

            // Clears a rounded rectangle with cornerRadius on both axes; every caller passes 10
            // px.
            canvas.drawRoundRect(cutOutLeft, cutOutTop, cutOutRight, cutOutBottom, cornerRadius, cornerRadius, transparentPaint);

        }
        return bitmap;
    }

    //--- draw methods help methods ---
    private Point getCenterOfRect(Rect rect) {
        // Integer midpoint; for Rect(0, 0, 101, 50) it gives (50, 25).
        int centerX = rect.left + (rect.right - rect.left) / 2;
        int centerY = rect.top + (rect.bottom - rect.top) / 2;
        return new Point(centerX, centerY);
    }

    /**
     * Returns a rectangle of the given size centred on newRect's centre. Callers pass newRect's
     * own width and height, which yields the same bounds.
     */
    private Rect resizeRectWithRect(Rect newRect, int width, int height) {
        Point center = getCenterOfRect(newRect);
        Point topLeft = new Point(center.x - width / 2, center.y - height / 2);
        return new Rect(topLeft.x, topLeft.y, topLeft.x + width, topLeft.y + height);
    }

    /**
     * Converts targetView's screen position into glassPaneView coordinates. For example, an 80 ×
     * 40 target at screen (300, 500) with the pane at (100, 200) gives Rect(200, 300, 280, 340).
     * Both views must be laid out, or their locations and sizes read as zero.
     */
    private Rect getRectOfViewRelativeToView(View targetView, View glassPaneView) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Retrieve display metrics (pixel density and screen dimension)
        display.getMetrics(metrics);
        // save location of targetView for XY positions
        int[] targetViewLocation = new int[2];
        targetView.getLocationOnScreen(targetViewLocation);
        // save location of glassPaneView for XY positions
        int[] glassPaneViewLocation = new int[2];
        glassPaneView.getLocationOnScreen(glassPaneViewLocation);
        // calculate glassPaneView relative
        int glassPaneRelativeX = targetViewLocation[0] - glassPaneViewLocation[0];
        int glassPaneRelativeY = targetViewLocation[1] - glassPaneViewLocation[1];
        // Create Rect(left, top, right, bottom)
        return new Rect(glassPaneRelativeX, glassPaneRelativeY, glassPaneRelativeX + targetView.getWidth(), glassPaneRelativeY + targetView.getHeight());
    }

    //--- cut-out backgrounds ---
    private void getImageInStep(final View currentView, final int atIndex) {


        // One-element arrays hold the values written inside the anonymous Runnable, because
        // anonymous classes can capture only final or effectively final locals.
        final Rect[] cutOutRect = new Rect[1];
        final Rect[] resizedCutOutRect = new Rect[1];
        final Bitmap[] bm = new Bitmap[1];
        final Drawable[] background = new Drawable[1];

        // Posted so the measurement runs after the scroll and adapter changes queued by the page
        // case have been laid out.
        projectRecyclerView.post(new Runnable() {
            @Override
            public void run() {

                int selectedIndex = atIndex;
                // Clamps the index to the last attached child. For example, atIndex 3 with two
                // children uses index 1.
                if (selectedIndex >= projectRecyclerView.getChildCount()) {
                    selectedIndex = projectRecyclerView.getChildCount() - 1;
                }
                // Layout manager child indexes count attached views, not adapter positions, so the
                // step measured depends on which steps are attached after the scroll.
                View recyclerChildView = stepLinearLayoutManager.getChildAt(selectedIndex);
                if (recyclerChildView != null) {

                    // scroll scrollview to the bottom
                    ScrollView project_viewer_scrollview = (ScrollView) recyclerChildView.findViewById(R.id.viewer_content_scroll_container);
                    // Jumps the step's content scroller to the bottom without animation, so the
                    // presentable button is at its final spot before it is measured.
                    project_viewer_scrollview.setSmoothScrollingEnabled(false);
                    project_viewer_scrollview.fullScroll(View.FOCUS_DOWN);
                    // find button and calculate its position on viewer container
                    ImageButton presentableButton = (ImageButton) recyclerChildView.findViewById(R.id.step_presentable_button);
                    // Rounded hole around the step's presentable button, measured in pager
                    // coordinates.
                    cutOutRect[0] = getRectOfViewRelativeToView(presentableButton, slideScrollView);
                    resizedCutOutRect[0] = resizeRectWithRect(cutOutRect[0], cutOutRect[0].width(), cutOutRect[0].height());
                    Rect finalResizedCutOutRect = resizedCutOutRect[0];
                    Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
                    bm[0] = roundCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
                        add(finalResizedCutOutRect);
                    }}, 10);
                    background[0] = new BitmapDrawable(getActivity().getResources(), bm[0]);
                    // A null currentView skips painting, but the bitmap is still built.
                    if (currentView != null) {
                        currentView.setBackground(background[0]);
                    }
                }
            }
        });
    }

    /**
     * Draws a rounded hole around a whole step card while in step mode.
     */
    private void getStep(final View currentView, final int atIndex) {

        final Rect[] cutOutRect = new Rect[1];
        final Rect[] resizedCutOutRect = new Rect[1];
        final Bitmap[] bm = new Bitmap[1];
        final Drawable[] background = new Drawable[1];

        projectRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int selectedIndex = atIndex;
                if (selectedIndex >= projectRecyclerView.getChildCount()) {
                    selectedIndex = projectRecyclerView.getChildCount() - 1;
                }
                // RecyclerView.getChildAt returns null for indexes out of range, so an empty list,
                // where the clamp gives -1, paints nothing.
                View recyclerChildView = projectRecyclerView.getChildAt(selectedIndex);
                if (recyclerChildView != null) {
                    cutOutRect[0] = getRectOfViewRelativeToView(recyclerChildView, slideScrollView);
                    resizedCutOutRect[0] = resizeRectWithRect(cutOutRect[0], cutOutRect[0].width(), cutOutRect[0].height());
                    resizedCutOutRect[0] = resizedCutOutRect[0];
                    Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
                    bm[0] = roundCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
                        add(resizedCutOutRect[0]);
                    }}, 10);
                    background[0] = new BitmapDrawable(getActivity().getResources(), bm[0]);
                    if (currentView != null) {
                        currentView.setBackground(background[0]);
                    }
                }
            }
        });
    }

    /**
     * Scrolls the second attached step, index 1, to its bottom, then cuts a rounded hole around
     * shouldCutThis. That view is a toolbar icon outside the list, either content or fabricButton.
     */
    private void getStepWithIcon(final View currentView, final View shouldCutThis) {

        final Rect[] cutOutRect = new Rect[1];
        final Rect[] resizedCutOutRect = new Rect[1];
        final Bitmap[] bm = new Bitmap[1];
        final Drawable[] background = new Drawable[1];



        projectRecyclerView.post(new Runnable() {

            @Override
            public void run() {

                int selectedIndex = 1;
                if (selectedIndex >= projectRecyclerView.getChildCount()) {
                    selectedIndex = projectRecyclerView.getChildCount() - 1;
                }
                // Guards the empty list, where the clamp yields -1.
                if (selectedIndex >= 0) {
                    View recyclerChildView = stepLinearLayoutManager.getChildAt(selectedIndex);
                    if (recyclerChildView != null) {
                        View scrollView = recyclerChildView.findViewById(R.id.viewer_content_scroll_container);
                        // scrollTo with the container's own height scrolls as far down as the
                        // content allows.
                        scrollView.scrollTo(0, scrollView.getHeight());
                        cutOutRect[0] = getRectOfViewRelativeToView(shouldCutThis, slideScrollView);
                        resizedCutOutRect[0] = resizeRectWithRect(cutOutRect[0], cutOutRect[0].width(), cutOutRect[0].height());
                        Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
                        bm[0] = roundCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
                            add(resizedCutOutRect[0]);
                        }}, 10);
                        background[0] = new BitmapDrawable(getActivity().getResources(), bm[0]);
                        if (currentView != null) {
                            currentView.setBackground(background[0]);
                        }
                    }
                }
            }
        });
    }

    /**
     * Square hole around one project grid cell; the project slides call it with atIndex 0 or 1.
     */
    private void getProject(final View currentView, final int atIndex) {
        final Rect[] cutOutRect = new Rect[1];
        final Rect[] resizedCutOutRect = new Rect[1];
        final Bitmap[] bm = new Bitmap[1];
        final Drawable[] background = new Drawable[1];

        projectRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int selectedIndex = atIndex;
                if (selectedIndex >= projectRecyclerView.getChildCount()) {
                    selectedIndex = projectRecyclerView.getChildCount() - 1;
                }
                View recyclerChildView = projectRecyclerView.getChildAt(selectedIndex);
                if (recyclerChildView != null) {
                    cutOutRect[0] = getRectOfViewRelativeToView(recyclerChildView, slideScrollView);
                    resizedCutOutRect[0] = resizeRectWithRect(cutOutRect[0], cutOutRect[0].width(), cutOutRect[0].height());
                    Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
                    bm[0] = squareCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
                        add(resizedCutOutRect[0]);
                    }}, 10);
                    background[0] = new BitmapDrawable(getActivity().getResources(), bm[0]);
                    if (currentView != null) {
                        currentView.setBackground(background[0]);
                    }
                }
            }
        });
    }

    /**
     * Square hole around one selector row. The bitmap is set on the view field, which
     * onPageSelected has just pointed at the current pager child.
     */
    private void getFilterCategory(final int atIndex) {
        final Rect[] cutOutRect = new Rect[1];
        final Rect[] resizedCutOutRect = new Rect[1];
        final Bitmap[] bm = new Bitmap[1];
        final Drawable[] background = new Drawable[1];
        selectorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                View recyclerChildView = selectorRecyclerView.getChildAt(atIndex);
                if (recyclerChildView != null) {
                    cutOutRect[0] = getRectOfViewRelativeToView(recyclerChildView, slideScrollView);
                    resizedCutOutRect[0] = resizeRectWithRect(cutOutRect[0], cutOutRect[0].width(), cutOutRect[0].height());
                    Point scrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
                    bm[0] = squareCut(scrollViewSize.x, scrollViewSize.y, new ArrayList<Rect>() {{
                        add(resizedCutOutRect[0]);
                    }}, 10);
                    background[0] = new BitmapDrawable(getActivity().getResources(), bm[0]);
                    if (view != null) {
                        view.setBackground(background[0]);
                    }
                }
            }
        });
    }

    //--- sliderPageChanged ---

    private ViewPager.OnPageChangeListener sliderPageChanged = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Central state machine for the walkthrough. It records the new pager child, resets the UI
        // to the baseline and reports the exit from the previous slide. It then runs the case for
        // this position, which sets the start time, the tracked name and the entry event, and
        // arranges the lists and holes. Positions must match the slide order built in
        // onViewCreated.
        @Override
        public void onPageSelected(int position) {
            // Stored in the view field so getFilterCategory and the other cut-out helpers paint
            // onto this page.
            view = slideScrollView.getChildAt(position);
            // Resets icons, adapters and selector visibility before the case runs, so each case
            // only applies its changes from the baseline.
            resetGuiTodefault();
            //Tracking
            FrameLayout slide = slides.get(slideScrollView.getCurrentItem());
            String transitionName = slide.getTransitionName();
            transitionName = transitionName == null ? "" : transitionName;
            // Exit event for the previous slide, paired with the new slide's name and the whole
            // seconds since startTime.
            APIAnalyticsMethods.viewExited(getContext(), lastActiveSlide, transitionName, (int) getTimeSpend(startTime));
            if (GlobalMethods.inPfaff()) {
                switch (position) {
                    case 0:
                        //Tracking
                        setStartTime();
                        // Every case repeats the same tracking triple: restart the timer, remember
                        // this slide's name, and send its entry event.
                        lastActiveSlide = slides.get(0).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_welcome));
                        setDefaultViewSettings();
                        break;
                    case 1:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(1).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_unavailable));
                        setDefaultViewSettings();
                        // The sync slides mark the real sync button as selected; resetGuiTodefault
                        // restores the plain icon on the next page.
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 2:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(2).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_available));
                        setDefaultViewSettings();
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 3:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(3).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_connected));
                        setDefaultViewSettings();
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 4:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(4).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_home_button));
                        setDefaultViewSettings();
                        break;
                    case 5:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(5).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_filter));
                        setToCategory();
                        break;
                    case 6:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(6).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_filter_category));
                        setToCategory();
                        // Highlights the second selector row. The measurement is posted, so the
                        // rows for the new category are laid out first.
                        getFilterCategory(1);
                        break;
                    case 7:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(7).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_project));
                        // Restores grid mode, opens the first category and then the fixed project
                        // category, and cuts a hole around the second grid cell.
                        setDefaultViewSettings();
                        setToCategory();
                        setProject();
                        getProject(view, 1);
                        break;
                    case 8:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(8).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_step));
                        // Shows the step navigation buttons and removes the grid padding that
                        // resetGuiTodefault had just applied.
                        shouldShowSelector(false);
                        // The first entry from grid mode swaps to step mode; later entries only
                        // scroll back to step 0.
                        if (!isInProjectStep) {
                            setToProjectStep();
                            updateStepIndex(0);
                            getStep(view, 0);
                        } else {
                            // The offset centres a 600 dp step. For example, a 1600 px list where
                            // 600 dp converts to 1200 px gives max(0, 400 / 2) = 200 px from the
                            // left edge.
                            stepLinearLayoutManager.scrollToPositionWithOffset(0, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                            updateStepIndex(0);
                            getStep(view, 0);
                        }
                        break;
                    case 9:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(9).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_video));
                        shouldShowSelector(false);
                        stepLinearLayoutManager.scrollToPositionWithOffset(2, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                        updateStepIndex(2);
                        // The video slide selects step 2 and cuts around the presentable button of
                        // attached child 1.
                        getImageInStep(view, 1);
                        break;
                    case 10:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(10).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_image));
                        shouldShowSelector(false);
                        stepLinearLayoutManager.scrollToPositionWithOffset(0, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                        updateStepIndex(0);
                        getImageInStep(view, 0);
                        break;
                    case 11:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(11).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_viewer_sewable));
                        shouldShowSelector(false);
                        stepLinearLayoutManager.scrollToPositionWithOffset(3, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                        updateStepIndex(3);
                        // The sewable slide selects step 3 and cuts around the presentable button
                        // of attached child 1.
                        getImageInStep(view, 1);
                        break;
                    case 12:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(12).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_content));
                        shouldShowSelector(false);
                        // The content slide can be reached from grid or step mode; only the first
                        // branch switches the list into step mode.
                        if (!isInProjectStep) {
                            setToProjectStep();
                            stepLinearLayoutManager.scrollToPositionWithOffset(3, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                            updateStepIndex(3);
                            // The hole goes around the content toolbar button after attached step
                            // 1 has been scrolled to its bottom.
                            getStepWithIcon(view, content);
                        } else {
                            stepLinearLayoutManager.scrollToPositionWithOffset(3, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                            getStepWithIcon(view, content);
                        }
                        break;
                    case 13:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(13).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_end));
                        // The end slide returns the list to grid mode.
                        setDefaultViewSettings();
                        break;
                }
            } else {
                // 16-position branch. resetGuiTodefault does not touch the fabric selector
                // container, so each case that needs it shown or hidden sets its visibility
                // explicitly.
                switch (position) {
                    case 0:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(0).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_welcome));
                        fabricSelectorFragment.setVisibility(View.VISIBLE);
                        setDefaultViewSettings();
                        break;
                    case 1:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(1).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_unavailable));
                        setDefaultViewSettings();
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 2:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(2).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_available));
                        setDefaultViewSettings();
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 3:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(3).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_connected));
                        setDefaultViewSettings();
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 4:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(4).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_home_button));
                        setDefaultViewSettings();
                        break;
                    case 5:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(5).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_filter));
                        // In this branch the filter slide stays in grid mode at the root category.
                        setDefaultViewSettings();
                        break;
                    case 6:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(6).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_filter_category));
                        setToCategory();
                        getFilterCategory(1);
                        break;
                    case 7:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(7).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_fabric_selector));
                        // Fabric selector slide: the container is visible, the list is in grid
                        // mode, and the first category is shown.
                        fabricSelectorFragment.setVisibility(View.VISIBLE);
                        shouldShowSelector(true);
                        setDefaultViewSettings();
                        setToCategory();
                        break;
                    case 8:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(8).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_project));
                        fabricSelectorFragment.setVisibility(View.VISIBLE);
                        setProject();
                        shouldShowSelector(true);
                        // Cuts a hole around the first grid cell.
                        getProject(view, 0);
                        break;
                    case 9:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(9).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_step));
                        shouldShowSelector(false);
                        // Hides the fabric container while the step viewer is shown.
                        fabricSelectorFragment.setVisibility(View.GONE);
                        if (!isInProjectStep) {
                            setToProjectStep();
                            updateStepIndex(1);
                            // Selects step 1 and scrolls to it with the 600 dp centring offset;
                            // getStep cuts around attached child 1.
                            stepLinearLayoutManager.scrollToPositionWithOffset(1, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                            getStep(view, 1);
                        } else {
                            updateStepIndex(1);
                            stepLinearLayoutManager.scrollToPositionWithOffset(1, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                            getStep(view, 1);
                        }
                        break;
                    case 10:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(10).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_video));
                        shouldShowSelector(false);
                        updateStepIndex(5);
                        stepLinearLayoutManager.scrollToPositionWithOffset(5, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                        // The video slide selects step 5 and cuts around the presentable button of
                        // attached child 1.
                        getImageInStep(view, 1);
                        break;
                    case 11:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(11).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_image));
                        shouldShowSelector(false);
                        updateStepIndex(1);
                        stepLinearLayoutManager.scrollToPositionWithOffset(1, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                        getImageInStep(view, 1);
                        break;
                    case 12:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(12).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_viewer_sewable));
                        shouldShowSelector(false);
                        updateStepIndex(4);
                        stepLinearLayoutManager.scrollToPositionWithOffset(4, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                        getImageInStep(view, 1);
                        break;
                    case 13:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(13).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_content));
                        shouldShowSelector(false);
                        fabricSelectorFragment.setVisibility(View.GONE);
                        if (!isInProjectStep) {
                            setToProjectStep();
                            updateStepIndex(4);
                            stepLinearLayoutManager.scrollToPositionWithOffset(4, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                            getStepWithIcon(view, content);
                        } else {
                            updateStepIndex(4);
                            stepLinearLayoutManager.scrollToPositionWithOffset(4, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                            getStepWithIcon(view, content);
                        }
                        break;
                    case 14:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(14).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_fabric_picker));
                        fabricSelectorFragment.setVisibility(View.GONE);
                        shouldShowSelector(false);
                        if (!isInProjectStep) {
                            setToProjectStep();
                            updateStepIndex(4);
                            stepLinearLayoutManager.scrollToPositionWithOffset(4, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                            // The fabric picker slide moves to step 4 and cuts the hole around
                            // fabricButton.
                            getStepWithIcon(view, fabricButton);
                        } else {
                            updateStepIndex(4);
                            stepLinearLayoutManager.scrollToPositionWithOffset(4, Math.max(0, (projectRecyclerView.getWidth() - GlobalMethods.convertDpToPixel(getActivity(), 600).intValue()) / 2));
                            getStepWithIcon(view, fabricButton);
                        }
                        break;
                    case 15:
                        //Tracking
                        setStartTime();
                        lastActiveSlide = slides.get(15).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_end));
                        // The end slide shows the fabric container again and restores grid mode.
                        fabricSelectorFragment.setVisibility(View.VISIBLE);
                        shouldShowSelector(true);
                        setDefaultViewSettings();
                        break;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Seconds between startTime and now, both as epoch seconds. For example, a start of 1000 and a
     * current time of 1042 give 42; callers cast the result to int.
     */
    public long getTimeSpend(long startTime) {
        long endTime = System.currentTimeMillis() / 1000;
        return endTime - startTime;
    }

    /**
     * Stores the current time truncated to whole seconds.
     */
    public void setStartTime() {
        startTime = 0;
        startTime = System.currentTimeMillis() / 1000;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Applies the portrait lock only when the fragment becomes visible and an activity is
        // attached.
        if (visible) {
            // Force set orientation to Portrait on Help.
            Activity currentActivity = getActivity();
            if (currentActivity != null) {
                currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming reports two entries, help as a whole and the slide last shown, then starts both
        // timers from the same instant.
        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help));
        //Tracking
        APIAnalyticsMethods.viewEntered(getContext(), lastActiveSlide);
        setStartTime();
        helpStartTime = startTime;

    }

    @Override
    public void onPause() {
        super.onPause();
        //Tracking
        APIAnalyticsMethods.viewExited(getContext(), lastActiveSlide, "", (int) getTimeSpend(startTime));
        APIAnalyticsMethods.viewExited(getContext(), getContext().getString(R.string.tracked_view_help), lastScreenNameForAnalytics, (int) getTimeSpend(helpStartTime));

    }

    public void onBackPressed() {
        //Tracking
        lastScreenNameForAnalytics = ((HelpActivity)getContext()).getLastActiveFragment(); //Tracking
    }

}
