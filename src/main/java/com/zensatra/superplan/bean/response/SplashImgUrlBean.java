package com.zensatra.superplan.bean.response;

public class SplashImgUrlBean extends BaseEntity<SplashImgUrlBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
