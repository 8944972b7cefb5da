/*
 * Holds the header row of the registration list. The logo image, the info text and the
 * required-fields text are found once by id, so the adapter can set them when binding without
 * repeating the lookups.
 */
package com.eldarex.projectreader.Adapters.RegisterViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.projectreader.R;

public class RegisterHeaderViewHolder extends RecyclerView.ViewHolder {

    public ImageView mySewnetLogoImageView;
    public TextView registerInfoTextView;
    public TextView requiredFieldsTextView;

    public RegisterHeaderViewHolder(View itemView) {

        super(itemView);

        mySewnetLogoImageView = (ImageView) itemView.findViewById(R.id.register_mysewnet_logo_image_view);
        registerInfoTextView = (TextView) itemView.findViewById(R.id.register_info_text_view);
        requiredFieldsTextView = (TextView) itemView.findViewById(R.id.register_required_fields_text_view);
    }
}
