package com.eldarex.projectreader.Web.WebCallbacks;

import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * response is the unparsed response object, or null on any failure.
 */
public interface GetFileCallback {
    void response(@Nullable Object response, ArrayList<String> errors);
}
