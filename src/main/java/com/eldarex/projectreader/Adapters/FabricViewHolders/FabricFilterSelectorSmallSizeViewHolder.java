/*
 * Binds a compact fabric selector row, with a container and an icon, and turns a tap on the icon
 * into an item callback that carries the row's position.
 */
package com.eldarex.projectreader.Adapters.FabricViewHolders;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricItemViewHolderCallBack;
import com.eldarex.projectreader.R;

public class FabricFilterSelectorSmallSizeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public Context context;

    private FabricItemViewHolderCallBack fabricItemViewHolderCallBack;

    public ConstraintLayout container;
    public ImageView imageIcon;

    public FabricFilterSelectorSmallSizeViewHolder(View itemView, Context context, FabricItemViewHolderCallBack fabricItemViewHolderCallBack) {
        super(itemView);
        this.context = context;
        this.fabricItemViewHolderCallBack = fabricItemViewHolderCallBack;
        this.container = itemView.findViewById(R.id.small_fabric_selector_container);
        this.imageIcon = itemView.findViewById(R.id.small_fabric_image);
        // Only the icon listens for taps, so touches on the rest of the container never reach the
        // callback.
        this.imageIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // getLayoutPosition is the position as last laid out, which can lag behind the adapter
        // after a data change until the next layout pass.
        fabricItemViewHolderCallBack.onClick(getLayoutPosition());
    }
}
