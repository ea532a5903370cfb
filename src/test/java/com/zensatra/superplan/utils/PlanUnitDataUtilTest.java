/*
 * Checks that againCombinationData turns a plan's date span and its posts into day pages, and that
 * convertPlanUnitToDayUnit turns those pages into DayUnit entries, last day first. The second test
 * builds its dates from the clock, so it holds on any day it runs.
 */
package com.zensatra.superplan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.DayUnit;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** A plan's day pages: one per day from the end back to the start, posts under their day. */
public class PlanUnitDataUtilTest {

    @Test
    public void pastPlanGetsOnePagePerDayWithItsPosts() {
        List<PlanDetailUnit> units = new ArrayList<>();
        units.add(unit(7L, "2024-01-02 10:00:00"));
        List<PlanDetailUnit> pages = PlanUnitDataUtil.againCombinationData(units, plan("2024-01-01", "2024-01-03"));

        // againCombinationData drains the post list it is given, so a caller that still needs the
        // posts afterwards has to pass a copy.
        assertTrue(units.isEmpty());
        List<DayUnit> days = PlanUnitDataUtil.convertPlanUnitToDayUnit(pages);
        // The span 2024-01-01 to 2024-01-03 counts both ends, giving three days listed from the
        // end date back, so the post of 01-02 lands on the middle entry at index 1.
        assertEquals(3, days.size());
        assertEquals("2024-01-03", days.get(0).getDate());
        assertTrue(days.get(0).getPlanDetailUnits().isEmpty());
        assertEquals(Long.valueOf(7L), days.get(1).getPlanDetailUnits().get(0).getPlanUnitId());
        assertEquals("2024-01-01", days.get(2).getDate());
    }

    @Test
    public void emptyFutureDaysAreLeftOut() {
        long day = 24L * 3600 * 1000;
        String today = DateTimeUtils.formatDate(System.currentTimeMillis());
        String inTwoDays = DateTimeUtils.formatDate(System.currentTimeMillis() + 2 * day);
        List<PlanDetailUnit> pages = PlanUnitDataUtil.againCombinationData(new ArrayList<>(), plan(today, inTwoDays));
        // The span is today plus the next two days; with no posts the two future days are dropped
        // and only today's page stays.
        assertEquals(1, pages.size());
        assertEquals(today, pages.get(0).getTime());
    }

    private static PlanDetail plan(String start, String end) {
        PlanDetail plan = new PlanDetail();
        plan.setStarttime(start);
        plan.setEndtime(end);
        return plan;
    }

    private static PlanDetailUnit unit(Long id, String time) {
        PlanDetailUnit unit = new PlanDetailUnit();
        unit.setPlanUnitId(id);
        unit.setTime(time);
        return unit;
    }
}
