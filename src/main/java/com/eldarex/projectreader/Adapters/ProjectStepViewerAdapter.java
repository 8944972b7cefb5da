/*
 * Shows a project's step slides as a list of cards, with one row per slide counted by the Project.
 * onCreateViewHolder picks a tablet or phone layout. onBindViewHolder asks the Project for a
 * StepGUIModel at each position, using the device language and selected fabric, then fills in the
 * banner, title, progress, heading, body and a media button. A step may carry a sewable, a
 * presentable image or video, or neither, and each case sets its own icon, padding, click handler
 * and indicator visibility. Taps go to the optional StepCallback with the holder's current
 * position, and the row at selectedIndex gets a highlight background.
 */
package com.eldarex.projectreader.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.eldarex.projectreader.Adapters.ViewerViewHolders.StepViewHolder;
import com.eldarex.projectreader.DataModels.StepGUIModel;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.ViewerCallbacks.StepCallback;
import com.eldarex.projectreader.Project.Classes.Presentable;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.Classes.Sewable;
import com.eldarex.projectreader.R;

/**
 * This adapter can be used to show the selected project's steps. It inflates different layouts
 * for the different screen sizes
 */
public class ProjectStepViewerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Holds the Activity passed to the constructor; it is used for resources, fonts, dp
     * conversion, the private-directory path and Picasso.
     */
    private Context context;
    /**
     * Supplies the row count, the project name, the directory path and the per-position
     * StepGUIModel.
     */
    private Project project;
    /**
     * May be null. Every click handler returns early when it is, and it is also handed to
     * project.getStep.
     */
    @Nullable
    private StepCallback stepCallback;
    /**
     * Position of the highlighted row, starting at 0; onBindViewHolder compares it with each bound
     * position.
     */
    private int selectedIndex;
    /**
     * Fabric name passed to getStep and to the icon lookups, so changing it can change the text
     * and icons of every step.
     */
    private String selectedFabric;
    private boolean projectFromMySewnet;

    /**
     * The only view type; getItemViewType returns it for every position.
     */
    private final int TYPE_STEP = 0;

    public ProjectStepViewerAdapter(Activity activity, Project project, String fabric, @Nullable StepCallback stepCallback, boolean fromMySewnet) {
        this.context = activity;
        this.project = project;
        this.stepCallback = stepCallback;
        this.selectedIndex = 0;
        this.selectedFabric = fabric;
        this.projectFromMySewnet = fromMySewnet;
    }

    @Override
    public int getItemCount() {
        // One row per step slide, so positions run from 0 to the slide count minus one.
        return project.getNumberOfStepSlides();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_STEP;
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // The device class chooses the layout. Both helpers build a holder only for TYPE_STEP and
        // return null otherwise.
        if(GlobalMethods.isTablet(context)) {
            viewHolder = onTabletCreateViewHolder(parent, viewType);
        }
        else {
            viewHolder = onPhoneCreateViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof StepViewHolder) {
            ((StepViewHolder)holder).stepContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(stepCallback == null) {
                        return;
                    }
                    // getLayoutPosition is read when the tap happens rather than using the
                    // position at bind time, so the callback gets where the row sits now even if
                    // rows have moved.
                    stepCallback.onClickStep(holder.getLayoutPosition());
                }
            });
            ((StepViewHolder)holder).contentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(stepCallback == null) {
                        return;
                    }
                    stepCallback.onClickStep(holder.getLayoutPosition());
                }
            });

            // The banner gets a solid color in one flavor and a drawable background in the other.
            if(GlobalMethods.inPfaff()) {
                ((StepViewHolder)holder).bannerContainer.setBackgroundColor(context.getResources().getColor(R.color.pfaff_darkPurple));
            }
            else { // Husqvarna Viking
                ((StepViewHolder)holder).bannerContainer.setBackground(context.getResources().getDrawable(R.mipmap.fabric_top_brown));
            }

            ((StepViewHolder)holder).projectNameTextView.setText(project.getName(GlobalMethods.getDeviceLanguage()));
            ((StepViewHolder)holder).projectNameTextView.setTypeface(FlavorUtils.getRegularFont(context));

            ((StepViewHolder)holder).progressTextView.setText(String.format(context.getResources().getString(R.string.project_viewer_progress_text), position+1, project.getNumberOfStepSlides()));
            ((StepViewHolder)holder).progressTextView.setTypeface(FlavorUtils.getRegularFont(context));

            // The step model is built fresh on every bind from the position, language and current
            // fabric, so a fabric change shows up the next time a row binds.
            StepGUIModel currentStepGUIModel = project.getStep(context, position, GlobalMethods.getDeviceLanguage(), selectedFabric, stepCallback);

            ((StepViewHolder)holder).headingTextView.setText(currentStepGUIModel.getHeadingText());
            ((StepViewHolder)holder).headingTextView.setTypeface(FlavorUtils.getBoldFont(context));

            ((StepViewHolder)holder).bodyTextView.setTypeface(FlavorUtils.getRegularFont(context));
            ((StepViewHolder)holder).bodyTextView.setText(currentStepGUIModel.getBodyText());
            ((StepViewHolder)holder).bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());

            // The image, background, padding, listeners and visibilities are reset before the
            // branches below. Without this, a recycled holder could keep another step's sewable
            // background, padding, click handler or enlarge marker.
            if(!GlobalMethods.inPfaff()) {
                ((StepViewHolder) holder).sewableBackgroundImageView.setImageResource(android.R.color.transparent);
            }
            ((StepViewHolder)holder).presentableButton.setImageResource(android.R.color.transparent);

            if(GlobalMethods.inPfaff()) {
                ((StepViewHolder)holder).bodyTextView.setTextColor(context.getResources().getColor(R.color.textColorStepBody));
                ((StepViewHolder)holder).presentableButton.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            else { // Husqvarna Viking
                ((StepViewHolder)holder).headingTextView.setTextColor(context.getResources().getColor(R.color.husqvarna_viking_text_black));
                ((StepViewHolder)holder).bodyTextView.setTextColor(context.getResources().getColor(R.color.husqvarna_viking_text_black));
                ((StepViewHolder)holder).presentableButton.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
            ((StepViewHolder)holder).presentableButton.setPadding(0,0,0,0);
            ((StepViewHolder)holder).presentableButton.setOnClickListener(null);
            ((StepViewHolder)holder).presentableButton.setOnTouchListener(null);
            ((StepViewHolder)holder).presentableButton.setVisibility(View.VISIBLE);
            ((StepViewHolder)holder).enlargeImageView.setVisibility(View.INVISIBLE);

            // A sewable takes priority: when a step has both, only the sewable branch runs and the
            // presentable is ignored.
            Sewable currentSewable = currentStepGUIModel.getStepSewable();
            Presentable currentPresentable = currentStepGUIModel.getStepPresentable();
            if(currentSewable != null) {
                if(!GlobalMethods.inPfaff()) {
                    ((StepViewHolder) holder).projectPlayButton.setVisibility(View.GONE);
                }

                if(!GlobalMethods.inPfaff()){
                    ((StepViewHolder) holder).sewableBackgroundImageView.setImageResource(R.mipmap.background_sewable);
                }

                // Picasso loads the icon from a file URI built from the app's private directory,
                // the project's directory path and the sewable's icon source for the current
                // language and fabric.
                Picasso.with(context).load("file://"
                        + context.getDir("", Context.MODE_PRIVATE) + project.getDirectoryPath()
                        + currentSewable.getIconFileSource(GlobalMethods.getDeviceLanguage(), selectedFabric))
                .into(((StepViewHolder) holder).presentableButton);

                // Sewable icons get a dark grey background in one flavor and 30 dp of top and
                // bottom padding in both. The reset above clears that padding for other kinds of
                // step.
                if(GlobalMethods.inPfaff()) {
                    ((StepViewHolder)holder).presentableButton.setBackgroundColor(context.getResources().getColor(R.color.pfaff_darkgrey));
                }

                ((StepViewHolder)holder).presentableButton.setPadding(0,
                        GlobalMethods.convertDpToPixel(context, 30).intValue(), 0,
                        GlobalMethods.convertDpToPixel(context, 30).intValue());

                ((StepViewHolder)holder).presentableButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(stepCallback == null) {
                            return;
                        }
                        stepCallback.onClickSewable(holder.getLayoutPosition());
                    }
                });

                // In the other flavor, this listener swaps the sewable background to its selected
                // image on press and back on release or cancel.
                if(!GlobalMethods.inPfaff()) {
                    ((StepViewHolder) holder).presentableButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    ((StepViewHolder) holder).sewableBackgroundImageView.setImageResource(R.mipmap.background_sewable_sel);
                                    break;

                                case MotionEvent.ACTION_UP:
                                    ((StepViewHolder) holder).sewableBackgroundImageView.setImageResource(R.mipmap.background_sewable);
                                    break;

                                case MotionEvent.ACTION_CANCEL:
                                    ((StepViewHolder) holder).sewableBackgroundImageView.setImageResource(R.mipmap.background_sewable);
                                    break;
                            }
                            // Returning false leaves the touch unconsumed, so the click listener
                            // still fires and calls onClickSewable.
                            return false;
                        }
                    });
                }
            } else if(currentPresentable != null) {
                // The presentable icon is loaded the same way as the sewable one, from the private
                // directory, the project path and the language- and fabric-specific source.
                Picasso.with(context).load("file://"
                        + context.getDir("", Context.MODE_PRIVATE) + project.getDirectoryPath()
                        + currentPresentable.getIconFileSource(GlobalMethods.getDeviceLanguage(), selectedFabric))
                        .into(((StepViewHolder) holder).presentableButton);

                // An image shows the enlarge marker and opens the image callback. A video shows
                // the play button in the other flavor and opens the video callback. Any other type
                // gets only its icon and no click handler, because the reset removed the old one.
                switch(currentPresentable.getType()) {
                    case Image:
                        if(!GlobalMethods.inPfaff()) {
                            ((StepViewHolder) holder).projectPlayButton.setVisibility(View.GONE);
                        }

                        ((StepViewHolder) holder).enlargeImageView.setVisibility(View.VISIBLE);

                        ((StepViewHolder)holder).presentableButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(stepCallback == null) {
                                    return;
                                }
                                stepCallback.onClickPresentableImage(holder.getLayoutPosition());
                            }
                        });
                        break;
                    case Video:
                        if(!GlobalMethods.inPfaff()) {
                            ((StepViewHolder )holder).projectPlayButton.setVisibility(View.VISIBLE);
                            ((StepViewHolder )holder).projectPlayButton.setImageResource(R.mipmap.project_play);
                        }

                        ((StepViewHolder) holder).presentableButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(stepCallback == null) {
                                    return;
                                }

                                stepCallback.onClickPresentableVideo(holder.getLayoutPosition());
                            }
                        });
                        break;
                    default:
                        if(!GlobalMethods.inPfaff()) {
                            ((StepViewHolder) holder).projectPlayButton.setVisibility(View.GONE);
                        }
                        break;
                }

            } else {
                // With no media, the button and the enlarge marker are set to GONE and take no
                // space in the card.
                if(!GlobalMethods.inPfaff()) {
                    ((StepViewHolder) holder).projectPlayButton.setVisibility(View.GONE);
                }
                ((StepViewHolder) holder).presentableButton.setVisibility(View.GONE);
                ((StepViewHolder) holder).enlargeImageView.setVisibility(View.GONE);
            }

            ((StepViewHolder)holder).stepContainer.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            // The background was cleared just above and is set here only for the selected row, so
            // a recycled holder never keeps an old highlight.
            if(selectedIndex == position) {

                if(GlobalMethods.inPfaff()) {
                    ((StepViewHolder) holder).stepContainer.setBackgroundColor(context.getResources().getColor(R.color.pfaff_selector));
                } else {
                    ((StepViewHolder) holder).stepContainer.setBackgroundColor(context.getResources().getColor(R.color.husqvarna_viking_selector_group_pressed));
                }
            }
        }
    }

    /**
     * This method will create a view holder for a tablet layout
     */
    private RecyclerView.ViewHolder onTabletCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null for any view type other than TYPE_STEP.
        RecyclerView.ViewHolder viewHolder = null;
        View inflateLayout;

        switch(viewType) {
            case TYPE_STEP:
                inflateLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.tablet_viewer_step, parent, false);
                // Tablet cards are 550 dp wide and as tall as the parent minus 10 dp. For example,
                // if the parent is 800 px high and 10 dp comes to 20 px, the card is 780 px high.
                inflateLayout.getLayoutParams().width = GlobalMethods.convertDpToPixel(context, 550).intValue();
                inflateLayout.getLayoutParams().height = parent.getHeight() - GlobalMethods.convertDpToPixel(context, 10).intValue();
                viewHolder = new StepViewHolder(inflateLayout);
                break;

            default:
                break;
        }

        return viewHolder;
    }

    /**
     * This method will create a view holder for a phone layout
     */
    private RecyclerView.ViewHolder onPhoneCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View inflateLayout;

        switch(viewType) {
            case TYPE_STEP:
                // The phone layout keeps the sizes from its own layout file.
                inflateLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewer_step, parent, false);
                viewHolder = new StepViewHolder(inflateLayout);
                break;

            default:
                break;
        }

        return viewHolder;
    }

    /**
     * Setter method to change the currently selected step
     */
    public void setSelectedIndex(int selectedIndex) {
        // Stores the index and returns early when it is unchanged. It doesn't rebind, so the
        // highlight in onBindViewHolder follows the new value only as rows are next bound.
        if(this.selectedIndex == selectedIndex) {
            return;
        }
        this.selectedIndex = selectedIndex;
    }

    /**
     * Setter method used to change the fabric used in the project and the selected step
     */
    public void updateFabricSelection(String fabricName, int entriesSelected) {
        // Both changes take effect on the next bind, where the new fabric can change the step text
        // from getStep and the icons from getIconFileSource.
        this.selectedFabric = fabricName;
        setSelectedIndex(entriesSelected);
    }
}
