/*
 * Holds one row of the sewing machine list: a name, a separator and a connect button. Only the
 * button responds to input. A tap passes the adapter position to an optional callback. A touch
 * listener recolours the button text while it is pressed, and it checks GlobalMethods on every
 * event to pick between two colour schemes.
 */
package com.eldarex.projectreader.Adapters.SewingMachineListViewHolders;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.SewingMachineListCallbacks.SewingMachineItemViewHolderCallback;
import com.eldarex.projectreader.R;

public class SewingMachineItemViewHolder extends RecyclerView.ViewHolder{
    private Context context;
    @Nullable private SewingMachineItemViewHolderCallback sewingMachineItemViewHolderCallback;
    public View separator;
    public TextView sewingMachineNameTextView;
    public Button connectButton;

    public SewingMachineItemViewHolder(View itemView, Context context, @Nullable SewingMachineItemViewHolderCallback sewingMachineItemViewHolderCallback){
        super(itemView);

        this.context = context;
        this.sewingMachineItemViewHolderCallback = sewingMachineItemViewHolderCallback;
        this.sewingMachineNameTextView = itemView.findViewById(R.id.sewing_machine_list_item_machine_name_text_view);
        this.connectButton = itemView.findViewById(R.id.sewing_machine_list_item_connect_button);
        this.separator = itemView.findViewById(R.id.sewing_machine_list_item_separator);

        // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) while the row is pending
        // removal or the data has changed before layout catches up, so the callback can receive
        // -1.
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sewingMachineItemViewHolderCallback != null){
                    sewingMachineItemViewHolderCallback.onClick(getAdapterPosition());
                }
            }
        });

        // Runs before the click handling and only changes the text colour. It returns false, so
        // the button's own pressed handling and the click listener above still work.
        this.connectButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the check is true, ACTION_DOWN switches the text to the highlighted blue.
                // ACTION_UP or ACTION_CANCEL switches it back to the base blue. Handling cancel
                // matters because a gesture that slides off the button ends with it instead of
                // with UP.
                if (GlobalMethods.inPfaff()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            connectButton.setTextColor(context.getResources().getColor(R.color.pfaffblue_highlighted));
                            break;
                        case MotionEvent.ACTION_UP:
                            connectButton.setTextColor(context.getResources().getColor(R.color.pfaffblue));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            connectButton.setTextColor(context.getResources().getColor(R.color.pfaffblue));
                            break;
                    }
                } else {
                    // In this branch every handled action sets the same red resource, so the text
                    // keeps one colour through press and release. Move events fall through both
                    // switches untouched.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            connectButton.setTextColor(context.getResources().getColor(R.color.husqvarna_viking_red));
                            break;
                        case MotionEvent.ACTION_UP:
                            connectButton.setTextColor(context.getResources().getColor(R.color.husqvarna_viking_red));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            connectButton.setTextColor(context.getResources().getColor(R.color.husqvarna_viking_red));
                            break;
                    }
                }

                return false;
            }
        });
    }
}
