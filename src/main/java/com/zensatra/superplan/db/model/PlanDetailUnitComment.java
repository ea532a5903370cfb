/*
 * Declares an empty class with no fields or methods, so instances carry no data.
 */
package com.zensatra.superplan.db.model;

public class PlanDetailUnitComment {

}
