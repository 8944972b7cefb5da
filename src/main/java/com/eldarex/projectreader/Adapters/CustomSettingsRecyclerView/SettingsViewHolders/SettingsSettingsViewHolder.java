/*
 * Binds a settings row that takes one of two forms: a toggle row with a switch, or a
 * machine-selection row with a right-hand text and an arrow. showSwitchView() and
 * showMachineSelectionView() each set both the visibility of the views and their click listeners.
 * Calling one of them on a recycled holder therefore fully replaces the form it had before. Switch
 * changes report the adapter position and the new state, while taps on a machine-selection row
 * report a fixed position instead.
 */
package com.eldarex.projectreader.Adapters.CustomSettingsRecyclerView.SettingsViewHolders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.eldarex.projectreader.Interfaces.SettingsCallbacks.SettingsViewHolderCallback;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

import javax.annotation.Nullable;

public class SettingsSettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView titleTextView;
    public Switch settingsSwitch;
    public View separator;
    public TextView machineName;
    public ImageView arrowImageView;
    public RelativeLayout parentView;
    private SettingsViewHolderCallback settingsSwitchCallback;
    @Nullable
    private final int MACHINE_SELECTION_TAB_POSITION = 2;
    private Context context;

    public SettingsSettingsViewHolder(View itemView, @Nullable final SettingsViewHolderCallback settingsSwitchCallback, final Context context) {
        super(itemView);
        this.context = context;
        this.settingsSwitchCallback = settingsSwitchCallback;
        titleTextView = itemView.findViewById(R.id.settings_settings_text_view);
        settingsSwitch = itemView.findViewById(R.id.settings_settings_switch);
        separator = itemView.findViewById(R.id.settings_settings_separator);
        machineName = itemView.findViewById(R.id.settings_right_text);
        arrowImageView = itemView.findViewById(R.id.settings_arrow_image_view);
        parentView = itemView.findViewById(R.id.settings_settings_view);

        settingsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(settingsSwitchCallback != null){
                    settingsSwitchCallback.onSwitchClick(getAdapterPosition(), b);
                }
                // isPressed() is true only while the user is touching the switch. So setChecked()
                // calls made while binding still reach the callback above, but they do not trigger
                // the analytics call.
                if(compoundButton.isPressed()){
                    APIAnalyticsMethods.analyticsEnabled(context, true);
                }
            }
        });

        // The constructor starts every holder in the switch form's listener state, with no click
        // listeners on these views until showMachineSelectionView() adds them.
        machineName.setOnClickListener(null);
        arrowImageView.setOnClickListener(null);
        titleTextView.setOnClickListener(null);
        parentView.setOnClickListener(null);
    }

    public void showSwitchView(){
        machineName.setVisibility(View.GONE);
        arrowImageView.setVisibility(View.GONE);
        settingsSwitch.setVisibility(View.VISIBLE);

        // Clearing is needed because a holder that earlier showed the machine-selection form would
        // otherwise keep its click listeners after being rebound as a switch row.
        machineName.setOnClickListener(null);
        arrowImageView.setOnClickListener(null);
        titleTextView.setOnClickListener(null);
        parentView.setOnClickListener(null);
    }

    public void showMachineSelectionView(){
        machineName.setVisibility(View.VISIBLE);
        arrowImageView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space the switch takes in the layout, while the
        // text and arrow take part in it.
        settingsSwitch.setVisibility(View.INVISIBLE);

        //Only set onClickListeners when we have a machine selection view, no reason to have a listener to do nothing
        machineName.setOnClickListener(this);
        arrowImageView.setOnClickListener(this);
        titleTextView.setOnClickListener(this);
        parentView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // All four views registered in showMachineSelectionView() share this handler and are
        // treated the same; any other view id is ignored.
        switch(view.getId()){
            case R.id.settings_settings_text_view:
            case R.id.settings_settings_view:
            case R.id.settings_right_text:
            case R.id.settings_arrow_image_view:
                if(settingsSwitchCallback != null){
                    settingsSwitchCallback.onClick(MACHINE_SELECTION_TAB_POSITION);
                }
                break;
        }
    }
}
