package com.zensatra.superplan.db.model;

import com.zensatra.superplan.listener.PersonState;

/**
 * A user and the play state told to PersonStateInterface listeners.
 */
public class Person {
    private String userid;
    private PersonState state;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public PersonState getState() {
        return state;
    }

    public void setState(PersonState state) {
        this.state = state;
    }
}
