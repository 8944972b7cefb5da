package com.eldarex.projectreader.DataModels.MachineFilter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of a machine's "projects" list. The article number is the project identifier used in
 * the group and project metadata.
 */
public class ProjectMachineModel {

    @SerializedName("articleNumber")
    @Expose
    private String articleNumber;

    public String getArticleNumber() {
        return articleNumber;
    }
}
