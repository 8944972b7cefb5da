/*
 * Holds the views of one content item in a RecyclerView and turns taps into position callbacks.
 * The constructor wires its listeners once, according to GlobalMethods.inPfaff(). When that
 * returns true, the whole container is clickable and turns dark grey while pressed. Otherwise only
 * the image is clickable, and a selection image is shown behind it while pressed. Click handlers
 * report getLayoutPosition() at tap time, so the reported row follows the holder when it is
 * rebound.
 */
package com.eldarex.projectreader.Adapters.ContentViewHolders;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.ContentCallbacks.ContentItemViewHolderCallback;
import com.eldarex.projectreader.R;

public class ContentViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    public ConstraintLayout contentItemContainer;
    public ImageView contentImageView;
    public ImageView contentImageViewBackground;
    public TextView contentNumberTextView;
    /**
     * Optional receiver of taps; every listener checks it for null, so with null a tap only
     * changes the pressed look.
     */
    @Nullable
    private ContentItemViewHolderCallback contentItemViewHolderCallback;

    public ContentViewHolder(View itemView, Context context, @Nullable ContentItemViewHolderCallback contentItemViewHolderCallback){
        super(itemView);
        this.context = context;
        this.contentItemViewHolderCallback = contentItemViewHolderCallback;
        contentItemContainer = itemView.findViewById(R.id.content_item_container);
        contentNumberTextView = itemView.findViewById(R.id.content_number_text_view);
        contentImageView = itemView.findViewById(R.id.content_image_view);

        //Pfaff doesn't have the "orange outline" which is activated on press, so both taps result in a card taking you to the chapter
        if(!GlobalMethods.inPfaff()){
            // The background view is looked up only on this branch. The touch listener that uses
            // it is attached under the same !inPfaff() condition, so it is only read after it was
            // found, as long as inPfaff() gives the same answer both times.
            contentImageViewBackground = itemView.findViewById(R.id.content_image_view_background);
            contentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(contentItemViewHolderCallback!=null)
                        contentItemViewHolderCallback.onClick(getLayoutPosition());
                }
            });
        }
        else{
            contentItemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (contentItemViewHolderCallback!=null)
                        contentItemViewHolderCallback.onClick(getLayoutPosition());
                }
            });

        }

       if(GlobalMethods.inPfaff()){
            // Returning false leaves the touch event unconsumed, so the container's click listener
            // still fires after ACTION_UP; this listener only changes the pressed colour.
            contentItemContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch(motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            contentItemContainer.setBackgroundColor(context.getResources().getColor(R.color.pfaff_content_darkgrey));
                            break;

                        // Cancel, which is sent for example when a parent takes over the gesture,
                        // restores the same light grey as a release, so the dark shade does not
                        // stay after an aborted press.
                        case MotionEvent.ACTION_CANCEL:
                            contentItemContainer.setBackgroundColor(context.getResources().getColor(R.color.pfaff_content_lightgrey));
                            break;

                        case MotionEvent.ACTION_UP:
                            contentItemContainer.setBackgroundColor(context.getResources().getColor(R.color.pfaff_content_lightgrey));
                            break;
                    }
                    return false;
                }
            });
        }
        else{
            contentImageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch(motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            contentImageViewBackground.setImageResource(R.mipmap.content_selection);
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            // Resource id 0 clears the image, removing the selection highlight
                            // when the press is cancelled or released.
                            contentImageViewBackground.setImageResource(0);
                            break;

                        case MotionEvent.ACTION_UP:
                            contentImageViewBackground.setImageResource(0);
                            break;
                    }
                    // Not consuming the event lets the image's click listener still receive the
                    // tap.
                    return false;
                }
            });
        }
    }
}
