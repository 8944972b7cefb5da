/*
 * Checks step records, each a HashMap from attribute names to parsed values, in two modes. Hard
 * validation runs the heading, body, presentable identifier, sewable identifier, animation start
 * and animation stop checks in that order, and rejects a step at the first failure. Soft
 * validation repairs a step in place: it filters headings and bodies through the heading and body
 * validators' soft mode and removes invalid optional attributes, so only a bad heading or body
 * list can reject the step. Heading and body checks go to XMLProjectHeadingDataValidator and
 * XMLProjectBodyDataValidator, which are created fresh on each call.
 */
package com.eldarex.projectreader.Project.XML.Validators;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants.StepAttribute;

import java.util.ArrayList;
import java.util.HashMap;

public class XMLProjectStepDataValidator
{
    /**
     * Log tag shared by every message in this class; it is set once in the constructor.
     */
    private final String        TAG;

    public XMLProjectStepDataValidator()
    {
        TAG = "XMLStepDataValidator";
    }

    /*public functions*/
    public boolean hardValidate(@NonNull ArrayList<HashMap<String, Object>> steps)
    {
        // Stops at the first failing step; an empty list passes, because the loop never runs.
        for (HashMap<String, Object> step : steps)
        {
            if (!hardValidate(step))
                return false;
        }
        return true;
    }

    @Nullable
    public ArrayList<HashMap<String,Object>> softValidate(@NonNull ArrayList<HashMap<String, Object>> steps)
    {
        // The kept entries are the caller's own step maps, already modified by the per-step
        // softValidate, not copies.
        ArrayList<HashMap<String, Object>> validSteps = new ArrayList<>();
        for (HashMap<String, Object> step : steps)
        {
            Pair<Boolean, HashMap<String, Object>> validatedStep = softValidate(step);
            if(validatedStep.first && validatedStep.second != null)
                validSteps.add(validatedStep.second);
        }
        // Null covers both an empty input and a list where every step was rejected; for example,
        // three steps with one rejected give a list of two, and three rejected give null.
        if(validSteps.isEmpty())
        {
            Log.w(TAG, "Could not find any valid steps");
            return null;
        }
        return validSteps;
    }

    public boolean hardValidate(@NonNull HashMap<String, Object> step)
    {
        // The checks run in a fixed order and each failure returns at once, so later attributes
        // are not examined once an earlier one fails.
        Log.i(TAG, "Started hard validation of step element");

        Log.i(TAG, "Validating step headings");
        if(!validateStepHeadings(step))
        {
            Log.e(TAG, "Failed on validating step headings");
            return false;
        }
        else Log.i(TAG, "Passed validating step headings");

        Log.i(TAG, "Validating step bodies");
        if(!validateStepBodies(step))
        {
            Log.e(TAG, "Failed on validating step bodies");
            return false;
        }
        else Log.i(TAG, "Passed validating step bodies");

        Log.i(TAG, "Validating step presentable identifier");
        if(!validateStepPresentableIdentifier(step))
        {
            Log.e(TAG, "Failed on validating step presentable identifier");
            return false;
        }
        else Log.i(TAG, "Passed validating step presentable identifier");

        Log.i(TAG, "Validating step sewable identifier");
        if(!validateStepSewableIdentifier(step))
        {
            Log.e(TAG, "Failed on validating step sewable identifier");
            return false;
        }
        else Log.i(TAG, "Passed validating step sewable identifier");

        Log.i(TAG, "Validating step animation start second");
        if(!validateStepAnimationStartSecond(step))
        {
            Log.e(TAG, "Failed on validating step animation start second");
            return false;
        }
        else Log.i(TAG, "Passed validating step animation start second");

        Log.i(TAG, "Validating step animation stop second");
        if(!validateStepAnimationStopSecond(step))
        {
            Log.e(TAG, "Failed on validating step animation stop second");
            return false;
        }
        else Log.i(TAG, "Passed validating step animation stop second");

        Log.i(TAG, "Passed hard validation of step element");
        return true;
    }

    public Pair<Boolean, HashMap<String, Object>> softValidate(@NonNull HashMap<String, Object> step)
    {
        Log.i(TAG, "Started soft validation of step element");

        Log.i(TAG, "XMLProjectStepValidator: Validating step headings");
        // The headings entry is replaced by the filtered list, or removed when nothing survives.
        // For example, headings [a, b] where a fails become [b]; if both fail, the key is removed
        // and validateStepHeadings below accepts the step because the key is missing.
        ArrayList<HashMap<String, Object>> validHeadings = returnValidStepHeadings(step);
        if(validHeadings != null)
            step.put(StepAttribute.Headings.toString(), validHeadings);
        else step.remove(StepAttribute.Headings.toString());
        // Re-runs the surviving headings through the heading validator's hard mode, so a step is
        // rejected here only if a heading kept by soft validation still fails hard validation.
        if(!validateStepHeadings(step))
        {
            Log.e(TAG, "Failed on validating step headings");
            return new Pair<>(false, null);
        }
        else Log.i(TAG, "Passed validating step headings");

        Log.i(TAG, "Validating step bodies");
        // Same filtering as for headings: the bodies entry is replaced by the survivors, or
        // removed when none survive, and a removed entry counts as valid in validateStepBodies.
        ArrayList<HashMap<String, Object>> validBodies = returnValidStepBodies(step);
        if(validBodies != null)
            step.put(StepAttribute.Bodies.toString(), validBodies);
        else step.remove(StepAttribute.Bodies.toString());
        if(!validateStepBodies(step))
        {
            Log.e(TAG, "Failed on validating step bodies");
            return new Pair<>(false, null);
        }
        else Log.i(TAG, "assed validating step bodies");

        Log.i(TAG, "Validating step presentable identifier");
        // Unlike headings and bodies, a failed identifier check does not reject the step; the
        // attribute is dropped and validation continues.
        if(!validateStepPresentableIdentifier(step))
        {
            Log.w(TAG, "Step presentable identfiier attribute was not valid, removing attribute..");
            step.remove(StepAttribute.PresentableIdentifier.toString());
        }
        Log.i(TAG, "Passed validating step presentable identifier");

        Log.i(TAG, "Validating step sewable identifier");
        if(!validateStepSewableIdentifier(step))
        {
            Log.w(TAG, "Step sewable identifier attribute was not valid, removing attribute..");
            step.remove(StepAttribute.SewableIdentifier.toString());
        }
        Log.i(TAG, "Passed validating step sewable identifier");

        Log.i(TAG, "Validating step animation start second");
        if(!validateStepAnimationStartSecond(step))
        {
            Log.w(TAG, "Step animation start second attribute was not valid, removing attribute..");
            step.remove(StepAttribute.AnimationStartSecond.toString());
        }
        Log.i(TAG, "Passed validating step animation start second");

        Log.i(TAG, "Validating step animation stop second");
        // Each removal here depends on the matching validate method returning false for the
        // current value.
        if(!validateStepAnimationStopSecond(step))
        {
            Log.w(TAG, "Step animation stop second attribute was not valid, removing attribute..");
            step.remove(StepAttribute.AnimationStopSecond.toString());
        }
        Log.i(TAG, "Passed validating step animation stop second");

        Log.i(TAG, "Passed soft validation of step element");
        // The pair wraps the same map that was passed in, now carrying the filtered lists and
        // without the removed attributes.
        return new Pair<>(true, step);
    }

    public boolean validateStepPresentableIdentifier(@NonNull HashMap<String, Object> step)
    {
        String presentableIdentifier = null;
        // A non-String value makes the cast throw, and the empty catch leaves the variable null,
        // so a value of the wrong type is treated like a missing one.
        try
        {
            presentableIdentifier = (String)step.get(StepAttribute.PresentableIdentifier.toString());
        }
        catch (ClassCastException e) {  }

        // A missing identifier is accepted, so the attribute is optional; with the cast fallback,
        // a value of the wrong type also passes and stays in the map during soft validation.
        if(presentableIdentifier == null)
        {
            Log.w(TAG, "Could not find a step presentable identifier");
            return true;
        }

        // An empty identifier is the only case rejected here.
        if(presentableIdentifier.isEmpty())
        {
            Log.w(TAG, "Step presentable identifier is empty");
            return false;
        }
        return true;
    }

    public boolean validateStepSewableIdentifier(@NonNull HashMap<String, Object> step)
    {
        String sewableIdentifier = null;
        try
        {
            sewableIdentifier = (String)step.get(StepAttribute.SewableIdentifier.toString());
        }
        catch (ClassCastException e) {  }

        if(sewableIdentifier == null)
        {
            Log.w(TAG, "Could not find a step sewable identifier");
            return true;
        }

        if(sewableIdentifier.isEmpty())
        {
            Log.w(TAG, "Step sewable identifier is empty");
            return false;
        }
        return true;
    }

    /**
     * Accepts on every path: a missing value, a value that is not an Integer, and any integer all
     * return true.
     */
    public boolean validateStepAnimationStartSecond(@NonNull HashMap<String, Object> step)
    {
        Integer animationStartSecond = null;
        try
        {
            animationStartSecond = (Integer)step.get(StepAttribute.AnimationStartSecond.toString());
        }
        catch (ClassCastException e) {  }

        if(animationStartSecond == null)
        {
            Log.w(TAG, "Could not find a step animation start second");
            return true;
        }

        return true;
    }

    /**
     * Mirrors the start-second check and likewise returns true on every path.
     */
    public boolean validateStepAnimationStopSecond(@NonNull HashMap<String, Object> step)
    {
        Integer animationStopSecond = null;
        try
        {
            animationStopSecond = (Integer)step.get(StepAttribute.AnimationStopSecond.toString());
        }
        catch (ClassCastException e) {  }

        if(animationStopSecond == null)
        {
            Log.w(TAG, "Could not find a step animation stop second");
            return true;
        }

        return true;
    }

    public boolean validateStepHeadings(@NonNull HashMap<String, Object> step)
    {
        ArrayList<HashMap<String, Object>> headings = null;
        try
        {
            // Because of type erasure, the cast only checks that the value is an ArrayList; the
            // types of its elements are not checked at this point.
            headings = (ArrayList<HashMap<String, Object>>)step.get(StepAttribute.Headings.toString());
        }
        catch (ClassCastException e) {  }

        // A missing or non-list headings value is accepted, and an empty list also passes because
        // the loop never runs.
        if(headings == null)
        {
            Log.w(TAG, "Could not find any step headings");
            return true;
        }

        XMLProjectHeadingDataValidator headingValidator = new XMLProjectHeadingDataValidator();
        for(HashMap<String,Object> heading : headings)
        {
            // Every heading must pass hard validation; the first failure rejects the whole step.
            if(!headingValidator.hardValidate(heading))
            {
                Log.w(TAG, "Failed validating step headings");
                return false;
            }
        }
        return true;
    }

    public boolean validateStepBodies(@NonNull HashMap<String, Object> step)
    {
        ArrayList<HashMap<String, Object>> bodies = null;
        try
        {
            // Same cast-and-fallback pattern as for headings: a non-list value ends up null and is
            // accepted below.
            bodies = (ArrayList<HashMap<String, Object>>)step.get(StepAttribute.Bodies.toString());
        }
        catch (ClassCastException e) {  }

        if(bodies == null)
        {
            Log.w(TAG, "Could not find any step bodies");
            return true;
        }

        XMLProjectBodyDataValidator bodyValidator = new XMLProjectBodyDataValidator();
        for(HashMap<String,Object> body : bodies)
        {
            // Hard validation of bodies: one failing body rejects the step, so softValidate uses
            // this only after unusable bodies have been filtered out.
            if(!bodyValidator.hardValidate(body))
            {
                Log.w(TAG, "Failed validating step bodies");
                return false;
            }
        }
        return true;
    }

    @Nullable
    public ArrayList<HashMap<String,Object>> returnValidStepHeadings(@NonNull HashMap<String, Object> step)
    {
        ArrayList<HashMap<String, Object>> headings = null;
        try
        {
            headings = (ArrayList<HashMap<String, Object>>)step.get(StepAttribute.Headings.toString());
        }
        catch (ClassCastException e) {  }

        // Null here makes softValidate remove the headings key rather than store an empty list.
        if(headings == null)
        {
            Log.w(TAG, "Could not find any step headings");
            return null;
        }

        ArrayList<HashMap<String,Object>> validHeadings = new ArrayList<>();
        XMLProjectHeadingDataValidator headingValidator = new XMLProjectHeadingDataValidator();
        for(HashMap<String,Object> heading : headings)
        {
            // Each heading is soft-validated, which may change that heading's map in place. Only
            // results flagged valid with a non-null map are kept, so the survivors keep their
            // original order.
            Pair<Boolean, HashMap<String, Object>> validatedHeading = headingValidator.softValidate(heading);
            if(validatedHeading.first && validatedHeading.second != null)
                validHeadings.add(validatedHeading.second);
        }
        // Reports no survivors as null rather than an empty list, matching the missing-key case.
        if(validHeadings.isEmpty())
        {
            Log.w(TAG, "Could not find any valid step headings");
            return null;
        }
        return validHeadings;
    }

    @Nullable
    public ArrayList<HashMap<String,Object>> returnValidStepBodies(@NonNull HashMap<String, Object> step)
    {
        // Allocated before the lookup, so on the null path below this list is simply discarded.
        ArrayList<HashMap<String, Object>> validBodies = new ArrayList<>();
        ArrayList<HashMap<String, Object>> bodies = null;
        try
        {
            bodies = (ArrayList<HashMap<String, Object>>)step.get(StepAttribute.Bodies.toString());
        }
        catch (ClassCastException e) {  }

        if(bodies == null)
        {
            Log.w(TAG, "Could not find any step bodies");
            return null;
        }

        XMLProjectBodyDataValidator bodyValidator = new XMLProjectBodyDataValidator();
        for(HashMap<String,Object> body : bodies)
        {
            Pair<Boolean, HashMap<String, Object>> validatedBody = bodyValidator.softValidate(body);
            // Same keep rule as for headings: the flag must be true and the map non-null.
            if(validatedBody.first && validatedBody.second != null)
                validBodies.add(validatedBody.second);
        }

        // Returning null when no body survives lets softValidate drop the bodies key, which
        // validateStepBodies then accepts as missing.
        if(validBodies.isEmpty())
        {
            Log.w(TAG, "Could not find any valid step bodies");
            return null;
        }
        return validBodies;
    }
}
