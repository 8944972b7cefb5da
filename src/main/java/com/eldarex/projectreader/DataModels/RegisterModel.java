package com.eldarex.projectreader.DataModels;

import com.eldarex.projectreader.Helpers.GlobalMethods;

/**
 * Contents of the register form. The fields hold whatever was typed; validity is only checked
 * when asked for.
 */
public class RegisterModel {
    private String name;
    private String lastName;
    private String emailAddress;
    private String password;
    private String confirmPassword;

    public RegisterModel(String name, String lastName, String emailAddress, String password, String confirmPassword) {
        this.name = name;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmail(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    /**
     * A first name of only spaces counts as missing.
     */
    public boolean isNameValid() {
        return !name.trim().isEmpty();
    }

    public boolean isLastNameValid() {
        return !lastName.trim().isEmpty();
    }

    /**
     * The same test the register form uses to colour the email field red.
     */
    public boolean isEmailAddressValid() {
        return GlobalMethods.isValidEmail(emailAddress);
    }

    /**
     * The password must be non-empty and the confirmation must match it exactly. Both cases share
     * one message on the form.
     */
    public boolean isPasswordValid() {
        return !password.isEmpty() && password.equals(confirmPassword);
    }
}
