/*
 * Shows a project's sewables as numbered rows, each with an icon that Picasso loads from a file
 * path. The path joins the app's private directory, the project folder and an icon source picked
 * by device language and selected fabric. A click on a row's view holder goes to the inner
 * callback, which passes the position to the optional adapter callback. The adapter holds the
 * caller's list, so the row count and contents follow that list.
 */
package com.eldarex.projectreader.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.eldarex.projectreader.Adapters.ContentViewHolders.ContentViewHolder;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Interfaces.ContentCallbacks.ContentAdapterCallback;
import com.eldarex.projectreader.Interfaces.ContentCallbacks.ContentItemViewHolderCallback;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.MySewnet.MySewnetManager;
import com.eldarex.projectreader.Project.Classes.Sewable;
import com.eldarex.projectreader.R;

import java.util.ArrayList;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    // region Constants
    private final int TYPE_CONTENT=0;
    // endregion

    // region Variables
    private Context context;
    private ArrayList<Sewable> sewables;
    private String projectDirectoryPath;
    private @Nullable ContentAdapterCallback contentAdapterCallback;
    /**
     * Turns a view-holder click into an adapter callback with the same position. When no adapter
     * callback was supplied, the click is dropped.
     */
    private ContentItemViewHolderCallback contentItemViewHolderCallback = new ContentItemViewHolderCallback() {
        @Override
        public void onClick(int position) {
            if(contentAdapterCallback != null){ contentAdapterCallback.onClick(position); }
        }
    };
    private String selectedFabric;
    private MySewnetManager mySewnetManager;
    // endregion

    // region Constructor
    public ContentAdapter(Activity context, @Nullable ContentAdapterCallback contentAdapterCallback, String projectDirectoryPath, String selectedFabric, ArrayList<Sewable> sewables){
        this.context = context;
        this.contentAdapterCallback = contentAdapterCallback;
        this.projectDirectoryPath = projectDirectoryPath;
        this.selectedFabric = selectedFabric;
        this.sewables = sewables;

        // The constructor requires the passed Activity to be MainActivity; any other Activity
        // makes this cast throw ClassCastException. The manager is fetched once and kept for the
        // adapter's lifetime.
        this.mySewnetManager = ((MainActivity)context).getMySewnetManager();
    }
    // endregion

    // region Overrides
    @Override
    public int getItemCount() {
        return sewables.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so onCreateViewHolder always takes its TYPE_CONTENT branch.
        return TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_CONTENT:
                View content_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_item, parent, false);
                return new ContentViewHolder(content_item, context, contentItemViewHolderCallback);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {

            // Under the flavor check in GlobalMethods, the row gets a light grey background. That
            // same check also picks the number colour below.
            if(GlobalMethods.inPfaff()) {
                ((ContentViewHolder) holder).contentItemContainer.setBackgroundColor(context.getResources().getColor(R.color.pfaff_content_lightgrey));
            }

            Sewable sewable = sewables.get(position);
            ContentViewHolder contentItemHolder = (ContentViewHolder) holder;
            // Numbering is one-based for display: position 0 shows "1" and position 4 shows "5".
            contentItemHolder.contentNumberTextView.setText(String.valueOf(position + 1));

            if(GlobalMethods.inPfaff()) {
                contentItemHolder.contentNumberTextView.setTextColor(context.getResources().getColor(R.color.white));
            }else{
                contentItemHolder.contentNumberTextView.setTextColor(context.getResources().getColor(R.color.black));
            }

            contentItemHolder.contentNumberTextView.setTypeface(FlavorUtils.getRegularFont(context));

            Picasso.with(context).load("file://" + context.getDir("", 0) + projectDirectoryPath + sewable.getIconFileSource(GlobalMethods.getDeviceLanguage(), selectedFabric)).into(contentItemHolder.contentImageView);
        }
    }
    // endregion

}
