package com.eldarex.projectreader.Project.XML.Parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.eldarex.projectreader.Project.Helpers.ProjectConstants;
import com.eldarex.projectreader.XML.Classes.XMLAttribute;
import com.eldarex.projectreader.XML.Classes.XMLContent;
import com.eldarex.projectreader.XML.Classes.XMLElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class is used for parsing step elements in a serialized project
 */
public class XMLProjectStepDataParser
{
    /**
     * Log tag shared by every message from this parser, so changing it changes how these log lines
     * are filtered.
     */
    private final String TAG = "XMLStepParser";

    /** Project References */
    private XMLProjectHeadingDataParser xmlProjectHeadingDataParser;
    private XMLProjectBodyDataParser xmlProjectBodyDataParser;



    /**
     * Method used for instantiating a new step data parser
     */
    public XMLProjectStepDataParser()
    {
        // Both sub-parsers are created once per step parser and reused for every heading and body
        // child.
        this.xmlProjectHeadingDataParser = new XMLProjectHeadingDataParser();

        this.xmlProjectBodyDataParser = new XMLProjectBodyDataParser();
    }



    /**
     * Used for parsing information from a given element
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> parseListXMLElement(@NonNull XMLContent element)
    {
        // This method never returns an empty list. Null means either that the list element is
        // missing or that no step yielded data.
        ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();

        // Locate the listSteps element from the given XMLContent param
        XMLElement listElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListSteps.toString(), element);
        if (listElement == null)
        {
            return null;
        }

        // listSteps has children so take them one by one
        for (XMLContent xmlContent : listElement.getElementChildren())
        {
            // Steps that fail to parse are dropped, and the kept steps stay in document order.
            HashMap<String, Object> elementData = this.parseXMLElement(xmlContent);
            if (elementData == null) { continue; }

            // Add parsed step onto listdata
            listData.add(elementData);
        }

        if (listData.isEmpty())
        {
            return null;
        }

        return listData;
    }



    /**
     * Used for parsing information from a given element
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement(@NonNull XMLContent element)
    {
        Log.i(TAG, "Started parsing given step element");

        // Pointer for the element
        XMLElement stepTag;

        // Variable for holding the final parsed data
        HashMap<String, Object> parsedData = new HashMap<>();

        // Try and cast the given element
        stepTag = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Step.toString(), element);

        if (stepTag == null)
        {
            Log.e(TAG, "Given parameter element is not a step element");
            return null;
        }
        Log.i(TAG, "Found step element");

        // Log
        Log.i(TAG, "Started parsing step element for presentable identifier");

        // Parse the step element for a presentable identifier
        String presentable = this.parseStepPresentableIdentifier(stepTag);
        if (presentable != null)
        {
            // The presentable and sewable are stored only as identifier strings. Nothing here
            // checks that a matching presentable or sewable exists.
            parsedData.put(ProjectConstants.StepAttribute.PresentableIdentifier.toString(), presentable);
        }

        // Log
        Log.i(TAG, "Finished parsing step element for presentable identifier");

        // Log
        Log.i(TAG, "Started parsing step element for sewable identifier");

        // Parse the step element for a sewable identifier
        String sewable = this.parseStepSewableIdentifier(stepTag);
        if (sewable != null)
        {
            parsedData.put(ProjectConstants.StepAttribute.SewableIdentifier.toString(), sewable);
        }

        // Log
        Log.i(TAG, "Finished parsing step element for sewable identifier");

        // Log
        Log.i(TAG, "Started parsing step element for animation start second");

        // Parse the step element for a second
        Integer sewableAnimationStartSecond = this.parseStepAnimationStartSecond(stepTag);
        // The seconds are stored as Integer objects, while the identifiers are Strings, so
        // consumers must cast each key accordingly.
        if (sewableAnimationStartSecond != null)
        {
            parsedData.put(ProjectConstants.StepAttribute.AnimationStartSecond.toString(), sewableAnimationStartSecond);
        }

        // Log
        Log.i(TAG, "Finished parsing step element for animation start second");

        // Log
        Log.i(TAG, "Started parsing step element for animation stop second");

        // Parse the step element for a second
        Integer sewableAnimationStopSecond = this.parseStepAnimationStopSecond(stepTag);
        if (sewableAnimationStopSecond != null)
        {
            parsedData.put(ProjectConstants.StepAttribute.AnimationStopSecond.toString(), sewableAnimationStopSecond);
        }

        // Log
        Log.i(TAG, "Finished parsing step element for animation stop second");

        // Iterate through all of the element children
        ArrayList<HashMap<String, Object>> heading = new ArrayList<>();
        ArrayList<HashMap<String, Object>> body = new ArrayList<>();
        // Heading is tested first. The continue means a heading child is consumed even when it
        // yields no data, and children matching neither tag are ignored.
        for (XMLContent xmlContent : stepTag.getElementChildren())
        {
            XMLElement headingElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Heading.toString(), xmlContent);

            XMLElement bodyElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Body.toString(), xmlContent);

            // Check if the child is a heading element
            if (headingElement != null)
            {
                // Proceed to parse the element
                HashMap<String, Object> elementData = this.parseStepHeading(headingElement);

                if (elementData != null)
                {
                    heading.add(elementData);
                }
                continue;
            }

            // Check if the child is a body element
            if (bodyElement != null)
            {
                // Proceed to parse the element
                HashMap<String, Object> elementData = this.parseStepBody(bodyElement);

                if (elementData != null)
                {
                    body.add(elementData);
                }
            }
        }

        // Empty heading and body lists are not stored, so those keys are simply absent.
        if (!heading.isEmpty())
        {
            parsedData.put(ProjectConstants.StepAttribute.Headings.toString(),heading);
        }

        if (!body.isEmpty())
        {
            parsedData.put(ProjectConstants.StepAttribute.Bodies.toString(),body);
        }

        Log.i(TAG, "Finished parsing given step data");

        // Null only when the step carried no references, no seconds and no usable heading or body.
        if (parsedData.isEmpty())
        {
            Log.w(TAG, "Parser found no step data");
            return null;
        }

        return parsedData;
    }

    /**
     * Used for parsing the presentable reference from a given element
     */
    @Nullable
    public String parseStepPresentableIdentifier(@NonNull XMLElement element)
    {
        // The reference is read from an attribute on the step itself, not from a child element.
        XMLAttribute attribute = element.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Presentable.toString());

        // Check if the element attribute was valid
        if (attribute == null)
        {
            Log.w(TAG, "Did not find a step presentable in step element");
            return null;
        } else { Log.i(TAG, "Found step presentable"); }

        return attribute.getValue();
    }

    /**
     * Used for parsing the sewable reference from a given element
     */
    @Nullable
    public String parseStepSewableIdentifier(@NonNull XMLElement element)
    {
        XMLAttribute attribute = element.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.Sewable.toString());

        // Check if the element attribute was valid
        if (attribute == null)
        {
            Log.w(TAG, "Did not find a step sewable in step element");
            return null;
        } else { Log.i(TAG, "Found step sewable"); }

        return attribute.getValue();
    }



    /**
     * Returns null when the attribute is missing or is not a whole number within int range. Sign
     * and range are not checked.
     */
    @Nullable
    public Integer parseStepAnimationStartSecond(@NonNull XMLElement element)
    {
        XMLAttribute attribute = element.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.AnimationStartSecond.toString());

        // Check if the element attribute was valid
        if (attribute == null)
        {
            Log.w(TAG, "Did not find a step animation start second in step element");
            return null;
        }

        Integer second;
        try
        {
            // Integer.valueOf accepts only an optional sign and decimal digits. For example, "12"
            // gives 12 and "-3" gives -3, while "1.5", " 12" and "2147483648" throw and end up
            // null.
            second = Integer.valueOf(attribute.getValue());
        }
        catch (NumberFormatException exception)
        {
            second = null;
        }

        // The value is null here only when the catch above ran.
        if (second == null)
        {
            Log.w(TAG, "Could not convert the animation start second to an integer");
            return null;
        } else { Log.i(TAG, "Found step animation start second"); }

        return second;
    }



    /**
     * Same parsing rules as the start second. Nothing here checks that the start second comes
     * before the stop second.
     */
    @Nullable
    public Integer parseStepAnimationStopSecond(@NonNull XMLElement element)
    {
        XMLAttribute attribute = element.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.AnimationStopSecond.toString());

        // Check if the element attribute was valid
        if (attribute == null)
        {
            Log.w(TAG, "Did not find a step animation stop second in step element");
            return null;
        }

        Integer second;
        try
        {
            second = Integer.valueOf(attribute.getValue());
        }
        catch (NumberFormatException exception)
        {
            second = null;
        }

        if (second == null)
        {
            Log.w(TAG, "Could not convert the animation stop second to an integer");
            return null;
        } else { Log.i(TAG, "Found step animation stop second"); }

        return second;
    }



    /**
     * Used for parsing a step heading from a given element
     */
    @Nullable
    public HashMap<String, Object> parseStepHeading(@NonNull XMLElement element)
    {
        // The heading parser's result is passed through unchanged, null included.
        HashMap<String, Object> receivedData = this.xmlProjectHeadingDataParser.parseXMLElement(element);

        if (receivedData == null)
        {
            return null;
        }

        return receivedData;
    }



    /**
     * Used for parsing a step body from a given element
     */
    @Nullable
    public HashMap<String, Object> parseStepBody(@NonNull XMLElement element)
    {
        // The body parser's result is passed through unchanged, null included.
        HashMap<String, Object> receivedData = this.xmlProjectBodyDataParser.parseXMLElement(element);

        if (receivedData == null)
        {
            return null;
        }

        return receivedData;
    }
}
