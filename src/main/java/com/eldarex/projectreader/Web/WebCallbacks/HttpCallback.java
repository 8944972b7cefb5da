package com.eldarex.projectreader.Web.WebCallbacks;

import android.support.annotation.Nullable;

/**
 * Final result of one request. responseObject is the parsed JSON body for 200, 400 and 401, and
 * null for any other code, including -1 for a transport failure.
 */
public interface HttpCallback {
    void response(boolean wasSuccessful, int statusCode, @Nullable Object responseObject);
}
