/*
 * Holds the header row of the login list. The logo image and the info text view are looked up once
 * here, so the adapter can fill them when binding without searching the layout again.
 */
package com.eldarex.projectreader.Adapters.LoginViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.projectreader.R;

public class LoginHeaderViewHolder extends RecyclerView.ViewHolder {

    public ImageView mySewnetLogoImageView;
    public TextView loginInfoTextView;

    public LoginHeaderViewHolder(View itemView) {

        super(itemView);

        mySewnetLogoImageView = (ImageView) itemView.findViewById(R.id.login_mysewnet_logo_image_view);
        loginInfoTextView = (TextView) itemView.findViewById(R.id.login_info_text_view);
    }
}
