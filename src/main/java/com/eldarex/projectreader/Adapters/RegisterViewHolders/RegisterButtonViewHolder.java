/*
 * Holds the register button row of a RecyclerView, with a button and a progress bar found by id.
 * Taps go to an optional callback, and the text colour changes while the button is held. The touch
 * listener sees each event before the button's own handling and returns false, so the click
 * listener still fires when the finger lifts. Both listeners reach the callback and the context
 * through the holder's fields, not copies taken at construction.
 */
package com.eldarex.projectreader.Adapters.RegisterViewHolders;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.RegisterCallbacks.RegisterButtonViewHolderCallback;
import com.eldarex.projectreader.R;

public class RegisterButtonViewHolder extends RecyclerView.ViewHolder {

    /**
     * Only the touch listener uses this, to resolve colour resources.
     */
    Context context;

    public Button registerButton;
    public ProgressBar registerProgressBar;

    /**
     * If null, a tap does nothing beyond the recolouring. It is read at click time, so a later
     * assignment redirects subsequent taps.
     */
    @Nullable
    RegisterButtonViewHolderCallback registerButtonViewHolderCallback;

    public RegisterButtonViewHolder(View itemView, Context context, @Nullable RegisterButtonViewHolderCallback registerButtonViewHolderCallback) {

        super(itemView);

        this.context = context;

        this.registerButtonViewHolderCallback = registerButtonViewHolderCallback;

        // The row layout must contain these ids. A missing button leaves the field null, and the
        // listener setup below throws.
        this.registerButton = (Button) itemView.findViewById(R.id.register_button);
        this.registerProgressBar = (ProgressBar) itemView.findViewById(R.id.register_progress_bar);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != RegisterButtonViewHolder.this.registerButtonViewHolderCallback) {
                    RegisterButtonViewHolder.this.registerButtonViewHolderCallback.onClick();
                }
            }
        });

        registerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The branch is re-evaluated on each touch event. When the check is true, pressing
                // shows the highlighted colour, and releasing or cancelling (for example, sliding
                // off the button) returns to the normal one.
                if (GlobalMethods.inPfaff()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // If button is being pressed down

                            registerButton.setTextColor(RegisterButtonViewHolder.this.context.getResources().getColor(R.color.pfaffblue_highlighted));

                            break;
                        case MotionEvent.ACTION_UP:
                            // If register button is released

                            registerButton.setTextColor(RegisterButtonViewHolder.this.context.getResources().getColor(R.color.pfaffblue));

                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // If the press is cancelled, restore the normal color

                            registerButton.setTextColor(RegisterButtonViewHolder.this.context.getResources().getColor(R.color.pfaffblue));

                            break;
                    }
                } else {
                    // Otherwise every handled action sets black, so pressing gives no colour
                    // feedback. Unlisted actions such as ACTION_MOVE change nothing in either
                    // branch.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // If button is being pressed down

                            registerButton.setTextColor(RegisterButtonViewHolder.this.context.getResources().getColor(R.color.black));

                            break;
                        case MotionEvent.ACTION_UP:
                            // If register button is released

                            registerButton.setTextColor(RegisterButtonViewHolder.this.context.getResources().getColor(R.color.black));

                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // Leave the button the same color

                            registerButton.setTextColor(RegisterButtonViewHolder.this.context.getResources().getColor(R.color.black));

                            break;
                    }
                }

                // Returning false leaves the event to the button, which keeps its pressed state
                // and click detection. Consuming it would stop the click listener from running.
                return false;
            }
        });
    }
}
