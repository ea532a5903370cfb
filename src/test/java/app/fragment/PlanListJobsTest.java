package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.activity.AddNewPlanActivity;
import com.zensatra.superplan.activity.MyPlanDetailActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.db.PlanDetailDao;
import standin.StandInServer;

/** Home's plan page: a group from the header menu, a new plan in it, the plan's detail. */
@RunWith(RobolectricTestRunner.class)
public class PlanListJobsTest {
    @Before
    public void setUp() {
        AppStart.freshInstall();
    }

    @Test
    public void groupThenPlanFromHomeThenDetailAndDelete() throws Exception {
        StandInServer server = AppStart.server();
        HomeMainActivity home = AppStart.home("plans-new");
        MainFragment main = (MainFragment) home.getSupportFragmentManager().getFragments().get(0);
        PlanListFragment plans = (PlanListFragment) main.getChildFragmentManager().getFragments().get(0);
        main.onMenuItemClick(new RoboMenuItem(R.id.plan_home_menu_new_group));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Morning");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.idle();
        assertEquals("Morning", server.table("planGroups").values().iterator().next().get("groupName").getAsString());
        RecyclerView groupList = plans.getView().findViewById(R.id.group_recyclerview);
        assertEquals(1, groupList.getAdapter().getItemCount());

        RecyclerView planList = plans.getView().findViewById(R.id.plan_recyclerview);
        layout(planList).findViewById(R.id.create_plan).performClick();
        AddNewPlanActivity add = AppStart.next(home, AddNewPlanActivity.class);
        ((EditText) add.findViewById(R.id.plan_title)).setText("Run daily");
        ((EditText) add.findViewById(R.id.plan_content)).setText("5 km");
        shadowOf(add).clickMenuItem(R.id.write_done);
        until(add::isFinishing);
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + ShadowDialog.getLatestDialog(), add.isFinishing());
        assertEquals(1, server.table("plans").values().stream().filter(p -> "plans-new".equals(p.get("userid").getAsString())).count());
        assertEquals(1, planList.getAdapter().getItemCount());
        assertEquals("com.zensatra.superplan.myplanlist",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertEquals(1, new PlanDetailDao(home).queryUnexpiredByUserId("plans-new").size());

        layout(planList).getChildAt(0).performClick();
        MyPlanDetailActivity2 detail = AppStart.next(home, MyPlanDetailActivity2.class);
        assertEquals("Run daily", ((TextView) detail.findViewById(R.id.plan_detail_title)).getText().toString());
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.plan_day_pager)).getAdapter().getCount());
        shadowOf(detail).clickMenuItem(R.id.plan_detail_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_plan).performClick();
        until(detail::isFinishing);
        assertTrue(detail.isFinishing());
        assertEquals(0, server.table("plans").values().stream().filter(p -> "plans-new".equals(p.get("userid").getAsString())).count());
        assertTrue(new PlanDetailDao(home).queryUnexpiredByUserId("plans-new").isEmpty());
    }

    /** Idles until done (replies come from the stand-in's threads), at most ~10 s. */
    private static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            AppStart.idle();
            Thread.sleep(200);
        }
    }

    private static RecyclerView layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }
}
