/*
 * Holds the views of a group row and reports two events on its container to an optional callback:
 * the first touch and the completed tap. Each report carries the row's layout position, so the
 * caller can tell which group was hit; a completed tap produces onTouchDown first and onClick
 * after.
 */
package com.eldarex.projectreader.Adapters.SelectorViewHolders;

import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.eldarex.projectreader.Interfaces.SelectorCallbacks.GroupViewHolderCallback;
import com.eldarex.projectreader.R;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    @Nullable GroupViewHolderCallback callback;

    public ConstraintLayout container;
    public TextView groupNameTextView;
    public GroupViewHolder(View view, @Nullable GroupViewHolderCallback callback) {

        super(view);
        this.callback = callback;
        this.container = view.findViewById(R.id.selector_group_container);
        this.groupNameTextView = view.findViewById(R.id.selector_group_text_view);


        // Only the container reports clicks; with no callback they are dropped.
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GroupViewHolder.this.callback == null) return;

                GroupViewHolder.this.callback.onClick(getLayoutPosition());
            }
        });

        // On ACTION_DOWN the callback learns of the touch before any click. Returning false leaves
        // the event unconsumed, so the container's own handling still runs and the click listener
        // above can fire.
        this.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && GroupViewHolder.this.callback != null){
                    GroupViewHolder.this.callback.onTouchDown(getLayoutPosition());
                }

                return false;
            }
        });
    }
}
