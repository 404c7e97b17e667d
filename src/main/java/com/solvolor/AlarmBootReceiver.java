/*
 * Re-arms stored alarms whenever this receiver gets a broadcast. It reads the id list that
 * AlarmReceiver keeps in the "MyPrefs" preferences and the stored trigger time for each id, using
 * the same key names. Times still in the future get a fresh AlarmManager alarm aimed at
 * AlarmReceiver. Times already past are delivered at once by calling AlarmReceiver.onReceive
 * directly.
 */
package com.solvolor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmBootReceiver extends BroadcastReceiver {
    private static final String MY_PREFERENCES = "MyPrefs";

    private static final String MY_CALENDAR = "MyCalendar";
    private static final String MY_ID = "ID";
    private static final String MY_IDS = "IDS";

    /**
     * Shared instance used only to deliver overdue alarms inline, without going through
     * AlarmManager.
     */
    private static final AlarmReceiver alarmReceiver = new AlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ABR","Boot Receiver receive");
        SharedPreferences share = context.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        ArrayList<Integer> ids = loadArray(MY_IDS, share);
        // ids is a copy loaded once, so AlarmReceiver.onReceive rewriting the stored list inside
        // this loop does not change which ids are visited.
        for (int i = 0; i < ids.size(); i++) {
            setNotification(ids.get(i), context, share);
        }
    }

    private static void setNotification(int id, Context context, SharedPreferences share) {
        Calendar calendar = Calendar.getInstance();
        // With no stored time, the default is the current moment. The Calendar.getInstance() below
        // is never earlier than that, so after() is false and the alarm is delivered at once.
        calendar.setTimeInMillis(share.getLong(MY_CALENDAR + id, Calendar.getInstance().getTimeInMillis()));
        Log.d("ABR", "Alarm "+id + " is set. Time: " + calendar.getTimeInMillis());
        if (calendar.after(Calendar.getInstance())) {
            Log.d("ABR", "Alarm "+id + " is set again. Time: " + calendar.getTimeInMillis());
            Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
            alarmIntent.putExtra(MY_ID, id);
            // The request code equals the id, as in AlarmReceiver, so CancelNotification can find
            // this alarm later.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, alarmIntent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

            if (alarmManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                }
            }
        } else {
            Log.d("ABR", "Alarm "+id + " it was supposed to happen in: " + calendar.getTimeInMillis()+", but it will happen now!");
            Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
            alarmIntent.putExtra(MY_ID, id);

            alarmReceiver.onReceive(context, alarmIntent);
        }
    }

    /**
     * Reads a list stored as a count under name+"_size" and one entry per index under name+"_i";
     * with no count stored it returns an empty list.
     */
    private static ArrayList<Integer> loadArray(String arrayName, SharedPreferences share) {
        int size = share.getInt(arrayName + "_size", 0);
        ArrayList<Integer> array = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            array.add(i, share.getInt(arrayName + "_" + i,0));
        }
        return array;
    }
}
