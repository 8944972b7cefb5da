package com.eldarex.projectreader.Adapters.HelpAdapters;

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
import com.eldarex.projectreader.Fragments.HelpFabricSelectorFragment;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricItemViewHolderCallBack;
import com.eldarex.projectreader.R;

import java.util.ArrayList;

/**
 * Adapter for the fabric filter selector in help.
 */
public class HelpFabricsFilterSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    // View Types
    private final int TYPE_FABRIC_FULLSIZE = 0;
    /**
     * View types from getItemViewType. Only the position equal to the scroll model's selected
     * fabric index gets TYPE_FABRIC_FULLSIZE; every other position gets TYPE_FABRIC_SMALL.
     */
    private final int TYPE_FABRIC_SMALL = 1;

    // Recycler View
    private RecyclerView recyclerView;

    // Callbacks
    private FabricItemViewHolderCallBack fabricItemViewHolderCallBack;

    // References
    private Context context;
    /**
     * Holds the selected fabric index that decides which position is drawn full size.
     */
    private FabricInfiniteScrollModel fabricInfiniteScrollModel;

    // Arrays and lists
    private ArrayList<FabricModel> fabrics;

    // Indexers
    private int selectedIndex;
    public int selectedFilterIndex;

    // Fragments
    private HelpFabricSelectorFragment fabricFilterFragment;

    /**
     * Public constructor to create the adapter
     * @param context of the adapter
     * @param fabrics Arraylist of fabrics
     * @param fabricItemViewHolderCallBack Callback for fabric
     * @param fabricInfiniteScrollModel fabric infinite scroll model
     * @param fabricFilterFragment the fragment holding the selector, may be null
     */
    public HelpFabricsFilterSelectorAdapter(Context context,
                                            ArrayList<FabricModel> fabrics,
                                            FabricItemViewHolderCallBack fabricItemViewHolderCallBack,
                                            FabricInfiniteScrollModel fabricInfiniteScrollModel,
                                            @Nullable HelpFabricSelectorFragment fabricFilterFragment) {

        this.context = context;
        // The list is kept by reference, so changes the caller makes show up in getItemCount and
        // binding once the adapter is notified.
        this.fabrics = fabrics;
        this.fabricItemViewHolderCallBack = fabricItemViewHolderCallBack;
        this.fabricInfiniteScrollModel = fabricInfiniteScrollModel;
        this.fabricFilterFragment = fabricFilterFragment;
    }

    @Override
    public int getItemCount() {

        return fabrics.size();
    }

    /**
     * Phone and tablet choose the type the same way; the device check only routes to separate
     * methods.
     */
    @Override
    public int getItemViewType(int position) {

        // Check if tablet
        if (GlobalMethods.isTablet(context)) {
            return getTabletItemViewType(position);
        } else {
            return getPhoneItemViewType(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        // Attach the recycler view
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for its width, which onBindViewHolder uses to size the full-size item. RecyclerView
        // attaches the adapter before it binds any holder.
        this.recyclerView = recyclerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflated view
        View view;

        switch (viewType)
        {
            // Both device kinds use the same holder class and differ only in the inflated layout.
            case TYPE_FABRIC_FULLSIZE: {

                // Check if tablet
                if (GlobalMethods.isTablet(context)) {

                    // Inflate the tablet view
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_filter_selector_item_fullsize_tablet, parent, false);
                    // Create the view holder
                    return new FabricFilterSelectorFullSizeViewHolder(view, context, fabricItemViewHolderCallBack);

                } else {

                    // Inflate the phone view
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_filter_selector_item_fullsize, parent, false);
                    // Create the view holder
                    return new FabricFilterSelectorFullSizeViewHolder(view, context, fabricItemViewHolderCallBack);
                }
            }

            case TYPE_FABRIC_SMALL: {

                // Check if tablet
                if (GlobalMethods.isTablet(context)) {

                    // Inflate the tablet view
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_filter_selector_item_small_tablet, parent, false);
                    // Create the view holder
                    return new FabricFilterSelectorSmallSizeViewHolder(view, context, fabricItemViewHolderCallBack);

                } else {

                    // Inflate the phone view
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_filter_selector_item_small, parent, false);
                    // Create the view holder
                    return new FabricFilterSelectorSmallSizeViewHolder(view, context, fabricItemViewHolderCallBack);
                }
            }
        }

        // Default return view holder
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Get the view holders
        if (holder instanceof FabricFilterSelectorFullSizeViewHolder) {

            // Get the holder
            final FabricFilterSelectorFullSizeViewHolder fabricFilterSelectorFullSizeViewHolder = (FabricFilterSelectorFullSizeViewHolder) holder;

            // Update it's basic information
            fabricFilterSelectorFullSizeViewHolder.headerText.setText(fabrics.get(position).getFabricName());
            fabricFilterSelectorFullSizeViewHolder.headerText.setTypeface(FlavorUtils.getSemiboldItalicFont(context));
            fabricFilterSelectorFullSizeViewHolder.imageIcon.setImageResource(fabrics.get(position).getFabricImage());
            // A fresh rounded_corners background is set on every bind, so a reused holder starts
            // from the resource's shape.
            fabricFilterSelectorFullSizeViewHolder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corners));

            // Get the background
            GradientDrawable drawable = (GradientDrawable) fabricFilterSelectorFullSizeViewHolder.container.getBackground().mutate();
            // mutate() above gives this view its own drawable state, so the color and stroke set
            // here don't spread to other views built from rounded_corners.
            drawable.setColor(fabrics.get(position).getFabricColor());
            // Only the full-size item gets an outline. The value 4 goes through convertDpToPixel
            // before it is used as the stroke width.
            drawable.setStroke(GlobalMethods.convertDpToPixel(context, 4).intValue(), context.getResources().getColor(R.color.husqvarna_viking_blue));

            // Check if tablet
            if (GlobalMethods.isTablet(context)) {

                // Convert sizes to dp
                int borderSize = GlobalMethods.convertDpToPixel(context, 1).intValue();
                int imageSize = GlobalMethods.convertDpToPixel(context, 88).intValue();
                int borderExtra = (2 * borderSize);

                // Update the active container width.
                ViewGroup.LayoutParams params = fabricFilterSelectorFullSizeViewHolder.container.getLayoutParams();
                // The full-size item takes the list width minus four slots of imageSize plus both
                // borders, minus one more border pair. With a width of 1000, imageSize 88 and
                // borderSize 1: 1000 - 4 * 90 - 2 = 638.
                params.width = (recyclerView.getWidth() - ((4 * (imageSize + borderExtra))) - borderExtra);

                // On the tablet the description is displayed.
                fabricFilterSelectorFullSizeViewHolder.descriptionText.setText(fabrics.get(position).getFabricDescription());
                // Only the tablet layout shows the description text.
                fabricFilterSelectorFullSizeViewHolder.descriptionText.setTypeface(FlavorUtils.getRegularFont(context));
            } else {
                // Convert sizes to dp
                int borderSize = GlobalMethods.convertDpToPixel(context, 1).intValue();
                int imageSize = GlobalMethods.convertDpToPixel(context, 58).intValue();
                int borderExtra = (2 * borderSize);

                // Update the active container width.
                ViewGroup.LayoutParams params = fabricFilterSelectorFullSizeViewHolder.container.getLayoutParams();
                // On phones only two slots are reserved. With a width of 720, imageSize 58 and
                // borderSize 1: 720 - 2 * 60 - 2 = 598.
                params.width = (recyclerView.getWidth() - ((2 * (imageSize + borderExtra))) - borderExtra);
            }
        } else if (holder instanceof FabricFilterSelectorSmallSizeViewHolder) {

            // Get the holder
            FabricFilterSelectorSmallSizeViewHolder fabricFilterSelectorSmallSizeViewHolder = (FabricFilterSelectorSmallSizeViewHolder) holder;
            // Update it's basic information
            fabricFilterSelectorSmallSizeViewHolder.imageIcon.setImageResource(fabrics.get(position).getFabricImage());
            fabricFilterSelectorSmallSizeViewHolder.container.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corners));

            // Get the background
            GradientDrawable drawable = (GradientDrawable) fabricFilterSelectorSmallSizeViewHolder.container.getBackground().mutate();
            // Small items get the fabric fill color only, with no outline.
            drawable.setColor(fabrics.get(position).getFabricColor());
        }
    }

    /**
     * Get the tablet item view type
     * @param position to get type for
     * @return int type
     */
    private int getTabletItemViewType(int position) {

        // If it's the selected item, full size
        if (position == fabricInfiniteScrollModel.getSelectedFabricIndex()) {
            // If the selected index matches no position, every item is drawn small.
            return TYPE_FABRIC_FULLSIZE;
        }

        // Small filter
        return TYPE_FABRIC_SMALL;
    }

    /**
     * Get the phone item view type
     * @param position to get type for
     * @return int type
     */
    private int getPhoneItemViewType(int position) {

        // If it's the selected item, full size
        if (position == fabricInfiniteScrollModel.getSelectedFabricIndex()) {
            return TYPE_FABRIC_FULLSIZE;
        }

        // Small filter
        return TYPE_FABRIC_SMALL;
    }

    /**
     * Sets the selected index.
     * @param selectedIndex to select.
     */
    public void setSelectedIndex(int selectedIndex) {

        // Check if already selected
        if (selectedIndex == this.selectedIndex) {
            // Only stores the value. No notify call is made, so the caller must refresh the list.
            return;
        }

        // Set the new selected index
        this.selectedIndex = selectedIndex;
    }

}
