/*
 * Holds the row with the register text view. It is found once by id, so the adapter can bind it
 * without a lookup on every bind.
 */
package com.eldarex.projectreader.Adapters.LoginViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldarex.projectreader.R;

public class LoginRegisterViewHolder extends RecyclerView.ViewHolder {

    public TextView registerTextView;

    public LoginRegisterViewHolder(View itemView) {

        super(itemView);

        registerTextView = (TextView) itemView.findViewById(R.id.login_register_text_view);
    }
}
