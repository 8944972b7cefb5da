/*
 * Holds the single text view of a section header row in the settings list. It sets no click
 * listener, so headers do not respond to taps.
 */
package com.eldarex.projectreader.Adapters.CustomSettingsRecyclerView.SettingsViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldarex.projectreader.R;

public class SettingsHeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView headerTextView;
    public SettingsHeaderViewHolder(View itemView) {
        super(itemView);
        headerTextView = itemView.findViewById(R.id.settings_section_header_text_view);
    }
}
