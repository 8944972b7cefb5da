package com.eldarex.projectreader.DataModels;

import com.eldarex.projectreader.Helpers.GlobalMethods;

/**
 * Contents of the login form. The fields hold whatever was typed; validity is only checked when
 * asked for.
 */
public class LoginModel {
    private String emailAddress;
    private String password;

    public LoginModel(String emailAddress, String password) {
        this.emailAddress = emailAddress;
        this.password = password;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The same test the login form uses to colour the email field red.
     */
    public boolean isEmailAddressValid() {
        return GlobalMethods.isValidEmail(emailAddress);
    }

    /**
     * Any non-empty password is accepted; the server judges whether it is right.
     */
    public boolean isPasswordValid() {
        return !password.isEmpty();
    }
}
