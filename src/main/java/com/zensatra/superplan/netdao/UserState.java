/*
 * Holds a user's follow relationship and status, together with a singer name and song name, all as
 * public String fields that also have plain getters and setters.
 */
package com.zensatra.superplan.netdao;

public class UserState {

    public String followid;//关注的用户id
    /**
     * Stored as the text "1" or "0", so a check should use equals("1"); comparing with == tests
     * references, not the value.
     */
    public String isfollow;//1是关注，0是不关注
    public String state;//状态
    public String singer;//歌手名
    public String songname;//歌曲名

    public String getFollowid() {
        return followid;
    }

    public void setFollowid(String followid) {
        this.followid = followid;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSongname() {
        return songname;
    }

    public void setSongname(String songname) {
        this.songname = songname;
    }
}
