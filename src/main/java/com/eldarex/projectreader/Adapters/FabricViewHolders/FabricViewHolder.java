/*
 * Binds one fabric item's views. It reports a tap on the fabric image to an optional callback with
 * the item's layout position, and shows a highlight image behind the fabric while a finger is
 * pressed on it.
 */
package com.eldarex.projectreader.Adapters.FabricViewHolders;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricItemViewHolderCallBack;
import com.eldarex.projectreader.R;

public class FabricViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    /**
     * May be null. Taps are then ignored, but the press highlight still works.
     */
    @Nullable
    private FabricItemViewHolderCallBack fabricItemViewHolderCallback;

    public ConstraintLayout fabricItemContainer;
    public TextView fabricTextView;
    public ImageView fabricImageView;
    public ImageView fabricImageViewBackground;

    public FabricViewHolder(View itemView, Context context, @Nullable FabricItemViewHolderCallBack fabricItemViewHolderCallback) {
        super(itemView);
        this.context = context;
        this.fabricItemViewHolderCallback = fabricItemViewHolderCallback;
        this.fabricItemContainer = itemView.findViewById(R.id.fabric_item_container);
        this.fabricTextView = itemView.findViewById(R.id.fabric_name_text_view);
        this.fabricImageView = itemView.findViewById(R.id.fabric_image_view);
        this.fabricImageViewBackground = itemView.findViewById(R.id.fabric_image_view_background);

        this.fabricImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FabricViewHolder.this.fabricItemViewHolderCallback != null) {
                    // The layout position can lag behind the adapter position right after a data
                    // change, until the next layout pass.
                    FabricViewHolder.this.fabricItemViewHolderCallback.onClick(getLayoutPosition());
                }
            }
        });

        // Returning false below lets the image's own touch handling run as well, so the click
        // listener above still fires after the highlight logic.
        this.fabricImageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_CANCEL is cleared as well as ACTION_UP. A gesture taken over by a
                // scrolling parent ends with cancel and no up, so without it the highlight would
                // stay visible.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        FabricViewHolder.this.fabricImageViewBackground.setImageResource(R.mipmap.fabric_selector);
                        break;
                    case MotionEvent.ACTION_UP:
                        FabricViewHolder.this.fabricImageViewBackground.setImageResource(android.R.color.transparent);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        FabricViewHolder.this.fabricImageViewBackground.setImageResource(android.R.color.transparent);
                        break;
                }

                return false;
            }
        });
    }
}
