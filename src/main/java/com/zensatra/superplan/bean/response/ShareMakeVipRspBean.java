package com.zensatra.superplan.bean.response;

public class ShareMakeVipRspBean extends BaseEntity<ShareMakeVipRspBean.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
    }
}
