package com.eldarex.projectreader.Web.WebCallbacks;

import java.util.ArrayList;

/**
 * Has no success flag: a non-empty token with an empty error list means success. Every failure
 * passes "" and 0.
 */
public interface RenewTokenCallback {
    void response(String sessionToken, long expiresAfterInSeconds, ArrayList<String> errors);
}
