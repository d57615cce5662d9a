/*
 * Checks that a broadcast aimed at NotificationCancelReceiver removes every posted notification:
 * two are posted on channel "scan", the explicit broadcast is sent, and the shadow manager must
 * then report none.
 */
package com.soldanex.qrcode.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationCancelReceiverTest {

    @Test
    public void broadcastCancelsEveryNotification() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.notify(1, new Notification.Builder(context, "scan").setContentTitle("one").build());
        manager.notify(2, new Notification.Builder(context, "scan").setContentTitle("two").build());
        assertEquals(2, shadowOf(manager).size());

        context.sendBroadcast(new Intent(context, NotificationCancelReceiver.class));
        // Broadcasts are delivered through the main looper, which Robolectric holds paused; idling
        // it runs the receiver before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf(manager).size());
    }
}
