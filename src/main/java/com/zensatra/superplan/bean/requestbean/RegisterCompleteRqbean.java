/*
 * Mutable holder for a user id, a user name, avatarUrl and avatarThumbUrl, all plain Strings. The
 * two avatar fields are set independently, nothing keeps them consistent, and any field left unset
 * stays null.
 */
package com.zensatra.superplan.bean.requestbean;

public class RegisterCompleteRqbean {
    private String userId;
    private String userName;
    private String avatarUrl;
    private String avatarThumbUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarThumbUrl() {
        return avatarThumbUrl;
    }

    public void setAvatarThumbUrl(String avatarThumbUrl) {
        this.avatarThumbUrl = avatarThumbUrl;
    }
}
