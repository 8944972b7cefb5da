/*
 * Holds the e-mail address and session token of an account, together with how long the token stays
 * valid and when it was last updated. Values are set once in the constructor, and the class offers
 * getters only, with no setters.
 */
package com.eldarex.projectreader.Web;

import java.util.Date;

public class MySewnetAccount {

    String emailAddress;
    String sessionToken;
    long tokenValidTime;
    Date lastUpdatedToken;

    public MySewnetAccount(String emailAddress, String sessionToken, long tokenValidTime,
                           Date lastUpdatedToken) {
        this.emailAddress = emailAddress;
        this.sessionToken = sessionToken;
        this.tokenValidTime = tokenValidTime;
        this.lastUpdatedToken = lastUpdatedToken;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public long getTokenValidTime() {
        return tokenValidTime;
    }

    public Date getLastUpdatedToken() {
        return lastUpdatedToken;
    }
}
