/*
 * Packs a string code, a message and a list of PlanType values into a BodyEntity typed into
 * BaseEntity, using direct field accessors only.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.PlanType;

import java.util.List;

public class PlanTypeListRspBean extends BaseEntity<PlanTypeListRspBean.BodyEntity> {
    /**
     * Inner, not static, so building a BodyEntity needs a PlanTypeListRspBean instance to attach
     * to.
     */
    public class BodyEntity{
        private String code;
        private String message;
        private List<PlanType> plantypes;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<PlanType> getPlantypes() {
            return plantypes;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPlantypes(List<PlanType> plantypes) {
            this.plantypes = plantypes;
        }
    }
}
