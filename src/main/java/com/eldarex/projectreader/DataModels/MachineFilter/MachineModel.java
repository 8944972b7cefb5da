/*
 * Gson data holder for one machine record: each field is filled from the JSON key named in its
 * SerializedName, and Expose marks it for inclusion when Gson is configured to honour that
 * annotation. The getters and setters only store and return references. The projects list starts
 * as null and stays null unless the JSON has a "projects" key or setProjects is called, so callers
 * need to check for null.
 */
package com.eldarex.projectreader.DataModels.MachineFilter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MachineModel {

    @SerializedName("articleNumber")
    @Expose
    private String articleNumber;
    @SerializedName("modifieddate")
    @Expose
    private String modifieddate;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("projects")
    @Expose
    private List<ProjectMachineModel> projects = null;

    /**
     * The JSON key "name-public" contains a hyphen and cannot be a Java identifier, which is why
     * the field name differs from the key.
     */
    @SerializedName("name-public")
    @Expose
    private String publicName;

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public String getModifieddate() {
        return modifieddate;
    }

    public void setModifieddate(String modifieddate) {
        this.modifieddate = modifieddate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ProjectMachineModel> getProjects() {
        return projects;
    }

    public void setProjects(List<ProjectMachineModel> projects) {
        this.projects = projects;
    }

    public String getPublicName() {
        return publicName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }
}
