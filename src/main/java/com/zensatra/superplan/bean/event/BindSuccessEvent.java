package com.zensatra.superplan.bean.event;

/**
 * Posted when a phone number was bound to the account.
 */
public class BindSuccessEvent {
    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
