/*
 * Holds the views of one project card: the container, a border, an icon and a name. A touch-down
 * and a tap on the card go to an optional callback with the card's layout position. A completed
 * tap produces onTouchDown first and then onClick, in the same way as the group row.
 */
package com.eldarex.projectreader.Adapters.SelectorViewHolders;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.projectreader.Interfaces.SelectorCallbacks.ProjectViewHolderCallback;
import com.eldarex.projectreader.R;

public class ProjectViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    /**
     * Null means the card reacts to no input at all.
     */
    @Nullable private ProjectViewHolderCallback callback;

    public CardView container;
    public View projectBorder;
    public ImageView projectIconImageView;
    public TextView projectNameTextView;
    public ProjectViewHolder(View view, Context context, @Nullable ProjectViewHolderCallback callback) {
        super(view);
        this.context = context;
        this.callback = callback;
        this.container = view.findViewById(R.id.selector_project_container);
        this.projectIconImageView = view.findViewById(R.id.selector_project_image_view);
        this.projectNameTextView = view.findViewById(R.id.selector_project_text_view);
        this.projectBorder = view.findViewById(R.id.project_border);


        // Only the card container is clickable here; the icon and name views have no listeners of
        // their own.
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback == null) return;

                callback.onClick(getLayoutPosition());
            }
        });

        // Returning false is what lets the tap still reach the click listener. Returning true
        // would consume the event stream, and onClick would never run.
        this.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && callback != null){
                    callback.onTouchDown(getLayoutPosition());
                }

                return false;
            }
        });
    }
}
