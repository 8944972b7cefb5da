/*
 * Immutable snapshot of what one machine reports: a time value, the machine identifier, and
 * nullable project, design, stitch, step and fabric strings. There are no setters, so a new
 * instance replaces the whole snapshot instead of editing it. The one-argument constructor and
 * defaultMachineProjectStatus build the same empty status, with time 0 and every optional field
 * null.
 */
package com.eldarex.projectreader.Sync;

import android.support.annotation.Nullable;

public class MachineProjectStatusModel {

    /**
     * Boxed Long, so SewingMachineModel compares it with equals; the empty status's time 0 is what
     * the first response is compared against.
     */
    private Long time;
    private String machineIdentifier;
    /**
     * Null means no project is loaded; hasActiveProject in SewingMachineModel also treats an empty
     * string as no project.
     */
    @Nullable private String loadedProjectIdentifier;
    @Nullable private String loadedDesign;
    @Nullable private String loadedStitch;
    @Nullable private String currentStep;
    @Nullable private String currentFabric;


    public MachineProjectStatusModel(String machineIdentifier) {
        this.time = (long)0;
        this.machineIdentifier = machineIdentifier;
        this.loadedProjectIdentifier = null;
        this.loadedDesign = null;
        this.loadedStitch = null;
        this.currentStep = null;
        this.currentFabric = null;
    }

    public MachineProjectStatusModel(Long time,
                                     String machineIdentifier,
                                     @Nullable String loadedProjectIdentifier,
                                     @Nullable String loadedDesign,
                                     @Nullable String loadedStitch,
                                     @Nullable String currentStep,
                                     @Nullable String currentFabric) {
        this.time = time;
        this.machineIdentifier = machineIdentifier;
        this.loadedProjectIdentifier = loadedProjectIdentifier;
        this.loadedDesign = loadedDesign;
        this.loadedStitch = loadedStitch;
        this.currentStep = currentStep;
        this.currentFabric = currentFabric;
    }


    public Long getTime() { return this.time; }
    public String getMachineIdentifier() { return this.machineIdentifier; }
    public @Nullable String getLoadedProjectIdentifier() { return this.loadedProjectIdentifier; }
    public @Nullable String getLoadedDesign() { return this.loadedDesign; }
    public @Nullable String getLoadedStitch() { return this.loadedStitch; }
    public @Nullable String getCurrentStep() { return this.currentStep; }
    public @Nullable String getCurrentFabric() { return this.currentFabric; }

    public static MachineProjectStatusModel defaultMachineProjectStatus(String machineIdentifier) {
        // Gives the same result as the one-argument constructor, written out through the full
        // constructor.
        return new MachineProjectStatusModel((long)0, machineIdentifier, null, null, null, null, null);
    }

}
