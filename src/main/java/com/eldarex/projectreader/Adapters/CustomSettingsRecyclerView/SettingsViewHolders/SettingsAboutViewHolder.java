/*
 * Holds the label and separator of an about row in the settings list. Taps are forwarded to an
 * optional callback, together with the row's adapter position.
 */
package com.eldarex.projectreader.Adapters.CustomSettingsRecyclerView.SettingsViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldarex.projectreader.Interfaces.SettingsCallbacks.SettingsViewHolderCallback;
import com.eldarex.projectreader.R;

import javax.annotation.Nullable;

public class SettingsAboutViewHolder extends RecyclerView.ViewHolder{

    public TextView aboutTextView;
    public View separator;
    @Nullable
    private SettingsViewHolderCallback settingsViewHolderCallback;

    public SettingsAboutViewHolder(View itemView, @Nullable final SettingsViewHolderCallback settingsViewHolderCallback) {
        super(itemView);
        this.settingsViewHolderCallback = settingsViewHolderCallback;

        aboutTextView = itemView.findViewById(R.id.settings_about_text_view);
        separator = itemView.findViewById(R.id.settings_about_separator);


        // The listener sits on the root item view, so a tap anywhere in the row counts. With a
        // null callback, the tap does nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(settingsViewHolderCallback != null){
                    settingsViewHolderCallback.onClick(getAdapterPosition());
                }
            }
        });
    }
}
