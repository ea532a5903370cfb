/*
 * Carries a step number, a register mode code, an account string and a UserInfo; the two ints
 * default to 0 and the objects to null until their setters are called.
 */
package com.zensatra.superplan.bean.event;

import com.zensatra.superplan.db.model.UserInfo;

public class RegisterStepEvent {
    /**
     * Plain int with no range check, so any value a caller sets passes through unchanged.
     */
    private int step;
    private int registerModel;
    private String account;
    private UserInfo userInfo;

    public String getAccount() {
        return account;
    }

    public int getRegisterModel() {
        return registerModel;
    }

    public int getStep() {
        return step;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setRegisterModel(int registerModel) {
        this.registerModel = registerModel;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
