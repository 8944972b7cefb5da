/*
 * Shows fabrics in a RecyclerView where the item at the selected index of the shared
 * FabricInfiniteScrollModel gets a full-size layout and every other item gets a small one. The
 * full-size item shows the fabric name, image and a rounded background filled with the fabric
 * colour and outlined with a 4 dp stroke; on tablets it also shows the description. Its width is
 * derived from the RecyclerView's width, so the adapter must be attached before it binds. Tablet
 * or phone layouts are chosen when holders are created. Clicks go straight to the callback given
 * to the view holders.
 */
package com.eldarex.projectreader.Adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eldarex.projectreader.Adapters.FabricViewHolders.FabricFilterSelectorFullSizeViewHolder;
import com.eldarex.projectreader.Adapters.FabricViewHolders.FabricFilterSelectorSmallSizeViewHolder;
import com.eldarex.projectreader.Fabric.FabricInfiniteScrollModel;
import com.eldarex.projectreader.Fabric.FabricModel;
import com.eldarex.projectreader.Fragments.FabricSelectorFragment;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricItemViewHolderCallBack;
import com.eldarex.projectreader.R;

import java.util.ArrayList;

public class FabricsFilterSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    //region Variables
    private Context context;
    private ArrayList<FabricModel> fabrics;
    private FabricSelectorFragment fabricFilterFragment;
    private RecyclerView recyclerView;
    private FabricItemViewHolderCallBack fabricItemViewHolderCallBack;
    private final int TYPE_FABRIC_FULLSIZE = 0;
    private final int TYPE_FABRIC_SMALL = 1;
    private int selectedIndex;
    public int selectedFilterIndex;
    private FabricInfiniteScrollModel fabricInfiniteScrollModel;
    //endregion

    //region Constructor
    public FabricsFilterSelectorAdapter(Context context, ArrayList<FabricModel> fabrics, FabricItemViewHolderCallBack fabricItemViewHolderCallBack, FabricInfiniteScrollModel fabricInfiniteScrollModel, @Nullable FabricSelectorFragment fabricFilterFragment){
        this.context = context;
        this.fabrics = fabrics;
        this.fabricItemViewHolderCallBack = fabricItemViewHolderCallBack;
        this.fabricInfiniteScrollModel = fabricInfiniteScrollModel;
        this.fabricFilterFragment = fabricFilterFragment;
    }
    //endregion

    //region Overrides

    //region getItemCount
    @Override
    public int getItemCount() {
        return fabrics.size();
    }
    //endregion

    //region getItemViewType
    @Override
    public int getItemViewType(int position) {
        // Tablet and phone both use the same rule here, full size only at the selected index. The
        // device type instead decides which layout files onCreateViewHolder inflates.
        if(GlobalMethods.isTablet(context)){ return getTabletItemViewType(position);}
        return getPhoneItemViewType(position);
    }
    //endregion

    //region onAttachedToRecyclerView
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // This reference is what the full-size bind reads for its width calculation. Binding a
        // full-size item before the adapter is attached would find it null.
        this.recyclerView = recyclerView;
    }
    //endregion

    //region onCreateViewHolder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_FABRIC_FULLSIZE:
                // The view type only says full-size or small; the tablet check picks between two
                // layouts for each type.
                if(GlobalMethods.isTablet(context)){
                    View fabric_filter_selector_fullsize_item_tablet = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_filter_selector_item_fullsize_tablet, parent, false);
                    return new FabricFilterSelectorFullSizeViewHolder(fabric_filter_selector_fullsize_item_tablet, context, fabricItemViewHolderCallBack);
                }else{
                    View fabric_filter_selector_fullsize_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_filter_selector_item_fullsize, parent, false);
                    return new FabricFilterSelectorFullSizeViewHolder(fabric_filter_selector_fullsize_item, context, fabricItemViewHolderCallBack);
                }

            case TYPE_FABRIC_SMALL:
                if(GlobalMethods.isTablet(context)){
                    View fabric_filter_selector_small_item_tablet = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_filter_selector_item_small_tablet, parent, false);
                    return new FabricFilterSelectorSmallSizeViewHolder(fabric_filter_selector_small_item_tablet, context, fabricItemViewHolderCallBack);
                }else{
                    View fabric_filter_selector_small_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_filter_selector_item_small, parent, false);
                    return new FabricFilterSelectorSmallSizeViewHolder(fabric_filter_selector_small_item, context, fabricItemViewHolderCallBack);
                }
        }

        return null;
    }
    //endregion

    //region onBindViewHolder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FabricFilterSelectorFullSizeViewHolder) {
            FabricFilterSelectorFullSizeViewHolder fabricItemHolder = (FabricFilterSelectorFullSizeViewHolder) holder;

            fabricItemHolder.headerText.setText(fabrics.get(position).getFabricName());
            fabricItemHolder.headerText.setTypeface(FlavorUtils.getSemiboldItalicFont(context));

            fabricItemHolder.imageIcon.setImageResource(fabrics.get(position).getFabricImage());
            fabricItemHolder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corners));

            // mutate() gives this view its own drawable state, so setting the colour and stroke
            // does not change other views that load the same rounded_corners drawable.
            GradientDrawable gradientDrawable = (GradientDrawable) fabricItemHolder.container.getBackground().mutate();
            gradientDrawable.setColor(fabrics.get(position).getFabricColor());
            gradientDrawable.setStroke(GlobalMethods.convertDpToPixel(context, 4).intValue(), context.getResources().getColor(R.color.husqvarna_viking_blue));

            if(GlobalMethods.isTablet(context)) {
                int borderSizeInt = GlobalMethods.convertDpToPixel(context, 1).intValue();
                int borderSize = (borderSizeInt * 2);

                int maxPaddingSizeInt = GlobalMethods.convertDpToPixel(context, 88).intValue();
                // If convertDpToPixel yields 2 for 1 and 176 for 88, then borderSize is 4 and
                // maxPaddingSize is (4 + 176) * 4 = 720. A RecyclerView 2000 px wide then gives a
                // width of 2000 - 720 - 4 = 1276.
                int maxPaddingSize = ((borderSizeInt * 2) + maxPaddingSizeInt)*4;

                fabricItemHolder.container.getLayoutParams().width = (recyclerView.getWidth() - maxPaddingSize) - borderSize;

                fabricItemHolder.descriptionText.setText(fabrics.get(position).getFabricDescription());
                fabricItemHolder.descriptionText.setTypeface(FlavorUtils.getRegularFont(context));

            }else{
                int borderSizeInt = GlobalMethods.convertDpToPixel(context, 1).intValue();
                int borderSize = (borderSizeInt * 2);

                int maxPaddingSizeInt = GlobalMethods.convertDpToPixel(context, 58).intValue();
                // If convertDpToPixel yields 3 for 1 and 174 for 58, then borderSize is 6 and
                // maxPaddingSize is (6 + 174) * 2 = 360. A RecyclerView 1080 px wide then gives
                // 1080 - 360 - 6 = 714.
                int maxPaddingSize = ((borderSizeInt * 2) + maxPaddingSizeInt)*2;

                fabricItemHolder.container.getLayoutParams().width = (recyclerView.getWidth() - maxPaddingSize) - borderSize;
            }

        }else if (holder instanceof FabricFilterSelectorSmallSizeViewHolder) {
            FabricFilterSelectorSmallSizeViewHolder fabricItemHolder = (FabricFilterSelectorSmallSizeViewHolder) holder;
            fabricItemHolder.imageIcon.setImageResource(fabrics.get(position).getFabricImage());
            fabricItemHolder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corners));

            // Small items also get a mutated rounded background filled with the fabric colour, but
            // no stroke.
            GradientDrawable gradientDrawable = (GradientDrawable) fabricItemHolder.container.getBackground().mutate();
            gradientDrawable.setColor(fabrics.get(position).getFabricColor());
        }
    }
    //endregion

    //endregion

    //region getTabletItemViewType
    private int getTabletItemViewType(int position){
        // The selected index is read from the shared model on every call. For example, with index
        // 3, position 3 is full-size and all other positions are small, so the model must be
        // updated and the item rebound for the layout to change.
        if(position == fabricInfiniteScrollModel.getSelectedFabricIndex()) {
            return TYPE_FABRIC_FULLSIZE;
        }else{
            return TYPE_FABRIC_SMALL;
        }
    }
    //endregion

    //region getPhoneItemViewType
    private int getPhoneItemViewType(int position){
        if(position == fabricInfiniteScrollModel.getSelectedFabricIndex()) {
            return TYPE_FABRIC_FULLSIZE;
        }else{
            return TYPE_FABRIC_SMALL;
        }
    }
    //endregion

    //region setSelectedIndex
    public void setSelectedIndex(int selectedIndex) {
        // The index is only stored when it differs from the current one; nothing is rebound here.
        if(selectedIndex == this.selectedIndex){ return; }
        this.selectedIndex = selectedIndex;
    }
    //endregion
}
