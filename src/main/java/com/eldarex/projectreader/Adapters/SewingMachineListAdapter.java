/*
 * Lists the sewing machines known to SyncManager under a single header row, so adapter position 0
 * is the header and position p shows machine p - 1. Each machine row shows its name and a connect
 * or disconnect label chosen from SyncManager's connection state. Its button is enabled only when
 * the app has a project loaded or the machine reports an active project. Button taps come back
 * through the item holder callback, which converts the position to a machine index before
 * forwarding it to the optional list callback. Text colours switch between two palettes depending
 * on GlobalMethods.inPfaff().
 */
package com.eldarex.projectreader.Adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldarex.projectreader.Adapters.SewingMachineListViewHolders.SewingMachineItemViewHolder;
import com.eldarex.projectreader.Adapters.SewingMachineListViewHolders.SewingMachineListHeaderViewHolder;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.SewingMachineListCallbacks.SewingMachineItemViewHolderCallback;
import com.eldarex.projectreader.Interfaces.SewingMachineListCallbacks.SewingMachineListAdapterCallback;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Sync.SewingMachineModel;
import com.eldarex.projectreader.Sync.SyncManager;

public class SewingMachineListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    @Nullable
    private SewingMachineListAdapterCallback sewingMachineListAdapterCallback;

    @SuppressWarnings("FieldCanBeLocal")
    private SyncManager syncManager;

    private final int TYPE_HEADER = 0;
    private final int TYPE_MACHINE = 1;

    /**
     * Identifier of the project open in the app; an empty string means none, which together with
     * the machine's state decides whether its button is enabled. It must not be null, since
     * binding calls isEmpty on it.
     */
    private String projectIdentifierLoadedOnApp;

    public SewingMachineListAdapter(Context context ,
                                    @Nullable SewingMachineListAdapterCallback sewingMachineListAdapterCallback,
                                    SyncManager syncManager,
                                    String projectIdentifierLoadedOnApp) {
        this.context = context;
        this.sewingMachineListAdapterCallback = sewingMachineListAdapterCallback;
        this.syncManager = syncManager;
        this.projectIdentifierLoadedOnApp = projectIdentifierLoadedOnApp;
    }

    @Override
    public int getItemCount() {
        // With three machines this returns 4: the header plus one row per machine.
        return syncManager.numberOfSewingMachines() + 1; // +1 since header view counts
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; every later one is a machine, which matches the
        // index shift in onBindViewHolder and the click callback.
        switch (position) {
            case 0:
                return TYPE_HEADER;

            default:
                return TYPE_MACHINE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case TYPE_HEADER:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.sewing_machine_list_header, parent, false);

                return new SewingMachineListHeaderViewHolder(v);

            case TYPE_MACHINE:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.sewing_machine_list_item, parent, false);

                return new SewingMachineItemViewHolder(
                        v, context, sewingMachineItemViewHolderCallback
                );

            // getItemViewType produces no other type, so this branch is not reached.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof SewingMachineListHeaderViewHolder) {
            SewingMachineListHeaderViewHolder sewingMachineListHeaderViewHolder =
                    (SewingMachineListHeaderViewHolder) holder;

            sewingMachineListHeaderViewHolder.headerTextView.setText(
                    context.getResources().getString(R.string.sync_sewing_machines_header)
            );
            // Header and machine names use white or black text depending on
            // GlobalMethods.inPfaff(), set on every bind.
            if(GlobalMethods.inPfaff()) {
                sewingMachineListHeaderViewHolder.headerTextView.setTextColor(
                        context.getResources().getColor(R.color.white)
                );
            } else {
                sewingMachineListHeaderViewHolder.headerTextView.setTextColor(
                        context.getResources().getColor(R.color.black)
                );
            }
            sewingMachineListHeaderViewHolder.headerTextView.setTypeface(
                    FlavorUtils.getRegularFont(context)
            );

        } else if (holder instanceof SewingMachineItemViewHolder) {
            // Undo the header offset: position 1 is machine 0, position 3 is machine 2.
            int sewingMachineIndex = position - 1;
            SewingMachineModel sewingMachineModel = this.syncManager.getSewingMachine(sewingMachineIndex);
            // If SyncManager has no machine at that index, binding stops and the row is left
            // unchanged.
            if(sewingMachineModel == null) {
                return;
            }

            SewingMachineItemViewHolder sewingMachineItemViewHolder =
                    (SewingMachineItemViewHolder) holder;

            sewingMachineItemViewHolder.sewingMachineNameTextView.setText(
                    sewingMachineModel.getMachineName()
            );
            if(GlobalMethods.inPfaff()) {
                sewingMachineItemViewHolder.sewingMachineNameTextView.setTextColor(
                        context.getResources().getColor(R.color.white)
                );
            } else {
                sewingMachineItemViewHolder.sewingMachineNameTextView.setTextColor(
                        context.getResources().getColor(R.color.black)
                );
            }
            sewingMachineItemViewHolder.sewingMachineNameTextView.setTypeface(
                    FlavorUtils.getRegularFont(context)
            );

            // The label follows the live connection state, so the list must be rebound after a
            // connect or disconnect for the label to switch.
            String connectText =
                    syncManager.isConnectedToSewingMachine(sewingMachineModel.getMachineIdentifier()) ?
                    context.getResources().getString(R.string.sync_sewing_machine_disconnect) :
                    context.getResources().getString(R.string.sync_sewing_machine_connect);

            sewingMachineItemViewHolder.connectButton.setText(
                    connectText
            );
            sewingMachineItemViewHolder.connectButton.setTypeface(
                    FlavorUtils.getRegularFont(context)
            );
            // Start disabled with the disabled colour on every bind, since a recycled holder may
            // still be enabled from another machine; the check below re-enables it.
            sewingMachineItemViewHolder.connectButton.setEnabled(false);
            sewingMachineItemViewHolder.connectButton.setTextColor(
                    context.getResources().getColor(R.color.pfaff_sync_connect_button_disabled_foreground_color)
            );
            // Enable when the app has a project to send or the machine already holds one; with
            // nothing loaded in the app, a machine without an active project stays disabled.
            if(!projectIdentifierLoadedOnApp.isEmpty() ||
                    sewingMachineModel.hasActiveProject()) {

                sewingMachineItemViewHolder.connectButton.setEnabled(true);
                if(GlobalMethods.inPfaff()) {
                    sewingMachineItemViewHolder.connectButton.setTextColor(
                            context.getResources().getColor(R.color.pfaffblue)
                    );
                } else {
                    sewingMachineItemViewHolder.connectButton.setTextColor(
                            context.getResources().getColor(R.color.husqvarna_viking_red)
                    );
                }

            }

            // The separator colour comes from the same resource in both palettes.
            sewingMachineItemViewHolder.separator.setBackgroundColor(
                    context.getResources().getColor(R.color.pfaff_sync_machine_separator)
            );

        }
    }


    /**
     * Set in a field initializer, before any holder exists, and shared by every machine row
     * holder.
     */
    private SewingMachineItemViewHolderCallback sewingMachineItemViewHolderCallback =
            new SewingMachineItemViewHolderCallback() {

                @Override
                public void onClick(int position) {
                    // Same header offset as in binding, so the callback receives the SyncManager
                    // index; a tap on position 2 reports machine 1.
                    int sewingMachineIndex = position - 1;

                    if(SewingMachineListAdapter.this.sewingMachineListAdapterCallback != null) {
                        SewingMachineListAdapter.this.sewingMachineListAdapterCallback.onConnectButtonClicked(
                                sewingMachineIndex
                        );
                    }
                }
            };

}
