/*
 * Reports through a callback whether the logged-in user has a cloud file area, using the session
 * token from the shared UserManager for the web request.
 */
package com.eldarex.projectreader.MySewnet;

import android.content.Context;
import android.util.Log;

import com.eldarex.projectreader.MySewnet.MySewnetCallbacks.MySewnetUserFileAreaCallback;
import com.eldarex.projectreader.Web.APIMethods;
import com.eldarex.projectreader.Web.UserManager;
import com.eldarex.projectreader.Web.WebCallbacks.HasFileAreaCallback;

import java.util.ArrayList;

public class UserFileArea {

    private UserManager userManager;
    private MySewnetUserFileAreaCallback mySewnetUserFileAreaCallback;
    private Context context;

    public UserFileArea(Context context, UserManager userManager, MySewnetUserFileAreaCallback mySewnetUserFileAreaCallback) {

        this.userManager = userManager;
        this.context = context;
        this.mySewnetUserFileAreaCallback = mySewnetUserFileAreaCallback;
    }

    public void checkForFileArea() {

        // Without a loaded user there is no session token, so false is reported at once and no
        // request is made.
        if (!userManager.successfullyLoadedUser()) {
            mySewnetUserFileAreaCallback.hasFileArea(false);
            return;
        }

        APIMethods.hasFileArea(context, userManager.getLoggedInUsersSessionToken(), new HasFileAreaCallback() {
            @Override
            public void response(boolean hasFileArea, ArrayList<String> apiErrors) {

                // API errors are only logged; the hasFileArea value is still passed on, so callers
                // get an answer even when errors came back.
                if (apiErrors.size() > 0) {
                    for (int i = 0; i < apiErrors.size(); i++) {
                        Log.d("MySewnet Error", apiErrors.get(i));
                    }
                }

                mySewnetUserFileAreaCallback.hasFileArea(hasFileArea);

            }
        });
    }

}
