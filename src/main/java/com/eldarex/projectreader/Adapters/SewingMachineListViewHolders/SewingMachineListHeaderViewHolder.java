/*
 * Holds the single text view of a section header in the sewing machine list; it registers no
 * listeners, so header rows do not respond to taps.
 */
package com.eldarex.projectreader.Adapters.SewingMachineListViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldarex.projectreader.R;

public class SewingMachineListHeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView headerTextView;

    public SewingMachineListHeaderViewHolder(View itemView) {
        super(itemView);
        this.headerTextView = itemView.findViewById(R.id.sewing_machine_list_header_text_view);
    }
}
