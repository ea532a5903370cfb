/*
 * Holds a string code, a message and a list of PlanDetailUnit items inside the BodyEntity that
 * BaseEntity is parameterized with; accessors just read and write fields.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.db.model.PlanDetailUnit;

import java.util.List;

public class PlanUnitListRspBean extends BaseEntity<PlanUnitListRspBean.BodyEntity> {
    /*
     * 以下是Body的数据对象
     * */
    public class BodyEntity{
        private String code;
        private String message;
        /**
         * Null until setUnitlist is called; getUnitlist hands back the stored reference, not a
         * copy.
         */
        private List<PlanDetailUnit> unitlist;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public List<PlanDetailUnit> getUnitlist() {
            return unitlist;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setUnitlist(List<PlanDetailUnit> unitlist) {
            this.unitlist = unitlist;
        }
    }
}
