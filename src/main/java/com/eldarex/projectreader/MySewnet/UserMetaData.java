/*
 * Fetches the logged-in user's metadata from the web API and hands the callback only the nested
 * content table found under file-area. getUserMetaData starts the request, and getContent digs
 * that table out of the reply.
 */
package com.eldarex.projectreader.MySewnet;

import android.content.Context;
import android.util.Log;

import com.eldarex.projectreader.MySewnet.MySewnetCallbacks.MySewnetMetaDataCallback;
import com.eldarex.projectreader.Web.APIMethods;
import com.eldarex.projectreader.Web.UserManager;
import com.eldarex.projectreader.Web.WebCallbacks.GetMetaDataCallback;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

public class UserMetaData {

    private Context context;
    private MySewnetMetaDataCallback mySewnetMetaDataCallback;
    private UserManager userManager;

    public UserMetaData(Context context, UserManager userManager, MySewnetMetaDataCallback mySewnetMetaDataCallback) {
        this.context = context;
        this.mySewnetMetaDataCallback = mySewnetMetaDataCallback;
        this.userManager = userManager;
    }

    public void getUserMetaData() {

        // With no loaded user the method returns without a request, and the callback is not
        // called.
        if (!userManager.successfullyLoadedUser()) {
            return;
        }

        APIMethods.getMetaData(context, userManager.getLoggedInUsersSessionToken(), new GetMetaDataCallback() {
            @Override
            public void response(Object metaData, String error, ArrayList<String> apiErrors) {
                // Any API error ends the handling after logging, so the callback gets nothing.
                if (apiErrors.size() > 0) {
                    for (int i = 0; i < apiErrors.size(); i++) {
                        Log.d("MySewnet Error", apiErrors.get(i));
                    }
                    return;
                }

                // A reply that is not a Hashtable is ignored without calling the callback.
                if (metaData instanceof Hashtable) {
                    Hashtable<String, Object> metaDataTable = (Hashtable<String, Object>) metaData;
                    mySewnetMetaDataCallback.response(getContent(metaDataTable));
                }
            }
        });
    }

    /**
     * Walks from metaData to file-area to content; if either level is missing or not a Hashtable
     * it logs which one and returns an empty table, so the callback receives a non-null table
     * whenever it is called.
     */
    private Hashtable<String, Object> getContent(Dictionary metaData) {
        Object fileArea = metaData.get("file-area");
        if (fileArea instanceof Hashtable) {
            Hashtable<String, Object> fileAreaTable = (Hashtable<String, Object>) metaData.get("file-area");
            Object content = fileAreaTable.get("content");
            if (content instanceof Hashtable) {
                return (Hashtable<String, Object>) fileAreaTable.get("content");
            } else {
                Log.d("MySewnet project", "content not an instance of HashTable");
                return new Hashtable<>();
            }
        } else {
            Log.d("MySewnet project", "file-area not an instance of HashTable");
            return new Hashtable<>();
        }
    }

}
