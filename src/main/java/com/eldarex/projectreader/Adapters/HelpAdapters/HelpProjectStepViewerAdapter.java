package com.eldarex.projectreader.Adapters.HelpAdapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.eldarex.projectreader.Adapters.ViewerViewHolders.StepViewHolder;
import com.eldarex.projectreader.DataModels.StepGUIModel;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.ViewerCallbacks.StepCallback;
import com.eldarex.projectreader.Project.Classes.Presentable;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.Classes.Sewable;
import com.eldarex.projectreader.R;

/**
 * Adapter for the step viewer recycler view
 */

public class HelpProjectStepViewerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // View Types
    private final int TYPE_STEP = 0;

    // The activity
    private Context context;
    // The project
    private Project project;
    // The callbacks
    @Nullable
    private StepCallback stepCallback;

    // Indexers
    private int selectedIndex;

    // Measurements
    private float scale;

    /**
     * The public constructor to create the step adapter
     */

    public HelpProjectStepViewerAdapter(Activity context, Project project, @Nullable StepCallback stepCallback) {
        // Set fields
        this.context = context;
        // The project supplies both the item count and each step's content.
        this.project = project;
        this.stepCallback = stepCallback;
        // Step 0 starts highlighted. The density read below converts the phone banner padding to
        // pixels.
        this.selectedIndex = 0;

        // Get the scale
        this.scale = context.getResources().getDisplayMetrics().density;
    }

    /**
     * One item per step slide.
     */
    @Override
    public int getItemCount() {

        // Return the number of steps
        return project.getNumberOfStepSlides();
    }

    @Override
    public int getItemViewType(int position) {

        // Return the default type step
        return TYPE_STEP;
    }

    /**
     * The tablet layout is sized in code at creation; the phone layout keeps the size from its own
     * layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Check if it's a tablet
        if (GlobalMethods.isTablet(context)) {
            // Tablet layout
            return onTabletCreateViewHolder(parent, viewType);
        } else {
            // Phone layout
            return onPhoneCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Handle the view holder types
        if (holder instanceof StepViewHolder) {

            // Step View Holder
            final StepViewHolder stepViewHolder = (StepViewHolder) holder;

            // Step click
            stepViewHolder.stepContainer.setOnClickListener(new View.OnClickListener() {
                // The position is read at click time, not captured at bind, so a holder that has
                // moved still reports its current position. With no callback, clicks are ignored.
                @Override
                public void onClick(View v) {

                    // Check if step callback is null
                    if (stepCallback == null) {
                        return;
                    }

                    // Notify the step click
                    stepCallback.onClickStep(stepViewHolder.getLayoutPosition());
                }
            });

            // Content click
            stepViewHolder.contentContainer.setOnClickListener(new View.OnClickListener() {
                // Tapping the content does the same as tapping the step.
                @Override
                public void onClick(View v) {

                    // Check if step callback is null
                    if (stepCallback == null) {
                        return;
                    }

                    // Notify the step click
                    stepCallback.onClickStep(stepViewHolder.getLayoutPosition());
                }
            });

            // Set Pfaff
            if (GlobalMethods.inPfaff()) {
                // When inPfaff() is true the banner is a plain color; otherwise it is a drawable.
                stepViewHolder.bannerContainer.setBackgroundColor(context.getResources().getColor(R.color.pfaff_darkPurple));
            } else {
                stepViewHolder.bannerContainer.setBackground(context.getResources().getDrawable(R.mipmap.fabric_top_brown));
            }

            if (!GlobalMethods.isTablet(context)) {
                // The cast applies after the multiply, so a density of 2.625 gives 39 px for 15.
                // Tablets keep the padding from the layout.
                stepViewHolder.bannerContainer.setPadding((int) (scale * 15), (int) (scale * 10), (int) (scale * 15), (int) (scale * 10));
            }

            // Settup the page
            stepViewHolder.projectNameTextView.setText(project.getName(GlobalMethods.getDeviceLanguage()));
            stepViewHolder.projectNameTextView.setTypeface(FlavorUtils.getRegularFont(context));

            // Progress is shown 1-based: position 0 of 12 slides is passed as 1 and 12.
            stepViewHolder.progressTextView.setText(String.format(context.getResources().getString(R.string.project_viewer_progress_text), ((position + 1)), project.getNumberOfStepSlides()));
            stepViewHolder.progressTextView.setTypeface(FlavorUtils.getRegularFont(context));

            // Setup the step
            StepGUIModel model = project.getStep(context, position, GlobalMethods.getDeviceLanguage(), "", stepCallback);
            // The step model is built on every bind, using the device language and the same
            // callback as the click handlers.
            stepViewHolder.headingTextView.setText(model.getHeadingText());
            stepViewHolder.headingTextView.setTypeface(FlavorUtils.getRegularFont(context));

            stepViewHolder.bodyTextView.setTypeface(FlavorUtils.getRegularFont(context));
            stepViewHolder.bodyTextView.setText(model.getBodyText());
            // Lets links in the body text respond to taps.
            stepViewHolder.bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            stepViewHolder.bodyTextView.setTextColor(context.getResources().getColor(R.color.textColorStepBody));

            // Reset the presentable button
            stepViewHolder.presentableButton.setImageResource(android.R.color.transparent);
            if (GlobalMethods.inPfaff()) {
                stepViewHolder.presentableButton.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                stepViewHolder.presentableButton.setBackgroundColor(context.getResources().getColor(R.color.husqvarna_viking_project_item_background));
            }
            // Holders are recycled, so the button's image, background, padding, listener and
            // visibility are reset here. The branches below then set them for this step.
            stepViewHolder.presentableButton.setPadding(0, 0, 0, 0);
            stepViewHolder.presentableButton.setOnClickListener(null);
            stepViewHolder.presentableButton.setVisibility(View.VISIBLE);
            stepViewHolder.enlargeImageView.setVisibility(View.INVISIBLE);

            // Check if the step contains a sewable
            Sewable sewable = model.getStepSewable();
            Presentable presentable = model.getStepPresentable();
            // A sewable takes precedence. The presentable is used only when there is no sewable.
            if (sewable != null) {

                // Hide the play video button.
                if (!GlobalMethods.inPfaff()) {
                    // The play button is only changed when inPfaff() is false.
                    stepViewHolder.projectPlayButton.setVisibility(View.GONE);
                }

                // Update the image via Picasso
                String imageUrl = Constants.gethelpAssetsPath() + sewable.getIconFileSource(GlobalMethods.getDeviceLanguage(), "");
                // Picasso loads the icon asynchronously. The transparent image set above shows
                // until the icon arrives.
                Picasso
                        .with(context)
                        .load(Constants.gethelpAssetsPath() + sewable.getIconFileSource(GlobalMethods.getDeviceLanguage(), ""))
                        .into(stepViewHolder.presentableButton);

                if (GlobalMethods.inPfaff()) {
                    stepViewHolder.presentableButton.setBackgroundColor(context.getResources().getColor(R.color.pfaff_darkgrey));
                } else {
                    stepViewHolder.presentableButton.setBackground(context.getDrawable(R.mipmap.background_sewable));
                }
                // Vertical padding of 30, passed through convertDpToPixel, frames the sewable icon
                // on its background.
                stepViewHolder.presentableButton.setPadding(0, GlobalMethods.convertDpToPixel(context, 30).intValue(), 0, GlobalMethods.convertDpToPixel(context, 30).intValue());
                // Add the on click listener
                stepViewHolder.presentableButton.setOnClickListener(new View.OnClickListener() {
                    // Tapping a sewable icon reports onClickSewable with the holder's current
                    // position.
                    @Override
                    public void onClick(View v) {

                        // Check if null
                        if (stepCallback == null) {
                            return;
                        }

                        // Call the interface
                        stepCallback.onClickSewable(stepViewHolder.getLayoutPosition());
                    }
                });
            } else if (presentable != null) {

                // Update the image via Picasso
                String imageUrl = Constants.gethelpAssetsPath() + presentable.getIconFileSource(GlobalMethods.getDeviceLanguage(), "");
                Picasso
                        .with(context)
                        .load(Constants.gethelpAssetsPath() + presentable.getIconFileSource(GlobalMethods.getDeviceLanguage(), ""))
                        .into(stepViewHolder.presentableButton);

                // Check the type of presentable
                switch (presentable.getType())
                {
                    // Only image presentables show the enlarge icon, which stays INVISIBLE from
                    // the reset otherwise.
                    case Image: {
                        // Hide the play button
                        if (!GlobalMethods.inPfaff()) {
                            stepViewHolder.projectPlayButton.setVisibility(View.GONE);
                        }
                        stepViewHolder.enlargeImageView.setVisibility(View.VISIBLE);
                        stepViewHolder.presentableButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Check if null
                                if (stepCallback == null) {
                                    return;
                                }

                                // Call the interface for a image presentable
                                stepCallback.onClickPresentableImage(stepViewHolder.getLayoutPosition());
                            }
                        });
                    }
                    break;
                    // Video presentables report their own click. When inPfaff() is false they also
                    // show the play icon.
                    case Video: {

                        // Show the play button outside Pfaff
                        if (!GlobalMethods.inPfaff()) {
                            stepViewHolder.projectPlayButton.setVisibility(View.VISIBLE);
                            stepViewHolder.projectPlayButton.setImageResource(R.mipmap.project_play);
                        }

                        stepViewHolder.presentableButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Check if null
                                if (stepCallback == null) {
                                    return;
                                }

                                // Call the interface for a video presentable
                                stepCallback.onClickPresentableVideo(stepViewHolder.getLayoutPosition());
                            }
                        });
                    }
                    break;

                    // Other presentable types keep the null listener set above, so tapping the
                    // icon does nothing.
                    default: {
                        // Hide the play button
                        if (!GlobalMethods.inPfaff()) {
                            stepViewHolder.projectPlayButton.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            } else {

                // Hide the play button
                if (!GlobalMethods.inPfaff()) {
                    stepViewHolder.projectPlayButton.setVisibility(View.GONE);
                }
                // When there is neither a sewable nor a presentable, the button and enlarge icon
                // are GONE so they take no space.
                stepViewHolder.presentableButton.setVisibility(View.GONE);
                stepViewHolder.enlargeImageView.setVisibility(View.GONE);

            }

            // Settup the selected index
            stepViewHolder.stepContainer.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            // The background was cleared first, so a recycled holder doesn't keep an old
            // highlight. Only the selectedIndex position is highlighted.
            if (selectedIndex == position) {
                if (GlobalMethods.inPfaff()) {
                    stepViewHolder.stepContainer.setBackgroundColor(context.getResources().getColor(R.color.pfaff_selector));
                } else {
                    stepViewHolder.stepContainer.setBackgroundColor(context.getResources().getColor(R.color.husqvarna_viking_selector_group_pressed));
                }
            }
        }
    }

    /**
     * Handle the specific tablet creation of the step view
     *
     * @param parent   parent
     * @param viewType int
     * @return RecyclerView.ViewHolder
     */
    private RecyclerView.ViewHolder onTabletCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflated view
        View view;

        switch (viewType) {
            // Items are 550 wide after convertDpToPixel. Their height is the parent's height less
            // 10 converted the same way, so the parent must already be laid out for the height to
            // be meaningful.
            case TYPE_STEP: {
                // Inflate the view
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tablet_viewer_step, parent, false);
                // Set the size of the item in this horizontal listview.
                view.getLayoutParams().width = GlobalMethods.convertDpToPixel(context, 550).intValue();
                view.getLayoutParams().height = parent.getHeight() - GlobalMethods.convertDpToPixel(context, 10).intValue();
                // Create the view holder
                return new StepViewHolder(view);
            }
        }

        // Default return view holder
        return null;
    }

    /**
     * Handle the specific phone creation of the step view
     *
     * @param parent   parent
     * @param viewType int
     * @return RecyclerView.ViewHolder
     */
    private RecyclerView.ViewHolder onPhoneCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflated view
        View view;

        switch (viewType) {
            // The phone item uses the size set in viewer_step.
            case TYPE_STEP: {
                // Inflate the view
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewer_step, parent, false);
                // Create the view holder
                return new StepViewHolder(view);
            }
        }

        // Default return view holder
        return null;
    }

    /**
     * Sets the selected index.
     *
     * @param selectedIndex to select.
     */
    public void setSelectedIndex(int selectedIndex) {

        // Check if already selected
        if (this.selectedIndex == selectedIndex) {
            // Only stores the index. No notify call is made, so the caller must rebind the old and
            // new positions for the highlight to move.
            return;
        }

        // Set the new selected index
        this.selectedIndex = selectedIndex;
    }

}
