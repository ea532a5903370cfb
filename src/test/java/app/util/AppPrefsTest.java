/*
 * Checks that AppPrefs values survive store.init(), for the VIP flag and its end time and for the
 * daily ActionGrowhRecord. init() runs before each test and again partway through to act as a
 * restart.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.zensatra.superplan.bean.model.ActionGrowhRecord;
import com.zensatra.superplan.utils.DateTimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cache.CacheStore;

/** VIP gating and the daily growth record must survive a restart of the app. */
@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    /**
     * Shared singleton; calling init() on it stands for the app starting again.
     */
    private final CacheStore store = CacheStore.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void init() {
        store.init();
    }

    @Test
    public void vipFlagCountsOnlyOneAndIsKeptAcrossRestart() {
        // With no flag stored, isVip is false.
        assertFalse(AppPrefs.isVip());
        AppPrefs.setVip(1);
        AppPrefs.setVipEndtime("2030-01-01");
        store.init();
        assertTrue(AppPrefs.isVip());
        assertEquals("2030-01-01", AppPrefs.getVipEndtime());
        AppPrefs.setVip(2);
        // Only the value 1 counts as VIP; 2 reads as not VIP.
        assertFalse(AppPrefs.isVip());
    }

    @Test
    public void growthRecordIsCreatedForTodayAndKept() {
        ActionGrowhRecord record = AppPrefs.getActionGrowhRecord();
        assertEquals(DateTimeUtils.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd"), record.getDate());
        record.setDate("2020-01-01");
        AppPrefs.setActionGrowhRecord(record);
        store.init();
        assertEquals("2020-01-01", AppPrefs.getActionGrowhRecord().getDate());
        // Storing null makes the next read create a record dated today again.
        AppPrefs.setActionGrowhRecord(null);
        assertEquals(DateTimeUtils.formatWithPattern(System.currentTimeMillis(), "yyyy-MM-dd"), AppPrefs.getActionGrowhRecord().getDate());
    }
}
