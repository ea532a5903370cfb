/*
 * Robolectric tests of three local stores in the app database: plan details, plan groups and
 * per-plan new-message counts. Each test saves rows through a DAO, including a second save with an
 * existing id, then checks what the reads return. A helper reads a plan's group id straight from
 * the plandetail table to see a group move that no DAO read used here exposes.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.zensatra.superplan.bean.model.PlanGroup;
import com.zensatra.superplan.db.AppDbHelper;
import com.zensatra.superplan.db.dao.PlanDetailDao;
import com.zensatra.superplan.db.model.PlanDetail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plan list, its groups and the plan-news badge read these tables. */
@RunWith(RobolectricTestRunner.class)
public class PlanStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void plansAreKeptOncePerIdNewestFirstAndUpdatedInPlace() {
        PlanDetailDao dao = new PlanDetailDao(context);
        dao.add(plan(1L, "Run", "2024-01-01 08:00"));
        dao.add(plan(2L, "Read", "2024-02-01 08:00"));
        // Adding id 1 again keeps a single row and, as the title check below shows, leaves its
        // title "Run", so add does not overwrite.
        dao.add(plan(1L, "Changed", "2024-03-01 08:00"));

        List<PlanDetail> all = dao.findAllPlanDetailList();
        assertEquals(2, all.size());
        // Newest creation time first: plan 2 leads, which also shows plan 1 kept its first, older
        // creation time.
        assertEquals(Long.valueOf(2L), all.get(0).getPlanid());
        assertEquals("Run", all.get(1).getTitle());

        PlanDetail run = all.get(1);
        run.setPermission(2);
        run.setContentdescribe("daily");
        // updatePlanDetail stores the edited fields of a row that was read back, while
        // updateTimepct sets one column by plan id.
        dao.updatePlanDetail(run);
        dao.updateTimepct("1", "50");
        PlanDetail stored = dao.findPlanDetail("1");
        assertEquals(2, stored.getPermission());
        assertEquals("daily", stored.getContentdescribe());
        assertEquals("50", stored.getTimepct());

        // Once deleted, isHave is false and findPlanDetail returns null rather than throwing.
        dao.deletePlanByid("1");
        assertFalse(dao.isHave("1"));
        assertNull(dao.findPlanDetail("1"));
    }

    @Test
    public void groupsAreListedPerUserOldestFirstAndPlansMoveBetweenThem() {
        PlanGroupDao groups = new PlanGroupDao(context);
        groups.save(group(11L, "u1", "2024-02-01", "Later"));
        groups.save(group(10L, "u1", "2024-01-01", "First"));
        groups.save(group(12L, "u2", "2024-01-05", "Other"));
        // Saving group 11 again replaces its name while keeping one row, unlike PlanDetailDao.add.
        groups.save(group(11L, "u1", "2024-02-01", "Renamed"));

        List<PlanGroup> mine = groups.queryByUserId("u1");
        assertEquals(2, mine.size());
        // Oldest creation first, so group 10 comes before group 11; user u2's group is not listed.
        assertEquals(Long.valueOf(10L), mine.get(0).getGroupId());
        assertEquals("Renamed", mine.get(1).getGroupName());

        new PlanDetailDao(context).add(plan(5L, "Swim", "2024-01-01 08:00"));
        // Plan 5 is moved into group 11, and then the group is deleted.
        groups.updateGroupOfPlan("5", "11");
        groups.deleteByGroupId("11");
        assertEquals(1, groups.queryByUserId("u1").size());
        // Deleting the group leaves the plan's planGroupId pointing at it, so plan 5 still reads
        // "11".
        assertEquals("11", planGroupOf("5"));
    }

    @Test
    public void newMessageCountsStartAtTheGivenCountThenRiseByOne() {
        PlanNewMsgDao dao = new PlanNewMsgDao(context);
        // The first save of an id stores the given 3; a repeat save adds one whatever count it
        // passes, giving 4, and plan 2's 1 makes the total 5.
        dao.save(1L, 3);
        dao.save(1L, 3);
        dao.save(2L, 1);
        assertEquals(4, dao.getCount(1L));
        assertEquals(5, dao.getTotalCount());
        dao.resetCount(1L);
        // After a reset, saving 7 gives 1, so a reset row still exists and only rises by one.
        dao.save(1L, 7);
        assertEquals(1, dao.getCount(1L));
        // increaseCount on an unknown id creates no row.
        dao.increaseCount(9L);
        assertFalse(dao.exists(9L));
    }

    private String planGroupOf(String planId) {
        SQLiteDatabase db = new AppDbHelper(context).getReadableDatabase();
        Cursor c = db.rawQuery("select planGroupId from plandetail where planid=?", new String[]{planId});
        // Assumes the plan row exists; on an empty cursor, getString would throw.
        c.moveToFirst();
        String group = c.getString(0);
        c.close();
        db.close();
        return group;
    }

    private static PlanDetail plan(long id, String title, String createTime) {
        PlanDetail p = new PlanDetail();
        p.setPlanid(id);
        p.setUserid("u1");
        p.setTitle(title);
        p.setPermission(1);
        p.setCreatetime(createTime);
        return p;
    }

    private static PlanGroup group(long id, String user, String createTime, String name) {
        PlanGroup g = new PlanGroup();
        g.setGroupId(id);
        g.setUserid(user);
        g.setCreateTime(createTime);
        g.setGroupName(name);
        return g;
    }
}
