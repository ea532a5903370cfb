/*
 * Checks the plan-alarm chain under Robolectric. AlarmDao stores three alarms: one in an hour, one
 * switched off and one an hour ago. AlarmService arms them on a start command, ShadowAlarmManager
 * fires the earliest, and the test reads the notification that results. cancelAlarm on a newly
 * built Alarm then drops the last armed one. Only plan 77 has a PlanDetail saved, and the
 * notification text carries its title.
 */
package com.zensatra.superplan.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.zensatra.superplan.db.dao.AlarmDao;
import com.zensatra.superplan.db.model.PlanDetail;
import com.zensatra.superplan.service.AlarmService;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.db.PlanDetailDao;

/** Plan alarms: AlarmService arms the stored ones, the AlarmManager fires AlarmReceiver, which notifies. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    /**
     * Builds an unsaved Alarm for a plan id set to now plus minutesFromNow; -60 gives a time one
     * hour before now, which the service must push to the next day.
     */
    private static Alarm alarm(String planid, int minutesFromNow, boolean active) {
        Alarm alarm = new Alarm();
        alarm.setPlanid(planid);
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutesFromNow);
        alarm.setAlarmTime(time);
        alarm.setAlarmActive(active);
        return alarm;
    }

    @Test
    public void storedAlarmsAreArmedFiredAndCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        PlanDetail plan = new PlanDetail();
        plan.setPlanid(77L);
        plan.setUserid("me");
        plan.setTitle("morning run");
        new PlanDetailDao(app).save(plan);
        AlarmDao dao = new AlarmDao(app);
        dao.add(alarm("77", 60, true));
        dao.add(alarm("78", 60, false));
        dao.add(alarm("79", -60, true));

        // startCommand runs the service's start path, which reads the stored alarms and arms the
        // active ones.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // the switched-off alarm is not armed; one whose time has passed today goes off tomorrow
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The earliest armed alarm is plan 77's, due in an hour, since plan 79's has moved to the
        // next day.
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis());
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            assertTrue(a.getTriggerAtMs() > System.currentTimeMillis());
        }

        // Firing sends the alarm's PendingIntent; idling the main looper lets AlarmReceiver run
        // and post its notification.
        alarms.fireAlarm(next);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("[提醒]morning run", shown.extras.getString(Notification.EXTRA_TEXT));

        // a cancelled alarm is no longer armed, so it never fires
        assertEquals(1, alarms.getScheduledAlarms().size());
        // A newly built Alarm for plan 79, never stored, is enough to cancel the one the service
        // armed.
        alarm("79", -60, true).cancelAlarm(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
