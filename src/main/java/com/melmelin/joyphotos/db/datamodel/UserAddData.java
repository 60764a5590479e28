/*
 * Pairs a PagingData with a list of UsersData; both start null, and the setter keeps the caller's
 * list itself, so later edits to that list show through getUsers.
 */
package com.melmelin.joyphotos.db.datamodel;

import java.util.List;

public class UserAddData {
    private PagingData paging;
    private List<UsersData> users;

    public PagingData getPaging() {
        return paging;
    }

    public void setPaging(PagingData paging) {
        this.paging = paging;
    }

    public List<UsersData> getUsers() {
        return users;
    }

    public void setUsers(List<UsersData> users) {
        this.users = users;
    }
}
