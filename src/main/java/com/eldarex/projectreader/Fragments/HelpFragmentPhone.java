/*
 * Runs a swipeable help tour laid over the live help screen. Each ViewPager page is a translucent
 * dark overlay with white text, and most pages clear a transparent rectangle or rounded hole over
 * the control being explained. onCreateView wires the real selector list, buttons and adapters,
 * and onViewCreated then posts the building of the slide list, whose holes are measured from the
 * laid-out controls. On each page change, onPageSelected resets the screen underneath, puts the
 * selector list into the state the slide describes, posts a new cut-out measured from that state,
 * and reports analytics exit and enter events timed in seconds. The slide order built in
 * onViewCreated must match the case numbers in onPageSelected, in both the GlobalMethods.inPfaff()
 * branch and the other one.
 */
package com.eldarex.projectreader.Fragments;

import android.app.Activity;
import android.arch.lifecycle.LifecycleObserver;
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldarex.projectreader.Adapters.HelpAdapters.HelpProjectStepViewerAdapter;
import com.eldarex.projectreader.Adapters.HelpAdapters.HelpSelectorFilterAdapter;
import com.eldarex.projectreader.Adapters.HelpAdapters.SlidePageAdapter;
import com.eldarex.projectreader.HelpActivity;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.Node;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

import java.util.ArrayList;

/**
 * Fragment whose host must be a HelpActivity: onCreateView casts the activity to get the
 * ProjectManager, the back button casts it to dismiss help, and onBackPressed casts the context to
 * read the last active fragment.
 */
public class HelpFragmentPhone extends Fragment implements LifecycleObserver {

    /**
     * Overlay pages in display order. Index i is both page i of the pager and case i in
     * onPageSelected. The field stays null until the runnable posted from onViewCreated has run.
     */
    private ArrayList<FrameLayout> slides;
    /**
     * Real controls of the screen beneath the overlay; slides read their screen positions to place
     * holes. fabricButton stays null when GlobalMethods.inPfaff() returns true, and only the slide
     * list of the other branch reads it.
     */
    private ImageButton sync, content, fabricButton, projectButton, upButton, downButton, backButton;
    private ViewPager slideScrollView;
    /**
     * Display density read in onCreateView and used to turn dp values into pixels. For example,
     * 120 dp at a density of 2.0 gives a text offset of 240 px.
     */
    private float scale;
    private RecyclerView helpSelectorRecyclerView;
    private LinearLayout navigationBar;
    /**
     * Slide text size in sp. It is set to 18 in onCreateView and passed to every text view the
     * slides create.
     */
    private int textSize;
    /**
     * Drawing surface of the most recent cut-out mask; squareCut and roundCut each replace it with
     * a canvas on their own new bitmap.
     */
    private Canvas canvas;
    /**
     * Assigned in onViewCreated before the slide-building runnable is posted, because the three
     * sync slides inflate their layouts with it.
     */
    private LayoutInflater inflater;

    // Filter Adapter and corresponding objects
    private LinearLayoutManager layoutManager;
    /**
     * A single adapter serves every category state. setCategoryNode points it at another Node and
     * notifyDataSetChanged redraws it. Only setupFilterAdapters replaces the instance.
     */
    private HelpSelectorFilterAdapter selectorFilterAdapter;
    /**
     * stepItemDecoration pads the step cards. selectorItemDecoration spaces the category list and
     * reads currentCategoryNode for every item, so that field must be set before the list lays
     * out.
     */
    private RecyclerView.ItemDecoration selectorItemDecoration, stepItemDecoration;
    private ProjectManager projectManager;
    /**
     * Node whose children the selector list currently shows. selectorItemDecoration takes its
     * spacing from this node's child count.
     */
    private Node currentCategoryNode;

    // Step Adapter
    private LinearLayoutManager stepLinearLayoutManager;
    /**
     * Shows the steps of the bundled project parsed by setupGeneralData. It is created in
     * setupFilterAdapters, so it exists only after that call.
     */
    private HelpProjectStepViewerAdapter projectStepViewerAdapter;

    private Project project;

    /**
     * Epoch time in whole seconds when the current slide was entered; getTimeSpend subtracts it to
     * get the seconds spent on the slide.
     */
    private long startTime;
    /**
     * Epoch time in whole seconds when the help screen as a whole was entered in onResume.
     */
    private long helpStartTime;
    /**
     * Tracked name of the slide on screen. The next page change reports it as the exited view, and
     * so does onPause.
     */
    private String lastActiveSlide;
    /**
     * Name sent as the next screen when onPause closes the help view. onBackPressed fills it and
     * onResume clears it.
     */
    private String lastScreenNameForAnalytics = "";

    public HelpFragmentPhone() {
        // Required empty public constructor
    }

    public static HelpFragmentPhone newInstance() {
        return new HelpFragmentPhone();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts analytics on the welcome slide, so the first onResume enters that view before any
        // page change has happened.
        lastActiveSlide = getString(R.string.tracked_view_help_welcome);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        View rootView = inflater.inflate(R.layout.help_fragment_phone, container, false);
        slideScrollView = (ViewPager) rootView.findViewById(R.id.help_slide_scrollview);
        helpSelectorRecyclerView = (RecyclerView) rootView.findViewById(R.id.help_selector_recycler_view);
        navigationBar = (LinearLayout) rootView.findViewById(R.id.help_selector_navigation_container);
        sync = (ImageButton) rootView.findViewById(R.id.help_selector_sync_button);
        content = (ImageButton) rootView.findViewById(R.id.help_selector_content_button);
        projectButton = (ImageButton) rootView.findViewById(R.id.help_selector_help_center_button);
        upButton = (ImageButton) rootView.findViewById(R.id.help_step_left_button);
        downButton = (ImageButton) rootView.findViewById(R.id.help_step_right_button);
        backButton = (ImageButton) rootView.findViewById(R.id.help_back_button);
        // The fabric button is looked up only in the branch whose slide list includes
        // helpFabricPickerSlide, the one slide that measures it.
        if (!GlobalMethods.inPfaff()) {
            fabricButton = (ImageButton) rootView.findViewById(R.id.help_selector_fabrics_content_button);
        }

        // Vertical manager for the category states. resetGuiTodefault and setupFilterAdapters put
        // it back after a slide has switched to the step or grid manager.
        layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        // The cast requires the host to be a HelpActivity. The tree root of this manager feeds
        // every category state below.
        projectManager = ((HelpActivity) getActivity()).getProjectManager();

        scale = getResources().getDisplayMetrics().density;

        textSize = 18;

        // A separate manager for the step state, so scroll positions applied to steps leave the
        // category manager's position alone.
        stepLinearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        // The order matters: the decorations must exist before setupFilterAdapters adds
        // selectorItemDecoration, and setupGeneralData must parse the project before
        // setupFilterAdapters hands it to the step adapter.
        setupItemDecorations();

        setupGuiButtons();

        setupBackButton();

        setupGeneralData();

        setupFilterAdapters();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Rounds dp to whole pixels. At a density of 2.75, 5 dp gives 13.75 + 0.5 = 14.25,
        // truncated to 14 px, and 8 dp gives 22.5, truncated to 22 px.
        int dp5 = (int) (5 * scale + 0.5f);
        int dp8 = (int) (8 * scale + 0.5f);
        ((ViewGroup) view.findViewById(R.id.help_selector_navigation_container)).setPadding(dp5, dp8, dp5, dp8);

        // The page listener is registered before any adapter is set, so every page change after
        // the slides load is handled.
        setupSlideScrollView();

        // Must be set before the runnables below run, since the sync slides inflate through this
        // field.
        inflater = LayoutInflater.from(getActivity());

        // Both branches build the slides in a runnable posted to the pager. It runs after the
        // current pass, once the controls report the sizes and screen positions that the cut-out
        // masks are drawn from.
        if (GlobalMethods.inPfaff()) {
            slideScrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Fourteen slides. Their order fixes what cases 0 to 13 of the
                    // GlobalMethods.inPfaff() branch of onPageSelected set up.
                    slides = new ArrayList<FrameLayout>() {{
                        add(welcomeSlide());
                        add(syncUnavailableSlide());
                        add(syncAvailableSlide());
                        add(syncConnectedSlide());
                        add(helpCenterSlide());
                        add(helpCenterFilterSlide());
                        add(helpCenterCategorySlide());
                        add(helpCenterProjectSlide());
                        add(projectViewerStepSlide());
                        add(projectViewerVideoSlide());
                        add(projectViewerImageSlide());
                        add(projectViewerSewableSlide());
                        add(projectViewerContentSlide());
                        add(helpCenterEndSlide());
                    }};
                    slideScrollView.setAdapter(new SlidePageAdapter(slides));
                    // The back button is shown again once the slides exist, on top of the first
                    // overlay.
                    backButton.setVisibility(View.VISIBLE);
                }
            });
        } else {
            slideScrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Sixteen slides: the same list plus the two fabric slides at positions 7 and
                    // 14. Cases 0 to 15 of the other branch of onPageSelected follow this order.
                    slides = new ArrayList<FrameLayout>() {{
                        add(welcomeSlide());
                        add(syncUnavailableSlide());
                        add(syncAvailableSlide());
                        add(syncConnectedSlide());
                        add(helpCenterSlide());
                        add(helpCenterFilterSlide());
                        add(helpCenterCategorySlide());
                        add(helpFabricSlide());
                        add(helpCenterProjectSlide());
                        add(projectViewerStepSlide());
                        add(projectViewerVideoSlide());
                        add(projectViewerImageSlide());
                        add(projectViewerSewableSlide());
                        add(projectViewerContentSlide());
                        add(helpFabricPickerSlide());
                        add(helpCenterEndSlide());
                    }};
                    slideScrollView.setAdapter(new SlidePageAdapter(slides));
                    backButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Hides both step arrow buttons, then shows them again only when show is false. Passing true
     * leaves both invisible.
     */
    private void shouldShowSelector(boolean show) {
        downButton.setVisibility(View.INVISIBLE);
        upButton.setVisibility(View.INVISIBLE);
        if (!show) {
            upButton.setVisibility(View.VISIBLE);
            downButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the screen underneath back to its starting look: default icons, the vertical manager,
     * no step decoration, and the filter adapter on the tree root. onPageSelected calls this first
     * on every change, so each case changes only what its slide needs. Removing stepItemDecoration
     * here keeps at most one copy registered, because setToProjectStep adds it without removing
     * it.
     */
    private void resetGuiTodefault() {
        sync.setImageResource(R.mipmap.sync);
        sync.setVisibility(View.VISIBLE);
        content.setImageResource(R.mipmap.content);
        content.setVisibility(View.VISIBLE);
        projectButton.setImageResource(R.mipmap.help_center);
        helpSelectorRecyclerView.setLayoutManager(layoutManager);
        helpSelectorRecyclerView.removeItemDecoration(stepItemDecoration);
        Node root = projectManager.getTreeRoot();
        helpSelectorRecyclerView.setAdapter(selectorFilterAdapter);
        selectorFilterAdapter.setCategoryNode(root);
        selectorFilterAdapter.notifyDataSetChanged();
    }

    /**
     * Parses one of two bundled sample projects by directory path, chosen by
     * GlobalMethods.inPfaff(). The step slides display this project's steps.
     */
    private void setupGeneralData() {
        if (GlobalMethods.inPfaff()) {
            project = projectManager.parseProjectFromDirectoryPath("userguide-project/68003947-Plain_Darts/");
        } else {
            project = projectManager.parseProjectFromDirectoryPath("userguide-project/68009096-Key_Chain_Sequin_Stitches/");
        }
    }

    /**
     * Moves the list to the category that the category slide explains, taking the tree position
     * that fits the build branch.
     */
    private void setToCategory() {
        if (GlobalMethods.inPfaff()) {
            setSewingTechniques();
        } else {
            setSewingInstructions();
        }
    }

    /**
     * Shows the root's second child. Returns without change when the root has fewer than two
     * children: with one child, 2 > 1 holds and the method returns.
     */
    private void setSewingTechniques() {
        Node root = projectManager.getTreeRoot();
        if (2 > root.getChildren().size()) {
            return;
        }
        Node rootNode = root.getChildren().get(1);
        currentCategoryNode = rootNode;
        // Removing before adding keeps one registered copy of the decoration; adding it again on
        // each call would stack its offsets.
        helpSelectorRecyclerView.setAdapter(selectorFilterAdapter);
        helpSelectorRecyclerView.removeItemDecoration(selectorItemDecoration);
        helpSelectorRecyclerView.addItemDecoration(selectorItemDecoration);
        selectorFilterAdapter.setCategoryNode(rootNode);
        selectorFilterAdapter.notifyDataSetChanged();
    }

    /**
     * Works like setSewingTechniques but takes the root's fourth child. It returns unchanged when
     * there are fewer than four, for example three children.
     */
    private void setSewingInstructions() {
        Node root = projectManager.getTreeRoot();
        if (4 > root.getChildren().size()) {
            return;
        }
        Node rootNode = root.getChildren().get(3);
        currentCategoryNode = rootNode;
        helpSelectorRecyclerView.setAdapter(selectorFilterAdapter);
        helpSelectorRecyclerView.removeItemDecoration(selectorItemDecoration);
        helpSelectorRecyclerView.addItemDecoration(selectorItemDecoration);
        selectorFilterAdapter.setCategoryNode(rootNode);
        selectorFilterAdapter.notifyDataSetChanged();
    }

    /**
     * Chooses the project group shown in the grid according to the build branch.
     */
    private void setProject() {
        if (GlobalMethods.inPfaff()) {
            setProjectPfaff();
        } else {
            setProjectHv();
        }
    }

    /**
     * Shows the first child of the root's first child. The guard returns only when the root has no
     * children at all.
     */
    private void setProjectHv() {
        Node root = projectManager.getTreeRoot();
        if (1 > root.getChildren().size()) {
            return;
        }
        Node rootNode = root.getChildren().get(0).getChildren().get(0);
        currentCategoryNode = rootNode;
        helpSelectorRecyclerView.setAdapter(selectorFilterAdapter);
        helpSelectorRecyclerView.removeItemDecoration(selectorItemDecoration);
        helpSelectorRecyclerView.addItemDecoration(selectorItemDecoration);
        selectorFilterAdapter.setCategoryNode(rootNode);
        selectorFilterAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike setProjectHv, this picks its node through Node.find with a fixed id instead of by
     * child position.
     */
    private void setProjectPfaff() {
        Node root = projectManager.getTreeRoot();

        // The demo group is the one the tablet guide shows. Returns, leaving the list unchanged,
        // when the machine's tree does not hold it.
        Node rootNode = root.find("68003931");
        if (rootNode == null) {
            return;
        }

        currentCategoryNode = rootNode;
        helpSelectorRecyclerView.setAdapter(selectorFilterAdapter);
        helpSelectorRecyclerView.removeItemDecoration(selectorItemDecoration);
        helpSelectorRecyclerView.addItemDecoration(selectorItemDecoration);
        selectorFilterAdapter.setCategoryNode(rootNode);
        selectorFilterAdapter.notifyDataSetChanged();
    }

    /**
     * Switches the list to the step adapter with the step manager and card spacing, then marks
     * indexToMark as the selected step. The decoration added here is removed again by
     * resetGuiTodefault on the next page change.
     */
    private void setToProjectStep(int indexToMark) {
        helpSelectorRecyclerView.setLayoutManager(stepLinearLayoutManager);
        helpSelectorRecyclerView.setAdapter(projectStepViewerAdapter);
        helpSelectorRecyclerView.addItemDecoration(stepItemDecoration);
        projectStepViewerAdapter.setSelectedIndex(indexToMark);
    }

    /**
     * Two-column grid for the project slides. Position 0 spans both columns, and so does position
     * 1 outside GlobalMethods.inPfaff(); every other item takes one column. Outside that branch,
     * items 0 and 1 each fill a row and items 2 and 3 share the third row.
     */
    private GridLayoutManager getGridLayoutManager() {
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (!GlobalMethods.inPfaff()) {
                    if (position == 0 || position == 1) {
                        return 2;
                    }
                } else {
                    if (position == 0) {
                        return 2;
                    }
                }
                return 1;
            }
        });
        return glm;
    }

    private LinearLayoutManager getLinearLayoutManager() {
        return new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
    }

    /**
     * Sets the starting icons and enables the two buttons the tour highlights.
     */
    private void setupGuiButtons() {
        sync.setImageResource(R.mipmap.sync);
        sync.setEnabled(true);
        content.setImageResource(R.mipmap.content);
        content.setEnabled(true);
    }

    private void setupSlideScrollView() {
        slideScrollView.addOnPageChangeListener(sliderPageChanged);
        // Keeps up to 15 pages on each side alive. With at most 16 slides, every slide stays
        // created, so a background set on a slide survives swiping away and back.
        slideScrollView.setOffscreenPageLimit(15);
    }

    private void setupBackButton() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(backButtonClicked);
        // Runs after every layout pass and keeps the back button 35 px below the pager's top,
        // following the pager if it moves.
        slideScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                backButton.setY(slideScrollView.getY() + 35);
            }
        });
    }

    /**
     * Resets the list to the tree root with a new filter adapter and the vertical manager, and
     * builds the step adapter from the parsed project. The final slide calls it again, so the
     * screen ends in its starting state. It needs setupGeneralData to have run first, because it
     * passes the project field on.
     */
    private void setupFilterAdapters() {
        currentCategoryNode = projectManager.getTreeRoot();
        selectorFilterAdapter = new HelpSelectorFilterAdapter(getActivity(), null, null,
                currentCategoryNode, "", projectManager);
        helpSelectorRecyclerView.setLayoutManager(layoutManager);
        helpSelectorRecyclerView.removeItemDecoration(selectorItemDecoration);
        helpSelectorRecyclerView.addItemDecoration(selectorItemDecoration);
        helpSelectorRecyclerView.setAdapter(selectorFilterAdapter);
        projectStepViewerAdapter = new HelpProjectStepViewerAdapter(getActivity(), project, null);
    }

    private void setupItemDecorations() {
        // Spacing around each step card: the value GlobalMethods.convertDpToPixel gives for 12 on
        // the left and right, and for 5 on the top and bottom.
        stepItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(
                        GlobalMethods.convertDpToPixel(getActivity(), 12).intValue(),
                        GlobalMethods.convertDpToPixel(getActivity(), 5).intValue(),
                        GlobalMethods.convertDpToPixel(getActivity(), 12).intValue(),
                        GlobalMethods.convertDpToPixel(getActivity(), 5).intValue()
                );
            }
        };
        // With more than one child under currentCategoryNode, every item gets 2 dp below it.
        // Otherwise the first item gets 2 dp below and each later item gets 4 dp on all sides.
        // Each value is the pixel value GlobalMethods.convertDpToPixel returns.
        selectorItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (currentCategoryNode.getChildren().size() > 1) {
                    outRect.set(0,
                            0,
                            0,
                            GlobalMethods.convertDpToPixel(getActivity(), 2).intValue());
                } else {
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.set(0,
                                0,
                                0,
                                GlobalMethods.convertDpToPixel(getActivity(), 2).intValue());
                    } else {
                        outRect.set(GlobalMethods.convertDpToPixel(getActivity(), 4).intValue(),
                                GlobalMethods.convertDpToPixel(getActivity(), 4).intValue(),
                                GlobalMethods.convertDpToPixel(getActivity(), 4).intValue(),
                                GlobalMethods.convertDpToPixel(getActivity(), 4).intValue()
                        );
                    }
                }
            }
        };
    }

    /**
     * Plain slide with no hole; the app name is formatted into the welcome text, which sits 120 dp
     * below the top.
     */
    private FrameLayout welcomeSlide() {
        String string = String.format(getString(R.string.help_welcome), getString(R.string.app_name));
        return createSlide(getString(R.string.tracked_view_help_welcome), string,
                textSize, (int) (120 * scale), null);
    }

    /**
     * Built from an inflated layout instead of createSlide, so it shows an icon beside two text
     * blocks. The group is moved 120 dp down, and the first block uses the branded asset font.
     */
    private FrameLayout syncUnavailableSlide() {
        String text1 = String.format(getString(R.string.help_sync), this.getString(R.string.app_name));
        String text2 = getString(R.string.help_sync_unavailable_machine);
        View syncUnavailableDialogView = inflater.inflate(R.layout.help_sync_unavailable_slide, null);
        ((LinearLayout) syncUnavailableDialogView.findViewById(R.id.sync_unavailable_layout_group)).setY((int) (120 * scale));
        TextView text1TextView = (TextView) syncUnavailableDialogView.findViewById(R.id.sync_text);
        text1TextView.setText(text1);
        text1TextView.setTextColor(getContext().getResources().getColor(R.color.white));
        text1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text1TextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        text1TextView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/" + getString(R.string.branded_font)));
        TextView text2TextView = (TextView) syncUnavailableDialogView.findViewById(R.id.unavailable_sync_text);
        text2TextView.setTextColor(getContext().getResources().getColor(R.color.white));
        text2TextView.setText(text2);
        text2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text2TextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        text2TextView.setTypeface(FlavorUtils.getRegularFont(getActivity()));
        ImageView imageView = syncUnavailableDialogView.findViewById(R.id.unavailable_machine_image);
        imageView.setImageDrawable(getActivity().getDrawable(R.mipmap.sync_dis));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // Unlike createSlide, this slide gets no touch-consuming listener.
        FrameLayout syncUnavailableSlide = new FrameLayout(getActivity());
        syncUnavailableSlide.setTransitionName(getString(R.string.tracked_view_help_sync_unavailable));
        // The layout params and the mask bitmap share this size, so the hole lines up with the
        // pager's coordinates.
        Point viewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        FrameLayout.LayoutParams layoutParamsSyncUnavailable = new FrameLayout.LayoutParams(
                viewSize.x,
                viewSize.y);
        syncUnavailableSlide.setLayoutParams(layoutParamsSyncUnavailable);
        // The sync button's rectangle relative to the pager becomes a hole with 10 px rounded
        // corners.
        final Rect cutOutRect = getRectOfViewRelativeToView(sync, slideScrollView);
        final Rect resizedCutOutRect = resizeRectWithRect(cutOutRect, cutOutRect.width(), cutOutRect.height());
        Bitmap bm = roundCut(viewSize.x, viewSize.y, new ArrayList<Rect>() {{
            add(resizedCutOutRect);
        }}, 10);
        syncUnavailableSlide.setBackground(new BitmapDrawable(getActivity().getResources(), bm));
        syncUnavailableSlide.addView(syncUnavailableDialogView);

        return syncUnavailableSlide;
    }

    /**
     * Follows the same scheme as syncUnavailableSlide, with one text block and the plain sync
     * icon.
     */
    private FrameLayout syncAvailableSlide() {
        String text1 = String.format(getString(R.string.help_sync_available_machine), this.getString(R.string.app_name));

        View syncAvailableDialogView = inflater.inflate(R.layout.help_sync_available_slide, null);
        ((LinearLayout) syncAvailableDialogView.findViewById(R.id.sync_available_layout_group)).setY((int) (120 * scale));
        TextView text1TextView = (TextView) syncAvailableDialogView.findViewById(R.id.available_sync_text);
        text1TextView.setTextColor(getContext().getResources().getColor(R.color.white));
        text1TextView.setText(text1);
        text1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text1TextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        text1TextView.setTypeface(FlavorUtils.getRegularFont(getActivity()));

        ImageView imageView = syncAvailableDialogView.findViewById(R.id.available_machine_image);
        imageView.setImageDrawable(getActivity().getDrawable(R.mipmap.sync));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        FrameLayout syncAvailableSlide = new FrameLayout(getActivity());
        syncAvailableSlide.setTransitionName(getString(R.string.tracked_view_help_sync_available));
        Point viewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        FrameLayout.LayoutParams layoutParamsSyncUnavailable = new FrameLayout.LayoutParams(
                viewSize.x,
                viewSize.y);
        syncAvailableSlide.setLayoutParams(layoutParamsSyncUnavailable);
        // All three sync slides clear the same hole over the sync button.
        final Rect cutOutRect = getRectOfViewRelativeToView(sync, slideScrollView);
        final Rect resizedCutOutRect = resizeRectWithRect(cutOutRect, cutOutRect.width(), cutOutRect.height());
        Bitmap bm = roundCut(viewSize.x, viewSize.y, new ArrayList<Rect>() {{
            add(resizedCutOutRect);
        }}, 10);
        syncAvailableSlide.setBackground(new BitmapDrawable(getActivity().getResources(), bm));
        syncAvailableSlide.addView(syncAvailableDialogView);

        return syncAvailableSlide;
    }

    /**
     * Follows the same scheme with the selected sync icon. The view size is read before the frame
     * is made, which changes nothing.
     */
    private FrameLayout syncConnectedSlide() {
        String text1 = String.format(getString(R.string.help_sync_connected_machine), this.getString(R.string.app_name));

        View syncConnectedDialogView = inflater.inflate(R.layout.help_sync_connected_slide, null);
        ((LinearLayout) syncConnectedDialogView.findViewById(R.id.sync_connected_layout_group)).setY((int) (120 * scale));
        TextView text1TextView = (TextView) syncConnectedDialogView.findViewById(R.id.connected_sync_text);
        text1TextView.setTextColor(getContext().getResources().getColor(R.color.white));
        text1TextView.setText(text1);
        text1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        text1TextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        text1TextView.setTypeface(FlavorUtils.getRegularFont(getActivity()));
        ImageView imageView = syncConnectedDialogView.findViewById(R.id.connected_machine_image);
        imageView.setImageDrawable(getActivity().getDrawable(R.mipmap.sync_sel));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        Point viewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        FrameLayout syncConnectedSlide = new FrameLayout(getActivity());
        syncConnectedSlide.setTransitionName(getString(R.string.tracked_view_help_sync_connected));
        FrameLayout.LayoutParams layoutParamsSyncConnected = new FrameLayout.LayoutParams(
                viewSize.x,
                viewSize.y);
        syncConnectedSlide.setLayoutParams(layoutParamsSyncConnected);

        final Rect cutOutRect = getRectOfViewRelativeToView(sync, slideScrollView);
        final Rect resizedCutOutRect = resizeRectWithRect(cutOutRect, cutOutRect.width(), cutOutRect.height());
        Bitmap bm = roundCut(viewSize.x, viewSize.y, new ArrayList<Rect>() {{
            add(resizedCutOutRect);
        }}, 10);
        syncConnectedSlide.setBackground(new BitmapDrawable(getActivity().getResources(), bm));
        syncConnectedSlide.addView(syncConnectedDialogView);

        return syncConnectedSlide;
    }

    /**
     * Rounded hole over the help center button, with the text 120 dp down.
     */
    private FrameLayout helpCenterSlide() {
        String string = content.getResources().getString(R.string.help_help_center);
        Rect rectOfViewRelativeToView = getRectOfViewRelativeToView(projectButton, slideScrollView);
        final Rect resizedCutOutRect = resizeRectWithRect(rectOfViewRelativeToView, rectOfViewRelativeToView.width(), rectOfViewRelativeToView.height());
        Point size = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        final Bitmap bitmap = roundCut(size.x, size.y, new ArrayList<Rect>() {{ add(resizedCutOutRect); }}, 10);
        return createSlide(getString(R.string.tracked_view_help_home_button), string,
                textSize, (int) (120 * scale), bitmap);
    }

    /**
     * Square hole over the whole selector list. Under GlobalMethods.inPfaff(), the text sits 20 px
     * below the list's bottom screen edge; otherwise it sits at the navigation bar's top screen
     * edge.
     */
    private FrameLayout helpCenterFilterSlide() {
        String string = content.getResources().getString(R.string.help_help_center_filter);

        if (GlobalMethods.inPfaff()) {
            int[] loc_int = new int[2];
            int locationY = 0;
            helpSelectorRecyclerView.getLocationOnScreen(loc_int);
            // Example: a list whose top is 300 px down the screen and whose height is 900 px gives
            // 300 + 900 + 20 = 1220 as the text offset.
            locationY = loc_int[1] + helpSelectorRecyclerView.getHeight();
            locationY += 20;
            Rect rectOfViewRelativeToView = getRectOfViewRelativeToView(helpSelectorRecyclerView, slideScrollView);
            final Rect resizedCutOutRect = resizeRectWithRect(rectOfViewRelativeToView, rectOfViewRelativeToView.width(), rectOfViewRelativeToView.height());
            Point size = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
            final Bitmap bitmap = squareCut(size.x, size.y, new ArrayList<Rect>() {{ add(resizedCutOutRect); }}, 10);
            return createSlide(getString(R.string.tracked_view_help_project_selector_filter), string,
                    textSize, locationY, bitmap);
        } else {
            Rect rectOfViewRelativeToView = getRectOfViewRelativeToView(helpSelectorRecyclerView, slideScrollView);
            final Rect resizedCutOutRect = resizeRectWithRect(rectOfViewRelativeToView, rectOfViewRelativeToView.width(), rectOfViewRelativeToView.height());
            Point size = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
            final Bitmap bitmap = squareCut(size.x, size.y, new ArrayList<Rect>() {{ add(resizedCutOutRect); }}, 10);
            int[] loc_int = new int[2];
            int y = 0;
            navigationBar.getLocationOnScreen(loc_int);
            y = loc_int[1];
            return createSlide(getString(R.string.tracked_view_help_project_selector_filter), string,
                    textSize, y, bitmap);
        }
    }

    /**
     * Only the GlobalMethods.inPfaff() branch draws a hole here. The other branch keeps the flat
     * dim background, and case 6 of onPageSelected later posts a cut-out over the list's second
     * child.
     */
    private FrameLayout helpCenterCategorySlide() {
        String string;
        if (GlobalMethods.inPfaff()) {
            string = content.getResources().getString(R.string.help_help_center_category);

            int[] loc_int = new int[2];
            int locationY = 0;
            helpSelectorRecyclerView.getLocationOnScreen(loc_int);
            locationY = loc_int[1] + helpSelectorRecyclerView.getHeight();
            locationY += 20;
            Rect rectOfViewRelativeToView = getRectOfViewRelativeToView(helpSelectorRecyclerView, slideScrollView);
            final Rect resizedCutOutRect = resizeRectWithRect(rectOfViewRelativeToView, rectOfViewRelativeToView.width(), rectOfViewRelativeToView.height());
            Point size = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
            final Bitmap bitmap = squareCut(size.x, size.y, new ArrayList<Rect>() {{ add(resizedCutOutRect); }}, 10);
            return createSlide(getString(R.string.tracked_view_help_project_selector_filter_category), string,
                    textSize, locationY, bitmap);
        } else {
            string = content.getResources().getString(R.string.help_help_center_category);
            int[] loc_int = new int[2];
            int y = 0;
            navigationBar.getLocationOnScreen(loc_int);
            y = loc_int[1];
            return createSlide(getString(R.string.tracked_view_help_project_selector_filter_category), string,
                    textSize, y, null);
        }
    }

    /**
     * The two text parts are joined with a blank line and placed at half the screen height from
     * GlobalMethods.getScreenHeight. There is no hole at build time; case 7 of onPageSelected
     * posts one over a grid item.
     */
    private FrameLayout helpFabricSlide() {
        String string1 = content.getResources().getString(R.string.help_viewer_fabrics_selector_slide_text1);
        String string2 = content.getResources().getString(R.string.help_viewer_fabrics_selector_slide_text2);
        String string = string1 + "\n \n" + string2;
        int[] loc_int = new int[2];
        int y = 0;
        helpSelectorRecyclerView.getLocationOnScreen(loc_int);
        y = loc_int[1];
        int height = helpSelectorRecyclerView.getHeight();
        int halfy = GlobalMethods.getScreenHeight(getActivity()) / 2;
        return createSlide(getString(R.string.tracked_view_help_fabric_selector), string,
                textSize, halfy, null);
    }

    /**
     * Square hole over fabricButton, which is looked up only in the branch that builds this slide.
     * The text sits at a quarter of the screen height.
     */
    private FrameLayout helpFabricPickerSlide() {
        String string1 = content.getResources().getString(R.string.help_viewer_fabrics_viewer_slide_text1);
        String string2 = content.getResources().getString(R.string.help_viewer_fabrics_viewer_slide_text2);
        String string = string1 + "\n \n" + string2;

        Rect rectOfViewRelativeToView = getRectOfViewRelativeToView(fabricButton, slideScrollView);
        final Rect resizedCutOutRect = resizeRectWithRect(rectOfViewRelativeToView, rectOfViewRelativeToView.width(), rectOfViewRelativeToView.height());
        Point size = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        final Bitmap bitmap = squareCut(size.x, size.y, new ArrayList<Rect>() {{ add(resizedCutOutRect); }}, 10);
        int halfy = GlobalMethods.getScreenHeight(getActivity()) / 4;
        return createSlide(getString(R.string.tracked_view_help_fabric_picker), string,
                textSize, halfy, bitmap);
    }

    /**
     * No hole at build time; onPageSelected adds one over a project tile. The text sits at the
     * pager's Y under GlobalMethods.inPfaff(), otherwise 20 px below the navigation bar's bottom
     * screen edge.
     */
    private FrameLayout helpCenterProjectSlide() {
        String string;
        if (GlobalMethods.inPfaff()) {
            string = getString(R.string.help_help_center_project);
            return createSlide(getString(R.string.tracked_view_help_project_selector_project), string,
                    textSize, (int) slideScrollView.getY(), null);
        } else {
            string = getString(R.string.help_help_center_project);
            int[] loc_int = new int[2];
            int y = 0;
            navigationBar.getLocationOnScreen(loc_int);
            int navigationBarHeight = navigationBar.getHeight();
            y = loc_int[1] + navigationBarHeight;
            y += 20;
            return createSlide(getString(R.string.tracked_view_help_project_selector_project), string,
                    textSize, y, null);
        }
    }

    /**
     * No hole at build time; the step cut-out is posted on selection. The text sits at the help
     * center button's Y, or at the navigation bar's top screen edge.
     */
    private FrameLayout projectViewerStepSlide() {
        String string;
        if (GlobalMethods.inPfaff()) {
            string = getString(R.string.help_project_viewer_step);
            return createSlide(getString(R.string.tracked_view_help_project_viewer_step), string,
                    textSize, (int) projectButton.getY(), null);
        } else {
            string = getString(R.string.help_project_viewer_step);
            int[] loc_int = new int[2];
            int y = 0;
            navigationBar.getLocationOnScreen(loc_int);
            y = loc_int[1];
            return createSlide(getString(R.string.tracked_view_help_project_viewer_step), string,
                    textSize, y, null);
        }
    }

    /**
     * Flat slide whose hole is posted on selection by getImageInStep.
     */
    private FrameLayout projectViewerVideoSlide() {
        String string = getString(R.string.help_project_viewer_video);
        return createSlide(getString(R.string.tracked_view_help_project_viewer_video), string,
                textSize, (int) (120 * scale), null);
    }

    private FrameLayout projectViewerImageSlide() {
        String string = getString(R.string.help_project_viewer_image);
        return createSlide(getString(R.string.tracked_view_help_project_viewer_image), string,
                textSize, (int) (120 * scale), null);
    }

    /**
     * The app name is formatted into the text; the case that shows this slide sets any hole.
     */
    private FrameLayout projectViewerSewableSlide() {
        String string = String.format(getString(R.string.help_project_viewer_sewable), getString(R.string.app_name));
        return createSlide(getString(R.string.tracked_view_help_viewer_sewable), string,
                textSize, (int) (120 * scale), null);
    }

    /**
     * Rounded hole over the content button, with the text 120 dp down.
     */
    private FrameLayout projectViewerContentSlide() {
        String string = getString(R.string.help_help_center_content);
        Rect rectOfViewRelativeToView = getRectOfViewRelativeToView(content, slideScrollView);
        final Rect resizedCutOutRect = resizeRectWithRect(rectOfViewRelativeToView, rectOfViewRelativeToView.width(), rectOfViewRelativeToView.height());
        Point size = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        final Bitmap bitmap = roundCut(size.x, size.y, new ArrayList<Rect>() {{ add(resizedCutOutRect); }}, 10);
        return createSlide(getString(R.string.tracked_view_help_content), string,
                textSize, (int) (120 * scale), bitmap);
    }

    /**
     * Closing slide with the text at a quarter of the screen height and no hole.
     */
    private FrameLayout helpCenterEndSlide() {
        String string = getString(R.string.help_help_center_end);

        int halfy = GlobalMethods.getScreenHeight(getActivity()) / 4;
        return createSlide(getString(R.string.tracked_view_help_end), string,
                textSize, halfy, null);
    }
    
    /**
     * Shared slide builder: a pager-sized frame that consumes touches, a flat translucent black
     * background that backgroundBitmap replaces when given, and one centred text view shifted down
     * by textPlacementY pixels. Slides built without a bitmap can still get a cut-out later, when
     * a posted helper replaces the background.
     */
    private FrameLayout createSlide(String nameTag, String text, int textSize, int textPlacementY, Bitmap backgroundBitmap) {
        FrameLayout slide = createSlideView(nameTag);
        // Consumes every touch that reaches the slide, so taps do not fall through to the controls
        // behind the overlay.
        slide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        Point size = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        FrameLayout.LayoutParams layoutParamsSyncUnavailable = new FrameLayout.LayoutParams(
                size.x,
                size.y);
        slide.setLayoutParams(layoutParamsSyncUnavailable);
        slide.setBackgroundColor(0xCC000000);
        if (backgroundBitmap != null) {
            slide.setBackground(new BitmapDrawable(getActivity().getResources(), backgroundBitmap));
        }
        slide.addView(createTextView(text, textSize, textPlacementY));
        return slide;
    }

    /**
     * Copies the pager's bounds and stores the tag as the transition name. onPageSelected reads
     * that name back as the slide's analytics name.
     */
    private FrameLayout createSlideView(String tag) {
        FrameLayout syncUnavailableSlide = new FrameLayout(getActivity());
        syncUnavailableSlide.setLeft(slideScrollView.getLeft());
        syncUnavailableSlide.setTop(slideScrollView.getTop());
        syncUnavailableSlide.setRight(slideScrollView.getRight());
        syncUnavailableSlide.setBottom(slideScrollView.getBottom());
        syncUnavailableSlide.setTransitionName(tag);
        return syncUnavailableSlide;
    }

    /**
     * Text view as large as the pager, shifted down by textPlacementY. Padding of 60 raw px on
     * each side narrows the width the text wraps in. It is disabled, unselectable and unclickable,
     * so it does not react to touch.
     */
    private TextView createTextView(String text, int textSize, int textPlacementY) {
        Point viewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
        TextView textView = new TextView(getActivity());
        textView.setLeft(0);
        textView.setTop(0);
        textView.setWidth(viewSize.x);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                viewSize.x,
                viewSize.y);
        textView.setLayoutParams(layoutParams);
        textView.setEnabled(false);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTypeface(FlavorUtils.getRegularFont(getActivity()));
        textView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        textView.setTextColor(Color.WHITE);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTextIsSelectable(false);
        textView.setClickable(false);
        textView.setY(textPlacementY);
        textView.setPadding(60, 0, 60, 0);
        return textView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Closes help through the host HelpActivity.
     */
    private View.OnClickListener backButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((HelpActivity) getActivity()).dismissHelp();
        }
    };
    /**
     * Only onPageSelected does any work; the scroll callbacks are empty.
     */
    private ViewPager.OnPageChangeListener sliderPageChanged = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Both branches first restore the base screen, then close the analytics view of the
        // previous slide, then enter the new one and reset its start time. getCurrentItem already
        // returns the new position here, so the exit event names the slide being entered, while
        // lastActiveSlide still holds the one being left.
        @Override
        public void onPageSelected(int position) {
            if (GlobalMethods.inPfaff()) {
                //noinspection ConstantConditions
                View slideView = slideScrollView.getChildAt(position);
                resetGuiTodefault();
                shouldShowSelector(true);
                String lastActiveFragment = slides.get(slideScrollView.getCurrentItem()).getTransitionName();
                // Example: a slide entered at second 1000 and left for the next at second 1042 is
                // reported with 42 seconds.
                APIAnalyticsMethods.viewExited(getContext(), lastActiveSlide, lastActiveFragment == null ? "" : lastActiveFragment, (int) getTimeSpend(startTime));
                switch (position) {
                    case 0:
                        setStartTime();
                        lastActiveSlide = slides.get(0).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_welcome));
                        break;
                    case 1:
                        setStartTime();
                        lastActiveSlide = slides.get(1).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_unavailable));
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 2:
                        setStartTime();
                        lastActiveSlide = slides.get(2).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_available));
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 3:
                        setStartTime();
                        lastActiveSlide = slides.get(3).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_connected));
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 4:
                        setStartTime();
                        lastActiveSlide = slides.get(4).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_home_button));
                        break;
                    case 5:
                        setStartTime();
                        lastActiveSlide = slides.get(5).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_filter));
                        break;
                    case 6:
                        setStartTime();
                        lastActiveSlide = slides.get(6).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_filter_category));
                        // Shows the category list without posting a cut-out, because
                        // helpCenterCategorySlide drew its hole at build time in this branch.
                        setToCategory();
                        break;
                    case 7:
                        setStartTime();
                        lastActiveSlide = slides.get(7).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_project));
                        // The grid must be set before setProject installs the adapter. The posted
                        // getProject then clears a square hole over child 1.
                        helpSelectorRecyclerView.setLayoutManager(getGridLayoutManager());
                        setProject();
                        getProject(slideView, 1);
                        break;
                    case 8:
                        setStartTime();
                        lastActiveSlide = slides.get(8).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_step));
                        // Step state: arrows shown, list on the step adapter scrolled to the top,
                        // and a square hole posted over the first visible step card.
                        shouldShowSelector(false);
                        setToProjectStep(0);
                        stepLinearLayoutManager.scrollToPosition(0);
                        getStep(slideView);
                        break;
                    case 9:
                        setStartTime();
                        lastActiveSlide = slides.get(9).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_video));
                        shouldShowSelector(false);
                        setToProjectStep(2);
                        // Brings step 2 into view with its top 250 px above the list's top, then
                        // posts a rounded hole over the image button of the first visible card.
                        stepLinearLayoutManager.scrollToPositionWithOffset(2, -250);
                        getImageInStep(slideView, 0);
                        break;
                    case 10:
                        setStartTime();
                        lastActiveSlide = slides.get(10).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_image));
                        shouldShowSelector(false);
                        setToProjectStep(0);
                        stepLinearLayoutManager.scrollToPositionWithOffset(0, -250);
                        getImageInStep(slideView, 0);
                        break;
                    case 11:
                        setStartTime();
                        lastActiveSlide = slides.get(11).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_viewer_sewable));
                        shouldShowSelector(false);
                        setToProjectStep(3);
                        // Calls the list's current manager, which setToProjectStep has just made
                        // the step manager. No hole is posted, so the slide keeps its flat
                        // background.
                        helpSelectorRecyclerView.getLayoutManager().scrollToPosition(3);
                        break;
                    case 12:
                        setStartTime();
                        lastActiveSlide = slides.get(12).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_content));
                        shouldShowSelector(true);
                        // Restores the starting adapters while keeping the content-button hole
                        // drawn at build time.
                        setupFilterAdapters();
                        break;
                    case 13:
                        setStartTime();
                        lastActiveSlide = slides.get(13).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_end));
                        break;
                }
            } else {
                //noinspection ConstantConditions
                View slideView = slideScrollView.getChildAt(position);
                resetGuiTodefault();
                shouldShowSelector(true);
                String lastActiveFragment = slides.get(slideScrollView.getCurrentItem()).getTransitionName();
                APIAnalyticsMethods.viewExited(getContext(), lastActiveSlide, lastActiveFragment == null ? "" : lastActiveFragment, (int) getTimeSpend(startTime));
                switch (position) {
                    case 0:
                        setStartTime();
                        lastActiveSlide = slides.get(0).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_welcome));
                        break;
                    case 1:
                        setStartTime();
                        lastActiveSlide = slides.get(1).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_unavailable));
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 2:
                        setStartTime();
                        lastActiveSlide = slides.get(2).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_available));
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 3:
                        setStartTime();
                        lastActiveSlide = slides.get(3).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_sync_connected));
                        sync.setImageResource(R.mipmap.sync_sel);
                        break;
                    case 4:
                        setStartTime();
                        lastActiveSlide = slides.get(4).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_home_button));
                        break;
                    case 5:
                        setStartTime();
                        lastActiveSlide = slides.get(5).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_filter));
                        break;
                    case 6:
                        setStartTime();
                        lastActiveSlide = slides.get(6).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_filter_category));
                        setToCategory();
                        // Square hole over child 1 of the category list, measured once the posted
                        // runnable runs.
                        getFilterCategory(slideView, 1);
                        // (int)(1.0f) is 1, so the offset is the negative of the whole pixel value
                        // that GlobalMethods.convertDpToPixelFloatValue gives for 650.
                        stepLinearLayoutManager.scrollToPositionWithOffset(5, (int)GlobalMethods.convertDpToPixelFloatValue(getActivity(), 650) * (int)(1.0f) * -1);
                        break;
                    case 7:
                        setStartTime();
                        lastActiveSlide = slides.get(7).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_fabric_selector));
                        shouldShowSelector(false);
                        // Fabric selector slide: project grid with a hole over child 1.
                        helpSelectorRecyclerView.setLayoutManager(getGridLayoutManager());
                        setProject();
                        stepLinearLayoutManager.scrollToPosition(0);
                        getProject(slideView, 1);
                        break;
                    case 8:
                        setStartTime();
                        lastActiveSlide = slides.get(8).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_selector_project));
                        shouldShowSelector(false);
                        helpSelectorRecyclerView.setLayoutManager(getGridLayoutManager());
                        setProject();
                        stepLinearLayoutManager.scrollToPosition(0);
                        // Project slide: the same grid, with the hole over child 2.
                        getProject(slideView, 2);
                        break;
                    case 9:
                        setStartTime();
                        lastActiveSlide = slides.get(9).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_step));
                        shouldShowSelector(false);
                        setToProjectStep(0);
                        stepLinearLayoutManager.scrollToPosition(0);
                        getStep(slideView);
                        break;
                    case 10:
                        setStartTime();
                        lastActiveSlide = slides.get(10).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_video));
                        shouldShowSelector(false);
                        setToProjectStep(0);
                        float scaled = getResources().getDisplayMetrics().scaledDensity;
                        // Both factors are truncated before they are multiplied. If the converted
                        // value is 687.5 and scaledDensity is 2.75, the offset is 687 * 2 * -1 =
                        // -1374.
                        stepLinearLayoutManager.scrollToPositionWithOffset(5, (int)GlobalMethods.convertDpToPixelFloatValue(getActivity(), 250) * (int)(scaled) * -1);
                        getImageInStep(slideView, 0);
                        break;
                    case 11:
                        setStartTime();
                        lastActiveSlide = slides.get(11).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_project_viewer_image));
                        shouldShowSelector(false);
                        setToProjectStep(0);
                        scaled = getResources().getDisplayMetrics().scaledDensity;
                        // Uses the same offset formula, for step 1.
                        stepLinearLayoutManager.scrollToPositionWithOffset(1, (int)GlobalMethods.convertDpToPixelFloatValue(getActivity(), 250) * (int)(scaled) * -1);
                        getImageInStep(slideView, 0);
                        break;
                    case 12:
                        setStartTime();
                        lastActiveSlide = slides.get(12).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_viewer_sewable));
                        shouldShowSelector(false);
                        setToProjectStep(4);
                        scaled = getResources().getDisplayMetrics().scaledDensity;
                        // Marks step 4 and scrolls to it with the 100 dp value times the whole
                        // part of scaledDensity.
                        stepLinearLayoutManager.scrollToPositionWithOffset(4, (int)GlobalMethods.convertDpToPixelFloatValue(getActivity(), 100) * (int)(scaled) * -1);
                        getImageInStep(slideView, 0);
                        break;
                    case 13:
                        setStartTime();
                        lastActiveSlide = slides.get(13).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_content));
                        shouldShowSelector(false);
                        setToProjectStep(0);
                        // No scaledDensity factor here, only the negative converted value for 200.
                        stepLinearLayoutManager.scrollToPositionWithOffset(0, (int)GlobalMethods.convertDpToPixelFloatValue(getActivity(), 200) * -1);
                        // Rounded hole over the content button, measured when the posted runnable
                        // runs.
                        getStepWithIcon(slideView, content);
                        break;
                    case 14:
                        setStartTime();
                        lastActiveSlide = slides.get(14).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_fabric_picker));
                        shouldShowSelector(false);
                        setToProjectStep(0);
                        // No cut-out is posted; the slide keeps the square hole over fabricButton
                        // drawn at build time.
                        stepLinearLayoutManager.scrollToPosition(0);
                        break;
                    case 15:
                        setStartTime();
                        lastActiveSlide = slides.get(15).getTransitionName();
                        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help_end));
                        shouldShowSelector(true);
                        // End slide: arrows hidden and starting adapters restored, so the screen
                        // behind ends in its first state.
                        setupFilterAdapters();
                        break;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Builds a pager-sized alpha-only mask. It fills the whole area with translucent black alpha,
     * then clears each rect to full transparency so the control beneath shows through with sharp
     * corners. The 200 by 300 source only seeds createScaledBitmap and is recycled at once.
     */
    private Bitmap squareCut(int x, int y, ArrayList<Rect> rects, int offset) {
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ALPHA_8);
        Bitmap output = Bitmap.createScaledBitmap(bitmap, x, y, false);
        bitmap.recycle();

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setColor(0xCC000000);

        Paint paint2 = new Paint();
        paint2.setColor(getResources().getColor(android.R.color.transparent));
        // CLEAR mode zeroes the pixels under the shape whatever the paint colour is.
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas = new Canvas(output);
        canvas.drawRect(0, 0, x, y, paint);
        for (Rect rect : rects) {
            canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint2);
        }

        return output;
    }

    /**
     * Same mask as squareCut, but each hole has rounded corners, with radius used for both corner
     * radii.
     */
    private Bitmap roundCut(int x, int y, ArrayList<Rect> rects, int radius) {
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ALPHA_8);
        Bitmap output = Bitmap.createScaledBitmap(bitmap, x, y, false);
        bitmap.recycle();

        Paint paint = new Paint();
        paint.setDither(true);
        paint.setColor(0xCC000000);

        Paint paint2 = new Paint();
        paint2.setColor(getResources().getColor(android.R.color.transparent));
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas = new Canvas(output);
        canvas.drawRect(0, 0, x, y, paint);
        for (Rect rect : rects) {
            // A hole that starts above or left of the bitmap is shifted to start at 0 and keeps
            // its size: left -8 and right 40 become 0 and 48.
            float rLeft = rect.left < 0 ? 0 : rect.left;
            float rTop = rect.top < 0 ? 0 : rect.top;
            float rRight = rect.left < 0 ? rect.right - rect.left : rect.right;
            float rBottom = rect.top < 0 ? rect.bottom - rect.top : rect.bottom;
            canvas.drawRoundRect(rLeft, rTop, rRight, rBottom, (float)radius, (float)radius, paint2);
        }

        return output;
    }

    /**
     * Integer centre of the rect: Rect(10, 20, 111, 70) gives (60, 45), since 101 / 2 is 50.
     */
    private Point getCenterOfRect(Rect rectToSize) {
        int width = rectToSize.right - rectToSize.left;
        int height = rectToSize.bottom - rectToSize.top;
        Point topLeft = new Point(rectToSize.left + width / 2, rectToSize.top + height / 2);
        return topLeft;
    }

    /**
     * Returns a rect of the given size centred on rectToSize's centre. Every caller passes the
     * rect's own width and height, which gives back the same bounds: Rect(10, 20, 110, 70) has
     * centre (60, 45) and yields (10, 20, 110, 70).
     */
    private Rect resizeRectWithRect(Rect rectToSize, int width, int height) {
        Point topLeft = getCenterOfRect(rectToSize);
        topLeft = new Point(topLeft.x - width / 2, topLeft.y - height / 2);
        Rect newRect = new Rect(topLeft.x, topLeft.y, topLeft.x + width, topLeft.y + height);
        return newRect;
    }

    /**
     * Subtracts the two screen locations to get targetView's offset from relativeToView, then
     * sizes the rect by targetView's width and height; both views must already be laid out. A 80
     * by 60 target at (500, 300) over a pager at (0, 200) gives Rect(500, 100, 580, 160).
     */
    private Rect getRectOfViewRelativeToView(View targetView, View relativeToView) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int[] loc_int_1 = new int[2];
        targetView.getLocationOnScreen(loc_int_1);
        int[] loc_int_2 = new int[2];
        relativeToView.getLocationOnScreen(loc_int_2);
        int x = loc_int_1[0] - loc_int_2[0];
        int y = loc_int_1[1] - loc_int_2[1];
        Rect rectOfViewRelativeToView = new Rect(x, y, x + targetView.getWidth(), y + targetView.getHeight());
        return rectOfViewRelativeToView;
    }

    /**
     * Posted so it measures after the adapter swap and scroll just requested have been laid out.
     * It takes the visible child at getStepImageAtIndex, clamped to the last child, and clears a
     * rounded hole over its step_presentable_button. Index 5 with 3 children uses child 2; with no
     * children the index becomes -1 and nothing changes.
     */
    private void getImageInStep(View slideView, int getStepImageAtIndex) {
        // One-element arrays let the anonymous runnable store its results in captured final
        // locals.
        final Rect[] cutOutRect = new Rect[1];
        final Rect[] resizedCutOutRect = new Rect[1];
        final Bitmap[] bm = new Bitmap[1];
        final Drawable[] background = new Drawable[1];
        helpSelectorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int index = getStepImageAtIndex;
                if (index >= helpSelectorRecyclerView.getChildCount()) {
                    index = helpSelectorRecyclerView.getChildCount() - 1;
                }
                if (index >= 0) {
                    View view = stepLinearLayoutManager.getChildAt(index);
                    if (view != null) {
                        ImageButton imageButton = (ImageButton) view.findViewById(R.id.step_presentable_button);
                        cutOutRect[0] = getRectOfViewRelativeToView(imageButton, slideScrollView);
                        resizedCutOutRect[0] = resizeRectWithRect(cutOutRect[0], cutOutRect[0].width(), cutOutRect[0].height());
                        final Rect finalResizedCutOutRect = resizedCutOutRect[0];
                        Point slideScrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
                        bm[0] = roundCut(slideScrollViewSize.x, slideScrollViewSize.y, new ArrayList<Rect>() {{
                            add(finalResizedCutOutRect);
                        }}, 10);
                        background[0] = new BitmapDrawable(getActivity().getResources(), bm[0]);
                        if (slideView != null) {
                            slideView.setBackground(background[0]);
                        }
                    }
                }
            }
        });
    }

    /**
     * Square hole around the whole first visible list child. With no children the index becomes -1
     * and the slide keeps its background.
     */
    private void getStep(View slideView) {
        final Rect[] cutOutRect = new Rect[1];
        final Rect[] resizedCutOutRect = new Rect[1];
        final Bitmap[] bm = new Bitmap[1];
        final Drawable[] background = new Drawable[1];
        helpSelectorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int index = 0;
                if (helpSelectorRecyclerView.getChildCount() <= 0) {
                    index = helpSelectorRecyclerView.getChildCount() - 1;
                }
                if (index >= 0) {
                    View view = helpSelectorRecyclerView.getChildAt(index);
                    if (view != null) {
                        cutOutRect[0] = getRectOfViewRelativeToView(view, slideScrollView);
                        resizedCutOutRect[0] = resizeRectWithRect(cutOutRect[0], cutOutRect[0].width(), cutOutRect[0].height());
                        final Rect finalResizedCutOutRect = resizedCutOutRect[0];
                        Point slideScrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
                        bm[0] = squareCut(slideScrollViewSize.x, slideScrollViewSize.y, new ArrayList<Rect>() {{
                            add(finalResizedCutOutRect);
                        }}, 10);
                        background[0] = new BitmapDrawable(getActivity().getResources(), bm[0]);
                        if (slideView != null) {
                            slideView.setBackground(background[0]);
                        }
                    }
                }
            }
        });
    }

    private void getFabricRecyclerView(View slideView, int cutOutIndex) {
        final Rect[] cutOutRect = new Rect[1];
        final Rect[] resizedCutOutRect = new Rect[1];
        final Bitmap[] bm = new Bitmap[1];
        final Drawable[] background = new Drawable[1];
        helpSelectorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout v = (ConstraintLayout) stepLinearLayoutManager.getChildAt(cutOutIndex).findViewById(R.id.fabric_item_container);
                cutOutRect[0] = getRectOfViewRelativeToView(v, slideScrollView);
                resizedCutOutRect[0] = resizeRectWithRect(cutOutRect[0], cutOutRect[0].width(), cutOutRect[0].height());
                final Rect finalResizedCutOutRect = resizedCutOutRect[0];
                Point slideScrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
                bm[0] = roundCut(slideScrollViewSize.x, slideScrollViewSize.y, new ArrayList<Rect>() {{
                    add(finalResizedCutOutRect);
                }}, 10);
                background[0] = new BitmapDrawable(getActivity().getResources(), bm[0]);
                if (slideView != null) {
                    slideView.setBackground(background[0]);
                }
            }
        });
    }

    /**
     * Square hole over the list child at index, skipped when no child exists there. Children are
     * counted among the views currently laid out, not by adapter position.
     */
    private void getFilterCategory(View slideView, int index) {
        final Rect[] cutOutRect = new Rect[1];
        final Rect[] resizedCutOutRect = new Rect[1];
        final Bitmap[] bm = new Bitmap[1];
        final Drawable[] background = new Drawable[1];
        helpSelectorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                View v = helpSelectorRecyclerView.getChildAt(index);
                if (v != null) {
                    cutOutRect[0] = getRectOfViewRelativeToView(v, slideScrollView);
                    resizedCutOutRect[0] = resizeRectWithRect(cutOutRect[0], cutOutRect[0].width(), cutOutRect[0].height());
                    Point slideScrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
                    bm[0] = squareCut(slideScrollViewSize.x, slideScrollViewSize.y, new ArrayList<Rect>() {{
                        add(resizedCutOutRect[0]);
                    }}, 10);
                    background[0] = new BitmapDrawable(getActivity().getResources(), bm[0]);
                    if (slideView != null) {
                        slideView.setBackground(background[0]);
                    }
                }
            }
        });
    }

    /**
     * Rounded hole over any given view, here the content button; skipped when cutOut is null.
     */
    private void getStepWithIcon(View slideView, View cutOut) {
        final Rect[] cutOutRect = new Rect[1];
        final Rect[] resizedCutOutRect = new Rect[1];
        final Bitmap[] bm = new Bitmap[1];
        final Drawable[] background = new Drawable[1];
        helpSelectorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (cutOut != null) {
                    cutOutRect[0] = getRectOfViewRelativeToView(cutOut, slideScrollView);
                    resizedCutOutRect[0] = resizeRectWithRect(cutOutRect[0], cutOutRect[0].width(), cutOutRect[0].height());
                    Point slideScrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
                    bm[0] = roundCut(slideScrollViewSize.x, slideScrollViewSize.y, new ArrayList<Rect>() {{
                        add(resizedCutOutRect[0]);
                    }}, 10);
                    background[0] = new BitmapDrawable(getActivity().getResources(), bm[0]);
                    if (slideView != null) {
                        slideView.setBackground(background[0]);
                    }
                }
            }
        });
    }

    /**
     * Square hole over the laid-out list child at getProjectAtIndex, which in the grid is a
     * project tile. Skipped when that child does not exist.
     */
    private void getProject(View slideView, int getProjectAtIndex) {
        final Rect[] cutOutRect = new Rect[1];
        final Rect[] resizedCutOutRect = new Rect[1];
        final Bitmap[] bm = new Bitmap[1];
        final Drawable[] background = new Drawable[1];
        helpSelectorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                View v = helpSelectorRecyclerView.getChildAt(getProjectAtIndex);
                if (v != null) {
                    cutOutRect[0] = getRectOfViewRelativeToView(v, slideScrollView);
                    resizedCutOutRect[0] = resizeRectWithRect(cutOutRect[0], cutOutRect[0].width(), cutOutRect[0].height());
                    Point slideScrollViewSize = GlobalMethods.getSlideScrollViewSize(getActivity(), slideScrollView);
                    bm[0] = squareCut(slideScrollViewSize.x, slideScrollViewSize.y, new ArrayList<Rect>() {{
                        add(resizedCutOutRect[0]);
                    }}, 10);
                    background[0] = new BitmapDrawable(getActivity().getResources(), bm[0]);
                    if (slideView != null) {
                        slideView.setBackground(background[0]);
                    }
                }
            }
        });
    }

    /**
     * Whole seconds between start and now, both as epoch seconds: a start of 1000 with now at 1042
     * returns 42.
     */
    public long getTimeSpend(long start) {
        long now = System.currentTimeMillis() / 1000L;
        return now - start;
    }

    /**
     * Records the current time in whole seconds. Each onPageSelected case and onResume call this
     * when a view is entered.
     */
    public void setStartTime() {
        startTime = 0L;
        startTime = System.currentTimeMillis() / 1000L;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared so a back press from an earlier session does not name the next screen when this
        // session's help view is closed.
        lastScreenNameForAnalytics = "";
        // Two analytics views are open while the fragment is resumed: the help screen as a whole
        // and the current slide. onPause closes each with the time since it was entered.
        APIAnalyticsMethods.viewEntered(getContext(), getString(R.string.tracked_view_help));
        APIAnalyticsMethods.viewEntered(getContext(), lastActiveSlide);
        setStartTime();
        // The help view shares the slide's start second, so both durations count from this resume.
        helpStartTime = startTime;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the slide view with an empty next name, then the help view with the screen that
        // onBackPressed recorded, or an empty name if none was recorded.
        APIAnalyticsMethods.viewExited(getContext(), lastActiveSlide, "", (int) getTimeSpend(startTime));
        APIAnalyticsMethods.viewExited(getContext(), getString(R.string.tracked_view_help), lastScreenNameForAnalytics, (int) getTimeSpend(helpStartTime));
    }

    /**
     * Not a Fragment callback; it records which screen follows, so that onPause can report it. It
     * casts the context to HelpActivity.
     */
    public void onBackPressed() {
        lastScreenNameForAnalytics = ((HelpActivity) getContext()).getLastActiveFragment();
    }

}
