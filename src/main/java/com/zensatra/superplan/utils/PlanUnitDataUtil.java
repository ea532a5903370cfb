/*
 * Turns a plan's units into a day-by-day list and groups such lists into DayUnits.
 * againCombinationData walks the plan's days from the end date backwards, putting a placeholder
 * unit for each day followed by that day's real units, so entries for one day are kept together.
 * convertPlanUnitToDayUnit then opens a DayUnit at each change of date.
 */
package com.zensatra.superplan.utils;

import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.db.model.PlanDetailUnit;
import com.zensatra.superplan.netdao.DayUnit;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlanUnitDataUtil {

    /**
     * Output is ordered from the end date back to the start date, and matched units are removed
     * from the caller's listData as they are placed. A ParseException stops the walk and returns
     * what was built so far.
     */
    public static List<PlanDetailUnit> againCombinationData(List<PlanDetailUnit> listData, PlanDetail planDetail) {
        List<PlanDetailUnit> newlistData = new ArrayList<>();
        String startTime = planDetail.getStarttime();
        String endTime = planDetail.getEndtime();
        // Today's time string, compared with each day to decide whether an empty placeholder is
        // kept.
        String current=DateUtil.generateTime(System.currentTimeMillis());
        try {
            int days = DateUtil.daysBetween(startTime, endTime);
            // i runs from 0 to days inclusive, so with days = 2 three dates are made:
            // getBeforeDate(endTime, 0), then 1, then 2.
            for (int i = 0; i < days + 1; i++) {
                PlanDetailUnit planDetailUnit = new PlanDetailUnit();
                planDetailUnit.setTime(DateUtil.getBeforeDate(endTime, i));
                planDetailUnit.setPlanUnitId(null);
                // A placeholder starts with empty content and null planUnitId; content becomes
                // "has" once a real unit for that day is found.
                planDetailUnit.setContent("");
                newlistData.add(planDetailUnit);
                Iterator<PlanDetailUnit> planUnitIter = listData.iterator();
                while (planUnitIter.hasNext()) {
                    PlanDetailUnit unit = planUnitIter.next();
                    int cap = DateUtil.daysBetween(planDetailUnit.getTime(), unit.getTime());
                    if (cap == 0) {
                        planDetailUnit.setContent("has");
                        newlistData.add(unit);
                        // Removing the matched unit keeps it from being scanned again for the
                        // following days.
                        planUnitIter.remove();
                    }else if(DateUtil.daysBetween(current,planDetailUnit.getTime())>0&&!"has".equals(planDetailUnit.getContent())){
                        // A placeholder with no unit yet is dropped when daysBetween(current, its
                        // date) is positive; List.remove does nothing if it was already removed.
                        newlistData.remove(planDetailUnit);
                    }
                }
                // With listData empty the loop above never runs, so the same drop rule is applied
                // here.
                if (listData.size() == 0 && DateUtil.daysBetween(current,planDetailUnit.getTime())>0&&!"has".equals(planDetailUnit.getContent())) {
                    newlistData.remove(planDetailUnit);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newlistData;
    }

    /**
     * Groups consecutive units sharing a date into one DayUnit, so input must be ordered by date.
     * Placeholders (null planUnitId) open a day (an empty list, which the day page's adapter reads) but
     * are not added to it.
     */
    public static List<DayUnit> convertPlanUnitToDayUnit(List<PlanDetailUnit> planDetailUnits) {
        DayUnit dayunit = null;
        PlanDetailUnit preunit = null;
        List<DayUnit> dayUnits = new ArrayList<>();
        for (int i = 0; i < planDetailUnits.size(); i++) {
            PlanDetailUnit planDetailUnit = planDetailUnits.get(i);
            try {
                // The first element always opens a day; later ones open a new day only when their
                // date differs from the previous element's date.
                if (i == 0) {
                    dayunit = new DayUnit();
                    dayunit.setDate(planDetailUnit.getTime());
                    dayUnits.add(dayunit);
                } else {
                    int cap = DateUtil.daysBetween(preunit.getTime(), planDetailUnit.getTime());
                    if (cap != 0) {
                        dayunit = new DayUnit();
                        dayunit.setDate(planDetailUnit.getTime());
                        dayUnits.add(dayunit);
                    }
                }
                // Only units with a planUnitId are stored; a placeholder just makes sure its day
                // holds an empty list, never null.
                if(planDetailUnit.getPlanUnitId() != null) dayunit.addPlanDetailUnit(planDetailUnit);
                else if(dayunit.getPlanDetailUnits() == null) dayunit.setPlanDetailUnits(new ArrayList<PlanDetailUnit>());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Set even after a ParseException, so the next element is compared with this one.
            preunit = planDetailUnit;
        }
        return dayUnits;
    }
}
