/*
 * Converts note XML into maps holding a note's language, when present, and its inner text, either
 * for one note or for every note under a list-notes element. parseListXMLElement checks the list
 * tag and hands each direct child to parseXMLElement. parseXMLElement checks the note tag and
 * fills the map through parseNoteLanguage and parseNoteText.
 */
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

public class XMLProjectNoteDataParser {
    private final String TAG = "XMLNoteParser";

    public XMLProjectNoteDataParser() {

    }

    /**
     * Takes the list-notes element itself rather than its children, and returns null when its tag
     * does not match (ignoring case).
     */
    @Nullable
    public ArrayList<HashMap<String, Object>> parseListXMLElement(@NonNull XMLContent rootElement) {
        ArrayList<HashMap<String, Object>> noteArrayList = new ArrayList<>();

        // Get list notes XML Element
        XMLElement listNotesXMLElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.ListNotes.toString
                (), rootElement);

        if (listNotesXMLElement == null) {
            return null;
        }

        // Parse given list of notes
        for (XMLContent noteXMLContent : listNotesXMLElement.getElementChildren()) {
            // Children that are not note elements, such as text between notes, make
            // parseXMLElement log an error and return null, and are skipped.
            HashMap<String, Object> parsedNote = parseXMLElement(noteXMLContent);

            if (parsedNote == null) {
                continue;
            }

            // Add parsed note to array list of parsed notes
            noteArrayList.add(parsedNote);
        }

        // An element with no note children gives null instead of an empty list, so callers must
        // check for null.
        if (noteArrayList.isEmpty()) {
            return null;
        }

        return noteArrayList;
    }

    /**
     * Returns null only when rootElement is not a note element. The text entry is stored
     * unconditionally, so every note element gives a map with at least that entry.
     */
    @Nullable
    public HashMap<String, Object> parseXMLElement(@NonNull XMLContent rootElement) {
        Log.i(TAG, "Started parsing given note element");

        HashMap<String, Object> noteHashMap = new HashMap<>();

        XMLElement noteXMLElement = XMLProjectParserUtils.returnXMLElement(ProjectConstants.SerializedProjectElementTag.Note.toString(), rootElement);

        if (noteXMLElement == null) {
            Log.e(TAG, "Given parameter element is not a note element");
            return null;
        }

        // The note element was found
        Log.i(TAG, "Found note element");

        // Parsing language
        Log.i(TAG, "Started parsing note element for language");
        String noteLanguage = parseNoteLanguage(noteXMLElement);

        if (noteLanguage != null) {
            noteHashMap.put(ProjectConstants.NoteAttribute.Language.toString(), noteLanguage);
        }
        Log.i(TAG, "Finished parsing note element for language");

        // Parsing text data
        Log.i(TAG, "Started parsing note element for text data");
        noteHashMap.put(ProjectConstants.NoteAttribute.Text.toString(), parseNoteText(noteXMLElement));
        Log.i(TAG, "Finished parsing note element for text data");

        Log.i(TAG, "Finished parsing given note element");

        if (noteHashMap.isEmpty()) {
            Log.w(TAG, "Parser found no note data");
            return null;
        }

        return noteHashMap;
    }


    /**
     * Returns the value of the XMLLanguage attribute, or logs a warning and returns null when it
     * is absent.
     */
    @Nullable
    public String parseNoteLanguage(@NonNull XMLElement noteXMLElement) {
        XMLAttribute noteLanguageAttribute = noteXMLElement.getElementAttributes().get(ProjectConstants.SerializedProjectAttribute.XMLLanguage.toString());

        if (noteLanguageAttribute == null) {
            Log.w(TAG, "Did not find a note language in note element");
            return null;
        } else {
            Log.i(TAG, "Found note language");
            return noteLanguageAttribute.getValue();
        }
    }

    public String parseNoteText(@NonNull XMLElement noteXMLElement) {
        return noteXMLElement.getInnerText();
    }
}
