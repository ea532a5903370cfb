/*
 * Orders sessions newest first by update time, with empty times last.
 */
package app.util;

import android.text.TextUtils;

import com.zensatra.superplan.bean.model.SessionBean;

import java.util.Comparator;

public class SessionComparator implements Comparator<SessionBean> {

    public SessionComparator() {
    }

    /**
     * 按更新时间倒序排列，更新时间为空的排在最后
     */
    @Override
    public int compare(final SessionBean o1, final SessionBean o2) {
        String uptime = o1.getUpdateTime();
        String uptime1 = o2.getUpdateTime();
        int result = 0;
        if (!TextUtils.isEmpty(uptime) && !TextUtils.isEmpty(uptime1)) {
            // Compares the time strings character by character, with the arguments swapped for
            // descending order. It matches chronological order only when every time uses the same
            // fixed-width format.
            result = uptime1.compareTo(uptime);
        } else if (TextUtils.isEmpty(uptime) != TextUtils.isEmpty(uptime1)) {
            // When exactly one side is empty, that side sorts after the other; when both are
            // empty, the result stays 0.
            result = TextUtils.isEmpty(uptime) ? 1 : -1;
        }
        return result;
    }
}
