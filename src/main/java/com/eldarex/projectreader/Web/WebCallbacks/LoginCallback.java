package com.eldarex.projectreader.Web.WebCallbacks;

import java.util.ArrayList;

/**
 * validTime is the token's lifetime in seconds. Every failure passes false, "" and 0.
 */
public interface LoginCallback {
    void response(boolean success, String sessionToken, long validTime, ArrayList<String> errors);
}
