package com.eldarex.projectreader.Web.WebCallbacks;

import java.util.ArrayList;

/**
 * Reports only success and error names; registering returns no session token.
 */
public interface RegisterCallBack {
    void response(boolean success, ArrayList<String> errors);
}
