package com.eldarex.projectreader.Adapters.HelpAdapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.eldarex.projectreader.Adapters.FabricViewHolders.FabricRecyclerViewHolder;
import com.eldarex.projectreader.Adapters.SelectorViewHolders.GroupHeaderViewHolder;
import com.eldarex.projectreader.Adapters.SelectorViewHolders.GroupViewHolder;
import com.eldarex.projectreader.Adapters.SelectorViewHolders.ProjectViewHolder;
import com.eldarex.projectreader.Fabric.FabricModel;
import com.eldarex.projectreader.HelpActivity;
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.Node;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricFilterSelectorCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.GroupHeaderViewHolderCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.GroupViewHolderCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.ProjectViewHolderCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.SelectorFilterAdapterCallback;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.R;

import java.util.ArrayList;

/**
 * Shows one category as rows: an optional header, then either its child groups or, on phones when
 * it has fewer than two children, an optional fabric filter row and its projects. The row layout
 * depends on tablet or phone, on whether the category has a parent, and on inPfaff(). Row counts,
 * view types and the position offsets in the callbacks and bind code must all agree.
 */
public class HelpSelectorFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //region Private properties
    private final int TYPE_GROUP_HEADER = 0;
    private final int TYPE_FABRIC_FILTER_SELECTOR = 1;
    private final int TYPE_GROUP = 2;
    private final int TYPE_PROJECT = 3;
    private Context context; //Context of the activity
    @Nullable
    private SelectorFilterAdapterCallback callback; //Callback to pass information back to the parent
    @Nullable
    private FabricFilterSelectorCallback fabricCallback; //Fabric callback to filter the categories
    private Node currentCategoryNode; //Current category
    private ProjectManager projectManager; //Object that handles all the projects and fabrics
    private ArrayList<FabricModel> fabrics; //All the fabrics that are available in the application
    private String selectedFabric; //Selected fabric by the user

    /**
     * Callback to pass information upwards to the parent view.
     * This callback knows if the group header has been clicked
     */
    private GroupHeaderViewHolderCallback groupHeaderViewHolderCallback = new GroupHeaderViewHolderCallback() {
        @Override
        public void onClick() {

            // Both callbacks are optional; clicks are dropped when the parent passed none.
            if (callback == null)
                return;

            callback.onGroupHeaderClick();
        }
    };

    /**
     * Callback to pass the group viewholder information up to the parent view.
     * This callback is made to know if a group has been clicked
     */
    private GroupViewHolderCallback groupViewHolderCallback = new GroupViewHolderCallback() {
        @Override
        public void onClick(int position) {

            if (callback == null)
                return;

            //Check if the current category has a parent. If so, then decrease the position by one
            if (currentCategoryNode.getParent() != null) {
                --position;
            }

            callback.onGroupClick(position);
        }

        @Override
        public void onTouchDown(int index) {
            if (callback == null)
                return;

            callback.onGroupTouchDown(index);
        }
    };

    /**
     * Callback to pass the projectviewholder information up to the parent view.
     * This callback is made to know if a project has been clicked
     */
    private ProjectViewHolderCallback projectViewHolderCallback = new ProjectViewHolderCallback() {
        @Override
        public void onClick(int position) {
            if (callback == null)
                return;

            //Check if the current category has a parent. If so, then decrease the position by one
            if (currentCategoryNode.getParent() != null) {
                // The header and the fabric filter row each take one position above the projects.
                // With both present, adapter position 2 is project 0.
                --position;
            }

            //Also check if the current category only has one subgroup (except for pfaff). If so, then decrease the position by one since there is an extra filter selector
            if (!GlobalMethods.inPfaff() &&
                    currentCategoryNode.getChildren().size() < 2) {
                --position;
            }

            callback.onProjectClick(position);
        }

        @Override
        public void onTouchDown(int position) {
            if (callback == null)
                return;

            callback.onProjectTouchDown(position);
        }
    };
    //endregion

    /**
     * Constructor for the selector filter adapter
     *
     * @param context              Context of the activity
     * @param parentCallback       Callback that is passed from the parent to the adapter
     * @param fabricCallback       Callback to pass information up to the parent
     * @param currentCategoryNode  Current category of the activity
     * @param selectedFabric       Selected fabric
     * @param projectManager       Object that manages all the projects and fabrics
     */
    public HelpSelectorFilterAdapter(Context context, @Nullable SelectorFilterAdapterCallback parentCallback, @Nullable FabricFilterSelectorCallback fabricCallback, Node currentCategoryNode, String selectedFabric, ProjectManager projectManager) {
        this.context = context;
        this.callback = parentCallback;
        this.fabricCallback = fabricCallback;
        this.currentCategoryNode = currentCategoryNode;
        this.projectManager = projectManager;
        // The context must be a HelpActivity, or this cast throws ClassCastException during
        // construction.
        this.fabrics = ((HelpActivity) this.context).getFabrics();
        this.selectedFabric = selectedFabric;
    }

    @Override
    public int getItemCount() {
        // getItemCount and getItemViewType must take the same tablet or phone branch, or types
        // will be asked for positions the count does not cover.
        if (GlobalMethods.isTablet(this.context)) {
            return getTabletItemCount();
        } else {
            return getPhoneItemCount();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (GlobalMethods.isTablet(this.context)) {
            return getTabletItemViewType(position);
        } else {
            return getPhoneItemViewType(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case TYPE_GROUP_HEADER:
                View groupHeaderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_group_header, parent, false);
                return new GroupHeaderViewHolder(groupHeaderView, this.groupHeaderViewHolderCallback);
            case TYPE_FABRIC_FILTER_SELECTOR:

                //Inflate the fabric filter selector view
                View fabricFilterView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_filter_selector, parent, false);
                return new FabricRecyclerViewHolder(fabricFilterView, this.context, this.fabricCallback, this.fabrics, 0);
            case TYPE_GROUP:
                //Inflate the group view
                View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_group, parent, false);
                return new GroupViewHolder(groupView, this.groupViewHolderCallback);
            case TYPE_PROJECT:
                //Inflate the project view
                View projectView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_project, parent, false);
                // Project row height is half the parent width plus the converted 110 minus the
                // converted 8. With a parent width of 1080 that is 540 plus the fixed part. Before
                // the parent is laid out its width is 0 and only the fixed part remains.
                projectView.getLayoutParams().height = (parent.getWidth() / 2) + GlobalMethods.convertDpToPixel(this.context, 110).intValue() - GlobalMethods.convertDpToPixel(this.context, 8).intValue();
                return new ProjectViewHolder(projectView, this.context, this.projectViewHolderCallback);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The inPfaff() branch uses coloured blocks and upper-case headers. The other branch uses
        // the colorPrimary text and the drawable background.
        if (GlobalMethods.inPfaff()) {

            //Set the style for the group header holder
            if (holder instanceof GroupHeaderViewHolder) {
                GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) holder;
                groupHeaderViewHolder.groupNameTextView.setText(this.currentCategoryNode.getValue().getName().toUpperCase());
                groupHeaderViewHolder.groupNameTextView.setTypeface(FlavorUtils.getRegularFont(this.context));

                //Pick the background color from the category, or from its parent category; yellow by default
                int groupColorInt = R.color.pfaff_yellow;

                // A direct identifier match wins. Otherwise the ancestors are checked in the order
                // below and the first match decides, so a category under several listed ancestors
                // gets the earliest colour in that list. A category with none of them gets dark
                // grey.
                switch (this.currentCategoryNode.getValue().getIdentifier()) {
                    case "68002308":
                        groupColorInt = R.color.pfaff_dark_green;
                        break;
                    case "68003931":
                        groupHeaderViewHolder.groupNameTextView.setText(this.context.getResources().getString(R.string.project_selector_techniques_and_tutorials).toUpperCase());
                        break;
                    case "68017413":
                        groupColorInt = R.color.pfaff_darkPurple;
                        break;
                    case "68004098":
                        groupColorInt = R.color.pfaff_red;
                        break;
                    default:
                        //Also check the parent
                        if (this.currentCategoryNode.hasParent("68004098")) {
                            groupColorInt = R.color.pfaff_red;
                        } else if (this.currentCategoryNode.hasParent("68003931")) {
                            //Keep the default color
                        } else if (this.currentCategoryNode.hasParent("68017413")) {
                            groupColorInt = R.color.pfaff_darkPurple;
                        } else if (this.currentCategoryNode.hasParent("68002308")) {
                            groupColorInt = R.color.pfaff_dark_green;
                        } else {
                            groupColorInt = R.color.pfaff_darkgrey;
                        }
                }

                //Assign the background of the selector
                groupHeaderViewHolder.container.setBackgroundColor(this.context.getResources().getColor(groupColorInt));

                //Check the adapter view type and style it differently
            } else if (holder instanceof GroupViewHolder) {
                // Same header offset as in groupViewHolderCallback; without it every group would
                // show its next sibling.
                int groupIndex = position;

                if (this.currentCategoryNode.getParent() != null) {
                    --groupIndex;
                }

                //Set the groupheight to 70dp if the parent is null, otherwise set it to 50dp
                if (this.currentCategoryNode.getParent() == null) {
                    ((GroupViewHolder) holder).container.getLayoutParams().height = GlobalMethods.convertDpToPixel(this.context, 70).intValue();
                } else {
                    ((GroupViewHolder) holder).container.getLayoutParams().height = GlobalMethods.convertDpToPixel(this.context, 50).intValue();
                }

                // Group rows exist only when there are at least two children, and the header is
                // subtracted first. That keeps groupIndex within the children list.
                Node currentGroup = (Node) this.currentCategoryNode.getChildren().get(groupIndex);

                //Assign the group name
                GroupViewHolder viewHolder = (GroupViewHolder) holder;
                viewHolder.groupNameTextView.setText(currentGroup.getValue().getName());
                viewHolder.groupNameTextView.setTextColor(this.context.getResources().getColor(R.color.white));
                viewHolder.groupNameTextView.setTypeface(FlavorUtils.getRegularFont(this.context));

                //Check the group identifier and assign an appropriate color
                int groupColorInt = R.color.white;

                switch (currentGroup.getValue().getIdentifier()) {
                    case "68002308":
                        groupColorInt = R.color.pfaff_dark_green;
                        viewHolder.container.setBackgroundColor(this.context.getResources().getColor(groupColorInt));
                        break;
                    case "68003931":
                        viewHolder.groupNameTextView.setText(this.context.getString(R.string.project_selector_techniques_and_tutorials));
                        viewHolder.container.setBackgroundColor(this.context.getResources().getColor(R.color.pfaff_yellow));
                        break;
                    case "68017413":
                        groupColorInt = R.color.pfaff_darkPurple;
                        viewHolder.container.setBackgroundColor(this.context.getResources().getColor(groupColorInt));
                        break;
                    case "68004098":
                        groupColorInt = R.color.pfaff_red;
                        viewHolder.container.setBackgroundColor(this.context.getResources().getColor(groupColorInt));
                        break;
                    default:
                        ((GroupViewHolder) holder).container.setBackgroundColor(this.context.getResources().getColor(R.color.pfaff_content_darkgrey));
                }

            } else if (holder instanceof ProjectViewHolder) {
                // Only the header is subtracted here. Under inPfaff() the fabric filter row is
                // never produced, so no second offset applies.
                int projectIndex = position;

                if (this.currentCategoryNode.getParent() != null) {
                    --projectIndex;
                }

                //Assign the project values to the viewholder
                ProjectViewHolder projectViewHolder = (ProjectViewHolder) holder;
                // The text is cleared before the early return so a recycled holder does not keep
                // the previous project's name when the lookup fails.
                projectViewHolder.projectNameTextView.setText("");
                projectViewHolder.projectNameTextView.setTypeface(FlavorUtils.getRegularFont(this.context));

                String projectIdentifier = this.currentCategoryNode.getProjectIdentifierPreOrder(projectIndex);

                //Get the appropriate project from the metadata
                Project currentProject = (Project) this.projectManager.getProjectsMetaData().get(projectIdentifier);

                // A project missing from the metadata leaves a blank row with whatever icon the
                // holder last had.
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

            //If not in pfaff, then render everything as normal
        } else {
            if (holder instanceof GroupHeaderViewHolder) {
                GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) holder;
                groupHeaderViewHolder.groupNameTextView.setText(this.currentCategoryNode.getValue().getName());
                groupHeaderViewHolder.groupNameTextView.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
                groupHeaderViewHolder.groupNameTextView.setTypeface(FlavorUtils.getSemiboldItalicFont(this.context));

                //The techniques and tutorials category gets a translated name
                switch (this.currentCategoryNode.getValue().getIdentifier()) {
                    case "68003931":
                        groupHeaderViewHolder.groupNameTextView.setText(this.context.getResources().getString(R.string.project_selector_techniques_and_tutorials));
                        break;
                }

                //Check the adapter view type and style it differently
            } else if (holder instanceof GroupViewHolder) {
                int groupIndex = position;

                if (this.currentCategoryNode.getParent() != null) {
                    --groupIndex;
                }

                //Set the groupheight to 70dp if the parent is null, otherwise set it to 50dp
                if (this.currentCategoryNode.getParent() == null) {
                    ((GroupViewHolder) holder).groupNameTextView.setTypeface(FlavorUtils.getSemiboldItalicFont(this.context));
                    ((GroupViewHolder) holder).container.getLayoutParams().height = GlobalMethods.convertDpToPixel(this.context, 70).intValue();
                } else {
                    ((GroupViewHolder) holder).groupNameTextView.setTypeface(FlavorUtils.getRegularFont(this.context));
                    ((GroupViewHolder) holder).container.getLayoutParams().height = GlobalMethods.convertDpToPixel(this.context, 50).intValue();
                }

                Node currentGroup = (Node) this.currentCategoryNode.getChildren().get(groupIndex);
                ((GroupViewHolder) holder).groupNameTextView.setText(currentGroup.getValue().getName());
                ((GroupViewHolder) holder).groupNameTextView.setTextColor(this.context.getResources().getColor(R.color.colorPrimary));
                ((GroupViewHolder) holder).container.setBackground(this.context.getDrawable(R.drawable.selector_group_background));

                switch (currentGroup.getValue().getIdentifier()) {
                    case "68003931":
                        ((GroupViewHolder) holder).groupNameTextView.setText(this.context.getString(R.string.project_selector_techniques_and_tutorials));
                        break;
                }

            } else if (holder instanceof ProjectViewHolder) {
                int projectIndex = position;

                // With a parent, position 0 is the header and position 1 is the fabric filter, so
                // position 2 maps to project 0.
                if (this.currentCategoryNode.getParent() != null) {
                    --projectIndex;
                }

                if (this.currentCategoryNode.getChildren().size() < 2) {
                    --projectIndex;
                }

                //Assign the project values to the viewholder
                ProjectViewHolder projectViewHolder = (ProjectViewHolder) holder;
                // The text is cleared first so a recycled holder shows no stale name if the lookup
                // below returns early.
                projectViewHolder.projectNameTextView.setText("");
                projectViewHolder.projectNameTextView.setTypeface(FlavorUtils.getRegularFont(this.context));

                // Unlike the inPfaff() branch, the identifier comes from projectManager, which is
                // also given the selected fabric.
                String projectIdentifier = this.projectManager.getProjectIdentifierPreOrder(projectIndex, this.currentCategoryNode, this.selectedFabric);

                //Get the appropriate project from the metadata
                Project currentProject = (Project) this.projectManager.getProjectsMetaData().get(projectIdentifier);

                if (currentProject == null)
                    return;

                //Assign project metadata to the view
                projectViewHolder.projectNameTextView.setText(currentProject.getName(GlobalMethods.getDeviceLanguage()).toUpperCase());
                projectViewHolder.projectNameTextView.setTextColor(this.context.getResources().getColor(R.color.black));

                //Load the project icon into the image view
                Picasso.with(this.context)
                        .load(Constants.getPathToAssets()
                                + currentProject.getDirectoryPath()
                                + currentProject.getProjectIconFileSource(GlobalMethods.getDeviceLanguage(), this.selectedFabric))
                        .into(projectViewHolder.projectIconImageView);
            } else if (holder instanceof FabricRecyclerViewHolder) {

                //Set the height of the fabric filter container
                ((FabricRecyclerViewHolder) holder).fabricRecyclerView.getLayoutParams().height = GlobalMethods.convertDpToPixel(this.context, 60).intValue();
            }
        }
    }

    //region View type methods
    //region Tablet/Mobile specific
    /**
     * Get the total amount of items that are currently loaded in the adapter. So including the group header and groups.
     *
     * @return Returns the total item count loaded in the adapter for Tablets
     */
    private int getTabletItemCount() {
        //If the number of groups is less than 2, then only the group header (if any) is listed
        if (this.currentCategoryNode.getChildren().size() < 2) {
            return this.currentCategoryNode.getParent() != null ? 1 : 0;
        } else {
            return this.currentCategoryNode.getChildren().size() + (this.currentCategoryNode.getParent() != null ? 1 : 0);
        }
    }

    /**
     * Get the total amount of items that are currently loaded in the adapter. So including groups, filter group and projects.
     *
     * @return Returns the total item count loaded in the adapter for Mobile
     */
    private int getPhoneItemCount() {

        //Check if there is only one subgroup. If that is the case, then there is no need to show the group and only the projects will be shown
        if (this.currentCategoryNode.getChildren().size() > 1) {
            return this.currentCategoryNode.getChildren().size() + (this.currentCategoryNode.getParent() != null ? 1 : 0);
        } else {
            // With fewer than two children the projects are listed directly. For example, 6
            // projects with a parent and inPfaff() false gives 6 + 1 header + 1 filter = 8.
            int itemCount = this.projectManager.numberOfProjects(this.currentCategoryNode, this.selectedFabric) + (this.currentCategoryNode.getParent() != null ? 1 : 0);

            // This extra row is the fabric filter selector.
            if (!GlobalMethods.inPfaff())
                ++itemCount;

            return itemCount;
        }
    }
    //endregion

    //region Tablet/Mobile specific
    private int getTabletItemViewType(int position) {

        //On the very first position, it can either be group header or group
        if (position == 0) {

            // Any later position on a tablet is a group, since getTabletItemCount never counts
            // projects.
            return this.currentCategoryNode.getParent() == null ? TYPE_GROUP : TYPE_GROUP_HEADER;
        } else {
            return TYPE_GROUP;
        }
    }

    private int getPhoneItemViewType(int position) {

        // The checks run in order. The header claims position 0 first, so the filter follows it at
        // position 1, or is position 0 at the root, and everything else is a project or a group by
        // child count.
        if (position == 0 && this.currentCategoryNode.getParent() != null) {
            return TYPE_GROUP_HEADER;
        } else if (!GlobalMethods.inPfaff() && (position == (this.currentCategoryNode.getParent() != null ? 1 : 0)) && this.currentCategoryNode.getChildren().size() < 2) {
            return TYPE_FABRIC_FILTER_SELECTOR;
        } else if (this.currentCategoryNode.getChildren().size() < 2) {
            return TYPE_PROJECT;
        } else {
            return TYPE_GROUP;
        }
    }
    //endregion
    //endregion

    //region Getters and Setters for the current category
    public void setCategoryNode(Node categoryNode) {
        // This does not notify the adapter; the caller must refresh it, or counts and rows stay
        // those of the old category.
        this.currentCategoryNode = categoryNode;
    }

    //endregion

    //region Public methods
    public void filterProjects(String fabricIdentifier) {
        // notifyDataSetChanged recounts and rebinds every row, so project rows reload their icons
        // for the new fabric.
        this.selectedFabric = fabricIdentifier;

        //Refresh this recyclerview directly
        this.notifyDataSetChanged();
    }

    //endregion
}
