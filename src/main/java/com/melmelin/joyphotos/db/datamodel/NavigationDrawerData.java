package com.melmelin.joyphotos.db.datamodel;

/**
 * One drawer entry. title, first_list and second_list are string resource ids; second_list is
 * the row text used instead of first_list while a user is logged in.
 */
public class NavigationDrawerData {
    /**
     * The ints other than id are resource ids, not text. Resolve them with getString or
     * setText(int) before showing them.
     */
    private int id;
    private int title;
    private int first_list;
    private int second_list;

    public NavigationDrawerData(int id, int title, int first_list, int second_list) {
        this.id = id;
        this.title = title;
        this.first_list = first_list;
        this.second_list = second_list;
    }

    public int getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

    public int getFirst_list() {
        return first_list;
    }

    public int getSecond_list() {
        return second_list;
    }
}
