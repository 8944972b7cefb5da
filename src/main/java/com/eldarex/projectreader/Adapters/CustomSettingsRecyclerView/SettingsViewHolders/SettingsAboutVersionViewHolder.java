/*
 * Holds the two text views of the settings row that shows version information. Taps anywhere on
 * the row are reported to an optional callback, together with the row's adapter position.
 */
package com.eldarex.projectreader.Adapters.CustomSettingsRecyclerView.SettingsViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldarex.projectreader.Interfaces.SettingsCallbacks.SettingsViewHolderCallback;
import com.eldarex.projectreader.R;

import javax.annotation.Nullable;

public class SettingsAboutVersionViewHolder extends RecyclerView.ViewHolder {

    public TextView aboutVersionTextView;
    public TextView appVersionTextView;
    @Nullable
    private SettingsViewHolderCallback settingsViewHolderCallback;

    public SettingsAboutVersionViewHolder(View itemView, @Nullable final SettingsViewHolderCallback settingsViewHolderCallback) {
        super(itemView);
        this.settingsViewHolderCallback = settingsViewHolderCallback;
        aboutVersionTextView = itemView.findViewById(R.id.settings_about_version_text_view);
        appVersionTextView = itemView.findViewById(R.id.settings_app_version_textview);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(settingsViewHolderCallback!=null){
                    // getAdapterPosition() is read at tap time, so it reflects the row's current
                    // place in the adapter. It can be RecyclerView.NO_POSITION (-1) while an
                    // update is pending, and that value is passed on unchanged.
                    settingsViewHolderCallback.onClick(getAdapterPosition());
                }
            }
        });

    }
}
