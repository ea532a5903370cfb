package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zensatra.superplan.AppStart;
import com.zensatra.superplan.HomeMainActivity;
import com.zensatra.superplan.R;
import com.zensatra.superplan.db.dao.PlanDetailDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.AppPrefs2;
import standin.StandInServer;

/** The older screens nothing in the app starts any more, each started by its intent against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.freshInstall();
        server = AppStart.server();
    }

    @Test
    public void accountRegistrationSignsUpOnceAndOpensHome() throws Exception {
        AccountRegisterActivity first = register("old-reg");
        AppStart.until(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(HomeMainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals("old-reg", AppPrefs2.getUserId());
        assertEquals("Nick", server.users.get("old-reg").get("username").getAsString());

        AccountRegisterActivity again = register("old-reg");
        AppStart.until(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private static AccountRegisterActivity register(String account) {
        AccountRegisterActivity activity = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.account_register_nickname)).setText("Nick");
        ((EditText) activity.findViewById(R.id.account_register_phonenumber)).setText(account);
        ((EditText) activity.findViewById(R.id.account_register_password)).setText("pw");
        activity.findViewById(R.id.account_register_register).performClick();
        return activity;
    }

    @Test
    public void myPlansComeFromTheServerAndAreKeptOnTheDevice() throws Exception {
        String token = server.addUser("old-plans", "pw");
        AppPrefs2.saveSession(true, "old-plans", "old-plans", "old-plans", "", "", "", token);
        JsonObject plan = new JsonObject();
        plan.addProperty("planid", server.nextId());
        plan.addProperty("userid", "old-plans");
        plan.addProperty("title", "Run");
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        plan.addProperty("starttime", today);
        plan.addProperty("endtime", today);
        server.table("plans").put(plan.get("planid").getAsString(), plan);

        MyPlanActivity activity = Robolectric.buildActivity(MyPlanActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.myplan_listview);
        AppStart.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(1, new PlanDetailDao(activity).findAllPlanDetailList().size());
    }
}
