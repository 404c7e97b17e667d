/*
 * Callbacks AlarmReceiver fires when an alarm is set, shown or removed.
 */
package com.solvolor;

public abstract class NotificationListener {
    public abstract void onNotificationSet(long id);
    public abstract void onNotificationShow(long id);
    public abstract void onNotificationDelete(long id);

}
