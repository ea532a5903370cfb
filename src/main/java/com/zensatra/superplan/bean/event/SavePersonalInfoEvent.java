/*
 * Holds no state; only its class distinguishes it.
 */
package com.zensatra.superplan.bean.event;

public class SavePersonalInfoEvent {



}
