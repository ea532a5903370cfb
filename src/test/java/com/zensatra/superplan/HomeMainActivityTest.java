/*
 * Logs a user in through AppStart.home() and walks Home's bottom bar. It has five tab cells over a
 * four-page ViewPager, and tab 2 opens the add sheet instead of a page. The profile page is then
 * checked against the server's user record, along with its account-setting dialog. tab() clicks a
 * cell and idles; AppStart.next() starts the activity Home asked for. Each test begins with
 * freshInstall().
 */
package com.zensatra.superplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zensatra.superplan.activity.AddNewPlanActivity;
import com.zensatra.superplan.activity.AddPostActivity;
import com.zensatra.superplan.activity.UserIconDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppPrefs2;
import standin.StandInServer;

/** Home after a login: its tabs and pages, the add sheet, and the profile tab's summary. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainActivityTest {

    @Before
    public void fresh() {
        // Static app state from earlier tests would otherwise carry over into this one.
        AppStart.freshInstall();
    }

    /** Taps tab i of the bottom bar and returns that tab's cell (tab label, badge dot). */
    static ViewGroup tab(HomeMainActivity home, int i) {
        // The tab layout's first child holds one cell per tab.
        ViewGroup bar = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tabLayout)).getChildAt(0);
        bar.getChildAt(i).performClick();
        AppStart.idle();
        // The cell is read after the idle, so it reflects the click.
        return (ViewGroup) bar.getChildAt(i);
    }

    @Test
    public void fiveTabsOverFourPagesAndTheAddSheet() throws Exception {
        HomeMainActivity home = AppStart.home("home-tabs");
        assertNull(home.getSupportActionBar()); // its pages draw their own header, no theme bar over them
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Tabs map to pages as 0→0, 1→1, 3→2 and 4→3; tab 2 has no page.
        assertEquals(4, pager.getAdapter().getCount());
        tab(home, 1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.tv_search).isShown());
        tab(home, 3);
        // Tab 3 lands on page 2 because the add tab takes a cell but no page.
        assertEquals(2, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.message_session_list).isShown());
        tab(home, 4);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("home-tabs", ((TextView) home.findViewById(R.id.user_nickname)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.ic_vip).getVisibility()); // not a VIP
        home.findViewById(R.id.user_avatar).performClick(); // the avatar opens at full size
        assertEquals("home-tabs", AppStart.next(home, UserIconDetail.class).getSupportActionBar().getTitle());

        tab(home, 2);
        // Tapping the add tab leaves the pager on page 3 and shows a dialog.
        assertEquals(3, pager.getCurrentItem());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAddPlan).performClick();
        // The plan choice only asks Home to start AddNewPlanActivity; the test reads the intent
        // without starting it.
        assertEquals(AddNewPlanActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tab(home, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPublishMainstay).performClick();
        // the post screen's markdown tip opens the markdown help
        AppStart.next(home, AddPostActivity.class).findViewById(R.id.myplan_edittext_markdown_tip).performClick();
        MaterialDialog help = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("MarkDown语法参考", help.getTitleView().getText().toString());
        assertTrue(((TextView) ((ViewGroup) help.getCustomView()).getChildAt(0)).getText().toString().contains("**文字**"));
    }

    @Test
    public void profileTabShowsTheServerSummaryAndSetsTheAccount() throws Exception {
        StandInServer server = AppStart.server();
        String phone = "13900001111";
        AppStart.home(phone);
        // The user record changes on the server after the first login, so the app sees it only on
        // the relaunch below.
        server.users.get(phone).addProperty("phonenumber", phone);
        server.users.get(phone).addProperty("vip", 1);
        server.users.get(phone).addProperty("epvalue", 400);
        // Launching again goes from the splash to Home, which loads the profile summary with the
        // new values.
        HomeMainActivity home = AppStart.next(AppStart.launch(), HomeMainActivity.class);
        AppStart.idle();
        tab(home, 4);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ic_vip).getVisibility());
        // An epvalue of 400 shows as level 3.
        assertEquals("Lv.3", ((TextView) home.findViewById(R.id.user_my_level)).getText().toString());
        TextView account = home.findViewById(R.id.user_account_phone);
        // With no account set, the label offers to set one.
        assertEquals("设置超级计划号", account.getText().toString());

        account.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.account)).setText("abc12");
        // "abc12" is refused, so the dialog stays open.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.getCustomView().findViewById(R.id.account)).setText("superme01");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.idle();
        assertFalse(dialog.isShowing());
        // The accepted account reaches the server, the label and AppPrefs2.
        assertEquals("superme01", server.users.get(phone).get("userAccount").getAsString());
        assertEquals("superme01", account.getText().toString());
        assertEquals("superme01", AppPrefs2.getUserAccount());
    }
}
