/*
 * Converts between JSON text and nested java.util structures. JSON objects become Hashtable-backed
 * Dictionaries, arrays become ArrayLists, and other values are kept as org.json returns them.
 * serializeJSON walks a Dictionary or ArrayList tree recursively into JSONObject or JSONArray and
 * then stringifies it. deserializeJSON reads one top-level value and converts it recursively.
 * Parse failures and unsupported roots yield null.
 */
package com.eldarex.projectreader.Helpers;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParser {

    /**
     * Only a Dictionary or ArrayList root produces text; for example, a Hashtable holding "a" to 1
     * gives {"a":1}. Any other root, such as a String or a HashMap, returns null.
     */
    public static @Nullable String serializeJSON(Object rootObject) {

        if (rootObject == null)
            return null;

        if (rootObject instanceof Dictionary) {
            JSONObject rootNode = serializeJSONDictionary((Dictionary<String, Object>) rootObject);
            if (rootNode == null)
                return null;

            return rootNode.toString();
        } else if (rootObject instanceof ArrayList) {
            JSONArray rootNode = serializeJSONArray((ArrayList<Object>) rootObject);
            if (rootNode == null)
                return null;

            return rootNode.toString();
        }

        return null;
    }


    public static @Nullable Object deserializeJSON(String jsonString) {
        if (jsonString == null || jsonString.equals(""))
            return null;

        Object json;
        try {
            // nextValue reads only the first JSON value in the string. A scalar such as "42" comes
            // back as an Integer and falls through to the final null.
            json = new JSONTokener(jsonString).nextValue();

        } catch (JSONException excp) {
            excp.printStackTrace();
            return null;

        }
        if (json instanceof JSONObject)
            return deserializeJsonDictionary((JSONObject) json);

        if (json instanceof JSONArray)
            return deserializeJsonArray((JSONArray) json);

        return null;

    }


    private static @Nullable JSONObject serializeJSONDictionary(Dictionary<String, Object> node) {
        JSONObject object = new JSONObject();
        try {
            for (Enumeration<String> e = node.keys(); e.hasMoreElements(); ) {
                String key = e.nextElement();
                // Nested Dictionary and ArrayList values recurse; anything else goes to
                // JSONObject.put as is. A nested dictionary that fails returns null, and putting
                // null removes the key, so that entry is left out.
                if (node.get(key) instanceof Dictionary)
                    object.put(key, serializeJSONDictionary((Dictionary<String, Object>) node.get(key)));
                else if (node.get(key) instanceof ArrayList)
                    object.put(key, serializeJSONArray((ArrayList<Object>) node.get(key)));
                else
                    object.put(key, node.get(key));

            }
        } catch (JSONException e) {
            // One failing put discards the whole object for this level.
            e.printStackTrace();
            return null;
        }

        return object;
    }


    private static JSONArray serializeJSONArray(ArrayList<Object> node) {
        JSONArray array = new JSONArray();

        // JSONArray.put(Object) declares no JSONException, so no try block is needed here. A
        // nested dictionary that failed is appended as a null element and keeps its index.
        for (int i = 0; i < node.size(); i++)
            if (node.get(i) instanceof Dictionary)
                array.put(serializeJSONDictionary((Dictionary<String, Object>) node.get(i)));
            else if (node.get(i) instanceof ArrayList)
                array.put(serializeJSONArray((ArrayList<Object>) node.get(i)));
            else
                array.put(node.get(i));

        return array;
    }

    private static @Nullable Dictionary<String, Object> deserializeJsonDictionary(JSONObject node) {
        // Hashtable rejects null values, but JSON null arrives as JSONObject.NULL, a non-null
        // object, so it is stored without error.
        Dictionary<String, Object> table = new Hashtable<>();
        try {
            Iterator<String> it = node.keys();
            while (it.hasNext()) {
                String key = it.next();
                if (node.get(key) instanceof JSONObject) {
                    Dictionary dictio = deserializeJsonDictionary(node.getJSONObject(key));
                    // A nested object that fails to convert drops only its own key, and the rest
                    // of the table is kept.
                    if (dictio == null)
                        continue;
                    table.put(key, dictio);

                } else if (node.get(key) instanceof JSONArray) {
                    ArrayList<Object> array = deserializeJsonArray(node.getJSONArray(key));
                    if (array == null)
                        continue;
                    table.put(key, array);

                } else
                    table.put(key, node.get(key));
            }
            return table;

        } catch (JSONException excp) {
            excp.printStackTrace();

        }
        // Reached only after a JSONException, so a single bad key makes the whole dictionary null.
        return null;
    }

    private static @Nullable ArrayList<Object> deserializeJsonArray(JSONArray node) {
        ArrayList<Object> array = new ArrayList<>();

        try {
            // Failed nested elements are skipped rather than stored as null, so later elements
            // move down one index; for example, [x, bad, y] becomes [x, y].
            for (int i = 0; i < node.length(); i++)
                if (node.get(i) instanceof JSONObject) {
                    Dictionary dictio = deserializeJsonDictionary(node.getJSONObject(i));
                    if (dictio != null)
                        array.add(dictio);

                } else if (node.get(i) instanceof JSONArray) {
                    ArrayList<Object> array2 = deserializeJsonArray(node.getJSONArray(i));
                    if (array2 != null)
                        array.add(array2);

                } else
                    array.add(node.get(i));

            return array;

        } catch (JSONException excp) {
            excp.printStackTrace();

        }

        return null;
    }

}
