package com.eldarex.projectreader.Adapters.HelpAdapters;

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
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.R;

import java.util.HashMap;

/**
 * Grid of the projects of a single category. Every row is a project; there is no header or filter
 * offset, so positions map straight to project indices.
 */
public class HelpSelectorProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //region Private properties
    private final int TYPE_PROJECT = 0;
    private Context context; //Context of the activity
    @Nullable
    private SelectorProjectAdapterCallback callback; //Callback to pass information back to the parent
    @Nullable
    private Node currentCategoryNode; //Current level being rendered on the selector
    @Nullable
    private HashMap<String, Project> projectsMetadata; //All the project metadata from each category level
    private String selectedFabric = ""; //Selected fabric by the user

    /**
     * Callback for the project viewholders; clicks are not passed on to the parent
     */
    private ProjectViewHolderCallback projectViewHolderCallback = new ProjectViewHolderCallback() {
        @Override
        public void onClick(int position) {
            if (callback == null)
                return;
        }

        @Override
        public void onTouchDown(int position) {

        }
    };
    //endregion

    /**
     * Constructor for the selector project adapter
     *
     * @param context              Context of the activity
     * @param parentCallback       Callback that is passed from the parent to the adapter
     * @param currentCategoryNode  Current level being rendered
     * @param projectsMetadata     Project metadata from the current level
     */
    public HelpSelectorProjectAdapter(Context context, @Nullable SelectorProjectAdapterCallback parentCallback, @Nullable Node currentCategoryNode, @Nullable HashMap<String, Project> projectsMetadata) {
        this.context = context;
        this.callback = parentCallback;
        this.currentCategoryNode = currentCategoryNode;
        this.projectsMetadata = projectsMetadata;
    }

    @Override
    public int getItemCount() {
        // A null category gives an empty list instead of a count.
        return this.currentCategoryNode != null ? this.currentCategoryNode.getNumberOfProjects().intValue() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        //We will only render projects in this adapter
        return TYPE_PROJECT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_PROJECT:
                //Inflate the project view
                View projectView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_project, parent, false);

                //Set the height of the container
                int newImageSourceItem = ((parent.getWidth() - GlobalMethods.convertDpToPixel(this.context, 100).intValue() - GlobalMethods.convertDpToPixel(this.context, 64).intValue()) / 3) + GlobalMethods.convertDpToPixel(this.context, 110).intValue();
                projectView.getLayoutParams().height = newImageSourceItem;
                return new ProjectViewHolder(projectView, this.context, this.projectViewHolderCallback);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //By default, show all the projects of this level
        if (holder instanceof ProjectViewHolder) {

            //Assign the project values to the viewholder
            ProjectViewHolder projectViewHolder = (ProjectViewHolder) holder;
            // The text is reset before the null checks so a recycled holder never keeps the
            // previous project's name.
            projectViewHolder.projectNameTextView.setText("");
            projectViewHolder.projectNameTextView.setTypeface(FlavorUtils.getRegularFont(this.context));

            if (this.currentCategoryNode == null)
                return;

            if (this.projectsMetadata == null)
                return;

            // The position is used unchanged as the pre-order project index.
            String projectIdentifier = this.currentCategoryNode.getProjectIdentifierPreOrder(position);

            //Get the appropriate project from the metadata
            Project currentProject = this.projectsMetadata.get(projectIdentifier);

            if (currentProject == null)
                return;

            //Assign project metadata to the view
            projectViewHolder.projectNameTextView.setText(currentProject.getName(GlobalMethods.getDeviceLanguage()).toUpperCase());

            //Load the project icon into the image view
            Picasso.with(this.context)
                    .load(Constants.getPathToAssets()
                            + currentProject.getDirectoryPath()
                            + currentProject.getProjectIconFileSource(GlobalMethods.getDeviceLanguage(), this.selectedFabric))
                    .into(projectViewHolder.projectIconImageView);
        }
    }

    //region Getters and Setters for the current category
    public void setCategoryNode(Node categoryNode) {
        // This does not notify; the caller must refresh the adapter after changing the category.
        this.currentCategoryNode = categoryNode;
    }
    //endregion
}
