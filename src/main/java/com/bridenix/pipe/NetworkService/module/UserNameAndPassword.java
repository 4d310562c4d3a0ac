/*
 * A plain holder with a getter and setter for each of name and password; the setters let it be
 * filled field by field rather than parsed from an answer.
 */
package com.bridenix.pipe.NetworkService.module;

/**
 * The phone of the last successful login, kept by UserInfoCache until logout (the password is not kept).
 */
public class UserNameAndPassword {
    private String name;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
