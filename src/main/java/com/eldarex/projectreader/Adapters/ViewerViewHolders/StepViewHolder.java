/*
 * Caches the views of one step item in the viewer. The banner area has the project name and
 * progress text. The content area has a heading, a body, a background image, a button, an enlarge
 * image and a play image. The lookups happen once per holder, so the views can be refilled each
 * time the holder is reused. No listeners are set here.
 */
package com.eldarex.projectreader.Adapters.ViewerViewHolders;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.projectreader.R;

public class StepViewHolder extends RecyclerView.ViewHolder {
    public ConstraintLayout stepContainer;
    public ConstraintLayout bannerContainer;
    public ConstraintLayout contentContainer;
    public TextView projectNameTextView;
    public TextView progressTextView;

    public TextView headingTextView;
    public TextView bodyTextView;
    public ImageView sewableBackgroundImageView;
    public ImageButton presentableButton;
    public ImageView enlargeImageView;
    public ImageView projectPlayButton;


    public StepViewHolder(View view) {
        super(view);

        //container for complete step item
        this.stepContainer = view.findViewById(R.id.viewer_step_container);

        //container for banner area of step item
        this.bannerContainer = view.findViewById(R.id.viewer_banner_container);
        //container for content area of step item
        this.contentContainer = view.findViewById(R.id.viewer_content_container);

        //textviews for banner area
        this.projectNameTextView = view.findViewById(R.id.step_project_name_text_view);
        // Progress and project name are separate views, so each can be updated on its own when the
        // same holder shows a different step.
        this.progressTextView = view.findViewById(R.id.step_progress_text_view);

        //heading, body, and images for content area
        this.headingTextView = view.findViewById(R.id.step_heading_text_view);
        this.bodyTextView = view.findViewById(R.id.step_body_text_view);

        // findViewById returns null when the inflated layout has no view with that id, so a layout
        // without one of these elements leaves the matching field null.
        this.sewableBackgroundImageView = view.findViewById(R.id.step_sewable_background_image);
        this.presentableButton = view.findViewById(R.id.step_presentable_button);
        this.enlargeImageView = view.findViewById(R.id.step_enlarge_image_view);
        this.projectPlayButton = view.findViewById(R.id.step_project_play_image);

    }
}
