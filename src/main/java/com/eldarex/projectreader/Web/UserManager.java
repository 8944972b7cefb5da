package com.eldarex.projectreader.Web;

import android.content.Context;
import android.util.Log;

import com.eldarex.projectreader.Helpers.SharedPreferencesContext;
import com.eldarex.projectreader.Web.WebCallbacks.RenewTokenCallback;

import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps the logged-in account in shared preferences. Many instances live side by side, so the
 * stored account is the one source of truth.
 */
public class UserManager {
    private Context context;
    private boolean didLoadUser;
    private MySewnetAccount account;

    /**
     * Loads the stored account. When none is stored, or it is incomplete,
     * successfullyLoadedUser() reports false.
     */
    public UserManager(Context context) {
        this.context = context;
        this.account = SharedPreferencesContext.loadUser(context);
        didLoadUser = this.account != null;
    }

    /**
     * Saves the account, replacing any stored one, and holds it as the logged-in user.
     */
    public UserManager(Context context, MySewnetAccount account) {
        this.context = context;
        this.account = account;
        didLoadUser = true;
        SharedPreferencesContext.saveUser(context, account);
    }

    public boolean successfullyLoadedUser() { return didLoadUser; }

    /**
     * Read from storage on each call, so a token renewed through another instance is used here
     * too. Never null: "" when no user is stored.
     */
    public String getLoggedInUsersSessionToken() {
        MySewnetAccount storedAccount = SharedPreferencesContext.loadUser(context);
        if (storedAccount == null) {
            return "";
        }
        return storedAccount.getSessionToken();
    }

    public String getLoggedInUsersEmailAddress() {
        if (account == null) {
            return "";
        }
        return account.getEmailAddress();
    }

    /**
     * Exchanges the session token for a new one in the background. Only a success is acted on:
     * the new token is saved with its expiry and the current time. On failure the stored account
     * is kept as it is.
     */
    public void renewSessionTokenForUser() {
        if (account == null) {
            return;
        }
        final String emailAddress = account.getEmailAddress();
        APIMethods.renewSessionToken(context, getLoggedInUsersSessionToken(), new RenewTokenCallback() {
            @Override
            public void response(String sessionToken, long expiresAfterInSeconds, ArrayList<String> errors) {
                if (errors.size() > 0 || sessionToken.isEmpty()) {
                    for (int i = 0; i < errors.size(); i++) {
                        Log.d("UserManager", errors.get(i));
                    }
                    return;
                }

                if (SharedPreferencesContext.loadUser(context) == null) {
                    return;
                }
                account = new MySewnetAccount(emailAddress, sessionToken, expiresAfterInSeconds, new Date());
                SharedPreferencesContext.saveUser(context, account);
            }
        });
    }

    /**
     * Deletes the stored account. Every instance then gets "" as the session token.
     */
    public void logoutUser() {
        SharedPreferencesContext.deleteUser(context);
        account = null;
        didLoadUser = false;
    }
}
