/*
 * Binds the views of a large fabric selector row, meaning its outer and content containers, an
 * icon and header and description texts. It looks each one up once in the constructor so an
 * adapter can fill them without repeating the search. It keeps the context and item callback it is
 * given, but no tap listener is attached here.
 */
package com.eldarex.projectreader.Adapters.FabricViewHolders;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricItemViewHolderCallBack;
import com.eldarex.projectreader.R;

public class FabricFilterSelectorFullSizeViewHolder extends RecyclerView.ViewHolder {

    public Context context;

    private FabricItemViewHolderCallBack fabricItemViewHolderCallBack;

    public ConstraintLayout container;
    public ConstraintLayout contentContainer;
    public ImageView imageIcon;
    public TextView headerText;
    public TextView descriptionText;

    public FabricFilterSelectorFullSizeViewHolder(View itemView, Context context, FabricItemViewHolderCallBack fabricItemViewHolderCallBack) {
        super(itemView);
        this.context = context;
        this.fabricItemViewHolderCallBack = fabricItemViewHolderCallBack;
        // Each lookup expects the inflated layout to contain these ids. If an id is missing,
        // findViewById returns null and the failure only shows when other code uses that field.
        this.container = itemView.findViewById(R.id.large_fabric_selector_container);
        this.contentContainer = itemView.findViewById(R.id.large_fabric_selector_content_container);
        this.imageIcon = itemView.findViewById(R.id.fabric_image);
        this.headerText = itemView.findViewById(R.id.fabric_title);
        this.descriptionText = itemView.findViewById(R.id.fabric_description);
    }

}
