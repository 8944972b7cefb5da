/*
 * Turns a fabric identifier string into display data. The constructor stores the Context and the
 * identifier, fills a fixed list of the eight known identifiers, and then resolves the
 * identifier's localized name, description, image resource and color through the Context. Nothing
 * changes these values after construction, and the getters return them as stored. An identifier
 * that matches none of the eight cases leaves the name and description empty and the image and
 * color at 0.
 */
package com.eldarex.projectreader.Fabric;

import android.content.Context;

import com.eldarex.projectreader.R;

import java.util.ArrayList;

public class FabricModel {

    /**
     * The Context is used only during construction to resolve string and color resources, but it
     * is kept as a field for the object's lifetime.
     */
    private Context context;

    /**
     * Each instance builds its own copy of the known identifiers, whatever identifier the model
     * itself holds.
     */
    private ArrayList<String> allFabrics = new ArrayList<>();
    private String fabricIdentifier;

    private String fabricName;
    private String fabricDescription;
    private int fabricImage;
    private int fabricColor;

    public FabricModel(Context context, String fabricIdentifier){
        this.context = context;
        this.fabricIdentifier = fabricIdentifier;

        // These defaults remain if the identifier matches no case, so the name and description are
        // empty rather than null, and the image and color are 0.
        this.fabricName = "";
        this.fabricDescription = "";
        this.fabricImage = 0;
        this.fabricColor = 0;
        listAllFabrics();
        internalInit();
    }

    /**
     * List all available fabrics.
     */
    private void listAllFabrics(){
        // These eight strings are the same values the switch in internalInit matches, so a new
        // fabric has to be added in both places.
        allFabrics.add("WovenLight");
        allFabrics.add("WovenMedium");
        allFabrics.add("WovenHeavy");
        allFabrics.add("StretchLight");
        allFabrics.add("StretchMedium");
        allFabrics.add("StretchHeavy");
        allFabrics.add("Leather");
        allFabrics.add("Vinyl");
    }

    /**
     * Initialize the data from the identifier.
     */
    private void internalInit(){
        // A switch on a String compares with equals, so matching is case-sensitive ("leather"
        // matches nothing), and a null identifier throws NullPointerException here, inside the
        // constructor.
        switch (fabricIdentifier) {
            case "WovenLight":
                this.fabricName = context.getString(R.string.fabric_selector_name_woven_light);
                this.fabricDescription = context.getString(R.string.fabric_selector_description_woven_light);
                this.fabricImage = R.mipmap.fabric_woven_light;
                // The color is resolved once to a packed ARGB int and stored. The three woven
                // fabrics share one color, the three stretch fabrics share another, and leather
                // and vinyl each have their own.
                this.fabricColor = context.getResources().getColor(R.color.husqvarna_viking_fabric_selector_color_light_brown);
                break;
            case "WovenMedium":
                this.fabricName = context.getString(R.string.fabric_selector_name_woven_medium);
                this.fabricDescription = context.getString(R.string.fabric_selector_description_woven_medium);
                this.fabricImage = R.mipmap.fabric_woven_medium;
                this.fabricColor = context.getResources().getColor(R.color.husqvarna_viking_fabric_selector_color_light_brown);
                break;
            case "WovenHeavy":
                this.fabricName = context.getString(R.string.fabric_selector_name_woven_heavy);
                this.fabricDescription = context.getString(R.string.fabric_selector_description_woven_heavy);
                this.fabricImage = R.mipmap.fabric_woven_heavy;
                this.fabricColor = context.getResources().getColor(R.color.husqvarna_viking_fabric_selector_color_light_brown);
                break;
            case "StretchLight":
                this.fabricName = context.getString(R.string.fabric_selector_name_stretch_light);
                this.fabricDescription = context.getString(R.string.fabric_selector_description_stretch_light);
                this.fabricImage = R.mipmap.fabric_stretch_light;
                this.fabricColor = context.getResources().getColor(R.color.husqvarna_viking_fabric_selector_light_green);
                break;
            case "StretchMedium":
                this.fabricName = context.getString(R.string.fabric_selector_name_stretch_medium);
                this.fabricDescription = context.getString(R.string.fabric_selector_description_stretch_medium);
                this.fabricImage = R.mipmap.fabric_stretch_medium;
                this.fabricColor = context.getResources().getColor(R.color.husqvarna_viking_fabric_selector_light_green);
                break;
            case "StretchHeavy":
                this.fabricName = context.getString(R.string.fabric_selector_name_stretch_heavy);
                this.fabricDescription = context.getString(R.string.fabric_selector_description_stretch_heavy);
                this.fabricImage = R.mipmap.fabric_stretch_heavy;
                this.fabricColor = context.getResources().getColor(R.color.husqvarna_viking_fabric_selector_light_green);
                break;
            case "Leather":
                this.fabricName = context.getString(R.string.fabric_selector_name_leather);
                this.fabricDescription = context.getString(R.string.fabric_selector_description_leather);
                this.fabricImage = R.mipmap.fabric_leather;
                this.fabricColor = context.getResources().getColor(R.color.husqvarna_viking_fabric_selector_light_red);
                break;
            case "Vinyl":
                this.fabricName = context.getString(R.string.fabric_selector_name_vinyl);
                this.fabricDescription = context.getString(R.string.fabric_selector_description_vinyl);
                this.fabricImage = R.mipmap.fabric_vinyl;
                this.fabricColor = context.getResources().getColor(R.color.husqvarna_viking_fabric_selector_light_blue);
                break;
        }
    }

    /**
     * Return the list of all available fabrics.
     */
    public ArrayList<String> getAllFabrics(){
        // Returns the internal list itself, so any change a caller makes to it is also seen
        // through this model.
        return allFabrics;
    }

    /**
     * Return the human readable name of the currently selected fabric.
     */
    public String getFabricName() {
        return fabricName;
    }

    /**
     * Return the human readable description of the currently selected fabric.
     */
    public String getFabricDescription() {
        return fabricDescription;
    }

    /**
     * Return an int reference to the image to represent the currently selected fabric.
     */
    public int getFabricImage() {
        return fabricImage;
    }

    /**
     * Return the original identifier of the currently selected fabric.
     */
    public String getFabricIdentifier(){
        // Returns the identifier exactly as it was passed to the constructor, even when it matched
        // no case and the other values kept their defaults.
        return fabricIdentifier;
    }

    /**
     * Return the applied fabric color.
     */
    public int getFabricColor(){
        return fabricColor;
    }
}
