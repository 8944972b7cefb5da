/*
 * Holds the views of a group header row in a RecyclerView. A tap anywhere on the row is turned
 * into a callback that takes no arguments. The views are looked up once here, so binding code can
 * fill the text without searching for them again.
 */
package com.eldarex.projectreader.Adapters.SelectorViewHolders;

import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.projectreader.Interfaces.SelectorCallbacks.GroupHeaderViewHolderCallback;
import com.eldarex.projectreader.R;

public class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * May be null, and then taps on the header are silently ignored.
     */
    @Nullable GroupHeaderViewHolderCallback callback;

    public ConstraintLayout container;
    public TextView groupNameTextView;
    public ImageView backButtonImageView;

    public GroupHeaderViewHolder(View itemView, @Nullable GroupHeaderViewHolderCallback callback) {
        super(itemView);
        this.callback = callback;
        this.container = itemView.findViewById(R.id.selector_group_header_container);
        this.groupNameTextView = itemView.findViewById(R.id.selector_group_header_text_view);
        this.backButtonImageView = itemView.findViewById(R.id.selector_group_header_back_button);

        // The listener sits on the whole row rather than on the back-button image, so a tap
        // anywhere on the header reaches the callback, which receives no position.
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GroupHeaderViewHolder.this.callback == null) return;

                GroupHeaderViewHolder.this.callback.onClick();
            }
        });

    }
}
