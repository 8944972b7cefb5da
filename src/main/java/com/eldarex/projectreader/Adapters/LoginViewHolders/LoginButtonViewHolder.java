/*
 * Holds the login button row of a RecyclerView, with a button and a progress bar found by id. Taps
 * go to an optional callback, and the button text is recoloured while it is pressed. On each touch
 * the touch listener runs first and returns false, so the button still handles the press itself
 * and the click listener fires on release. Both listeners read the callback and the context
 * through the holder's fields when they run.
 */
package com.eldarex.projectreader.Adapters.LoginViewHolders;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.LoginCallbacks.LoginButtonViewHolderCallback;
import com.eldarex.projectreader.R;

public class LoginButtonViewHolder extends RecyclerView.ViewHolder {

    /**
     * Used only to resolve colour resources inside the touch listener.
     */
    Context context;

    public Button loginButton;
    public ProgressBar loginProgressBar;

    /**
     * May be null, and then a tap only recolours the text. It is read when the click happens, so
     * replacing it after construction changes where later taps go.
     */
    @Nullable
    LoginButtonViewHolderCallback loginButtonViewHolderCallback;

    public LoginButtonViewHolder(View itemView, Context context, @Nullable LoginButtonViewHolderCallback loginButtonViewHolderCallback) {

        super(itemView);

        this.context = context;

        this.loginButtonViewHolderCallback = loginButtonViewHolderCallback;

        // Both lookups expect these ids in the row layout. If the button is missing, findViewById
        // returns null and setting the listeners below throws.
        this.loginButton = (Button) itemView.findViewById(R.id.login_button);
        this.loginProgressBar = (ProgressBar) itemView.findViewById(R.id.login_progress_bar);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != LoginButtonViewHolder.this.loginButtonViewHolderCallback) {
                    LoginButtonViewHolder.this.loginButtonViewHolderCallback.onClick();
                }
            }
        });

        loginButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The scheme is chosen again on every touch event. In this branch a press sets the
                // highlighted colour, and release or cancel restores the normal one. For example,
                // a press followed by a cancel ends on the normal colour.
                if (GlobalMethods.inPfaff()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // If button is being pressed down

                            loginButton.setTextColor(LoginButtonViewHolder.this.context.getResources().getColor(R.color.pfaffblue_highlighted));

                            break;
                        case MotionEvent.ACTION_UP:
                            // If login button is released

                            loginButton.setTextColor(LoginButtonViewHolder.this.context.getResources().getColor(R.color.pfaffblue));

                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // If the press is cancelled, restore the normal color

                            loginButton.setTextColor(LoginButtonViewHolder.this.context.getResources().getColor(R.color.pfaffblue));

                            break;
                    }
                } else {
                    // Here all three actions set black, so the text keeps the same colour through
                    // a press. In either branch, other actions such as ACTION_MOVE leave the
                    // colour alone.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // If button is being pressed down

                            loginButton.setTextColor(LoginButtonViewHolder.this.context.getResources().getColor(R.color.black));

                            break;
                        case MotionEvent.ACTION_UP:
                            // If login button is released

                            loginButton.setTextColor(LoginButtonViewHolder.this.context.getResources().getColor(R.color.black));

                            break;
                        case MotionEvent.ACTION_CANCEL:
                            // Leave the button the same color

                            loginButton.setTextColor(LoginButtonViewHolder.this.context.getResources().getColor(R.color.black));

                            break;
                    }
                }

                // Leaving the event unconsumed keeps the button's own pressed state and click
                // detection. Returning true would stop the click listener above from firing.
                return false;
            }
        });
    }
}
