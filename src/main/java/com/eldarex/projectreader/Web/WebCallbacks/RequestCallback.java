package com.eldarex.projectreader.Web.WebCallbacks;

import android.support.annotation.Nullable;

/**
 * Raw outcome of a task, used only inside the Web package. At most one of data and error holds
 * the body, and httpCallback is handed back so the receiver can pass the parsed result on.
 */
public interface RequestCallback {
    void response(boolean success, int responseHttpCode, @Nullable String data, @Nullable String error, HttpCallback httpCallback);
}
