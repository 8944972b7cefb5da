package com.eldarex.projectreader.Project;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Helpers.IOManager;
import com.eldarex.projectreader.Helpers.Node;
import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.MySewnet.FileSearcher;
import com.eldarex.projectreader.MySewnet.MySewnetCallbacks.MySewnetProjectDownloadCallback;
import com.eldarex.projectreader.MySewnet.MySewnetManager;
import com.eldarex.projectreader.Project.Classes.Group;
import com.eldarex.projectreader.Project.Classes.Project;
import com.eldarex.projectreader.Project.ProjectTree.GroupCategoryItem;
import com.eldarex.projectreader.Project.ProjectTree.GroupTreeBuilder;
import com.eldarex.projectreader.R;
import com.eldarex.projectreader.Utilities.ParseMachines;
import com.eldarex.projectreader.Web.S3Manager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds project metadata keyed by project identifier, the group tree shown to the user, and a map
 * from mySewnet file id to project identifier.
 */
public class ProjectManager {

    /**
     * Matches the literal "mysewnet-group" used in the tree lookups below, so both must stay
     * equal.
     */
    public static final String mysewnetGroup = "mysewnet-group";

    private Activity context;
    private XMLProjectParser projectParser;
    private final MySewnetManager mySewnetManager;
    private HashMap<String, Project> projectsMetaData;
    /**
     * Key is the device folder name of a downloaded project, value is its project identifier.
     */
    private HashMap<String,String> mySewnetFileIds;
    private Node treeRoot;
    private ArrayList<Group> filteredGroupList;
    private String directory;
    ParseMachines machines;
    /**
     * Both constructors replace this with the ids for the machine stored in shared preferences.
     */
    ArrayList<String> selectedMachineProjects = new ArrayList<>();

    S3Manager s3Manager;

    /**
     * Builds no tree and reads no metadata: the root and the metadata map stay empty until
     * updateTree is called.
     */
    public ProjectManager(Activity context) {
        this.context = context;
        projectParser = new XMLProjectParser(context);
        mySewnetManager = new MySewnetManager(context);
        projectsMetaData = new HashMap<>();
        mySewnetFileIds = new HashMap<>();
        treeRoot = new Node(new GroupCategoryItem("root","","", new ArrayList<String>()));
        filteredGroupList = new ArrayList<>();
        directory = "";
        machines = new ParseMachines(context);
        selectedMachineProjects =  machines.getProjectIdsFromSelectedMachine(SharedPreferencesContext.getSelectedMachineId(context));
    }

    public ProjectManager(Activity context, String projectRootPath) {
        this.context = context;
        projectParser = new XMLProjectParser(context);
        mySewnetManager = new MySewnetManager(context);
        projectsMetaData = new HashMap<>();
        mySewnetFileIds = new HashMap<>();
        treeRoot = new Node(new GroupCategoryItem("root","","", new ArrayList<String>()));
        filteredGroupList = new ArrayList<>();
        // The trailing slash lets file names be appended directly, e.g. "projects" gives
        // "projects/group-metadata.xml".
        directory = projectRootPath.concat("/");
        machines = new ParseMachines(context);
        selectedMachineProjects =  machines.getProjectIdsFromSelectedMachine(SharedPreferencesContext.getSelectedMachineId(context));
        // The tree must exist first, because updateTree replaces treeRoot and the metadata step
        // attaches the mySewnet group to it.
        buildProjectTree();
        parseProjectsMetaData();
    }

    public HashMap<String, Project> getProjectsMetaData() {
        return projectsMetaData;
    }

    public Node getTreeRoot() {
        return treeRoot;
    }

    @Nullable
    public Project parseProjectFromIdentifier(String identifier) {
        Project project = projectsMetaData.get(identifier);
        if (project == null) {
            return null;
        }

        // The folder name is the last path segment, without the trailing slash.
        String folderName = new File(project.getDirectoryPath()).getName();

        String xml = IOManager.readTextFile(context, project.getDirectoryPath().concat("project.xml"));
        if (xml == null) {
            return null;
        }

       // Local projects use the folder name as file id and derive their cloud path from it.
       Project parsedProject = projectParser.parseProject(xml, project.getDirectoryPath(), folderName, GlobalMethods.getMySewnetFilePath(folderName));
        if (parsedProject == null) {
            return null;
        }
        return parsedProject;
    }


    @Nullable
    public Project parseMySewnetProjectFromIdentifier(String identifier) {
        Project project = projectsMetaData.get(identifier);
        if (project == null) {
            return null;
        }

        String folderName = project.getDirectoryPath().substring(project.getDirectoryPath().lastIndexOf("/"));

        // Downloaded projects live under the app-private directory, and the stored directory path
        // is relative to it.
        String xml = IOManager.readMySewnetProjectFile(context.getDir("", Activity.MODE_PRIVATE) + project.getDirectoryPath().concat("project.xml"));
        if (xml == null) {
            return null;
        }

        // Keeps the file id and cloud path stored in the metadata instead of deriving them from
        // the folder.
        Project parsedProject = projectParser.parseProject(xml, project.getDirectoryPath(), project.getFileId(), project.getFilePathOnCloud());
        if (parsedProject == null) {
            return null;
        }
        return parsedProject;
    }



    @Nullable
    public Project parseProjectFromDirectoryPath(String directoryPath) {

        String folderName = new File(directoryPath).getName();

        String xml = IOManager.readTextFile(context, directoryPath.concat("project.xml"));
        if (xml == null) {
            return null;
        }

        Project parsedProject = projectParser.parseProject(xml, directoryPath, folderName, GlobalMethods.getMySewnetFilePath(folderName));

        if (parsedProject == null) {
            return null;
        }
        return parsedProject;
    }

    /**
     * projectDirectoryPath must end with '/'. The stored directory is rebuilt relative to private
     * storage, e.g. file id "abc" gives "<mySewnet folder>/abc/".
     */
    @Nullable
    public Project parseProjectFromInternalDirectoryPath(String projectDirectoryPath, String fileId) {

        String xml = IOManager.readMySewnetProjectFile(projectDirectoryPath.concat("project.xml"));
        if (xml == null) {
            return null;
        }

        Project parsedProject = projectParser.parseProject(xml, Constants.getMySewnetFolderName().concat("/").concat(fileId).concat("/")
                , fileId, GlobalMethods.getMySewnetFilePath(fileId));

        if (parsedProject == null) {
            return null;
        }
        return parsedProject;
    }

    /**
     * Missing group metadata leaves the tree untouched, and a parse failure also sets
     * filteredGroupList to null.
     */
    private void buildProjectTree() {

        String xml = IOManager.readTextFile(context, directory.concat("group-metadata.xml"));
        if (xml == null) {
            return;
        }
        filteredGroupList = projectParser.parseGroupMetaData(xml);
        if (filteredGroupList == null) {
            return;
        }

        filteredGroupList = filterGroups(filteredGroupList);
        updateTree(filteredGroupList);
    }

    /**
     * Keeps leaf groups that hold at least one project of the selected machine and narrows their
     * ids to those. Keeps parent groups that still have a subgroup or ids of their own. Groups are
     * changed in place, and null input gives an empty list.
     */
    private ArrayList<Group> filterGroups(ArrayList<Group> groups) {
        if (groups != null) {

            ArrayList<Group> groupsWithoutProjects = new ArrayList<>();

            for (int index = 0; index < groups.size(); index++) {
                Group group = groups.get(index);
                // A parent's own project ids are not filtered by machine.
                if (group.getGroups().size() > 0) {
                    ArrayList<Group> filteredList = filterGroups(group.getGroups());
                    if (filteredList.size() > 0) {
                        group.setGroups(filteredList);
                    } else {
                        group.getGroups().clear();
                    }
                } else {
                    // The intersection follows the order of selectedMachineProjects, not the
                    // group's order: selected [b, a, c] and group [a, b] give [b, a].
                    ArrayList<String> projectid = new ArrayList<>(selectedMachineProjects);
                    projectid.retainAll(group.getProjectIdentifiers());

                    if (projectid.size() > 0) { //Keep only the project ids of the selected machine

                        group.setProjectIdentifiers(projectid);
                    } else {
                        groupsWithoutProjects.add(group);
                    }

                }
            }

            // Removal happens on copies, so the input list keeps all its groups.
            ArrayList<Group> duplicateList = new ArrayList<>(groups);

            if (groupsWithoutProjects.size() > 0) {
                for (Group groupWithoutProject : groupsWithoutProjects) {
                    duplicateList.remove(groupWithoutProject);
                }
            }

            ArrayList<Group> filteredList = new ArrayList<>(duplicateList);

            // Drops parents whose subgroups were all emptied and that have no ids of their own.
            // Iterating one copy while removing from another avoids
            // ConcurrentModificationException.
            for (Group group: duplicateList) {
                if (group.getProjectIdentifiers().size() == 0 && group.getGroups().size() == 0) {
                    filteredList.remove(group);
                }
            }

            return filteredList;
        }

        return new ArrayList<>();
    }

    /**
     * joins the Embroidery Sewing and Sewing groups into a single sewing group
     */
    private void joinHVSewingGroups() {
        // Merges only when both groups are found; otherwise the tree is left as it is.
        Node embroiderySewing = treeRoot.find("68017704");
        Node sewing = treeRoot.find("68017705");

        if (embroiderySewing != null && sewing != null) {
            // The merged group takes the sort name of the first group, and that group's children
            // come before the other group's children.
            Node sewingGroup = new Node(new GroupCategoryItem("sewing-group", this.context.getString(R.string.project_selector_sewing),embroiderySewing.getValue().getSortName()));

            for (Object child : embroiderySewing.getChildren()) {
                sewingGroup.add((Node) child);
            }
            treeRoot.remove(embroiderySewing);

            for (Object child : sewing.getChildren()) {
                sewingGroup.add((Node) child);
            }
            treeRoot.remove(sewing);
            treeRoot.add(sewingGroup);
        }
    }

    private void fixHVGroupNames() {
        // Each rename applies only if that group exists. The names come from string resources, so
        // they follow the device locale.
        if (treeRoot.find("68001969") != null) {
            treeRoot.find("68001969").getValue().setName(this.context.getString(R.string.project_selector_embroidery));
        }
        if (treeRoot.find("68002858") != null) {
            treeRoot.find("68002858").getValue().setName(this.context.getString(R.string.project_selector_sewing_instructions));
        }
        if (treeRoot.find("68008846") != null) {
            treeRoot.find("68008846").getValue().setName(this.context.getString(R.string.project_selector_quilting));
        }
    }

    /**
     * Does nothing when the group already exists, so its earlier identifiers are not replaced.
     */
    public void addMySewNetGroup() {
        Node node = treeRoot.find("mysewnet-group");
        //Group already exists
        if (node != null) return;

        Node mySewnetGroup = new Node(new GroupCategoryItem("mysewnet-group", this.context.getString(R.string.mysewnet_node), "140", new ArrayList<String>(this.mySewnetFileIds.values())));
        treeRoot.add(mySewnetGroup);
    }

    /**
     * Does nothing when the group does not exist. Its projects are not touched here.
     */
    public void removeMySewNetGroup() {
        Node node = treeRoot.find("mysewnet-group");
        //Group does not exist
        if (node == null) return;

        treeRoot.remove(node);
    }

    /**
     * The argument is a file id. Its project identifier must be looked up before the entry is
     * removed from mySewnetFileIds, or the identifier is lost.
     */
    public void removeProjectFromMySewnetGroup(String projectId) {
        Node node = treeRoot.find("mysewnet-group");

        String projectIdentifier = getProjectIdFromFileId(projectId);


        if (node != null) {

            node.getValue().removeProjectIdentifier(projectIdentifier);
        }

        mySewnetManager.removeFileFromListOnDevice(projectId);

        if (projectIdentifier != null) {
            projectsMetaData.remove(projectIdentifier);
        }
        mySewnetFileIds.remove(projectId);
        new FileSearcher(context).removeFileFromListOnDevice(projectId);
    }

    /**
     * A null list changes nothing. Otherwise identifiers are looked up per file, and then the map
     * and device list are cleared entirely, including entries for files not in the list.
     */
    public void removeAllProjectsFromMySewnetGroup(ArrayList<File> listOfFiles) {

        if(listOfFiles != null) {

            for (File mySewnetFile : listOfFiles) {
                String projectFileId = mySewnetFile.getName();

                Node node = treeRoot.find("mysewnet-group");
                String projectIdentifier = getProjectIdFromFileId(projectFileId);

                if (node != null) {

                    node.getValue().removeProjectIdentifier(projectIdentifier);
                }

                if (projectIdentifier != null) {
                    projectsMetaData.remove(projectIdentifier);
                }
            }

            mySewnetFileIds.clear();
            mySewnetManager.clearListOfFilesOnDevice();
        }
    }


    /**
     * Asset projects are loaded first, and downloaded projects are then merged on top.
     */
    private void parseProjectsMetaData() {

        String xml = IOManager.readTextFile(this.context, directory.concat("project-metadata.xml"));
        if (xml == null) {
            return;
        }
        ArrayList<Project> parsedProjects = projectParser.parseProjectsMetaData(this.context, xml, directory);
        if (parsedProjects == null) {
            return;
        }
        for (Project project: parsedProjects) {
            projectsMetaData.put(project.getIdentifier(), project);
        }
        updateProjectsMetaDataWithMySewnetFiles();
    }

    /**
     * Only file ids not yet mapped are added to the metadata, but every parsed file goes into the
     * group list, which replaces the group's ids. When no file parses, an existing group keeps its
     * old ids. A null list changes nothing.
     */
    public void updateProjectsMetaDataWithMySewnetFiles() {
        ArrayList<File> listOfFiles = mySewnetManager.listOfFilesOnDevice();
        if(listOfFiles != null) {

            ArrayList<String> mySewnetProjects = new ArrayList<>();
            for (File projectFile : listOfFiles) {
                Project project = parseProjectFromInternalDirectoryPath(projectFile.getPath().concat("/"), projectFile.getName());
                if (project != null) {

                    if(!mySewnetFileIds.containsKey(projectFile.getName())){

                        projectsMetaData.put(project.getIdentifier(), project);
                        mySewnetFileIds.put(projectFile.getName(), project.getIdentifier());
                    }

                    mySewnetProjects.add(project.getIdentifier());
                }
            }

            if (mySewnetProjects.size() > 0) {
                Node mySewnetNode = treeRoot.find("mysewnet-group");
                if (mySewnetNode == null) {
                    Node mysewnetGroup = new Node(new GroupCategoryItem("mysewnet-group", this.context.getString(R.string.mysewnet_node), "140", mySewnetProjects));
                    treeRoot.add(mysewnetGroup);
                } else {
                    mySewnetNode.getValue().setProjectIdentifiers(mySewnetProjects);
                }
            }
        }
    }

    /**
     * returns the number of projects in the given node and its children
     * @param root the node that all counting starts from
     * @param fabric the fabric type
     * @return the number of projects in the given node
     */
    public int numberOfProjects(Node root, String fabric) {
        // Pfaff counts every identifier, while HV counts only projects with known metadata that
        // contain the fabric.
        if (GlobalMethods.inPfaff()) {
            return pfaffNumberOfProjects(root, true);
        } else {
            return hvNumberOfProjects(root, fabric, true);
        }
    }


    /**
     * returns the number of projects in the given node and if traverseChildren is true
     * all the nodes children and children's children, etc.
     * @param root the node that all counting starts from
     * @param fabric the fabric type
     * @param traverseChildren rather to traverse the nodes children
     * @return the number of projects in the given node
     */
    private int hvNumberOfProjects(Node root, String fabric, boolean traverseChildren) {
        int numberOfProjects = 0;

        for (String projectIdentifier : (ArrayList<String>) root.getValue().getProjectIdentifiers()) {
            Project project = projectsMetaData.get(projectIdentifier);
            if (project == null) {
                continue;
            }
            if (project.getContainsFabric(fabric)) {
                numberOfProjects += 1;
            }
        }

        if (traverseChildren) {
            int childrenProjects = 0;
            for (Object child : root.getChildren()) {
                childrenProjects += hvNumberOfProjects((Node) child, fabric, traverseChildren);
            }
            numberOfProjects += childrenProjects;
        }

        return numberOfProjects;
    }

    /**
     * returns the number of projects in the given node and if traverseChildren is true
     * all the nodes children and children's children, etc.
     * @param root the node that all counting starts from
     * @param traverseChildren rather to traverse the nodes children
     * @return the number of projects in the given node
     */
    private int pfaffNumberOfProjects(Node root, boolean traverseChildren) {
        // Counts identifiers even when no metadata is known for them.
        int numberOfProjects = root.getValue().getProjectIdentifiers().size();

        if (traverseChildren) {
            int childrenProjects = 0;
            for (Object child : root.getChildren()) {
                childrenProjects += pfaffNumberOfProjects((Node) child, traverseChildren);
            }
            numberOfProjects += childrenProjects;
        }

        return numberOfProjects;
    }

    /**
     * returns the number of projects in the given node only
     * @param node the node to count projects from
     * @return the number of projects in the given node
     */
    private int pfaffNumberOfProjectsInNode(Node node) {
        return node.getValue().getProjectIdentifiers().size();
    }

    /**
     * returns 1 if the first known project in the given node contains the fabric, otherwise 0
     * @param node the node to check
     * @param fabric the fabric type
     * @return 1 or 0
     */
    private int hvNumberOfProjectsInNode(Node node, String fabric) {
        int numberOfProjects = 0;

        for (String projectIdentifier : (ArrayList<String>) node.getValue().getProjectIdentifiers()) {
            Project project = projectsMetaData.get(projectIdentifier);
            if (project == null) {
                continue;
            }
            if (project.getContainsFabric(fabric)) {
                numberOfProjects += 1;
            }
            return numberOfProjects;
        }
        return numberOfProjects;
    }

    /**
     * returns project identifier for a specific project number
     * @param index the project number
     * @param root the root of the tree the project is contained in
     * @param fabric the fabric type
     * @return project identifier or null if the project number doesn't exist for the current fabric type
     */
    public String getProjectIdentifierPreOrder(int index, Node root, String fabric) {
        if (GlobalMethods.inPfaff()) {
            return getPfaffProjectIdentifierPreOrder(index, root, 0);
        } else {
            return  getHVProjectIdentifierPreOrder(index, root, fabric, 0);
        }
    }

    /**
     * returns project identifier for a specific project number
     * @param index the project number
     * @param root the root of the tree the project is contained in
     * @param fabric the fabric type
     * @param projectNumberOffset the accumulating project number across all nodes (top level of the algorithm should pass 0)
     * @return project identifier or null if the project number doesn't exist for the current fabric type
     */
    private String getHVProjectIdentifierPreOrder(int index, Node root, String fabric, int projectNumberOffset) {

        // Counts only this node's own matching projects, not its children.
        int numberOfProjectsInNode = hvNumberOfProjects(root, fabric, false);

        //The project lies in this node
        if (index < projectNumberOffset + numberOfProjectsInNode) {

            //Search for project at appropriate offset
            for (String identifier : (ArrayList<String>) root.getValue().getProjectIdentifiers()) {
                Project project = getProjectsMetaData().get(identifier);
                if (project == null) continue;

                if (project.getContainsFabric(fabric)) {
                    // The offset advances only over matching projects, so it reaches index at the
                    // wanted project.
                    if (projectNumberOffset != index) {
                        projectNumberOffset += 1;
                    } else {
                        return identifier;
                    }
                }
            }
        }

        //The index was not in this node
        projectNumberOffset += numberOfProjectsInNode;

        //Recursively check the nodes children
        for (Object child : root.getChildren()) {
            String identifier = getHVProjectIdentifierPreOrder(index, (Node) child, fabric, projectNumberOffset);
            //Check if project is in one of the children
            if (identifier != null) {
                return identifier;
            }
            //Project wasn't in one of the children so continue to the next child
            projectNumberOffset += hvNumberOfProjects((Node) child, fabric, true);
        }
        //identifier couldn't be found
        return null;
    }

    /**
     * returns project identifier for a specific project number
     * @param index the project number
     * @param root the root of the tree the project is contained in
     * @param projectNumberOffset the accumulating project number across all nodes (top level of the algorithm should pass 0)
     * @return project identifier or null if the project number doesn't exist for the current fabric type
     */
    private String getPfaffProjectIdentifierPreOrder(int index, Node root, int projectNumberOffset) {

        int numberOfProjectsInNode = pfaffNumberOfProjects(root, false);

        //The project lies in this node
        if (index < projectNumberOffset + numberOfProjectsInNode) {

            //Search for project at appropriate offset
            return (String) root.getValue().getProjectIdentifiers().get(index - projectNumberOffset);
        }

        //The index was not in this node
        projectNumberOffset += numberOfProjectsInNode;

        //Recursively check the nodes children
        for (Object child : root.getChildren()) {
            String identifier = getPfaffProjectIdentifierPreOrder(index, (Node) child, projectNumberOffset);
            //Check if project is in one of the children
            if (identifier != null) {
                return identifier;
            }
            //Project wasn't in one of the children so continue to the next child
            projectNumberOffset += pfaffNumberOfProjects((Node) child, true);
        }
        //identifier couldn't be found
        return null;
    }

    /**
     * Returns null for an unknown file id.
     */
    public String getProjectIdFromFileId (String fileId) {
        return mySewnetFileIds.get(fileId);
    }

    /**
     * Reverse lookup by linear scan with a case-insensitive match. If several file ids map to the
     * same project, the one returned depends on HashMap iteration order.
     */
    public String getFileIdFromProjectId (String projectId) {

        for (Map.Entry entry : mySewnetFileIds.entrySet()) {

            if (entry.getValue().toString().equalsIgnoreCase(projectId)) {
                return entry.getKey().toString();
            }

        }
        return null;
    }

    /**
     * Runs on THREAD_POOL_EXECUTOR, but adds the project in onPostExecute, on the UI thread that
     * reads the maps and the tree, so the callback methods are invoked from the UI thread too.
     */
    public void addProjectsToMySewNetGroup(String fileId, MySewnetProjectDownloadCallback callback) {
        if (!projectsMetaData.containsKey(fileId)) {
            new AddProjectToMySewnetGroupTask(callback, fileId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    class AddProjectToMySewnetGroupTask extends AsyncTask<Void, Void, Void> {

        private MySewnetProjectDownloadCallback mySewnetProjectDownloadCallback;
        private String fileId = "";

        AddProjectToMySewnetGroupTask(MySewnetProjectDownloadCallback callback, String id) {
            mySewnetProjectDownloadCallback = callback;
            fileId = id;
        }

        /**
         * Runs on the UI thread before the work. The S3Manager is created once and shared by later
         * tasks.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(s3Manager == null) {
                s3Manager = new S3Manager(context);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            addProjectsToSewnetGroupFromQueue(fileId, mySewnetProjectDownloadCallback);
        }
    }

    /**
     * An empty file id, or one already mapped, adds nothing. The tasks run in parallel and end on
     * the UI thread, one at a time in here, so each finds the group that an earlier one added.
     */
    private synchronized void addProjectsToSewnetGroupFromQueue(String fileId, MySewnetProjectDownloadCallback callback) {

        if (!fileId.isEmpty()) {
            ArrayList<String> mySewnetProjects = new ArrayList<>();

            if(!mySewnetFileIds.containsKey(fileId)){

                File projectFile = mySewnetManager.getFileFromDevice(fileId);

                Project project = null;

                if(projectFile.exists()){
                    project = parseProjectFromInternalDirectoryPath(projectFile.getAbsolutePath().concat("/"), projectFile.getName());
                }

                //project is missing or could not be parsed
                if(project == null){

                    removeProjectFromMySewnetGroup(projectFile.getName());

                    GlobalMethods.deleteRecursive(projectFile);

                    ArrayList<File> projectFileList = new FileSearcher(context).getListOfFiles();

                    if((projectFileList == null || projectFileList.size() == 0) && callback != null) {
                        callback.removeMySewnetGroup(projectFileList);
                    }
                    return;
                }


                if (projectFile != null) {

                    String projectId = project.getIdentifier();

                    // A project without an identifier is neither registered nor deleted.
                    if (projectId != null) {
                        projectsMetaData.put(projectId, project);
                        mySewnetFileIds.put(fileId, projectId);
                        mySewnetProjects.add(projectId);
                    }
                }
            }

            if (mySewnetProjects.size() > 0) {

                Node mySewnetNode = treeRoot.find("mysewnet-group");
                if (mySewnetNode == null) {
                    Node mysewnetGroup = new Node(new GroupCategoryItem("mysewnet-group", this.context.getString(R.string.mysewnet_node), "140", mySewnetProjects));
                    treeRoot.add(mysewnetGroup);
                } else {
                    mySewnetNode.getValue().setProjectIdentifiers(mySewnetProjects);
                }

                if (callback != null) {
                    callback.notifyMysewnetAdapter();
                }
            }

        }
    }

    /**
     * Matches the project's file id against device folder names, ignoring case. Unknown
     * identifiers give false.
     */
    public boolean isMySewnetProjectAvailable(String identifier) {
        Project project = getProjectsMetaData().get(identifier);
        if(project != null){
            ArrayList<File> fileList = mySewnetManager.listOfFilesOnDevice();

            for(File file: fileList) {
                if (file.getName().equalsIgnoreCase(project.getFileId())) {
                    return true;
                }
            }
        }
        return false;
    }



    /**
     * Rebuilds the tree from scratch, which drops the mySewnet group until the final call attaches
     * it again. HV merging and renaming run before it is attached.
     */
    public void updateTree(ArrayList<Group> groups) {

        treeRoot = GroupTreeBuilder.buildTree(groups, false);
        if (!GlobalMethods.inPfaff()) {
            joinHVSewingGroups();
            fixHVGroupNames();
        }
        updateProjectsMetaDataWithMySewnetFiles();

    }

    /**
     * Null after a failed group metadata parse.
     */
    public ArrayList<Group> getFilteredGroups() {
        return filteredGroupList;
    }
}
