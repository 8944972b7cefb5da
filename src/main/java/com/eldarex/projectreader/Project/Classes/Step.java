package com.eldarex.projectreader.Project.Classes;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.Project.XML.Validators.XMLProjectStepDataValidator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/*
  Models a step element originating from XML
  This includes information about headings, bodies, all translated for the specific locale and fabric

 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Step implements Serializable
{
    // Both identifiers default to "" when absent from map data; neither is validated, so "" is an
    // accepted value.
    private String presentableIdentifier;
    private String sewableIdentifier;

    // -1 means the second is taken from the sewable. Null only when the map constructor returns
    // early, which makes validation fail.
    private Integer animationStartSecond;
    private Integer animationStopSecond;

    // May be empty; validation does not check headings or bodies.
    private ArrayList<Heading> headings;
    private ArrayList<Body> bodies;

    /**
     * Private quick constructor for the Factory
     * This constructor will quick-write the values, use internally and with care, validation might be needed externally
     * @param headings An array of heading strings
     * @param bodies An array of body strings
     * @param presentableIdentifier ID for the presentable source
     * @param sewableIdentifier Optional ID for the sewable source
     * @param animationStartSecond Optional start second for sewable animation, delegated to this if -1 is given
     * @param animationStopSecond Optional end second for sewable animation, delegated to this if -1 is given
     */
    private Step(@NonNull ArrayList<Heading> headings, @NonNull ArrayList<Body> bodies, @NonNull String presentableIdentifier, @NonNull String sewableIdentifier, @NonNull Integer animationStartSecond, @NonNull Integer animationStopSecond)
    {
        this.presentableIdentifier = presentableIdentifier;
        this.sewableIdentifier = sewableIdentifier;

        this.animationStartSecond = animationStartSecond;
        this.animationStopSecond = animationStopSecond;

        this.headings = headings;
        this.bodies = bodies;
    }

    /**
     * Internal quick-write constructor, will not go into Factory validation
     * Only used by the Factory to create new Steps
     * @param data Parsed XML data that will be written to the Model
     * @param failSafe The Factory passes validated data, it is up to the Factory to enable validation against the "softValidator"
     */
    private Step(@NonNull HashMap<String, Object> data, boolean failSafe)
    {
        // If failSafe is set, we use the provided validator to ensure there are no missing or invalid values to be written
        if(failSafe)
        {
            // Validate the values passed, invalid data will be ignored and all values will be defaulted
            Pair validation = (new XMLProjectStepDataValidator()).softValidate(data);

            // Something went wrong while validating, used for invalid root, ignore and default data
            if(!(Boolean) validation.first) { return; }

            // Null is returned if nothing could be parsed
            if(validation.second == null) { return; }

            // Everything good, override our passed data
            data = (HashMap<String, Object>) validation.second;
        }

        // Unlike Sewable, every field below is optional and defaults instead of aborting. A Step
        // from map data fails only through the soft-validation returns above or through
        // out-of-order animation seconds.
        String presentableIdentifier;
        try{ presentableIdentifier = (String) data.get(ProjectConstants.StepAttribute.PresentableIdentifier.toString());  if(presentableIdentifier == null) presentableIdentifier = ""; }
        catch(ClassCastException e) { presentableIdentifier = ""; }

        String sewableIdentifier;
        try{ sewableIdentifier = (String) data.get(ProjectConstants.StepAttribute.SewableIdentifier.toString()); if(sewableIdentifier == null) sewableIdentifier = ""; }
        catch(ClassCastException e) { sewableIdentifier = ""; }

        Integer animationStartSecond;
        // The cast needs an Integer already: a numeric String such as "5", or a Long, throws and
        // becomes -1. No text is parsed here.
        try{ animationStartSecond = (Integer) data.get(ProjectConstants.StepAttribute.AnimationStartSecond.toString()); if(animationStartSecond == null) { animationStartSecond = -1; } }
        catch (ClassCastException e) { animationStartSecond = -1; }

        Integer animationStopSecond;
        try{ animationStopSecond = (Integer) data.get(ProjectConstants.StepAttribute.AnimationStopSecond.toString()); if(animationStopSecond == null) { animationStopSecond = -1; } }
        catch (ClassCastException e) { animationStopSecond = -1; }

        ArrayList<HashMap<String, Object>> headings;
        try{ headings = (ArrayList<HashMap<String, Object>>) data.get(ProjectConstants.StepAttribute.Headings.toString());  if(headings == null) headings = new ArrayList<>();}
        catch(ClassCastException e) { headings = new ArrayList<>(); }

        ArrayList<HashMap<String, Object>> bodies;
        try{ bodies = (ArrayList<HashMap<String, Object>>) data.get(ProjectConstants.StepAttribute.Bodies.toString());  if(bodies == null) bodies = new ArrayList<>(); }
        catch(ClassCastException e) { bodies = new ArrayList<>(); }

        // All is good, write to our internal variables
        this.headings = internalParseHeadings(headings);
        this.bodies = internalParseBodies(bodies);

        this.presentableIdentifier = presentableIdentifier;
        this.sewableIdentifier = sewableIdentifier;

        this.animationStartSecond = animationStartSecond;
        this.animationStopSecond = animationStopSecond;
    }

    // Return the presentable source ID
    @SuppressWarnings({"unused"})
    public String getPresentableIdentifier() { return presentableIdentifier; }

    // Return the sewable source ID
    @SuppressWarnings({"unused"})
    public String getSewableIdentifier() { return sewableIdentifier; }

    // Return the animation Animation Start Second, -1 for values from sewable
    @SuppressWarnings({"unused"})
    public Integer getAnimationStartSecond() { return animationStartSecond; }

    // Return the animation Animation Stop Second, -1 for values from sewable
    @SuppressWarnings({"unused"})
    public Integer getAnimationStopSecond() { return animationStopSecond; }

    // Return the full array of Headings associated to this object
    @SuppressWarnings({"unused"})
    public ArrayList<Heading> getHeadings() { return headings; }

    // Return the full array of Bodies associated to this object
    @SuppressWarnings({"unused"})
    public ArrayList<Body> getBodies() { return bodies; }

    /**
     * Will find the proper fit heading text based on the given parameters
     * If must be able to find a fit heading, otherwise it will return an empty string.
     * Will attempt to find a fit with the following order: "Given fabric, any fabric, given language, english, any language".
     * If none of those are found, it will return an empty string
     * @param language As 2 letter simple string ("en", "nl" or empty for nonlanguage specific), typically in lowercase, convention ISO 639-2/B
     * @param fabric The fabric to use (leave empty for any fabric)
     * @return The heading text if found, empty string if not
     */
    @SuppressWarnings({"WeakerAccess"})
    @NonNull
    public String getHeadingText(@NonNull String language, @NonNull String fabric)
    {
        // An entry fits when its fabric equals the argument ignoring case or is empty. Language
        // works the same way, with an empty language fitting any.
        String foundHeadingText = "";

        String alternativeEnglishHeadingText = "";

        // This is used to capture any heading text, in the case that NONE of the above match, but the user is still outside the given fabric/lanuage
        String alternativeAnyLanguage = null;
        // All entries are scanned, so the last one fitting both fabric and language wins. The
        // English and any-language fallbacks are recorded along the way.
        for (Heading headingObject : headings)
        {
            if(!headingObject.getFabric().equalsIgnoreCase(fabric) && !headingObject.getFabric().isEmpty()) { continue; }

            // Recorded before the language check, so it is the first fabric-fitting heading of any
            // language.
            if(alternativeAnyLanguage == null)
                alternativeAnyLanguage = headingObject.getText();

            // Compare language to english, we use this as a 'final resort', should no other translations be available
            if(headingObject.getLanguage().equalsIgnoreCase("en"))
                alternativeEnglishHeadingText = headingObject.getText();

            if(!headingObject.getLanguage().equalsIgnoreCase(language) && !headingObject.getLanguage().isEmpty()) { continue; }

            foundHeadingText = headingObject.getText();
        }

        // A fitting heading whose text is empty counts as no match. Example: headings
        // ("","en","Hi"), ("","nl","Hoi"); "nl" gives "Hoi" and "de" gives "Hi". If only
        // ("cotton","nl","Hoi") exists and the fabric is "silk", "" is returned.
        if(foundHeadingText.isEmpty())
        {
            // No heading was found, or no heading was found for the language
            if(!alternativeEnglishHeadingText.isEmpty())
                return alternativeEnglishHeadingText;

            // No heading was found, no english heading was found, use whatever is available
            if(alternativeAnyLanguage != null)
                return alternativeAnyLanguage;
        }

        return foundHeadingText;
    }

    /**
     * Adds the provided Heading to the Step
     * @param heading The Heading to add
     * @return True if it was added, false if it failed (should never fail)
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addHeading(@NonNull Heading heading)
    {
        // No validation or duplicate check; the same object can be added twice.
        headings.add(heading);
        return true;
    }

    /**
     * Creates a new Heading based on the provided paramaters and attempts to add it
     * @param heading The heading that must be added to the Step
     * @param fabric The fabric in which this Heading fits (Leave empty for any fabric)
     * @param language The language in which this Heading fits (Leave empty for any language)
     * @return True if it was added, false if it failed (typically caused by invalid strings)
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addHeading(@NonNull String heading, @NonNull String fabric, @NonNull String language)
    {
        Heading headingObject = Heading.HeadingFactory.create(heading, fabric, language);
        if(headingObject == null)
            return false;

        headings.add(headingObject);
        return true;
    }

    /**
     * Creates a new Heading based on the provided data and attempts to add it
     * @param heading The data that needs to be parsed into a Heading
     * @return True if it was added, false if it failed
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addHeading(@NonNull HashMap<String, Object> heading)
    {
        Heading headingObject = Heading.HeadingFactory.create(heading);
        if(headingObject == null)
            return false;

        headings.add(headingObject);
        return true;
    }

    /**
     * Provided a list of untranslated Headings, it will attempt to parse these into Heading objects and add them all to the Step
     * @param headings The ArrayList of data that needs to be parsed into Headings
     * @return True if all have been parsed correctly and added, false if one or more fail
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addHeadings(@NonNull ArrayList<HashMap<String, Object>> headings)
    {
        // All or nothing: parsed headings are collected first, so nothing is added unless every
        // entry parses.
        ArrayList<Heading> toAddHeadings = new ArrayList<>();
        for (HashMap<String, Object> heading : headings)
        {
            Heading headingObject = Heading.HeadingFactory.create(heading);
            if(headingObject == null)
                return false;

            toAddHeadings.add(headingObject);
        }

        this.headings.addAll(toAddHeadings);
        return true;
    }

    /**
     * Will find the proper fit body text based on the given parameters
     * If must be able to find a fit heading, otherwise it will return an empty string.
     * Will attempt to find a fit with the following order: "Given fabric, any fabric, given language, english, any language".
     * If none of those are found, it will return an empty string
     * @param language As 2 letter simple string ("en", "nl" or empty for nonlanguage specific), typically in lowercase, convention ISO 639-2/B
     * @param fabric The fabric to use (leave empty for any fabric)
     * @return The body text (Ideally HTML formatted), or empty string if none found
     */
    @SuppressWarnings({"WeakerAccess"})
    @NonNull
    public CharSequence getBodyText(@NonNull String language, @NonNull String fabric)
    {
        // Same selection rules as getHeadingText. Emptiness is tested with length() because the
        // text is a CharSequence, not a String.
        CharSequence foundBodyText = "";

        CharSequence alternativeEnglishBodyText = "";

        // This is used to capture any body text, in the case that NONE of the above match, but the user is still outside the given fabric/lanuage
        CharSequence alternativeAnyLanguage = null;
        for (Body bodyObject : bodies)
        {
            if(!bodyObject.getFabric().equalsIgnoreCase(fabric) && !bodyObject.getFabric().isEmpty()) { continue; }

            if(alternativeAnyLanguage == null)
                alternativeAnyLanguage = bodyObject.getText();

            // Compare language to english, we use this as a 'final resort', should no other translations be available
            if(bodyObject.getLanguage().equalsIgnoreCase("en"))
                alternativeEnglishBodyText = bodyObject.getText();

            if(!bodyObject.getLanguage().equalsIgnoreCase(language) && !bodyObject.getLanguage().isEmpty()) { continue; }

            foundBodyText = bodyObject.getText();
        }

        // Empty text from a fitting body also falls through to the fallbacks.
        if(foundBodyText.length() <= 0)
        {
            // No body was found, or no body was found for the language
            if(alternativeEnglishBodyText.length() > 0)
                return alternativeEnglishBodyText;

            // No body was found, no english body was found, use whatever is available
            if(alternativeAnyLanguage != null)
                return alternativeAnyLanguage;
        }

        return foundBodyText;
    }

    /**
     * Adds the provided Body to the Step
     * @param body The Body to add
     * @return True if it was added, false if it failed (should never fail)
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addBody(@NonNull Body body)
    {
        // No validation or duplicate check.
        bodies.add(body);
        return true;
    }

    /**
     * Creates a new Body based on the provided paramaters and attempts to add it
     * @param body The body that must be added to the Step
     * @param fabric The fabric in which this Body fits (Leave empty for any fabric)
     * @param language The language in which this Body fits (Leave empty for any language)
     * @return True if it was added, false if it failed (typically caused by invalid strings)
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addBody(@NonNull String body, @NonNull CharSequence fabric, @NonNull String language)
    {
        Body bodyObject = Body.BodyFactory.create(body, fabric, language);
        if(bodyObject == null)
            return false;

        bodies.add(bodyObject);
        return true;
    }

    /**
     * Creates a new Body based on the provided data and attempts to add it
     * @param body The data that needs to be parsed into a Body
     * @return True if it was added, false if it failed
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addBody(@NonNull HashMap<String, Object> body)
    {
        Body bodyObject = Body.BodyFactory.create(body);
        if(bodyObject == null)
            return false;

        bodies.add(bodyObject);
        return true;
    }

    /**
     * Provided a list of untranslated Bodies, it will attempt to parse these into Body objects and add them all to the Step
     * @param bodies The ArrayList of data that needs to be parsed into Bodies
     * @return True if all have been parsed correctly and added, false if one or more fail
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean addBodies(@NonNull ArrayList<HashMap<String, Object>> bodies)
    {
        // All or nothing, as in addHeadings.
        ArrayList<Body> toAddBodies = new ArrayList<>();
        for (HashMap<String, Object> body : bodies)
        {
            Body bodyObject = Body.BodyFactory.create(body);
            if(bodyObject == null)
                return false;

            toAddBodies.add(bodyObject);
        }

        this.bodies.addAll(toAddBodies);
        return true;
    }

    // Lenient: invalid entries are skipped, not fatal.
    private ArrayList<Heading> internalParseHeadings(@NonNull ArrayList<HashMap<String, Object>> headingsData)
    {
        ArrayList<Heading> resultHeadings = new ArrayList<>();

        for (HashMap<String, Object> headingData : headingsData)
        {
            Heading heading = Heading.HeadingFactory.create(headingData);
            if(heading == null)
                continue;

            resultHeadings.add(heading);
        }

        return resultHeadings;
    }

    // Same lenient parsing for bodies.
    private ArrayList<Body> internalParseBodies(@NonNull ArrayList<HashMap<String, Object>> bodiesData)
    {
        ArrayList<Body> resultBodies = new ArrayList<>();

        for (HashMap<String, Object> bodyData : bodiesData)
        {
            Body body = Body.BodyFactory.create(bodyData);
            if(body == null)
                continue;

            resultBodies.add(body);
        }

        return resultBodies;
    }

    /*
        Validates internal variables to ensure data integrity
     */
    private boolean isInitializedValuesValid()
    {
        // Only the animation seconds are checked. -1 on either side turns off the order check, and
        // only -1 is special. Start 5 with stop 3 is invalid; 5 with -1 and 3 with 3 are valid,
        // and -2 with 4 passes as an ordinary pair.
        if(animationStartSecond == null)
            return false;
        if(animationStopSecond == null)
            return false;
        else
        {
            // A second may be set to -1, in that case, the values are delegated to the information in the sewable
            if(animationStartSecond != -1 && animationStopSecond != -1)
            {
                // Stop second must be equal or higher than start second
                return animationStopSecond >= animationStartSecond;
            }
        }

        return true;
    }

    /**
     * The StepFactory creates Step objects. Mostly used during parsing to handle data verification. This is the preferred way to initialize a Step.
     */
    static class StepFactory
    {
        /**
         * Creates an Step object given the proper parameters, all parameters must be given. If data published is invalid, null will be returned.
         * The "softValidator" isn't used by this method as initial data should be given
         * @param headings Array of heading objects
         * @param bodies Array of body objects
         * @param presentableIdentifier ID for the presentable source
         * @param sewableIdentifier Optional ID for the sewable source
         * @param animationStartSecond Optional start second for sewable animation, delegated to this if -1 is given
         * @param animationStopSecond Optional end second for sewable animation, delegated to this if -1 is given
         * @return A valid Step object with cached values, or null if invalid data is passed
         */
        @SuppressWarnings("unused")
        @Nullable
        static public Step create(@NonNull ArrayList<Heading> headings, @NonNull ArrayList<Body> bodies, @NonNull String presentableIdentifier, @NonNull String sewableIdentifier, @NonNull Integer animationStartSecond, @NonNull Integer animationStopSecond)
        {
            // Lists are stored by reference, so later changes by the caller show up in the Step.
            Step stepObject = new Step(headings, bodies, presentableIdentifier, sewableIdentifier, animationStartSecond, animationStopSecond);

            // Return null if our values aren't right
            if(!stepObject.isInitializedValuesValid())
                return null;

            return stepObject;
        }

        /**
         * Creates a Step object, given the data from the XML directly. If data published is invalid, null will be returned.
         * @param data Key --> Value pair map of the parsed raw XML
         * @param softValidate Whether the passed data will be validated using the "softValidator", typically enabled
         * @return Step object with cached parsed data that can directly be used to display
         */
        @Nullable
        static public Step create(@NonNull HashMap<String, Object> data, boolean softValidate)
        {
            // softValidate is passed on as failSafe; with it on, data is replaced by the
            // validator's result before any field is read.
            Step stepObject = new Step(data, softValidate);

            // Return null if our values aren't right
            if(!stepObject.isInitializedValuesValid())
                return null;

            return stepObject;
        }
    }
}
