/*
 * Holds the numeric id, user name and email of one user row, readable through getters but never
 * set here.
 */
package com.melmelin.joyphotos.db.datamodel;

/**
 * One Piwigo user row.
 */
public class UsersData {
    private int id;
    private String username;
    private String email;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }
}
