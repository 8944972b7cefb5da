package com.eldarex.projectreader.Web.WebCallbacks;

import android.support.annotation.Nullable;

import java.util.ArrayList;

/**
 * metaData is null when there is no network connection. The error String is always "", so the
 * outcome is read from apiErrors.
 */
public interface GetMetaDataCallback {
    void response(@Nullable Object metaData, String error, ArrayList<String> apiErrors);
}
