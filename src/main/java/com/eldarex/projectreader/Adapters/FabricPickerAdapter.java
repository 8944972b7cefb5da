/*
 * Shows the fabric choices as tiles, each with a name and image, and reports a click as the
 * clicked fabric's identifier. While the list of available fabrics is non-empty, each of eight
 * known fabric identifiers that is missing from it gets a greyed image, faded text and a disabled
 * image view. The fabric whose identifier matches the selected value, ignoring case, gets a
 * selector image behind its tile. Because view holders are reused, every bind first resets the
 * tile to its normal, enabled look and only then applies the unavailable and selected styling.
 */
package com.eldarex.projectreader.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldarex.projectreader.Adapters.FabricViewHolders.FabricViewHolder;
import com.eldarex.projectreader.Fabric.FabricModel;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricAdapterCallBack;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricItemViewHolderCallBack;
import com.eldarex.projectreader.R;

import java.util.ArrayList;

public class FabricPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    // region Constants
    private final int TYPE_FABRIC = 0;
    // endregion

    // region Variables
    private Context context;
    private ArrayList<FabricModel> fabrics;
    private ArrayList<String> availableFabrics;
    private String selectedFabrics;
    private @Nullable FabricAdapterCallBack fabricAdapterCallback;
    /**
     * Maps the clicked position to that row's FabricModel and sends its identifier rather than the
     * position. The position must still be valid in the fabrics list when the click arrives.
     */
    private FabricItemViewHolderCallBack fabricItemViewHolderCallback = new FabricItemViewHolderCallBack() {
        @Override
        public void onClick(int position) {
            if(fabricAdapterCallback != null){ fabricAdapterCallback.onClick(fabrics.get(position).getFabricIdentifier()); }
        }
    };
    // endregion

    // region Constructor
    public FabricPickerAdapter(Activity context, @Nullable FabricAdapterCallBack fabricAdapterCallback, ArrayList<FabricModel> fabrics, ArrayList<String> availableFabrics, String selectedFabrics){
        this.context = context;
        this.fabricAdapterCallback = fabricAdapterCallback;
        this.fabrics = fabrics;
        // The selected value is compared with each identifier ignoring case. For example,
        // "wovenlight" selects the "WovenLight" tile.
        this.selectedFabrics = selectedFabrics;
        this.availableFabrics = availableFabrics;
    }
    // endregion

    // region Overrides
    @Override
    public int getItemCount() {
        return fabrics.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_FABRIC;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_FABRIC:
                View fabric_video_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_item, parent, false);
                return new FabricViewHolder(fabric_video_item, context, fabricItemViewHolderCallback);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FabricViewHolder) {
            FabricViewHolder fabricItemHolder = (FabricViewHolder) holder;
            fabricItemHolder.fabricTextView.setText(fabrics.get(position).getFabricName());
            fabricItemHolder.fabricTextView.setTextColor(context.getResources().getColor(R.color.black));
            fabricItemHolder.fabricImageView.setImageResource(fabrics.get(position).getFabricImage());
            // This reset to clickable and enabled is needed because a recycled holder may still
            // carry the disabled state of a fabric bound earlier. When availableFabrics is empty,
            // the checks below are skipped, so every tile stays enabled.
            fabricItemHolder.fabricImageView.setClickable(true);
            fabricItemHolder.fabricImageView.setEnabled(true);

            //region Fabric availability
            if(!availableFabrics.isEmpty()) {
                //region Woven Light
                if (fabrics.get(position).getFabricIdentifier().equalsIgnoreCase("WovenLight") && !fabricAvailable(availableFabrics, "WovenLight")) {
                    // When availableFabrics is, for example, ["WovenMedium"], the WovenLight tile
                    // reaches this branch and gets its disabled image, faded text and a
                    // non-clickable, disabled image view. Only the image view is disabled; the
                    // text view keeps its default state.
                    fabricItemHolder.fabricImageView.setImageResource(R.mipmap.fabric_woven_light_dis);
                    fabricItemHolder.fabricTextView.setTextColor(context.getResources().getColor(R.color.black_trans_fabric_picker_text));
                    fabricItemHolder.fabricImageView.setClickable(false);
                    fabricItemHolder.fabricImageView.setEnabled(false);
                }
                //endregion

                //region Woven Medium
                if (fabrics.get(position).getFabricIdentifier().equalsIgnoreCase("WovenMedium") && !fabricAvailable(availableFabrics, "WovenMedium")) {
                    // Same rule for WovenMedium: the tile is greyed only when no entry in the
                    // available list equals "WovenMedium", ignoring case.
                    fabricItemHolder.fabricImageView.setImageResource(R.mipmap.fabric_woven_medium_dis);
                    fabricItemHolder.fabricTextView.setTextColor(context.getResources().getColor(R.color.black_trans_fabric_picker_text));
                    fabricItemHolder.fabricImageView.setClickable(false);
                    fabricItemHolder.fabricImageView.setEnabled(false);
                }
                //endregion

                //region Woven Heavy
                if (fabrics.get(position).getFabricIdentifier().equalsIgnoreCase("WovenHeavy") && !fabricAvailable(availableFabrics, "WovenHeavy")) {
                    // Same rule for WovenHeavy, which has its own disabled image resource.
                    fabricItemHolder.fabricImageView.setImageResource(R.mipmap.fabric_woven_heavy_dis);
                    fabricItemHolder.fabricTextView.setTextColor(context.getResources().getColor(R.color.black_trans_fabric_picker_text));
                    fabricItemHolder.fabricImageView.setClickable(false);
                    fabricItemHolder.fabricImageView.setEnabled(false);
                }
                //endregion

                //region Stretch Light
                if (fabrics.get(position).getFabricIdentifier().equalsIgnoreCase("StretchLight") && !fabricAvailable(availableFabrics, "StretchLight")) {
                    // Same rule for StretchLight.
                    fabricItemHolder.fabricImageView.setImageResource(R.mipmap.fabric_stretch_light_dis);
                    fabricItemHolder.fabricTextView.setTextColor(context.getResources().getColor(R.color.black_trans_fabric_picker_text));
                    fabricItemHolder.fabricImageView.setClickable(false);
                    fabricItemHolder.fabricImageView.setEnabled(false);
                }
                //endregion

                //region Stretch Medium
                if (fabrics.get(position).getFabricIdentifier().equalsIgnoreCase("StretchMedium") && !fabricAvailable(availableFabrics, "StretchMedium")) {
                    // Same rule for StretchMedium.
                    fabricItemHolder.fabricImageView.setImageResource(R.mipmap.fabric_stretch_medium_dis);
                    fabricItemHolder.fabricTextView.setTextColor(context.getResources().getColor(R.color.black_trans_fabric_picker_text));
                    fabricItemHolder.fabricImageView.setClickable(false);
                    fabricItemHolder.fabricImageView.setEnabled(false);
                }
                //endregion

                //region Stretch Heavy
                if (fabrics.get(position).getFabricIdentifier().equalsIgnoreCase("StretchHeavy") && !fabricAvailable(availableFabrics, "StretchHeavy")) {
                    // Same rule for StretchHeavy.
                    fabricItemHolder.fabricImageView.setImageResource(R.mipmap.fabric_stretch_heavy_dis);
                    fabricItemHolder.fabricTextView.setTextColor(context.getResources().getColor(R.color.black_trans_fabric_picker_text));
                    fabricItemHolder.fabricImageView.setClickable(false);
                    fabricItemHolder.fabricImageView.setEnabled(false);
                }
                //endregion

                //region Leather
                if (fabrics.get(position).getFabricIdentifier().equalsIgnoreCase("Leather") && !fabricAvailable(availableFabrics, "Leather")) {
                    // Same rule for Leather.
                    fabricItemHolder.fabricImageView.setImageResource(R.mipmap.fabric_leather_dis);
                    fabricItemHolder.fabricTextView.setTextColor(context.getResources().getColor(R.color.black_trans_fabric_picker_text));
                    fabricItemHolder.fabricImageView.setClickable(false);
                    fabricItemHolder.fabricImageView.setEnabled(false);
                }
                //endregion

                //region Vinyl
                if (fabrics.get(position).getFabricIdentifier().equalsIgnoreCase("Vinyl") && !fabricAvailable(availableFabrics, "Vinyl")) {
                    // Same rule for Vinyl. An identifier outside these eight names is never
                    // greyed, even when the available list lacks it.
                    fabricItemHolder.fabricImageView.setImageResource(R.mipmap.fabric_vinyl_dis);
                    fabricItemHolder.fabricTextView.setTextColor(context.getResources().getColor(R.color.black_trans_fabric_picker_text));
                    fabricItemHolder.fabricImageView.setClickable(false);
                    fabricItemHolder.fabricImageView.setEnabled(false);
                }
                //endregion
            }
            //endregion

            fabricItemHolder.fabricImageViewBackground.setImageResource(0);

            //region Selected fabric
            if(fabrics.get(position).getFabricIdentifier().equalsIgnoreCase(selectedFabrics)) {
                // The background image is cleared just before this check, so a recycled holder
                // does not keep the selector from a previously selected fabric. At most the rows
                // whose identifiers equal the selected value get the selector.
                fabricItemHolder.fabricImageViewBackground.setImageResource(R.mipmap.fabric_selector);
            }
            //endregion
        }
    }
    // endregion

    //region setSelectedFabric
    public void setSelectedFabric(String selectedFabrics){
        // The current value must be non-null, because equalsIgnoreCase is called on it. A value
        // equal apart from case is ignored. The method only stores the new value, so tiles already
        // on screen show it once they are rebound.
        if(this.selectedFabrics.equalsIgnoreCase(selectedFabrics)){ return; }
        this.selectedFabrics = selectedFabrics;
    }
    //endregion

    //region fabricAvailable
    private boolean fabricAvailable(ArrayList<String> availableFabrics, String currentFabric){
        // Linear search ignoring case. For example, "vinyl" in the list matches "Vinyl". An empty
        // list returns false, but onBindViewHolder only calls this when the list is non-empty.
        for (String availableFabric : availableFabrics) {
            if(availableFabric.equalsIgnoreCase(currentFabric)){
                return true;
            }
        }
        return false;
    }
    //endregion
}
