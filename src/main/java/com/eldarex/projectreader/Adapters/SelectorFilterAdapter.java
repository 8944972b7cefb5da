/*
 * Shows the contents of one category Node in a RecyclerView. A nested node gets a header row
 * first. After it come either one row per child category, when the node has at least two children,
 * or one row per project. On phones outside the inPfaff() branch, a fabric selector row is added
 * before the projects. getItemCount and getItemViewType choose between the tablet and phone rules,
 * onCreateViewHolder builds a holder for each type, and onBindViewHolder fills it from
 * currentCategoryNode, projectManager and selectedFabric. The click callbacks and the bind code
 * both shift adapter positions back past the header and selector rows before indexing children or
 * projects, so those offsets must stay in step with the counting rules.
 */
package com.eldarex.projectreader.Adapters;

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
import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.FlavorUtils;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.Node;
import com.eldarex.projectreader.Interfaces.FabricCallBacks.FabricFilterSelectorCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.GroupHeaderViewHolderCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.GroupViewHolderCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.ProjectViewHolderCallback;
import com.eldarex.projectreader.Interfaces.SelectorCallbacks.SelectorFilterAdapterCallback;
import com.eldarex.projectreader.MainActivity;
import com.eldarex.projectreader.MySewnet.MySewnetManager;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.ProjectManager;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Web.APIAnalyticsMethods;

import java.util.ArrayList;

public class SelectorFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes that getItemViewType returns and onCreateViewHolder switches on. The two
     * fabric selector codes use one layout and differ only in the value handed to the holder.
     */
    private final int TYPE_GROUP_HEADER = 0;
    private final int TYPE_FABRIC_FILTER_SELECTOR = 1;
    private final int TYPE_GROUP = 2;
    private final int TYPE_PROJECT = 3;
    private final int TYPE_FABRIC_FILTER_SELECTOR_HIDE = 4;

    // Category identifiers that get special colors / titles
    private static final String IDENTIFIER_QUILTING_TOP = "68004098";
    /**
     * Matched as exact strings against a node's getIdentifier() in onBindViewHolder. The header
     * coloring also looks for them among ancestors through hasParent.
     */
    private static final String IDENTIFIER_TECHNIQUES = "68003931";
    private static final String IDENTIFIER_FINE_MANUAL = "68017413";
    private static final String IDENTIFIER_RIBBONS = "68002308";

    private Context context;

    /**
     * The node whose children or projects are listed. Every count, view type and position offset
     * below depends on whether it has a parent and how many children it has.
     */
    private Node currentCategoryNode;
    /**
     * Fabric name passed to the project count, the project lookup and the icon file choice.
     * filterProjects replaces it.
     */
    private String selectedFabric;
    /**
     * Read from MainActivity in the constructor and handed to every fabric selector holder.
     */
    private ArrayList<FabricModel> fabrics;

    private ProjectManager projectManager;
    private MySewnetManager mySewnetManager;

    /**
     * May be null, in which case every click handler below returns without doing anything.
     */
    @Nullable
    private SelectorFilterAdapterCallback callback;

    @Nullable
    private FabricFilterSelectorCallback fabricCallback;

    /**
     * A header row click logs a back-button analytics event with the selector's tracking strings,
     * then asks the callback to move up to the parent category.
     */
    private GroupHeaderViewHolderCallback groupHeaderViewHolderCallback = new GroupHeaderViewHolderCallback() {
        @Override
        public void onClick() {
            if (callback == null) return;

            APIAnalyticsMethods.backButtonPressed(context, context.getString(R.string.tracked_button_project_selector_parent), context.getString(R.string.tracked_view_project_selector));

            callback.onGroupHeaderClick();
        }
    };

    private GroupViewHolderCallback groupViewHolderCallback = new GroupViewHolderCallback() {
        @Override
        public void onClick(int position) {
            if (callback == null) return;

            // Position 0 is the header whenever the node has a parent, so subtracting one turns
            // the adapter position into a child index. For example, with a parent and three
            // children, position 2 becomes child 1.
            if(currentCategoryNode.getParent() != null) position--;

            callback.onGroupClick(position);
        }

        @Override
        public void onTouchDown(int position) {
            if (callback == null) return;

            // Touch-down forwards the adapter position unchanged, without the header offset that
            // onClick applies.
            callback.onGroupTouchDown(position);
        }
    };

    private ProjectViewHolderCallback projectViewHolderCallback = new ProjectViewHolderCallback() {
        @Override
        public void onClick(int position) {
            if (callback == null) return;

            // Skips the header row, then the fabric selector row, which getPhoneItemCount adds
            // outside inPfaff() when the node has fewer than two children. For example, a nested
            // node outside that branch turns position 3 into project 1.
            if(currentCategoryNode.getParent() != null) position--;
            if(!GlobalMethods.inPfaff() && currentCategoryNode.getChildren().size() < 2) position--;

            callback.onProjectClick(position);
        }

        @Override
        public void onTouchDown(int position) {
            if (callback == null) return;

            callback.onProjectTouchDown(position);
        }
    };

    /**
     * The context must be a MainActivity, because mySewnetManager and fabrics are read through a
     * cast; any other Context throws ClassCastException here.
     */
    public SelectorFilterAdapter(Context context, @Nullable SelectorFilterAdapterCallback callback, @Nullable FabricFilterSelectorCallback fabricCallback, Node currentCategoryNode, String selectedFabric, ProjectManager projectManager) {
        this.context = context;

        this.callback = callback;
        this.fabricCallback = fabricCallback;
        this.currentCategoryNode = currentCategoryNode;
        this.projectManager = projectManager;
        this.mySewnetManager = ((MainActivity) this.context).getMySewnetManager();
        this.fabrics = ((MainActivity) this.context).getFabrics();
        this.selectedFabric = selectedFabric;
    }

    /**
     * Edits the current node's project identifier list in place. No notify call is made, so the
     * rows reflect the change only after a later notify or rebind.
     */
    public void removeIdentifierFromNode(String identifier){
        currentCategoryNode.getProjectIdentifiers().remove(identifier);
    }

    @Override
    public int getItemCount() {
        // Tablets list only the header and child group rows and never projects; phones can also
        // list projects and the fabric selector.
        return GlobalMethods.isTablet(context) ? getTabletItemCount() : getPhoneItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return GlobalMethods.isTablet(context) ? getTabletItemViewType(position) : getPhoneItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_GROUP_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_group_header, parent, false);
                return new GroupHeaderViewHolder(view, groupHeaderViewHolderCallback);
            case TYPE_GROUP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_group, parent, false);
                return new GroupViewHolder(view, groupViewHolderCallback);
            case TYPE_PROJECT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selector_project, parent, false);
                // Project rows get a fixed height of half the list width plus the pixel value of
                // 110 dp minus that of 8 dp. For example, a 1080-pixel-wide list gives 540 pixels
                // plus the converted 102 dp.
                view.getLayoutParams().height = parent.getWidth() / 2 + GlobalMethods.convertDpToPixel(context, 110).intValue() - GlobalMethods.convertDpToPixel(context, 8).intValue();

                return new ProjectViewHolder(view, context, projectViewHolderCallback);
            case TYPE_FABRIC_FILTER_SELECTOR:
            case TYPE_FABRIC_FILTER_SELECTOR_HIDE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fabric_filter_selector, parent, false);
                // Both fabric types inflate the same layout, and viewType is forwarded so the
                // holder can tell the shown type from the hidden one.
                return new FabricRecyclerViewHolder(view, context, fabricCallback, fabrics, viewType);
            // getItemViewType only ever yields the five codes above, so this branch is not reached
            // by this adapter's own types.
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The inPfaff() branch uses uppercase names, solid background colors and the regular font.
        // The other branch uses colorPrimary text, a drawable background and semibold italic for
        // top-level titles.
        if(GlobalMethods.inPfaff()){
            if(holder instanceof GroupHeaderViewHolder){
                ((GroupHeaderViewHolder) holder).groupNameTextView.setText(currentCategoryNode.getValue().getName().toUpperCase());
                ((GroupHeaderViewHolder) holder).groupNameTextView.setTypeface(FlavorUtils.getRegularFont(context));

                int color = R.color.pfaff_yellow;
                String identifier = currentCategoryNode.getValue().getIdentifier();

                // A listed identifier picks its color directly, and techniques also gets the
                // localized title. Otherwise the first listed ancestor found decides, checked in
                // the order quilting, techniques, fine manual, ribbons, with dark grey as the
                // fallback.
                switch (identifier){
                    case IDENTIFIER_TECHNIQUES:
                        ((GroupHeaderViewHolder) holder).groupNameTextView.setText(context.getResources().getString(R.string.project_selector_techniques_and_tutorials).toUpperCase());
                        color = R.color.pfaff_yellow;
                        break;
                    case IDENTIFIER_QUILTING_TOP:
                        color = R.color.pfaff_red;
                        break;
                    case IDENTIFIER_RIBBONS:
                        color = R.color.pfaff_dark_green;
                        break;
                    case IDENTIFIER_FINE_MANUAL:
                        color = R.color.pfaff_darkPurple;
                        break;
                    default:
                        if (currentCategoryNode.hasParent(IDENTIFIER_QUILTING_TOP)) {
                            color = R.color.pfaff_red;
                        } else if (currentCategoryNode.hasParent(IDENTIFIER_TECHNIQUES)) {
                            color = R.color.pfaff_yellow;
                        } else if (currentCategoryNode.hasParent(IDENTIFIER_FINE_MANUAL)) {
                            color = R.color.pfaff_darkPurple;
                        } else if (currentCategoryNode.hasParent(IDENTIFIER_RIBBONS)) {
                            color = R.color.pfaff_dark_green;
                        } else{
                            color = R.color.pfaff_darkgrey;
                        }
                        break;
                }

                ((GroupHeaderViewHolder) holder).container.setBackgroundColor(context.getResources().getColor(color));
            }
            else if(holder instanceof GroupViewHolder){
                // Skips the header row so position indexes getChildren(). Top-level child rows are
                // 70 dp tall and nested ones 50 dp.
                if(currentCategoryNode.getParent() != null)
                    position--;

                if(currentCategoryNode.getParent() == null){
                    ((GroupViewHolder) holder).container.getLayoutParams().height = GlobalMethods.convertDpToPixel(context, 70).intValue();
                } else {
                    ((GroupViewHolder) holder).container.getLayoutParams().height = GlobalMethods.convertDpToPixel(context, 50).intValue();
                }

                Node node = currentCategoryNode.getChildren().get(position);
                ((GroupViewHolder) holder).groupNameTextView.setText(node.getValue().getName());
                ((GroupViewHolder) holder).groupNameTextView.setTextColor(context.getResources().getColor(R.color.white));
                ((GroupViewHolder) holder).groupNameTextView.setTypeface(FlavorUtils.getRegularFont(context));

                // Child rows stay dark grey unless their own identifier is one of the four listed
                // ones. Unlike the header, ancestors are not checked here.
                int color = R.color.pfaff_content_darkgrey;
                String identifier = node.getValue().getIdentifier();

                switch (identifier){
                    case IDENTIFIER_TECHNIQUES:
                        ((GroupViewHolder) holder).groupNameTextView.setText(context.getString(R.string.project_selector_techniques_and_tutorials));
                        color = R.color.pfaff_yellow;
                        break;
                    case IDENTIFIER_QUILTING_TOP:
                        color = R.color.pfaff_red;
                        break;
                    case IDENTIFIER_RIBBONS:
                        color = R.color.pfaff_dark_green;
                        break;
                    case IDENTIFIER_FINE_MANUAL:
                        color = R.color.pfaff_darkPurple;
                        break;
                }

                ((GroupViewHolder) holder).container.setBackgroundColor(context.getResources().getColor(color));
            }
            else if(holder instanceof ProjectViewHolder) {
                if(currentCategoryNode.getParent() != null) {
                    position--;
                }

                ((ProjectViewHolder) holder).projectNameTextView.setText("");
                ((ProjectViewHolder) holder).projectNameTextView.setTypeface(FlavorUtils.getRegularFont(context));

                // This branch has no fabric selector row, so only the header is skipped. The
                // identifier comes from the node's own pre-order lookup, which takes no fabric
                // argument.
                String projectIdentifier = currentCategoryNode.getProjectIdentifierPreOrder(position);
                Project project = projectManager.getProjectsMetaData().get(projectIdentifier);

                // The name was cleared just above, so when no metadata exists for the identifier,
                // the early return leaves a recycled row without the previous project's name.
                if(project == null) return;

                ((ProjectViewHolder) holder).projectNameTextView.setText(project.getName(GlobalMethods.getDeviceLanguage()).toUpperCase());

                // The icon file name depends on the device language and selectedFabric, so
                // filterProjects changes which image each row loads.
                if(mySewnetManager.doesProjectExistOnDevice(project.getFileId())){
                    //Load downloaded project icon from the app's private directory
                    String path = project.getDirectoryPath() + project.getProjectIconFileSource(GlobalMethods.getDeviceLanguage(), selectedFabric);
                    Picasso.with(context).load("file://" + this.context.getDir("", Context.MODE_PRIVATE) + project.getDirectoryPath() + project.getProjectIconFileSource(GlobalMethods.getDeviceLanguage(), selectedFabric)).into(((ProjectViewHolder) holder).projectIconImageView);
                } else {
                    //Load project icon from the bundled assets
                    Picasso.with(context).load(Constants.getPathToAssets() + project.getDirectoryPath() + project.getProjectIconFileSource(GlobalMethods.getDeviceLanguage(), selectedFabric)).into(((ProjectViewHolder) holder).projectIconImageView);
                }
            }
        } else {
            if(holder instanceof GroupHeaderViewHolder){
                ((GroupHeaderViewHolder) holder).groupNameTextView.setText(currentCategoryNode.getValue().getName());
                ((GroupHeaderViewHolder) holder).groupNameTextView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                ((GroupHeaderViewHolder) holder).groupNameTextView.setTypeface(FlavorUtils.getSemiboldItalicFont(context));

                // Outside inPfaff() the header keeps a fixed text color, and only the techniques
                // identifier changes its title.
                switch (currentCategoryNode.getValue().getIdentifier()) {
                    case IDENTIFIER_TECHNIQUES:
                        ((GroupHeaderViewHolder) holder).groupNameTextView.setText(context.getResources().getString(R.string.project_selector_techniques_and_tutorials));
                        break;
                }
            }
            else if(holder instanceof GroupViewHolder){
                if(currentCategoryNode.getParent() != null) {
                    position--;
                }

                if(currentCategoryNode.getParent() == null){
                    ((GroupViewHolder) holder).groupNameTextView.setTypeface(FlavorUtils.getSemiboldItalicFont(context));
                    ((GroupViewHolder) holder).container.getLayoutParams().height = GlobalMethods.convertDpToPixel(context, 70).intValue();
                } else {
                    ((GroupViewHolder) holder).groupNameTextView.setTypeface(FlavorUtils.getRegularFont(context));
                    ((GroupViewHolder) holder).container.getLayoutParams().height = GlobalMethods.convertDpToPixel(context, 50).intValue();
                }

                Node node = currentCategoryNode.getChildren().get(position);
                ((GroupViewHolder) holder).groupNameTextView.setText(node.getValue().getName());
                ((GroupViewHolder) holder).groupNameTextView.setTextColor(context.getResources().getColor(R.color.colorPrimary));

                ((GroupViewHolder) holder).container.setBackground(context.getDrawable(R.drawable.selector_group_background));

                String identifier = node.getValue().getIdentifier();
                switch (identifier) {
                    case IDENTIFIER_TECHNIQUES:
                        ((GroupViewHolder) holder).groupNameTextView.setText(context.getString(R.string.project_selector_techniques_and_tutorials));
                        break;
                }
            }
            else if(holder instanceof ProjectViewHolder) {
                // Phone project rows follow the header, when present, and the fabric selector row.
                // That means two rows are skipped for a nested node and one for a top-level node.
                // For example, with a parent, position 2 is project 0.
                if(currentCategoryNode.getParent() != null) {
                    position -= 2;
                } else {
                    position--;
                }

                ((ProjectViewHolder) holder).projectNameTextView.setText("");
                ((ProjectViewHolder) holder).projectNameTextView.setTypeface(FlavorUtils.getRegularFont(context));

                // This lookup takes selectedFabric, like the fabric-aware numberOfProjects used in
                // getPhoneItemCount, so positions line up with the filtered project list.
                String projectIdentifier = projectManager.getProjectIdentifierPreOrder(position, currentCategoryNode, selectedFabric);
                Project project = projectManager.getProjectsMetaData().get(projectIdentifier);

                if(project == null) return;

                String name = GlobalMethods.inPfaff() ? project.getName(GlobalMethods.getDeviceLanguage()).toUpperCase() : project.getName(GlobalMethods.getDeviceLanguage());

                ((ProjectViewHolder) holder).projectNameTextView.setText(name);
                ((ProjectViewHolder) holder).projectNameTextView.setTextColor(context.getResources().getColor(R.color.black));

                //Load project icon
                if(mySewnetManager.doesProjectExistOnDevice(project.getFileId())){
                    //Load image from the app's private directory
                    Picasso.with(context).load("file://" + this.context.getDir("", Context.MODE_PRIVATE) + project.getDirectoryPath() + project.getProjectIconFileSource(GlobalMethods.getDeviceLanguage(), selectedFabric)).into(((ProjectViewHolder) holder).projectIconImageView);
                } else {
                    //Load image from the bundled assets
                    Picasso.with(context).load(Constants.getPathToAssets() + project.getDirectoryPath() + project.getProjectIconFileSource(GlobalMethods.getDeviceLanguage(), selectedFabric)).into(((ProjectViewHolder) holder).projectIconImageView);
                }
            }
        }
    }

    /********************************************************************************
     * Private utility methods
     ********************************************************************************/

    private int getTabletItemCount(){
        // With fewer than two children, only the header row is counted, or nothing for a top-level
        // node. Otherwise there is one row per child plus the header. For example, a nested node
        // with four children gives 5.
        int count = 0;

        if(currentCategoryNode.getChildren().size() < 2){
            if(currentCategoryNode.getParent() != null){
                count += 1;
            }
        } else {
            count += currentCategoryNode.getChildren().size();

            if(currentCategoryNode.getParent() != null){
                count += 1;
            }
        }

        return  count;
    }

    private int getPhoneItemCount(){
        int count = 0;
        // With two or more children, there is one group row per child plus the header. Otherwise
        // the count is the fabric-filtered project count, plus the header, plus the selector row
        // outside inPfaff(). For example, a nested node with 5 projects outside that branch gives
        // 5 + 1 + 1 = 7.
        if(currentCategoryNode.getChildren().size() > 1){
            count += currentCategoryNode.getChildren().size();

            if(currentCategoryNode.getParent() != null){
                count += 1;
            }
        } else {
            count += projectManager.numberOfProjects(currentCategoryNode, selectedFabric);

            if(currentCategoryNode.getParent() != null){
                count += 1;
            }

            //Not in Pfaff -> one extra row for the fabric selector
            if(!GlobalMethods.inPfaff()) count += 1;
        }

        return count;
    }

    private int getTabletItemViewType(int position){
        // Position 0 is the header only for a nested node. Every other row is a group, matching
        // getTabletItemCount, which never counts projects.
        if(position == 0){
            if(currentCategoryNode.getParent() == null){
                return TYPE_GROUP;
            } else {
                return TYPE_GROUP_HEADER;
            }
        } else {
            return TYPE_GROUP;
        }
    }

    private int getPhoneItemViewType(int position){
        // A nested node always starts with its header, on phones as on tablets.
        if(position == 0 && currentCategoryNode.getParent() != null) {
            return TYPE_GROUP_HEADER;
        }

        //Not in Pfaff -> check in which categories Fabric selector should be shown
        if(!GlobalMethods.inPfaff() && position == (currentCategoryNode.getParent() != null ? 1 : 0) && currentCategoryNode.getChildren().size() < 2) {
            // The selector row is counted either way, so project offsets stay fixed. The type only
            // tells the holder whether any listed project allows fabrics.
            if(GlobalMethods.checkIfFabricsAllowedInAnyOfTheListedProjects(projectManager.getProjectsMetaData(), currentCategoryNode)){
                return TYPE_FABRIC_FILTER_SELECTOR; //Fabric selector included
            } else {
                return TYPE_FABRIC_FILTER_SELECTOR_HIDE; //Fabric selector hidden
            }
        }

        // The remaining rows are projects when the node has fewer than two children, and child
        // groups otherwise, matching the branches in getPhoneItemCount.
        if(currentCategoryNode.getChildren().size() < 2) {
            return TYPE_PROJECT;
        }
        else {
            return TYPE_GROUP;
        }
    }

    /********************************************************************************
     * Public methods for manual control of the adapter
     ********************************************************************************/

    public void setCategoryNode(Node node){
        // Only swaps the node, with no notify call. The click offsets use the new node at once,
        // while rows update on a later notify.
        currentCategoryNode = node;
    }

    public void filterProjects(String fabricName) {
        // Stores the fabric and rebinds every row, so counts, the selector type, project lookups
        // and icons are all recomputed for the new fabric.
        selectedFabric = fabricName;
        notifyDataSetChanged();
    }

}
