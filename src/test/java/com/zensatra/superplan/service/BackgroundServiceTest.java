/*
 * Starts BackgroundService with AssistService's binder wired in, so the service's bind to
 * AssistService succeeds. While it runs, the test checks that a CONNECTIVITY_CHANGE receiver is
 * registered, that the service is still in the foreground and that AssistService's foreground is
 * stopped. Destroying the service must remove the receiver and ask for BackgroundService to be
 * started again.
 */
package com.zensatra.superplan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The background service: it stays in the foreground, listens for network changes while it runs and starts itself again when stopped. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    @Test
    public void listensWhileRunningAndComesBackWhenStopped() {
        Application app = RuntimeEnvironment.getApplication();
        Intent assist = new Intent(app, AssistService.class);
        AssistService helper = Robolectric.buildService(AssistService.class).create().get();
        // Robolectric does not bind services by itself, so this hands AssistService's binder to
        // any bindService call for that intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(assist, assist.getComponent(), helper.onBind(assist));
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("android.net.conn.CONNECTIVITY_CHANGE")));
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(helper).isForegroundStopped());
        // Clearing the record of started services means the next started service can only come
        // from destroy.
        shadowOf(app).clearStartedServices();
        service.destroy();
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.intentFilter.hasAction("android.net.conn.CONNECTIVITY_CHANGE")));
        // The restart shows up as a started-service intent that names BackgroundService.
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), again.getComponent().getClassName());
    }
}
