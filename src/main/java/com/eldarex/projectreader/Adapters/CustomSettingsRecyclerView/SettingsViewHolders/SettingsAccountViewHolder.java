/*
 * Binds the account settings row: a label, a text view for the current user and a separator. Taps
 * on the whole row are forwarded to an optional callback as the row's adapter position.
 */
package com.eldarex.projectreader.Adapters.CustomSettingsRecyclerView.SettingsViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eldarex.projectreader.Interfaces.SettingsCallbacks.SettingsViewHolderCallback;
import com.eldarex.projectreader.R;

import javax.annotation.Nullable;

public class SettingsAccountViewHolder extends RecyclerView.ViewHolder {

    public TextView accountTextView;
    public TextView currentUserTextView;
    public View separator;
    @Nullable
    private SettingsViewHolderCallback settingsViewHolderCallback;

    public SettingsAccountViewHolder(View itemView, @Nullable final SettingsViewHolderCallback settingsViewHolderCallback) {
        super(itemView);
        this.settingsViewHolderCallback = settingsViewHolderCallback;
        accountTextView = itemView.findViewById(R.id.settings_account_text_view);
        currentUserTextView = itemView.findViewById(R.id.settings_user_account_text_view);
        separator = itemView.findViewById(R.id.settings_account_separator);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(settingsViewHolderCallback != null){
                    // The position is looked up when the row is tapped rather than stored at
                    // construction, because the same holder is reused for other positions as the
                    // list scrolls.
                    settingsViewHolderCallback.onClick(getAdapterPosition());
                }
            }
        });

    }
}
