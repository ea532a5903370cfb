/*
 * Reply type whose body adds a TradeRecord list, returned as held and not copied; when unset, it
 * is null rather than empty.
 */
package com.zensatra.superplan.bean.response;

import com.zensatra.superplan.bean.model.TradeRecord;
import java.util.List;

public class FindTradeRecordRspData extends BaseEntity<FindTradeRecordRspData.BodyEntity> {
    public static class BodyEntity extends BaseEntity.Body {
        private List<TradeRecord> tradeRecordList;

        public List<TradeRecord> getTradeRecordList() {
            return tradeRecordList;
        }
    }
}
