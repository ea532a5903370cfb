/*
 * Holder for a list of PlanDetail records, reachable both as a public field and through accessors.
 */
package com.zensatra.superplan.netdao;

import com.zensatra.superplan.db.model.PlanDetail;

import java.util.List;

public class PlanListInfo {
	public List<PlanDetail> planlist;

	public List<PlanDetail> getPlanlist() {
		return planlist;
	}

	public void setPlanlist(List<PlanDetail> planlist) {
		this.planlist = planlist;
	}

}
