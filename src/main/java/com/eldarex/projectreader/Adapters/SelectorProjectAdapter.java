/*
 * Supplies a RecyclerView with one tile per project in the current category node, filtered by the
 * selected fabric. ProjectManager gives the row count and, for each position, an identifier that
 * keys its project metadata map. Each tile shows the localized project name and an icon loaded
 * with Picasso, from the asset path or from the app's private directory depending on
 * mySewnetManager. Category and fabric are state read by both getItemCount and onBindViewHolder,
 * so changing either must be followed by a data-set notification. Clicks and touch-downs are
 * forwarded by position to the optional adapter callback.
 */
package com.eldarex.projectreader.Adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.eldarex.projectreader.Adapters.SelectorViewHolders.ProjectViewHolder;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.Node;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.ProjectViewHolderCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.SelectorProjectAdapterCallback;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.MySewnet.MySewnetManager;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.R;

public class SelectorProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type: getItemViewType returns it for every position, so the null return at the
     * end of onCreateViewHolder is never reached.
     */
    private final int TYPE_PROJECT = 0;

    private Context context;
    @Nullable
    private SelectorProjectAdapterCallback callback;

    /**
     * With selectedFabric, this decides which projects ProjectManager counts and resolves per
     * position; while it or projectManager is null the list is empty.
     */
    @Nullable
    private Node currentCategoryNode;
    @Nullable
    private String selectedFabric;

    @Nullable
    private ProjectManager projectManager;

    private MySewnetManager mySewnetManager;

    public SelectorProjectAdapter(Context context,
                                  @Nullable SelectorProjectAdapterCallback callback,
                                  @Nullable Node currentCategoryNode,
                                  @Nullable String selectedFabric,
                                  @Nullable ProjectManager projectManager) {
        this.context = context;
        this.callback = callback;
        this.currentCategoryNode = currentCategoryNode;
        this.selectedFabric = selectedFabric;
        this.projectManager = projectManager;

        // The context is cast to MainActivity, so the adapter can only be built from that
        // activity; any other Context throws ClassCastException here.
        this.mySewnetManager =
                ((MainActivity) context).getMySewnetManager();
    }

    @Override
    public int getItemCount() {
        if(projectManager == null || currentCategoryNode == null) {
            return 0;
        }

        return projectManager.numberOfProjects(currentCategoryNode, selectedFabric);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_PROJECT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case TYPE_PROJECT:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.selector_project, parent, false);

                // Height comes from the parent's width: subtract the pixel values of 100 dp and 64
                // dp, then take a third. If those convert to 200 and 128 px, a 1080 px wide parent
                // gives (1080 - 328) / 3 = 250.
                int height =
                        (parent.getWidth() - (GlobalMethods.convertDpToPixel(context, 100).intValue() +
                        GlobalMethods.convertDpToPixel(context, 64).intValue())) / 3;
                ViewGroup.LayoutParams params = v.getLayoutParams();
                // A further 110 dp is added, so with 220 px for that the example row is 470 px
                // tall; the value is written into the inflated view's own layout params.
                params.height = height + GlobalMethods.convertDpToPixel(context, 110).intValue();

                return new ProjectViewHolder(v, context, projectViewHolderCallback);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_PROJECT:
                ProjectViewHolder projectViewHolder = (ProjectViewHolder) holder;
                // Reset the holder first: a recycled holder may still show another project's name
                // or have a Picasso load in flight, and cancelling it keeps that late image out of
                // this row.
                projectViewHolder.projectNameTextView.setText("");
                projectViewHolder.projectNameTextView.setTypeface(FlavorUtils.getRegularFont(context));
                Picasso.with(context).cancelRequest(projectViewHolder.projectIconImageView);
                projectViewHolder.projectIconImageView.setImageDrawable(null);

                if(currentCategoryNode == null) {
                    return;
                }

                if(projectManager == null) {
                    return;
                }

                // The position becomes a project identifier for this category and fabric, and that
                // identifier keys the metadata map; a missing key leaves the row blank.
                String projectIdentifierPreOrder =
                        projectManager.getProjectIdentifierPreOrder(position, currentCategoryNode, selectedFabric);
                Project project =
                        projectManager.getProjectsMetaData().get(projectIdentifierPreOrder);

                if(project == null) {
                    return;
                }

                String projectString = "";
                // The name is localized by device language and upper-cased only when
                // GlobalMethods.inPfaff() is true.
                if(GlobalMethods.inPfaff()) {
                    projectString = project.getName(GlobalMethods.getDeviceLanguage()).toUpperCase();
                } else {
                    projectString = project.getName(GlobalMethods.getDeviceLanguage());
                }

                projectViewHolder.projectNameTextView.setText(projectString);
                if(!mySewnetManager.doesProjectExistOnDevice(project.getFileId())) {
                    Picasso
                            .with(context)
                            .load(
                                    Constants.getPathToAssets() +
                                            project.getDirectoryPath() +
                                            project.getProjectIconFileSource(GlobalMethods.getDeviceLanguage(), selectedFabric)
                            )
                            .into(projectViewHolder.projectIconImageView);

                } else {
                    Picasso
                            .with(context)
                            .load(
                                    "file://" + context.getDir("", Context.MODE_PRIVATE) + project.getDirectoryPath() + project.getProjectIconFileSource(GlobalMethods.getDeviceLanguage(), selectedFabric)
                            )
                            .into(projectViewHolder.projectIconImageView);
                }
                break;
        }
    }

    public void changeFabric(String fabricIdentifier) {
        // Case-insensitive match: switching from "Cotton" to "cotton" counts as no change and
        // skips the refresh.
        if(this.selectedFabric.equalsIgnoreCase(fabricIdentifier)) {
            return;
        }

        this.selectedFabric = fabricIdentifier;
        // Both the count and the icons depend on the fabric, so the whole list is invalidated.
        notifyDataSetChanged();
    }

    /**
     * Only stores the node; nothing is notified, so the caller must trigger a refresh for the new
     * category's projects to appear.
     */
    public void setCategoryNode(Node categoryNode) {
        this.currentCategoryNode = categoryNode;
    }

    /**
     * Assigned in a field initializer, which runs before the constructor body, so it is already
     * set when onCreateViewHolder hands it to each holder. Both events are dropped when no adapter
     * callback was given.
     */
    private ProjectViewHolderCallback projectViewHolderCallback =
            new ProjectViewHolderCallback() {
                @Override
                public void onClick(int position) {
                    if(callback == null) {
                        return;
                    }

                    callback.onProjectClick(position);
                }

                @Override
                public void onTouchDown(int position) {
                    if(callback == null) {
                        return;
                    }

                    callback.onProjectTouchDown(position);
                }
            };

}
