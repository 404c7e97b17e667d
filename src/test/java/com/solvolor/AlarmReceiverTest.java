/*
 * Robolectric tests for AlarmReceiver's static scheduling calls, checked through shadow
 * AlarmManager and NotificationManager objects. Each test schedules through setNotification or
 * setNotificationAfterThreeDays, then fires alarms or sends a boot broadcast and checks trigger
 * times, posted notifications and the listener's events. As the tests use setNotification, a fifth
 * argument of 10 means ten minutes from now, while a current epoch time in ms is used as is; the
 * sixth argument turns on repeating, with the seventh as the interval in minutes.
 */
package com.solvolor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melledex.mimelio.R;

import mimelio.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private static final long MINUTE = 60_000;

    /**
     * Listener events in arrival order, as "set 5", "show 5" or "delete 5".
     */
    private final List<String> heard = new ArrayList<>();
    private Application context;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The listener is static, so each setUp replaces the previous test's listener with one
        // that writes to this test's list.
        AlarmReceiver.setNotificationListener(new NotificationListener() {
            @Override
            public void onNotificationSet(long id) {
                heard.add("set " + id);
            }

            @Override
            public void onNotificationShow(long id) {
                heard.add("show " + id);
            }

            @Override
            public void onNotificationDelete(long id) {
                heard.add("delete " + id);
            }
        });
    }

    @Test
    public void notificationInMinutesIsShownOnceAndOpensTheApp() {
        // Taken before the call, so the trigger is expected at before + 600,000 ms, give or take 5
        // s.
        long before = System.currentTimeMillis();
        AlarmReceiver.setNotification(context, 5, "Title", "Text", 10, false, 0);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertAround(before + 10 * MINUTE, alarm.getTriggerAtMs());

        fire(alarm);
        Notification shown = notifications.getNotification(5);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, shown.getSmallIcon().getResId());
        // The notification's tap intent names MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // A one-off notification reports set, show and delete in that order and leaves no alarm
        // behind.
        assertEquals(List.of("set 5", "show 5", "delete 5"), heard);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void repeatingNotificationIsSetAgainAfterItFires() {
        // Id 7 first fires after 1 minute and then repeats every 30 minutes.
        AlarmReceiver.setNotification(context, 7, "Title", "Text", 1, true, 30);
        long fired = System.currentTimeMillis();
        fire(alarms.peekNextScheduledAlarm());
        assertEquals(1, notifications.size());
        assertAround(fired + 30 * MINUTE, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // The second "set 7" is the alarm set again for the next repeat.
        assertEquals(List.of("set 7", "show 7", "set 7"), heard);
    }

    @Test
    public void exactTimeAndThreeDaysAhead() {
        // A full epoch time five minutes ahead is used unchanged, so this check is exact rather
        // than within 5 s.
        long exact = System.currentTimeMillis() + 5 * MINUTE;
        AlarmReceiver.setNotification(context, 3, "Title", "Text", exact, false, 0);
        assertEquals(exact, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Read before the call, then moved three days ahead to 19:30, with seconds and ms left as
        // now's, within assertAround's 5 s.
        Calendar expected = Calendar.getInstance();
        AlarmReceiver.setNotificationAfterThreeDays(context, "Come back", "Text", false);
        expected.add(Calendar.DATE, 3);
        expected.set(Calendar.HOUR_OF_DAY, 19);
        expected.set(Calendar.MINUTE, 30);
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The test expects the three-day alarm second in the list, after the alarm for id 3.
        assertAround(expected.getTimeInMillis(), alarms.getScheduledAlarms().get(1).getTriggerAtMs());
        // The three-day notification reports id -1.
        assertEquals(List.of("set 3", "set -1"), heard);
    }

    @Test
    public void cancelRemovesTheAlarmAndBadCallsAreRefused() {
        AlarmReceiver.setNotification(context, 4, "Title", "Text", 10, false, 0);
        AlarmReceiver.CancelNotification(context, 4);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(List.of("set 4", "delete 4"), heard);

        assertThrows(InvalidParameterException.class,
                () -> AlarmReceiver.setNotification(context, -3, "Title", "Text", 10, false, 0));
        // The test expects these two exception types for a negative id and a null context.
        assertThrows(ExceptionInInitializerError.class,
                () -> AlarmReceiver.setNotification(null, 3, "Title", "Text", 10, false, 0));
    }

    @Test
    public void bootSetsFutureAlarmsAgainAndShowsOverdueOnes() {
        long future = System.currentTimeMillis() + 10 * MINUTE;
        AlarmReceiver.setNotification(context, 1, "Later", "Text", future, false, 0);
        AlarmReceiver.setNotification(context, 2, "Missed", "Text", System.currentTimeMillis() - MINUTE, false, 0);
        // A reboot clears every alarm.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // cancel matches each alarm by its PendingIntent, so every scheduled entry is removed.
            alarmManager.cancel(alarm.operation);
        }

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the boot broadcast's receiver on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the future alarm comes back, at its original time; the missed one is posted at once
        // and is the only notification.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(future, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals("Missed", notifications.getNotification(2).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, notifications.size());
    }

    private void fire(ScheduledAlarm alarm) {
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes when the two times differ by less than 5,000 ms, e.g. 600,000 against 603,000; the
     * message shows both values.
     */
    private static void assertAround(long expected, long actual) {
        assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) < 5_000);
    }
}
