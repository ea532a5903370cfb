package com.zensatra.superplan.bean.response;

public class RequestData extends BaseEntity<RequestData.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
    }
}
