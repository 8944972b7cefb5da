/*
 * Holds the registration list row with the login text view. It is found once by id, so the adapter
 * can bind it without a lookup on every bind.
 */
package com.eldarex.projectreader.Adapters.RegisterViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldarex.projectreader.R;

public class RegisterLoginViewHolder extends RecyclerView.ViewHolder {

    public TextView loginTextView;

    public RegisterLoginViewHolder(View itemView) {

        super(itemView);

        this.loginTextView = (TextView) itemView.findViewById(R.id.register_login_text_view);
    }
}
