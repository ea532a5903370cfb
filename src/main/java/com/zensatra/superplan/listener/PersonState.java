/*
 * Two playback states; toString returns the lowercase label given to each constant, "playing" or
 * "pause", rather than the constant name.
 */
package com.zensatra.superplan.listener;

/**
 * 用户播放状态记录；
 */
public enum PersonState {
    /**
     * 用户音乐播放状态：播放、暂停；
     */
    PLAYING("playing"),PAUSE("pause");

    private String name;

    private PersonState(String name) {
        this.name = name;
    }
    public String toString(){
        return name;
    }
}
