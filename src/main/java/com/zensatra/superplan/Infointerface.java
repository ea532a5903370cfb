/*
 * Declares one callback, repalace, that hands an implementer a Fragment.
 */
package com.zensatra.superplan;

import androidx.fragment.app.Fragment;

public interface Infointerface {
    public void repalace(Fragment frag);
}
