/*
 * Loads a list of machine descriptions from a JSON asset once, when the object is built, and
 * answers lookups from that list afterwards. The constructor reads the whole asset into a string
 * and Gson turns it into MachineModel objects. Two maps are then built in order: machine name to
 * its project list, and machine name to the article numbers of those projects. The id map is built
 * from the project map, so the project map must be filled first.
 */
package com.eldarex.projectreader.Utilities;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldarex.projectreader.DataModels.MachineFilter.MachineModel;
import com.eldarex.projectreader.DataModels.MachineFilter.ProjectMachineModel;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ParseMachines {

    /**
     * Path inside the app's assets folder, not on the device file system; it is opened through the
     * AssetManager.
     */
    private String fileName = "projects/machines_spec.json";
    private ArrayList<MachineModel> arrMachineData = new ArrayList<>();
    /**
     * Keyed by machine name exactly as it appears in the JSON; if two machines share a name, the
     * later one replaces the earlier.
     */
    private HashMap<String, ArrayList<ProjectMachineModel>> projectMap = new HashMap<>();
    private HashMap<String, ArrayList<String>> projectIdsMap = new HashMap<>();

    // constructor
    public ParseMachines(Context context) {
        // parse JSON from the file
        parseJsonData(context);
    }

    public ArrayList<MachineModel> getAllMachines() {
        return arrMachineData;
    }

    /**
     * Linear scan with a case-insensitive name match that returns the first match, or null when
     * nothing matches or the list is empty.
     */
    public MachineModel getSelectedMachine(String selectedMachineName) {
        for (MachineModel machine : arrMachineData) {
            if (machine.getName().equalsIgnoreCase(selectedMachineName)) {
                return machine;
            }
        }
        return null;
    }

    /**
     * Unlike getSelectedMachine, this lookup is case-sensitive because it uses the parsed name as
     * a map key; an unknown name gives null rather than an empty list.
     */
    public ArrayList<String> getProjectIdsFromSelectedMachine(String selectedMachineName) {
        return projectIdsMap.get(selectedMachineName);
    }

    private void parseJsonData(Context context) {
        String jsonFile = readDataFromFile(context);
        if (jsonFile != null) {
            Gson gson = new Gson();
            Type listType = new TypeToken<List<MachineModel>>() {
            }.getType();
            try {
                // A parse failure, or any exception while building the maps, is caught below and
                // leaves whatever state had been assigned up to that point.
                arrMachineData = gson.fromJson(jsonFile, listType);
                createProjectMap();
                createProjectIdsMap();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void createProjectMap() {
        projectMap = new HashMap<>();
        if (arrMachineData != null) {
            for(MachineModel m : arrMachineData) {
                // The cast requires the parsed projects list to be an ArrayList, otherwise the
                // exception ends map building in parseJsonData.
                projectMap.put(m.getName(), (ArrayList<ProjectMachineModel>)m.getProjects());
            }
        }
    }

    private void createProjectIdsMap() {
        Set<?> set = projectMap.keySet();
        if (set != null) {
            for (Object key : set) {
                String k = (String) key;
                ArrayList<String> projectIds = new ArrayList<>();
                // Article numbers are copied in project order, so entry i of the id list belongs
                // to project i of that machine.
                for (ProjectMachineModel m : projectMap.get(k)) {
                    projectIds.add(m.getArticleNumber());
                }
                projectIdsMap.put(k, projectIds);
            }
        }
    }

    private String readDataFromFile(Context context) {
        StringBuilder answer = new StringBuilder();
        InputStream stream = null;
        InputStreamReader iStreamReader = null;
        BufferedReader bReader = null;
        try {
            // Open the file from assets
            stream = context.getResources().getAssets().open(fileName);
            iStreamReader = new InputStreamReader(stream);
            bReader = new BufferedReader(iStreamReader);
            String line;
            // Lines are joined with no separator, so line breaks are dropped, which JSON does not
            // need; if the asset is empty or opening or reading fails, the method returns an empty
            // string rather than null.
            if ((line = bReader.readLine())!=null){
                answer = new StringBuilder(line);
                while ((line = bReader.readLine()) != null) {
                    answer.append(line);
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        } finally {
            try {
                if (iStreamReader != null) iStreamReader.close();
                if (stream != null) stream.close();
                if (bReader != null) bReader.close();
            } catch (Exception ex) {
                ex.getMessage();
            }
        }
        return answer.toString();
    }
}
