/*
 * Builds the registration activity with Robolectric and presses register after each field is
 * filled. This shows that validation reports only the first failing check, in a fixed order: empty
 * nickname, empty account, Chinese characters in the account, then empty password. The Up item is
 * then shown to close the screen.
 */
package com.zensatra.superplan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.zensatra.superplan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Account registration form, started through BaseActivity's template. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAccountActivityTest {

    @Test
    public void formIsCheckedFieldByFieldAndUpCloses() {
        // setup() drives the activity through create, start and resume, so the action bar title
        // and the form views exist before the first assertion.
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        assertEquals("账号注册", activity.getSupportActionBar().getTitle());
        Button register = activity.findViewById(R.id.register_btn);

        register.performClick();
        assertEquals("用户名称不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.nickname_edit)).setText("bob");
        register.performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.account_edit)).setText("张三");
        // The account is no longer empty but holds non-Latin text, so the character check fires
        // before the password is examined.
        register.performClick();
        assertEquals("账号中不能包含中文字符", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.account_edit)).setText("bob1");
        register.performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // A RoboMenuItem carrying android.R.id.home stands in for the Up arrow; finishing the
        // activity is the expected result.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
