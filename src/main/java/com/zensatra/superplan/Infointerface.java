package com.zensatra.superplan;

import android.support.v4.app.Fragment;

/**
 * Callback interface that hands a Fragment to whatever implements it.
 */
public interface Infointerface {
    public void repalace(Fragment frag);
}
