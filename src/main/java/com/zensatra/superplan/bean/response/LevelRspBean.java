/*
 * Standalone holder, not a BaseEntity reply, for an action flag and two int counts, read-only.
 */
package com.zensatra.superplan.bean.response;

public class LevelRspBean {
    private boolean action;
    private int goldCoin;
    private int experience;

    public boolean isAction() {
        return action;
    }

    public int getGoldCoin() {
        return goldCoin;
    }

    public int getExperience() {
        return experience;
    }
}
