package com.eldarex.projectreader.Web.WebCallbacks;

import java.util.ArrayList;

/**
 * Every reported failure passes false. A 400 or 401 comes with an empty error list.
 */
public interface HasFileAreaCallback {
    void response(boolean hasFileArea, ArrayList<String> apiErrors);
}
