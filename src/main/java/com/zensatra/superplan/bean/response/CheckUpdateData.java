/*
 * Reply type whose body adds an int versionCode, an updateUrl String and a boolean flag beside the
 * inherited code and message; when unset, they read 0, null and false.
 */
package com.zensatra.superplan.bean.response;

public class CheckUpdateData extends BaseEntity<CheckUpdateData.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private int versionCode;
        private String updateUrl;
        private boolean showRecommendNoteFragment;

        public int getVersionCode() {
            return versionCode;
        }

        public String getUpdateUrl() {
            return updateUrl;
        }

        public boolean isShowRecommendNoteFragment() {
            return showRecommendNoteFragment;
        }
    }
}
