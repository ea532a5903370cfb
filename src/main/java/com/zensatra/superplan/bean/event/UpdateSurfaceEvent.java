/*
 * Carries a plan id with two image strings, surface and surfaceThumb, which are stored
 * independently, so setting one leaves the other null.
 */
package com.zensatra.superplan.bean.event;

public class UpdateSurfaceEvent {
    private Long planId;
    private String surface;
    private String surfaceThumb;

    public Long getPlanId() {
        return planId;
    }

    public String getSurface() {
        return surface;
    }

    public String getSurfaceThumb() {
        return surfaceThumb;
    }

    public void setPlanId(Long planId) {
        this.planId = planId;
    }

    public void setSurface(String surface) {
        this.surface = surface;
    }

    public void setSurfaceThumb(String surfaceThumb) {
        this.surfaceThumb = surfaceThumb;
    }
}
